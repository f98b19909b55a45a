/*
 * Google Play variant of the game activity that installs a GooglePlayPlatformService as
 * UnityCallNative's platform service and turns Google sign-in results into Tool login callbacks.
 * onCreate calls SavesRestoringPortable.DoSmth before the base setup, then creates the service,
 * initializes it with this activity and registers it. The service sends login requests to
 * GoogleServiceTool's static methods and purchase and order calls to one shared GoogleServiceTool
 * instance. A sign-in result comes back through onActivityResult under REQUEST_CODE_GOOGLE_SIGNIN
 * and is resolved in handleGoogleSignIn.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.savegame.SavesRestoringPortable;

public class GooglePlayUnityPlayerActivity extends GameUnityPlayerActivity {
    /**
     * Static, so a single tool instance is shared by every activity instance and every service
     * object.
     */
    private static final GoogleServiceTool serviceTool = new GoogleServiceTool();

    private GooglePlayPlatformService service;

    private void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
        Tool.log("handleGoogleSignIn:" + task);
        // A null or failed task reports failure with an empty message; on success the Google
        // account ID becomes the platform login ID.
        if (task != null && task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            Tool.platformLoginSuccess(account.getId());
        } else {
            Tool.platformLoginFailed("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tool.log("onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // The base class has already forwarded this result to UnityCallNative; only the sign-in
        // request code is handled here.
        if (requestCode == GlobalConstant.REQUEST_CODE_GOOGLE_SIGNIN) {
            handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of all base activity setup.
        SavesRestoringPortable.DoSmth(this);
        super.onCreate(savedInstanceState);
        service = new GooglePlayPlatformService();
        // init runs before setPlatformService, so the service already holds its activity when it
        // is registered.
        service.init(this);
        UnityCallNative.setPlatformService(service);
    }

    public static class GooglePlayPlatformService implements PlatformService {
        private Activity activity;

        @Override
        public void init(GameUnityPlayerActivity activity) {
            this.activity = activity;
            GoogleServiceTool.initialize(activity);
        }

        @Override
        public int getPlatform() {
            return 1;
        }

        @Override
        public void login() {
            GoogleServiceTool.initLogin(activity);
        }

        @Override
        public void loginSilently() {
            // Silent login takes the same path as login, through initLogin.
            GoogleServiceTool.initLogin(activity);
        }

        /**
         * Logout, levelUp and share have no behaviour on this platform.
         */
        @Override
        public void logout() {
        }

        @Override
        public void purchase(String productInfo) {
            serviceTool.purchase(productInfo);
        }

        @Override
        public void clearPurchase() {
            serviceTool.clearPurchase();
        }

        @Override
        public void restorePurchase() {
            serviceTool.restorePurchase();
        }

        @Override
        public void finishOrder(String orderID) {
            // Finishing an order calls deleteOrder on the tool, the same call that deleteOrder
            // makes.
            serviceTool.deleteOrder(orderID);
        }

        @Override
        public void restoreOrder(String orderID) {
            serviceTool.restoreOrder(orderID);
        }

        @Override
        public void deleteOrder(String orderID) {
            serviceTool.deleteOrder(orderID);
        }

        @Override
        public boolean showNativeQuitDialog() {
            return false;
        }

        @Override
        public void enterGame(String productIDList) {
            // Entering the game starts purchase setup with the product ID list and the stored
            // activity.
            serviceTool.initPurchase(productIDList, activity);
        }

        @Override
        public void levelUp(int lv) {
        }

        @Override
        public void share() {
        }
    }
}
