/*
 * Debug screen that overrides user-tag inputs held by UserTagDebugManager. It shows the current
 * install time and user id, lets the tester pick a new install date or type a user id, and sends
 * typed eCPM values to the manager as fill or impression events. Each change is written to the
 * manager first and then read back by updateInstallTime or updateUserId, so the labels show what
 * the manager returns rather than what was typed. The reset buttons write back an install time of
 * 0 and an empty user id, which both mean not set.
 */
package com.drarania.usertag.debug;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarania.usertag.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * UserTag 调试页
 */
public class UserTagDebugActivity extends AppCompatActivity {

    /**
     * Labels are refreshed from the manager, while the three edit fields are read only when their
     * buttons are clicked.
     */
    private TextView tvInstallTime;
    private TextView tvUserId;
    private EditText editFillAdValue;
    private EditText editImpressionAdValue;
    private EditText editUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tag_debug);

        findViewById(R.id.back_tv).setOnClickListener(v -> finish());
        tvInstallTime = findViewById(R.id.tv_installTime);
        tvUserId = findViewById(R.id.tv_userId);
        editFillAdValue = findViewById(R.id.edit_fill_advalue);
        editImpressionAdValue = findViewById(R.id.edit_impression_advalue);
        editUserId = findViewById(R.id.edit_userId);

        // Fill the labels once before any listener runs, so the screen shows values that were
        // stored earlier.
        updateInstallTime();
        updateUserId();

        findViewById(R.id.btn_fill_ecpm).setOnClickListener(v -> onAdFillECPM());
        findViewById(R.id.btn_impression_ecpm).setOnClickListener(v -> onAdImpressionECPM());
        findViewById(R.id.btn_facebook_impression_ecpm).setOnClickListener(v -> onFacebookAdImpressionECPM());

        findViewById(R.id.btn_change_installtime).setOnClickListener(v -> {
            // Today's date preselects the picker, and the month is zero-based, as Calendar and
            // DatePickerDialog both expect.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, selectedYear, selectedMonth, selectedDay) -> {
                Calendar temp = Calendar.getInstance();
                // Only year, month and day change, so the stored millis keep the time of day at
                // which the date was confirmed.
                temp.set(selectedYear, selectedMonth, selectedDay);
                UserTagDebugManager.get().setInstallTime(temp.getTimeInMillis());
                updateInstallTime();
            }, year, month, day);
            datePickerDialog.show();
        });
        findViewById(R.id.btn_recover_installtime).setOnClickListener(v -> {
            // 0 is the value updateInstallTime treats as not set.
            UserTagDebugManager.get().setInstallTime(0);
            updateInstallTime();
        });
        findViewById(R.id.btn_change_userId).setOnClickListener(v -> {
            setUserId();
            updateUserId();
        });
        findViewById(R.id.btn_recover_userId).setOnClickListener(v -> {
            // An empty string is what updateUserId shows as not set.
            UserTagDebugManager.get().setUserId("");
            updateUserId();
        });
    }

    private void updateInstallTime() {
        long installTime = UserTagDebugManager.get().getInstallTime();
        if (installTime == 0) {
            tvInstallTime.setText("当前未设置installTime");
            return;
        }
        // Uses the default locale and time zone, and shows only the day, not the time kept in the
        // millis.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        tvInstallTime.setText("installTime：" + sdf.format(new Date(installTime)));
    }

    private void updateUserId() {
        String userId = UserTagDebugManager.get().getUserId();
        if (TextUtils.isEmpty(userId)) {
            tvUserId.setText("当前未设置userId");
            return;
        }
        tvUserId.setText("userId: " + userId);
    }

    /**
     * Empty or non-numeric input only shows a toast; the manager is not called.
     */
    private void onAdFillECPM() {
        String ecpm = editFillAdValue.getText().toString();
        if (TextUtils.isEmpty(ecpm)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // parseDouble trims surrounding whitespace and accepts forms such as 1e3, giving
            // 1000.0; NaN and Infinity are also accepted and passed on.
            UserTagDebugManager.get().onAdFill(Double.parseDouble(ecpm));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
        }
    }

    private void onAdImpressionECPM() {
        String ecpm = editImpressionAdValue.getText().toString();
        if (TextUtils.isEmpty(ecpm)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // false marks a non-Facebook impression; onFacebookAdImpressionECPM sends the same
            // call with true.
            UserTagDebugManager.get().onAdImpression(Double.parseDouble(ecpm), false);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFacebookAdImpressionECPM() {
        // Reads the same field as onAdImpressionECPM, so both impression buttons use one typed
        // value.
        String ecpm = editImpressionAdValue.getText().toString();
        if (TextUtils.isEmpty(ecpm)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            UserTagDebugManager.get().onAdImpression(Double.parseDouble(ecpm), true);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty input keeps the stored id; the click handler still calls updateUserId afterwards,
     * which then redisplays the old value.
     */
    private void setUserId() {
        String userId = editUserId.getText().toString();
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, "请输入userId", Toast.LENGTH_SHORT).show();
            return;
        }
        UserTagDebugManager.get().setUserId(userId);
    }
}
