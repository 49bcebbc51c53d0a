/*
 * Wraps the app's calls to its backend, plus one call to the WeChat user-info API, as static
 * methods. Each method builds a NoHttp StringRequest, queues it on one shared, lazily created
 * RequestQueue and answers through an InterfaceObj callback. Many methods hand onComplete the raw
 * body or null. The chat, profile, share, pay and goods methods instead unwrap the "data" field
 * and show errors as a toast on UnitActivity.instance, without calling back. Login, bindWechat,
 * getData and getUserInfo write server fields into GlobalVars' current user and save them through
 * its DAOs, and a successful login flushes pending training-time and record uploads. Uploads clear
 * an item's not-sent flag only after a reply with status true, so a failed item stays flagged for
 * the next batch call.
 */
package com.lanlenia.pokermemory.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.MemoryApplication;
import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.TrainTimeInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every endpoint is BASE_URL plus a relative path such as "login/register/", so a
 * pokermemory.base_url override must end with a slash. TYPE_APP goes out as type_app on all
 * requests except getWXToken, getWXUserInfo and getArticleList. PASSWORD is sent only by login and
 * WeChat binding.
 */
public class HttpUtil {

    /**
     * 主机地址
     */
    public static final String BASE_URL = System.getProperty("pokermemory.base_url", "https://service.pokermemory.example/");

    /**
     * 应用类型标识
     */
    public static final int TYPE_APP = 0;

    /**
     * 应用的密码,用于登录和绑定
     */
    private static final String PASSWORD = "YOUR_APP_PASSWORD";


    /**
     * Created lazily by getHttpInstance. Do not read it directly.
     */
    private static RequestQueue client;


    /**
     * Returns true while the active network is connected or still connecting, and false when there
     * is no active network. It reads MemoryApplication.instance, so the application object must
     * exist before this is called.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) MemoryApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
    }

    // 获取http请求单例
    public static synchronized RequestQueue getHttpInstance() {

        // A static synchronized method already holds the HttpUtil.class lock, so the inner block
        // takes that same lock again. The first caller creates the queue and every later caller
        // gets that instance. At most three requests run at once, so replies can complete in a
        // different order than they were queued.
        if (client == null) {
            synchronized (HttpUtil.class) {
                if (client == null) {
                    // 创建请求队列，并发数3
                    client = NoHttp.newRequestQueue(3);
                }
            }
        }
        return client;
    }

    /**
     * Decodes the bytes with the platform default charset, so non-ASCII text depends on the
     * device's setting.
     */
    public static final String ContentParse(byte[] content) {
        String str = new String(content);
        return str;
    }

    /**
     * Builds a device-based id only when the current user has no username yet, and stores it back
     * as that username.
     */
    public static String getUniqueId() {
        UserInfo user = GlobalVars.getCurrentUser();
        String result;
        // A stored username wins. After the first derivation, every later call returns the same
        // value without touching the telephony or Wi-Fi services.
        if(StringUtil.isNotBlank(user.getUsername())){
            result = user.getUsername();
        }else{
            Context context = MemoryApplication.instance.getApplicationContext();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String imeiResult = "";
            // getDeviceId can throw, for example without the phone-state permission. The exception
            // is dropped and the empty string stays, which leads to the ANDROID_ID fallback below.
            try {
                // 获取imei码
                imeiResult = telephonyManager.getDeviceId();
            } catch (Exception e) {
            }

            // When no IMEI is available, the secure ANDROID_ID of the device is used in its place.
            if (StringUtil.isBlank(imeiResult)) {
                imeiResult = Settings.Secure.getString(MemoryApplication.instance.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            // 获取mac信息
            String macResult = "";

            result = "";
            // The underscore separator is added only when there is a device id. With no id the
            // result is the bare MAC hex, and with neither value it is empty.
            if (StringUtil.isNotBlank(imeiResult)) {
                result = imeiResult + "_";
            }

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Reads the MAC of the current Wi-Fi connection. A blank value adds nothing to the
            // result.
            macResult = wm.getConnectionInfo().getMacAddress();
            if (StringUtil.isNotBlank(macResult)) {
                // Colons are removed, so AA:BB:CC:DD:EE:FF adds the twelve characters
                // AABBCCDDEEFF.
                result += macResult.replaceAll(":", "");
            }

            // Capped at 30 characters. A 15-digit IMEI plus "_" plus 12 MAC digits is 28
            // characters and is kept whole; a 20-character ANDROID_ID gives 33 and loses its last
            // three MAC digits.
            int n = result.length();
            n = n >= 30 ? 30 :n;
            result = result.substring(0, n);

            // Only the in-memory current user is changed; no DAO save happens in this method.
            user.setUsername(result);
        }
        return result;
    }

    /**
     * 登录接口
     */
    public static void Login(String username, InterfaceObj comp) {
        // Posts to login/register/ and, on a reply, merges the user data through delLogin before
        // notifying comp.
        Request<String> request = new StringRequest(BASE_URL + "login/register/");

        String userId = "";

        // A blank username falls back to getUniqueId, so the same device-derived id is sent on
        // each login until the server assigns another username.
        if(StringUtil.isNotBlank(username)){
            userId = username;
        }else{
            userId = getUniqueId();
        }
        request.add("username", userId);

        request.add("password", PASSWORD);
        request.add("type_app", TYPE_APP);

        Context context = MemoryApplication.instance.getApplicationContext();
        // Channel, device model, OS release and app version travel with the credentials so the
        // server can record the client.
        request.add("channel", ManifestUtil.getChannel(context));
        request.add("model", android.os.Build.MODEL);
        request.add("release", Build.VERSION.RELEASE);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            // If the package lookup fails, the version field is left out and the request is still
            // sent.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            request.add("version", packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Every request in this class uses 0 as its what value, so each request relies on its own
        // listener rather than on that id.
        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                // delLogin runs before comp, so the current user is already updated when the
                // caller sees the reply. If GetJsonObject yields null, delLogin changes nothing,
                // yet comp still gets the raw string.
                JSONObject jsonObject = JsonUtil.GetJsonObject(strResult);
                delLogin(jsonObject);

                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure gives comp null, which callers can tell apart from any reply
                // body.
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 登录接口
     */
    public static void Login(final InterfaceObj comp) {
        Request<String> request = new StringRequest(BASE_URL + "login/register/");

        String userId = "";

        // The send happens in the two-argument overload, using the stored username.
        UserInfo userInfo = GlobalVars.getCurrentUser();
        String username = userInfo.getUsername();
        if(StringUtil.isNotBlank(username)){
            userId = username;
            request.add("username", userId);
        }else{
            userId = getUniqueId();
            request.add("username", userId);
        }

        // When the stored username was blank, getUniqueId above has just stored a derived id. The
        // overload's own getUniqueId call then returns that same id, so both paths agree.
        Login(username,comp);
    }

    /**
     * 接收登录处理
     *
     * @param jobj
     */
    private static void delLogin(JSONObject jobj) {
        // Merges a login or bind reply into GlobalVars' current user. A null object changes
        // nothing and starts no upload.
        if (jobj != null) {

            // A negative uid marks a user the server has not numbered yet. Once a uid is set,
            // later login replies keep the local value.
            if(GlobalVars.getCurrentUser().getUid() < 0)
                GlobalVars.getCurrentUser().setUid(JsonUtil.getInt("uid", jobj));

            // Creation time is filled only while unset (zero or less), converted to milliseconds
            // through the formatDefaultSecond pattern. A string that fails to parse is logged and
            // skipped.
            if(GlobalVars.getCurrentUser().getCreateTime() <= 0){
                String sTime = JsonUtil.getRawString("create_time",jobj);
                if(StringUtil.isNotBlank(sTime)) {
                        try {
                            GlobalVars.getCurrentUser().setCreateTime(TimeUtil.formatDefaultSecond.parse(sTime).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                }
            }

            // Login type, sex, nickname and username are overwritten on every reply. The server's
            // username replaces any device-derived id stored by getUniqueId.
            GlobalVars.getCurrentUser().setLoginType(JsonUtil.getRawString("login_type", jobj));
            GlobalVars.getCurrentUser().setSex(JsonUtil.getInt("sex", jobj));
            GlobalVars.getCurrentUser().setNickname(JsonUtil.getRawString("nickname", jobj));
            // A blank avatar, as the server holds for a user new to it, leaves the one the device
            // picked in place.
            String avatar = JsonUtil.getRawString("avatar", jobj);
            if (StringUtil.isNotBlank(avatar))
                GlobalVars.getCurrentUser().setAvatar(avatar);
            GlobalVars.getCurrentUser().setUsername(JsonUtil.getRawString("username", jobj));
            GlobalVars.getCurrentUser().setLoginType(JsonUtil.getRawString("login_type", jobj));


            // Unlike creation time, VIP time is refreshed whenever the reply carries a non-blank
            // value. A parse failure keeps the previous value.
            String sTime = JsonUtil.getRawString("vip_time",jobj);
            if(StringUtil.isNotBlank(sTime)){
                try {
                    GlobalVars.getCurrentUser().setVipTime(TimeUtil.formatDefaultSecond.parse(sTime).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //保存更新后的用户信息
            GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());


            // The is_active value goes into the login flag after the update call above.
            GlobalVars.getCurrentUser().setLogin(JsonUtil.getBoolean("is_active", jobj));

            // 同步未发送的本地数据
            sendTrainTimeData(null);
            sendRecordData(null);
        }
    }

    /**
     * 绑定微信(关联账号)
     *
     * @param unionId 唯一标识
     * @param select  是否选择
     * @param comp
     */
    public static void bindWechat(String unionId, boolean select, final InterfaceObj comp) {
        // Links a WeChat union id to this device's id; select goes out as 1 or 0. The password and
        // device fields match the login request.
        StringRequest request = new StringRequest(BASE_URL + "login/bindwechat/");

        request.add("content", unionId); // 唯一标识
        request.add("select", select ? 1 : 0);
        // equipid comes from getUniqueId, which may itself derive and store a new username when
        // none exists yet.
        request.add("equipid", getUniqueId()); // 设备id

        request.add("password", PASSWORD);

        request.add("type_app", TYPE_APP);

        Context context = MemoryApplication.instance.getApplicationContext();
        request.add("channel", ManifestUtil.getChannel(context));
        request.add("model", android.os.Build.MODEL);
        request.add("release", Build.VERSION.RELEASE);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            request.add("version", packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();
                JSONObject jobj = JsonUtil.GetJsonObject(strResult);

                // The reply is acted on only when status is true. With any other status, comp is
                // never called, so a caller waiting on it hears nothing.
                if (JsonUtil.getBoolean("status", jobj)) {
                    JSONObject data = JsonUtil.getObject("data", jobj);
                    // delLogin applies the bound account's user data and queues the pending
                    // uploads before getData is queued. With three requests in flight, their
                    // completion order is not fixed.
                    delLogin(data);

                    // With state 1, getData fetches the bound account's progress. That call is
                    // asynchronous, so comp receives this reply before the progress arrives. A
                    // missing state field defaults to 0 and takes the plain branch.
                    if (JsonUtil.getInt("state", jobj, 0) == 1) {
                        getData(comp);

                        if (comp != null) {
                            comp.onComplete(strResult);
                        }
                    } else {

                        if (comp != null) {
                            comp.onComplete(strResult);
                        }
                    }
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 检查当前设备是否已经绑定微信(关联账号)
     *
     * @param unionId
     * @param comp
     */
    public static void checkData(String unionId, final InterfaceObj comp) {
        // Asks whether this union id and device id are already bound. The body goes to comp
        // unchanged, null on a network failure, and no local state is touched.
        StringRequest request = new StringRequest(BASE_URL + "login/checkbind/");

        request.add("unionid", unionId); // 唯一标识
        request.add("equipid", getUniqueId()); // 设备id
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                if (comp != null) {
                    comp.onComplete(strResult);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 发送训练情况数据
     */
    public static void sendRecordData(final RecordInfo info, final InterfaceObj comp) {
        // A null record returns before any request is built, and comp is not called in that case.
        if(info == null){
            return;
        }

        StringRequest request = new StringRequest(BASE_URL + "rank/uploadingData/");
        // org.json accepts the single-quoted literal, so the body becomes
        // {"now":true,"data":[record]}. The batch overload sends now as false.
        JSONObject jsonObject = JsonUtil.GetJsonObject("{'now':true}");
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(info.toJson());
            jsonObject.put("data",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON document travels as the text of one form field named data.
        request.add("data", jsonObject.toString());
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                JSONObject resultObject = JsonUtil.GetJsonObject(strResult);
                // Only an explicit true status clears the not-sent flag and saves the record. Any
                // other reply turns strResult into null, so comp sees null both for a refused
                // upload and for a network failure.
                if (resultObject == null || !JsonUtil.getBoolean("status", resultObject)) {
                    strResult = null;
                }else{
                    info.deleteStatus(RecordInfo.STATUS_NOT_SEND);
                    GlobalVars.recordInfoDao.update(info);
                }

                if (comp != null) {
                    comp.onComplete(strResult);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 发送训练情况数据
     */
    public static void sendRecordData(final InterfaceObj comp) {
        // Uploads every record the DAO returns as not sent, in one request. A null or empty list
        // returns without a request or a callback.
        List<RecordInfo> list = GlobalVars.recordInfoDao.findAllNotSend();
        final int n = list == null ? 0 : list.size();
        if (n <= 0) {
            return;
        }

        StringRequest request = new StringRequest(BASE_URL + "rank/uploadingData/");
        JSONObject jsonObject = JsonUtil.GetJsonObject("{'now':false}");
        JSONArray jsonArray = new JSONArray();
        RecordInfo info;
        // Putting the same array under data on each pass leaves data pointing at the full array
        // after the loop. Three pending records go out as a three-element array.
        for (int i = 0; i < n; i++) {
            info = list.get(i);
            jsonArray.put(info.toJson());

            try {
                jsonObject.put("data",jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // As in the single form, the JSON text is one form field. The now flag is false here.
        request.add("data", jsonObject.toString());
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                JSONObject resultObject = JsonUtil.GetJsonObject(strResult);
                if (resultObject == null || !JsonUtil.getBoolean("status", resultObject)) {
                    strResult = null;
                }else{
                    RecordInfo info;
                    // Flags are cleared for the n records captured when the request was built.
                    // Records that become pending after that stay flagged for the next call.
                    for (int i = 0; i < n; i++) {
                        info = list.get(i);
                        info.deleteStatus(RecordInfo.STATUS_NOT_SEND);
                        GlobalVars.recordInfoDao.update(info);
                    }
                }

                if (comp != null) {
                    comp.onComplete(strResult);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });
    }


    /**
     * 发送训练时间
     */
    public static void sendTrainTimeData(final TrainTimeInfo info, final InterfaceObj comp) {
        // Same flow as the single-record upload, but against traintime/uploadingData/ and
        // trainTimeInfoDao. A null info returns with no request and no callback.
        if(info == null){
            return;
        }

        StringRequest request = new StringRequest(BASE_URL + "traintime/uploadingData/");
        // The body is {"now":true,"data":[item]}, carried as the data form field.
        JSONObject jsonObject = JsonUtil.GetJsonObject("{'now':true}");
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(info.toJson());
            jsonObject.put("data",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        request.add("data", jsonObject.toString());
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                JSONObject resultObject = JsonUtil.GetJsonObject(strResult);
                // A refused reply, or a body GetJsonObject cannot turn into an object, gives comp
                // null and leaves the item flagged as not sent.
                if (resultObject == null || !JsonUtil.getBoolean("status", resultObject)) {
                    strResult = null;
                }else{
                    info.deleteStatus(TrainTimeInfo.STATUS_NOT_SEND);
                    GlobalVars.trainTimeInfoDao.update(info);
                }

                if (comp != null) {
                    comp.onComplete(strResult);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * 发送训练时间
     */
    public static void sendTrainTimeData(final InterfaceObj comp) {
        // Sends all pending training-time items in one array with now set to false. Nothing
        // pending means no request and no callback.
        List<TrainTimeInfo> list = GlobalVars.trainTimeInfoDao.findAllNotSend();
        final int n = list == null ? 0 : list.size();
        if (n <= 0) {
            return;
        }

        StringRequest request = new StringRequest(BASE_URL + "traintime/uploadingData/");
        JSONObject jsonObject = JsonUtil.GetJsonObject("{'now':false}");
        JSONArray jsonArray = new JSONArray();
        TrainTimeInfo info;
        // Each pending item adds one JSON element. Re-putting the array on each pass leaves the
        // complete array under data.
        for (int i = 0; i < n; i++) {
            info = list.get(i);
            jsonArray.put(info.toJson());

            try {
                jsonObject.put("data",jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.add("data", jsonObject.toString());
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                JSONObject resultObject = JsonUtil.GetJsonObject(strResult);
                if (resultObject == null || !JsonUtil.getBoolean("status", resultObject)) {
                    strResult = null;
                }else{
                    TrainTimeInfo info;
                    // Every item in the captured list loses its not-sent flag and is saved, but
                    // only after a true status. On any other outcome, all of them stay pending.
                    for (int i = 0; i < n; i++) {
                        info = list.get(i);
                        info.deleteStatus(TrainTimeInfo.STATUS_NOT_SEND);
                        GlobalVars.trainTimeInfoDao.update(info);
                    }
                }

                if (comp != null) {
                    comp.onComplete(strResult);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }

            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * 获取账号数据: once binding keeps another account's copy, the device takes that account's uid
     * and progress: the units from pass_num on passed, the one before them open, the rest locked.
     * bindWechat, its caller, answers comp itself.
     */
    public static void getData(final InterfaceObj comp) {
        // Sends only type_app. A reply without a true status, or a network failure, changes
        // nothing and produces no toast or callback.
        StringRequest request = new StringRequest(BASE_URL + "rank/getData/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();
                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (JsonUtil.getBoolean("status", jObj)) {
                    JSONObject jData = JsonUtil.getObject("data", jObj);
                    // The old uid's row goes, so the saved row under the new uid is the only one.
                    GlobalVars.userInfoDao.delete(GlobalVars.getCurrentUser().getUid());
                    GlobalVars.getCurrentUser().setUid(JsonUtil.getInt("uid", jData));
                    GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());

                    // No pass_num means nothing passed: only the last unit is open.
                    int passNum = JsonUtil.getInt("pass_num", jData, GlobalVars.passList.size());
                    // With five units and pass_num 3, indices 3 and 4 get the complete flag.
                    // Indices 2 to 4 are unlocked, and indices 0 and 1 are locked with their
                    // effect flag cleared. A pass_num of 0 completes and unlocks all five units.
                    for (int i = 0; i < GlobalVars.passList.size(); i++) {
                        UnitInfo unit = GlobalVars.passList.get(i);
                        if (i >= passNum) {
                            unit.addStatus(UnitInfo.STATUS_COMPLETE);
                        } else {
                            unit.deleteStatus(UnitInfo.STATUS_COMPLETE);
                        }
                        if (i >= passNum - 1) {
                            unit.deleteStatus(UnitInfo.STATUS_LOCK);
                        } else {
                            // and no pending unlock effect opens it on the level map
                            unit.addStatus(UnitInfo.STATUS_LOCK);
                            unit.deleteStatus(UnitInfo.STATUS_EFFECT);
                        }
                    }
                    // Flags change in memory during the loop and are stored in a single save
                    // afterwards.
                    GlobalVars.memoryInfoDao.save();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }


    /**
     * 获取微信token
     *
     * @param code
     * @param comp
     */
    public static void getWXToken(String code, final InterfaceObj comp) {
        // 请求的网址
        StringRequest request = new StringRequest(BASE_URL + "login/getaccesstoken/");

        // Exchanges the WeChat authorisation code through the app's own server. The body goes to
        // comp as is, null on failure, and no type_app is sent.
        request.add("code", code); // 微信返回code

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();
                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * 获取微信用户信息
     *
     * @param access_token
     * @param openID
     * @param comp
     */
    public static void getWXUserInfo(String access_token, String openID, final InterfaceObj comp) {
        // This request goes to the WeChat user-info API, or to the pokermemory.wx_userinfo_url
        // system property when set, not to BASE_URL, so it carries only the token and openid.
        StringRequest request = new StringRequest(System.getProperty("pokermemory.wx_userinfo_url", "https://api.weixin.qq.com/sns/userinfo"));
        request.add("access_token", access_token); // Access_token    接口调用凭证
        request.add("openid", openID); // OpenID    授权用户唯一标识

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();
                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 修改昵称
     *
     * @param sNickname
     * @param comp
     */
    public static void changeNickname(String sNickname, final InterfaceObj comp) {
        // Sends the new nickname only. The local user is not changed here, and comp gets the raw
        // reply or null.
        StringRequest request = new StringRequest(BASE_URL + "profiles/changeNickname/");
        request.add("nickname", sNickname); // 用户昵称

        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();
                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }


    /**
     * 上传用户信息
     *
     * @param comp
     */
    public static void updataProfiles(final InterfaceObj comp) {
        // Uploads the current user's avatar, sex as a decimal string, and sign.
        StringRequest request = new StringRequest(BASE_URL + "profiles/updataProfiles/");
        UserInfo info = GlobalVars.getCurrentUser();
        request.add("avatar", info.getAvatar());
        request.add("sex", Integer.toString(info.getSex()));
        request.add("sign", info.getSign());

        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                // The callback convention is inverted here: null means success, the server's error
                // text means a refusal, and a fixed network-check message means the request itself
                // failed.
                String result = null;
                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if(JsonUtil.getBoolean("status", jObj)){
                    // The not-sent flag is cleared in memory only; this method makes no DAO save.
                    GlobalVars.getCurrentUser().deleteStatus(UserInfo.STATUS_NOT_SEND);
                }else{
                    result = JsonUtil.getRawString("error",jObj);
                }

                if (comp != null) {
                    comp.onComplete(result);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete("请检查网络是否畅通");
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }


    /**
     * 查看教程列表
     *
     * @param comp
     */
    public static void getArticleList(final InterfaceObj comp) {
        // Fetches the tutorial list with no parameters, not even type_app. comp gets the raw body
        // or null.
        StringRequest request = new StringRequest(BASE_URL + "article/getList/");

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();
                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }


    /**
     * 点击阅读
     *
     * @param id
     * @param comp
     */
    public static void readArticle(String id, final InterfaceObj comp) {
        // Reports a read of the article with this id. comp gets the raw body or null.
        StringRequest request = new StringRequest(BASE_URL + "article/read/");
        request.add("id", id); // 序号

        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * 检查最新版本
     *
     * @param comp
     */
    public static void checkVersion(final InterfaceObj comp) {
        // The raw version reply goes to comp, null on failure. No comparison with the installed
        // version happens here.
        StringRequest request = new StringRequest(BASE_URL + "version/check/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String strResult = response.get();

                if (comp != null) {
                    comp.onComplete(strResult);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 下载最新版本
     *
     * @param comp
     */
    public static void downloadVersion(final InterfaceObj comp) {
        // The reply is read as a string and passed on whole. This method writes no file.
        StringRequest request = new StringRequest(BASE_URL + "version/download/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();
                if (comp != null) {
                    comp.onComplete(strResult);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (comp != null) {
                    comp.onComplete(null);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    //获取聊天记录
    public static void getMessages(int uid, final InterfaceObj comp) {
        // Fetches the chat with user uid. On a true status comp gets the data array. A false
        // status shows the server's error as a toast, and a network failure shows a fixed toast;
        // neither calls comp.
        StringRequest request = new StringRequest(BASE_URL + "chat/messages/");
        request.add("uid", uid);
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                // A body that does not become a JSON object is dropped without a toast or a
                // callback.
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {
                        // 有返回数据
                        JSONArray jData = JsonUtil.getArray("data", jObj);

                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        // The toast uses UnitActivity.instance as its context, so it depends on
                        // that activity's static instance being set.
                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }


    //发送聊天内容
    public static void sendMessages(int uid, String sContent, final InterfaceObj comp) {
        // Posts sContent to user uid. On a true status comp gets the reply's data array; otherwise
        // the same toast rules as getMessages apply, with no callback.
        StringRequest request = new StringRequest(BASE_URL + "chat/send/");
        request.add("uid", uid);
        request.add("content", sContent);
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                // Unparsable bodies are ignored silently, as in getMessages.
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {
                        if (comp != null) {
                            JSONArray jData = JsonUtil.getArray("data", jObj);
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Loads the signed-in user's own profile, so no uid is sent, and merges it into the current
     * user before handing the data object to comp.
     */
    public static void getUserInfo(final InterfaceObj comp) {
        StringRequest request = new StringRequest(BASE_URL + "profiles/profile/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {

                        JSONObject jData = JsonUtil.getObject("data", jObj);
                        // Uid, nickname and avatar are taken only while the local uid is still
                        // negative. A user the server has already numbered keeps local values for
                        // them.
                        if (GlobalVars.getCurrentUser().getUid() < 0) {
                            GlobalVars.getCurrentUser().setUid(JsonUtil.getInt("uid", jData));
                            GlobalVars.getCurrentUser().setNickname(JsonUtil.getRawString("nickname", jData));
                            GlobalVars.getCurrentUser().setAvatar(JsonUtil.getRawString("avatar", jData));
                        }

                        // Creation time is filled only while it is zero or less, the same rule
                        // delLogin keeps.
                        if(GlobalVars.getCurrentUser().getCreateTime() <= 0){
                            String sTime = JsonUtil.getRawString("create_time",jData);
                            if(StringUtil.isNotBlank(sTime)) {
                                try {
                                    GlobalVars.getCurrentUser().setCreateTime(TimeUtil.formatDefaultSecond.parse(sTime).getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // VIP time is refreshed whenever present. A parse failure is logged and
                        // the previous value kept.
                        String sTime = JsonUtil.getRawString("vip_time",jData);
                        if(StringUtil.isNotBlank(sTime)){
                            try {
                                GlobalVars.getCurrentUser().setVipTime(TimeUtil.formatDefaultSecond.parse(sTime).getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        //保存更新后的用户信息
                        GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());


                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        // A false status passes the server's error text straight to the toast, and
                        // comp is not called.
                        ToastUtil.showShort(UnitActivity.instance, JsonUtil.getRawString("error", jObj));
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Fetches another user's profile by uid. The data object goes to comp, and nothing local is
     * changed or saved.
     */
    public static void getUserInfo(int uid, final InterfaceObj comp) {
        StringRequest request = new StringRequest(BASE_URL + "profiles/profile/");
        request.add("uid", uid);
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {

                        JSONObject jData = JsonUtil.getObject("data", jObj);

                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Reads the unread chat entries as the data array. Refusals and failures only show toasts.
     */
    public static void getUnreadList(final InterfaceObj comp) {
        StringRequest request = new StringRequest(BASE_URL + "chat/unread/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {
                        // 有返回数据
                        JSONArray jData = JsonUtil.getArray("data", jObj);

                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Unlike getUnreadList, this passes the data object of profiles/unread/ rather than an array.
     * The same toast rules apply.
     */
    public static void getUnreadNum(final InterfaceObj comp) {
        StringRequest request = new StringRequest(BASE_URL + "profiles/unread/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {

                        JSONObject jData = JsonUtil.getObject("data", jObj);

                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Passes the data array of position/getList/ to comp on a true status. Other outcomes only
     * toast.
     */
    public static void getPositionList(final InterfaceObj comp) {
        StringRequest request = new StringRequest(BASE_URL + "position/getList/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {
                        JSONArray jData = JsonUtil.getArray("data", jObj);
                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 分享信息
     *
     * @param type
     * @param aim
     * @param aim_id
     * @param comp
     */
    public static void share(String type, String aim, String aim_id, final InterfaceObj comp) {
        // Reports a share with type, aim and aim_id exactly as given. On a true status comp gets
        // the data array.
        StringRequest request = new StringRequest(BASE_URL + "share/share/");

        request.add("type", type);
        request.add("aim", aim);
        request.add("aim_id", aim_id);
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {

                        JSONArray jData = JsonUtil.getArray("data", jObj);
                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Creates an order for item id with the given type through purchase/unifiedorder/. On a true
     * status comp gets the data object, and nothing is stored locally.
     */
    public static void pay(String id, int type, final InterfaceObj comp) {
        StringRequest request = new StringRequest(BASE_URL + "purchase/unifiedorder/");

        request.add("type_app", TYPE_APP);
        request.add("type", type);
        request.add("id", id);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {

                        JSONObject jData = JsonUtil.getObject("data", jObj);
                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 获取商品信息
     *
     * @param comp
     */
    public static void getGoodsList(final InterfaceObj comp) {
        // Fetches the goods list. comp gets the data array only on a true status; refusals and
        // failures show toasts instead.
        StringRequest request = new StringRequest(BASE_URL + "goods/getList/");
        request.add("type_app", TYPE_APP);

        getHttpInstance().add(0, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                String strResult = response.get();

                JSONObject jObj = JsonUtil.GetJsonObject(strResult);
                if (jObj != null) {
                    if (JsonUtil.getBoolean("status", jObj)) {
                        JSONArray jData = JsonUtil.getArray("data", jObj);

                        if (comp != null) {
                            comp.onComplete(jData);
                        }
                    } else {
                        String str = JsonUtil.getRawString("error", jObj);

                        ToastUtil.showShort(UnitActivity.instance,str);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                ToastUtil.showShort(UnitActivity.instance,"请检查网络是否可用");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

}
