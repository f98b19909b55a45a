/*
 * Checks Google sign-in from Unity's side. login and loginSilently start the sign-in screen for a
 * result. The answer, played back with Robolectric's receiveResult, reaches Unity as
 * PlatformLoginSuccess with the account id, or as PlatformLoginFailed with an empty argument. The
 * advertising id must be a lowercase UUID that repeats on a second call.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void loginSendsTheSignedInAccountIdToUnity() throws Exception {
        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();

        UnityCallNative.login(0);

        // The accountId extra is what reaches Unity; no looper idle is needed before reading
        // received.
        answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("accountId", "g-42"));
        assertEquals(List.of("PlatformLoginSuccess : g-42"), UnityHost.received());
    }

    @Test
    public void cancelledSilentLoginSendsLoginFailed() throws Exception {
        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();

        UnityCallNative.loginSilently(0);

        // A cancelled result carries no data intent.
        answerSignIn(activity, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("PlatformLoginFailed : "), UnityHost.received());
    }

    @Test
    public void advertisingIdIsMadeOnThisDeviceAndStaysTheSame() throws Exception {
        UnityHost.launch();

        String aaid = UnityCallNative.getAAID();

        assertTrue(aaid, aaid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A second call must give the same id.
        assertEquals(aaid, UnityCallNative.getAAID());
    }

    /**
     * Plays the sign-in screen that the activity started for its result.
     */
    private static void answerSignIn(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The request code must match, or the result would not be taken as a sign-in answer.
        assertEquals(GlobalConstant.REQUEST_CODE_GOOGLE_SIGNIN, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, resultCode, data);
    }
}
