/*
 * Turns a share image Uri into a local file path. File Uris are checked for existence, content
 * Uris are looked up through the MediaStore data column, and http or https Uris are downloaded
 * into the app cache by a worker thread that the caller waits for. Any other scheme, or any failed
 * step, gives null.
 */
package com.solrotra.sdk.oversea.line.packages;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solrotra.sdk.library.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 把分享图片的 Uri 转成 LINE 能打开的本地文件路径
 */
public class ShareImageUtils {

    private ShareImageUtils() {
    }

    /**
     * @return file 的路径（文件存在时）；content 的 _data 路径；http(s) 下载到缓存目录后的路径；否则 null
     */
    public static String getImagePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).exists() ? path : null;
        }
        if ("content".equals(scheme)) {
            // Asks only for the DATA column, so getString(0) below reads it.
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // An empty result gives null; the finally block closes the cursor on both paths.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // The external cache is preferred; the internal cache is used when it is unavailable.
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            // A later download with the same last path segment overwrites this file.
            final File file = new File(dir, "share_" + uri.getLastPathSegment());
            final String url = uri.toString();
            // A one-element array lets the worker report success to this method; join below makes
            // that write visible here.
            final boolean[] done = new boolean[1];
            // 主线程不能联网：在子线程下载，等它结束
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        done[0] = true;
                    } catch (Exception e) {
                        LogUtils.e("Download share image failed: " + e.getMessage());
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the result then depends on what done[0] holds at
                // that moment.
                Thread.currentThread().interrupt();
            }
            return done[0] ? file.getAbsolutePath() : null;
        }
        return null;
    }
}
