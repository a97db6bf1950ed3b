// Stand-in for the obfuscated reactive library's main-thread scheduler (b.a.a.b.a_2.a()): posts to the main Looper.
package b.a.a.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class a_2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Executor a() {
        return MAIN::post;
    }
}
