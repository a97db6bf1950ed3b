/*
 * Gzips a string's UTF-8 bytes into an in-memory buffer and returns them.
 */
package com.drarania.learningsanalyze.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {
    private GzipUtil() {
    }

    /**
     * The UTF-8 bytes of the text, gzipped.
     */
    public static byte[] compress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the stream, which writes the gzip trailer, before the buffer
        // is read below.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        }
        return out.toByteArray();
    }
}
