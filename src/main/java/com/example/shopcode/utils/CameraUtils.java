/*
 * Builds the intents that start the camera or the image picker, and turns a picker result back
 * into a path that can be read as a file. getTakePhotoIntent gives the camera a uri for a file the
 * caller already chose. The Intent that comes back from the picker goes to getImageOnKitKatPath,
 * which returns either the path of a file uri or the path of a copy it makes in the cache dir.
 * Both path methods return the same thing.
 */
package com.example.shopcode.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Camera and album intents, and the file path of a picked image.
 */
public class CameraUtils {

    /**
     * The camera writes into output; from API 24 through the app's FileProvider
     * (authority "&lt;package&gt;.fileprovider").
     */
    public static Intent getTakePhotoIntent(Context context, File output) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", output)
                : Uri.fromFile(output);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write through the content uri without needing storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent getSelectPhotoIntent() {
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    /**
     * A file uri gives its path; a content uri is copied into the cache dir, whose copy's path is
     * returned. Null when nothing could be read.
     */
    public static String getImageOnKitKatPath(Intent data, Context context) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The millisecond timestamp gives each pick a fresh file name in the cache dir. The copies
        // stay there until CacheDataManager.clearAllCache or the system clears the cache.
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, and writeFileFromIS can report failure. Both cases
            // give null instead of the path of an empty or partial file. try-with-resources closes
            // the stream on every path.
            return in != null && FileIOUtils.writeFileFromIS(copy, in) ? copy.getAbsolutePath() : null;
        } catch (Exception e) {
            // A uri that cannot be opened, for example FileNotFoundException or SecurityException,
            // is reported as null, the same as an empty result.
            return null;
        }
    }

    public static String getImageBeforeKitKatPath(Intent data, Context context) {
        // Both entry points share one path, because the content-uri copy handles old and new
        // picker results alike.
        return getImageOnKitKatPath(data, context);
    }
}
