/*
 * Saves crash reports to disk, reads them back, uploads them, and sets up event reporting and the
 * log level at startup. init installs a CrashHandler as the default uncaught exception handler,
 * takes the event URL from the platform config and sets the AppLogger level. saveCrash writes one
 * crash into one of three slot files, crash_0.log to crash_2.log, in the crash folder under the
 * files dir. Upload paths read those slots back and POST them through postReport, either one file
 * per request or bundled with a logcat tail; the collect methods run this work on new threads that
 * end the process. deviceInfo is one static map shared by saveCrash, setUserData and
 * collectDeviceInfo, so its keys carry over from one call to the next.
 */
package com.elvorix.report;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elvorix.AppContext;
import com.elvorix.download.AppLogger;
import com.elvorix.download.HttpRequest;
import com.elvorix.download.PackageUtils;
import com.elvorix.common.JamService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;

public final class CrashReporter {
    /**
     * Set by init; restartApp reads it to build its intent and start the service.
     */
    private static Application application = null;
    /**
     * Static and never cleared in this class, so each save adds or overwrites keys. Values from
     * setUserData stay in every later crash file unless an app key or Build field of the same name
     * replaces them.
     */
    private static Map deviceInfo = new HashMap<String, String>();
    private static boolean initialized = false;
    private static StringBuilder buffer;

    /**
     * Fills deviceInfo with the app version and Build fields, then writes the report file. All of
     * this sits in one try, so a failure anywhere, including opening the file, is logged and not
     * thrown from the crash path.
     */
    static void saveCrash(Context context, Thread thread, Throwable throwable) {
        try {
            // Uses PackageInfo when it can be had. Otherwise it falls back to the PackageUtils
            // getters for the version code and name.
            PackageInfo packageInfo = context == null ? null : PackageUtils.getPackageInfo(context, context.getPackageName());
            if (packageInfo == null) {
                deviceInfo.put("bundleId", context.getPackageName());
                deviceInfo.put("versionCode", String.valueOf(PackageUtils.getVersionCode(context)));
                deviceInfo.put("versionName", PackageUtils.getVersionName(context));
            } else {
                deviceInfo.put("bundleId", packageInfo.packageName);
                deviceInfo.put("versionCode", String.valueOf(packageInfo.versionCode));
                deviceInfo.put("versionName", packageInfo.versionName);
            }
            // Reads each static field declared on Build by reflection. A field that can't be read
            // or holds null throws into the inner catch, which logs it and goes on, so one bad
            // field doesn't stop the save.
            for (Field field : Build.class.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get(null).toString());
                } catch (Exception e) {
                    AppLogger.error("native get device info error:" + e.getMessage());
                }
            }
            // The folder is <filesDir>/crash, the same folder the upload methods scan.
            File crashDir = new File(new StringBuilder().append(context.getFilesDir()).append(File.separator).append("crash").toString());
            // first free slot of crash_0..crash_2, else crash_0 is overwritten
            String filePath = "crash_0.log";
            if (crashDir.exists()) {
                for (int i = 0; i < 3; i++) {
                    File slotFile = new File(new StringBuilder().append(crashDir.getAbsolutePath()).append(File.separator).append("crash_").append(i).append(".log").toString());
                    if (!slotFile.exists()) {
                        filePath = new StringBuilder().append("crash_").append(i).append(".log").toString();
                        break;
                    }
                }
            } else if (!crashDir.mkdirs()) {
                AppLogger.error("save crash data failed: can not make dirs@" + crashDir.getAbsolutePath());
            }
            File targetFile = new File(new StringBuilder().append(crashDir.getAbsolutePath()).append(File.separator).append(filePath).toString());
            Writer writer = new FileWriter(targetFile);
            // The first line is "timestamp##throwable.toString()", with the time formatted in the
            // default locale and time zone.
            writer.append(String.format("%s##%s\n", new Object[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis())), throwable.toString()}));
            // Writes one key=value line per entry, in HashMap order, so the order of the lines can
            // change from run to run.
            for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) {
                writer.append(entry.getKey() + "=" + entry.getValue() + "\n");
            }
            writer.flush();
            PrintWriter printer = new PrintWriter(writer);
            throwable.printStackTrace(printer);
            // Walks the cause chain and prints the full trace of each cause after the top-level
            // one, stopping when getCause returns null.
            while (true) {
                throwable = throwable.getCause();
                if (throwable == null) {
                    break;
                }
                throwable.printStackTrace(printer);
            }
            writer.append("\n\n");
            printer.flush();
            writer.flush();
            // Closing the PrintWriter also closes the FileWriter it wraps.
            printer.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            AppLogger.error("save crash data failed:" + e2.toString());
        }
    }

    /**
     * Returns the class name, followed by the message when there is one.
     */
    private static String describeThrowable(Throwable throwable) {
        return throwable.toString();
    }

    /**
     * Copies each top-level key of a JSON object into deviceInfo. The cast needs each value to be
     * a JSON string; the first value that isn't one throws, which ends the loop but keeps the keys
     * already copied. Invalid JSON copies nothing.
     */
    private static void setUserData(String jsonData) {
        try {
            JSONObject data = new JSONObject(jsonData);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                deviceInfo.put(key, (String) data.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("set user data failed:" + e.toString());
        }
    }

    /**
     * Registers the crash handler, takes the event URL from the config's "bdm" and sets the log
     * level from the "Debug.Level" meta-data. Unknown level names leave the level unchanged.
     */
    public static void init(Application app) {
        application = app;
        // Any uncaught exception after this line, including one later in init, goes to this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
        // With no platform config, the event URL is left as it was, and EventReporter.report sends
        // nothing while that URL is empty.
        if (AppContext.platformConfig != null) {
            try {
                String bdm = AppContext.platformConfig.getString("bdm");
                // keep everything before the third '/', i.e. scheme and host
                String origin = bdm.substring(0, bdm.indexOf("/", bdm.indexOf("/", bdm.indexOf("/", 0) + 1) + 1));
                EventReporter.setUrl(origin + "/sa/1.gif");
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.showMessage(app.getBaseContext(), "Can not read app config, please contact the Game-Admin. " + e.toString());
            }
        }
        // The match ignores case, so "ERROR" sets level 2. A missing value, or any other name,
        // leaves the current level.
        String meta = PackageUtils.getMetaData(application, "Debug.Level");
        AppLogger.debug("Debug.Level mate:" + (meta == null ? " null" : meta));
        if (meta != null) {
            if (meta.compareToIgnoreCase("debug") == 0) {
                AppLogger.setLevel(0);
            } else if (meta.compareToIgnoreCase("warning") == 0) {
                AppLogger.setLevel(1);
            } else if (meta.compareToIgnoreCase("error") == 0) {
                AppLogger.setLevel(2);
            }
        }
    }

    /**
     * A null or empty url is logged and no thread starts. Otherwise CrashSendTask uploads the slot
     * files and a logcat dump, then exits the process.
     */
    private static void collectAllLogs(String url, Context context) {
        if (url == null || url.equals("")) {
            AppLogger.error("Skip collect logs, missing BRHost meta-data config");
            return;
        }
        new Thread(new CrashSendTask(url, context)).start();
    }

    /**
     * Uses the same guard as collectAllLogs, then passes exit to CrashCollectTask, which decides
     * whether the process ends after the upload.
     */
    private static void collectCrashLogs(String url, Context context, boolean exit) {
        if (url == null || url.equals("")) {
            AppLogger.error("Skip collect logs, missing BRHost meta-data config");
            return;
        }
        new Thread(new CrashCollectTask(url, context, exit)).start();
    }

    /**
     * Sends everything as one bundled POST through CrashUploadTask. The process exits once that
     * task finishes, whatever the result.
     */
    public static void collectLogs(String url, Context context) {
        if (url == null || url.equals("")) {
            AppLogger.error("Skip collect logs once, missing BRHost meta-data config");
            return;
        }
        new Thread(new CrashUploadTask(context, url)).start();
    }

    /**
     * Checks slots 0 to 2 in order and posts each existing file as its own request. Each post
     * blocks until it finishes or times out, which is why the callers run this on worker threads.
     */
    static void uploadCrashFiles(String url, Context context) {
        File crashDir = new File(new StringBuilder().append(context.getFilesDir()).append(File.separator).append("crash").toString());
        for (int i = 0; i < 3; i++) {
            File fp_file = new File(new StringBuilder().append(crashDir.getAbsolutePath()).append(File.separator).append("crash_").append(i).append(".log").toString());
            if (fp_file.exists()) {
                uploadFile(url, fp_file, true);
            }
        }
    }

    /**
     * Dumps logcat to a file through writeAdbLog(ctx, null), then posts that file. A null path
     * means the dump failed, and then nothing is sent.
     */
    static void uploadAdbLog(String url, Context ctx) {
        String path = writeAdbLog(ctx, null);
        if (path != null) {
            File fp_file = new File(path);
            if (fp_file.exists()) {
                uploadFile(url, fp_file, true);
            }
        }
    }

    /**
     * Appends the file to log line by line, ending each line with "\n", and returns true at end of
     * file. On any error it returns false, but the lines already copied stay in log.
     */
    static boolean readCrashFile(File fp_file, StringWriter log) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fp_file));
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    log.write(new StringBuilder().append(line).append("\n").toString());
                } else {
                    reader.close();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(e.toString());
            return false;
        }
    }

    /**
     * With a non-null log, writes into it and returns null. With a null log, writes to a file and
     * returns its path. In both cases the output is a header (SDK level, device name, version
     * code) followed by at most the last 100 logcat lines. Returns null on any exception.
     */
    static String writeAdbLog(Context ctx, StringWriter log) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String modelName = Build.MODEL;
        // MODEL "X" with MANUFACTURER "M" becomes "M X"; a model that already starts with the
        // manufacturer is kept as is.
        if (!modelName.startsWith(Build.MANUFACTURER)) {
            modelName = new StringBuilder().append(Build.MANUFACTURER).append(" ").append(modelName).toString();
        }
        String logFile = null;
        Writer writer = null;
        BufferedReader reader = null;
        try {
            if (log != null) {
                // The caller's writer is also closed at the end of this method.
                writer = log;
            } else {
                String crashFilePath = new StringBuilder().append(ctx.getFilesDir()).append(File.separator).append("crash").toString();
                logFile = new StringBuilder().append(crashFilePath).append("logcat.log").toString();
                File crashDir = new File(crashFilePath);
                if (!crashDir.exists() && !crashDir.mkdirs()) {
                    Log.e("BREPORT", new StringBuilder().append("create dir failed:").append(crashDir.getAbsolutePath()).toString());
                }
                writer = new FileWriter(new File(logFile));
            }
            // On SDK 15 and below, the dump keeps only the listed tags at verbose level and
            // silences all others; newer levels dump every tag. The -d flag makes logcat exit
            // after dumping, so the reading loop reaches end of stream.
            String command = Build.VERSION.SDK_INT <= 15 ? "logcat -d -v time Unity:v dalvikvm:v System.err:v *:s" : "logcat -d -v time";
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            writer.write(new StringBuilder().append("Android version: ").append(Build.VERSION.SDK_INT).append("\n").toString());
            writer.write(new StringBuilder().append("Device: ").append(modelName).append("\n").toString());
            // info is null when the package lookup failed, and "(null)" is written instead.
            writer.write(new StringBuilder().append("App version: ").append(info == null ? "(null)" : (Object) Integer.valueOf(info.versionCode)).append("\n").toString());
            // keep only the last 100 lines
            Queue<String> outputQueue = new LinkedList<>();
            while (true) {
                String line = reader.readLine();
                // Reading stops at end of stream or at the first empty line.
                if (line == null || line.equals("")) {
                    break;
                }
                outputQueue.add(new StringBuilder().append(line).append("\n").toString());
                // When an add brings the size to 101, the oldest line is dropped, so no more than
                // 100 lines are kept.
                if (outputQueue.size() > 100) {
                    outputQueue.remove();
                }
            }
            while (outputQueue.peek() != null) {
                writer.write(outputQueue.poll());
            }
            writer.flush();
            reader.close();
            writer.close();
            // This is null when the caller supplied the writer.
            return logFile;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("got exception:" + e.toString());
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e3) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                }
            }
            return null;
        }
    }

    /**
     * Reads the whole file, adding "\n" after each line, and posts it. The file is deleted only
     * when the post succeeds; on an error the file is kept and the error is logged.
     */
    private static void uploadFile(String uploadUrl, File fp_file, boolean delete_when_success) {
        StringBuffer file_data = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fp_file));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                file_data.append(line + "\n");
            }
            reader.close();
            if (postReport(uploadUrl, file_data.toString())) {
                fp_file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(e.toString());
        }
    }

    /**
     * Returns true when send and body finish without throwing and the server answered 200. Both
     * timeouts are 10 s.
     */
    static boolean postReport(String uploadUrl, String report) {
        try {
            AppLogger.debug("start http post:" + uploadUrl + " with timeout:" + 10000);
            HttpRequest request = HttpRequest.post(uploadUrl).connectTimeout(10000).readTimeout(10000).send(report.getBytes("UTF-8"));
            // Reads and discards the response body before the status code is checked.
            request.body("UTF-8");
            return request.code() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("Post crash report 1 error:" + e.toString());
            return false;
        }
    }

    /**
     * Logs the stack trace and the toString text between begin and end banners through
     * AppLogger.error; nothing is written to disk here.
     */
    static void logCrash(Thread thread, Throwable throwable) {
        StringWriter err_string_writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(err_string_writer));
        AppLogger.error(new StringBuilder().append("============== BR Crash Begin").append("==========").toString());
        AppLogger.error(err_string_writer.toString());
        AppLogger.error(throwable.toString());
        AppLogger.error(new StringBuilder().append("============== BR Crash End").append("==========").toString());
    }

    /**
     * Starts LogcatTailTask on a new thread, sharing the caller's flag object with that task.
     */
    private static void tailLogcat(String uploadUrl, TailFlag flag) {
        new Thread(new LogcatTailTask(flag, uploadUrl)).start();
    }

    /**
     * Starts JamService with action 1 and then kills this process with status 1.
     */
    static void restartApp() {
        Intent intent = new Intent(application.getApplicationContext(), JamService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", 1);
        application.startService(intent);
        System.exit(1);
    }

    /**
     * Does the same version and Build-field gathering as the first half of saveCrash, but writes
     * no file.
     */
    private static void collectDeviceInfo(Context context) {
        PackageInfo packageInfo;
        if (context == null) {
            packageInfo = null;
        } else {
            packageInfo = PackageUtils.getPackageInfo(context, context.getPackageName());
        }
        if (packageInfo == null) {
            deviceInfo.put("bundleId", context.getPackageName());
            deviceInfo.put("versionCode", String.valueOf(PackageUtils.getVersionCode(context)));
            deviceInfo.put("versionName", PackageUtils.getVersionName(context));
        } else {
            deviceInfo.put("bundleId", packageInfo.packageName);
            deviceInfo.put("versionCode", String.valueOf(packageInfo.versionCode));
            deviceInfo.put("versionName", packageInfo.versionName);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                AppLogger.error("native get device info error:" + e.getMessage());
            }
        }
    }
}
