// Stand-in for AppLovin MAX's mediation debugger screen (MaxDebuggerActivity): a plain page naming itself.
package com.applovin.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MaxDebuggerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("MAX Mediation Debugger");
        setContentView(text);
    }
}
