/*
 * Runs permission requests through one shared instance. checkSelfPermissions collects the
 * permissions not yet granted and stores the callback. It then answers at once, asks the system
 * directly, or first shows a dialog built from the first wrapper that asks for an explanation. The
 * activity must forward its onRequestPermissionsResult here, and notifyResult hands the stored
 * callback one RastarResult and clears it.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查、解释、申请。申请结果由 AppActivity.onRequestPermissionsResult 转交过来
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 0x1005;

    private static PermissionManager instance;

    /**
     * Each checkSelfPermissions call overwrites this, so only the most recent caller is answered.
     */
    private RastarCallback mCallback;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 全部已授权 → 1005；否则（需要时先弹框解释）向系统申请，结果 1005 全部授权 / 1006 有拒绝
     */
    public void checkSelfPermissions(final Activity activity, RastarCallback callback, RSPermissionWrapper... wrappers) {
        // Only permissions not yet granted go into the request; granted ones are skipped.
        List<String> denied = new ArrayList<>();
        RSPermissionWrapper explainWrapper = null;
        for (RSPermissionWrapper wrapper : wrappers) {
            if (!hasPermission(activity, wrapper.getPermission())) {
                denied.add(wrapper.getPermission());
                // Only the first denied wrapper with explain set supplies the dialog text, even
                // when several do.
                if (explainWrapper == null && wrapper.isExplain()) {
                    explainWrapper = wrapper;
                }
            }
        }
        mCallback = callback;
        // An empty wrappers array also lands here and answers 1005.
        if (denied.isEmpty()) {
            notifyResult(1005, "Permissions granted");
            return;
        }
        final String[] permissions = denied.toArray(new String[0]);
        if (explainWrapper == null) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            return;
        }
        // Not cancellable, so the user must press a button, and each button leads to exactly one
        // answer.
        new AlertDialog.Builder(activity)
                .setTitle(explainWrapper.getMessage())
                .setMessage(explainWrapper.getReason())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel answers 1006 without asking the system.
                        notifyResult(1006, "Permissions denied");
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The system returns empty arrays when a request is interrupted, which counts as denied;
        // [GRANTED, DENIED] also gives 1006.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        notifyResult(granted ? 1005 : 1006, granted ? "Permissions granted" : "Permissions denied");
    }

    private void notifyResult(int code, String msg) {
        // Cleared before the call, so a callback that starts a new check keeps its new callback.
        RastarCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onResult(new RastarResult(code, null, msg));
        }
    }
}
