/*
 * Exercises the remaining RastarSDK calls after launch: the exit dialogs, the customer service
 * page, translation, role and event reports, the flow window and the store page. Results are read
 * from dialogs, toasts, started intents and the requests that server received.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.guanghuan.czjyft.R;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

public class RastarSDKTest extends AppTestBase {

    @Test
    public void exitAsksFirstAndExitGameDoesNot() {
        RastarSDK sdk = launch().getRastarSDK();
        List<Integer> codes = new ArrayList<>();
        // This init installs a callback that records result codes. The init itself gives 1001 and
        // the declined exit adds nothing. The confirmed exit and exitGame add 1003 each.
        RastarSDKPoxy.getInstance().init(activity, RastarSDK.appkey, result -> codes.add(result.code));

        sdk.exit();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        sdk.exit();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        sdk.exitGame();

        assertEquals(List.of(1001, 1003, 1003), codes);
    }

    @Test
    public void customerServiceOpensTheServicePageForTheUser() {
        launchLoggedIn().getRastarSDK().openSdkCustomerService();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page URL is the configured API host with /service, the app id and the logged-in
        // user's uid.
        assertEquals("http://127.0.0.1:18090/service?app_id=10086&uid=" + SDKCore.getInstance().getAccountInfo().getUid(),
                intent.getDataString());
    }

    @Test
    public void translationResultsAreShown() {
        RastarSDK sdk = launch().getRastarSDK();
        sdk.translateTextByGoogle("hello", "ja");
        waitFor("translation", () -> toastContains("[ja] hello"));
        sdk.detectTextByGoogle("안녕하세요");
        waitFor("detection", () -> toastContains("\"language\":\"ko\""));
        sdk.supportTextLanguage();
        waitFor("languages", () -> toastContains("[\"en\",\"ja\",\"ko\",\"zh\"]"));

        // Empty text is refused before any request is sent: the warning toast shows, and each
        // endpoint keeps only the one request from the non-empty call.
        sdk.translateTextByGoogle("", "ja");
        sdk.detectTextByGoogle("");
        waitFor("warning", () -> "文本不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("translate/text").size());
        assertEquals(1, server.received("translate/detect").size());
    }

    @Test
    public void roleAndEventReportsReachTheServer() {
        RastarSDK sdk = launch().getRastarSDK();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r9");
        role.setServerName("zone 3");
        // SubmitType is passed by ordinal. CREATE_ROLE, ROLE_UPDATE and FINISH_GUIDE become
        // role_create, role_upgrade and af_tutorial_completion. The AppsFlyer event makes a fourth
        // track/events request.
        sdk.submitRoleData(role, RastarSDK.SubmitType.CREATE_ROLE.ordinal());
        sdk.submitRoleData(role, RastarSDK.SubmitType.ROLE_UPDATE.ordinal());
        sdk.submitRoleData(role, RastarSDK.SubmitType.FINISH_GUIDE.ordinal());
        sdk.submitAppsFlyerData("af_purchase", "{\"price\": 3, \"items\": [1]}");
        waitFor("events", () -> server.received("track/events").size() == 4);

        String events = server.received("track/events").toString();
        assertTrue(events.contains("\"name\":\"role_create\"") && events.contains("\"role_id\":\"r9\"")
                && events.contains("\"server_name\":\"zone 3\""));
        assertTrue(events.contains("\"name\":\"role_upgrade\""));
        assertTrue(events.contains("\"name\":\"af_tutorial_completion\""));
        // The AppsFlyer values arrive as strings: the number 3 as "3" and the array [1] as "[1]".
        assertTrue(events.contains("\"price\":\"3\"") && events.contains("\"items\":\"[1]\""));
    }

    @Test
    public void reportsThatSendNothing() {
        RastarSDK sdk = launch().getRastarSDK();
        // Malformed event JSON and a ROLE_HONOR submit must send no event at all.
        sdk.submitAppsFlyerData("af_bad", "{not json");
        sdk.submitRoleData(new RoleInfo(), RastarSDK.SubmitType.ROLE_HONOR.ordinal());
        waitFor("idle", () -> true);
        assertTrue(server.received("track/events").isEmpty());
    }

    @Test
    public void flowWindowAndStorePage() {
        RastarSDK sdk = launch().getRastarSDK();
        // openFlowWindow(1) shows the same guest tip that a guest's account switch shows.
        sdk.openFlowWindow(1);
        assertEquals(activity.getString(R.string.rastar_sdk_switch_account_guest_tip),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        sdk.launchAppDetail("com.example.game", "com.android.vending");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        // An empty package name with no store package starts nothing.
        sdk.launchAppDetail("", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The latest toast is null until one is shown, so it is checked before contains.
     */
    private boolean toastContains(String text) {
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.contains(text);
    }

    /**
     * Fails if no dialog is showing, clicks the given button, then lets the work it posted run.
     */
    private void clickLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog == null);
        dialog.getButton(button).performClick();
        waitFor("click", () -> true);
    }
}
