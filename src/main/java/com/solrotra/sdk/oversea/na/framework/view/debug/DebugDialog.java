/*
 * Shows a title and message in a plain OK dialog only while the loaded config's debug flag is
 * true; otherwise it does nothing.
 */
package com.solrotra.sdk.oversea.na.framework.view.debug;

import android.app.Activity;
import android.app.AlertDialog;

import com.solrotra.sdk.oversea.na.core.SDKCore;

/**
 * Shows an error in a dialog while the config's debug is on.
 */
public class DebugDialog {

    public static void showDebugDialog(final Activity activity, final String title, final String msg) {
        // Checked on the caller's thread, so nothing is posted when debug is off.
        if (!SDKCore.getInstance().getSdkConfig().debug) {
            return;
        }
        // runOnUiThread lets worker threads call this; on the UI thread it runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
