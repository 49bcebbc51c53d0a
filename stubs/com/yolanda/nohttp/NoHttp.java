/*
 * Replacement for the NoHttp library (com.yolanda.nohttp), which no registry serves: only the
 * members this app calls, doing real HTTP through HttpURLConnection.
 */
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.RequestQueue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;

public class NoHttp {

    private static NetworkExecutor networkExecutor = new URLConnectionNetworkExecutor();

    /** Keeps the executor and hands the cookie store to every HttpURLConnection. */
    public static void initialize(Context context, Config config) {
        if (config.networkExecutor != null) {
            networkExecutor = config.networkExecutor;
        }
        if (config.cookieStore != null) {
            CookieHandler.setDefault(new CookieManager(config.cookieStore, CookiePolicy.ACCEPT_ALL));
        }
    }

    public static NetworkExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static final class Config {
        private NetworkExecutor networkExecutor;
        private CookieStore cookieStore;

        public Config setNetworkExecutor(NetworkExecutor networkExecutor) {
            this.networkExecutor = networkExecutor;
            return this;
        }

        public Config setCookieStore(CookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }
    }
}
