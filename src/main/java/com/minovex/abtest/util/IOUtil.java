/*
 * Reads and writes whole files by name as UTF-8 text in the app's private files dir, and reads
 * asset files. Each method turns a failure into null or false instead of throwing.
 */
package com.minovex.abtest.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files under the app's files dir, and the config assets.
 */
public class IOUtil {

    public static String loadAbTestDataFromDisk(Context context, String name) {
        try {
            File file = new File(context.getFilesDir(), name);
            // A missing file gives null, as does any read error, so callers cannot tell the two
            // apart.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean saveAbTestDataToDisk(Context context, String name, String json) {
        // A null JSON returns false and leaves an existing file as it was.
        if (json == null) {
            return false;
        }
        // Opening the stream replaces the file's whole content rather than appending to it.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static String loadAbTestFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // Logs the asset path before returning null, unlike the disk methods, which fail
            // silently.
            AbTestLog.log("load asset failed: " + path);
            return null;
        }
    }
}
