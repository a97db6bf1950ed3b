/*
 * Callback receiving a command's boolean result together with its Intent.
 */
package com.minovex.push;

import android.content.Intent;

public interface IRemoteCommandCallback {

    void onReceiveCommand(boolean result, Intent intent);
}
