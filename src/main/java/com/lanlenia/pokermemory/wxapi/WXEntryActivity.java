/*
 * Receives the WeChat OpenSDK's callbacks and turns them into server calls. onCreate and
 * onNewIntent both hand the current intent to the SDK, which calls back onReq or onResp on this
 * object. A successful sign-in answer starts bind, a chain of four nested asynchronous calls in
 * which each stage parses the previous answer as JSON and closes the screen if it can't be parsed.
 * A successful answer that carries a transaction is reported as a share. Every other answer, and
 * every request, closes the screen at once.
 */
package com.lanlenia.pokermemory.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信回调: WeChat hands its answers here. A sign-in answer binds the account: the code is turned
 * into a token, the token into the WeChat user, the server compares that account's progress with
 * this device's, the user picks one, and the account is bound keeping it. A successful share tells
 * the server what was shared. The screen closes when its work is done.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate, which runs before any onNewIntent, so the later call always finds it
     * set.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GlobalVars.WX_APP_ID);
        // The SDK reads the answer from the intent's extras and dispatches it to onReq or onResp
        // on this object.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, a later getIntent would still return the intent that first created the
        // screen, not the newest answer.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled here; the screen simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The return skips finish because bind closes the screen itself, either when its chain
        // ends or when a stage fails.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            bind(((SendAuth.Resp) resp).code);
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.transaction != null) {
            // ShareActivity's transaction: "wx_friend|wx_circle,aim,aim_id"
            String[] share = resp.transaction.split(",", 3);
            // The limit of 3 keeps any further commas in the last part, so "wx_friend,unit,12,3"
            // gives "wx_friend", "unit" and "12,3"; a transaction with fewer than three parts,
            // such as "wx_friend,unit", is not reported.
            if (share.length == 3) {
                // The null callback means the screen closes without waiting for the server's
                // reply.
                HttpUtil.share(share[0], share[1], share[2], null);
            }
        }
        // Reached for failed or cancelled answers, for successful ones without a transaction, and
        // after a share report has been sent.
        finish();
    }

    private void bind(String code) {
        HttpUtil.getWXToken(code, new InterfaceObj() {
            @Override
            public void onComplete(Object token) {
                // The callback's result is cast to String; the next stage reads access_token and
                // openid from this JSON.
                JSONObject json = JsonUtil.GetJsonObject((String) token);
                if (json == null) {
                    finish();
                    return;
                }
                HttpUtil.getWXUserInfo(JsonUtil.getRawString("access_token", json), JsonUtil.getRawString("openid", json), new InterfaceObj() {
                    @Override
                    public void onComplete(Object user) {
                        JSONObject json = JsonUtil.GetJsonObject((String) user);
                        if (json == null) {
                            finish();
                            return;
                        }
                        // Final so that the two later callbacks can capture it; the same union id
                        // keys both checkData and bindWechat.
                        final String unionId = JsonUtil.getRawString("unionid", json);
                        HttpUtil.checkData(unionId, new InterfaceObj() {
                            @Override
                            public void onComplete(Object versions) {
                                JSONObject json = JsonUtil.GetJsonObject((String) versions);
                                if (json == null) {
                                    finish();
                                    return;
                                }
                                // The server's "wx" and "local" values are shown as the two
                                // choices; String.valueOf turns a null from getObject into the
                                // text "null".
                                DialogUtil.showSelectVersion(WXEntryActivity.this, String.valueOf(JsonUtil.getObject("wx", json)),
                                        String.valueOf(JsonUtil.getObject("local", json)), new InterfaceObj() {
                                            @Override
                                            public void onComplete(Object chooseWx) {
                                                // The dialog's answer is passed on unchanged as the
                                                // choice of which side's progress to keep.
                                                HttpUtil.bindWechat(unionId, (Boolean) chooseWx, new InterfaceObj() {
                                                    @Override
                                                    public void onComplete(Object result) {
                                                        // The screen closes whatever the bind result
                                                        // contains.
                                                        finish();
                                                    }
                                                });
                                            }
                                        });
                            }
                        });
                    }
                });
            }
        });
    }
}
