/*
 * Launches whichever activity the merged manifest names as launcher, runs the main looper, and
 * reads Unity's messages and other text back from Robolectric's ShadowLog. received and logged see
 * only what was logged since the last ShadowLog.reset.
 */
package com.game.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the tests: Android launches the app's launcher activity, and Unity's
 * NativeCallUnity object receives what Tool.sendMessageToUnity sends.
 */
final class UnityHost {
    /**
     * The prefix, trailing space included, of the DEBUG line logged under GlobalConstant.TAG for
     * each message sent to Unity.
     */
    private static final String SENT = "Android向Unity发送消息 ";

    static ActivityController<? extends GooglePlayUnityPlayerActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not a
        // GooglePlayUnityPlayerActivity.
        Class<? extends GooglePlayUnityPlayerActivity> activityClass = Class.forName(
                launcher.getComponent().getClassName()).asSubclass(GooglePlayUnityPlayerActivity.class);
        // setup takes the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(activityClass, launcher).setup();
    }

    static void idle() {
        // Runs every task already posted to the main thread, including the billing answers
        // BillingClient posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The messages Unity received so far, each as "Method : argument", LogMessage left out.
     */
    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GlobalConstant.TAG)) {
            // For example, the line "Android向Unity发送消息 PurchaseFailed : x" gives "PurchaseFailed :
            // x"; lines for LogMessage are skipped.
            if (item.type == Log.DEBUG && item.msg.startsWith(SENT) && !item.msg.startsWith(SENT + "LogMessage ")) {
                messages.add(item.msg.substring(SENT.length()));
            }
        }
        return messages;
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so a fragment of a longer log line is enough.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
