/*
 * Launcher screen that shows a splash, then a progress UI built from separately loaded launcher
 * resources, and finally starts the game activity. onCreate loads those resources, shows the
 * SplashScreen, binds ECService for the emulator check and starts a CountdownTask. When the splash
 * finishes, onFinished builds the UI and hands control to JamLauncher, starting with its
 * permission check. The game starts only after two results: handleResult records the emulator
 * check in AppContext.emulatorInfo and clears waitingEmulatorCheck, and a zero launch result sets
 * gameReady; whichever arrives second calls startGameActivity.
 */
package com.elvorix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvorix.AppContext;
import com.elvorix.report.EventReporter;
import com.elvorix.download.AssetExtractor;
import com.elvorix.download.ChoiceListener;
import com.elvorix.download.CountdownTask;
import com.elvorix.download.DeviceInfo;
import com.elvorix.download.FileUtils;
import com.elvorix.download.Logger;
import com.elvorix.download.SplashFinishListener;
import com.elvorix.download.SplashScreen;
import com.elvorix.download.PackageUtils;
import com.elvorix.download.resource.ResourceContext;
import com.elvorix.flags.ResourceLoader;

import java.io.IOException;
import java.io.StringWriter;

/**
 * bootstrap启动器主Activity,这个是整个启动器的容器界面
 *          启动界面用来显示资源更新的实时状态，更新的进度等；
 */
public class JamLaunchActivity extends Activity implements SplashFinishListener {

    /**
     * Launcher strings, drawables and the layout come from this, not from the app's own resources;
     * it stays null if loading fails in onCreate, and then no further setup runs.
     */
    ResourceLoader launcherResources;
    private SplashScreen splashScreen;

    /** @noinspection FieldCanBeLocal*/
    private ResourceContext resourceContext;
    /**
     * Created once the splash finishes; permission results are forwarded to it.
     */
    private JamLauncher launcher;
    /**
     * Background of the tagged loading frame, started when launcher drawables are applied and
     * stopped in onStop.
     */
    private AnimationDrawable loadingAnimation;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Relies on launcher already existing; it is created in onFinished, initLauncherUiSafely
        // or startPermissionCheck.
        launcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static BitmapDrawable loadDrawable(Activity activity, String resName) {
        BitmapDrawable result = null;
        String errorString = null;
        try {
            // getIdentifier returns 0 when the app package has no drawable of that name, and the
            // method then returns null without logging anything.
            int resId = activity.getResources().
                    getIdentifier(resName, "drawable", activity.getApplication().getPackageName());
            if (resId != 0) {
                // 高分图片处理问题
                final int [] screenSize = DeviceInfo.getScreenMetrics(activity);
                // The first two screen metrics go to the decoder along with the resource id; a
                // null bitmap also makes the method return null.
                final Bitmap src = ResourceLoader.decodeBitmap(activity.getResources(), resId, screenSize[0], screenSize[1]);
                if (src != null) {
                    result = new BitmapDrawable(activity.getResources(), src);
                }
            }
        } catch (OutOfMemoryError e) {
            errorString = e.toString();
        } catch (Exception e) {
            Logger.printException(e);
            errorString = e.toString();
        }
        if(errorString != null) {
            Logger.logError(errorString);
        }
        return result;
    }
    private BitmapDrawable loadDrawableByName(String resName) {
        return loadDrawable(this, resName);
    }

    /** @noinspection ConstantConditions*/
    private void showTipMessage(final int type, Object... args) {
        String msg = "";
        // Types 1 to 10 pick a launcher string that serves as the format template for args; any
        // other type keeps the empty template, which formats to an empty message.
        switch (type) {
            case 1:
                msg = this.launcherResources.getString("TIP_LOAD_LOCAL_CFG");
                break;
            case 2:
                msg = this.launcherResources.getString("TIP_DL_VERS");
                break;
            case 3:
                msg = this.launcherResources.getString("TIP_CMP_VERS");
                break;
            case 4:
                msg = this.launcherResources.getString("TIP_DL_LVL");
                break;
            case 5:
                msg = this.launcherResources.getString("TIP_DIFF_LVL");
                break;
            case 6:
                msg = this.launcherResources.getString("TIP_DL_PATCH");
                break;
            case 7:
                msg = this.launcherResources.getString("TIP_APPLY_PATCH");
                break;
            case 8:
                msg = this.launcherResources.getString("TIP_GAMEING");
                break;
            case 9:
                msg = this.launcherResources.getString("TIP_INIT_LAUNCHER");
                break;
            case 10:
                msg = this.launcherResources.getString("TIP_PATCH_AT");
                break;
        }
        msg = String.format(msg, args);
        Logger.logDebug(msg);
        // isDestroyed exists only from API 17, so older devices check just isFinishing; the text
        // is also skipped when the layout had no main tip label.
        if(!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            if (this.mainTipView != null) this.mainTipView.setText(msg);
        }
    }

    /**
     * Walks depth first and logs each child before its parent; every level appends " >> " to the
     * prefix, so a view two levels down carries it twice.
     */
    private void logViewTree(View v, String deep){
        if(v instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)v;
            int c=vg.getChildCount();
            for (int i=0;i<c;++i){
                logViewTree(vg.getChildAt(i), deep+" >> ");
            }
        }
        Logger.logDebug(deep + " view:" + v.toString() + " tag:" + (v.getTag() == null?"null":v.getTag().toString()));
    }

    /**
     * Same binding and countdown as the end of onCreate: a bind failure is reported as event 502
     * and logged, and the countdown starts anyway.
     */
    private void connectServiceAndStartTimer() {
        try {
            Intent service = new Intent(this, ECService.class);
            this.bindService(service, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            EventReporter.report(502, e.toString());
            e.printStackTrace();
            Logger.logError(e.toString());
        }
        CountdownTask countdownTask = new CountdownTask(new LaunchFailureCallback(this));
        countdownTask.execute(2000);
    }

    /**
     * A non-zero result ends the activity and the process. Zero marks the game ready. The game
     * starts here only if the emulator check has already reported; otherwise handleResult
     * starts it.
     */
    private void onEmulatorCheckResult(final int detectResult) {
        if (0 != detectResult) {
            //检测失败 退出
            Logger.logError("Launch game failed !!!");
            this.finish();
            System.exit(0);
            return ;
        }
        // Recording readiness lets handleResult start the game later if the emulator check is
        // still pending.
        this.gameReady = true;
        if (waitingEmulatorCheck) {
            return;
        }
        startGameActivity();
    }

    /**
     * Static bridge that drops params and passes only code on, so a non-zero code ends the
     * process.
     */
    static void showLaunchEvent(JamLaunchActivity activity, int code, Object... params) {
        activity.onEmulatorCheckResult(code);
    }

    /**
     * Static bridge to showTipMessage; step must be 1 to 10 to select a template, and params fill
     * its format specifiers.
     */
    static void dispatchLaunchEvent(JamLaunchActivity activity, int step, Object[] params) {
        activity.showTipMessage(step, params);
    }

    /**
     * Same lifecycle guard as showTipMessage, but shows msg as given with no template lookup.
     */
    private void showStatusMessage(final String msg) {
        Logger.logDebug(msg);
        if(!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            if (this.mainTipView != null) this.mainTipView.setText(msg);
        }
    }

    /**
     * Applies launcher drawables to the tagged views of rootView, so rootView must already be
     * inflated. A view keeps its layout look when its tag is absent or the launcher has no
     * drawable of that name.
     */
    private void applyLauncherDrawables() {
        Drawable drawable = null;
        if(this.littleTipView != null) {
            drawable = this.launcherResources.getDrawable("bottom_tips");
            if(drawable != null) {
                this.littleTipView.setBackground(drawable);
            }
        }

        ImageView imageView = (ImageView)rootView.findViewWithTag("img_progress_bar_left");
        if(imageView != null) {
            drawable = this.launcherResources.getDrawable("progress_bar_left");
            if(drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        imageView = (ImageView)rootView.findViewWithTag("img_progress_bar_right");
        if(imageView != null) {
            drawable = this.launcherResources.getDrawable("progress_bar_right");
            if(drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        if(this.progressBar != null) {
            drawable = this.launcherResources.getDrawable("progress_bar");
            if(drawable != null) {
                this.progressBar.setImageDrawable(drawable);
            }
        }

        View view = rootView.findViewWithTag("v_bottom_line");
        if(view != null) {
            drawable = this.launcherResources.getDrawable("bottom_line");
            if(drawable != null) {
                view.setBackground(drawable);
            }
        }

        view = rootView.findViewWithTag("v_loading_frame");
        if(view != null) {
            drawable = this.launcherResources.getDrawable("loading_frame");
            if(drawable != null) {
                view.setBackground(drawable);
            }
            // The cast needs the frame's background, launcher or layout default, to be an
            // AnimationDrawable; a frame with no background leaves the animation null and nothing
            // starts.
            this.loadingAnimation = (AnimationDrawable)view.getBackground();
            if(this.loadingAnimation != null) {
                this.loadingAnimation.start();
            }
        }

        view = rootView.findViewWithTag("v_content_bg");
        if(view != null) {
            drawable = this.launcherResources.getDrawable("content_bg");
            if(drawable != null) {
                view.setBackground(drawable);
            }
        }
    }

    /**
     * resid is an Android string resource of the app, unlike the launcher string keys used
     * elsewhere.
     */
    private void showMainTip(final int resid) {
        if(this.mainTipView != null) {
            this.mainTipView.setText(getString(resid));
        }
    }

    /** @noinspection FieldCanBeLocal*/
    private View rootView = null;
    TextView remoteVersionView;
    TextView littleTipView;
    TextView localVersionView;
    GameProgressBar progressBar;
    TextView mainTipView;
    TextView speedView;
    TextView percentTipView;

    /**
     * Both templates stay "%s" until initLauncherUi replaces them with the TIP_SPEED and
     * TIP_PERCENT launcher strings.
     */
    String speedTemplate = "%s";
    String percentTemplate = "%s";

    long lastTipTime = 0;

    /**
     * One entry per line of the game_tips.txt asset; null when the asset was never read, and set
     * back to null when the game activity starts.
     */
    String[] gameTips = null;

    /**
     * Builds the launcher UI from the activity_main layout in the launcher resources and keeps the
     * tagged views; a tag missing from the layout leaves its field null, and later users check for
     * that. Exceptions are not caught here; onFinished catches them.
     */
    private void initLauncherUi() {
        // 初始化界面需要显示的相关数据信息，如版本号，进度，状态等等内容
        this.rootView = launcherResources.inflateView(resourceContext, "activity_main");
        this.setContentView(rootView);
        this.progressBar = this.rootView.findViewWithTag("my_progress");
        this.remoteVersionView = this.rootView.findViewWithTag("new_version_code");
        this.localVersionView = this.rootView.findViewWithTag("old_version_code");
        this.mainTipView = this.rootView.findViewWithTag("lbl_main_tips");
        this.littleTipView = this.rootView.findViewWithTag("lbl_little_tips");
        this.speedView = this.rootView.findViewWithTag("lbl_speed");
        this.percentTipView = this.rootView.findViewWithTag("lbl_percent_tip");

        // With no drawable named loading this is null, and the size reads below throw; onFinished
        // catches that, so the styling after that point is not applied.
        final Drawable imgLoading = loadDrawable(this, "loading");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.rootView.setForegroundGravity(Gravity.CENTER);
        }

        final ResizableImageView loadingView = new ResizableImageView(this);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The cast requires the layout root to be a RelativeLayout; inserting at index 0 places
        // the loading image behind all other children.
        final RelativeLayout relativeLayout = (RelativeLayout)rootView;
        relativeLayout.addView(loadingView, 0, lparams);
        loadingView.setBackgroundColor(Color.parseColor("#36c3e5"));
        loadingView.setScaleType(ImageView.ScaleType.CENTER);
        loadingView.setAdjustViewBounds(true);
        loadingView.setImageDrawable(imgLoading);

        final int[] screenSize = new int[2];
        DeviceInfo.getScreenSize(this.resourceContext, screenSize);
        // Taking the shorter side as width and the longer as height gives the same result in
        // either orientation.
        final int adjustWidth = screenSize[0] < screenSize[1]?screenSize[0]:screenSize[1];
        final int adjustHeight = screenSize[0] > screenSize[1]?screenSize[0]:screenSize[1];

        // realWidth is the image width once scaled to the short side, and anchorMargin is half of
        // the long side left over. For a 1080 by 2340 screen and a 720 by 1280 image: realWidth =
        // ceil(1080 * 720 / 1280) = 608, and anchorMargin = ceil(0.5 * (2340 - 608)) = 866, used
        // as the left margin.
        final int realWidth = (int) Math.ceil((float)adjustWidth*(float) imgLoading.getIntrinsicWidth()/imgLoading.getIntrinsicHeight());
        final int anchorMargin = (int) Math.ceil(0.5*(double) (adjustHeight - realWidth));
        ViewGroup.MarginLayoutParams margins =
                new ViewGroup.MarginLayoutParams(loadingView.getLayoutParams());
        margins.setMargins(anchorMargin, 0, anchorMargin+margins.width, 0+margins.height);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(margins);
        loadingView.setLayoutParams(rParams);

        Logger.logDebug("init dynamic Launcher UI success");

        // The drawable steps from here repeat applyLauncherDrawables.
        Drawable drawable = null;

        if(this.littleTipView != null) {
            drawable = this.launcherResources.getDrawable("bottom_tips");
            if(drawable != null) {
                this.littleTipView.setBackground(drawable);
            }
        }

        ImageView imageView = (ImageView)rootView.findViewWithTag("img_progress_bar_left");
        if(imageView != null) {
            drawable = this.launcherResources.getDrawable("progress_bar_left");
            if(drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        imageView = (ImageView)rootView.findViewWithTag("img_progress_bar_right");
        if(imageView != null) {
            drawable = this.launcherResources.getDrawable("progress_bar_right");
            if(drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        if(this.progressBar != null) {
            drawable = this.launcherResources.getDrawable("progress_bar");
            if(drawable != null) {
                this.progressBar.setImageDrawable(drawable);
            }
        }

        View view = rootView.findViewWithTag("v_bottom_line");
        if(view != null) {
            drawable = this.launcherResources.getDrawable("bottom_line");
            if(drawable != null) {
                view.setBackground(drawable);
            }
        }

        view = rootView.findViewWithTag("v_loading_frame");
        if(view != null) {
            drawable = this.launcherResources.getDrawable("loading_frame");
            if(drawable != null) {
                view.setBackground(drawable);
            }
            this.loadingAnimation = (AnimationDrawable)view.getBackground();
            if(this.loadingAnimation != null) {
                this.loadingAnimation.start();
            }
        }

        view = rootView.findViewWithTag("v_content_bg");
        if(view != null) {
            drawable = this.launcherResources.getDrawable("content_bg");
            if(drawable != null) {
                view.setBackground(drawable);
            }
        }

        Logger.logDebug("init static Launcher UI success");
        this.percentTemplate = this.launcherResources.getString("TIP_PERCENT");
        this.speedTemplate = this.launcherResources.getString("TIP_SPEED");
        // A missing or unreadable tips asset is only printed; gameTips then keeps its earlier
        // value.
        try {
            StringWriter writer = new StringWriter();
            FileUtils.readAssetText(this.getResources(), "game_tips.txt", writer);
            this.gameTips = writer.toString().split("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines initLauncherUi and the tail of onFinished in one method: a UI failure is reported
     * as event 503 and logged, and the permission check still starts.
     */
    private void initLauncherUiSafely(){
        // 初始化界面需要显示的相关数据信息，如版本号，进度，状态等等内容
        String errorString = null;
        try {
            this.rootView = launcherResources.inflateView(resourceContext, "activity_main");
            this.setContentView(rootView);
            this.progressBar = this.rootView.findViewWithTag("my_progress");
            this.remoteVersionView = this.rootView.findViewWithTag("new_version_code");
            this.localVersionView = this.rootView.findViewWithTag("old_version_code");
            this.mainTipView = this.rootView.findViewWithTag("lbl_main_tips");
            this.littleTipView = this.rootView.findViewWithTag("lbl_little_tips");
            this.speedView = this.rootView.findViewWithTag("lbl_speed");
            this.percentTipView = this.rootView.findViewWithTag("lbl_percent_tip");

            final Drawable imgLoading = loadDrawable(this, "loading");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.rootView.setForegroundGravity(Gravity.CENTER);
            }

            final ResizableImageView loadingView = new ResizableImageView(this);
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final RelativeLayout relativeLayout = (RelativeLayout)rootView;
            relativeLayout.addView(loadingView, 0, lparams);
            loadingView.setBackgroundColor(Color.parseColor("#36c3e5"));
            loadingView.setScaleType(ImageView.ScaleType.CENTER);
            loadingView.setAdjustViewBounds(true);
            loadingView.setImageDrawable(imgLoading);

            final int[] screenSize = new int[2];
            DeviceInfo.getScreenSize(resourceContext, screenSize);
            final int adjustWidth = screenSize[0] < screenSize[1]?screenSize[0]:screenSize[1];
            final int adjustHeight = screenSize[0] > screenSize[1]?screenSize[0]:screenSize[1];

            final int realWidth = (int) Math.ceil((float)adjustWidth*(float) imgLoading.getIntrinsicWidth()/imgLoading.getIntrinsicHeight());
            final int anchorMargin = (int) Math.ceil(0.5*(double) (adjustHeight - realWidth));
            ViewGroup.MarginLayoutParams margins =
                    new ViewGroup.MarginLayoutParams(loadingView.getLayoutParams());
            margins.setMargins(anchorMargin, 0, anchorMargin+margins.width, 0+margins.height);
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(margins);
            loadingView.setLayoutParams(rParams);

            Logger.logDebug("init dynamic Launcher UI success");

            Drawable drawable = null;

            if(this.littleTipView != null) {
                drawable = this.launcherResources.getDrawable("bottom_tips");
                if(drawable != null) {
                    this.littleTipView.setBackground(drawable);
                }
            }

            ImageView imageView = (ImageView)rootView.findViewWithTag("img_progress_bar_left");
            if(imageView != null) {
                drawable = this.launcherResources.getDrawable("progress_bar_left");
                if(drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            }

            imageView = (ImageView)rootView.findViewWithTag("img_progress_bar_right");
            if(imageView != null) {
                drawable = this.launcherResources.getDrawable("progress_bar_right");
                if(drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            }

            if(this.progressBar != null) {
                drawable = this.launcherResources.getDrawable("progress_bar");
                if(drawable != null) {
                    this.progressBar.setImageDrawable(drawable);
                }
            }

            View view = rootView.findViewWithTag("v_bottom_line");
            if(view != null) {
                drawable = this.launcherResources.getDrawable("bottom_line");
                if(drawable != null) {
                    view.setBackground(drawable);
                }
            }

            view = rootView.findViewWithTag("v_loading_frame");
            if(view != null) {
                drawable = this.launcherResources.getDrawable("loading_frame");
                if(drawable != null) {
                    view.setBackground(drawable);
                }
                this.loadingAnimation = (AnimationDrawable)view.getBackground();
                if(this.loadingAnimation != null) {
                    this.loadingAnimation.start();
                }
            }

            view = rootView.findViewWithTag("v_content_bg");
            if(view != null) {
                drawable = this.launcherResources.getDrawable("content_bg");
                if(drawable != null) {
                    view.setBackground(drawable);
                }
            }

            Logger.logDebug("init static Launcher UI success");
            this.percentTemplate = this.launcherResources.getString("TIP_PERCENT");
            this.speedTemplate = this.launcherResources.getString("TIP_SPEED");
            try {
                StringWriter writer = new StringWriter();
                FileUtils.readAssetText(this.getResources(), "game_tips.txt", writer);
                this.gameTips = writer.toString().split("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            EventReporter.report(503, e.toString());
            Logger.printException(e);
            errorString = e.toString();
        }
        if(errorString != null) {
            Logger.logError("launch res init broken:" + errorString);
        }

        // Reached whether or not the UI was built, so the launch flow goes on even after a failed
        // UI setup.
        EventReporter.report(152, "");
        this.launcher = new JamLauncher(this);
        this.launcher.checkPermissions(new LaunchProgressListener(this), new LaunchEventListener(this));
    }

    /**
     * Just the permission-check step: event 152, a new JamLauncher, and its check with progress
     * and event listeners bound to this activity.
     */
    private void startPermissionCheck() {
        EventReporter.report(152, "");
        this.launcher = new JamLauncher(this);
        this.launcher.checkPermissions(new LaunchProgressListener(this), new LaunchEventListener(this));
    }

    /**
     * 检查完成启动游戏 Activity
     */
    final void startGameActivity() {
        Logger.logDebug("calc Device is emulator ? " + AppContext.emulatorInfo);
        Logger.logDebug("start game activity with action:" + getPackageName());
        EventReporter.report(1050, "");
        // The game activity is addressed by the action "com.android.main." plus the APPID
        // meta-data, and setPackage limits resolution to this app's own package.
        String action = "com.android.main." + PackageUtils.getMetaData(getApplicationContext(), "APPID");
        Intent intent = new Intent(action);

        intent.setPackage(getPackageName());
        // mark for gc
        this.gameTips = null;
        startActivity(intent);
        // No transition animation, and the launcher finishes at once, so it is not left under the
        // game activity.
        overridePendingTransition(0, 0);
        finish();
    }

    private void resetGameTips(){
        this.gameTips = null;
    }

    /**
     * Called when the splash ends. A failure while building the UI is reported as event 503 and
     * logged, but the permission check still runs, so a broken launcher layout does not halt the
     * launch.
     */
    @Override // com.elvorix.download.SplashFinishListener
    public final void onFinished() {
        // 更新结束流程
        EventReporter.report(151, "");
        String errorString = null;
        try {
            this.initLauncherUi();
        } catch (Exception e) {
            EventReporter.report(503, e.toString());
            Logger.printException(e);
            errorString = e.toString();
        }
        if(errorString != null) {
            Logger.logError("launch res init broken:" + errorString);
        }
        EventReporter.report(152, "");
        this.launcher = new JamLauncher(this);
        this.launcher.checkPermissions(new LaunchProgressListener(this), new LaunchEventListener(this));
    }

    /**
     * Built with this activity at construction, ready before onCreate binds ECService with it.
     */
    private ServiceConnection serviceConnection = new EmulatorServiceConnection(this);

    /**
     * True from onCreate's bind until the first emulator check result, while gameReady turns true
     * on a zero launch result; together they decide which of the two paths starts the game.
     */
    boolean waitingEmulatorCheck = false;
    boolean gameReady = false;
    protected final void handleResult(int detectResult){
        // Only the first result counts; a repeat, or one arriving after onCreate returned before
        // the bind, is ignored.
        if (!waitingEmulatorCheck) return;
        waitingEmulatorCheck = false;
        // -1 on an x86 native arch is recorded as 1; the same -1 on any other arch stays -1. This
        // method only records the value and never ends the launch itself.
        if(detectResult == -1 && JamLauncher.getNativeArch().equals("x86")) {
            detectResult = 1;
        }
        AppContext.emulatorInfo = detectResult;
        // If the launch result has not arrived yet, onEmulatorCheckResult starts the game when it
        // does.
        if (!gameReady) return;
        this.startGameActivity();
    }

    /**
     * oldText goes to the local version label and newText to the remote one; nothing is set once
     * the activity is finishing or destroyed.
     */
    public final void setVersionTexts(String oldText, String newText) {

        if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
        if(this.remoteVersionView != null) {
            this.remoteVersionView.setText(newText);
        }

        if(this.localVersionView != null) {
            this.localVersionView.setText(oldText);
        }
    }

    public final void showDialogWithTips(String caption, String content, String okTip, String cancelTip, ChoiceListener callback) {
        // caption, content and okTip are launcher string keys, not texts; a null or empty
        // cancelTip passes null, so the dialog gets no cancel text.
        Logger.showDialog(this,  this.launcherResources.getString(caption), this.launcherResources.getString(content), this.launcherResources.getString(okTip), cancelTip != null && !cancelTip.isEmpty()?this.launcherResources.getString(cancelTip):null,callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks an intent that brought an existing task forward;
        // such a launch is reported as event 500 and closed without any setup.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            EventReporter.report(500, "repeat create launch activity, passed.");
            Logger.logDebug("repeat run launch activate, skip this times.");
            finish();
            return;
        }
        EventReporter.report(150, "");
        // The launch intent is kept globally in AppContext, and the screen stays on for the whole
        // launch.
        AppContext.launchIntent = intent;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // If the launcher resources cannot be loaded, an error dialog is shown and onCreate
            // returns before the splash, the bind and the countdown, so waitingEmulatorCheck stays
            // false.
            this.launcherResources = AssetExtractor.loadLaunchResources(this, this.getClassLoader());
            this.resourceContext = new ResourceContext(this, this.launcherResources);
        } catch (Exception e) {
            e.printStackTrace();
            EventReporter.report(501, e.toString());
            Logger.showDialog(this, "Error", "Launch error, launcher resources broken (0x10000001)", "OK", null, new LaunchErrorHandler(this));
            return;
        }

        this.splashScreen = new SplashScreen(this, this.resourceContext, this);

        this.splashScreen.showSplash();

        // Set before binding so a result delivered through the bind is accepted by
        // handleResult.
        waitingEmulatorCheck = true;

        // A failed bind is reported as event 502 and logged only; the countdown below still
        // starts.
        try {
            Intent service = new Intent(this, ECService.class);
            this.bindService(service, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            EventReporter.report(502, e.toString());
            e.printStackTrace();
            Logger.logError(e.toString());
        }

        CountdownTask countdownTask = new CountdownTask(new LaunchFailureCallback(this));
        countdownTask.execute(2000);
    }

    @Override
    protected void onDestroy() {
        EventReporter.report(202, "");
        super.onDestroy();

        // Only a BitmapDrawable background on the root view has its bitmap recycled, after
        // super.onDestroy; other background types are left alone.
        if(this.rootView != null) {
            Drawable bkg = this.rootView.getBackground();
            if (bkg instanceof BitmapDrawable){
                ((BitmapDrawable) bkg).getBitmap().recycle();
            }
        }
    }

    @Override
    protected void onStop() {
        EventReporter.report(201, "");
        super.onStop();
        // Stops the animation started during UI setup; no lifecycle method in this class starts it
        // again.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }
}
