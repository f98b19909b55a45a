/*
 * Process-wide static state shared across activities: the logged-in role and server, the
 * pause-blocking flags read by canUnityBePause, and the latest display cutout.
 */
package com.game.framework;

import android.view.DisplayCutout;

/**
 * 全局变量
 */
public class GlobalVariable {
    // 角色登录时的信息
    public static String roleID;
    public static String roleName;
    public static int roleLevel;
    public static String serverID;
    public static String serverName;

    // 购买正在处理中，弹窗完成前，不允许暂停
    public static boolean isPurchasing;
    // 观看广告处理中，广告结束前，不允许暂停
    public static boolean isWatchingAD;


    public static DisplayCutout displayCutout;
}
