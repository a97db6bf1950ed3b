/*
 * Builds the blocking screen in code with no layout file: a centred message above a single button
 * that closes the app's activities.
 */
package com.drarania.unikit.compliance;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarania.unikit.R;

/**
 * Blocking screen for users in a sanctioned country: a message and a button that closes the app.
 * Back does not dismiss it.
 */
public class SanctionsBlockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels with the screen density, so a density of 2.0 gives 48 px on
        // each side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setText(R.string.sanctions_block_message);
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        Button button = new Button(this);
        button.setText(R.string.sanctions_block_button);
        // finishAffinity finishes this activity and every activity below it in the task that
        // shares its affinity, so the app's screens close and not only this one.
        button.setOnClickListener(v -> finishAffinity());
        root.addView(button);

        setContentView(root);
    }

    /**
     * Left empty on purpose: calling super would finish this activity and uncover the screen below
     * it.
     */
    @Override
    public void onBackPressed() {
    }
}
