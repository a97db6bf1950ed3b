/*
 * Debug screen that lets a tester feed fake events into GrtDebugManager: two buttons report an ad
 * impression with the typed ECPM, under the "reward" or "banner" format, and a third reports a
 * purchase with the typed price. A date picker overrides the stored install time, and a reset
 * button writes 0, which counts as "not set". After each install-time change the label is read
 * back from GrtDebugManager, so it shows what the manager holds, not what was picked.
 */
package com.drarania.grt.debug;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarania.grt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GrtDebugActivity extends AppCompatActivity {

    private TextView tvInstallTime;
    private EditText editAdValue;
    private EditText editPrie;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grt_debug);

        findViewById(R.id.back_tv).setOnClickListener(v -> finish());

        tvInstallTime = findViewById(R.id.tv_installTime);
        editAdValue = findViewById(R.id.edit_advalue);
        editPrie = findViewById(R.id.edit_price);

        updateInstallTime();

        findViewById(R.id.btn_ecpm_1).setOnClickListener(v -> addECPM("reward"));
        findViewById(R.id.btn_ecpm_2).setOnClickListener(v -> addECPM("banner"));
        findViewById(R.id.btn_change_installtime).setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // The picker opens on today's date; Calendar.MONTH and the picker's month are both
            // zero-based, so the values pass through unchanged.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view, pickedYear, pickedMonth, pickedDay) -> {
                        Calendar newCalendar = Calendar.getInstance();
                        // Only year, month and day are replaced, so the stored millis keep the
                        // current hour, minute and second of the moment the date was picked.
                        newCalendar.set(pickedYear,pickedMonth,pickedDay);
                        GrtDebugManager.get().setInstallTime(newCalendar.getTimeInMillis());
                        updateInstallTime();
                    },
                    year,
                    month,
                    dayOfMonth);

            datePickerDialog.show();

        });
        findViewById(R.id.btn_recover_installtime).setOnClickListener(v -> {
            // 0 is the value updateInstallTime treats as unset.
            GrtDebugManager.get().setInstallTime(0);
            updateInstallTime();
        });
        findViewById(R.id.btn_buy_suc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = editPrie.getText().toString();
                addPurchase(string);
            }
        });
    }

    /**
     * Renders the stored time as a year-month-day date in the device's default time zone, or a
     * not-set message when it is 0.
     */
    private void updateInstallTime() {
        long installTime = GrtDebugManager.get().getInstallTime();
        if (installTime == 0) {
            tvInstallTime.setText("当前未设置installTime");
            return;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        tvInstallTime.setText("installTime：" + simpleDateFormat.format(new Date(installTime)));
    }

    private void addECPM(String adFormat) {
        String string = editAdValue.getText().toString();
        // Empty or non-numeric input is caught here. For such a field nothing is sent and a toast asks for
        // a value.
        if (TextUtils.isEmpty(string)) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            return;
        }

        // Double.parseDouble trims surrounding whitespace and accepts forms like "1e3" or "NaN",
        // so those reach onAdImpression; "abc" lands in the catch and shows the same toast.
        double ecpm;
        try {
            ecpm = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入ECPM", Toast.LENGTH_SHORT).show();
            return;
        }
        GrtDebugManager.get().onAdImpression(adFormat, ecpm);
    }

    /**
     * An empty field also throws NumberFormatException, so it is sent as 0; "9.99" is sent as
     * 9.99.
     */
    private void addPurchase(String string) {
        double price = 0;
        try {
            price = Double.parseDouble(string);
        }catch (NumberFormatException e){
            // invalid input is reported as a purchase of 0
        }
        GrtDebugManager.get().onPurchaseData(price);
    }
}
