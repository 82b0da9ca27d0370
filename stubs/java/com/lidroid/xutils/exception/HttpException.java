// Replacement for xUtils 2's com.lidroid.xutils.exception.HttpException: a failed request (I/O error or HTTP status >= 300).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    /** HTTP status code, or 0 when the request failed before a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
