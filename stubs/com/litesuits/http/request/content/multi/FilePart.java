// Stand-in for LiteHttp's FilePart: one file in a multipart/form-data body.
package com.litesuits.http.request.content.multi;

import java.io.File;

public class FilePart {
    protected String key;
    protected File file;
    protected String mimeType;
    /**
     * Sent as the part's filename; subclasses may replace it.
     */
    protected String fileName;

    public FilePart(String key, File file, String mimeType) {
        this.key = key;
        this.file = file;
        this.mimeType = mimeType;
        this.fileName = file.getName();
    }
}
