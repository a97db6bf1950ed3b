// Stand-in for the Unity delegate library's activity hook: DelegateActivity calls the will* methods
// before its own work and the others after.
package com.beatles.unity.delegate.unity;

import android.content.Intent;
import android.os.Bundle;

public interface IActivityDelegate {
    void willOnCreate(DelegateActivity activity, Bundle savedInstanceState);

    void onCreate(DelegateActivity activity, Bundle savedInstanceState);

    void onNewIntent(DelegateActivity activity, Intent intent);

    void onStart(DelegateActivity activity);

    void onStop(DelegateActivity activity);

    void onRestart(DelegateActivity activity);

    void onResume(DelegateActivity activity);

    void onPause(DelegateActivity activity);

    void onDestroy(DelegateActivity activity);

    void willOnDestroy(DelegateActivity activity);

    void onActivityResult(DelegateActivity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(DelegateActivity activity, int requestCode, String[] permissions, int[] grantResults);
}
