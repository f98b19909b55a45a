/*
 * Log tag and request codes matched in activity-result and permission callbacks.
 */
package com.game.framework;

/**
 * 全局静态变量
 */
public class GlobalConstant {
    public final static String TAG = "GameAndroid";

    public final static int REQUEST_CODE_DYNAMIC_PERMISSION = 1334;
    public final static int REQUEST_CODE_GOOGLE_SIGNIN = 2001;


}
