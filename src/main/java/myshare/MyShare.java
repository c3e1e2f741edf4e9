/*
 * Bridges share requests from Lua into the SDK proxy's share calls for two platform names. A JSON
 * string carries the share type (2 for an image, 4 for a link), an image path or URL, a link and
 * an optional fail-callback id. shareToPlatform parses it, builds a Uri and picks the proxy call.
 * The constructor stores the activity in a static field and initApp copies the SDK's callback, so
 * both must run before any share, or the activity and callback that shares use are null.
 */
package myshare;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class MyShare {
    /**
     * Lua function handles, where -1 means none; callBack ignores -1.
     */
    public static int shareCallbackId = -1;
    public static int shareFailCallbackId = -1;
    private static AppActivity context;
    private static RastarCallback shareCallback = null;
    /**
     * Guards initApp so the callback is fetched only on the first call.
     */
    private static boolean is_init = false;
    private static boolean is_share = false;

    /**
     * Building any instance overwrites the static context that every static method shares.
     */
    public MyShare(AppActivity ac){
        context = ac;
    }

    /**
     * userinfo is not read. The callback comes from the activity's SDK object and stays fixed
     * after the first call.
     */
    public static void initApp(String userinfo){
        if(!is_init){
            is_init = true;
            shareCallback= context.getRastarSDK().getRastarCallback();
        }
    }

    public static void oneKeyShare(int callBackFunc,int failCallBackFunc,String userinfo){

    }
    /**
     * Every exception, including bad JSON or a non-numeric type string, is caught and only
     * printed, so this method sends Lua no direct response.
     */
    public static void shareToPlatform(int callBackFunc,String userinfo,String platformName){
        try {
            JSONObject info = new JSONObject(userinfo);
            logUtils("shareToPlatform: onBegin platformName="+platformName);

            shareCallbackId = callBackFunc;
            int shareType = 0;
            // type arrives as a string and is parsed with Integer.parseInt. A missing key leaves
            // 0, which matches no case and shares nothing.
            if(info.has("type")){
                shareType = Integer.parseInt(info.optString("type"));
            }
            String imgUrl,url;
            // Reset to -1 first so an id from an earlier request doesn't remain when this one has
            // no failCallback.
            shareFailCallbackId = -1;
            if(info.has("failCallback")){
                shareFailCallbackId = Integer.parseInt(info.optString("failCallback"));
            }
            Uri uri;
            if(platformName.equals("Facebook")){
                switch (shareType){//2图片 4分享链接
                    case 2:
                        // A local file path under "image" wins over a remote "image_url". With
                        // neither, the method returns before any share.
                        if(info.has("image")){
                            imgUrl = info.optString("image");
                            uri = Uri.fromFile(new File(imgUrl));
                            shareToFacebook(context,uri,2,shareCallback);
                        }else if (info.has("image_url")){
                            imgUrl = info.optString("image_url");
                            uri = Uri.parse(imgUrl);
                            shareToFacebook(context,uri,2,shareCallback);
                        }else{
                            return;
                        }
                        logUtils("shareToPlatform picture --> "+imgUrl);
                        break;
                    case 4:
                        url = info.optString("url");
                        logUtils("shareToPlatform url --> "+url);
                        uri = Uri.parse(url);
                        // The proxy's Facebook call takes an int kind: 2 for the image Uri above
                        // and 1 for this link Uri.
                        shareToFacebook(context,uri,1,shareCallback);
                        break;
                }
            }else if(platformName.equals("LINE")){
                switch (shareType){//2图片 4分享链接
                    case 2:
                        if(info.has("image")){
                            imgUrl = info.optString("image");
                            uri = Uri.fromFile(new File(imgUrl));
                        }else if (info.has("image_url")){
                            imgUrl = info.optString("image_url");
                            uri = Uri.parse(imgUrl);
                        }else{
                            return;
                        }
                        // LINE goes through the generic share call, with content built by the SDK
                        // builders instead of a numeric kind.
                        RSSharePhotoContent photoContent = new RSSharePhotoContent.Builder()
                                .setPhotoUri(uri)
                                .build();
                        shareToLine(context,photoContent,shareCallback);
                        logUtils("shareToPlatform picture --> "+imgUrl);
                        break;
                    case 4:
                        url = info.optString("url");
                        RSShareLinkContent mLinkContent = new RSShareLinkContent.Builder()
                                .setLinkUri(Uri.parse(url))
                                .build();
                        shareToLine(context,mLinkContent,shareCallback);
                        logUtils("shareToPlatform url --> "+url);
                        break;
                }
            }else{
                // Unknown platform names return without sharing and leave is_share unchanged.
                return;
            }
            // Reached for either recognized platform name, even when the type matched no case.
            is_share = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getSharePlatformInfo(){
        // The object stays empty, so this always returns "{}".
        JSONObject jsonObj = new JSONObject();
        return jsonObj.toString();
    }

    private static void setPlatformInfo(String platform, String key, String secret,String rUrl){
    }

    private static void shareToFacebook(final Activity activity, final Uri uri, final int type, final RastarCallback callback){
        RastarSDKPoxy.getInstance().shareToFacebook(activity,uri,type,callback);
    }

    private static void shareToLine(final Activity activity, RSShareContent content, final RastarCallback callback){
        RastarSDKPoxy.getInstance().share(activity,content,"LINE",callback);
    }

    private static void callBack(final int rhand,final String param){
        if(rhand==-1)return;
        // Runs on the UI thread. The Lua function reference is released right after its single
        // call, so each handle works once.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rhand, param);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(rhand);
            }
        });
    }

    private static void showToastUtils(String msg){
    }

    private static void logUtils(String msg){
        Log.d("MyShare", msg);
    }
}
