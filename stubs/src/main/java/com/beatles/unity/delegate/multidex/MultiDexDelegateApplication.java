// Stand-in for the Unity delegate library's Application: it creates each IAppDelegate named in the
// manifest's meta-data and forwards the Application callbacks to it.
package com.beatles.unity.delegate.multidex;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.beatles.unity.delegate.Delegates;
import com.beatles.unity.delegate.IAppDelegate;

import java.util.List;

public class MultiDexDelegateApplication extends Application {
    private List<IAppDelegate> delegates;

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        onAttachBaseContext(base);
        delegates = Delegates.create(base, IAppDelegate.class);
        for (IAppDelegate d : delegates) d.onAttachBaseContext(base);
    }

    /** Hook for the app, called once the base context is attached. */
    public void onAttachBaseContext(Context base) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IAppDelegate d : delegates) d.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IAppDelegate d : delegates) d.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IAppDelegate d : delegates) d.onTrimMemory(this, level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IAppDelegate d : delegates) d.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IAppDelegate d : delegates) d.onTerminate(this);
    }
}
