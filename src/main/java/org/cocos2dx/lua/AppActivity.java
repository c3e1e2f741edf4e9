/*
 * Cocos2d-x Lua host activity. onCreate builds the SDK wrapper, creates MyShare and starts SDK
 * init; initSuccess later copies the wrapper's appID into gid. The static Lua function ids stay -1
 * until set. Activity results and permission results are passed to the SDK's managers.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.RastarSDK;

import myshare.MyShare;

/**
 * The game's activity: starts the SDK and keeps the Lua function ids that the SDK results go to.
 */
public class AppActivity extends Cocos2dxActivity {
    public static int luaVerifyFunctionID = -1;
    public static int luaLoginCancelFuncID = -1;
    public static int luaPayCallbackFunctionID = -1;
    public static int luaExitFunctionID = -1;
    public static String gid;

    private RastarSDK rastarSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getRastarSDK returns null until this line has run.
        rastarSDK = new RastarSDK(this);
        new MyShare(this);
        rastarSDK.initSDK();
    }

    public RastarSDK getRastarSDK() {
        return rastarSDK;
    }

    public void initSuccess() {
        rastarSDK.initSuccess();
        // gid stays null until this runs, and it is set only after the wrapper's own initSuccess
        // returns.
        gid = rastarSDK.appID;
    }

    public void letUserLogout() {
        // Lua calls have to run on the GL thread, so the global gf_userLogout is posted there with
        // an empty argument.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gf_userLogout", "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to RSCallbackManager first and then to the photo handler, whatever the
        // request code.
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
        rastarSDK.onSelectPhotoActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach PermissionManager after the base class has handled them.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
