/*
 * Application class whose onCreate runs the multidex base setup, then passes itself to the SDK
 * proxy.
 */
package org.cocos2dx.sdk;

import android.support.multidex.MultiDexApplication;

import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;

public class RSAppication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        RastarSDKPoxy.getInstance().onApplicationCreate(this);
    }
}
