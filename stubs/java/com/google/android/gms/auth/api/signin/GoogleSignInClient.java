// Stand-in for Google Play services' sign-in client: the sign-in intent opens the stand-in account picker.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	public Intent getSignInIntent() {
		return new Intent(activity, AccountPickerActivity.class)
				.putExtra(AccountPickerActivity.EXTRA_WANTS_EMAIL, options.requestEmail);
	}

	public Task<Void> signOut() {
		return new Task<Void>(null, null);
	}
}
