/*
 * Start-up screen that checks for a network connection and then asks a web service whether this
 * device may use the course. With neither mobile nor Wi-Fi connected, it offers quit or restart.
 * Otherwise it shows a progress dialog, Base64-encodes the phone number (or ANDROID_ID), the
 * device id and the course ID, and starts a background thread that posts them. The thread reads
 * RESULT_CD from the reply and sends a code to pHandler, which on the main thread either opens
 * MainActivity after 2 s or shows a dialog for a waiting, ended, unregistered or failed check.
 */
package com.belrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private ProgressDialog mProgress;
	
	/**
	 * Lines of the server reply, filled by the background thread and then passed to WizSafeParser.
	 */
	ArrayList<String> returnXML;
	
	/**
	 * Read from resources in onCreate; together with webDomain and fixedFolder it forms the
	 * address of the check request.
	 */
	private static String webHost = "";
	private static String webDomain = "";
	
	private String fixedFolder = "";
	private String fixedCourseID = "";
	
	private String userPhone = "";
	private String userDeviceId = "";
	
	private String base64userPhone = "";
	private String base64userDeviceId = "";
	private String base64fixedCourseID = "";
	
	/**
	 * Built on the main thread before the check thread starts, and read by that thread when it
	 * connects.
	 */
	private static String xmlURL = "";
	private static String xmlParam = "";
	
	/**
	 * Stays -1 until the reply has been parsed into a number.
	 */
	int addApiResult = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        fixedFolder = getResources().getString(R.string.fixedFolder);
        fixedCourseID = getResources().getString(R.string.fixedCourseID);
        
        webHost = getResources().getString(R.string.webHostNmae);
        webDomain = getResources().getString(R.string.webDomainNmae);
        
		// 네트워크 체크
        ConnectivityManager manager =
        		(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // mobile 네트워크 상태 확인
        boolean isMobile = false;
        // getNetworkInfo may return null for a network type the device lacks; the catch then
        // leaves the flag false.
        try{isMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();}
        catch(Exception e){      }
        
        // wifi 네트워크 상태 확인
        boolean isWifi = false;
        try{isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();}
        catch(Exception e){      }
        
        // mobile, wifi 둘다 연결되지 않은 경우
        if ( !isMobile && !isWifi ) {
    		
        	// The dialog can't be cancelled, so the user must pick either quit or restart.
        	AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
    		alert_confirm.setMessage(getResources().getString(R.string.str_network_error)).setCancelable(false)
    		.setPositiveButton(getResources().getString(R.string.str_network_error_end), 
    				new DialogInterface.OnClickListener() {
    				// 확인 클릭시
    				public void onClick(DialogInterface dialog, int which) {
    					
    					// 앱 종료
    					moveTaskToBack(true);
				        finish();
				        // Kills the whole process after finishing, so nothing else in the app
				        // keeps running.
				        android.os.Process.killProcess(android.os.Process.myPid());
    				}
    		}).setNegativeButton(getResources().getString(R.string.str_network_error_restart),
    				new DialogInterface.OnClickListener() {
    				// 취소 클릭시
    				public void onClick(DialogInterface dialog, int which) {
    					
    					// 앱 재 시작
    					Intent intent = getIntent();
    				    // Restarting reuses the launching intent with animations suppressed,
    				    // finishing this instance and starting a new one so the network check runs
    				    // again.
    				    overridePendingTransition(0, 0);
    					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    				    finish(); 
    				    
    				 	overridePendingTransition(android.R.anim.fade_in,
    						android.R.anim.fade_out);
    				    startActivity(intent);
    				 
    				}
    		});
    		
    		// 다이얼로그보기!
    		AlertDialog alert = alert_confirm.create();
    		alert.show();		
    		
        }else{
    		// Shown at the bottom of the screen without dimming behind it; it stays until pHandler
    		// or the timer task dismisses it.
    		mProgress = ProgressDialog.show(this, "", getResources().getString(R.string.alt_needto_wifi));
    		Window window = mProgress.getWindow();
    		WindowManager.LayoutParams wlp = window.getAttributes();
    		wlp.gravity = Gravity.BOTTOM;
    		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    		window.setAttributes(wlp);
    		
            // 전화번호, 기기고유번호
    		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null or an empty string; in that case both values are
            // replaced by ANDROID_ID.
            userPhone = tm.getLine1Number();
            userDeviceId = tm.getDeviceId();
            
            // 전화번호를 얻지 못하면 ANDROID_ID 사용
            if(userPhone == null || userPhone.equals("")){
            	userPhone = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            	userDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            
            // All three values are Base64-encoded with Base64Crypto before they go into the
            // request body.
            base64userPhone = Base64Crypto.getBase64encode(userPhone);
            base64userDeviceId = Base64Crypto.getBase64encode(userDeviceId);
            base64fixedCourseID = Base64Crypto.getBase64encode(fixedCourseID);

    		xmlURL = "http://"+ webHost +"."+ webDomain +"/"+ fixedFolder +"/smart_check.asp";
            // The request body is form-style key=value pairs: userNumber, userValue and courseID.
            xmlParam = "userNumber="+base64userPhone+"&userValue="+base64userDeviceId+"&courseID="+ base64fixedCourseID ;
    		
    		CallLectureStateCheckThread thread = new CallLectureStateCheckThread();
    		thread.start();
        }
    }
    
	/**
	 * Created on the main thread, so handleMessage runs there. Codes 0 (failure), 1 (allowed), 2
	 * (waiting), 3 (ended) and 9 (unregistered) each select a branch; nothing is done once the
	 * activity is finishing.
	 */
	Handler pHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
		   if(isFinishing()) return;
		   if(msg.what==0){
				// 프로그래스 대화상자 삭제!
				mProgress.dismiss();
				
				// alert박스 생성!
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(SplashActivity.this);
				alert_confirm.setMessage( getResources().getString(R.string.str_network_delay) )
				.setCancelable(false)
				.setPositiveButton( getResources().getString(R.string.str_network_error_end), 
						new DialogInterface.OnClickListener() {
						// 확인 클릭시
						public void onClick(DialogInterface dialog, int which) {
							mProgress.dismiss();
							
							// 앱 종료
							moveTaskToBack(true);
						    finish();
						    android.os.Process.killProcess(android.os.Process.myPid());
						}
				}).setNegativeButton( getResources().getString(R.string.str_network_error_restart),
						new DialogInterface.OnClickListener() {
						// 취소 클릭시
						public void onClick(DialogInterface dialog, int which) {
							mProgress.dismiss();
							// 앱 재 시작
							Intent intent = getIntent();
						    overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						    finish();
						    
						 	overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						    startActivity(intent);					 
						}
				});
				
				// 다이얼로그보기!
				AlertDialog alert = alert_confirm.create();
				alert.show();
				
		    }else if(msg.what==1){
		    	// The task runs on the Timer's own thread 2000 ms later, dismisses the progress
		    	// dialog and starts MainActivity with CLEAR_TOP.
		    	Timer timer = new Timer();
				TimerTask myTask = new TimerTask(){
					@Override
					public void run(){
						mProgress.dismiss();
						
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
					}
			     };
			     
				  // 2초 후 메인 화면으로 이동
			     timer.schedule(myTask, 2000 );
		    }else if(msg.what==2){
				// 프로그래스 대화상자 삭제!
				mProgress.dismiss();
				
				// 수강 대기중
				AlertDialog.Builder ad= new AlertDialog.Builder(SplashActivity.this);
				String title = getResources().getString(R.string.alt_standby_title);
				String message = getResources().getString(R.string.alt_standby_content);
				String buttonName = getResources().getString(R.string.btn_ok);
				
				// AlertDialog 에 각각 항목별로 등록 및 기능 이벤트 처리
				ad.setTitle(title);
				ad.setMessage(message);
				
				// The empty handler only closes the dialog, leaving the splash screen on display.
				ad.setNeutralButton( buttonName, 
						new DialogInterface.OnClickListener() {
						// 확인 클릭시
						public void onClick(DialogInterface dialog, int which) {
							
						}
				});
				
				ad.show();
				
		    }else if(msg.what==3){
		    	// 프로그래스 대화상자 삭제!
				mProgress.dismiss();
				
				// 수강 종료
				AlertDialog.Builder ad= new AlertDialog.Builder(SplashActivity.this);
				String title = getResources().getString(R.string.alt_ending_title);
				String message = getResources().getString(R.string.alt_ending_content);
				String buttonName = getResources().getString(R.string.btn_ok);
				
				// AlertDialog 에 각각 항목별로 등록 및 기능 이벤트 처리
				ad.setTitle(title);
				ad.setMessage(message);
				
				ad.setNeutralButton( buttonName, 
						new DialogInterface.OnClickListener() {
						// 확인 클릭시
						public void onClick(DialogInterface dialog, int which) {
							
						}
				});
				
				ad.show();
				
		    }else if(msg.what==9){
		    	mProgress.dismiss();
				
				// 기기 등록이 안됨
				AlertDialog.Builder ad= new AlertDialog.Builder(SplashActivity.this);
				String title = getResources().getString(R.string.alt_approval_title);
				String message = getResources().getString(R.string.alt_approval_content);
				String buttonName = getResources().getString(R.string.btn_ok);
				
				// AlertDialog 에 각각 항목별로 등록 및 기능 이벤트 처리
				ad.setTitle(title);
				ad.setMessage(message);
				
				// For an unregistered device, the only button closes the app.
				ad.setNeutralButton( buttonName, 
						new DialogInterface.OnClickListener() {
						// 확인 클릭시
						public void onClick(DialogInterface dialog, int which) {
							
							// 앱 종료
							moveTaskToBack(true); 
						    finish();
						    android.os.Process.killProcess(android.os.Process.myPid());
						}
				});
				
				ad.show();
		    }
		}
	};
	
	/*-------------------------------------------------------------
	 * 수강 상태 확인을 위한 웹서버 읽어오기
	 *-------------------------------------------------------------*/		
	class CallLectureStateCheckThread extends Thread {
		
		/**
		 * setDoOutput(true) makes the request a POST carrying xmlParam; the reply is read line by
		 * line as UTF-8. Any exception, including a network error or a non-numeric result that
		 * makes parseInt throw, sends code 0, which shows the network-delay dialog.
		 */
		public void run() {
			try {
				
				URL url = new URL(xmlURL);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(xmlParam);
				wr.flush();
				
				// The response is read only after the body has been written and flushed.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				returnXML = new ArrayList<String>();
				for (;;) {
					String temp = br.readLine();
					if ( temp == null )
						break;
					
					returnXML.add(temp);
				}
				wr.close();
				br.close();
				
				String resultCode = WizSafeParser.xmlParser_String(returnXML, "<RESULT_CD>");				
				addApiResult = Integer.parseInt(resultCode);
				
				// xml 읽고 다음 핸들러 생성!
				if(addApiResult==1){// -등록 정상
					pHandler.sendEmptyMessage(1);
				}else if(addApiResult==2){// -수강 대기 시작하기 전
					pHandler.sendEmptyMessage(2);
				}else if(addApiResult==3){// - 수강이 종료된후
					pHandler.sendEmptyMessage(3);
				}else if(addApiResult==9){// - 미등록
					pHandler.sendEmptyMessage(9);
				}else{// - 기타 오류
					// Any other result code sends 8.
					pHandler.sendEmptyMessage(8);
				}
				
			} catch (Exception e) {
				pHandler.sendEmptyMessage(0);
			}
		}
	}
}
