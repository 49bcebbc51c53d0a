/*
 * Replacement for NoHttp's StringRequest (see NoHttp.java): the body decoded as UTF-8.
 */
package com.yolanda.nohttp.rest;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(String url) {
        super(url);
    }

    @Override
    public String parseResponse(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }
}
