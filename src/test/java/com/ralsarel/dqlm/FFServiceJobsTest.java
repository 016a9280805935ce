/*
 * Checks the account-service jobs that leave the game through a dialog or a view intent: forgot
 * password, Facebook share and like, customer service, the Play store and the community page. Each
 * page opening is read with nextUrl, and the Unity callbacks are read from host.unityOutput. The
 * forgot-password tests go through the "forgetpw" chooser dialog and the server's answers to its
 * code requests.
 */
package com.ralsarel.dqlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixmevia.sdk.HostTests;
import com.valratec.mobile.dialog.Lhwl_ForgetpwchooseDialog;
import com.valratec.mobile.net.status.Lhwl_UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Forgot password, Facebook share/like, customer service and the store pages (J29-J31). */
@RunWith(RobolectricTestRunner.class)
public class FFServiceJobsTest extends HostTests<FFHost> {
	public FFServiceJobsTest() {
		super(new FFHost());
	}

	/**
	 * Takes the intent off the game's list, so calls in a row read successive pages. It expects an
	 * ACTION_VIEW activity to have been started and returns that intent's data URL.
	 */
	String nextUrl() {
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/**
	 * Item 1 of the account center opens the "forgetpw" chooser, with the phone layout hidden and
	 * the email layout shown. Submitting with no choice toasts tw_choosepwd_type. After email is
	 * chosen, submitting opens resetpwd with uname, type=2 and the session token, and toasts the
	 * server's message.
	 */
	@Test
	public void forgotPasswordRequestsACodeForTheChosenAddressAndOpensTheResetPage() {
		host.start(true).login("g-2901", "nia@example.com");
		host.user.showAccountCenter();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		FFHost.waitFor(() -> host.game.getFragmentManager().findFragmentByTag("forgetpw") != null);
		View dialog = ((DialogFragment) host.game.getFragmentManager().findFragmentByTag("forgetpw")).getView();
		assertEquals(View.GONE, host.view(dialog, "tw_phone_layout").getVisibility());
		assertEquals(View.VISIBLE, host.view(dialog, "tw_email_layout").getVisibility());

		host.view(dialog, "tw_forgetpwd_submit_btn").performClick();
		assertTrue(ShadowToast.showedToast(host.string("tw_choosepwd_type")));

		ImageView email = (ImageView) host.view(dialog, "select_email");
		email.performClick();
		// The selected state is checked by the resource id the drawable was created from.
		assertEquals(host.game.getResources().getIdentifier("phwp_registerbox_on", "drawable", host.game.getPackageName()),
				shadowOf(email.getDrawable()).getCreatedFromResId());
		host.view(dialog, "tw_forgetpwd_submit_btn").performClick();
		FFHost.waitFor(() -> shadowOf(host.game).peekNextStartedActivity() != null);
		String name = Lhwl_UserInfo.getInstance().getUserName();
		assertEquals(StandInServer.BASE + "/platform/resetpwd?uname=" + name + "&type=2&sessionid="
				+ Lhwl_UserInfo.getInstance().getToken(), nextUrl());
		assertTrue(ShadowToast.showedToast("code sent to nia@example.com"));
	}

	@Test
	public void aRefusedCodeRequestStaysOnTheChooserWithTheServersMessage() throws Exception {
		host.start(true).login("g-2902", "pia@example.com");
		Bundle args = new Bundle();
		args.putString("uname", Lhwl_UserInfo.getInstance().getUserName());
		args.putString("mobile", "5550100");
		args.putString("email", "old@example.com");
		Lhwl_ForgetpwchooseDialog chooser = new Lhwl_ForgetpwchooseDialog();
		chooser.setArguments(args);
		chooser.show(host.game.getFragmentManager(), "forgetpw");
		FFHost.idle();
		for (String way : new String[]{"phone", "email"}) {
			host.view(chooser.getView(), "select_" + way).performClick();
			Thread.sleep(2000); // past the chooser's double-tap guard
			host.view(chooser.getView(), "tw_forgetpwd_submit_btn").performClick();
			FFHost.waitFor(() -> ShadowToast.showedToast("this " + way + " is not bound to the account"));
			assertNull(shadowOf(host.game).getNextStartedActivity());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/**
	 * Share opens Facebook's sharer URL, and like opens fb_page_url. Each one sends Unity its
	 * callback with 1.
	 */
	@Test
	public void facebookShareAndLikeOpenFacebookAndTellUnity() {
		host.start(true);
		FFSDK.facebookShareLink();
		assertTrue(nextUrl().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
		assertTrue(host.unityOutput().contains("UnitySendMessage (sodasdk_callback).OnFacebookShareCallback(1)"));
		FFSDK.facebookLike();
		assertEquals(host.string("fb_page_url"), nextUrl());
		assertTrue(host.unityOutput().contains("UnitySendMessage (sodasdk_callback).OnFacebookLikeCallback(1)"));
	}

	@Test
	public void customerServiceStoreAndCommunityOpenTheirPages() {
		host.start(true).login("g-3101", "oz@example.com");
		Lhwl_UserInfo user = Lhwl_UserInfo.getInstance();
		FFSDK.showCustomerService();
		assertEquals(StandInServer.BASE + "/platform/service?appid=61&uid=" + user.getUid() + "&uname=" + user.getUserName(), nextUrl());
		FFSDK.googleplayComment();
		assertEquals("market://details?id=" + host.game.getPackageName(), nextUrl());
		FFSDK.showFacebookCommunity();
		assertTrue(nextUrl().startsWith("https://www.facebook.com/"));
	}
}
