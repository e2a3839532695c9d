/*
 * Plays one video full-screen and keeps a loading dialog up until playback really advances. The
 * path comes from the "vedioPath" intent extra or, for a VIEW intent, from the same-named query
 * parameter of the data URI; any other intent gets an alert that closes the activity. onCreate
 * calls playVideo, whose prepared listener starts playback and sets videoState. A 500 ms
 * self-reposting poll then dismisses the dialog once the position passes stopPosition. The
 * lifecycle methods save and restore the position through static fields, which are reset on every
 * exit path.
 */
package com.belrevex;

import android.annotation.SuppressLint;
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

public class VideoActivity extends Activity 
{
	/**
	 * Message code posted by startTimer; when it arrives, mTimerHandler clears mIsvideoPlay.
	 */
	private static final int MSG_TIMER_EXPIRED = 1;
	// 미디어 재생 대기 시간
	private static final int BACKKEY_TIMEOUT = 20;
	// 밀리초를 초로 변환한다.
	private static final int MILLIS_IN_SEC = 1000;

	// 플레이 할 path 주소
	private static String videoPath = null;
		
	private VideoView mainVideo = null;
	
	// 볼륨 키 조절을 위한 오디오 매니져
	private AudioManager audio = null;

	private ProgressDialog pProgress;

	/**
	 * Static, so these values outlive the instance; onDestroy, onBackPressed and the back key
	 * reset stopPosition and videoState to 0 and false.
	 */
	private static int stopPosition = 0;
	private static int startPosition = 0;
	private static boolean videoState = false;
	
	private Handler handlerPlayer;
	private Runnable rPlayer; 
	
	/**
	 * Set by the poll once playback passes stopPosition; cleared 20 s after onCreate by the timer
	 * message.
	 */
	private boolean mIsvideoPlay = false;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_main);
		
		// Shown before the path is read; the poll, the error paths, the alert buttons and the back
		// paths dismiss it.
		pProgress = ProgressDialog.show(VideoActivity.this, "", getResources().getString(R.string.str_loading));
		startTimer();
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		videoPath = (extras != null) ? extras.getString("vedioPath") : null;
		
		// An empty extra is treated the same as a missing one.
		if( videoPath == null || videoPath.equals("") )
		{
			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) 
			{
				Uri data = intent.getData();
				// If the data URI is null or has no query part to read, the exception leads to the
				// delay alert, whose button closes the activity.
				try{
					videoPath = data.getQueryParameter("vedioPath");
				}catch(Exception e){
					AlertDialog.Builder networkAD = new AlertDialog.Builder(VideoActivity.this);
					String title = getResources().getString(R.string.str_network_delay_title); 
					String message = getResources().getString(R.string.str_network_delay);  
					String buttonName = getResources().getString(R.string.btn_ok);
		  
					networkAD.setTitle(title);
					networkAD.setMessage(message);
					networkAD.setNeutralButton(buttonName, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							pProgress.dismiss();
							finish();
						}
					});
					networkAD.show();
				}
			}
			else
			{
				AlertDialog.Builder networkAD = new AlertDialog.Builder(VideoActivity.this);
				String title = getResources().getString(R.string.alt_search_title); 
				String message = getResources().getString(R.string.alt_search_content);  
				String buttonName = getResources().getString(R.string.btn_ok);
	  
				networkAD.setTitle(title);
				networkAD.setMessage(message);
				networkAD.setNeutralButton(buttonName, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						pProgress.dismiss();
						finish();
					}
				});
				networkAD.show();
			}
		}
		
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mainVideo = (VideoView) findViewById(R.id.videoView);

		playVideo();

		handlerPlayer = new Handler();
		rPlayer = new Runnable() {
			public void run() {
				if(videoState){
					startPosition = mainVideo.getCurrentPosition();
					// A position past stopPosition means frames are flowing after a start or
					// resume; e.g. after resuming at 42000 ms, the dialog stays until the position
					// reads above 42000.
					if (startPosition > stopPosition) {
						pProgress.dismiss();
						mIsvideoPlay = true;
					}
				}
				handlerPlayer.postDelayed(this, 500);  // 0.5초간격으로 스레드 실행
				}
		};
		// Starts the poll immediately. It reposts itself every 500 ms and does nothing until
		// onPrepared sets videoState.
		rPlayer.run();
	}
	
	private Handler mTimerHandler = new Handler() 
	{
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MSG_TIMER_EXPIRED:
				mIsvideoPlay = false;
				break;
			}
		}
	};
	
	private void startTimer() 
	{
		// Fires MSG_TIMER_EXPIRED after 1000 * 20 = 20000 ms.
		mTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, MILLIS_IN_SEC * BACKKEY_TIMEOUT);
	}

	public void playVideo() 
	{
		try {
			MediaController mediaController = new MediaController(VideoActivity.this);
			mediaController.setAnchorView(mainVideo);
			mainVideo.setMediaController(mediaController);
			mainVideo.setVideoURI(Uri.parse(videoPath));
			mainVideo.requestFocus();
			
			// Playback starts only once the stream is prepared; setting videoState is what lets
			// the poll begin checking positions.
			mainVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				public void onPrepared(MediaPlayer mediaPlayer) 
				{
					if( mainVideo != null)
					{
						if (!mainVideo.isPlaying()) 
						{
							mainVideo.start();
							videoState = true;
						}
					}
				}
			});
			
			// Reaching the end of the video closes the activity.
			mainVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer arg0) 
				{
					videoState = false;
					finish();
				}
			});
		}
		catch (Exception e) 
		{
			// Any failure in setup dismisses the dialog, shows the exception text and closes the
			// activity.
			pProgress.dismiss();
			videoState = false;
			Toast.makeText(VideoActivity.this, "Video Play Error :" + e.toString(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	public void onPause(){
	    super.onPause();
		stopPosition = mainVideo.getCurrentPosition(); //stopPosition is a int
		mainVideo.pause();
	}
	
	public void onResume(){
	    super.onResume();
    	// Seeks back to the saved point; if playback was running, a fresh loading dialog stays
    	// until the poll sees the position pass stopPosition.
    	mainVideo.seekTo(stopPosition);
    	if(videoState) {
    		pProgress.dismiss();
    		pProgress = ProgressDialog.show(VideoActivity.this, "", getResources().getString(R.string.str_loading));
			mainVideo.start();
    	}
	}
	
	@Override 
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops the self-reposting poll so it no longer reads the view after destruction.
		handlerPlayer.removeCallbacks(rPlayer);
		stopPosition = 0;
		videoState = false;
	}
	
	@Override  public void onBackPressed() 
	{
		pProgress.dismiss();
		stopPosition = 0;
		videoState = false;
		finish();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returns true for every key, so all keys are consumed here, including unlisted ones; the
		// volume keys step the music stream and show the system volume UI.
		switch (keyCode) {
		  case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		    break;
	
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		    break;	
		  case KeyEvent.KEYCODE_BACK:
		    // 백버튼 처리
			pProgress.dismiss();
			stopPosition = 0;
			videoState = false;
		    finish();
		    break;
		}
		return true;
	}
}
