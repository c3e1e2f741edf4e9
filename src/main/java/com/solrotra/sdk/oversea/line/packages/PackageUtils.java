/*
 * Static helpers over PackageManager that list installed packages, check whether one package is
 * present, launch it or open its store page. Each method works through the Context the caller
 * passes in and keeps no state between calls.
 */
package com.solrotra.sdk.oversea.line.packages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageUtils {

    private PackageUtils() {
    }

    public static List<PackageInfo> listInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();

        // GET_ACTIVITIES asks for each package's activity list to be filled in along with the
        // basic package info.
        List<PackageInfo> pkgInfoList = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);

        return pkgInfoList;
    }

    public static Map<String, PackageInfo> mapInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> pkgInfoList = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        Map<String, PackageInfo> pkgInfoMap = new HashMap<>();

        for (PackageInfo pkgInfo : pkgInfoList) {
            // Entries are keyed by packageName, so a later entry with the same name would replace
            // an earlier one.
            pkgInfoMap.put(pkgInfo.packageName, pkgInfo);
        }

        return pkgInfoMap;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean present = false;

        // A null or empty name skips the lookup and yields false.
        if (!TextUtils.isEmpty(pkgName)) {
            PackageManager pm = context.getPackageManager();

            try {
                PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

                if (pkgInfo != null)
                    present = true;
            } catch (PackageManager.NameNotFoundException ex) {

            }
        }

        return present;
    }

    public static void launchApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();

            Intent intent = pm.getLaunchIntentForPackage(packageName);

            // A null launch intent, for an absent package or one with no launcher activity, is
            // turned into NameNotFoundException.
            if (intent == null) {
                throw new PackageManager.NameNotFoundException("Package '" + packageName + "' not found in device");
            }

            context.startActivity(intent);
        } catch (Throwable t) {
            // Rethrows the original throwable without wrapping it, including the checked
            // NameNotFoundException. The outer throw is never reached because sneakyThrow always
            // throws.
            throw sneakyThrow(t);
        }
    }

    public static void openMarketPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
