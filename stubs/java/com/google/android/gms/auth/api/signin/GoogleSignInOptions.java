// Stand-in for Google Play services' sign-in options: records whether the email is requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

	final boolean requestEmail;

	GoogleSignInOptions(boolean requestEmail) {
		this.requestEmail = requestEmail;
	}

	public static class Builder {
		private boolean requestEmail;

		public Builder(GoogleSignInOptions options) {
			requestEmail = options.requestEmail;
		}

		public Builder requestEmail() {
			requestEmail = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(requestEmail);
		}
	}
}
