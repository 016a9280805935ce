// Stand-in for Firebase's app init: one default app per process.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
	private static FirebaseApp defaultApp;

	public static FirebaseApp initializeApp(Context context) {
		if (defaultApp == null) {
			defaultApp = new FirebaseApp();
		}
		Log.i("FirebaseApp", "initialized for " + context.getPackageName());
		return defaultApp;
	}
}
