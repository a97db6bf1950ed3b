// Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity (appcompat's themes need resources that
// Debian's aapt can't link, so the screens use android: themes).
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
