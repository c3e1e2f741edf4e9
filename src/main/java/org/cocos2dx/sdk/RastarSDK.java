/*
 * Wraps the RastarSDKPoxy singleton for the game's AppActivity: SDK init, login and account
 * switch, payment, role and tracking events, push notifications, text translation, store links and
 * picking a profile photo. initSDK must run first, since it creates the CallBackReceiver that the
 * SDK reports to and that pay and the photo flow cast mCallback to. The static is_logout flag is
 * shared with CallBackReceiver and gates login. Photo picking spans two calls:
 * showSelectPhotoDialog stores its settings in static fields, and onSelectPhotoActivityResult
 * reads them as the album, camera and crop activities return.
 */
package org.cocos2dx.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.guanghuan.czjyft.R;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.utils.PhotoUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RastarSDK {
    public static final String appkey = "YOUR_APP_KEY";
    public static final String trackingIOkey = "YOUR_TRACKING_IO_KEY";
    /**
     * Static, so all instances share the activity passed to the most recent constructor call.
     */
    private static AppActivity sGameActivity = null;
    /**
     * Shared with CallBackReceiver: true while an account switch or pay logout is under way, and
     * login() does nothing while it is true.
     */
    public static boolean is_logout = false;
    RastarCallback mCallback;
    public String appID;
    public String cchID;
    public String mdID;
    public String sdkVersion;
    public String deviceID;
    private boolean is_init_icon = false;

    /**
     * State for the photo flow, written by showSelectPhotoDialog and read when results come back.
     * The defaults 108 and 3*1024 = 3072 apply only until the first dialog call replaces them, and
     * an mLuaFunctionCb of -1 means no Lua function.
     */
    static private String mFilePath = "";
    static private String mFilename = "";
    static private int photoSize = 108;
    static private int mLuaFunctionCb = -1;
    static private int limitByte = 3*1024;
    /**
     * Set by the camera path, then consumed and nulled by request code 30, so an old uri is not
     * cropped a second time.
     */
    static private Uri mFileUri;
    static private File tmpFile;

    // 提交數據類型
    public enum SubmitType {
        /**
         * Ordinals are the int type that submitRoleData and submitExtendsRoleData index with, so
         * reordering constants changes which SDK call each Lua type triggers; for example, type 1
         * selects ENTER_GAME.
         */
        CREATE_ROLE, // 建角
        ENTER_GAME, // 上綫
        ROLE_UPGRADE, // 升級
        ROLE_UPDATE,
        ROLE_HONOR, // 稱號
        ROLE_TASK, // 任務
        FINISH_GUIDE // 完成新手引導
    }

    public RastarSDK(AppActivity sGameActivity){
        this.sGameActivity = sGameActivity;
    }

    /**
     * Each call builds a new CallBackReceiver and registers it, replacing mCallback; the init
     * failure retry in CallBackReceiver comes back here.
     */
    public void initSDK(){
        mCallback = new CallBackReceiver(sGameActivity);
        RastarSDKPoxy.getInstance().init(sGameActivity, RastarSDK.appkey, mCallback);
    }

    /**
     * Copies the SDK identifiers into the public fields, clears the logout flag so login() is
     * allowed, and sets the push icon style once. If the proxy returns no instance, the method
     * returns early and the fields stay null.
     */
    public void initSuccess(){
        if(RastarSDKPoxy.getInstance() == null){
            logUtils("游戏参数获取失败");
            return;
        }

        this.appID = RastarSDKPoxy.getInstance().getAppID();
        this.cchID = RastarSDKPoxy.getInstance().getCCHID();
        this.mdID = RastarSDKPoxy.getInstance().getMDID();
        this.sdkVersion = RastarSDKPoxy.getInstance().getSDKVersion();
        this.deviceID = RastarSDKPoxy.getInstance().getSDKDeviceId();
        this.is_logout = false;

        if(!this.is_init_icon)
        {
            this.setPushIconStyle("liveops_icon", "liveops_icon", -1);
        }
    }

    /**
     * Returns without asking the SDK while is_logout is true, so a login request during an account
     * switch or after a pay logout is dropped until a result clears the flag.
     */
    public void login(){
        logUtils("login --> begin:" + this.is_logout);
        if(this.is_logout)
            return;

        RastarSDKPoxy.getInstance().userLogin();
        logUtils("login --> end");
    }

    public void userSwitch(){
        // Set before the SDK call, so login() is blocked for the whole switch; CallBackReceiver
        // clears it on switch success, failure or cancel.
        this.is_logout = true;
        RastarSDKPoxy.getInstance().userSwitchAccount();
    }

    public void openSdkCustomerService() {
        RastarSDKPoxy.getInstance().openServiceCenter(sGameActivity);
    }

    public void pay(final String money, final String orderNo, final String orderName, final String extraData,
                    final String roleID, final String roleName, final String roleLevel, final String zoneID, final String zoneName){
        PayInfo payInfo = new PayInfo();
        payInfo.setGoodsName(orderName);
        payInfo.setGoodsDesc(orderName);
        payInfo.setMoney(money);
        payInfo.setOrderId(orderNo);
        payInfo.setOrderName(orderName);
        payInfo.setOrderExt(extraData);
        payInfo.setRoleId(roleID);
        payInfo.setRoleName(roleName);
        payInfo.setRoleLevel(roleLevel);
        payInfo.setServerId(zoneID);
        payInfo.setServerName(zoneName);
        // Currency defaults to TWD and is replaced by a "currency" key in extraData, so
        // {"currency":"USD"} yields USD. Malformed extraData is only printed and leaves the
        // default.
        String currency = "TWD";

        try {
            JSONObject extData = new JSONObject(extraData);
            if (extData.has("currency")) {
                currency = extData.optString("currency");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payInfo.setCurrency(currency);
        RastarSDKPoxy.getInstance().userPay(payInfo);

        // Requires initSDK to have run, since mCallback is null before it. money must parse as a
        // float ("12.5" gives 12.5f); otherwise NumberFormatException is thrown after userPay has
        // already been called.
        CallBackReceiver cb = (CallBackReceiver)this.mCallback;
        cb.setExtInfo(extraData);
        cb.setPaymoney(Float.parseFloat(money));

        Log.i("pay", "orderName:"+orderName+" money:"+money+" orderNo:"+orderNo+" extraData:"+extraData+" currency:"+currency);
    }

    public void submitRoleData(RoleInfo infos, int type) {
        // type is an ordinal index: values outside 0 to 6 throw ArrayIndexOutOfBoundsException
        // before any SDK call.
        SubmitType submitType = SubmitType.values()[type];
        switch (submitType) {
            case CREATE_ROLE:
                RastarSDKPoxy.getInstance().roleCreate(infos);
                break;
            case ENTER_GAME:
                RastarSDKPoxy.getInstance().roleEnterGame(infos);
                break;
            case ROLE_UPGRADE:
                RastarSDKPoxy.getInstance().roleUpgrade(infos);
                break;
            case ROLE_UPDATE:
                RastarSDKPoxy.getInstance().roleUpgrade(infos);
                break;
            case FINISH_GUIDE:
                // Guide completion is reported as a tracking event with no parameters rather than
                // as a role call, so infos is not used for it.
                RastarSDKPoxy.getInstance().eventTracking("af_tutorial_completion",null);
                break;
        }
    }

    public void submitExtendsRoleData(RoleInfo infos, int type) {
        SubmitType submitType = SubmitType.values()[type];
        switch (submitType) {

        }
    }

    public void exit(){
        RastarSDKPoxy.getInstance().showExitDialog();
    }

    public void exitGame(){
        RastarSDKPoxy.getInstance().userExit();
    }

    public void pullYsdkBbs() {
    }

    public void pullYsdkQQVip() {
    }

    /**
     * Toasts are posted to the UI thread, so the SDK result callbacks below can call this from any
     * thread.
     */
    private void showToast(final String msg) {
        sGameActivity.runOnUiThread(() -> Toast.makeText(sGameActivity, msg, Toast.LENGTH_SHORT).show());
    }

    private void logUtils(String msg){
    }

    public void finalizeSDK(){
    }

    public RastarCallback getRastarCallback(){
        return mCallback;
    }

    public void translateTextByGoogle(String text, String toLanguage) {
        // Empty text or an empty target language shows a toast and skips the SDK call; the result
        // is only shown as a toast and is never passed to Lua.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(toLanguage)) {
            showToast("文本和目标语言不能为空");
            return;
        }

        RastarSDKPoxy.getInstance().translateText(text, "", toLanguage, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                RastarSDK.this.showToast("translateText --> result:" + result);
            }
        });
    }

    // use google
    public void detectTextByGoogle(String text) {
        // Same empty check as translation; the detected result is likewise only shown as a toast.
        if (TextUtils.isEmpty(text)) {
            showToast("文本不能为空");
            return;
        }

        RastarSDKPoxy.getInstance().detectText(text, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                RastarSDK.this.showToast("detectTextByGoogle --> result:" + result);
            }
        });
    }

    public void supportTextLanguage() {
        RastarSDKPoxy.getInstance().supportLanguage(new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                RastarSDK.this.showToast("supportTextLanguage --> result:" + result);
            }
        });
    }

    public void showFloatBall() {
        RastarSDKPoxy.getInstance().showFloatBall();
    }

    public void hideFloatBall() {
        RastarSDKPoxy.getInstance().hideFloatBall();
    }

    /**
     * 打開浮動窗
     * @param type RSFunctionViewType 的序號
     */
    public void openFlowWindow(int type) {
        // An out-of-range type throws ArrayIndexOutOfBoundsException before the SDK is called.
        RastarSDKPoxy.getInstance().openFlowWindow(RSFunctionViewType.values()[type]);
    }

    public boolean isInitIcon()
    {
        return this.is_init_icon;
    }

    /**
     * 普通推送
     * @param msg 消息內容
     * @param timeMillisecond 時間
     * @param id 事件ID
     * @param isClear 為1時傳true
     */
    public void pushClient(String msg, int timeMillisecond, int id, int isClear) {
        // Sets the default icon style first if initSuccess has not already done so, so a style is
        // configured before the push is scheduled. isClear maps 1 to true and every other value to
        // false.
        if(!this.is_init_icon) {
            setPushIconStyle("liveops_icon", "liveops_icon", -1);
        }
        boolean canClear = false;
        if (isClear == 1) {
            canClear = true;
        }
        logUtils("pushClient -> " + msg);
        RastarSDKPoxy.getInstance().setLiveOpsNormalClientPushEvent(sGameActivity, timeMillisecond, msg, id, canClear);
    }

    /**
     * 配置推送的圖標
     * @param smallIcon 小icon名字
     * @param bigIcon 大icon名字
     * @param iconBgColor 小icon背景色
     */
    public void setPushIconStyle(String smallIcon, String bigIcon, int iconBgColor) {
        // Empty names become null before reaching the SDK, so an empty string and a missing icon
        // are passed the same way. Setting is_init_icon stops initSuccess and pushClient from
        // applying the default again.
        if ((smallIcon != null) && smallIcon.isEmpty()) smallIcon = null;
        if ((bigIcon != null) && bigIcon.isEmpty()) bigIcon = null;
        RastarSDKPoxy.getInstance().setLiveOpsNotificationIconStyle(sGameActivity, smallIcon, bigIcon, iconBgColor);
        this.is_init_icon = true;
    }

    /**
     * 啟動某app詳情界面
     * @param pkg 目標app的包名
     * @param marketPkg 商店app的包名, 如果不傳或為null， 使用默認商店app打開
     */
    public void launchAppDetail(String pkg, String marketPkg) {
        try {
            // A null or empty pkg returns without launching. The market uri opens the app's store
            // detail page, and setPackage limits it to one store app. Any failure, such as
            // ActivityNotFoundException when nothing handles the uri, is caught and printed.
            if ((pkg == null) || pkg.isEmpty()) return;
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if ((marketPkg != null) && !marketPkg.isEmpty()) {
                it.setPackage(marketPkg);
            }
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sGameActivity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送appsflyer的事件
     */
    public void submitAppsFlyerData(String eventName, String eventJson) {
        // Converts each top-level value of eventJson to a string with optString, so {"level":5}
        // becomes level -> "5" and nested objects pass as their JSON text. Malformed JSON is
        // printed and no event is sent.
        try {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject obj = new JSONObject(eventJson);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = obj.optString(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
            logUtils("eventName: " + eventName);
            RastarSDKPoxy.getInstance().eventTracking(eventName, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as CallBackReceiver.luaCallback: -1 is skipped, and otherwise the function is
     * called once on the GL thread and released right after.
     */
    private void luaCallback(final int luaFunctionId, final String arg) {
        if(luaFunctionId != -1) {
            sGameActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, arg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }
    }

    /**
     * 選取圖片
     */
    public void showSelectPhotoDialog(String filename, int size, int ratio, int functionID) {

        // ratio is stored as limitByte, the byte limit later passed to savePhotoBitmap, and size
        // becomes the crop size. The Lua id is kept until the crop result or a missing temp file
        // reports back.
        mLuaFunctionCb = functionID;
        limitByte = ratio;
        photoSize = size;

        // Splits at the last '/': "avatar/head.png" gives mFilename "head.png" and mFilePath
        // "/avatar" once the slash is prefixed. The part before the last slash must be non-empty;
        // with no slash or only a leading one, mFilePath is empty and charAt(0) throws
        // StringIndexOutOfBoundsException.
        int idx = filename.lastIndexOf('/');
        mFilename = filename.substring(idx+1,filename.length());
        mFilePath = filename.substring(0,idx);
        if(mFilePath.charAt(0)!='/') {
            mFilePath = "/"+mFilePath;
        }

        // This temp file is passed to both doTakePhoto and startPhotoCrop, and request code 60
        // reads the cropped result from it, so it is set before the dialog opens.
        tmpFile = new File(sGameActivity.getExternalCacheDir(),mFilename);

        sGameActivity.runOnUiThread(() -> {

            // The dialog is built and shown inside runOnUiThread, since Android views must be
            // created on the UI thread.
            final Dialog dialog = new Dialog(sGameActivity, R.style.ChoosePhotoDialogStyle);
            View view = LayoutInflater.from(sGameActivity).inflate(R.layout.czjy_choose_photo_dialog, null);
            TextView choosePhoto = view.findViewById(R.id.choosePhoto);
            TextView takePhoto = view.findViewById(R.id.takePhoto);

            View.OnClickListener clickListener = v -> {
                switch (v.getId()) {
                    case R.id.choosePhoto:
                        // Each option asks the SDK to check one permission; only result code 1005
                        // goes on, launching the album with request code 31 or the camera with
                        // request code 30, which onSelectPhotoActivityResult matches.
                        RSPermissionWrapper readPermission = new
                                RSPermissionWrapper(Manifest.permission.WRITE_EXTERNAL_STORAGE, "允許蒼之紀元訪問您設備上的照片、媒體和檔案。", "用於存儲遊戲數據。", true);
                        RastarSDKPoxy.getInstance().checkSelfPermissions(sGameActivity,
                                new RastarCallback() {
                                    @Override
                                    public void onResult(@NonNull RastarResult result) {
                                        switch (result.code) {
                                            case 1005:
                                                PhotoUtils.doSelectFromAlbum(sGameActivity, 31);
                                                break;
                                        }
                                    }
                                }, readPermission);
                        break;
                    case R.id.takePhoto:
                        RSPermissionWrapper cameraPermission = new
                                RSPermissionWrapper(Manifest.permission.CAMERA, "允許蒼之紀元訪問您設備上的照片、媒體和檔案。", "用於存儲遊戲數據。", true);
                        RastarSDKPoxy.getInstance().checkSelfPermissions(sGameActivity, new RastarCallback() {
                            @Override
                            public void onResult(@NonNull RastarResult result) {
                                switch (result.code) {
                                    case 1005:
                                        mFileUri = PhotoUtils.doTakePhoto(sGameActivity, tmpFile, 30);
                                        break;
                                }
                            }
                        }, cameraPermission);
                        break;
                    default:
                        break;
                }
                // Runs after either option, or any other view id, once its permission check has
                // been started.
                dialog.dismiss();
            };

            choosePhoto.setOnClickListener(clickListener);
            takePhoto.setOnClickListener(clickListener);

            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            // Anchored to the bottom of the screen and raised 20 pixels by the y offset.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 20;
            dialogWindow.setAttributes(lp);
            dialog.show();
        });
    }

    public void handleSelectPhotoRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
    }

    public void onSelectPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return without calling Lua, so Lua hears nothing when a
        // pick or crop is cancelled.
        if (resultCode == Activity.RESULT_OK) {
            // 暫存檔未建立
            if (tmpFile == null) {
                ((CallBackReceiver)mCallback).luaCallback(mLuaFunctionCb, "1");
                return;
            }
            // Codes 30 (camera) and 31 (album) start a crop of the chosen image into tmpFile with
            // request code 60; code 60 then saves the crop.
            switch (requestCode) {
                case 30:
                    if (mFileUri != null) {
                        PhotoUtils.startPhotoCrop(sGameActivity,photoSize, mFileUri, tmpFile, 60);
                        mFileUri = null;
                    }
                    break;
                case 31:
                    if (data != null) {
                        PhotoUtils.startPhotoCrop(sGameActivity,photoSize, data.getData(), tmpFile, 60);
                    }
                    break;
                case 60:
                    // Lua gets "0" only when crop data came back, tmpFile exists and
                    // savePhotoBitmap succeeds, and "1" otherwise. The saved copy goes under the
                    // app files dir, for example files/avatar/head.png.
                    String luaCode = "1";
                    if (data != null && tmpFile.exists()) {
                        File saveFile = new File(sGameActivity.getFilesDir(),mFilePath+"/"+mFilename);
                        if (PhotoUtils.savePhotoBitmap(sGameActivity,Uri.fromFile(tmpFile), saveFile,limitByte)) {
                            luaCode = "0";
                        }
                    }
                    ((CallBackReceiver)mCallback).luaCallback(mLuaFunctionCb, luaCode);
                    break;
            }
        }
    }
}
