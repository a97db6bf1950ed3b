// Stand-in for the Unity delegate library's launcher: a UnityPlayerActivity that forwards its callbacks
// to each IActivityDelegate named in the manifest's meta-data.
package com.beatles.unity.delegate.unity;

import android.content.Intent;
import android.os.Bundle;

import com.beatles.unity.delegate.Delegates;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

public class DelegateActivity extends UnityPlayerActivity {
    private List<IActivityDelegate> delegates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        delegates = Delegates.create(this, IActivityDelegate.class);
        for (IActivityDelegate d : delegates) d.willOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        for (IActivityDelegate d : delegates) d.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IActivityDelegate d : delegates) d.onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityDelegate d : delegates) d.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IActivityDelegate d : delegates) d.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityDelegate d : delegates) d.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActivityDelegate d : delegates) d.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IActivityDelegate d : delegates) d.onStop(this);
    }

    @Override
    protected void onDestroy() {
        for (IActivityDelegate d : delegates) d.willOnDestroy(this);
        super.onDestroy();
        for (IActivityDelegate d : delegates) d.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityDelegate d : delegates) d.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IActivityDelegate d : delegates) d.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
