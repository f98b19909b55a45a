// Stand-in for the Unity engine's player view, which the Unity build supplies; the engine is not
// rebuilt here. It is a plain view that logs pause and resume, and UnitySendMessage prints what the
// Unity scripts would receive.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        System.out.println("Unity " + gameObject + "." + method + "(" + argument + ")");
    }

    public void onPause() {
        Log.i("Unity", "engine paused");
    }

    public void onResume() {
        Log.i("Unity", "engine resumed");
    }
}
