/*
 * Replacement for NoHttp's Response (see NoHttp.java): the parsed body, or the exception that
 * ended the exchange.
 */
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
