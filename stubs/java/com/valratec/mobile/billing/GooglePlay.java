// Stand-in for the platform's Google Play billing wrapper: no store here, so a purchase is unpaid unless a test marks its product paid.
package com.valratec.mobile.billing;

import android.app.Activity;
import android.util.Log;

import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.model.Lhwl_PayParams;

import java.util.HashSet;
import java.util.Set;

public class GooglePlay {
	private static GooglePlay mInstance;

	/** Products a test has set as paid; nothing else adds to it. */
	public static final Set<String> paidProducts = new HashSet<String>();

	public static GooglePlay getInstance() {
		if (mInstance == null) {
			mInstance = new GooglePlay();
		}
		return mInstance;
	}

	public void buyInApp(Activity activity, final String orderId, final Lhwl_PayParams params) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean paid = paidProducts.contains(params.getPruductId());
				Log.i("GooglePlay", "purchase " + params.getPruductId() + " order " + orderId + (paid ? " paid" : " unpaid"));
				Lhwl_Platform.GETORDER_STATU = 4;
				if (Lhwl_CallBack.getInstance().getCallBackListener() != null) {
					Lhwl_CallBack.getInstance().getCallBackListener().onPayResult(paid ? -63 : -62);
				}
			}
		});
	}
}
