/*
 * Robolectric tests of PlayerActivity, the lecture video screen, plus helpers the other lecture
 * screens share: lecture and lectureScreen open a screen for a course and lecture id, and
 * backBeforeTheReply checks that a late answer shows nothing. The player posts Base64-encoded ids
 * to smart_path.asp and plays the returned vedioPath; codes 1 and 2 bring dialogs, another course
 * brings a toast.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	static <T extends Activity> T lecture(Class<T> screen, String courseID, String lectureID) {
		return lectureScreen(screen, courseID, lectureID).get();
	}

	/**
	 * setup() runs the launch sequence from create through resume, so the screen's request has
	 * already started when this returns.
	 */
	static <T extends Activity> ActivityController<T> lectureScreen(Class<T> screen, String courseID, String lectureID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("courseID", courseID).putExtra("lectureID", lectureID);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Starts a screen whose server answers only after back is pressed: the answer, here a failure, then shows no dialog. */
	static void backBeforeTheReply(Supplier<Activity> start, Consumer<Activity> back) throws Exception {
		Dialog shown;
		// A bare socket on the web port with a backlog of one takes the app's connection but never
		// answers, so the request hangs while back is pressed.
		try (ServerSocket late = new ServerSocket(ReplyServer.WEB, 1, InetAddress.getLoopbackAddress())) {
			back.accept(start.get());
			// Whatever dialog shows right after back is the baseline that must still be the latest
			// at the end.
			shown = ShadowDialog.getLatestDialog();
			// Accepting and closing at once makes the hanging request fail; that failure is the
			// late reply.
			late.accept().close();
		}
		// The sleep lets the request thread see the failure and post to the main thread, and
		// idling then runs whatever it posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void playsTheLecturesVideoPath() throws Exception {
		String path = "http://media.example.test:1935/vod/C0001/L01.mp4";
		try (ReplyServer server = new ReplyServer(ReplyServer.WEB, "<RESULT_CD>0</RESULT_CD>", "<vedioPath>" + path + "</vedioPath>")) {
			ActivityController<PlayerActivity> player = lectureScreen(PlayerActivity.class, "C0001", "L01");
			VideoView video = player.get().findViewById(R.id.videoView);
			assertEquals(path, ReplyServer.await(() -> shadowOf(video).getVideoURIString()));
			assertEquals("/smart/smart_path.asp", server.path);
			assertEquals("courseID=" + Base64Crypto.getBase64encode("C0001")
					+ "&lectureID=" + Base64Crypto.getBase64encode("L01"), server.body);
			// After the full teardown no task of the player may stay queued on the main looper.
			player.pause().stop().destroy();
			VideoActivityTest.nothingLeftPosted();
		}
	}

	@Test
	public void aReplyAfterBackShowsNothing() throws Exception {
		backBeforeTheReply(() -> lecture(PlayerActivity.class, "C0001", "L01"), player -> player.onKeyDown(KeyEvent.KEYCODE_BACK, null));
	}

	@Test
	public void noVideoAndNoLectureShowTheirDialogs() throws Exception {
		// Each pair is a RESULT_CD and the title of the dialog it must bring: 1 gives the media
		// error dialog, 2 the search dialog.
		int[][] replies = {{1, R.string.alt_mediaerror_title}, {2, R.string.alt_search_title}};
		for (int[] reply : replies) {
			try (ReplyServer server = new ReplyServer(ReplyServer.WEB, "<RESULT_CD>" + reply[0] + "</RESULT_CD>")) {
				// Clears the dialog the previous round left, so that awaitDialog finds only this
				// round's.
				ShadowAlertDialog.reset();
				lecture(PlayerActivity.class, "C0001", "L09");
				assertEquals(app.getString(reply[1]), shadowOf(SplashActivityTest.awaitDialog()).getTitle());
			}
		}
	}

	@Test
	public void anotherCourseIsRefused() {
		// C0001 is the course the app itself sends in the splash check; any other id must finish
		// the screen with the no-match toast.
		assertTrue(lecture(PlayerActivity.class, "C0002", "L01").isFinishing());
		assertEquals(app.getString(R.string.alt_nomatch_content), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyLectureShowsTheAccessDialogWithoutAsking() {
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(app, PlayerActivity.class).putExtra("courseID", "C0001").putExtra("lectureID", ""));
		// Pausing and resuming must still leave only the access dialog and no video URI.
		player.setup().pause().resume();
		assertEquals(app.getString(R.string.alt_access_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf((VideoView) player.get().findViewById(R.id.videoView)).getVideoURIString());
	}
}
