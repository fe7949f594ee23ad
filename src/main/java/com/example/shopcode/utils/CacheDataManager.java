/*
 * Measures and empties the app's internal and external cache dirs. getTotalCacheSize adds both
 * trees' byte totals from getFolderSize and formats the sum. clearAllCache empties both dirs
 * through deleteDir. Neither call depends on the other having run first.
 */
package com.example.shopcode.utils;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the internal and external cache dirs.
 */
public class CacheDataManager {

    /**
     * Below 1 MB the size is given in KB with two decimals, so an (almost) empty cache reads
     * "0.00KB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // The sum is divided by 1024.0, not 1024, so the KB value keeps its fraction. A null
        // external cache dir, which Android gives when shared storage is unavailable, counts as 0
        // bytes. Example: a single 4096-byte file gives 4.0 KB, so the result is "4.00KB".
        double kb = (getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir())) / 1024.0;
        if (kb < 1024) return String.format("%.2fKB", kb);
        // Worked case: 2,621,440 bytes is 2560 KB, which is past 1024, so 2560 / 1024 gives
        // "2.50MB".
        if (kb < 1024 * 1024) return String.format("%.2fMB", kb / 1024);
        return String.format("%.2fGB", kb / 1024 / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    // Deletes what the dir holds; the dir itself stays.
    private static void deleteDir(File dir) {
        // listFiles gives null for a plain file, so the recursion stops at the leaves without a
        // separate isDirectory check.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Subdirectories are emptied first because File.delete fails on a dir that still holds
            // entries. A failed delete is ignored, and the loop goes on.
            deleteDir(file);
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) return 0;
        File[] files = file.listFiles();
        // A plain file ends the recursion with its own length. Only directories are descended
        // into, so every file is counted exactly once.
        if (files == null) return file.length();
        long size = 0;
        for (File f : files) size += getFolderSize(f);
        return size;
    }
}
