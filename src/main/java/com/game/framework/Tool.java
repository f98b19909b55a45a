/*
 * Bridges Android code to the Unity player. Most public methods forward an event name and a string
 * payload to sendMessageToUnity, which logs the message and hands it to the Unity object named by
 * SEND_TO_UNITY_OBJECT. A static activity stored by setActivity is used by the permission checks,
 * the permission requests, the settings dialog and restart, so setActivity has to run before any
 * of them. requestDynamicPermission fires the registered completion listener straight away for
 * permissions already granted and passes the rest to ActivityCompat.requestPermissions. Two maps
 * keyed by permission name hold each listener and whether it has already fired.
 */
package com.game.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tool {
    // 分隔符
    public static final String QSTRING_SPLIT = "&";
    public static final String QSTRING_EQUAL = "=";
    /**
     * Name of the Unity GameObject that receives every message from sendMessageToUnity; the
     * funcName argument picks the method called on it.
     */
    public static final String SEND_TO_UNITY_OBJECT= "NativeCallUnity";
    /**
     * Null until setActivity runs; the methods that use it pass it on or dereference it without a
     * null check.
     */
    private static GameUnityPlayerActivity activity;
    /**
     * One listener per permission name; registerPermissionRequestComplete keeps the first listener
     * and only logs an error for later ones.
     */
    private static final Map<String, RequestPermissionCompleteListener> permissionListeners = new HashMap<>();
    /**
     * Kept in step with permissionListeners: false on registration, set to true when the listener
     * runs, so each registration fires at most once.
     */
    private static final Map<String, Boolean> permissionListenersFired = new HashMap<>();

    /**
     * 默认弹框标题
     */
    private static final String defaultTitle = "帮助";

    /**
     * 默认弹框内容
     */
    private static final String defaultContent = "当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。";

    /**
     * 默认按钮文字
     */
    private static final String defaultCancel = "取消";

    /**
     * Label of the positive button, used when ensureText is empty; that button opens the app
     * settings page.
     */
    private static final String defaultEnsure = "设置";

    /**
     * desc ：保存与启动的Activity
     */
    public static void setActivity(GameUnityPlayerActivity activity) {
        Tool.activity = activity;
    }

    //添加用户游戏币的数量
    public static void addUserCurrencyInfo(String userCurrencyInfo) {
        sendMessageToUnity("AddUserCurrencyInfo", userCurrencyInfo);
    }

    // 是否有订单还没完成
    public static void checkUnFinishedOrders(String isWarn) {
        sendMessageToUnity("CheckUnFinishedOrders", isWarn);
    }

    /**
     * 将请求的参数转换为字符串
     *
     * @param params         请求参数
     * @param ifSortByKey    是否根据key排序
     * @param ifNeedEncode   是否对value进行转义
     */
    public static String createURLParamString(Map<String, String> params, boolean ifSortByKey, boolean ifNeedEncode) {
        // Keys are copied into a list so that sorting does not touch the caller's map; with
        // ifSortByKey they are sorted in natural String order.
        List<String> keys = new ArrayList<>(params.keySet());
        if (ifSortByKey) {
            Collections.sort(keys);
        }
        String name;
        String value;
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            name = keys.get(i);
            value = params.get(name);
            if (ifNeedEncode) {
                try {
                    // For example, {b=1, a="x y"} sorted and encoded gives "a=x+y&b=1", because
                    // URLEncoder turns a space into '+'. If encoding throws, the raw value is kept
                    // and the error is logged.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    log("createURLParamString 异常 " + e.getMessage());
                }
            }
            // The last pair gets no trailing "&"; an empty map returns an empty string.
            if (i == keys.size() - 1) {
                sign.append(name).append(QSTRING_EQUAL).append(value);
            } else {
                sign.append(name).append(QSTRING_EQUAL).append(value).append(QSTRING_SPLIT);
            }
        }
        return sign.toString();
    }


    /**
     * 结束恢复购买
     */
    public static void endRestorePurchase() {
        sendMessageToUnity("EndRestorePurchase", "");
    }

    /**
     * 前往应用设置页面
     */
    public static void gotoSetting(Context cxt) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points ACTION_APPLICATION_DETAILS_SETTINGS at this app's own details
        // page.
        Uri uri = Uri.parse("package:" + cxt.getPackageName());
        intent.setData(uri);
        cxt.startActivity(intent);
    }

    /**
     * 判断是否有该权限
     */
    public static boolean hasPermission(String permission) {
        // PermissionChecker can also return a denial caused by app-op state; comparing with
        // PERMISSION_GRANTED counts both kinds of denial as missing.
        return PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    public static boolean hasPermission(String[] permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(activity, permission) != PermissionChecker.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public static void log(String msg) {
        Log.v(GlobalConstant.TAG, msg);
    }

    //平台登陆失败
    public static void platformLoginFailed(String platformLoginResult) {
        sendMessageToUnity("PlatformLoginFailed", platformLoginResult);
    }

    //平台登陆成功
    public static void platformLoginSuccess(String platformLoginResult) {
        sendMessageToUnity("PlatformLoginSuccess", platformLoginResult);
    }

    //游戏支付失败
    public static void purchaseFailed(String failReason) {
        sendMessageToUnity("PurchaseFailed", failReason);
    }

    //游戏支付结束
    public static void purchaseFinish() {
        sendMessageToUnity("PurchaseFinish", "");
    }

    //退出游戏
    public static void quitApplication() {
        sendMessageToUnity("QuitApplication", "");
    }

    // 注册某项权限的授权完成事件
    public static void registerPermissionRequestComplete(String permission, RequestPermissionCompleteListener listener) {
        // A duplicate registration is ignored, so the existing listener and its fired flag stay as
        // they are.
        if(permissionListeners.containsKey(permission)) {
            Log.e(GlobalConstant.TAG, "Permission :" + permission + " already has listener");
        } else {
            permissionListeners.put(permission, listener);
            permissionListenersFired.put(permission, false);
        }
    }

    /**
     * 动态申请权限
     */
    public static void requestDynamicPermission(String[] permissions) {
        List<String> reqPermission = new ArrayList<>();
        for (String permission : permissions) {
            // A permission that is not granted is added to the request list in both rationale
            // branches, which differ only in what they log. A granted permission fires its
            // listener with true at once.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 未授权，接着判断是否需要请求授权
                Log.v(GlobalConstant.TAG, permission + "未批准");
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // 用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                    Log.v(GlobalConstant.TAG, permission + "用户拒绝了，弹出说明窗口");
                    reqPermission.add(permission);
                }else {
                    Log.v(GlobalConstant.TAG, permission + "可以请求");
                    // 一次请求权限或者 用户勾选了不在提示
                    reqPermission.add(permission);
                }
            }else{
                Log.v(GlobalConstant.TAG, permission + "已批准");
                tryToFirePermissionRequestCompleteEvent(permission, true);
            }
        }

        // 经过上面的过滤之后 确认了应该请求的权限
        if (!reqPermission.isEmpty()) {
            String[] reqPermissionArr = new String[reqPermission.size()];
            reqPermission.toArray(reqPermissionArr);
            // The result comes back to the activity's onRequestPermissionsResult under this code.
            ActivityCompat.requestPermissions(activity, reqPermissionArr, GlobalConstant.REQUEST_CODE_DYNAMIC_PERMISSION);
        }
    }


    // 重启游戏
    public static void restart() {
        // makeRestartActivityTask builds an intent that clears the task and starts the launcher
        // activity of this package.
        Intent intent = Intent.makeRestartActivityTask(activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName())
                .getComponent());
        activity.startActivity(intent);
        // The process exits right after the launch request, so the game starts again in a new
        // process.
        Runtime.getRuntime().exit(0);
    }


    //发送日志给unity
    public static void sendLogToUnity(String logMessage) {
        sendMessageToUnity("LogMessage", logMessage);
    }

    //发送信息给unity
    public static void sendMessageToUnity(String funcName, String parameter) {
        Log.d(GlobalConstant.TAG, "Android向Unity发送消息 " + funcName + " : " + parameter);
        // UnitySendMessage takes the target object name, the method name and a single string
        // argument.
        UnityPlayer.UnitySendMessage(Tool.SEND_TO_UNITY_OBJECT, funcName, parameter);
    }

    //发送提示消息给Unity
    public static void sendTipToUnity(String tipText) {
        sendMessageToUnity("TipMessage", tipText);
    }

    /**
     * 缺少权限提示
     * @param dialogTitle 弹框标题
     * @param dialogContent 弹框内容
     * @param cancelText 取消按钮文字
     * @param ensureText 确定按钮文字
     * @param permissions 缺少权限
     * @param onYesListener  点击取消按钮回调
     * @param onNoListener 点击设置按钮回调
     */
    public static void showMissingPermissionDialog(String dialogTitle, String dialogContent, String cancelText,String ensureText,ArrayList<String> permissions, Tool.OnYesListener onYesListener, Tool.OnNoListener onNoListener) {
        // The dialog is built on the stored activity, so setActivity must have run first.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // 设置提示框的标题
        builder.setTitle(TextUtils.isEmpty(dialogTitle) ? defaultTitle : dialogTitle);
        // 设置要显示的信息
        builder.setMessage(TextUtils.isEmpty(dialogContent) ? defaultContent : dialogContent);
        // 设置取消按钮
        builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? defaultCancel : cancelText, (dialog, which) -> {
            dialog.dismiss();
            onYesListener.onYes(dialog);
        });
        // 设置确定按钮文本
        builder.setPositiveButton(TextUtils.isEmpty(ensureText) ? defaultEnsure : ensureText, (dialog, which) -> {
            // The positive button dismisses the dialog, opens the app settings page, then gives
            // onNoListener the permission list.
            dialog.dismiss();
            // 跳转到应用详情页面
            gotoSetting(activity);
            onNoListener.onNo(dialog,permissions);
        });

        // 设置点击屏幕Dialog不消失
        builder.setCancelable(false);
        builder.show();
    }

    //模拟(测试使用)服务器验证成功
    public static void simulateServerVerifySuccess(String didFinishedOrderInfo) {
        sendMessageToUnity("SimulateServerVerifySuccess", didFinishedOrderInfo);
    }

    /**
     * Does nothing when no listener is registered for the permission or when it has already fired
     * for this registration.
     */
    public static void  tryToFirePermissionRequestCompleteEvent(String permission, boolean isGranted) {
        // 尝试触发监听
        if(permissionListeners.containsKey(permission)) {
            RequestPermissionCompleteListener listener = permissionListeners.get(permission);
            if(!permissionListenersFired.get(permission)) {
                // Removing and then putting the key has the same effect as a single put: it marks
                // the listener as fired before it is called.
                permissionListenersFired.remove(permission);
                permissionListenersFired.put(permission, true);
                listener.requestComplete(isGranted);
            }
        }
    }

    /**
     * Clears both maps, so a new listener can then be registered for the same permission.
     */
    public static void unRegisterPermissionRequestComplete(String permission) {
        permissionListeners.remove(permission);
        permissionListenersFired.remove(permission);
    }

    //验证成功
    public static void verifyReceipt(String receipt) {
        sendMessageToUnity("VerifyReceipt", receipt);
    }

    /**
     * Called by the dialog's negative button.
     */
    public interface OnYesListener {
        void onYes(DialogInterface dialog);
    }

    /**
     * Called by the dialog's positive button after the settings page has been opened.
     */
    public interface OnNoListener {
        void onNo(DialogInterface dialog,ArrayList<String> permissions);
    }

    /**
     * 请求权限结束回调
     */
    public interface RequestPermissionCompleteListener {
        void requestComplete(boolean isGranted);
    }
}
