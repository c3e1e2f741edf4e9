/*
 * Stand-in for the cocos2d-x engine's activity (the engine, its GL view and renderer are not part of
 * this project). It is a plain Activity whose GL thread is the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
