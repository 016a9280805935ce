/*
 * Static helpers over PackageManager for this app and other packages. They cover package and
 * application info, version name and code, label and icon, manifest meta-data, installed-package
 * and system-app checks, turning activity queries into explicit intents, and opening the system
 * install or uninstall screens. Most helpers handle a null Context or PackageManager by returning
 * null, an empty string, -1, false or an empty list. A NameNotFoundException is logged through
 * Logger, not rethrown. The resolve methods query activities and pass the chosen ResolveInfo to
 * createComponentIntent.
 */
package com.elvorix.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PackageUtils2 {

    /**
     * The class has only static members; the private constructor stops outside code from creating
     * instances.
     */
    private PackageUtils2() {
    }

    /**
     * 获取包信息
     *
     * @param context
     * @param packageName
     * @return
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pi = null;
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    // Flags 0 asks for the basic package record only; a package that is not
                    // installed is logged and leaves pi null.
                    pi = pm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        return pi;
    }

    /**
     * 获取本包的包信息
     *
     * @param context
     * @return
     */
    public static PackageInfo getCurrentPackageInfo(Context context) {
        if (null == context) {
            return null;
        }
        // Looks up the package the context itself belongs to.
        return getPackageInfo(context, context.getPackageName());
    }

    /**
     * 获取版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays empty when the context is null or the package info cannot be found.
        String versionName = "";
        PackageInfo packageInfo = getCurrentPackageInfo(context);
        if (null != packageInfo) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // -1 signals that the package info could not be obtained, since it is not a real version
        // code.
        int versionCode = -1;
        PackageInfo packageInfo = getCurrentPackageInfo(context);
        if (null != packageInfo) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * 获取本包的 ApplicationInfo
     *
     * @param context
     * @param flags
     * @return
     */
    private static ApplicationInfo getApplicationInfo(Context context, int flags) {
        ApplicationInfo ai = null;
        if (null != context) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                try {
                    // Looks up the context's own package with flags 0; a lookup failure is logged
                    // and returns null.
                    ai = pkgManager.getApplicationInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        return ai;
    }

    /**
     * 获取本包的应用名
     *
     * @param context
     * @return
     */
    private static String getAppName(Context context) {
        String appName = "";
        if (null != context) {
            // If the direct lookup fails, the applicationInfo inside the PackageInfo is tried as a
            // second source for the same package.
            ApplicationInfo ai = getApplicationInfo(context, 0);
            if (null == ai) {
                PackageInfo packageInfo = getCurrentPackageInfo(context);
                if ((null != packageInfo) && (null != packageInfo.applicationInfo)) {
                    ai = packageInfo.applicationInfo;
                }
            }

            if (null != ai) {
                PackageManager pkgManager = context.getPackageManager();
                appName = ai.loadLabel(pkgManager).toString();
            }
        }
        return appName;
    }

    /**
     * 获取本包的 AppIcon
     *
     * @param context
     * @return
     */
    private static Drawable getAppIcon(Context context) {
        Drawable appIcon = null;
        if (null != context) {
            // Uses the same fallback as getAppName: the direct ApplicationInfo first, then the one
            // held by PackageInfo.
            ApplicationInfo ai = getApplicationInfo(context, 0);
            if (null != ai) {
                appIcon = ai.loadIcon(context.getPackageManager());
            } else {
                PackageInfo packageInfo = getCurrentPackageInfo(context);
                if ((null != packageInfo) && (null != packageInfo.applicationInfo)) {
                    appIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                }
            }
        }
        return appIcon;
    }

    /**
     * 获取去掉空格、制表符和&的设备型号
     *
     * @return
     */
    private static String getDeviceModel() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // The regex removes every space, tab and ampersand; for example "Pixel 7 Pro" becomes
            // "Pixel7Pro". A null or empty model is returned unchanged.
            model = model.replaceAll(" |\\t|&", "");
        }
        return model;
    }

    /**
     * 获取去掉空格、制表符和&的系统版本
     *
     * @return
     */
    private static String getOsVersion() {
        String osversion = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(osversion)) {
            // Same cleanup as getDeviceModel, applied to the release string; a null or empty value
            // is returned unchanged.
            osversion = osversion.replaceAll(" |\\t|&", "");
        }
        return osversion;
    }

    /**
     * 判断某个包名是否已安装
     *
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName) && null != context) {
            // Scans the full installed list, not a single lookup, so the cost grows with the
            // number of installed packages.
            List<PackageInfo> list = getInstalledPackages(context);
            if (null != list && !list.isEmpty()) {
                for (PackageInfo info : list) {
                    // The match ignores case, so "Com.Example" is treated as installed when
                    // "com.example" is present.
                    if (packageName.equalsIgnoreCase(info.packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断某个包名是否为系统应用
     *
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isSystemApp(Context context, String packageName) {
        boolean isSystem = false;
        if (!TextUtils.isEmpty(packageName) && null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                    if (null != appInfo) {
                        int flag = appInfo.flags;
                        // Tests the FLAG_SYSTEM bit; a package that is not found is logged and
                        // reported as not being a system app.
                        isSystem = (flag & ApplicationInfo.FLAG_SYSTEM) > 0;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        return isSystem;
    }

    /**
     * 获取设备上已安装的所有包
     *
     * @param context
     * @return
     */
    private static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> list = new ArrayList<>();
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                // The empty default list is replaced only when a PackageManager is available.
                list = pm.getInstalledPackages(0);
            }
        }
        return list;
    }

    /**
     * 查询能响应某个 action 的 Activity
     *
     * @param context
     * @param action
     * @return
     */
    private static List<ResolveInfo> queryActivitiesByAction(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        if (null != context) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                // The intent carries only the action, and flags 0 does not limit results to
                // activities declaring CATEGORY_DEFAULT.
                list = pkgManager.queryIntentActivities(intent, 0);
            }
        }
        return list;
    }

    /**
     * 查询能响应某个 intent 的 Activity
     *
     * @param context
     * @param intent
     * @return
     */
    private static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        if (null != context && null != intent) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                list = pkgManager.queryIntentActivities(intent, 0);
            }
        }
        return list;
    }

    /**
     * 只有一个 Activity 能响应 intent 时，返回指向它的显式 intent，否则返回 null
     *
     * @param context
     * @param intent
     * @return
     */
    private static Intent resolveUniqueIntent(Context context, Intent intent) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        if (null != context && null != intent) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                list = pkgManager.queryIntentActivities(intent, 0);
            }
        }
        // Both no match and several matches return null; for example, two activities that handle
        // the intent give null.
        if (null != list && list.size() == 1) {
            return createComponentIntent(intent, list.get(0));
        }
        return null;
    }

    /**
     * 返回指向第一个能响应 intent 的 Activity 的显式 intent，没有则返回 null
     *
     * @param context
     * @param intent
     * @return
     */
    private static Intent resolveFirstIntent(Context context, Intent intent) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        if (null != context && null != intent) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                list = pkgManager.queryIntentActivities(intent, 0);
            }
        }
        // Takes the first entry in the order PackageManager returns, which is not the user's
        // default choice.
        if (null != list && list.size() > 0) {
            return createComponentIntent(intent, list.get(0));
        }
        return null;
    }

    /**
     * 只有一个 Activity 能响应 action 时，返回指向它的显式 intent，否则返回 null
     *
     * @param context
     * @param action
     * @return
     */
    private static Intent resolveUniqueAction(Context context, String action) {
        // Same rule as resolveUniqueIntent, except the intent is built from the action alone.
        Intent intent = new Intent(action);
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        if (null != context) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                list = pkgManager.queryIntentActivities(intent, 0);
            }
        }
        if (null != list && list.size() == 1) {
            return createComponentIntent(intent, list.get(0));
        }
        return null;
    }

    /**
     * 返回指向第一个能响应 action 的 Activity 的显式 intent，没有则返回 null
     *
     * @param context
     * @param action
     * @return
     */
    private static Intent resolveFirstAction(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        if (null != context) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                list = pkgManager.queryIntentActivities(intent, 0);
            }
        }
        // Same as resolveFirstIntent, but for an intent built from the action alone.
        if (null != list && list.size() > 0) {
            return createComponentIntent(intent, list.get(0));
        }
        return null;
    }

    /**
     * 复制 intent，并指定为 info 对应的组件
     *
     * @param intent
     * @param info
     * @return
     */
    private static Intent createComponentIntent(Intent intent, ResolveInfo info) {
        String packageName = null;
        String className = null;
        // Results of queryIntentActivities carry activityInfo, so every caller in this class takes
        // the first branch.
        if (null != info.activityInfo) {
            packageName = info.activityInfo.packageName;
            className = info.activityInfo.name;
        } else if (null != info.serviceInfo) {
            packageName = info.serviceInfo.packageName;
            className = info.serviceInfo.name;
        } else {
            packageName = info.providerInfo.packageName;
            className = info.providerInfo.name;
        }
        // The copy keeps the original's action, data, extras and flags, and only the copy gets the
        // explicit component.
        Intent componentIntent = new Intent(intent);
        ComponentName cn = new ComponentName(packageName, className);
        componentIntent.setComponent(cn);
        return componentIntent;
    }

    /**
     * 打开系统卸载界面
     *
     * @param context
     * @param packageName
     */
    private static void uninstallPackage(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName) && null != context) {
            String scheme = "package";
            Intent intent = new Intent("android.intent.action.DELETE");
            // Builds a package URI such as "package:com.example.app" for the system delete screen.
            intent.setData(Uri.parse(scheme + ":" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * 打开系统安装界面安装 apk 文件
     *
     * @param context
     * @param apk
     * @return
     */
    private static boolean installApkFromFile(Context context, File apk) {
        Uri uri;
        // Only a path that exists and is a regular file is accepted; a directory or a missing path
        // returns false without launching anything.
        if (null != apk && apk.isFile() && apk.exists()) {
            uri = Uri.fromFile(apk);
        } else {
            return false;
        }
        return installApkFromUri(context, uri);
    }

    /**
     * 打开系统安装界面安装 uri 指向的 apk
     *
     * @param context
     * @param uri
     * @return
     */
    private static boolean installApkFromUri(Context context, Uri uri) {
        if (null == context || null == uri) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type routes the intent to the package installer, and FLAG_ACTIVITY_NEW_TASK
        // lets a non-Activity context start it.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static String getMetaData(Context context, String name) {
        // The result is "" when the context, the PackageManager or the meta-data bundle is
        // missing. Bundle.getString returns null for an absent or non-string key, so the result
        // can also be null.
        String metaData = "";
        if (null != context) {
            PackageManager pkgManager = context.getPackageManager();
            if (null != pkgManager) {
                try {
                    ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (null != appInfo && null != appInfo.metaData) {
                        metaData = appInfo.metaData.getString(name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        return metaData;
    }

    private static String getMetaDataOrDefault(Context context,
                                               String name,
                                               String defaultValue) {
        // TextUtils.isEmpty treats both null and "" as empty, so a key missing from the manifest
        // gives defaultValue.
        return TextUtils.isEmpty(getMetaData(context, name)) ? defaultValue : getMetaData(context,
                name);
    }
}
