/*
 * Starts Firebase for the app on one shared instance; initFireBase passes the given context
 * straight to FirebaseApp.initializeApp.
 */
package com.valratec.mobile.haiwai;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class Lhwl_FirebaseControl {
	private static Lhwl_FirebaseControl mInstance;

	public static Lhwl_FirebaseControl getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_FirebaseControl();
		}
		return mInstance;
	}

	public void initFireBase(Context context) {
		FirebaseApp.initializeApp(context);
	}
}
