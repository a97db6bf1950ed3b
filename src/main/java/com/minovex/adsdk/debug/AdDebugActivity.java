/*
 * A debug screen that lets a tester override SDK flags, which are stored as strings through
 * ConfigUtils under five keys. The integer type codes 1 to 5 pick the key in saveSwitch,
 * readSwitch and describeState, so the three switches must stay in step. Each switch writes its
 * new state on click and then refreshes its own label. The delete button blanks all five keys and
 * redraws the whole screen.
 */
package com.minovex.adsdk.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.adsdk.AdSdkConfig;
import com.minovex.adsdk.R;
import com.minovex.adsdk.common.ConfigUtils;

/**
 * Ad Debug页面.
 */
public class AdDebugActivity extends AppCompatActivity {

    /**
     * Labels for types 1 to 4 that show the text from describeState. Type 5 has no label.
     */
    private TextView debugSettingTv;
    private TextView releaseSettingTv;
    private TextView onlineSettingTv;
    private TextView timeSettingTv;
    /**
     * Switches for types 1 to 5. Their checked state comes from readSwitch, and clicks save
     * through saveSwitch.
     */
    private Switch debugSwitch;
    private Switch releaseSwitch;
    private Switch onlineSwitch;
    private Switch timeSwitch;
    private Switch logSwitch;
    private Button deleteButton;
    private Button logButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, or every findViewById returns null.
        setContentView(R.layout.activity_ad_debug);
        bindViews();
        // Runs after bindViews because updateViews dereferences the fields that bindViews assigns.
        updateViews();
    }

    private void updateViews() {
        debugSettingTv.setText(describeState(1));
        releaseSettingTv.setText(describeState(2));
        onlineSettingTv.setText(describeState(3));
        timeSettingTv.setText(describeState(4));
        debugSwitch.setChecked(readSwitch(1));
        releaseSwitch.setChecked(readSwitch(2));
        onlineSwitch.setChecked(readSwitch(3));
        timeSwitch.setChecked(readSwitch(4));
        logSwitch.setChecked(readSwitch(5));
        // The log viewer button is shown only while AdSdkConfig.isLogToTxt reports true. Otherwise
        // it stays INVISIBLE, so it keeps its space in the layout.
        logButton.setVisibility(AdSdkConfig.isLogToTxt(this) ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindViews() {
        findViewById(R.id.back_tv).setOnClickListener(this::onBackClick);
        debugSettingTv = findViewById(R.id.debug_setting_tv);
        releaseSettingTv = findViewById(R.id.release_setting_tv);
        onlineSettingTv = findViewById(R.id.online_setting_tv);
        timeSettingTv = findViewById(R.id.time_setting_tv);
        logSwitch = findViewById(R.id.log_sw);
        debugSwitch = findViewById(R.id.debug_sw);
        releaseSwitch = findViewById(R.id.release_sw);
        onlineSwitch = findViewById(R.id.onlone_sw);
        timeSwitch = findViewById(R.id.time_sw);
        deleteButton = findViewById(R.id.delete_btn);
        logButton = findViewById(R.id.log_btn);

        logSwitch.setOnClickListener(this::onLogSwitchClick);
        debugSwitch.setOnClickListener(this::onDebugSwitchClick);
        releaseSwitch.setOnClickListener(this::onReleaseSwitchClick);
        onlineSwitch.setOnClickListener(this::onOnlineSwitchClick);
        timeSwitch.setOnClickListener(this::onTimeSwitchClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        logButton.setOnClickListener(this::onLogButtonClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onLogSwitchClick(View view) {
        // The save comes first, so isLogToTxt is asked only after the new value is stored.
        saveSwitch(5, logSwitch.isChecked());
        logButton.setVisibility(AdSdkConfig.isLogToTxt(this) ? View.VISIBLE : View.INVISIBLE);
    }

    private void onDebugSwitchClick(View view) {
        // A Switch toggles itself before its click listener runs, so isChecked here is already the
        // new state.
        saveSwitch(1, debugSwitch.isChecked());
        debugSettingTv.setText(describeState(1));
    }

    private void onReleaseSwitchClick(View view) {
        saveSwitch(2, releaseSwitch.isChecked());
        releaseSettingTv.setText(describeState(2));
    }

    private void onOnlineSwitchClick(View view) {
        saveSwitch(3, onlineSwitch.isChecked());
        onlineSettingTv.setText(describeState(3));
    }

    private void onTimeSwitchClick(View view) {
        saveSwitch(4, timeSwitch.isChecked());
        timeSettingTv.setText(describeState(4));
    }

    private void onDeleteClick(View view) {
        // An empty string means "unchanged" to describeState, so the labels go back to the
        // code-side defaults and readSwitch returns false for every type.
        ConfigUtils.setString(this, "test_debug_key", "");
        ConfigUtils.setString(this, "test_release_key", "");
        ConfigUtils.setString(this, "test_online_key", "");
        ConfigUtils.setString(this, "test_adConfig_update_time_interval_key", "");
        ConfigUtils.setString(this, "test_ad_log_to_txt_key", "");
        updateViews();
    }

    private void onLogButtonClick(View view) {
        startActivity(new Intent(this, AdLogActivity.class));
    }

    /**
     * Types 1 to 3 store "0" when turned off, which is an explicit false override. Types 4 and 5
     * store "" when off, which removes the override. For example, turning debug off shows the
     * changed-to-false text, but turning time off shows AdSdkConfig.timeInterval again. An unknown
     * type writes nothing.
     */
    private void saveSwitch(int type, boolean isChecked) {
        switch (type) {
            case 1: //debug
                ConfigUtils.setString(this, "test_debug_key", isChecked ? "1" : "0");
                break;
            case 2://release
                ConfigUtils.setString(this, "test_release_key", isChecked ? "1" : "0");
                break;
            case 3://online
                ConfigUtils.setString(this, "test_online_key", isChecked ? "1" : "0");
                break;
            case 4://interval time 1 min
                ConfigUtils.setString(this, "test_adConfig_update_time_interval_key", isChecked ? "1" : "");
                break;
            case 5:
                ConfigUtils.setString(this, "test_ad_log_to_txt_key", isChecked ? "1" : "");
                break;
            default:
                break;
        }
    }

    /**
     * A switch reads as checked only when the stored value is exactly "1". The values "", "0" and
     * any unknown type all give false.
     */
    private boolean readSwitch(int type) {
        switch (type) {
            case 1: // debug
                String debugResult = ConfigUtils.getString(this, "test_debug_key", "");
                return !TextUtils.isEmpty(debugResult) && TextUtils.equals("1", debugResult);
            case 2://release
                String releaseResult = ConfigUtils.getString(this, "test_release_key", "");
                return !TextUtils.isEmpty(releaseResult) && TextUtils.equals("1", releaseResult);
            case 3://online
                String onlineResult = ConfigUtils.getString(this, "test_online_key", "");
                return !TextUtils.isEmpty(onlineResult) && TextUtils.equals("1", onlineResult);
            case 4://interval time 1 min
                String timeResult = ConfigUtils.getString(this, "test_adConfig_update_time_interval_key", "");
                return !TextUtils.isEmpty(timeResult) && TextUtils.equals("1", timeResult);
            case 5://log text switch
                String logResult = ConfigUtils.getString(this, "test_ad_log_to_txt_key", "");
                return !TextUtils.isEmpty(logResult) && TextUtils.equals("1", logResult);
            default:
                break;
        }
        return false;
    }

    /**
     * An empty value yields text that quotes the AdSdkConfig field. A value of "1" yields the
     * changed-to-true text, and any other value yields changed-to-false. Type 5 and unknown types
     * fall through to the not-set text.
     */
    private String describeState(int type) {
        switch (type) {
            case 1: // debug
                String debugResult = ConfigUtils.getString(this, "test_debug_key", "");
                return TextUtils.isEmpty(debugResult) ?
                        "当前未更改，代码中 isDebug：" + AdSdkConfig.isDebug :
                        (TextUtils.equals("1", debugResult) ? "更改后 isDebug：true" : "更改后 isDebug：false");
            case 2://release
                String releaseResult = ConfigUtils.getString(this, "test_release_key", "");
                return TextUtils.isEmpty(releaseResult) ?
                        "当前未更改，代码中 isRelease：" + AdSdkConfig.isRelease :
                        (TextUtils.equals("1", releaseResult) ? "更改后 isRelease：true" : "更改后 isRelease：false");
            case 3://online
                String onlineResult = ConfigUtils.getString(this, "test_online_key", "");

                return TextUtils.isEmpty(onlineResult) ?
                        "当前未更改，代码中 isOnline：" + AdSdkConfig.isOnline :
                        (TextUtils.equals("1", onlineResult) ? "更改后 isOnline：true" : "更改后 isOnline：false");
            case 4://interval time 1 min
                String timeResult = ConfigUtils.getString(this, "test_adConfig_update_time_interval_key", "");
                // For time, any non-empty value is described as one minute, whatever the value is.
                return TextUtils.isEmpty(timeResult) ?
                        "当前未更改，代码中 timeInterval：" + AdSdkConfig.timeInterval + "分钟" :
                        "更改后 timeInterval：1分钟";
            default:
                break;
        }
        return "当前未设置";
    }
}
