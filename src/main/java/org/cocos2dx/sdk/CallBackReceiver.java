/*
 * Receives each result the SDK reports through RastarCallback and dispatches on its numeric code:
 * init, exit, login and account switch, share and payment outcomes. Most outcomes reach Lua by
 * posting a call to a function id kept on AppActivity or MyShare to the GL thread; the id is then
 * released, so each such Lua function runs at most once here. Several codes write the static
 * RastarSDK.is_logout flag, which RastarSDK.login reads to decide whether to skip logging in.
 * RastarSDK.initSDK creates a fresh instance on each call and registers it, and RastarSDK.pay
 * stores order details on it.
 */
package org.cocos2dx.sdk;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import myshare.MyShare;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class CallBackReceiver implements RastarCallback{
    private AppActivity cocos2dxActivity = null;
    private final String TAG = "CallbackReceiver";

    /**
     * Order extras and amount saved by RastarSDK.pay through setExtInfo and setPaymoney; they
     * belong to this instance, so each new initSDK call starts with null and 0.
     */
    private JSONObject payExtInfo = null;
    private float payMoney = 0.0f;

    public CallBackReceiver(AppActivity sGameActivity) {
        this.cocos2dxActivity = sGameActivity;
    }

    @Override
    public void onResult(RastarResult result) {
        // The log texts group codes by leading digit: 1xxx init and exit, 2xxx account, 3xxx
        // share, 5xxx payment; any code not listed falls to default and is ignored.
        switch (result.code) {
            case 1001:
                logUtils("Do sdk init success. ==> ");
                cocos2dxActivity.initSuccess();
                break;
            case 1002:
                // Failure schedules a retry after a 2000 ms delay by calling initSDK again, which
                // builds and registers a fresh CallBackReceiver, so a repeated failure retries
                // again through that new instance.
                logUtils("Do sdk init fail. ==> " + result.toString());
                // Retry init
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cocos2dxActivity, "SDK初始化失敗，5秒後再次初始化", Toast.LENGTH_SHORT).show();
                        cocos2dxActivity.getRastarSDK().initSDK();
                    }
                }, 2000);
                break;
            case 1003:
                logUtils("Do sdk exit game success. ==> ");
                RastarSDK.is_logout = false;
                // finish Cocos lua
                luaCallback(AppActivity.luaExitFunctionID, "");
                // finish Cocos java, queued on the GL thread after the Lua exit handler
                cocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        cocos2dxActivity.finish();
                        System.exit(1);
                    }
                });
                break;
            case 2001:
                logUtils("Do sdk login success. ==> ");
                // Builds {token, utime, gid} for the Lua verify function: token is the accessToken
                // field, or an empty string when it is absent, and utime is whole seconds, so
                // 12345678 ms becomes 12345. If result.data is not valid JSON the exception is
                // caught and the verify function is never called.
                try {
                    JSONObject dataObj = new JSONObject(result.data);
                    JSONObject jsonObject = new JSONObject();
                    String sid = dataObj.optString("accessToken");
                    jsonObject.put("token",sid);
                    jsonObject.put("utime",System.currentTimeMillis()/1000);
                    jsonObject.put("gid",AppActivity.gid);
                    luaCallback(AppActivity.luaVerifyFunctionID, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2002:
                logUtils("Do sdk login fail. ==> " + result.toString());
                // The toast goes through runOnUiThread; afterwards Lua receives the same
                // login-cancel callback used by codes 2003 and 2006, with an empty argument.
                cocos2dxActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cocos2dxActivity, "登入失敗，請重試", Toast.LENGTH_LONG).show();
                    }
                });
                luaCallback(AppActivity.luaLoginCancelFuncID, "");
                break;
            case 2003:
                logUtils("Do sdk login cancel. ==> ");
                RastarSDK.is_logout = false;
                luaCallback(AppActivity.luaLoginCancelFuncID, "");
                break;
            case 2004:
                logUtils("Do sdk switch account success. ==> ");
                RastarSDK.is_logout = false;
                // Declared final outside the try so the GL runnable can capture it; if result.data
                // fails to parse, gf_userSwitchSucc still runs and receives an empty JSON object.
                final JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject dataObj = new JSONObject(result.data);
                    String sid = dataObj.optString("accessToken");
                    jsonObject.put("token",sid);
                    jsonObject.put("utime",System.currentTimeMillis()/1000);
                    jsonObject.put("gid",AppActivity.gid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Calls a Lua global by name rather than a stored id, so nothing is released
                // afterwards and it can fire on every switch.
                cocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gf_userSwitchSucc",jsonObject.toString());
                    }
                });
                break;
            case 2005:
                logUtils("Do sdk switch account fail. ==> " + result.toString());
                RastarSDK.is_logout = false;
                // Switch failure hands off to the activity's letUserLogout, the same call code
                // 2010 makes, but with the flag cleared instead of set.
                cocos2dxActivity.letUserLogout();
                break;
            case 2006:
                logUtils("Do sdk switch account cancel. ==> " + result.toString());
                RastarSDK.is_logout = false;
                luaCallback(AppActivity.luaLoginCancelFuncID, "");
                break;
            case 2007:
                logUtils("Do sdk bind account success. ==> ");
                break;
            case 2010:
                logUtils("Do sdk pay logout. ==> ");
                // Set true so RastarSDK.login returns early until init success or a later exit,
                // switch or login-cancel result clears the flag.
                RastarSDK.is_logout = true;
                cocos2dxActivity.letUserLogout();
                break;
            case 3001:
                logUtils("share success. ==> ");
                // luaCallback already releases the success id after calling it; the failure id is
                // not called, so it is released here and neither stays registered.
                luaCallback(MyShare.shareCallbackId, result.toString());
                releaseLuaFunction(MyShare.shareFailCallbackId);
                // Both share ids are released and go back to -1 after any share outcome. A later
                // share result then finds no handler rather than an id that was already consumed.
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;
            case 3002:
                logUtils("share failed. ==> " + result.toString());
                luaCallback(MyShare.shareFailCallbackId, result.toString());
                releaseLuaFunction(MyShare.shareCallbackId);
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;
            case 3003:
                logUtils("share canceled. ==> " + result.toString());
                releaseLuaFunction(MyShare.shareCallbackId);
                releaseLuaFunction(MyShare.shareFailCallbackId);
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;
            case 3004:
                logUtils("share NEED_INSTALL_FACEBOOK_APP. ==> " + result.toString());
                // With a failure handler registered it receives the result text; otherwise the
                // toast is the only feedback. The success id is released separately, since
                // luaCallback only releases the id it calls. Code 3005 follows the same steps.
                if (MyShare.shareFailCallbackId != -1) {
                    luaCallback(MyShare.shareFailCallbackId, result.toString());
                } else {
                    Toast.makeText(cocos2dxActivity, "Need install Facebook app!", Toast.LENGTH_SHORT).show();
                }
                releaseLuaFunction(MyShare.shareCallbackId);
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;
            case 3005:
                logUtils("share NEED_INSTALL_LINE_APP. ==> " + result.toString());
                if (MyShare.shareFailCallbackId != -1) {
                    luaCallback(MyShare.shareFailCallbackId, result.toString());
                } else {
                    Toast.makeText(cocos2dxActivity, "Need install LINE app!", Toast.LENGTH_SHORT).show();
                }
                releaseLuaFunction(MyShare.shareCallbackId);
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;
            case 5001:
                logUtils("Do sdk pay success. ==> ");
                // The Lua pay callback gets "0" for success and "1" for both failure and cancel,
                // so Lua cannot tell those two apart from the argument.
                luaCallback(AppActivity.luaPayCallbackFunctionID, "0");
                break;
            case 5002:
                logUtils("Do sdk pay fail. ==> " + result.toString());
                luaCallback(AppActivity.luaPayCallbackFunctionID, "1");
                break;
            case 5003:
                logUtils("Do sdk pay cancel. ==> ");
                luaCallback(AppActivity.luaPayCallbackFunctionID, "1");
                break;
            // Codes 5004 to 5007 are only logged; no Lua callback runs for them.
            case 5004:
                logUtils("Do sdk pay busy. ==> " + result.toString());
                break;
            case 5005:
                logUtils("Do sdk pay verify fail. ==> " + result.toString());
                break;
            case 5006:
                logUtils("Do sdk pay consume fail. ==> " + result.toString());
                break;
            case 5007:
                logUtils("Do sdk pay notify delivery fail. ==> " + result.toString());
                break;
            default:
                break;
        }
    }

    private void showToastUtils(String message){
    }

    private void logUtils(String message){
        Log.d("CallBackReceiver", message);
    }

    /**
     * Parses the pay extras as JSON; on malformed text the exception is printed and payExtInfo
     * keeps its previous value, which is null on a fresh instance.
     */
    public void setExtInfo(String extInfo){
        try {
            payExtInfo = new JSONObject(extInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPaymoney(float payMoney) {
        this.payMoney = payMoney;
    }

    /**
     * Public so RastarSDK can deliver photo results through it. An id of -1 means no function and
     * is skipped. The call and the release run in one GL thread runnable, so the id is released
     * right after its single call and must not be used again.
     */
    public void luaCallback(final int luaFunctionId, final String arg) {
        if(luaFunctionId != -1) {
            cocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, arg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }
    }

    /** Releases a Lua function that is not called, on the GL thread; -1 is no function. */
    private void releaseLuaFunction(final int luaFunctionId) {
        if(luaFunctionId != -1) {
            cocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }
    }
}
