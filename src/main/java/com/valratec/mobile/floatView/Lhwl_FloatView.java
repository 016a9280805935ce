package com.valratec.mobile.floatView;

/**
 * The floating account button. This build never shows one, so there is nothing to take down.
 */
public class Lhwl_FloatView {
	private static Lhwl_FloatView mInstance;

	public static Lhwl_FloatView getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_FloatView();
		}
		return mInstance;
	}

	public void onDestroyFloatView() {
	}
}
