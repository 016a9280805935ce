// Stand-in for Google Play services' GoogleSignIn entry point: makes the client and reads the account picker's answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(AccountPickerActivity.EXTRA_ID);
		if (id == null) {
			// A plain Exception, where the library fails with ApiException.
			return new Task<GoogleSignInAccount>(null, new Exception("sign-in cancelled"));
		}
		return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, data.getStringExtra(AccountPickerActivity.EXTRA_EMAIL)), null);
	}
}
