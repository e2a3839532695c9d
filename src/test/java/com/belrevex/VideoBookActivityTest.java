/*
 * Robolectric test of VideoBookActivity: it streams a fixed HLS address from the media host,
 * starts once the video is prepared, keeps its time text and seek bar in step with the position,
 * toggles with the play button, and leaves nothing posted when destroyed.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoBookActivityTest {

	@Test
	public void streamsTheBookFromTheMediaHostWithItsControls() {
		ActivityController<VideoBookActivity> first = Robolectric.buildActivity(VideoBookActivity.class).setup();
		VideoBookActivity book = first.get();
		VideoView video = book.findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("http://media.example.test:1935/vod/ExampleCompany/Demo/Intro/ubookintro.mp4/ubookintro.m3u8",
				shadow.getVideoURIString());

		shadow.setDuration(120_000);
		// Firing the prepared listener by hand, with a length of 120,000 ms, is what starts
		// playback.
		shadow.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		video.seekTo(30_000);
		// 200 ms of clock lets the update task read the new position: 30,000 ms of 120,000 ms
		// shows as 00:30/02:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("00:30/02:00", ((TextView) book.findViewById(R.id.textView1)).getText().toString());
		assertEquals(30_000, video.getCurrentPosition());
		SeekBar seekBar = book.findViewById(R.id.videoSeekBar);
		assertEquals(120_000, seekBar.getMax());
		assertEquals(30_000, seekBar.getProgress());

		SoundBookActivityTest.playButtonToggles(book, video::isPlaying);

		first.pause().stop().destroy();
		VideoActivityTest.nothingLeftPosted();
		// A second screen, whose video is never prepared, must not be playing.
		VideoBookActivity again = Robolectric.setupActivity(VideoBookActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(((VideoView) again.findViewById(R.id.videoView)).isPlaying());
	}
}
