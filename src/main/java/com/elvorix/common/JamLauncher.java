/*
 * Runs a launch sequence: read the bundled platform and package JSON, extract native libraries, an
 * APK and a logic.lvl manifest for the detected CPU architecture, fetch a remote version record,
 * then download the files that a newer or broken manifest calls for before the game callback
 * fires. Each stage reports to ui.onStep and then either calls the next stage or opens a quit,
 * retry or repair dialog. Stages share packageInfo, remoteInfo, localLogic, remoteLogic and
 * logicFile, so loadConfiguration must run before prepareSystem, and remoteInfo must be filled
 * before loadLocalLogic runs. HTTP and patch work runs in tasks whose listeners hold this
 * launcher.
 */
package com.elvorix.common;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.elvorix.AppContext;
import com.elvorix.report.EventReporter;
import com.elvorix.download.AssetExtractor;
import com.elvorix.download.FileUtils;
import com.elvorix.download.HttpGetTask;
import com.elvorix.download.LogicFile;
import com.elvorix.download.LogicNode;
import com.elvorix.download.Logger;
import com.elvorix.download.PackageUtils;
import com.elvorix.download.PatchInfo;
import com.elvorix.download.PatchTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class JamLauncher {

    /**
     * Parsed version record from the server, filled by applyRemoteVersion. The manifest and patch
     * download steps read it and assume it is non-null.
     */
    UpdateItem remoteInfo;
    /**
     * Maps an error code to a launcher resource key. It is built by ErrorCodeMap and read by every
     * dialog method.
     */
    private HashMap errorMessages;
    /**
     * Receives the STEP_ values in pipeline order. It is set by checkPermissions before any step
     * runs.
     */
    ProgressListener ui;
    /**
     * Notified with onComplete(0) once the game may start.
     */
    EventListener callback;
    /**
     * Local package facts built by loadConfiguration. It is recreated on each pass through
     * onEnvironmentChecked.
     */
    UpdateInfo packageInfo;
    /**
     * Writable copy of logic.lvl in the config directory. It is null until onEnvironmentChecked
     * sets it, so any method that reads it must run after that.
     */
    private File logicFile;

    /**
     * Manifest parsed from logicFile. It keeps its previous value when that file is absent, and it
     * is null on a first run or after cleanup.
     */
    LogicFile localLogic;
    /**
     * Manifest from the server; this is the one saved over logicFile once the downloads succeed.
     */
    LogicFile remoteLogic;
    JamLaunchActivity activity;
    /**
     * Maps a permission name to its state: 0 means asked but unanswered, 1 granted and -1 denied.
     */
    private HashMap permissionResults;
    private static int logicDirtyFlag;
    /**
     * Architecture directory name found by prepareSystem. It is static so getNativeArch can return
     * it, and it is empty before detection.
     */
    private static String nativeArch;
    private static int ERR_FS_WRITE;
    private static int ERR_LOCAL_CFG;
    private static int ERR_DL_VERS_CFG;
    private static int ERR_PARSE_REMOTE_VERS_CFG;
    private static int ERR_DL_LVL;
    private static int ERR_PARSE_REMOTE_LVL;
    private static int ERR_PARSE_LOCAL_LVL;
    private static int ERR_LIBPATH_WRITE;
    private static int ERR_DL_PATCH;
    private static int ERR_APPLY_PATCH;
    private static int ERR_QUERY_PATCH;
    private static int ERR_PATCH;
    private static int ERR_PERMISSION_ERROR;
    private static int ERR_REPAIR;
    private static int ERR_NETWORK;
    private static int ERR_PERMISSION;
    private static int ERR_BROKEN_RES_FILE;
    private static int ERR_BROKEN_RES_IO_OPERATION;
    private static int ERR_VERS_CODE_1;
    private static int STEP_LOAD_LOCAL_CFG;
    private static int STEP_DL_VERS;
    private static int STEP_CMP_VERS;
    private static int STEP_DL_LVL;
    private static int STEP_DIFF_LVL;
    private static int STEP_DL_PATCH;
    private static int STEP_APPLY_PATCH;
    private static int STEP_GAMING;
    private static int STEP_INIT_LAUNCHER;
    private static int STEP_PATCH_AT;
    private int unusedCounter;
    private HashMap unusedMap;

    /**
     * Creates the library and config directories when they are missing; returns true in every
     * case.
     */
    private static boolean ensureDirectories() {
        Logger.debug("readyPermissionAndDirectors ");
        if (!FileUtils.getLibFile().exists()) {
            FileUtils.getLibFile().mkdirs();
        }
        if (!FileUtils.getConfigFile().exists()) {
            FileUtils.getConfigFile().mkdirs();
        }
        return true;
    }

    /**
     * Drops the activity and all parsed state. activity is assigned only in the constructor, so
     * this instance should not run pipeline steps after cleanup.
     */
    private void cleanup() {
        permissionResults.clear();
        activity = null;
        Logger.debug("cleanup activity on cleanup activity: null");
        packageInfo = null;
        localLogic = null;
        remoteLogic = null;
    }

    /**
     * Checks write access first and continues at once if it is already granted. Otherwise it marks
     * both storage permissions as pending (0) and requests them with code 100, which
     * onRequestPermissionsResult matches. A checkSelfPermission result of 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    private void requestPermissions() {
        try {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                onEnvironmentChecked(0, "check permission success");
                return;
            }
            permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 100);
        } catch (Exception e) {
            // Any failure here reaches onEnvironmentChecked with -1, which shows the retry dialog
            // for ERR_PERMISSION.
            Logger.logException(e);
            onEnvironmentChecked(-1, e.toString());
        }
    }

    /**
     * Expects the file list at index 2 of the argument array and hands it to the task returned by
     * PatchTask.placeholder().
     */
    private static void startDownloadTask(Object[] os) {
        List files = (List) os[2];
        PatchTask.placeholder().execute(new List[]{files});
    }

    /**
     * Returns the empty string until prepareSystem has detected the architecture.
     */
    public static String getNativeArch() {
        return nativeArch;
    }

    /**
     * Builds packageInfo from the two bundled JSON files and shows the local version label. It
     * returns false after showing a quit-only ERR_LOCAL_CFG dialog when an asset or key is
     * missing, or when versionCode or lvl is not an integer string.
     */
    private boolean loadConfiguration() {
        Logger.debug("loadConfiguration ");
        ui.onStep(STEP_LOAD_LOCAL_CFG);
        packageInfo = new UpdateInfo();
        try {
            // The parsed JSON is cached in AppContext, so only the first call reads the assets;
            // later passes, such as one after a repair, reuse the cache.
            if (AppContext.platformConfig == null) {
                StringWriter writer = new StringWriter();
                FileUtils.readAssetText(AssetExtractor.getBaseResources(), "platform.json", writer);
                AppContext.platformConfig = new JSONObject(writer.toString());
                writer.close();
            }
            if (AppContext.packageConfig == null) {
                StringWriter writer = new StringWriter();
                FileUtils.readAssetText(AssetExtractor.getBaseResources(), "package.json", writer);
                AppContext.packageConfig = new JSONObject(writer.toString());
                writer.close();
            }
            // versionCode and lvl are stored as strings and parsed here, so "12" becomes 12, while
            // "1.2" throws and ends in the fatal dialog.
            packageInfo.versionCode = Integer.parseInt(AppContext.packageConfig.getString("versionCode"));
            packageInfo.installedLvl = Integer.parseInt(AppContext.packageConfig.getString("lvl"));
            packageInfo.versionUrl = AppContext.platformConfig.getString("bdm");
            packageInfo.appId = PackageUtils.getMetaData(activity.getApplicationContext(), "APPID");
            packageInfo.game = AppContext.packageConfig.getString("game");
            JamLaunchActivity current = activity;
            // The label is versionCode.lvl.- because the manifest version is not known yet; with
            // versionCode 3 and lvl 7 it reads 3.7.-.
            String levelText = String.format("%d.%d.-", Integer.valueOf(packageInfo.versionCode), Integer.valueOf(packageInfo.installedLvl));
            // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
            // alone before the views are touched.
            if (!current.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !current.isDestroyed())) {
                if (current.remoteVersionView != null) {
                    current.remoteVersionView.setText(":-.-.-");
                }
                if (current.localVersionView != null) {
                    current.localVersionView.setText(levelText);
                }
            }
            Logger.debug("package info => versionCode:" + packageInfo.versionCode);
            Logger.debug("package info => installedLvl:" + packageInfo.installedLvl);
            Logger.debug("package info => versionUrl:" + packageInfo.versionUrl);
            Logger.debug("package info => sdkAppID:" + packageInfo.appId);
        } catch (Exception e) {
            Logger.logException(e);
            showFatalError(ERR_LOCAL_CFG, e.toString());
            return false;
        }
        Logger.debug("loadConfiguration ok");
        return true;
    }

    /**
     * Shows an ERROR dialog whose text is the resource named by errorMessages for the code, with
     * only a QUIT button. FinalErrorListener receives the raw message and the code.
     */
    final void showFatalError(int code, String message) {
        JamLaunchActivity current = activity;
        String errorText = (String) errorMessages.get(code);
        FinalErrorListener listener = new FinalErrorListener(this, message, code);
        Logger.showDialog(current, current.launcherResources.getString("ERROR"), current.launcherResources.getString(errorText),
                current.launcherResources.getString("QUIT"), null, listener);
    }

    /**
     * Maps a manifest node to the file it describes on disk. It returns that file when its md5
     * differs, and null when the md5 matches, when the path lacks FileUtils.getLibName() for a
     * library node, or when the type is unmapped. It uses the same path rules as
     * countChangedNodes.
     */
    private static File findMismatchedFile(LogicNode node) {
        File file;
        // node.type is used as a 1-based index into TypeIndexMap.caseIndex, so a type of 0, or one
        // past the end of the table, throws ArrayIndexOutOfBoundsException.
        switch (TypeIndexMap.caseIndex[node.type - 1]) {
            case 1: {
                if (!node.path.contains(FileUtils.getLibName())) {
                    return null;
                }
                File baseFile = new File(FileUtils.getLibFile().getAbsolutePath(), node.path);
                // Only the last name of node.path is kept, so the files sit flat in the lib
                // directory: a node path a/b/libx.so maps to libDir/libx.so.
                file = new File(FileUtils.getLibFile().getAbsolutePath(), baseFile.getName());
                break;
            }
            case 2: {
                File baseFile = new File(FileUtils.getDexAssetsDir(), node.path);
                file = new File(FileUtils.getDexAssetsDir(), baseFile.getName());
                break;
            }
            default:
                Logger.warn("check need upgrade: get unknow type of diffrent logic node " + node.toString());
                return null;
        }
        Logger.debug("File:" + file.toString() + " exsit:" + file.exists());
        // A zero result from checkMd5 is treated as a match.
        if (FileUtils.checkMd5(file, node.md5) == 0) {
            return null;
        }
        Logger.debug("missing match with node:" + node.toString());
        return file;
    }

    // Reads the cached arch name, otherwise detects it by matching the installed .so files
    // against the logic.lvl shipped in the package.
    private String readNativeArch(File file) {
        // The stamp file holds the arch name that prepareSystem wrote, so after the first run
        // detection is skipped. A read error falls through to detection instead of failing.
        if (file.exists()) {
            StringWriter writer = new StringWriter();
            try {
                FileUtils.readFileText(file, writer);
                return writer.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("read " + file.getAbsolutePath() + " failed.");
                Logger.error(e.toString());
            }
        }
        LogicFile packageLogic;
        try {
            InputStream stream = FileUtils.openAsset(AssetExtractor.getBaseResources(), "logic.lvl");
            packageLogic = new LogicFile();
            packageLogic.load(stream);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("read installed logic.lvl from package failed.");
            Logger.error(e.toString());
            return null;
        }
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        // Hashes each .so that the platform installed and looks it up by md5 in the bundled
        // manifest. The first listed match decides the answer, and null is returned when none
        // match.
        for (File soFile : new File(applicationInfo.nativeLibraryDir).listFiles()) {
            if (soFile.getAbsolutePath().endsWith(".so")) {
                LogicNode node = packageLogic.findByMd5(FileUtils.md5(soFile));
                if (node != null) {
                    if (node.path.contains("/x86/")) {
                        return "x86";
                    }
                    // When the path does not name x86, the result is the text between the last two
                    // occurrences of character 47 in node.path.
                    int slashIndex = node.path.lastIndexOf(47);
                    int prevSlashIndex = node.path.lastIndexOf(47, slashIndex - 1);
                    return node.path.substring(prevSlashIndex + 1, slashIndex);
                }
            }
        }
        return null;
    }

    /**
     * Reports a successful environment check straight away, with no permission request.
     */
    private void startCheck() {
        onEnvironmentChecked(0, "success");
    }

    /**
     * Entry point of the pipeline, and the restart point after a repair or retry. A non-zero code
     * means the environment check failed and opens a retry dialog for ERR_PERMISSION. When
     * AssetExtractor.enabled is false, no extraction or update is done and the game starts right
     * after the local config loads.
     */
    final void onEnvironmentChecked(int code, String message) {
        if (code != 0) {
            showRetryDialog("invalid check environment " + message, ERR_PERMISSION, new RetryDownloadCallback(this));
            return;
        }
        if (!loadConfiguration()) {
            return;
        }
        if (!AssetExtractor.enabled) {
            ui.onStep(STEP_APPLY_PATCH);
            try {
                ui.onStep(STEP_GAMING);
                callback.onComplete(0);
                return;
            } catch (Exception e) {
                Logger.logException(e);
                showFatalError(ERR_LIBPATH_WRITE, e.toString());
                return;
            }
        }
        // logicFile must be set before prepareSystem copies the bundled manifest into it and
        // before loadLocalLogic reads it.
        logicFile = new File(FileUtils.getConfigFile().getAbsolutePath(), "logic.lvl");
        if (!prepareSystem()) {
            return;
        }
        // Reported only when extraction succeeded, just before the version request is sent.
        EventReporter.report(153, "");
        fetchVersionInfo();
    }

    /**
     * Detects the architecture and copies the native libs, the APK and logic.lvl out of the
     * package. The stamp file is named after installedLvl (for lvl 7 it is 7.extracted). If it is
     * absent, this is a first run for that lvl and forceCopy is true. The stamp is written last,
     * so a failure partway leaves it absent and the next run forces the copy again. Returns false
     * without a dialog when no arch is found.
     */
    private boolean prepareSystem() {
        Logger.debug("readySystem ");
        ui.onStep(STEP_INIT_LAUNCHER);
        try {
            File stamp = new File(FileUtils.getElvorixDir(), packageInfo.installedLvl + ".extracted");
            if ((nativeArch = readNativeArch(stamp)) == null || nativeArch.length() == 0) {
                Logger.error("can not get native library load arch name.");
                return false;
            }
            // An emulatorInfo of -1 means unknown; detecting x86 sets it to 1, and a known value
            // is left alone.
            if (AppContext.emulatorInfo.intValue() == -1 && nativeArch.equals("x86")) {
                AppContext.emulatorInfo = 1;
            }
            Logger.debug("calc the native library arch name:" + nativeArch);
            // Must come before extraction and before any diff, because library nodes are filtered
            // by FileUtils.getLibName().
            FileUtils.setLibName(nativeArch);
            boolean forceCopy;
            if (!stamp.exists()) {
                forceCopy = true;
            } else {
                forceCopy = false;
            }
            Logger.debug("readyPermissionAndDirectors ");
            if (!FileUtils.getLibFile().exists()) {
                FileUtils.getLibFile().mkdirs();
            }
            if (!FileUtils.getConfigFile().exists()) {
                FileUtils.getConfigFile().mkdirs();
            }
            Logger.debug(" extract stamp :" + stamp.getAbsolutePath() + " exsit:" + stamp.exists() + " force copy :" + forceCopy);
            AssetExtractor.extractNativeLibs(activity, FileUtils.getLibFile(), forceCopy);
            AssetExtractor.extractApk(AssetExtractor.getBaseResources(), FileUtils.getJamApk(), forceCopy);
            FileUtils.copyAsset(AssetExtractor.getBaseResources(), "logic.lvl", logicFile, forceCopy);
            FileUtils.writeText(nativeArch, stamp);
        } catch (IOException ex) {
            Logger.logException(ex);
            Logger.error("can not write 2 native libs dir, :" + ex.toString());
            showFatalError(ERR_FS_WRITE, ex.toString());
            return false;
        }
        Logger.debug("readySystem ok");
        return true;
    }

    /**
     * Requests the version record, which VersionJsonListener receives. The x parameter is the
     * current time in milliseconds, so each request URL differs.
     */
    final void fetchVersionInfo() {
        Logger.debug("loadVersionConfig ");
        ui.onStep(STEP_DL_VERS);
        String url = packageInfo.versionUrl + "/" + activity.getApplication().getPackageName() + "?v=" + packageInfo.versionCode + "&deviceId=" + AppContext.getDeviceID(activity) + "&game=" + packageInfo.game + "&x=" + System.currentTimeMillis();
        new HttpGetTask(url, new VersionJsonListener(this)).execute((new Void[0]));
    }

    /**
     * Parses the version record, sets the report URL, then picks the next path. It downloads the
     * remote manifest when the local one is missing, older than lvlVersion or no longer matches
     * the files on disk; otherwise it starts the game. A parse failure opens a retry dialog for
     * ERR_PARSE_REMOTE_VERS_CFG with RestartCallback.
     */
    void applyRemoteVersion(JSONObject object) {
        ui.onStep(STEP_CMP_VERS);
        try {
            // A code field other than "0" is a server-side error and ends in a quit-only dialog; a
            // record without the field is accepted.
            if (object.has("code") && !object.get("code").toString().equals("0")) {
                showFatalError(ERR_VERS_CODE_1, "Got version.json error code:" + object.get("code").toString());
                return;
            }
            remoteInfo = new UpdateItem();
            remoteInfo.lvlVersion = Integer.parseInt(object.getString("lvlVersion"));
            remoteInfo.resUrl = (String) object.get("resUrl");
            // The package name is appended, so patch queries are made per package.
            remoteInfo.resQueryUrl = (String) object.get("resQueryUrl") + "/" + activity.getApplication().getPackageName();
            remoteInfo.appVersion = Integer.parseInt(object.getString("appVersion"));
            remoteInfo.saUrl = object.has("saUrl") ? object.getString("saUrl") : null;
            JamLaunchActivity current = activity;
            String levelText = String.format("%d.%d.-", Integer.valueOf(packageInfo.versionCode), Integer.valueOf(packageInfo.installedLvl));
            // The remote label is appVersion.installedLvl.lvlVersion, so appVersion 5, lvl 7 and
            // lvlVersion 12 show 5.7.12.
            String versionText = String.format("%d.%d.%d", Integer.valueOf(remoteInfo.appVersion), Integer.valueOf(packageInfo.installedLvl), Integer.valueOf(remoteInfo.lvlVersion));
            if (!current.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !current.isDestroyed())) {
                if (current.remoteVersionView != null) {
                    current.remoteVersionView.setText(versionText);
                }
                if (current.localVersionView != null) {
                    current.localVersionView.setText(levelText);
                }
            }
            Logger.debug("remote version info => remoteLogicVersion:" + remoteInfo.lvlVersion);
            Logger.debug("remote version info => resUrl:" + remoteInfo.resUrl);
            Logger.debug("remote version info => resQueryUrl:" + remoteInfo.resQueryUrl);
            Logger.debug("remote version info => appVersion:" + remoteInfo.appVersion);
            String reportUrl;
            if (remoteInfo.saUrl != null && !remoteInfo.saUrl.isEmpty()) {
                reportUrl = remoteInfo.saUrl;
            } else {
                // Fall back to the scheme and host of the version url
                String base = packageInfo.versionUrl;
                reportUrl = base.substring(0, base.indexOf("/", base.indexOf("/", base.indexOf("/", 0) + 1) + 1)) + "/sa/1.gif";
            }
            EventReporter.setUrl(reportUrl);
            EventReporter.report(1000, "");
        } catch (Exception ex) {
            Logger.logException(ex);
            showRetryDialog(ex.toString(), ERR_PARSE_REMOTE_VERS_CFG, new RestartCallback(this));
            return;
        }
        // loadLocalLogic reads remoteInfo, so it must come after remoteInfo is filled above.
        if (!loadLocalLogic()) {
            Logger.error("can not load local logic file , abort process!" + remoteInfo.appVersion);
            return;
        }
        LogicFile local = localLogic;
        // The short-circuit order matters. verifyAndCleanLogic runs only when the local manifest
        // is present and current. When it finds a mismatch, it deletes logicFile and the bad files
        // before the remote manifest is fetched.
        if (local == null || local.getVersion() < remoteInfo.lvlVersion || !verifyAndCleanLogic(localLogic)) {
            fetchRemoteLogic();
            return;
        }
        ui.onStep(STEP_APPLY_PATCH);
        try {
            ui.onStep(STEP_GAMING);
            callback.onComplete(0);
        } catch (Exception ex) {
            Logger.logException(ex);
            showFatalError(ERR_LIBPATH_WRITE, ex.toString());
        }
    }

    /**
     * Parses logicFile into localLogic and updates both version labels. A missing file is not an
     * error: the method returns true and leaves localLogic as it was. A parse failure opens the
     * repair dialog for ERR_PARSE_LOCAL_LVL and returns false.
     */
    final boolean loadLocalLogic() {
        if (logicFile.exists()) {
            try {
                localLogic = new LogicFile();
                LogicFile local = localLogic;
                File file = logicFile;
                StringWriter writer = new StringWriter(1024);
                FileUtils.readFileText(file, writer);
                local.parseXml(writer.toString());
                JamLaunchActivity current = activity;
                // The local label now includes the manifest version: versionCode 3, lvl 7 and
                // manifest 11 show 3.7.11.
                String levelText = String.format("%d.%d.%d",
                        Integer.valueOf(packageInfo.versionCode),
                        Integer.valueOf(packageInfo.installedLvl),
                        Integer.valueOf(localLogic.getVersion()));
                String versionText = String.format("%d.%d.%d",
                        Integer.valueOf(remoteInfo.appVersion),
                        Integer.valueOf(packageInfo.installedLvl),
                        Integer.valueOf(remoteInfo.lvlVersion));
                if (!current.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !current.isDestroyed())) {
                    if (current.remoteVersionView != null) {
                        current.remoteVersionView.setText(versionText);
                    }
                    if (current.localVersionView != null) {
                        current.localVersionView.setText(levelText);
                    }
                }
                Logger.debug("local logic version info => version:" + localLogic.getVersion());
            } catch (Exception e) {
                Logger.logException(e);
                showErrorDialog(ERR_PARSE_LOCAL_LVL, e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the remote manifest for lvlVersion, which LevelConfigListener receives. The x
     * parameter counts whole hours (3600000 ms each), so the URL stays the same within an hour.
     */
    final void fetchRemoteLogic() {
        ui.onStep(STEP_DL_LVL);
        String url = remoteInfo.resUrl + "/logic/" + remoteInfo.lvlVersion + ".lvl?x=" + (System.currentTimeMillis() / 3600000L);
        new HttpGetTask(url, new LevelConfigListener(this)).execute((new Void[0]));
    }

    /**
     * Repair-or-quit dialog for corrupt local data. The event id is 1250 minus the negative code,
     * so ERR_PARSE_LOCAL_LVL (-7) reports 1257.
     */
    private void showErrorDialog(int code, String message) {
        EventReporter.report(1250 - code, message);
        JamLaunchActivity current = activity;
        String errorText = (String) errorMessages.get(code);
        PatchErrorListener listener = new PatchErrorListener(this, message, code);
        Logger.showDialog(current, current.launcherResources.getString("ERROR"), current.launcherResources.getString(errorText),
                current.launcherResources.getString("REPAIR"), current.launcherResources.getString("QUIT"), listener);
    }

    /**
     * Diffs remoteLogic against the files on disk and turns each mismatch into a PatchInfo for
     * PatchTask; remoteLogic must already be set. With nothing to download, it goes to
     * onStepError(0), which saves the manifest and starts the game.
     */
    void downloadChangedFiles() {
        EventReporter.report(1001, "");
        ui.onStep(STEP_DIFF_LVL);
        List changed = new ArrayList();
        List changedFiles = new ArrayList();
        List changedPaths = new ArrayList();
        if (countChangedNodes(remoteLogic, localLogic, changedFiles, changedPaths) > 0) {
            // countChangedNodes fills changedFiles and changedPaths in pairs, so index i refers to
            // the same node in both lists.
            for (int i = 0; i < changedPaths.size(); i++) {
                LogicNode node = (LogicNode) changedFiles.get(i);
                // A node with a non-empty zipMd5 is fetched from the logic_zip tree. Version 12
                // and path a/libx.so give resUrl/logic_zip/12/a/libx.so, and without zipMd5 they
                // give resUrl/logic/12/a/libx.so.
                int hasZip = node.zipMd5 != null && !node.zipMd5.isEmpty() ? 1 : 0;
                String patchUrl = remoteInfo.resUrl + (hasZip == 0 ? "/logic/" : "/logic_zip/") + node.version + "/" + node.path;
                LogicFile local = localLogic;
                LogicNode localNode;
                if (local == null) {
                    localNode = null;
                } else {
                    localNode = local.findByPath(node.path);
                }
                PatchInfo patch;
                patch = new PatchInfo(node.path, patchUrl, (File) changedPaths.get(i), node.size,
                        node.md5, localNode == null ? -1 : localNode.version, node.version, node.zipMd5, node.zipSize);
                changed.add(patch);
            }
        }
        if (changed.size() == 0) {
            onStepError(0, new Object[0]);
            return;
        }
        EventReporter.report(1002, "");
        int size = changed.size();
        // ModuleCallback and DownloadProgressListener both hold this launcher. The listener gets
        // the patch count, and the whole list is passed as the single task argument.
        new PatchTask(remoteInfo.resQueryUrl, remoteInfo.resUrl, new ModuleCallback(this),
                new DownloadProgressListener(this, size)).execute(new List[]{changed});
    }

    // Collects the nodes of target whose local file is missing or fails the md5 check.
    private int countChangedNodes(LogicFile target, LogicFile source, List changedFiles, List changedPaths) {
        // source is used only for this log line; the diff is always against the files on disk, not
        // against another manifest.
        Logger.debug("start verify logic res fom:" + (source == null ? " empty " : Integer.valueOf(source.getVersion())) + "to:" + target.getVersion());
        List allNodes = new ArrayList();
        target.collectNodes(null, allNodes);
        for (int i = 0; i < allNodes.size(); i++) {
            File diffFile = null;
            LogicNode node = (LogicNode) allNodes.get(i);
            File file;
            switch (TypeIndexMap.caseIndex[node.type - 1]) {
                case 1: {
                    // Library nodes whose path lacks FileUtils.getLibName() are skipped, and so
                    // are nodes of unmapped types.
                    if (!node.path.contains(FileUtils.getLibName())) {
                        continue;
                    }
                    File baseFile = new File(FileUtils.getLibFile().getAbsolutePath(), node.path);
                    file = new File(FileUtils.getLibFile().getAbsolutePath(), baseFile.getName());
                    break;
                }
                case 2: {
                    File baseFile = new File(FileUtils.getDexAssetsDir(), node.path);
                    file = new File(FileUtils.getDexAssetsDir(), baseFile.getName());
                    break;
                }
                default:
                    Logger.warn("check need upgrade: get unknow type of diffrent logic node " + node.toString());
                    continue;
            }
            Logger.debug("File:" + file.toString() + " exsit:" + file.exists());
            // Any non-zero checkMd5 result counts the node as changed, and its file is added at
            // the same index as the node.
            if (FileUtils.checkMd5(file, node.md5) != 0) {
                Logger.debug("missing match with node:" + node.toString());
                diffFile = file;
            }
            if (diffFile != null) {
                changedFiles.add(node);
                changedPaths.add(diffFile);
            }
        }
        Logger.debug("logic res different:" + changedFiles.size());
        return changedFiles.size();
    }

    /**
     * Checks every node of logic against the disk. On any mismatch it deletes logicFile and each
     * mismatched file that exists, then returns false so the caller fetches the remote manifest;
     * deletion errors are only printed. The second list receives the File objects, and those are
     * the ones deleted.
     */
    private boolean verifyAndCleanLogic(LogicFile logic) {
        ArrayList changed = new ArrayList();
        List changedFiles = new ArrayList();
        if (countChangedNodes(logic, null, changed, changedFiles) > 0) {
            try {
                logicFile.delete();
                for (File file : (List<File>) changedFiles) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves remoteLogic over logicFile and then starts the game; a null remoteLogic skips the
     * save. A write failure opens a retry dialog for ERR_FS_WRITE with RetryCallback instead of
     * starting the game.
     */
    final void applyLogicUpdate() {
        try {
            if (remoteLogic != null) {
                remoteLogic.save(logicFile);
            }
        } catch (IOException e) {
            Logger.logException(e);
            showRetryDialog(e.toString(), ERR_FS_WRITE, new RetryCallback(this));
            return;
        }
        ui.onStep(STEP_APPLY_PATCH);
        try {
            ui.onStep(STEP_GAMING);
            callback.onComplete(0);
        } catch (Exception e) {
            Logger.logException(e);
            showFatalError(ERR_LIBPATH_WRITE, e.toString());
        }
    }

    /**
     * Retry-or-quit dialog; the Action is handed to DownloadErrorListener. The event id is 1150
     * minus the code, so ERR_FS_WRITE (-1) reports 1151.
     */
    void showRetryDialog(String message, int code, Action action) {
        EventReporter.report(1150 - code, message);
        JamLaunchActivity current = activity;
        String errorText = (String) errorMessages.get(code);
        DownloadErrorListener listener = new DownloadErrorListener(this, message, code, action);
        Logger.showDialog(current, current.launcherResources.getString("ERROR"), current.launcherResources.getString(errorText),
                current.launcherResources.getString("RETRY"), current.launcherResources.getString("QUIT"), listener);
    }

    /**
     * System.exit ends the process even when no activity is held.
     */
    void exitApp() {
        JamLaunchActivity current = activity;
        if (current != null) {
            current.finish();
        }
        System.exit(0);
    }

    /**
     * Starts the same way as the tail of downloadChangedFiles, but for a list of PatchInfo that is
     * already prepared. An empty list saves the manifest and starts the game.
     */
    private void downloadFiles(List files) {
        if (files.size() == 0) {
            onStepError(0, new Object[0]);
            return;
        }
        EventReporter.report(1002, "");
        int size = files.size();
        new PatchTask(remoteInfo.resQueryUrl, remoteInfo.resUrl, new ModuleCallback(this),
                new DownloadProgressListener(this, size)).execute(new List[]{files});
    }

    /**
     * Reports APPLY_PATCH and then GAMING, and calls onComplete(0). Any exception from the
     * callback ends in a quit-only ERR_LIBPATH_WRITE dialog.
     */
    private void launchGame() {
        ui.onStep(STEP_APPLY_PATCH);
        try {
            ui.onStep(STEP_GAMING);
            callback.onComplete(0);
        } catch (Exception e) {
            Logger.logException(e);
            showFatalError(ERR_LIBPATH_WRITE, e.toString());
        }
    }

    /**
     * Result handler for the patch stage, where 0 means all files are in place. For a non-zero
     * step, os[1] must be the message String. Steps -6 and -2 retry as ERR_DL_PATCH, -1 retries as
     * ERR_QUERY_PATCH, and any other failure opens the repair dialog for ERR_APPLY_PATCH.
     */
    void onStepError(int step, Object... os) {
        if (step != 0) {
            String message = (String) os[1];
            int retryCode;
            if (step == -6 || step == -2) {
                retryCode = ERR_DL_PATCH;
            } else if (step == -1) {
                retryCode = ERR_QUERY_PATCH;
            } else {
                showErrorDialog(ERR_APPLY_PATCH, message);
                return;
            }
            showRetryDialog(message, retryCode, new RetryDownloadCallback(this));
            return;
        }
        EventReporter.report(1003, "");
        // The manifest is saved before starting, so the next run sees the new version as local.
        try {
            if (remoteLogic != null) {
                remoteLogic.save(logicFile);
            }
        } catch (IOException e) {
            Logger.logException(e);
            showRetryDialog(e.toString(), ERR_FS_WRITE, new RetryCallback(this));
            return;
        }
        launchGame();
    }

    /**
     * Called with the code of a repair dialog. For ERR_PATCH, ERR_APPLY_PATCH, ERR_PARSE_LOCAL_LVL
     * and ERR_BROKEN_RES_IO_OPERATION, it deletes the lib directory, the extracted APK and
     * logicFile, then restarts the pipeline; other codes restart without deleting. The extract
     * stamp is kept, so the cached arch is reused.
     */
    public final void onRecoverRequested(int code) {
        if (code == ERR_PATCH || code == ERR_APPLY_PATCH || code == ERR_PARSE_LOCAL_LVL || code == ERR_BROKEN_RES_IO_OPERATION) {
            try {
                FileUtils.deleteRecursive(FileUtils.getLibFile());
                FileUtils.deleteRecursive(FileUtils.getJamApk());
                FileUtils.deleteRecursive(logicFile);
            } catch (IOException ex) {
                Logger.logException(ex);
                Logger.error(ex.toString());
                String message = ex.toString();
                JamLaunchActivity current = activity;
                String errorText = (String) errorMessages.get(ERR_REPAIR);
                FinalErrorListener listener = new FinalErrorListener(this, message, ERR_REPAIR);
                Logger.showDialog(current, current.launcherResources.getString("ERROR"), current.launcherResources.getString(errorText),
                        current.launcherResources.getString("QUIT"), null, listener);
                return;
            }
        }
        onEnvironmentChecked(0, "success");
    }

    /**
     * Keeps the activity for dialogs, views and application info; logicFile stays null until the
     * pipeline runs.
     */
    public JamLauncher(JamLaunchActivity jamLaunchActivity) {
        this.errorMessages = new ErrorCodeMap(this);
        this.logicFile = null;
        this.permissionResults = new HashMap();
        new HashMap();
        Logger.debug(new StringBuilder("set activity on JamLauncher construct activity:").append(jamLaunchActivity == null ? "null" : jamLaunchActivity.toString()).toString());
        activity = jamLaunchActivity;
    }

    /**
     * Public entry point: stores the listeners that every step uses, then starts the pipeline.
     */
    public final void checkPermissions(ProgressListener ui, EventListener callback) {
        this.callback = callback;
        this.ui = ui;
        startCheck();
    }

    /**
     * Only results for request code 100 update the map, and only for permissions that were asked
     * for; a grant result of 0 becomes 1 and anything else -1. Any -1 fails the check with code
     * -2. While some entries are still 0, nothing happens until a later result arrives, and an
     * empty map counts as all granted.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int allGranted = 1;
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissionResults.containsKey(permissions[i])) {
                    permissionResults.put(permissions[i], grantResults[i] == 0 ? 1 : -1);
                }
            }
        }
        for (String permission : (Set<String>) permissionResults.keySet()) {
            Integer result = (Integer) permissionResults.get(permission);
            if (result != 1) {
                allGranted = 0;
            }
            if (result < 0) {
                onEnvironmentChecked(-2, "request permission failed:" + permission);
                return;
            }
        }
        if (allGranted != 0) {
            onEnvironmentChecked(0, "request permission success");
        }
    }

    static {
        // Error codes are negative, so 1150 or 1250 minus a code gives a positive event id; they
        // are also the keys of errorMessages. Step values 1 to 10 are sent to ui.onStep.
        ERR_FS_WRITE = -1;
        ERR_LOCAL_CFG = -2;
        ERR_DL_VERS_CFG = -3;
        ERR_PARSE_REMOTE_VERS_CFG = -4;
        ERR_DL_LVL = -5;
        ERR_PARSE_REMOTE_LVL = -6;
        ERR_PARSE_LOCAL_LVL = -7;
        ERR_LIBPATH_WRITE = -10;
        ERR_DL_PATCH = -11;
        ERR_APPLY_PATCH = -12;
        ERR_QUERY_PATCH = -13;
        ERR_PATCH = -14;
        ERR_PERMISSION_ERROR = -15;
        ERR_REPAIR = -16;
        ERR_NETWORK = -17;
        ERR_PERMISSION = -18;
        ERR_BROKEN_RES_FILE = -19;
        ERR_BROKEN_RES_IO_OPERATION = -20;
        ERR_VERS_CODE_1 = -21;
        STEP_LOAD_LOCAL_CFG = 1;
        STEP_DL_VERS = 2;
        STEP_CMP_VERS = 3;
        STEP_DL_LVL = 4;
        STEP_DIFF_LVL = 5;
        STEP_DL_PATCH = 6;
        STEP_APPLY_PATCH = 7;
        STEP_GAMING = 8;
        STEP_INIT_LAUNCHER = 9;
        STEP_PATCH_AT = 10;
        logicDirtyFlag = 0;
        nativeArch = "";
    }
}
