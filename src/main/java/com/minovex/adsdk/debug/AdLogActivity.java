/*
 * Shows the full log text taken from LogTxtUtil when the screen is created, and can save that same
 * snapshot to a file in app-specific external storage. The write runs on an io thread and the
 * result comes back on the main thread. The downloading flag blocks overlapping writes and is
 * cleared on both success and error.
 */
package com.minovex.adsdk.debug;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.adsdk.R;
import com.minovex.adsdk.common.util.LogTxtUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AdLogActivity extends AppCompatActivity {
    private TextView logFileTv;
    /**
     * A snapshot taken once in onCreate. Logs written later are neither shown nor saved until the
     * activity is created again.
     */
    private String logContent;
    /**
     * Read and written only on the main thread: it is set in startDownload and cleared in the two
     * main-thread callbacks.
     */
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_log);
        logFileTv = findViewById(R.id.log_file_tv);
        logContent = LogTxtUtil.getAllLog();
        findViewById(R.id.back_tv).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.log_tv)).setText(logContent);
        findViewById(R.id.download_tv).setOnClickListener(v -> onDownloadClick(v));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onDownloadClick(View view) {
        startDownload();
    }

    @SuppressLint("CheckResult")
    private void startDownload() {
        // An empty snapshot does nothing, not even a message.
        if (TextUtils.isEmpty(logContent)) return;
        if (downloading) {
            Toast.makeText(this, "下载中，请稍后. . .", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before subscribing, so a second tap made during the write sees it and only gets the
        // toast.
        downloading = true;
        // 在后台线程写文件，回到主线程更新界面
        Observable.create(this::writeLogFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> onDownloadSuccess(file), e -> onDownloadError(e));
    }

    /**
     * Each call overwrites the same fixed file name, because FileOutputStream is opened without
     * append. Bytes use the platform default charset. Any exception thrown here reaches
     * onDownloadError through Observable.create.
     */
    private void writeLogFile(ObservableEmitter<File> emitter) throws Exception {
        File file = new File(getExternalFilesDir("").getPath() + "/minovex_ad_log.txt");
        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            stream.write(logContent.getBytes());
            stream.flush();
        } finally {
            // The stream is closed even if the write fails. The file is emitted only after the
            // close.
            stream.close();
        }
        emitter.onNext(file);
        emitter.onComplete();
    }

    private void onDownloadSuccess(File file) throws Exception {
        downloading = false;
        // Shows the absolute path so the tester can find the file.
        logFileTv.setText("已下载，文件位置为：" + file.getAbsolutePath());
    }

    private void onDownloadError(Throwable e) throws Exception {
        Toast.makeText(this, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        downloading = false;
    }
}
