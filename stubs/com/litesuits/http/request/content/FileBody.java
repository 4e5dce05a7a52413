// Stand-in for LiteHttp's FileBody: a file's bytes as the whole request body.
package com.litesuits.http.request.content;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileBody extends HttpBody {
    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public byte[] getBytes(String charset) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
