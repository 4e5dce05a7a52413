// Stand-in for LiteHttp's Response: the outcome of one request.
package com.litesuits.http.response;

import com.litesuits.http.request.AbstractRequest;

public class Response<T> {
    private final AbstractRequest<T> request;
    private T result;

    public Response(AbstractRequest<T> request) {
        this.request = request;
    }

    public AbstractRequest<T> getRequest() {
        return request;
    }

    /**
     * The body as parsed by the request (also set for a non-2xx answer), or null when none came.
     */
    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
