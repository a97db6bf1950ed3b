/*
 * Reports free storage space and resolves app-specific directories. It prefers external storage
 * when it is mounted and falls back to internal storage otherwise. The primary files path and the
 * backup (OBB) path are each cached in a static field once a non-null value is found. Later calls
 * then return that path even if the storage state changes, while the cache directory is resolved
 * anew on every call. A positive fakeStorage value overrides the measured free space.
 */
package com.minovex.unitytools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    private static final String TAG ="StorageUtils";
    /**
     * Any value of zero or below disables the override, and a positive value is returned as the
     * free byte count.
     */
    public static long fakeStorage = -1;
    private static String cachedResult = null;
    private static String backupResult = null;

    /**
     * While external storage is mounted, internal storage is never measured. A null external
     * directory yields 0, and runtime errors are logged and also yield 0.
     */
    public static long getAvailableStorage(Context context) {
        if(fakeStorage > 0){
            return fakeStorage;
        }
        if(isSdCardWriteAble()){
            try {
                return getAvailableStorage(context.getExternalFilesDir(""));
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }else {
            try {
                return getAvailableStorage(context.getFilesDir());
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
        return 0;
    }


    public static long getAvailableStorage(File path) {
        long availableSpare = 0;
        if(path != null && path.exists()){
            String storage = path.getAbsolutePath();
            StatFs stat = new StatFs(storage);
            // The free byte count is available blocks times block size. For example, 2560 blocks
            // of 4096 bytes gives 10,485,760 bytes.
            availableSpare = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        return availableSpare;
    }

    public static boolean checkAvailableStorage( Context context) {
        long available = getAvailableStorage(context);
        // The threshold is 10 MiB, or 10,485,760 bytes, and a value exactly equal to it passes.
        return available >= 10 * 1024 * 1024;
    }

    public static boolean isSdCardWriteAble() {
        try {
            // Any failure while reading the state counts as not writable.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    public static File getDiskFileDir(Context context, String key) {
        return getDiskFileDir(context, key, true);
    }

    /**
     * The key is appended to the primary directory. The returned File may still not exist if
     * mkdirs fails or if create is false.
     */
    public static File getDiskFileDir(Context context, String key, boolean create) {
        String path = getDiskFileDir(context);
        File dir = new File(path, key);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getDiskFileDirPath(Context context, String key) {
        return getDiskFileDir(context, key, true).getAbsolutePath();
    }

    public static File getDiskBackupFileDir(Context context, String key) {
        return getDiskBackupFileDir(context, key, true);
    }

    /**
     * Without an OBB directory, backup folders are placed under the primary files directory
     * instead.
     */
    public static File getDiskBackupFileDir(Context context, String key, boolean create) {
        String path = getDiskBackupFileDir(context);
        if (path == null) {
            path = getDiskFileDir(context);
        }
        File dir = new File(path, key);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A null result is not cached, so each call retries until external storage yields an OBB path.
     */
    public static String getDiskBackupFileDir(Context context) {
        if (null != backupResult) {
            return backupResult;
        }
        String cachePath = null;

        if (isSdCardWriteAble()) {
            try {
                cachePath = context.getObbDir().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        backupResult = cachePath;
        return backupResult;
    }


    public static String getDiskFileDir(Context context) {
        if (null != cachedResult) {
            return cachedResult;
        }
        String cachePath = null;
        if (isSdCardWriteAble()) {
            try {
                cachePath = context.getExternalFilesDir("").getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Falls back to internal app storage when external storage is unmounted or its directory
        // is unavailable.
        if(cachePath == null && context!=null && context.getFilesDir()!=null){
            cachePath = context.getFilesDir().getPath();
        }
        cachedResult = cachePath;
        return cachedResult;
    }

    /**
     * Not cached, and the keyed path is only built, never created on disk.
     */
    public static File getDiskCacheDir(Context context, String key) {
        String cachePath = null;
        if (isSdCardWriteAble()) {
            try {

                cachePath = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath, key);
    }
}
