/*
 * Walks the photo flow that showSelectPhotoDialog starts: the choice dialog, the camera or album
 * request, the crop request, the saved file, and the code Lua function 7 receives. choose launches
 * the game, grants permissions, opens the dialog for avatar/head.jpg at 108 pixels and taps a
 * choice. answer returns the picker's result and checks the crop request. cropWrites plays the
 * crop app. The limit passed as ratio decides whether Lua gets 0 and a saved file, or 1 and
 * nothing saved.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.guanghuan.czjyft.R;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilsTest extends AppTestBase {
    /**
     * The content URI the album picker answers with; the crop must start from it.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/5");
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lua asks for a photo; the user taps one of the dialog's two choices. */
    private IntentForResult choose(int choice, int ratio, String... granted) {
        // Returns the next start-for-result, or null when the tap started nothing, as when the
        // needed permission was not granted.
        launch();
        shadowOf(activity.getApplication()).grantPermissions(granted);
        activity.getRastarSDK().showSelectPhotoDialog("avatar/head.jpg", 108, ratio, 7);
        idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The picker answers; the crop (60) starts from the picture it gave; returns the crop. */
    private IntentForResult answer(IntentForResult picker, Intent data, Uri picture) {
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop is request 60 on the camera crop action, fed the picture URI. It asks for 108
        // by 108, the size passed to showSelectPhotoDialog.
        assertEquals(60, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        assertEquals(108, crop.intent.getIntExtra("outputX", 0));
        assertEquals(108, crop.intent.getIntExtra("outputY", 0));
        return crop;
    }

    /** The crop app writes its output (a real picture) to the temp file and answers OK. */
    private void cropWrites(IntentForResult crop) throws Exception {
        // The crop output must be head.jpg in the external cache, named after the requested path.
        // A blue 108 by 108 PNG at quality 100 is written there before RESULT_OK.
        File out = new File(activity.getExternalCacheDir(), "head.jpg");
        assertEquals(Uri.fromFile(out), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap bitmap = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    private File saved() {
        // The saved picture goes to the requested relative path under the app's files directory.
        return new File(activity.getFilesDir(), "avatar/head.jpg");
    }

    @Test
    public void albumPickCropsAndSavesWithinTheLimit() throws Exception {
        // The album choice starts ACTION_PICK as request 31; the camera choice starts
        // ACTION_IMAGE_CAPTURE as request 30.
        IntentForResult picker = choose(R.id.choosePhoto, 30000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(31, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        cropWrites(answer(picker, new Intent().setData(PICKED), PICKED));

        // Under a 30000-byte limit the picture fits. Lua gets "0", and the saved file is at most
        // 30000 bytes and still 108 pixels wide.
        waitFor("Lua gets 0", () -> "0".equals(luaArg(7)));
        assertTrue(saved().length() <= 30000);
        assertEquals(108, BitmapFactory.decodeFile(saved().getPath()).getWidth());
    }

    @Test
    public void cameraShotCropsAndSaves() throws Exception {
        IntentForResult camera = choose(R.id.takePhoto, 30000, Manifest.permission.CAMERA);
        assertEquals(30, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the same head.jpg that the crop later reads and overwrites, so its
        // result carries no data.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.fromFile(new File(activity.getExternalCacheDir(), "head.jpg")), shot);
        cropWrites(answer(camera, null, shot));

        waitFor("Lua gets 0", () -> "0".equals(luaArg(7)));
        assertTrue(saved().length() > 0);
    }

    @Test
    public void pictureOverTheByteLimitSendsOneAndSavesNothing() throws Exception {
        // A 300-byte limit is too small for the cropped picture, so Lua gets "1" and no file is
        // saved.
        IntentForResult picker = choose(R.id.choosePhoto, 300, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cropWrites(answer(picker, new Intent().setData(PICKED), PICKED));

        waitFor("Lua gets 1", () -> "1".equals(luaArg(7)));
        assertFalse(saved().exists());
    }

    @Test
    public void photoErrorPaths() throws Exception {
        // Permission denied after the explanation: no picker, and the SDK answers 1006.
        assertNull(choose(R.id.choosePhoto, 30000));
        // choose returned null, so the top dialog is the permission explanation. Its positive
        // button requests the permission, which is then denied.
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // Robolectric records the permission request as a started activity with this action. Once
        // that is taken, no picker follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull("no picker", shadowOf(activity).getNextStartedActivityForResult());

        List<Integer> codes = new ArrayList<>();
        // A denied CAMERA permission is reported through checkSelfPermissions as 1006.
        RastarSDKPoxy.getInstance().checkSelfPermissions(activity, result -> codes.add(result.code),
                new RSPermissionWrapper(Manifest.permission.CAMERA, "m", "r", false));
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(1006), codes);

        // A cancelled crop sends nothing to Lua.
        IntentForResult picker = choose(R.id.choosePhoto, 30000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentForResult crop = answer(picker, new Intent().setData(PICKED), PICKED);
        // A cancelled crop leaves Lua function 7 uncalled.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(luaCalled(7));
    }
}
