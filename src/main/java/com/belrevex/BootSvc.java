/*
 * Background service that runs a question check when a mobile or Wi-Fi network is up. It posts the
 * phone number, device ID, course ID and last stored checkIDX to question_check.asp on a worker
 * thread. A result code of 1 saves the returned checkIDX to the UserRegInfo preferences, and
 * pHandler replaces the notification with one showing the question title. onCreate cancels the
 * restart alarm and onDestroy arms it, so after the service is destroyed BRcvr restarts it every
 * ten seconds. The worker and the handler share checkIDX, QuestionTitle and the request fields
 * built in onCreate.
 */
package com.belrevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class BootSvc extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
//	
//	Api를 호출할 쓰레드 선언
//	
	
	CallQuestionCheckThread thread;


//	
//	어플리케이션 실행시 초기화 정보 지정
//	    
	public int noti_id = 0;
	private String fixedFolder = "";
	/**
	 * These are static, so every instance and the worker thread see the values set by the most
	 * recent onCreate.
	 */
	private static String mediaHost = "";
	private static String mediaDomain = "";
	
	private static String xmlURL = "";
	private static String xmlParam = "";
	private String fixedCourseID = "";
	private String userPhone = "";
	private String userDeviceId = "";
	private String checkIDX = "";
	private String QuestionTitle = "";

	/**
	 * The worker thread fills this with the response body, one list entry per line.
	 */
	ArrayList<String> returnXML;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Cancels any repeating alarm left by an earlier onDestroy. This way the alarm only runs
		// while no instance of the service is alive.
		unregisterRestartAlarm();
		
		fixedFolder = getResources().getString(R.string.fixedFolder);
		fixedCourseID = getResources().getString(R.string.fixedCourseID);
		mediaHost = getResources().getString(R.string.mediaHostNmae);
		mediaDomain = getResources().getString(R.string.mediaDomainNmae);
		
		//네트워크 연결 상태 확인
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isMobileAvailable = false;
		try {
		    // getNetworkInfo may return null for a network type the device lacks. The empty catch
		    // then leaves the flag false.
		    isMobileAvailable = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		} catch (Exception e) { }

		boolean isWifiAvailable = false;
		try {
		    isWifiAvailable = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		} catch (Exception e) { }
		
		//네트워크 연결 상태가 정상일 경우
		if (isMobileAvailable || isWifiAvailable) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			userPhone = tm.getLine1Number();
			userDeviceId = tm.getDeviceId();
			
			// This is empty on the first run. The server receives an empty checkIDX until a
			// response with code 1 has been saved.
			checkIDX = getPreferences("checkIDX");
		
			xmlURL = "http://"+mediaHost+"."+mediaDomain+":3230"+"/"+fixedFolder+"/question_check.asp";
			// Only the phone number is URI-encoded here. The other values are appended as they
			// are.
			xmlParam = "userPhone="+Uri.encode(userPhone)+"&userDeviceId="+userDeviceId+"&courseID="+fixedCourseID+"&checkIDX="+checkIDX;
			
			//쓰레드 시작
			thread = new CallQuestionCheckThread();
			// The network call runs off the main thread, and its outcome comes back as a message
			// to pHandler.
			thread.start();	
		}
	}

	
//	
//	저장된 Preferences를 가져오는 함수
//	
	private String getPreferences(String ID){
		SharedPreferences pref = getSharedPreferences("UserRegInfo", Activity.MODE_PRIVATE);
		return pref.getString(ID, "");
	}
	
//	
//	Preferences를 저장할 때 사용
//	
	private void savePreferences(String ID, String VALUE){
		SharedPreferences pref = getSharedPreferences("UserRegInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(ID, VALUE);
		// commit writes synchronously, so the new index is stored before the worker sends message
		// 1.
		editor.commit();
	}
	
//	
//	전에 저장된 Preferences를 삭제할 때 사용
//	
	private void removePreferences(String ID){
		SharedPreferences pref = getSharedPreferences("UserRegInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(ID);
		editor.commit();
	}
	

	
//	
//	어플리케이션 종료시 부팅상태를 확인할 수 있도록 서비스를 살려두기 위한 부분
//	

	@Override
	public void onDestroy() {
		// Arms the restart alarm before teardown so that BRcvr can bring the service back.
		registerRestartAlarm();
		super.onDestroy();
	}
	
	void registerRestartAlarm(){  
		 Intent intent  =   new  Intent(BootSvc. this ,BRcvr. class );  
		 intent.setAction(BRcvr.ACTION_RESTART_PERSISTENTSERVICE);  
	 
		// Uses the same explicit intent, action and request code 0 as unregisterRestartAlarm, so
		// both methods refer to the same PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(BootSvc. this , 0 , intent, 0 );  
	 
		long firstTime = SystemClock.elapsedRealtime();  
		// The first broadcast fires 1000 ms after now, then repeats every 10 * 1000 = 10000 ms on
		// the elapsed-time clock. ELAPSED_REALTIME does not wake a sleeping device.
		firstTime += 1000;    // 1 second   
	 
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);  
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 10 * 1000, sender);  
		} 
	
	void unregisterRestartAlarm(){  
		 Intent intent  =   new  Intent(BootSvc. this ,BRcvr. class );  
		 intent.setAction(BRcvr.ACTION_RESTART_PERSISTENTSERVICE);  
		PendingIntent sender = PendingIntent.getBroadcast(BootSvc. this , 0 , intent, 0 );  
	 
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);  
		am.cancel(sender);
		} 
	    
	

	/**
	 * Holds the last parsed result code, and stays -1 until a response has been parsed.
	 */
	int addApiResult = -1;
//	
//	Api의 결과값을 받아서 처리
//	
	Handler pHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 전송성공
			if(msg.what == 1) {
				// noti_id is always 0, so removing and re-adding under that id keeps at most one
				// question notification showing.
				CNotification.removeNotification(BootSvc.this, noti_id);
				
				Intent intent = new Intent(BootSvc.this,MainActivity.class);
			    // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity on top of its
			    // task instead of stacking a new one.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
				//(Context, Intent객채, 알림 아이디, 아이콘 이미지 아이디, 타이틀 스트링, 컨텐츠 타이틀, 컨텐츠 스트링)
				CNotification.addNotification(BootSvc.this, intent, noti_id, R.drawable.icon, getResources().getString(R.string.title_activity_main), getResources().getString(R.string.str_question_title), QuestionTitle);
							
			}
		}
	};

	
//	
//	Api를 호출하는 Thread
//	
	class CallQuestionCheckThread extends Thread {
 		
 		@Override
 		public void run() {
 			try {
				URL url = new URL(xmlURL);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(xmlParam);
				wr.flush();
		
				
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				String temp;
			    returnXML = new ArrayList<String>();
			    	
				while(true) {
					temp = br.readLine();
					if(temp==null) break;
					returnXML.add(temp);
				}
				wr.close();
				br.close();
				
		        String resultCode = WizSafeParser.xmlParser_String(returnXML, "<RESULT_CD>");
		    	// A non-numeric code makes parseInt throw. The catch below then sends message 0,
		    	// which the handler ignores just as it ignores any code other than 1.
		    	addApiResult = Integer.parseInt(resultCode);
		    	if(addApiResult==1){
		    		checkIDX = WizSafeParser.xmlParser_String(returnXML, "<checkIDX>");
		    		QuestionTitle = WizSafeParser.xmlParser_String(returnXML, "<QuestionTitle>");
		    		
		    		// Removing and then saving replaces the stored index. The next onCreate sends
		    		// this value as checkIDX.
		    		removePreferences("checkIDX");
		    		savePreferences("checkIDX", checkIDX);
		    		
		    		pHandler.sendEmptyMessage(1);
		    	}else {
		    		pHandler.sendEmptyMessage(0);
		    	}
			} catch (Exception e) {
				pHandler.sendEmptyMessage(0);
			}
 		}
 	}
	
}
