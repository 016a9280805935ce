/*
 * Unity player activity that injects extracted resources before Unity starts and overlays a splash
 * image on the player. Resource injection is bracketed by reports 1051 and 1052 and happens before
 * super.onCreate. The splash needs mUnityPlayer, which UnityPlayerActivity creates in its
 * onCreate, so showSplash runs afterwards. hideSplash can be called from any thread because the
 * removal is posted to the UI thread. The activity can also merge another APK's assets into its
 * own resources.
 */
package com.elvorix.common;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvorix.download.AssetExtractor;
import com.elvorix.download.DeviceInfo;
import com.elvorix.download.FileUtils;
import com.elvorix.download.Logger;
import com.elvorix.report.EventReporter;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;

public class JamUnityActivity extends UnityPlayerActivity
{
	ImageView splashView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.info("JamUnity Activity start onCreate ...");
		EventReporter.report(1051, "");
		AssetExtractor.injectResources(this, new SplashCallback(this));
		EventReporter.report(1052, "");
		super.onCreate(savedInstanceState);
		Logger.info("JamUnity Activity finish onCreate ...");
		
		this.showSplash();
	}
	
	private void showSplash(){
		// The early return keeps a second splash from being stacked on an existing one.
		if(splashView != null){
			return;
		}
		
		Drawable image = JamLaunchActivity.loadDrawable(this, "loading");
		// Without a "loading" drawable there is no splash, and hideSplash later does nothing.
		if (image == null){
			Logger.warn("can not found loading img for unity activity splashing");
			return;
		}
		
		this.splashView = new ResizableImageView(this);
		splashView.setImageDrawable(image);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		splashView.setBackgroundColor(Color.parseColor("#36c3e5"));
		splashView.setScaleType(ImageView.ScaleType.CENTER);
		splashView.setAdjustViewBounds(true);
		mUnityPlayer.addView(splashView, layout);
		
		// center the image along the longer screen side
		int[] size = new int[2];
		DeviceInfo.getScreenSize(this, size);
		// The shorter screen side is used as the image height and the longer side as the span to
		// center in. For example, a 1080x1920 screen gives 1080 and 1920.
		int resultWidth = (size[0] < size[1] ? size[0] : size[1] );
		int resultHeight = (size[0] > size[1] ? size[0] : size[1] );
		// This is the image width scaled to the shorter side. An 800x600 image gives
		// ceil(1080*800/600) = 1440, so the margin is ceil((1920-1440)*0.5) = 240.
		int h = (int)Math.ceil(((float)resultWidth * image.getIntrinsicWidth())/ image.getIntrinsicHeight());
		// getLayoutParams returns the params attached by addView, so this must come after addView.
		ViewGroup.MarginLayoutParams  mlp = new ViewGroup.MarginLayoutParams(splashView.getLayoutParams());
		int margin = (int)Math.ceil((resultHeight - h) * 0.5);
		mlp.setMargins(margin, 0, margin + mlp.width, 0 + mlp.height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mlp);
		splashView.setLayoutParams(lp);
	}
	
	public void addOtherAPKResources(File apkPath){
		// The asset named by apkPath is copied into the dex assets directory under its file name.
		File path = new File(FileUtils.getDexAssetsDir(), apkPath.getName());
		try{
			FileUtils.copyAsset(this.getResources(), apkPath.toString(), path, false);
			AssetManager assetManager = this.getResources().getAssets();
			 // addAssetPath is called by reflection so the copied APK's resources resolve through
			 // this activity's AssetManager. Any failure is only printed and logged.
			 Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
			 method.invoke(assetManager, path.getPath());
		}catch(Exception e){
			e.printStackTrace();
			Logger.error("can not addOtherAPKResources:" + e.toString());
		}
	}
	
	@Override
	public String getPackageCodePath(){
		// Reports the path that AssetExtractor provides instead of the installed package path.
		return AssetExtractor.getPackagePath(this);
	}
	
	public void hideSplash() {
		// The null check runs on the calling thread, before the removal is posted.
		if (splashView == null){
			return;
		}
		
		this.runOnUiThread(new HideSplashTask(this));
		
	}
}
