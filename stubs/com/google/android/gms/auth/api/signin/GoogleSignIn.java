// Stand-in for Google Play services' sign-in entry point, which is not served here and which no
// machine here runs. The sign-in screen is not there: whoever answers the activity result plays it
// and puts the signed-in account's id in the result data under "accountId".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /**
     * The options are ignored here; Play services builds the client from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("accountId");
        return id == null ? new Task<>(null, false) : new Task<>(new GoogleSignInAccount(id), true);
    }
}
