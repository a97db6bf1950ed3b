/*
 * Debug screen for the analytics events: it sends an event with a typed-in name, forces a crash,
 * and toggles a stored session-time setting. The switch and the label both read the same
 * preference key, so each toggle writes the key first and then redraws the label from it.
 */
package com.drarania.analyze.inner.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarania.analyze.R;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.DebugUtil;
import com.drarania.analyze.util.SharedUtil;

public class InnerEventDebugActivity extends AppCompatActivity {
    private Button crashBtn;
    private Button sendBtn;
    private TextView timeTv;
    private Switch timeSw;
    private EditText eventEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_event_debug);
        crashBtn = findViewById(R.id.crash_btn);
        sendBtn = findViewById(R.id.send_btn);
        timeTv = findViewById(R.id.time_setting_tv);
        timeSw = findViewById(R.id.time_sw);
        eventEt = findViewById(R.id.event_et);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_tv).setOnClickListener(v -> {
            finish();
        });
        String timeStr = SharedUtil.getString(this, DebugUtil.KEY_ANALYZE_DEBUG_TIME, "");
        boolean is1min = TextUtils.equals("1", timeStr);
        // A missing key comes back as an empty string, so the switch starts checked only when the
        // stored value is exactly "1".
        timeSw.setChecked(is1min && !TextUtils.isEmpty(timeStr));
        sendBtn.setOnClickListener(v -> {
            // The event name is whatever the text field holds at click time, an empty string
            // included, and no other parameters are set.
            Event event = new Event.Builder(eventEt.getText().toString()).build();
            event.send();
        });
        // Deliberate crash for debugging
        crashBtn.setOnClickListener(v -> {
            // Integer division by zero throws ArithmeticException, which nothing here catches.
            int a = 1/0;
        });

        resetTextAndSw();
        timeSw.setOnClickListener(v -> {
            // The click listener runs after the switch has toggled, so isChecked gives the new
            // state; storing before resetTextAndSw lets the label read back the value just
            // written.
            SharedUtil.putString(this, DebugUtil.KEY_ANALYZE_DEBUG_TIME, timeSw.isChecked() ? "1" : "0");
            resetTextAndSw();
        });
    }

    private void resetTextAndSw() {
        // Both "0" and an absent key fall to the default-label branch.
        if (TextUtils.equals(SharedUtil.getString(this, DebugUtil.KEY_ANALYZE_DEBUG_TIME, ""), "1")) {
            timeTv.setText("时间已重置为1min");
        } else {
            timeTv.setText("当前未设置，默认时间为30min");
        }
    }
}
