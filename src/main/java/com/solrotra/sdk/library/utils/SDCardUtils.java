package com.solrotra.sdk.library.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return the external storage's root folder, ending in '/'.
     */
    public static String getDataPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /**
     * @return the folder that apps share data in, ending in '/'.
     */
    public static String getShareDataPath() {
        return getDataPath() + "rastar" + File.separator;
    }
}
