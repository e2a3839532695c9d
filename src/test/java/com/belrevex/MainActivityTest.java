/*
 * Robolectric test of MainActivity: checks the course page URL built from resources, and how its
 * WebViewClient treats an intent: link and an ordinary one.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheCoursePageAndStartsTheLectureOfAnIntentLink() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		WebView page = main.findViewById(R.id.smartWebView);
		assertEquals("http://www.example.test/smart/smart_main.asp", shadowOf(page).getLastLoadedUrl());

		// The intent URI names PlayerActivity by its component and carries courseID and lectureID
		// as S. string extras, which parseUri turns into the started intent's extras.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"intent:#Intent;component=com.belrevex/.PlayerActivity;S.courseID=C0001;S.lectureID=L02;end");
		Intent lecture = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), lecture.getComponent().getClassName());
		assertEquals("C0001", lecture.getStringExtra("courseID"));
		assertEquals("L02", lecture.getStringExtra("lectureID"));

		// An ordinary http link is loaded in the same WebView instead of starting anything.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.test/smart/help.html");
		assertEquals("http://www.example.test/smart/help.html", shadowOf(page).getLastLoadedUrl());
	}
}
