/*
 * Runs one typical session in order: device queries, login, enterGame, a purchase and a restore.
 * Each call and its answer are printed, and nothing is asserted.
 */
package com.game.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part and no more. Android launches the launcher activity, then the
 * example calls UnityCallNative as Unity's scripts would. Every message that reaches
 * NativeCallUnity is printed by the Unity stand-in. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();
        show("getPlatform", UnityCallNative.getPlatform());
        show("getAppVersion", UnityCallNative.getAppVersion());
        show("getDeviceLanguage", UnityCallNative.getDeviceLanguage());
        show("getDeviceCountry", UnityCallNative.getDeviceCountry());
        show("getScreenSafeArea", UnityCallNative.getScreenSafeArea());
        show("getAAID", UnityCallNative.getAAID());

        System.out.println("login(0)");
        UnityCallNative.login(0);
        // The sign-in screen answers with the signed-in account's id.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The sign-in screen answers OK with the account id player-1.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("accountId", "player-1"));
        // Each step is idled so posted answers print before the next step's heading.
        UnityHost.idle();

        System.out.println("enterGame");
        UnityCallNative.enterGame("{\"roleID\":\"r1\",\"roleLevel\":3,\"roleName\":\"Hero\","
                + "\"serverID\":\"s1\",\"serverName\":\"First\",\"productIDList\":\"a,b\"}");
        UnityHost.idle();

        System.out.println("purchase");
        // No payNextFlow precedes this, so the billing flow stays unpaid and Unity is told the
        // purchase was cancelled.
        UnityCallNative.purchase("{\"productID\":\"a\",\"orderID\":\"order-1\"}");
        UnityHost.idle();

        System.out.println("restorePurchase");
        UnityCallNative.restorePurchase();
        UnityHost.idle();
    }

    private static void show(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }
}
