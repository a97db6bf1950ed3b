// Stand-in for the Unity delegate library's Application hook, created by MultiDexDelegateApplication.
package com.beatles.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IAppDelegate {
    void onCreate(Application application);

    void onAttachBaseContext(Context context);

    void onLowMemory(Application application);

    void onTrimMemory(Application application, int level);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onTerminate(Application application);
}
