/*
 * Robolectric tests of VideoActivity: it plays a path given as the vedioPath extra or as the
 * vedioPath query parameter of a VIEW URI, finishes when playback completes, and shows the search
 * dialog when there is no path. nothingLeftPosted and string are shared with the other screens'
 * tests.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	private static final String PATH = "http://media.example.test:1935/vod/C0001/L01.mp4";

	private static VideoActivity start(Intent intent) {
		return screen(intent).get();
	}

	private static ActivityController<VideoActivity> screen(Intent intent) {
		// Setting the class here lets a test build any intent, even a VIEW one with a URI, and
		// still reach VideoActivity.
		intent.setClass(RuntimeEnvironment.getApplication(), VideoActivity.class);
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	/** Once a screen is destroyed, none of its tasks stays posted on the main thread. */
	static void nothingLeftPosted() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Thirty seconds of clock run every delayed task; one that reposts itself, such as a
		// progress update left running, would still be queued and fail the check.
		main.idleFor(Duration.ofSeconds(30));
		assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
	}

	private static String playing(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString();
	}

	@Test
	public void playsTheExtraPathAndFinishesWhenDone() {
		ActivityController<VideoActivity> screen = screen(new Intent().putExtra("vedioPath", PATH));
		VideoActivity activity = screen.get();
		assertEquals(PATH, playing(activity));
		// The shadow never reaches the end of a video, so the test fires the completion listener
		// itself.
		shadowOf((VideoView) activity.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
		screen.pause().stop().destroy();
		nothingLeftPosted();
	}

	@Test
	public void playsThePathOfAViewUri() {
		// The path is URL-encoded into the query so that its own ':' and '/' survive, and the
		// screen must decode it back to PATH.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.test/?vedioPath=" + Uri.encode(PATH)));
		assertEquals(PATH, playing(start(view)));
	}

	@Test
	public void noPathShowsTheSearchDialog() {
		start(new Intent());
		assertEquals(string(R.string.alt_search_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
