/*
 * Wraps PackageManager and Intent calls for the downloader: version and meta-data lookups,
 * activity resolution, APK install and uninstall, and device strings. Lookups log
 * NameNotFoundException and fall back to -1, an empty string or null, so callers must check for
 * those values. An instance does one thing: onProgress passes values on to the BatchDownloadTask
 * given to the package-private constructor.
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
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils implements ProgressListener {
    /**
     * Set only by the package-private constructor; it receives every progress update passed to
     * onProgress.
     */
    private BatchDownloadTask task;

    /**
     * Leaves task null, so calling onProgress on such an instance throws NullPointerException.
     */
    private PackageUtils() {
    }

    PackageUtils(BatchDownloadTask task) {

        this.task = task;
    }

    /**
     * 获取当前应用版本
     *
     * @param context 上下文
     * @return 应用版本号
     */
    public static int getVersionCode(Context context) {
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    PackageInfo pi = pm.getPackageInfo(
                            context.getPackageName(), 0);
                    if (null != pi) {
                        return pi.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        // Returns -1 when context or PackageManager is null or when the lookup of the app's own
        // package fails.
        return -1;
    }

    /**
     * Copies the intent and sets an explicit component from whichever of activityInfo, serviceInfo
     * or providerInfo is present, checked in that order. The caller's intent is left unchanged. If
     * all three are null, the providerInfo access throws NullPointerException.
     */
    private static Intent withComponent(Intent intent, ResolveInfo resolveInfo) {
        String pkgName;
        String className;
        if (resolveInfo.activityInfo != null) {
            pkgName = resolveInfo.activityInfo.packageName;
            className = resolveInfo.activityInfo.name;
        } else if (resolveInfo.serviceInfo != null) {
            pkgName = resolveInfo.serviceInfo.packageName;
            className = resolveInfo.serviceInfo.name;
        } else {
            pkgName = resolveInfo.providerInfo.packageName;
            className = resolveInfo.providerInfo.name;
        }
        Intent wrapped = new Intent(intent);
        wrapped.setComponent(new ComponentName(pkgName, className));
        return wrapped;
    }

    private static ApplicationInfo getApplicationInfo(Context context, int flags) {
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    return pm.getApplicationInfo(
                            context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        // Returns null when context or PackageManager is null or the lookup fails; getAppLabel and
        // getAppIcon then fall back to getOwnPackageInfo.
        return null;
    }

    /**
     * 获得设备类型
     *
     * @return 设备型号
     */
    private static String getDeviceModel() {
        String model = Build.MODEL;

        if (!TextUtils.isEmpty(model)) {
            // Removes spaces, tabs and ampersands, so a model such as "Pixel 7 Pro" becomes
            // "Pixel7Pro". A null or empty model is returned unchanged.
            model = model.replaceAll(" |\\t|&", "");
        }

        return model;
    }

    /**
     * 获取Manifest 中的meta-data值
     *
     * @param context 上下文
     * @param key     key
     * @return meta-data值
     */
    public static String getMetaData(Context context, String key) {
        // Returns an empty string when the lookup fails, but null when the key is absent from the
        // meta-data bundle or its value is not a string.
        String ret = "";
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (null != ai && null != ai.metaData) {
                        ret = ai.metaData.getString(key);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        return ret;
    }

    private static String getMetaDataOrDefault(Context context, String key, String defValue) {
        // TextUtils.isEmpty covers both the null and the empty results of getMetaData, so either
        // one yields defValue. The meta-data is read twice.
        return TextUtils.isEmpty(getMetaData(context, key)) ? defValue : getMetaData(context, key);
    }

    /**
     * 获取与intent匹配的所有activity
     */
    private static List queryActivities(Context context, Intent intent) {
        // Starts with an empty list, so a null context, intent or PackageManager gives an empty
        // list rather than null.
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        if (null != context && null != intent) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                activities = pm.queryIntentActivities(intent, 0);
            }
        }
        return activities;
    }

    /**
     * 安装apk,apk地址由调用者提供.
     */
    private static boolean installApkFromUri(Context context, Uri uri) {
        if (null != context && null != uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
            // start the installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // True only means startActivity returned; it does not mean the install finished or was
            // accepted.
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 安装apk,apk地址由调用者提供.
     */
    private static boolean installApkFromFile(Context context, File apkFile) {
        // Requires an existing regular file; a directory or a missing path returns false without
        // starting anything.
        if (null != apkFile && apkFile.isFile() && apkFile.exists()) {
            // From API 24 a file URI handed to another app throws, so the app's FileProvider
            // names the file and the installer is allowed to read it.
            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || null == context ? Uri.fromFile(apkFile)
                    : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
            // The authority built from the package name plus ".provider" must match a FileProvider
            // declared in the manifest, or getUriForFile throws IllegalArgumentException.
            if (null != context && null != uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // FLAG_GRANT_READ_URI_PERMISSION gives the installer read access to the content
                // URI; a plain file URI on older releases does not need it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private static Intent resolveSingleActivity(Context context, Intent intent) {
        // Same lookup as queryActivities; the result is then narrowed to a single match.
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        if (null != context && null != intent) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                activities = pm.queryIntentActivities(intent, 0);
            }
        }

        // Returns an explicit intent only when exactly one activity matches. Zero matches, or
        // several where the user would have to choose, give null.
        if (activities != null && activities.size() == 1) {
            return withComponent(intent, activities.get(0));
        }

        return null;
    }

    public static PackageInfo getPackageInfo(Context context, String packagename) {
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    return pm.getPackageInfo(packagename, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        // Returns null when context or PackageManager is null or the package is not installed.
        return null;
    }

    /**
     * 获得操作系统版本
     *
     * @return 操作系统版本字符串
     */
    private static String getOsVersion() {
        String version = Build.VERSION.RELEASE;

        if (!TextUtils.isEmpty(version)) {
            // Same cleanup as getDeviceModel: spaces, tabs and ampersands are stripped from the
            // release string.
            version = version.replaceAll(" |\\t|&", "");
        }

        return version;
    }

    /**
     * 获取当前应用版本号
     *
     * @param context 上下文
     * @return 应用版本号
     */
    public static String getVersionName(Context context) {
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    PackageInfo pi = pm.getPackageInfo(
                            context.getPackageName(), 0);
                    if (null != pi) {
                        return pi.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        // Returns an empty string, not null, when the lookup fails.
        return "";
    }

    private static Intent resolveFirstActivity(Context context, Intent intent) {
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        if (null != context && null != intent) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                activities = pm.queryIntentActivities(intent, 0);
            }
        }

        // Unlike resolveSingleActivity, this takes the first match even when several activities
        // resolve.
        if (activities != null && activities.size() > 0) {
            return withComponent(intent, activities.get(0));
        }

        return null;
    }

    /**
     * 获取自己的PackageInfo
     */
    public static PackageInfo getOwnPackageInfo(Context context) {
        // The null guard comes first because getPackageName would otherwise throw before
        // getPackageInfo checks context itself.
        if (null == context) {
            return null;
        }
        return getPackageInfo(context, context.getPackageName());
    }

    /**
     * 判断应用是否是系统应用
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 是系统应用返回true，不是返回false
     */
    private static boolean isSystemApp(Context context, String packageName) {
        if (null != context && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                    // True when the FLAG_SYSTEM bit is set in the application's flags. An unknown
                    // package is logged and returns false.
                    return null != ai && (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.log(e);
                }
            }
        }
        return false;
    }

    /**
     * 取应用的名称
     *
     * @param context 上下文
     * @return 应用的名称
     */
    private static String getAppLabel(Context context) {
        if (null != context) {
            // Falls back to the PackageInfo's applicationInfo when the direct lookup returns null.
            ApplicationInfo ai = getApplicationInfo(context, 0);
            if (null == ai) {
                PackageInfo pi = getOwnPackageInfo(context);
                if (null != pi) {
                    ai = pi.applicationInfo;
                }
            }
            if (null != ai) {
                PackageManager pm = context.getPackageManager();
                return ai.loadLabel(pm).toString();
            }
        }
        return "";
    }

    /**
     * 卸载指定包名的应用.
     *
     * @param packageName the package name of the existing application to uninstall.
     */
    private static void uninstallPackage(Context context, String packageName) {
        if (null != context && !TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // The package: URI names the app for ACTION_DELETE. No NEW_TASK flag is set, so this
            // needs an activity context.
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * 取应用的icon
     *
     * @param context 上下文
     * @return 应用的icon
     */
    private static Drawable getAppIcon(Context context) {
        if (null != context) {
            ApplicationInfo ai = getApplicationInfo(context, 0);
            // Same fallback order as getAppLabel: the direct ApplicationInfo first, then the app's
            // own PackageInfo, and null if neither is available.
            if (null != ai) {
                PackageManager pm = context.getPackageManager();
                return ai.loadIcon(pm);
            } else {
                PackageInfo pi = getOwnPackageInfo(context);
                if (null != pi && null != pi.applicationInfo) {
                    PackageManager pm = context.getPackageManager();
                    return pi.applicationInfo.loadIcon(pm);
                }
            }
        }
        return null;
    }

    /**
     * 判断指定包名的应用是否已经安装
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        if (null != context && !TextUtils.isEmpty(packagename)) {
            List<PackageInfo> packageInfoList = new ArrayList<>();
            if (null != context) {

                PackageManager pM = context.getPackageManager();
                if (null != pM) {
                    // Scans every installed package and compares names ignoring case, so
                    // "Com.Example" matches "com.example".
                    packageInfoList = pM.getInstalledPackages(0);
                }
            }
            if (null != packageInfoList && !packageInfoList.isEmpty()) {
                for (PackageInfo packageInfo : packageInfoList) {
                    if (packagename.equalsIgnoreCase(packageInfo.packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取手机安装的应用
     */
    private static List getInstalledPackages(Context context) {
        List<PackageInfo> packageInfoList = new ArrayList<>();
        if (null != context) {

            PackageManager pM = context.getPackageManager();
            if (null != pM) {
                // Returns an empty list, not null, when context or PackageManager is null.
                packageInfoList = pM.getInstalledPackages(0);
            }
        }
        return packageInfoList;
    }

    private static List queryActivitiesForAction(Context context, String action) {
        // The query intent carries only the action, so matching uses the action with no data or
        // category.
        Intent intent = new Intent(action);
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                activities = pm.queryIntentActivities(intent, 0);
            }
        }
        return activities;
    }

    private static Intent resolveSingleAction(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                activities = pm.queryIntentActivities(intent, 0);
            }
        }

        // Exactly one match is required, as in resolveSingleActivity.
        if (activities != null && activities.size() == 1) {
            return withComponent(intent, activities.get(0));
        }

        return null;
    }

    private static Intent resolveFirstAction(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                activities = pm.queryIntentActivities(intent, 0);
            }
        }

        // The first match wins, as in resolveFirstActivity.
        if (activities != null && activities.size() > 0) {
            return withComponent(intent, activities.get(0));
        }

        return null;
    }


    @Override
    public final void onProgress(Long... values) {
        // Forwards the values to the owning BatchDownloadTask; task must have been set by the
        // package-private constructor.
        task.publishProgress(values);
    }
}
