// Stand-in for LiteHttp's MultipartBody: a multipart/form-data body of file parts.
package com.litesuits.http.request.content.multi;

import com.litesuits.http.request.content.HttpBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartBody extends HttpBody {
    private final String boundary = "----LiteHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final List<FilePart> parts = new ArrayList<>();

    public MultipartBody addPart(FilePart part) {
        parts.add(part);
        return this;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBytes(String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FilePart part : parts) {
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.key + "\"; filename=\""
                    + part.fileName + "\"\r\n"
                    + "Content-Type: " + part.mimeType + "\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n";
            out.write(head.getBytes(charset));
            out.write(Files.readAllBytes(part.file.toPath()));
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        return out.toByteArray();
    }
}
