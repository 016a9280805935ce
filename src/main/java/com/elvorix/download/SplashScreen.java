/*
 * Plays drawables named splash_0, splash_1 and so on with fade animations, then calls the finish
 * listener. showSplash loads the next image; on the first call it also inflates the layout and
 * moves its two tagged image views into a ViewSwitcher. Each shown image schedules the next
 * showSplash through SplashTimerTask, which posts back to the UI thread. When no further image
 * loads, both bitmaps are recycled, the timer is cancelled and the listener runs.
 */
package com.elvorix.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.elvorix.flags.ResourceLoader;
import com.elvorix.download.resource.ResourceContext;

import java.util.Timer;

public class SplashScreen {
	private ResourceContext resourceContext;
	private ResourceLoader loader;
	private CallbackDispatcher controller;
	Activity activity;

	private SplashFinishListener finishListener;
	private int splashIndex = 0;
	/**
	 * Created on the first image and reused for every later one; cancelled in releaseAndFinish.
	 */
	private Timer timer;

	public SplashScreen() {
		super();
	}

	public SplashScreen(Activity activity,ResourceContext resourceContext,SplashFinishListener finishListener) {
		super();
		this.resourceContext = resourceContext;
		this.loader = resourceContext.getLoader();
		this.activity=activity;
		this.finishListener = finishListener;
	}

	/**
	 * Decodes the drawable scaled to the screen size. The screen is measured once and cached in
	 * DeviceInfo.sScreenMetrics; below API 17 the metrics are left as constructed. Returns null
	 * for id 0, a failed decode or an OutOfMemoryError.
	 */
	private BitmapDrawable loadDrawable(int imgid) {
		BitmapDrawable result = null;
		try {
			if(imgid == 0){
				return null;
			}
			
			Activity act = activity;
			int[] screenSize = DeviceInfo.sScreenMetrics;
			if (screenSize == null) {
				
				DisplayMetrics dm = new DisplayMetrics();
				// 真实尺寸只能在 API 17 及以上获取
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
				}

				screenSize = new int[2];
				screenSize[0] = dm.widthPixels;
				screenSize[1] = dm.heightPixels;

				DeviceInfo.sScreenMetrics =screenSize;
			}
			Bitmap bitmap= ResourceLoader.decodeBitmap(act.getResources(), imgid, DeviceInfo.sScreenMetrics[0], DeviceInfo.sScreenMetrics[1]);
			if(bitmap!=null){
				result = new BitmapDrawable(act.getResources(), bitmap);
			}

		} catch (OutOfMemoryError e) {
			Logger.logError(e.toString());
		} catch (Exception ex) {
			Logger.printException(ex);
			Logger.logError(ex.toString());
		}
		return result;
	}

	/**
	 * Recycles the bitmaps of both views before dropping them, ends the timer, then reports
	 * completion.
	 */
	private void releaseAndFinish() {
		if (frontView != null) {
			Drawable dr = frontView.getDrawable();
			if (dr != null && dr instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) dr;
				Bitmap bt = bd.getBitmap();
				if (!bt.isRecycled()) {
					bt.recycle();
				}
			}
		}
		if (backView != null) {
			Drawable dr = backView.getDrawable();
			if (dr != null && dr instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) dr;
				Bitmap bt = bd.getBitmap();
				if (!bt.isRecycled()) {
					bt.recycle();
				}
			}
		}
		frontView = null;
		backView = null;
		switcher = null;
		if (timer != null) {
			timer.cancel();
		}
		finishListener.onFinished();
	}

	private ImageView frontView = null, backView = null;
	private ViewSwitcher switcher = null;
	/**
	 * Recycles the view's bitmap before a new drawable replaces it; null views and non-bitmap
	 * drawables are ignored.
	 */
	private static void recycleBitmap(ImageView view) {
		if(view==null){
			return;
		}
		Drawable dr = view.getDrawable();
		if (dr != null && dr instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) dr;
			Bitmap bt = bd.getBitmap();
			if (!bt.isRecycled()) {
				bt.recycle();
			}
		}
	}
	private BitmapDrawable currentDrawable = null;

	public final void showSplash() {
		BitmapDrawable newDrawable=null;

		try {
			int id = 0;
			id = activity.getResources().getIdentifier("splash_" + splashIndex, "drawable", activity.getPackageName());
			// The index advances even when no resource matches, so the first missing name ends the
			// sequence.
			splashIndex++;
			if (id != 0) {
				currentDrawable = loadDrawable(id);
				newDrawable=currentDrawable;
			}

		} catch (Exception ex) {
			Logger.printException(ex);
			Logger.logError(ex.toString());
		}

		if(newDrawable==null){
			// 没有更多图片了
			releaseAndFinish();
			return;
		}

		if (switcher == null) {
			try {
				// 加载Ui
				View contents = loader.inflateView(resourceContext, "jam_splash");
				
				activity.setContentView(contents);
				
				
				frontView = (ImageView) contents.findViewWithTag("splashscreen0");
				backView = (ImageView) contents.findViewWithTag("splashscreen1");

				// 初始化动画
				switcher = new ViewSwitcher(activity);
				// The inflated root is taken to be a LinearLayout. Its children are removed first
				// because a view that already has a parent cannot be added to the switcher.
				LinearLayout splashScreen = (LinearLayout)contents;
				splashScreen.removeAllViews();
				splashScreen.addView(switcher);

				switcher.addView(frontView);
				switcher.addView(backView);

				// inflate animation
				Animation inAni = loader.loadAnimation(activity, "jam_fadein");
				Animation outAni = loader.loadAnimation(activity, "jam_fadeout");
				
				switcher.setInAnimation(inAni);
				switcher.setOutAnimation(outAni);
			} catch (Exception ex) {
				Logger.printException(ex);
				Logger.logError(ex.toString());
				// 初始化UI失败
				finishListener.onFinished();
				return;
			}

		}
		final int frontViewIndex = 0;

		// The switcher alternates. While child 0 shows, the new image goes into the hidden back
		// view and showNext fades to it; otherwise it goes into the front view and showPrevious
		// fades to it.
		if (switcher.getDisplayedChild() == frontViewIndex) {
			// 需要在后面进行切换
			recycleBitmap(backView);
			backView.setImageDrawable(newDrawable);
			switcher.showNext();
		} else {
			// 需要在前面放切换
			recycleBitmap(frontView);
			frontView.setImageDrawable(newDrawable);
			switcher.showPrevious();
		}

		// Each image schedules the next showSplash after 2000 ms, all on one timer.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new SplashTimerTask(this), 2000);

	}

}
