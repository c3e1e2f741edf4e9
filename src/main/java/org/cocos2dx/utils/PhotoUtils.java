/*
 * Helpers for choosing an avatar. Three of them launch, for a result, the album picker, the camera
 * or the system crop activity. A fourth compresses the chosen image into a JPEG under a byte limit
 * and saves it. The launchers return at once; their results come later to the activity's
 * onActivityResult with the request code given.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选头像：相册、拍照、裁剪、压缩保存
 */
public class PhotoUtils {

    /**
     * 打开相册选图
     */
    public static void doSelectFromAlbum(Activity activity, int code) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, code);
    }

    /**
     * 拍照，照片写到 file
     * @return 相机写入的 Uri
     */
    public static Uri doTakePhoto(Activity activity, File file, int code) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, code);
        return uri;
    }

    /**
     * 裁剪成 size x size 的正方形，输出到 outFile
     */
    public static void startPhotoCrop(Activity activity, int size, Uri uri, File outFile, int code) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with outputX and outputY both set to size gives the square, e.g. size 200
        // yields 200x200.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop is asked to be written to outFile
        // instead of being returned in the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, code);
    }

    /**
     * 把 uri 的图片压成 JPEG（质量从 100 往下降）直到不超过 limitByte，写到 saveFile
     * @return 压不到 limitByte 以内或读写失败时 false，且不写文件
     */
    public static boolean savePhotoBitmap(Activity activity, Uri uri, File saveFile, int limitByte) {
        Bitmap bitmap;
        // try-with-resources closes the stream; any exception while opening or decoding returns
        // false.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // decodeStream returns null for data it cannot decode.
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        // Starts at quality 100 and retries in steps of 10 down to 0, stopping at the first size
        // within limitByte, so there are at most 11 encodes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > limitByte && quality > 0) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        // Even quality 0 can be too large; nothing is written then.
        if (bytes.size() > limitByte) {
            return false;
        }
        // Creates any missing parent directories; the mkdirs result is not checked, so a failure
        // shows up when the stream below is opened.
        saveFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saveFile)) {
            // Writes the bytes already encoded, so the file has the size that was checked.
            bytes.writeTo(out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
