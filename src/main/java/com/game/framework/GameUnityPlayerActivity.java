/*
 * Base Unity host activity that points the native helpers at itself, writes logcat output to app
 * storage, tracks the display cutout and handles permission results. onCreate calls
 * MainActivity.Start before the Unity superclass setup. It then registers the activity with
 * UnityCallNative and Tool, requests permissions, and starts logging and cutout tracking. The
 * shared flags in GlobalVariable decide whether the Unity player pauses and resumes with the
 * activity, and the latest cutout is published there for other code. onDestroy stops the
 * orientation listener and the logcat process that onCreate started.
 */
package com.game.framework;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.lgl.MainActivity;

/**
 * 根Activity,在这里初始化log日志,权限请求等
 */
public class GameUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Permissions passed to Tool.requestDynamicPermission from onCreate; the array holds no
     * entries.
     */
    private final String[] requiredPermission = {};

    // Started in onCreate and released in onDestroy.
    private OrientationEventListener orientationEventListener;
    /**
     * Child process started by initializeLog; it stays null when the log folder is unavailable or
     * exec throws, which is why onDestroy checks it.
     */
    private Process logcatProcess;


    /**
     * True only when neither a purchase nor an ad is in progress; while either flag is set,
     * onPause and onResume leave the Unity player running.
     */
    public boolean canUnityBePause() {
        return !GlobalVariable.isPurchasing && !GlobalVariable.isWatchingAD;
    }

    /**
     * On API 28 and above a listener re-reads the root window insets on every orientation event
     * and stores the cutout globally; below API 28 neither this nor onAttachedToWindow sets it, so
     * GlobalVariable.displayCutout stays null.
     */
    protected void initializeCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            orientationEventListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                    // Insets are null while the decor view is detached, and then the previous
                    // cutout value is kept.
                    if (windowInsets != null) {
                        GlobalVariable.displayCutout = windowInsets.getDisplayCutout();
                    }
                }
            };
            orientationEventListener.enable();
        }
    }

    /**
     * Each failed step logs through Tool and returns early, so no logcat process starts and
     * logcatProcess stays null.
     */
    protected void initializeLog() {
        File rootFile = getExternalFilesDir(null);
        if (rootFile == null) {
            Tool.log("日志初始化失败：rootFile == null");
            return;
        }

        File logFile = new File(rootFile.getPath() + "/Log");
        if (!logFile.exists()) {
            if (!logFile.mkdir()) {
                Tool.log("日志初始化失败：创建Log文件夹失败");
                return;
            }
        }

        // Produces file names of the form yyyy-MM-dd_HH-mm-ss_android.txt, one per session, which
        // sort by start time; the English locale keeps the digits ASCII.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        String fileName = logFile.getPath() + "/" + time + "_android.txt";

        // logcat输出到文件中 -f, 单个文件大小 -r 20480, -n 25日志一共保留25份
        try {
            // logcat's -r counts kilobytes, so 20480 rotates at about 20 MB, and with 25 rotated
            // files kept the capture can reach roughly 500 MB.
            String[] cmds = {"logcat", "-f", fileName, "-r", "20480", "-n", "25"};
            // The process is kept, not waited on, and destroyed in onDestroy.
            logcatProcess = Runtime.getRuntime().exec(cmds);
        } catch (IOException e) {
            Tool.log("日志初始化失败：" + e.getLocalizedMessage());
        }

    }

    /**
     * Every activity result is forwarded to UnityCallNative after the framework has handled it;
     * the Google Play subclass calls super first, so this forwarding still happens there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityCallNative.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the cutout once at attach, so GlobalVariable has a value before the orientation
     * listener first fires.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                GlobalVariable.displayCutout = windowInsets.getDisplayCutout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it executes before the Unity superclass has set up its
        // player.
        MainActivity.Start(this);

        super.onCreate(savedInstanceState);
//        初始化Activity
        UnityCallNative.setActivity(this);
        // Both helpers are registered before the Tool calls that follow.
        Tool.setActivity(this);
        Tool.requestDynamicPermission(requiredPermission);

        initializeLog();
        initializeCutout();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover devices below API 28, where no listener is created, and a logcat
        // start that failed.
        if (orientationEventListener != null)
            orientationEventListener.disable();
        if (logcatProcess != null)
            logcatProcess.destroy();
        super.onDestroy();
    }

    // 屏幕没有显示在最前端时
    @Override
    protected void onPause() {
        super.onPause();

        // Pausing the player is skipped while a purchase or ad is in progress, so Unity keeps
        // running behind that flow.
        if (canUnityBePause())
            mUnityPlayer.onPause();
    }

    // 接收授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 可能被拒绝的权限
        ArrayList<String> missPermissions = new ArrayList<>();
        // Results for any other request code are ignored.
        if (requestCode == GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION) {
            Tool.log("授权结果如下：");
            boolean hasNoPass = false;
            // permissions and grantResults are parallel arrays; if the request was interrupted
            // both are empty and only the header line is logged.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Tool.log("允许" + permission);
                    // Granted permissions fire their completion event at once; denied ones get
                    // their event only through the dialog's No listener.
                    Tool.tryToFirePermissionRequestCompleteEvent(permission, true);
                } else {
                    hasNoPass = true;
                    Tool.log("拒绝" + permission);
                    missPermissions.add(permission);
                }
            }
            // The Yes listener does nothing, so the false events are fired only when the user
            // chooses No, using the list the dialog passes back.
            if (hasNoPass) {
                // 有被拒绝的权限时，弹窗提示用户
                Tool.showMissingPermissionDialog("", "", "", "", missPermissions,
                        new Tool.OnYesListener() {
                            @Override
                            public void onYes(DialogInterface dialog) {
                            }
                        },
                        new Tool.OnNoListener() {
                            @Override
                            public void onNo(DialogInterface dialog, ArrayList<String> missPermissions) {
                                for(String permission : missPermissions)
                                    Tool.tryToFirePermissionRequestCompleteEvent(permission, false);
                            }
                        }
                );
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same check as onPause, evaluated again at resume time.
        if (canUnityBePause())
            mUnityPlayer.onResume();
    }


}
