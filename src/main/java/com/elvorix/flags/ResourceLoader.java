package com.elvorix.flags;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvorix.download.resource.ResourceContext;

/**
 * Looks up strings, drawables, layouts and animations by name in the launcher resource package.
 */
public final class ResourceLoader {
	private Resources resources;
	private ClassLoader classLoader;
	private String packageName;

	public ResourceLoader(Resources res, ClassLoader cl, String pkg) {
		this.resources = res;
		this.classLoader = cl;
		this.packageName = pkg;
	}

	public Resources getResources() {
		return resources;
	}

	/** The name itself when the package has no such string, since callers format the result. */
	public String getString(String name) {
		int id = resources.getIdentifier(name, "string", packageName);
		return id == 0 ? name : resources.getString(id);
	}

	public Drawable getDrawable(String name) {
		// null when the package has no drawable of that name.
		int id = resources.getIdentifier(name, "drawable", packageName);
		return id == 0 ? null : resources.getDrawable(id, null);
	}

	public View inflateView(ResourceContext context, String layout) {
		int id = resources.getIdentifier(layout, "layout", packageName);
		return LayoutInflater.from(context).inflate(resources.getLayout(id), null);
	}

	public Animation loadAnimation(Activity activity, String name) {
		int id = resources.getIdentifier(name, "anim", packageName);
		// Loaded through a ResourceContext so the animation's resources resolve in this package.
		return AnimationUtils.loadAnimation(new ResourceContext(activity, this), id);
	}

	/** Decodes with the largest power-of-two sample that keeps the image at least reqW x reqH. */
	public static Bitmap decodeBitmap(Resources res, int resId, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sample = 1;
		// A zero or negative request decodes at full size.
		if (reqW > 0 && reqH > 0) {
			while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
