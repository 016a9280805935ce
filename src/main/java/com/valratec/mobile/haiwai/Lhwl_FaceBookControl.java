package com.valratec.mobile.haiwai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valratec.mobile.statistics.util.Util;

/**
 * Facebook share and like through Facebook's web pages: each reports whether an app took the page.
 */
public class Lhwl_FaceBookControl {
	private static Lhwl_FaceBookControl mInstance;

	public static Lhwl_FaceBookControl getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_FaceBookControl();
		}
		return mInstance;
	}

	/** No Facebook session is held, so there is nothing to end. */
	public void facebookLogout() {
	}

	public boolean shareLink(Activity activity) {
		// The shared link is this app's Play Store page, built from the package name.
		String game = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		// Encoded because the game URL is a query value inside the sharer URL; left raw, its
		// "?id=" would break the outer query.
		return open(activity, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(game));
	}

	public boolean like(Activity activity) {
		// fb_page_url comes from the app's string resources; Util returns "" when it is missing.
		return open(activity, Util.getString(activity, "fb_page_url"));
	}

	private boolean open(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			// No app handles the URL, so callers get false instead of a crash.
			return false;
		}
	}
}
