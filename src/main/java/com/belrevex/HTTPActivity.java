/*
 * Activity that checks the courseID and lectureID extras against the fixed course ID. On a worker
 * thread it then posts their Base64 forms to smart_http.asp and reads back a media path. The
 * worker reports through pHandler: message 0 loads the path into the configured WebView, 1 is a
 * media error, 2 covers lookup failures and unknown codes, and 3 covers exceptions. Each failure
 * dialog dismisses the progress dialog and finishes the activity. hubWebViewClient keeps
 * navigation on the web host, hides the progress dialog once a page starts, and offers to close or
 * relaunch when loading fails.
 */
package com.belrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HTTPActivity extends Activity {

	/**
	 * These are static, so all instances share them. The worker thread writes the URL fields and
	 * videoPath, and the handler reads videoPath.
	 */
	private static String webHost = "";
	private static String webDomain = "";
	private static String xmlRoot = "";
	private static String xmlURL = "";
	private static String xmlParam = "";
	
	private static String videoPath = null;
		
	private WebView smartWebView = null;
	private AudioManager audio = null;
	ArrayList<String> returnXML;
	
	private ProgressDialog pProgress;
	
	private String fixedFolder = "";
	private String fixedCourseID = "";
	
	private String courseID = "";
	private String lectureID = "";
	private String base64courseID = "";
	private String base64lectureID = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   // 타이틀바쇠기
		setContentView(R.layout.http_main);
		
		// 로딩 진행표시창
		pProgress = ProgressDialog.show(this, "", getResources().getString(R.string.str_loading));

		// 전달인자 처리
		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		// A missing extra gives null. null is not equal to "", so it passes the empty check below
		// and then fails the course match, which takes the mismatch branch.
		courseID = extras.getString("courseID");
		lectureID = extras.getString("lectureID");
		
		fixedFolder = getResources().getString(R.string.fixedFolder);
		fixedCourseID = getResources().getString(R.string.fixedCourseID);
		webHost = getResources().getString(R.string.webHostNmae);
		webDomain = getResources().getString(R.string.webDomainNmae);
		
		if(!"".equals(courseID) && !"".equals(lectureID)) {				
			// Only the course ID stored in resources is accepted. Any other ID shows a toast and
			// closes the activity.
			if(fixedCourseID.equals(courseID)){
				
				// Each ID is URL-encoded and then Base64-encoded. With Base64.DEFAULT, the
				// trailing line break becomes part of the value sent to the server.
				base64courseID = Base64Crypto.getBase64encode(courseID);
				base64lectureID = Base64Crypto.getBase64encode(lectureID);

				// audio is assigned only on this branch, and onKeyDown uses it for the volume
				// keys.
				audio = (AudioManager)getSystemService(AUDIO_SERVICE);
				
				smartWebView = (WebView)findViewById(R.id.httpWebView);				
				// The client is installed before any page loads, so every later link goes through
				// hubWebViewClient.
				smartWebView.setWebViewClient(new hubWebViewClient());
				
				//CMS 미디어 경로 얻어오기
				CallMediaPathThread thread = new CallMediaPathThread();
				// The request runs off the UI thread. playWebView and loadUrl happen later on the
				// main thread, in pHandler.
				thread.start();			
						
		    // courseID 불일치  예외처리	
		   } else {
	    	    Toast.makeText(this, getResources().getString(R.string.alt_nomatch_content), Toast.LENGTH_SHORT).show();
	    	    pProgress.dismiss();
	    	    finish();
		   	}
			
		// 미디어 코스정보 미지정 예외처리
		}else{
			
			// Shown when the course or lecture extra is an empty string. Its only button dismisses
			// the progress dialog and closes the activity.
			AlertDialog.Builder ad = new AlertDialog.Builder(HTTPActivity.this);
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
	
	//WebView 초기화 함수
	public void playWebView(){
		// Called from the handler just before loadUrl, so these settings are in place for the
		// media page.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
			
		WebSettings ws = smartWebView.getSettings();
		ws.setSaveFormData(true);
		// setSavePassword and setPluginsEnabled are deprecated WebSettings calls; the class-level
		// @SuppressWarnings covers them.
		ws.setSavePassword(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setJavaScriptEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		// LOAD_NO_CACHE fetches every resource from the network and ignores any cached copy.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setUseWideViewPort(true);
		ws.setBlockNetworkImage(false);	    	
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setUserAgent(1);
		ws.setSupportMultipleWindows(true);
		ws.setPluginsEnabled(true);
		ws.setLoadWithOverviewMode(true);			
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	

	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}	

	/**
	 * 버튼 이벤트 처리
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {        
		
		// Returns true for every key, so all key-down events are consumed, including keys not
		// listed here, and super.onKeyDown never runs.
		switch(keyCode) {
	
			// Back Button
			case KeyEvent.KEYCODE_BACK:
				// Back dismisses the progress dialog in case it is still showing and then finishes
				// the activity.
				pProgress.dismiss();
			    finish();            
			    break;


			// Volum UP
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Always adjusts STREAM_MUSIC and shows the system volume UI, whatever audio the
				// page is playing.
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
				
			// Volum DOWN
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
		}

		return true;
	}
	
	/**
	 * Holds the last parsed result code, and stays -1 until a response has been parsed.
	 */
	int addApiResult = -1;
	Handler pHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The worker may report after the activity has started finishing. Returning early
			// avoids touching the WebView or showing a dialog on a closing activity.
			if(isFinishing()) return;
			// 전송성공
			if(msg.what == 0) {
				// On success the client's onPageStarted dismisses the progress dialog, not this
				// handler.
				playWebView();
				smartWebView.loadUrl(videoPath);
				
			// 전송실패( error 처리 )
			}else if(msg.what == 1) {
				AlertDialog.Builder ad = new AlertDialog.Builder(HTTPActivity.this);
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
				
			}else if(msg.what == 2) {
				AlertDialog.Builder ad = new AlertDialog.Builder(HTTPActivity.this);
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
			}else if(msg.what == 3) {
				AlertDialog.Builder ad = new AlertDialog.Builder(HTTPActivity.this);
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

	
	class CallMediaPathThread extends Thread {
		
		@Override
		public void run() {
			try {				
				// Built on the worker from fields that onCreate set before calling start().
				xmlRoot = "http://"+webHost+"."+webDomain+"/"+fixedFolder;

				xmlURL = xmlRoot + "/smart_http.asp";
				// Both values are already Base64 of URL-encoded text and are appended without
				// further encoding.
				xmlParam = "courseID="+base64courseID+"&lectureID="+base64lectureID;

				URL url = new URL(xmlURL);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(xmlParam);
				wr.flush();
		
				
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				String temp;
			    returnXML = new ArrayList<String>();
			    	
				// Reads until end of stream, so the list holds the whole response for the tag
				// parser.
				while(true) {
					temp = br.readLine();
					if(temp==null) break;
					returnXML.add(temp);
				}
				wr.close();
				br.close();
				
		        String resultCode = WizSafeParser.xmlParser_String(returnXML, "<RESULT_CD>");
		    	// If the RESULT_CD value cannot be parsed as an int, parseInt throws and the catch
		    	// sends message 3.
		    	addApiResult = Integer.parseInt(resultCode);
		    	
		    	// Codes map as follows: 0 is success with a path, 1 is a media error, and 2 or any
		    	// other code is a lookup failure. For example, a code of 5 sends message 2.
		    	if(addApiResult==0){
		    		// The tag must match the server response exactly, including its spelling.
		    		videoPath = WizSafeParser.xmlParser_String(returnXML, "<vedioPath>");
		    		pHandler.sendEmptyMessage(0);
		    		
		    	}else if(addApiResult==1) {
		    		pHandler.sendEmptyMessage(1);
		    	
		    	} else if(addApiResult==2) {
		    		pHandler.sendEmptyMessage(2);
		    	
		    	} else {
		    		pHandler.sendEmptyMessage(2);
		    	}

			} catch (Exception e) {
				// Any exception, whether from the network, the stream or parsing, becomes message
				// 3, the network delay dialog.
				pHandler.sendEmptyMessage(3);
			}
		}
	}	
	
	private class hubWebViewClient extends WebViewClient {
		
	     @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // only links on the web host are followed; all others are blocked
			 Uri uri = Uri.parse(url);
			 // An http link whose host equals webHost.webDomain, ignoring case, loads in this
			 // view. The same host over https, or any other host, is dropped.
			 if("http".equalsIgnoreCase(uri.getScheme()) && (webHost+"."+webDomain).equalsIgnoreCase(uri.getHost())) {
				 view.loadUrl(url);
		     } 
	         // Returns true in every case, so the WebView never navigates by itself, and blocked
	         // links do nothing.
	         return true;
	        }
	     
	     
	        @Override
	        public void onLoadResource(WebView view, String url) {
	        	
	            super.onLoadResource(view, url);
	        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is dismissed at both page start and page finish, so it closes as soon as
			// either one fires.
			pProgress.dismiss();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pProgress.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			// The dialog cannot be cancelled, so the user has to choose between ending and
			// restarting.
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(HTTPActivity.this);
			alert_confirm.setMessage(getResources().getString(R.string.str_network_error)).setCancelable(false).setPositiveButton(getResources().getString(R.string.str_network_error_end),
				    new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {	
				        		finish();
				        }
				    }).setNegativeButton(getResources().getString(R.string.str_network_error_restart),
				    new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {				       	
							// Reuses the launching intent, so the relaunched activity receives the
							// same courseID and lectureID extras.
							Intent intent = getIntent();
							// Zero transitions and FLAG_ACTIVITY_NO_ANIMATION suppress the closing
							// animation. The fade pair is set just before startActivity for the
							// relaunch.
							overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							// finish only schedules teardown, so startActivity can still be called
							// afterwards to open the fresh instance.
							finish();
							
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							startActivity(intent);
				        }
				    });
				AlertDialog alert = alert_confirm.create();
				                alert.show();
		}
	}	
}
