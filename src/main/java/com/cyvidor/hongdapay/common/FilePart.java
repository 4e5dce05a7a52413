/*
 * Extends LiteHttp's multipart FilePart. The four-argument constructor overwrites the inherited
 * fileName field after super runs, so the name sent in the upload can differ from the local file
 * name.
 */
package com.cyvidor.hongdapay.common;

import java.io.File;

/**
 * A multipart file part whose file name sent to the server can differ from the local file name.
 */
public class FilePart extends com.litesuits.http.request.content.multi.FilePart {

    public FilePart(String key, File file, String mimeType) {
        super(key, file, mimeType);
    }

    public FilePart(String key, File file, String fileName, String mimeType) {
        super(key, file, mimeType);
        this.fileName = fileName;
    }
}
