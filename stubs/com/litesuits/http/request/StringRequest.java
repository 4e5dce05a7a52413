// Stand-in for LiteHttp's StringRequest: a request whose result is the body as text.
package com.litesuits.http.request;

public class StringRequest extends AbstractRequest<String> {

    public StringRequest(String url) {
        super(url);
    }

    @Override
    public String parseResult(String body) {
        return body;
    }
}
