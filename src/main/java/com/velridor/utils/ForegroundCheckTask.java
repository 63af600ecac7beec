/*
 * Checks on a background thread whether this app's own process is in the foreground.
 * doInBackground takes the first Context passed to execute, switches to its application context
 * and scans the ActivityManager's running processes, and the answer arrives as the task's Boolean
 * result.
 */
package com.velridor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

	@Override
    	protected Boolean doInBackground(Context... params) {
    		final Context context = params[0].getApplicationContext();
    		return isAppOnForeground(context);
    		}
    
    private boolean isAppOnForeground(Context context) {
    		boolean isOnForeground = false;
    		
    		ActivityManager activityManager =
    				(ActivityManager) context.getSystemService(
    				Context.ACTIVITY_SERVICE);
    		
    		List<ActivityManager.RunningAppProcessInfo> appProcesses =
    				activityManager.getRunningAppProcesses();  
    		
    		// A null process list counts as not in the foreground.
    		if (appProcesses == null) { 
    			return false;
    			} 
    		
    		final String packageName = context.getPackageName();
    		
    		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
    			
    			// The process name must equal the package name exactly, so a separately named
    			// process of the app never matches.
    			if (appProcess.importance ==
    					ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
    					appProcess.processName.equals(packageName)) {
    				isOnForeground = true;
    				break;             
    				}         
    			} 
    		return isOnForeground;     
    	}
    }
