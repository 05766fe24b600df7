/*
 * Keeps BlockService running: every 100 ms a timer checks whether BlockService is among the
 * running services and starts it if it is missing, while BlockService does the same check for this
 * service. START_STICKY asks the system to recreate the service after it is killed. onDestroy
 * cancels the timer and then starts the service again.
 */
package com.jaldezo.monitor.block;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BlockDamonService extends Service {  
private Timer timer;
@Override  
public IBinder onBind(Intent intent) {  
return null;  
}  
  
@Override  
public int onStartCommand(Intent intent, int flags, int startId) {  
	return Service.START_STICKY;

}  
  
@Override  
public void onCreate() {  
	super.onCreate();  
	Log.i("BlockDamonService","onCreate BlockDamonService");
	
	startForeground(0, new Notification());
	
	TimerTask task = new TimerTask() {  
	@Override  
		public void run() {  
			if (!BlockActivity.isServiceWork(BlockDamonService.this, "com.jaldezo.monitor.block.BlockService")) {
				Intent i =new Intent(BlockDamonService.this, BlockService.class);  
				startService(i); 
			}

			}  
	};  
	timer = new Timer();  
	// Zero initial delay, then a 100 ms period; each tick queries the full running-service list.
	timer.schedule(task, 0, 100);  
}  

@Override  
public void onDestroy() {  
	super.onDestroy();  
	// Stops the old timer thread before a new instance schedules its own.
	timer.cancel();
	Intent localIntent = new Intent(this, BlockDamonService.class);  
	startService(localIntent);  
	}  
}
