/*
 * Replacement for NoHttp's Response (see NoHttp.java): the parsed body, null after an exception.
 */
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
