/*
 * Replacement for NoHttp's Request (see NoHttp.java): a GET whose added parameters go into the
 * query string, url-encoded.
 */
package com.yolanda.nohttp.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Each add appends key=value to the URL, after & if a ? is already present; a null value becomes
 * empty.
 */
public abstract class Request<T> {

    private final StringBuilder url;
    private boolean hasQuery;

    public Request(String url) {
        this.url = new StringBuilder(url);
        hasQuery = url.contains("?");
    }

    public Request<T> add(String key, String value) {
        try {
            url.append(hasQuery ? '&' : '?').append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            hasQuery = true;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, Integer.toString(value));
    }

    public String url() {
        return url.toString();
    }

    public abstract T parseResponse(byte[] body);
}
