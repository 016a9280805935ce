package com.valratec.mobile.floatView;

/**
 * The floating account button. Nothing shows it, so taking it down does nothing.
 */
public class Lhwl_FloatView {
	private static Lhwl_FloatView mInstance;

	/**
	 * Made on first call; every caller then shares the same instance.
	 */
	public static Lhwl_FloatView getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_FloatView();
		}
		return mInstance;
	}

	public void onDestroyFloatView() {
	}
}
