/*
 * Static entry points that forward login, purchase, order and level events to a PlatformService
 * and read device details from a stored activity. While no service is set, the forwarding methods
 * return without doing anything, and getPlatform and showNativeQuitDialog return -1 and false.
 * setActivity must run before setPlatformService, because the service is initialised with the
 * stored activity, and before the device queries, which dereference it. enterGame also copies role
 * and server fields into GlobalVariable before it forwards the product list.
 */
package com.game.framework;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class UnityCallNative {
    /**
     * Null until setPlatformService runs; every forwarding method checks it first.
     */
    private static PlatformService platformService;
    private static GameUnityPlayerActivity activity;

    public static void clearPurchase() {
        if(platformService == null)  {
            return;
        }
        platformService.clearPurchase();
    }

    //关闭订单
    public static void deleteOrder(String orderID) {
        if(platformService == null)  {
            return;
        }
        platformService.deleteOrder(orderID);
    }
    ///登录成功或创建角色进入游戏时调用，上报游戏角色信息
    public static void enterGame(String jsonParameter)  {
        // 解析json参数
        try {
            // Fields are assigned in order, and a missing key makes getString or getInt throw. The
            // catch below logs it, so if "roleName" is missing, roleID and roleLevel are still
            // updated.
            JSONObject jsonObject = new JSONObject(jsonParameter);
            GlobalVariable.roleID = jsonObject.getString("roleID");
            GlobalVariable.roleLevel = jsonObject.getInt("roleLevel");
            GlobalVariable.roleName = jsonObject.getString("roleName");
            GlobalVariable.serverID = jsonObject.getString("serverID");
            GlobalVariable.serverName = jsonObject.getString("serverName");

            // Role and server data are stored even when no service is set; only the product list
            // forwarding is skipped.
            if(platformService == null)  {
                return;
            }
            String productIDList = jsonObject.getString("productIDList");
            platformService.enterGame(productIDList);
        } catch (Exception e) {
            Tool.log("enterGame json解析 异常" + e.getMessage());
        }
    }
    //完成订单
    public static void finishOrder(String orderID) {
        if(platformService == null)  {
            return;
        }
        platformService.finishOrder(orderID);
    }

    //获取设备广告 ID
    public static String getAAID()  {
        // Stays null if one of the three caught exceptions is thrown, which makes the method
        // return an empty string.
        AdvertisingIdClient.Info adInfo = null;
        // The getAdvertisingIdInfo() call should be made on a background thread
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (IOException e) {
            Log.e(GlobalConstant.TAG, "AAID IO异常: " + e.getMessage());
        } catch (GooglePlayServicesRepairableException e1) {
            Log.e(GlobalConstant.TAG, "获取AAID异常: " + e1.getMessage());
        }  catch (GooglePlayServicesNotAvailableException e2) {
            Log.e(GlobalConstant.TAG, "获取AAID异常: " + e2.getMessage());
        }
        return adInfo != null ? adInfo.getId() : "";
    }

    public static String getAppVersion() {
        String verName = "";
        PackageManager pm = activity.getPackageManager();
        try {
            // Flags of 0 request only basic package info; on any failure the method returns an
            // empty string.
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            verName = pi.versionName;
        } catch (Exception e) {
            Log.e(GlobalConstant.TAG, "获取应用版本号异常");
            e.printStackTrace();
        }
        return verName;
    }

    //获取设备所在的国家
    public static String getDeviceCountry() {
        // Reads the country code from the resource configuration's locale (for example "US"); this
        // can be empty if the locale has no country.
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    //获取设备语言
    public static String getDeviceLanguage() {
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    //获取当前平台类型
    public static int getPlatform() {
        if(platformService == null)  {
            return -1;
        }
        return platformService.getPlatform();
    }
    // 获取屏幕安全距离
    public static String getScreenSafeArea() {
        // Builds "left,top,right,bottom" from the cutout's safe insets, for example "0,80,0,0".
        // Below API 28, or when no cutout is stored, it returns an empty string.
        DisplayCutout cutout  = GlobalVariable.displayCutout;
        String curArea = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (cutout != null) {
                curArea = cutout.getSafeInsetLeft() + ",";
                curArea += cutout.getSafeInsetTop() + ",";
                curArea += cutout.getSafeInsetRight() + ",";
                curArea += cutout.getSafeInsetBottom();
                Log.d("getSafeArea", "area:" + curArea);
            }

        }
        return curArea;
    }

    // 跳转到googlePlay评价页面
    public static void gotoRate() {
        try{
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
            googlePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(googlePlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //玩家升级
    public static void  levelUp(int level) {
        if(platformService == null)  {
            return;
        }
        platformService.levelUp(level);
    }

    //显示登陆页面
    public static void login(int hasCampaign) {
        // hasCampaign is not passed on; the service's login takes no arguments.
        if(platformService == null)  {
            return;
        }
        platformService.login();
    }

    //静默登录(不显示登陆界面)
    public static void loginSilently(int charge_type) {
        // charge_type is not passed on to loginSilently.
        if(platformService == null)  {
            return;
        }
        platformService.loginSilently();
    }

    public static void logout(int relogin) {
        // relogin is not passed on to logout.
        if(platformService == null)  {
            return;
        }
        platformService.logout();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent)  {
    }

    //玩家支付
    public static void purchase(String jsonParameter) {
        if(platformService == null)  {
            return;
        }
        platformService.purchase(jsonParameter);
    }

    public static void restart() {
        // Delegates to Tool.restart, which relaunches the app and ends the current process.
        Tool.restart();
    }

    //恢复订单
    public static void restoreOrder(String orderID)  {
        if(platformService == null)  {
            return;
        }
        platformService.restoreOrder(orderID);
    }
    public static void restorePurchase() {
        if(platformService == null)  {
            return;
        }
        platformService.restorePurchase();
    }
    //保存Activity
    public static void setActivity(GameUnityPlayerActivity activity) {
        UnityCallNative.activity = activity;
    }

    public static void setPlatformService(PlatformService in_platformService) {
        // init runs before the field is assigned, so the forwarding methods keep treating the
        // service as absent until init returns.
        in_platformService.init(activity);
        platformService = in_platformService;
    }

    public static boolean showNativeQuitDialog() {
        if(platformService == null)  {
            return false;
        }
        return platformService.showNativeQuitDialog();
    }
    public static void startWatchAD() {
        // Only sets the shared GlobalVariable flag; stopWatchAD clears it.
        GlobalVariable.isWatchingAD = true;
    }

    public static void stopWatchAD() {
        GlobalVariable.isWatchingAD = false;
    }
}
