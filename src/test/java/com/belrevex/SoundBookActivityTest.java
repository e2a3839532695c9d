/*
 * Robolectric test of SoundBookActivity, the audio picture book: it plays its sound as soon as it
 * is set up, shows the time and length, toggles with the play button, changes the shown page with
 * the gallery selection and releases the player when destroyed. playButtonToggles is shared with
 * VideoBookActivityTest.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class SoundBookActivityTest {

	/** The play button pauses and resumes a book: Play shows while paused, Pause while playing. */
	static void playButtonToggles(Activity book, BooleanSupplier playing) {
		ImageButton play = book.findViewById(R.id.bPlay);
		// The book must be playing beforehand: the first click pauses it and the second resumes
		// it.
		play.performClick();
		assertFalse(playing.getAsBoolean());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(playing.getAsBoolean());
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playsTheBookAndTurnsItsPages() {
		// Every media source reports a length of 75,000 ms and is ready at once; 75,000 ms is the
		// 01:15 the time text shows.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(75_000, 0));
		ActivityController<SoundBookActivity> screen = Robolectric.buildActivity(SoundBookActivity.class).setup();
		SoundBookActivity book = screen.get();
		MediaPlayer player = book.mediaPlayer;
		assertTrue(player.isPlaying());

		// Half a second of clock lets the screen's update task fill in the time text and the seek
		// bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("00:01/01:15", ((TextView) book.findViewById(R.id.timetextView)).getText().toString());
		assertEquals(75_000, ((SeekBar) book.findViewById(R.id.mediaSeekBar)).getMax());

		playButtonToggles(book, player::isPlaying);

		Gallery gallery = book.findViewById(R.id.gallery);
		// Selection index 3 must show img_0004 and set nowImage to 3.
		gallery.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView page = (ImageView) ((ImageSwitcher) book.findViewById(R.id.switcher)).getCurrentView();
		assertEquals(R.drawable.img_0004, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertEquals(3, book.nowImage);

		screen.pause().stop().destroy();
		// END is the state after release(), so destroying the screen must release its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		VideoActivityTest.nothingLeftPosted();
	}
}
