/*
 * Downloads a URL to a local file with one shared OkHttp client, blocking the calling thread until
 * the transfer ends. The client is built once, on first use, through the holder idiom, and it logs
 * full HTTP bodies only when the SDK reports debug mode. download streams the response body to the
 * given path, creating missing parent directories, and deletes a partly written file if anything
 * throws.
 */
package com.minovex.push.download;

import android.text.TextUtils;

import com.minovex.push.PushSdk;
import com.minovex.push.https.HttpsFixUtil;
import com.minovex.push.util.PushLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class FileDownloadManager {
    static public FileDownloadManager get() {
        return Holder.singleton;
    }

    private OkHttpClient mOkHttpClient;

    /**
     * The holder class is loaded only on the first get() call, so the JVM's class initialisation
     * builds the single instance lazily and only once, even under concurrent calls.
     */
    static private class Holder {
        final static private FileDownloadManager singleton = new FileDownloadManager();
    }

    private FileDownloadManager() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        if (PushSdk.isDebug()) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        mOkHttpClient = HttpsFixUtil.getFixHttpsBuilder()
                .addInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public void download(String url, String filePath) {
        if (!TextUtils.isEmpty(url)) {
            PushLogUtil.log("download sound :" + url);
            final Request request = new Request
                    .Builder()
                    .url(url)
                    .build();
            Response response = null;
            File written = null;
            try {
                // execute() blocks until the response arrives, so the whole transfer runs on the
                // caller's thread.
                response = mOkHttpClient.newCall(request).execute();
                // A non-2xx status or a missing body skips writing, and nothing tells the caller.
                if (response.isSuccessful() && response.body() != null) {
                    File file = new File(filePath);
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    InputStream inputStream = response.body().byteStream();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // written marks the file as possibly partial from here until the copy
                    // finishes. The catch block deletes the file only while it is set, so a
                    // failure in the FileOutputStream constructor leaves nothing to delete and a
                    // complete file is kept.
                    written = file;
                    try {
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = inputStream.read(b)) != -1) {
                            outputStream.write(b, 0, n);
                        }
                    } finally {
                        outputStream.close();
                        inputStream.close();
                    }
                    written = null;
                    PushLogUtil.log("save sound success:" + filePath);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                if (written != null) {
                    written.delete();
                }
            } finally {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }

        }
    }
}
