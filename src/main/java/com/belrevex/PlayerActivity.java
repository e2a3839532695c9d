/*
 * Plays a lecture video whose stream path comes from a web service. onCreate checks the course and
 * lecture IDs from the intent, then starts CallMediaPathThread, which POSTs the encoded IDs and
 * reads a result code from the response. The thread reports back through pHandler on the main
 * thread: code 0 calls playVideo, and the other codes show a dialog that closes the activity. A
 * 500 ms polling runnable dismisses the loading dialog once playback moves past stopPosition. The
 * static stopPosition and videoState fields are shared by every instance and are reset on back or
 * destroy.
 */
package com.belrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PlayerActivity extends Activity {

	/**
	 * URL pieces are assembled inside CallMediaPathThread.run from string resources and the
	 * encoded IDs.
	 */
	private static String xmlRoot = "";
	private static String xmlURL = "";
	private static String xmlParam = "";

	private static String webHost = "";
	private static String webDomain = "";

	/**
	 * Written by the worker thread before message 0 is sent, then read by playVideo on the main
	 * thread.
	 */
	private static String videoPath = null;

	/**
	 * Playback position in milliseconds, saved in onPause and restored in onResume; the poller
	 * also compares against it to decide when loading is over.
	 */
	private static int stopPosition = 0;
	private static int startPosition = 0;
	/**
	 * Becomes true once onPrepared starts playback; it gates both the poller and the restart in
	 * onResume.
	 */
	private static boolean videoState = false;

	private Runnable rPlayer;
	private Handler handlerPlayer;
	private VideoView mainVideo = null;
	private ProgressDialog pProgress;

	private AudioManager audio = null;
	private String fixedFolder = "";
	private String fixedCourseID = "";
	private String courseID = "";
	private String lectureID = "";
	private String base64courseID = "";
	private String base64lectureID = "";

	ArrayList<String> returnXML;  
	/**
	 * Stays -1 until the response's result code is parsed.
	 */
	int addApiResult = -1;

	/**
	 * Message codes: 0 plays the video, 1 is a media error, 2 is a search failure and 3 is a
	 * network failure; every dialog's button dismisses the progress dialog and finishes. The
	 * isFinishing check keeps dialogs off a closing window.
	 */
	Handler pHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			if (msg.what == 0) {
				playVideo();
			} else if (msg.what == 1) {
				final AlertDialog.Builder ad = new AlertDialog.Builder(PlayerActivity.this);
				String title = getResources().getString(R.string.alt_mediaerror_title);
				String message = getResources().getString(R.string.alt_mediaerror_content);
				String buttonName = getResources().getString(R.string.btn_ok);

				ad.setTitle(title);
				ad.setMessage(message);
				ad.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pProgress.dismiss();
						finish();
					}
				});
				ad.show();
			} else if (msg.what == 2) {
				final AlertDialog.Builder ad = new AlertDialog.Builder(PlayerActivity.this);
				String title = getResources().getString(R.string.alt_search_title);
				String message = getResources().getString(R.string.alt_search_content);
				String buttonName = getResources().getString(R.string.btn_ok);

				ad.setTitle(title);
				ad.setMessage(message);
				ad.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pProgress.dismiss();
						finish();
					}
				});
				ad.show();
			} else if (msg.what == 3) {
				final AlertDialog.Builder ad = new AlertDialog.Builder(PlayerActivity.this);
				String title = getResources().getString(R.string.str_network_delay_title);
				String message = getResources().getString(R.string.str_network_delay);
				String buttonName = getResources().getString(R.string.btn_ok);

				ad.setTitle(title);
				ad.setMessage(message);
				ad.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pProgress.dismiss();
						finish();
					}
				});
				ad.show();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_main);
		// Stays up until the poller sees playback advance, or an error path dismisses it.
		pProgress = ProgressDialog.show(PlayerActivity.this, "", getResources().getString(R.string.str_loading));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		courseID = extras.getString("courseID");
		lectureID = extras.getString("lectureID");

		fixedFolder = getResources().getString(R.string.fixedFolder);
		fixedCourseID = getResources().getString(R.string.fixedCourseID);

		webHost = getResources().getString(R.string.webHostNmae);
		webDomain = getResources().getString(R.string.webDomainNmae);

		mainVideo = (VideoView) findViewById(R.id.videoView);

		// A missing extra yields null, which passes these empty-string checks but then fails the
		// equals against fixedCourseID, so it ends in the toast branch.
		if (!"".equals(courseID) && !"".equals(lectureID)) {
			if (fixedCourseID.equals(courseID) == true) {
				base64courseID = Base64Crypto.getBase64encode(courseID);
				base64lectureID = Base64Crypto.getBase64encode(lectureID);

				// audio is assigned only on this branch, which is the only one that goes on to
				// play.
				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				// Thread Call
				CallMediaPathThread thread = new CallMediaPathThread();
				thread.start();
			} else {
				Toast.makeText(PlayerActivity.this, getResources().getString(R.string.alt_nomatch_content), Toast.LENGTH_SHORT).show();
				pProgress.dismiss();
				finish();
			}
		} else {
			final AlertDialog.Builder ad = new AlertDialog.Builder(PlayerActivity.this);
			String title = getResources().getString(R.string.alt_access_title);
			String message = getResources().getString(R.string.alt_access_content);
			String buttonName = getResources().getString(R.string.btn_ok);

			ad.setTitle(title);
			ad.setMessage(message);
			ad.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pProgress.dismiss();
					finish();
				}
			});
			ad.show();
		}
	}

	public void playVideo() {
		try {
			MediaController mediaController = new MediaController(PlayerActivity.this);
			mediaController.setAnchorView(mainVideo);
			mainVideo.setMediaController(mediaController);

			mainVideo.setVideoURI(Uri.parse(videoPath));
			mainVideo.requestFocus();

			handlerPlayer = new Handler();
			// Reposts itself every 500 ms until onDestroy removes it. Example: resumed with
			// stopPosition 12000, the dialog closes on the first tick where the position reads
			// above 12000, such as 12500.
			rPlayer = new Runnable() {
				@Override
				public void run() {
					if (videoState == true) {
						startPosition = mainVideo.getCurrentPosition();
						if (startPosition > stopPosition) {
							pProgress.dismiss();
						}
					}
					handlerPlayer.postDelayed(this, 500);
				}
			};

			// The first tick runs synchronously, and each tick schedules the next.
			rPlayer.run();

			// Playback starts only after the source is prepared; setting videoState here lets the
			// poller begin checking positions.
			mainVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					if (mainVideo != null && !mainVideo.isPlaying()) {
						mainVideo.start();
						videoState = true;
					}
				}
			});

			mainVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoState = true;
				}
			});

		} catch (Exception e) {
			pProgress.dismiss();
			videoState = false;
			Toast.makeText(PlayerActivity.this, "Video Play Error :" + e.toString(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void onPause() {
		super.onPause();
		// Captured before pausing so onResume can seek back to the same point.
		stopPosition = mainVideo.getCurrentPosition();
		mainVideo.pause();
	}

	public void onResume() {
		super.onResume();
		// If playback had started, a fresh loading dialog replaces the old one and stays up until
		// the poller sees the position pass stopPosition.
		mainVideo.seekTo(stopPosition);
		if (videoState == true) {
			pProgress.dismiss();
			pProgress = ProgressDialog.show(PlayerActivity.this, "", getResources().getString(R.string.str_loading));
			mainVideo.start();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop and clears the shared statics so the next instance starts from 0.
		if (handlerPlayer != null) handlerPlayer.removeCallbacks(rPlayer);
		stopPosition = 0;
		videoState = false;
	}

	/**
	 * Every key is reported as handled, including ones not listed, so their default behaviour
	 * never runs. Volume keys change the music stream and show the system volume UI.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			pProgress.dismiss();
			stopPosition = 0;
			videoState = false;
			finish();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		}
		return true;
	}

	class CallMediaPathThread extends Thread {

		public void run() {
			try {
				xmlRoot = "http://" + webHost + "." + webDomain + "/" + fixedFolder;
				xmlURL = xmlRoot + "/smart_path.asp";
				xmlParam = "courseID=" + base64courseID + "&lectureID=" + base64lectureID;

				URL url = new URL(xmlURL);
				URLConnection conn = url.openConnection();
				// With output enabled, an HTTP URLConnection sends the parameters as a POST body.
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(xmlParam);
				wr.flush();
				// The response is read only after the body has been written and flushed; each line
				// is collected for the parser.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				returnXML = new ArrayList<String>();
				while (true) {
					String temp = br.readLine();
					if (temp == null) {
						break;
					} else {
						returnXML.add(temp);
					}
				}
				wr.close();
				br.close();

				String resultCode = WizSafeParser.xmlParser_String(returnXML, "<RESULT_CD>");
				// A missing or non-numeric code makes parseInt throw, which lands in the catch and
				// sends message 3.
				addApiResult = Integer.parseInt(resultCode);

				// Code 0 stores the path and plays it, and 1 reports a media error. Code 2 and any
				// other value both send message 2.
				if (addApiResult == 0) {
					videoPath = WizSafeParser.xmlParser_String(returnXML, "<vedioPath>");
					pHandler.sendEmptyMessage(0);
				} else if (addApiResult == 1) {
					pHandler.sendEmptyMessage(1);
				} else if (addApiResult == 2) {
					pHandler.sendEmptyMessage(2);
				} else {
					pHandler.sendEmptyMessage(2);
				}

			} catch (Exception e) {
				// Any failure in connecting, reading or parsing shows the network-delay dialog.
				pHandler.sendEmptyMessage(3);
			}
		}
	}
}
