/*
 * Replacement for NoHttp's NetworkExecutor (see NoHttp.java): performs one exchange and returns
 * the response body.
 */
package com.yolanda.nohttp;

import java.io.IOException;

public interface NetworkExecutor {

    byte[] execute(String url) throws IOException;
}
