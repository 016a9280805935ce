// Stand-in for Google Play services' account picker screen: the host picks an account, as the user would.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class AccountPickerActivity extends Activity {
	static final String EXTRA_WANTS_EMAIL = "wantsEmail";
	static final String EXTRA_ID = "googleId";
	static final String EXTRA_EMAIL = "email";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Choose a Google account");
		setContentView(text);
	}

	/** The answer the picker gives for the chosen account; the email only when it was requested. */
	public static Intent account(Intent signInIntent, String id, String email) {
		Intent data = new Intent().putExtra(EXTRA_ID, id);
		if (signInIntent.getBooleanExtra(EXTRA_WANTS_EMAIL, false)) {
			data.putExtra(EXTRA_EMAIL, email);
		}
		return data;
	}

	public void pick(String id, String email) {
		setResult(RESULT_OK, account(getIntent(), id, email));
		finish();
	}
}
