/*
 * Reads an asset or a local file fully into a String and writes a String to a local file, using
 * the platform default charset both ways. Each method catches every failure itself, prints it and
 * closes its stream in finally. On failure it returns an empty string or writes nothing instead of
 * throwing.
 */
package com.minovex.adsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {


    public static String readAssetFileContent(Context context, String fileName) {

        // A null context or an empty name gives "" without touching the assets.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }

        InputStream inputStream = null;
        String content = "";
        try {

            Resources resources = context.getResources();
            AssetManager assetManager = resources.getAssets();
            inputStream = assetManager.open(fileName);
            byte[] bytes = new byte[1024];
            int length = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // With a 1024-byte buffer, read blocks for at least one byte or returns -1, so this
            // loop ends only at the end of the stream.
            while ((length = inputStream.read(bytes)) > 0) {
                out.write(bytes, 0, length);
            }
            // content is set only after the whole stream has been read, so a failure mid-read
            // returns "" rather than partial text.
            content = out.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return content;
    }


    public static String readLocalFileContent(File file) {
        // A missing file and an unreadable one both yield "", so callers cannot tell the two
        // apart.
        if (file == null || !file.exists()) {
            return "";
        }
        String data = "";
        InputStream in = null;
        try {
            in = new BufferedInputStream(
                    new FileInputStream(file));
            int length = 0;
            byte[] buf = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
            data = out.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static void saveLocalFile(File file, String content) {
        // Empty content writes nothing and leaves any existing file as it was.
        if (file == null || TextUtils.isEmpty(content)) {
            return;
        }
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        OutputStream outputStream = null;
        try {
            // FileOutputStream without append truncates the file, so the file is replaced, not
            // extended.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStream.write(content.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
