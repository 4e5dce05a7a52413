// Stand-in for LiteHttp's HttpException: why a request failed (I/O error or HTTP status).
package com.litesuits.http.exception;

public class HttpException extends Exception {
    private final int httpStatus;

    public HttpException(String message) {
        super(message);
        this.httpStatus = 0;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.httpStatus = 0;
    }

    public HttpException(int httpStatus, String message) {
        super(message);
        this.httpStatus = httpStatus;
    }

    /**
     * The server's status code, or 0 when no answer was received.
     */
    public int getHttpStatus() {
        return httpStatus;
    }
}
