/*
 * Checks the launcher activity's host duties under Robolectric: whether Unity is paused with the
 * activity, the device queries UnityCallNative answers, the dynamic permission flow with its
 * callbacks and denial dialog, and the store link for rating. Each test launches the activity
 * afresh through UnityHost.launch. GlobalVariable fields are static, so a test puts back any flag
 * or cutout it sets. Permission callbacks registered through Tool are removed at the end of their
 * test.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.provider.Settings;
import android.view.DisplayCutout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Test
    public void unityPausesAndResumesWithActivityUnlessPurchasingOrWatchingAd() throws Exception {
        ActivityController<? extends GooglePlayUnityPlayerActivity> controller = UnityHost.launch();
        // Drops the launch output so the emptiness check below sees only what the two busy pause
        // and resume cycles wrote.
        ShadowLog.reset();

        // A pause and resume while a purchase is under way, and then while an ad is watched, must
        // write nothing under the Unity tag, the tag where the engine's pause and resume show up
        // below.
        GlobalVariable.isPurchasing = true;
        controller.pause().resume();
        // Cleared before the ad case so each busy reason is tested on its own.
        GlobalVariable.isPurchasing = false;
        UnityCallNative.startWatchAD();
        controller.pause().resume();
        UnityCallNative.stopWatchAD();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        // With both flags clear, a pause and a resume each reach the engine and are logged.
        controller.pause();
        assertTrue(UnityHost.logged("Unity", "engine paused"));
        controller.resume();
        assertTrue(UnityHost.logged("Unity", "engine resumed"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceQueriesFollowManifestLocaleAndRecordedCutout() throws Exception {
        UnityHost.launch();

        // The version comes from the manifest; the language and country come from the fr-rFR
        // qualifier set on this test.
        assertEquals("1.0", UnityCallNative.getAppVersion());
        assertEquals("fr", UnityCallNative.getDeviceLanguage());
        assertEquals("FR", UnityCallNative.getDeviceCountry());
        // With no cutout recorded the safe area is an empty string. A cutout with an 80-pixel top
        // inset, Insets.of(left, top, right, bottom), gives 0,80,0,0 in that same order.
        assertEquals("", UnityCallNative.getScreenSafeArea());
        GlobalVariable.displayCutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null);
        assertEquals("0,80,0,0", UnityCallNative.getScreenSafeArea());
        // Put back to null because the field is static.
        GlobalVariable.displayCutout = null;
    }

    @Test
    public void permissionRequestAsksForMissingOnesAndFiresGrantedOnesOnce() throws Exception {
        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();
        // RECORD_AUDIO is granted beforehand, so its callback should fire at once while CAMERA,
        // still missing, goes to the system request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> fired = new ArrayList<>();
        Tool.registerPermissionRequestComplete(Manifest.permission.RECORD_AUDIO, granted -> fired.add("audio " + granted));
        Tool.registerPermissionRequestComplete(Manifest.permission.CAMERA, granted -> fired.add("camera " + granted));

        Tool.requestDynamicPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});

        // Only the already granted permission has fired, and synchronously, before any result
        // arrives.
        assertEquals(List.of("audio true"), fired);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION, request.requestCode);
        // The system request holds just the missing permission, under the dynamic permission
        // request code.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(request.requestedPermissions));

        String[] camera = {Manifest.permission.CAMERA};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // The same grant is delivered twice, yet camera appears once in the list.
        activity.onRequestPermissionsResult(GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION, camera, granted);
        activity.onRequestPermissionsResult(GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION, camera, granted);
        assertEquals(List.of("audio true", "camera true"), fired);
        Tool.unRegisterPermissionRequestComplete(Manifest.permission.RECORD_AUDIO);
        Tool.unRegisterPermissionRequestComplete(Manifest.permission.CAMERA);
    }

    @Test
    public void deniedPermissionShowsDialogWhoseSettingsButtonOpensAppSettings() throws Exception {
        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();
        List<Boolean> fired = new ArrayList<>();
        Tool.registerPermissionRequestComplete(Manifest.permission.READ_CONTACTS, fired::add);
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // A denial shows a help dialog and does not fire the callback yet.
        activity.onRequestPermissionsResult(GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION, contacts, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帮助", shadowOf(dialog).getTitle().toString());
        assertEquals("当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel closes the dialog without firing the callback or starting any activity; idling
        // first lets work posted by the click run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        UnityHost.idle();
        assertFalse(dialog.isShowing());
        assertTrue(fired.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second denial shows a fresh dialog. Its Settings button both fires the callback with
        // false and opens this app's details page in system settings.
        activity.onRequestPermissionsResult(GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION, contacts, denied);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UnityHost.idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(false), fired);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is package: followed by the application id.
        assertEquals("package:com.game.framework", settings.getDataString());
        Tool.unRegisterPermissionRequestComplete(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void gotoRateViewsThisAppInTheStoreInANewTask() throws Exception {
        GooglePlayUnityPlayerActivity activity = UnityHost.launch().get();

        // Called with no activity passed in; the intent views this app in the market and carries
        // FLAG_ACTIVITY_NEW_TASK.
        UnityCallNative.gotoRate();

        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.game.framework", rate.getDataString());
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
