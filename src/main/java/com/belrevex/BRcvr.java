/*
 * Starts BootSvc when its restart alarm broadcast arrives. After device boot it also starts
 * BootSvc, but only when the stored "how" preference is 1.
 */
package com.belrevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BRcvr extends BroadcastReceiver {
    public static final String ACTION_RESTART_PERSISTENTSERVICE = "ACTION.Restart.PersistentService";
      
    @Override  
    public void onReceive(Context context, Intent intent) {  
          
         // A broadcast with this action always starts the service, whatever mode is stored below.
         if(intent.getAction().equals(ACTION_RESTART_PERSISTENTSERVICE)) {  
             Intent i = new Intent(context, BootSvc.class);
             context.startService(i);  
         }  
         
         SharedPreferences pref = context.getSharedPreferences("Prefee1", context.MODE_PRIVATE);
         // A missing "how" key counts as 1, so starting on boot stays on until some other value is
         // saved under Prefee1.
         int howMode = pref.getInt("how", 1);
         
         if(howMode == 1) {	 //자동동작모드
	         if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {  
	              Intent i = new Intent(context, BootSvc.class);    
	              context.startService(i);  
	         } 
         }
    }  

}
