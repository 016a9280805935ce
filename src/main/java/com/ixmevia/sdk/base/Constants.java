/*
 * Integer codes for the kinds of plugin the SDK distinguishes, numbered 1 to 6. Each code is
 * distinct, so callers compare by value.
 */
package com.ixmevia.sdk.base;

/**
 * sdk常量
 */
public class Constants {
    public static final int PLUGIN_TYPE_USER       = 1; // 用户系统
    public static final int PLUGIN_TYPE_PAY        = 2; // 计费支付系统
    public static final int PLUGIN_TYPE_PUSH       = 3; // push
    public static final int PLUGIN_TYPE_SHARE      = 4; // 分享
    public static final int PLUGIN_TYPE_ANALYTICS  = 5; // 数据统计
    public static final int PLUGIN_TYPE_DOWNLOAD   = 6; // 后台下载
}
