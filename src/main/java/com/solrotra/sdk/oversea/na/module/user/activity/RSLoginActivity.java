/*
 * Login screen with a guest button, an email button and a close button. Both login paths go
 * through UserAccountManager with one shared callback. The type extra is read once in onCreate and
 * passed on as a type == 1 flag to each login call. Every exit puts the type back in the result
 * Intent, so the caller can tell which flow ended.
 */
package com.solrotra.sdk.oversea.na.module.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.user.UserAccountManager;

/**
 * The login screen. Its type (extra_login_dialog_type) is 1 for login, 2 for switching account.
 */
public class RSLoginActivity extends Activity {
    public static final String EXTRA_LOGIN_DIALOG_TYPE = "extra_login_dialog_type";

    private int type;

    /**
     * Every result goes to UserAccountManager first; codes 2001 and 2004 close the screen with
     * RESULT_OK, while any other code keeps it open and shows the message as a toast.
     */
    private final RastarCallback loginCallback = new RastarCallback() {
        @Override
        public void onResult(@NonNull RastarResult result) {
            UserAccountManager.getInstance().notifyResult(result.code, result.msg, result.data);
            if (result.code == 2001 || result.code == 2004) {
                finishWith(RESULT_OK);
            } else {
                Toast.makeText(RSLoginActivity.this, result.msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1, the login flow, when the launching Intent sets no type.
        type = getIntent().getIntExtra(EXTRA_LOGIN_DIALOG_TYPE, 1);
        setContentView(ResourcesUtils.getLayoutID("rastar_sdk_login_layout", this));
        findViewById(ResourcesUtils.getID("rs_login_guest_btn", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type == 1 is true when the screen was opened for login rather than for switching
                // account.
                UserAccountManager.getInstance().loginAsGuest(RSLoginActivity.this, type == 1, true, loginCallback);
            }
        });
        findViewById(ResourcesUtils.getID("rs_login_email_btn", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Only the raw text of the email field is sent, under the key email; nothing
                // checks it here, so empty text still reaches loginWithBundle.
                bundle.putString("email", ((EditText) findViewById(ResourcesUtils.getID("rs_login_email_edit", RSLoginActivity.this))).getText().toString());
                UserAccountManager.getInstance().loginWithBundle(RSLoginActivity.this, UserAccountManager.LOGIN_TYPE_EMAIL, bundle, type == 1, loginCallback);
            }
        });
        findViewById(ResourcesUtils.getID("rs_login_close_btn", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_CANCELED);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: RESULT_CANCELED, with the type.
        finishWith(RESULT_CANCELED);
    }

    private void finishWith(int resultCode) {
        // The type goes into the result whatever the outcome, so cancel and success are told apart
        // only by resultCode.
        setResult(resultCode, new Intent().putExtra(EXTRA_LOGIN_DIALOG_TYPE, type));
        finish();
    }
}
