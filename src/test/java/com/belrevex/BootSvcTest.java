/*
 * Robolectric tests of the boot-time question check: a boot broadcast must reach a manifest
 * receiver that starts BootSvc, which posts the media host's newest question as a notification and
 * stores its checkIDX, posts nothing when there is none, and schedules its own restart by alarm
 * when destroyed. The answers arrive on the service's own thread, so results are polled with
 * ReplyServer.await.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootSvcTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void phone() {
		// The phone number and device id set here are the values the service must send in its
		// request body.
		SplashActivityTest.phone();
	}

	/** Sends the broadcast to the receivers of the manifest and returns the service that they started. */
	private Intent broadcast(String action) {
		// The broadcast is delivered only when the main looper runs, so it is idled before the
		// started-service queue is read; null means that no receiver started a service.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void atBootANewQuestionIsNotified() throws Exception {
		// The stored "3" is the checkIDX the service must send, and the reply's "5" must replace
		// it.
		app.getSharedPreferences("UserRegInfo", Context.MODE_PRIVATE).edit().putString("checkIDX", "3").commit();
		try (ReplyServer server = new ReplyServer(ReplyServer.MEDIA,
				"<RESULT_CD>1</RESULT_CD>", "<checkIDX>5</checkIDX>", "<QuestionTitle>When is the exam?</QuestionTitle>")) {
			Intent service = broadcast(Intent.ACTION_BOOT_COMPLETED);
			assertEquals(BootSvc.class.getName(), service.getComponent().getClassName());
			// Only onCreate is run, so the check has to begin there.
			Robolectric.buildService(BootSvc.class, service).create();

			List<Notification> posted = ReplyServer.await(() -> shadowOf(notifications).size() > 0 ? shadowOf(notifications).getAllNotifications() : null);
			assertEquals(1, posted.size());
			Notification question = posted.get(0);
			assertEquals(app.getString(R.string.str_question_title), question.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("When is the exam?", question.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(app.getString(R.string.title_activity_main), question.tickerText);
			// Tapping the notification must open MainActivity.
			assertEquals(MainActivity.class.getName(), shadowOf(question.contentIntent).getSavedIntent().getComponent().getClassName());
			assertEquals("5", app.getSharedPreferences("UserRegInfo", Context.MODE_PRIVATE).getString("checkIDX", ""));
			assertEquals("/smart/question_check.asp", server.path);
			// Unlike the splash check, these values go as plain name=value pairs, without Base64.
			assertEquals("userPhone=01012345678&userDeviceId=359881234567890&courseID=C0001&checkIDX=3", server.body);
		}
	}

	@Test
	public void theHowPreferenceStopsOnlyTheBootStart() {
		app.getSharedPreferences("Prefee1", Context.MODE_PRIVATE).edit().putInt("how", 0).commit();
		// With "how" set to 0 the boot broadcast starts nothing, while BRcvr's restart action
		// still starts BootSvc.
		assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BootSvc.class.getName(), broadcast(BRcvr.ACTION_RESTART_PERSISTENTSERVICE).getComponent().getClassName());
	}

	@Test
	public void noNewQuestionPostsNothing() throws Exception {
		try (ReplyServer server = new ReplyServer(ReplyServer.MEDIA, "<RESULT_CD>0</RESULT_CD>")) {
			Robolectric.buildService(BootSvc.class).create();
			// A recorded body shows that the reply has been sent; the sleep and idle then give any
			// post from it time to land before the notifications are counted.
			ReplyServer.await(() -> server.body);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, shadowOf(notifications).size());
		}
	}

	@Test
	public void destroyingTheServiceSchedulesItsRestart() {
		Robolectric.buildService(BootSvc.class).create().destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm's PendingIntent must carry BRcvr's restart action addressed to BRcvr, the same
		// path the restart broadcast takes in the test above.
		Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(BRcvr.ACTION_RESTART_PERSISTENTSERVICE, restart.getAction());
		assertEquals(BRcvr.class.getName(), restart.getComponent().getClassName());
	}
}
