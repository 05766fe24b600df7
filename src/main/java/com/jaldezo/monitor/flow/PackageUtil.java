/*
 * Loads the list of installed applications once in the constructor and searches it by process
 * name. If loading fails the list stays null, and lookups then return null.
 */
package com.jaldezo.monitor.flow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class  PackageUtil {
	private List<ApplicationInfo> allAppList;
	
	public PackageUtil(Context context) {
	    try {
	         PackageManager PacMgr = context.getApplicationContext().getPackageManager();
	         // GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data.
	         allAppList = PacMgr.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	         
	         PacMgr.getInstalledPackages(0);
	
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public ApplicationInfo getApplicationInfo(String packagename){
		if (packagename != null && allAppList != null && allAppList.size() != 0) {
			for (ApplicationInfo tempInfo : allAppList) {
				// Matches processName, not packageName; the two differ when an app declares its
				// own process name.
				if (packagename.equals(tempInfo.processName))
					return tempInfo;
			}
		}
		return null;
	}
}
