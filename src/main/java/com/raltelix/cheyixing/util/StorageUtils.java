/*
 * Picks the external cache directory when external storage is mounted and available, otherwise the
 * internal cache. It returns a named subdirectory of that directory.
 */
package com.raltelix.cheyixing.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * 缓存目录下名为name的目录(外部存储可用时用外部缓存目录), 不存在时创建
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even while storage is mounted, hence this second
        // check.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
