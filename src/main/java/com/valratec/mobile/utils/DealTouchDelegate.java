package com.valratec.mobile.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class DealTouchDelegate {
	/** Grows the view's touch area by px on each side, once the parent has laid it out. */
	public static void expandViewTouchDelegateCom(final View view, final int px) {
		// The view must already have a parent.
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				// A negative inset grows the rect: px 10 turns 100x100 into 120x120.
				bounds.inset(-px, -px);
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
