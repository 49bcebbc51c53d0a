/*
 * Application subclass that runs once per process before any activity starts. It stores itself in
 * the static instance field, configures the NoHttp library, and then creates the cache directories
 * whose paths other code reads from GlobalVars.
 */
package com.lanlenia.pokermemory;

import android.app.Application;

import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.URLConnectionNetworkExecutor;
import com.yolanda.nohttp.cookie.DBCookieStore;

import java.io.File;

public class MemoryApplication extends Application {

    public static MemoryApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The order matters only in that both steps finish before any activity can read GlobalVars
        // paths or issue requests.
        init();
    }

    private void init() {
        initSetting();
        initCachePath();
    }

    private void initSetting() {
        // Debug logging is off. NoHttp is set to use HttpURLConnection and a database-backed
        // cookie store, so cookies persist across launches.
        Logger.setDebug(false);
        Logger.setTag("NoHttpSample");
        NoHttp.initialize(this, new NoHttp.Config()
                .setNetworkExecutor(new URLConnectionNetworkExecutor()) // 使用HttpURLConnection
                .setCookieStore(new DBCookieStore(this).setEnable(true))); // 使用DBCookieStore
    }

    //数据和图片临时存放路径
    public void initCachePath() {
        // Returns early once the paths are set, so repeat calls never reassign them or recreate
        // the directories.
        if (GlobalVars.sdcardCachePath != null) {
            return;
        }
        GlobalVars.sdcardCachePath = this.getCacheDir().getAbsolutePath() + File.separator + "/";
        //缓存目录
        File cacheDir = new File(GlobalVars.sdcardCachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Derived from the already-set base path, so the position directory always sits inside the
        // app cache directory.
        GlobalVars.positionCachePath = GlobalVars.sdcardCachePath + "position/";
        //位置缓存目录
        File positionDir = new File(GlobalVars.positionCachePath);
        if (!positionDir.exists()) {
            positionDir.mkdirs();
        }
    }
}
