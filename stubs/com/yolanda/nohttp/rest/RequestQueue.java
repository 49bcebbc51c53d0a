/*
 * Replacement for NoHttp's RequestQueue (see NoHttp.java): requests run first in, first out on
 * at most threadPoolSize worker threads, and the listener hears of them on the main thread.
 * onSucceed follows every completed exchange whatever its status; onFailed follows an exception.
 */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.NoHttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each add runs one job on the pool: the worker posts onStart, fetches and parses the body, then
 * posts the outcome; a parse exception also gives onFailed, and onFinish runs even when the
 * outcome callback throws.
 */
public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                Response<T> response;
                boolean succeeded;
                try {
                    response = new Response<T>(request.parseResponse(NoHttp.getNetworkExecutor().execute(request.url())));
                    succeeded = true;
                } catch (Exception e) {
                    response = new Response<T>(null);
                    succeeded = false;
                }
                final Response<T> result = response;
                final boolean ok = succeeded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ok) {
                                listener.onSucceed(what, result);
                            } else {
                                listener.onFailed(what, result);
                            }
                        } finally {
                            listener.onFinish(what);
                        }
                    }
                });
            }
        });
    }
}
