/*
 * Checks MyShare's sharing to LINE and Facebook, along with the PackageUtils helpers, under
 * Robolectric. start launches the game, registers the given packages with the shadow package
 * manager and calls MyShare.initApp. share passes Lua's JSON request to shareToPlatform and drains
 * the main looper. shareAndAnswer then plays the started app answering RESULT_OK and waits for
 * 3001 at the share's Lua function. The tests read the started intents to see how each share type
 * is addressed. The error test reads the codes sent to failCallback ids.
 */
package myshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.solrotra.sdk.oversea.line.packages.PackageUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class MyShareTest extends AppTestBase {
    private static final String LINE = "jp.naver.line.android";
    private static final String FACEBOOK = "com.facebook.katana";
    /**
     * Fixed bytes written as the shared picture and compared byte for byte after a download; the
     * tests never decode them as an image.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** The game starts with these apps installed; Lua calls initApp. */
    private void start(String... installed) {
        launch();
        // Packages are registered before initApp is called, so initApp runs with them already
        // installed.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        MyShare.initApp("");
    }

    private void share(int id, String json, String platform) {
        MyShare.shareToPlatform(id, json, platform);
        // Idling the main looper runs what shareToPlatform posted. Started intents, toasts and Lua
        // calls can then be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lua shares, the started app answers, Lua's function gets 3001; returns the started intent. */
    private Intent shareAndAnswer(int id, String json, String platform) {
        share(id, json, platform);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(platform + " started", started);
        // The started app answers RESULT_OK with no data, and the share's own Lua function must
        // then receive 3001.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("3001 to Lua " + id, () -> luaGot(id, "3001"));
        return started.intent;
    }

    /**
     * Uses a plain contains, so the code counts if it appears anywhere in the argument Lua
     * received.
     */
    private boolean luaGot(int id, String code) {
        return luaCalled(id) && luaArg(id).contains(code);
    }

    private File picture() throws Exception {
        // Writes PICTURE to shot.png in the external cache, so a share can name a file that
        // exists.
        File file = new File(activity.getExternalCacheDir(), "shot.png");
        Files.write(file.toPath(), PICTURE);
        return file;
    }

    @Test
    public void lineImageAndLinkSharesStartLineAndAnswer3001() throws Exception {
        start(LINE);
        File file = picture();
        Intent image = shareAndAnswer(11, "{\"type\":\"2\",\"image\":\"" + file + "\"}", "LINE");
        assertEquals("line://msg/image/" + file.getPath(), image.getDataString());
        assertEquals(LINE, image.getPackage());

        String url = "https://game.example/invite?code=7";
        Intent link = shareAndAnswer(12, "{\"type\":\"4\",\"url\":\"" + url + "\"}", "LINE");
        assertEquals("line://msg/text/" + URLEncoder.encode(url, "UTF-8"), link.getDataString());
    }

    @Test
    public void lineImageUrlShareDownloadsThePicture() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, PICTURE.length);
            exchange.getResponseBody().write(PICTURE);
            exchange.close();
        });
        http.start();
        try {
            start(LINE);
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pic.png";
            Intent intent = shareAndAnswer(13, "{\"type\":\"2\",\"image_url\":\"" + url + "\"}", "LINE");
            String path = intent.getDataString().substring("line://msg/image/".length());
            assertArrayEquals(PICTURE, Files.readAllBytes(new File(path).toPath()));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void facebookImageAndLinkSharesSendToFacebookAndAnswer3001() throws Exception {
        start(FACEBOOK);
        File file = picture();
        // For Facebook, an image share is an ACTION_SEND to the Facebook package with the file URI
        // in EXTRA_STREAM. A link share puts the url in EXTRA_TEXT.
        Intent image = shareAndAnswer(14, "{\"type\":\"2\",\"image\":\"" + file + "\"}", "Facebook");
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals(FACEBOOK, image.getPackage());
        assertEquals(Uri.fromFile(file), image.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent link = shareAndAnswer(15, "{\"type\":\"4\",\"url\":\"https://game.example\"}", "Facebook");
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertEquals("https://game.example", link.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareErrorPaths() throws Exception {
        // With neither app registered, a LINE link share sends 3005 to failCallback 22. Without a
        // failCallback, it shows the install toast instead. A Facebook image share sends 3004 to
        // 25.
        start();
        share(21, "{\"type\":\"4\",\"url\":\"https://game.example\",\"failCallback\":\"22\"}", "LINE");
        assertTrue("LINE missing -> 3005", luaGot(22, "3005"));
        share(23, "{\"type\":\"4\",\"url\":\"https://game.example\"}", "LINE");
        assertEquals("Need install LINE app!", ShadowToast.getTextOfLatestToast());
        share(24, "{\"type\":\"2\",\"image\":\"" + picture() + "\",\"failCallback\":\"25\"}", "Facebook");
        assertTrue("Facebook missing -> 3004", luaGot(25, "3004"));

        // The game is started again with both apps installed. Type 2 with neither image nor
        // image_url calls neither failCallback. A nonexistent image path sends 3002 to 31. None of
        // the three starts an activity.
        start(LINE, FACEBOOK);
        share(26, "{\"type\":\"2\",\"failCallback\":\"27\"}", "LINE");
        share(28, "{\"type\":\"2\",\"failCallback\":\"29\"}", "Facebook");
        share(30, "{\"type\":\"2\",\"image\":\"/no/such/picture.png\",\"failCallback\":\"31\"}", "LINE");
        assertTrue("LINE image missing -> 3002", luaGot(31, "3002"));
        assertNull("nothing shared", shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(luaCalled(27) || luaCalled(29));
    }

    @Test
    public void packageUtilsAsACallerUsesThem() {
        // isPackageInstalled, listInstalledPackages and mapInstalledPackages must all see the
        // package that start registered, and an unknown name must count as not installed.
        start(LINE);
        assertTrue(PackageUtils.isPackageInstalled(activity, LINE));
        assertFalse(PackageUtils.isPackageInstalled(activity, "no.such.app"));
        assertTrue(PackageUtils.listInstalledPackages(activity).stream().anyMatch(p -> LINE.equals(p.packageName)));
        assertTrue(PackageUtils.mapInstalledPackages(activity).containsKey(LINE));

        // launchApp needs an activity answering MAIN with the LAUNCHER category, so one is
        // registered first. That activity is the component started, and an unknown package throws
        // NameNotFoundException.
        ComponentName main = new ComponentName(LINE, LINE + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        PackageUtils.launchApp(activity, LINE);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertThrows(PackageManager.NameNotFoundException.class, () -> PackageUtils.launchApp(activity, "no.such.app"));

        PackageUtils.openMarketPage(activity, LINE);
        assertEquals("market://details?id=" + LINE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
