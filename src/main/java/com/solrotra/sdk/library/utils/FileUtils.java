/*
 * Static helpers to test, recreate, write and read files by path. The write and read helpers wrap
 * java.nio Files calls and report an IOException as false or null instead of throwing it.
 */
package com.solrotra.sdk.library.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FileUtils {

    public static boolean isFileExists(String path) {
        // Uses isFile, so a directory at the path gives false.
        return new File(path).isFile();
    }

    /**
     * Deletes the file if it exists and creates it anew, with its folders.
     */
    public static boolean createFileByDeleteOldFile(String path) throws IOException {
        File file = new File(path);
        // A path that exists but cannot be deleted, such as a folder with content, returns false
        // before anything is created.
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        // parent is null for a bare file name; short-circuiting skips createNewFile when the
        // folders cannot be made.
        return (parent == null || parent.isDirectory() || parent.mkdirs()) && file.createNewFile();
    }

    public static boolean writeFileFromString(String path, String content, boolean append, String charset) {
        try {
            // Parent folders are not created here, so a missing folder ends in false; an unknown
            // charset name throws out of the method.
            Files.write(new File(path).toPath(), content.getBytes(Charset.forName(charset)),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        } catch (IOException e) {
            LogUtils.e("write " + path + " failed: " + e);
            return false;
        }
    }

    /**
     * @return the file's text, or null when it cannot be read.
     */
    public static String readFile2String(String path, String charset) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
        } catch (IOException e) {
            return null;
        }
    }
}
