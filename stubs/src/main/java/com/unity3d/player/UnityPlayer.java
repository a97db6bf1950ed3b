// Stand-in for the Unity engine's player view (com.unity3d.player): the engine itself is not rebuilt.
// It holds the activity that hosts the game and prints each message the Java side sends to a C# object.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** What the game's C# object would receive: one line a message. */
    public static void UnitySendMessage(String gameObject, String method, String payload) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + payload + ")");
    }

    public void windowFocusChanged(boolean hasFocus) {
        System.out.println("UnityPlayer windowFocusChanged " + hasFocus);
    }
}
