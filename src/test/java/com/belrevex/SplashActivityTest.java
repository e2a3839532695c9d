/*
 * Robolectric tests of SplashActivity's registration check: it posts the phone's number, device id
 * and course id, each Base64-encoded, to smart_check.asp, opens MainActivity on RESULT_CD 1, shows
 * a dialog for codes 2, 3 and 9, a network dialog with no network, a delay dialog when no server
 * answers, and nothing for a reply after back. phone and awaitDialog serve the other test classes
 * too.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void registeredPhone() {
		phone();
	}

	/** The device's part: the phone's number and device id, and the permission granted at install. */
	static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE must be granted for the number and device id to be readable.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("01012345678");
		shadowOf(phone).setDeviceId("359881234567890");
	}

	/** The dialog that the check ends in, once the loading dialog is gone. */
	static AlertDialog awaitDialog() {
		return ReplyServer.await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the loading dialog is passed over until a
			// result dialog replaces it.
			return dialog instanceof ProgressDialog ? null : dialog;
		});
	}

	@Test
	public void aRegisteredPhoneOpensTheCoursePageAfterItsDelay() throws Exception {
		try (ReplyServer server = new ReplyServer(ReplyServer.WEB, "<RESULT>", "<RESULT_CD>1</RESULT_CD>", "</RESULT>")) {
			SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
			// MainActivity starts only after the splash delay, so the test polls instead of idling
			// once.
			Intent next = ReplyServer.await(() -> shadowOf(splash).getNextStartedActivity());
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("/smart/smart_check.asp", server.path);
			assertEquals("userNumber=" + Base64Crypto.getBase64encode("01012345678")
					+ "&userValue=" + Base64Crypto.getBase64encode("359881234567890")
					+ "&courseID=" + Base64Crypto.getBase64encode("C0001"), server.body);
		}
	}

	@Test
	public void eachRefusalShowsItsDialog() throws Exception {
		// Pairs of a RESULT_CD and the dialog title it must bring: 2 standby, 3 ending, 9
		// approval.
		int[][] replies = {{2, R.string.alt_standby_title}, {3, R.string.alt_ending_title}, {9, R.string.alt_approval_title}};
		for (int[] reply : replies) {
			try (ReplyServer server = new ReplyServer(ReplyServer.WEB, "<RESULT_CD>" + reply[0] + "</RESULT_CD>")) {
				// Clears the last round's dialog so that this round's is the one found.
				ShadowAlertDialog.reset();
				Robolectric.setupActivity(SplashActivity.class);
				assertEquals(app.getString(reply[1]), shadowOf(awaitDialog()).getTitle());
			}
		}
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing both the mobile and the Wi-Fi network leaves the device with no network at all.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Robolectric.setupActivity(SplashActivity.class);
		AlertDialog dialog = awaitDialog();
		assertEquals(app.getString(R.string.str_network_error), shadowOf(dialog).getMessage());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aReplyAfterBackShowsNothing() throws Exception {
		PlayerActivityTest.backBeforeTheReply(() -> Robolectric.setupActivity(SplashActivity.class), Activity::onBackPressed);
	}

	@Test
	public void anUnreachableServerShowsTheDelayDialog() {
		// No ReplyServer is open here, so nothing answers on the web port and the request fails.
		Robolectric.setupActivity(SplashActivity.class);
		assertEquals(app.getString(R.string.str_network_delay), shadowOf(awaitDialog()).getMessage());
	}
}
