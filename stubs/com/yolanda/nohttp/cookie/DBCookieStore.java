/*
 * Replacement for NoHttp's DBCookieStore (see NoHttp.java). It keeps the cookies for the life of
 * the process, which holds the login session: the app signs in at every start.
 */
package com.yolanda.nohttp.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class DBCookieStore implements CookieStore {

    private final CookieStore store = new CookieManager().getCookieStore();
    private boolean enable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (enable) {
            store.add(uri, cookie);
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return enable ? store.get(uri) : Collections.<HttpCookie>emptyList();
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return store.removeAll();
    }
}
