// Stand-in for Google Mobile Ads' AdActivity, here only as the ad inspector's page: a plain page naming
// itself; closing it tells the listener that MobileAds.openAdInspector was given.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Ad Inspector");
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobileAds.inspectorClosed();
    }
}
