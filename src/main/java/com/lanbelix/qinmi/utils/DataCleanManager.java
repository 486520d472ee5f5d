/*
 * Deletes the contents of the app's cache directories, and measures and formats file sizes. Both
 * deletion paths end in deleteFile, which recurses depth-first. getFolderSize recurses the same
 * way, and getFormatSize picks a unit before format divides with BigDecimal.
 */
package com.lanbelix.qinmi.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存的清除与大小计算
 */
public class DataCleanManager {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * 清除 /data/data/包名/cache 下的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清除外部缓存目录下的内容（没有外部缓存目录时什么也不做）
     */
    public static void cleanExternalCache(Context context) {
        // Skipped unless external storage is mounted; getExternalCacheDir can still return null,
        // which deleteFilesByDirectory ignores.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 删除文件，目录则连同其中的内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory; a null listFiles
        // result, as on an I/O error, skips them, and the directory's own delete then fails
        // without any report.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }

    /**
     * Empties the directory but keeps the directory itself.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
    }

    /**
     * 文件或目录的大小（字节）
     */
    public static long getFolderSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file counts its length, and a directory counts only the sum of its contents;
        // e.g. a folder holding files of 1000 and 24 bytes gives 1024.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 以 KB 表示，保留两位小数，如 "12.35KB"
     */
    public static String getFormatKBSize(long size) {
        return format(size, KB) + "KB";
    }

    /**
     * 不足 1MB 用 KB，不足 1GB 用 MB，否则用 GB，保留两位小数
     */
    public static String getFormatSize(long size) {
        // Example: 1048575 bytes is below MB and becomes "1024.00KB" after HALF_UP rounding, while
        // 1572864 bytes gives "1.50MB".
        if (size < MB) {
            return getFormatKBSize(size);
        }
        if (size < GB) {
            return format(size, MB) + "MB";
        }
        return format(size, GB) + "GB";
    }

    /**
     * toPlainString keeps the two decimals and never uses exponent notation.
     */
    private static String format(long size, long unit) {
        return new BigDecimal(size)
                .divide(new BigDecimal(unit), 2, RoundingMode.HALF_UP)
                .toPlainString();
    }
}
