/*
 * Robolectric tests of HTTPActivity, the lecture-page screen: it asks the web host's
 * smart_http.asp for the lecture's page, loads the returned vedioPath in its WebView, then follows
 * only links on that host, and it ignores a reply that arrives after back.
 */
package com.belrevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPActivityTest {

	@Test
	public void loadsTheLecturePageAndFollowsOnlyLinksOnTheWebHost() throws Exception {
		String page = "http://www.example.test/smart/lecture/L01.html";
		try (ReplyServer server = new ReplyServer(ReplyServer.WEB, "<RESULT_CD>0</RESULT_CD>", "<vedioPath>" + page + "</vedioPath>")) {
			WebView web = PlayerActivityTest.lecture(HTTPActivity.class, "C0001", "L01").findViewById(R.id.httpWebView);
			// The page URL comes from a background request, so the test polls until the WebView
			// has loaded something.
			assertEquals(page, ReplyServer.await(() -> shadowOf(web).getLastLoadedUrl()));
			assertEquals("/smart/smart_http.asp", server.path);

			WebViewClient client = shadowOf(web).getWebViewClient();
			client.shouldOverrideUrlLoading(web, "http://www.example.test/smart/lecture/L02.html");
			assertEquals("http://www.example.test/smart/lecture/L02.html", shadowOf(web).getLastLoadedUrl());
			// A link to another host and a file: URL are both refused, so the last loaded URL must
			// stay at L02.
			client.shouldOverrideUrlLoading(web, "http://elsewhere.example.test/smart/lecture/L02.html");
			client.shouldOverrideUrlLoading(web, "file:///sdcard/notes.html");
			assertEquals("http://www.example.test/smart/lecture/L02.html", shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void aReplyAfterBackShowsNothing() throws Exception {
		PlayerActivityTest.backBeforeTheReply(() -> PlayerActivityTest.lecture(HTTPActivity.class, "C0001", "L01"),
				page -> page.onKeyDown(KeyEvent.KEYCODE_BACK, null));
	}
}
