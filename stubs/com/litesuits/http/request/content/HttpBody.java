// Stand-in for LiteHttp's HttpBody: the content sent with a POST.
package com.litesuits.http.request.content;

import java.io.IOException;

public abstract class HttpBody {

    public abstract String getContentType();

    /**
     * The whole body; charset is used for any text the body adds itself.
     */
    public abstract byte[] getBytes(String charset) throws IOException;
}
