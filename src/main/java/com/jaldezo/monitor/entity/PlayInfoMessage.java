/*
 * Carries a list of selected devices and an action code, which is one of the four constants for
 * starting or stopping live or playback viewing. The one-argument constructor begins with an empty
 * list, while the two-argument one keeps the caller's list as given.
 */
package com.jaldezo.monitor.entity;

import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;

import java.util.ArrayList;

public class PlayInfoMessage {
	public ArrayList<DeviceInfo> selectedInfo;
	public int ActionType;
	public static final int Play_Back = 0;
	public static final int Play_Live = 1;
	public static final int Stop_Live = 2;
	public static final int Stop_Back = 3;
	public PlayInfoMessage(int aType){
		selectedInfo = new ArrayList<DeviceInfo>();
		ActionType = aType;
	}
	
	public PlayInfoMessage(ArrayList<DeviceInfo> array,int aType){
		selectedInfo = array;
		ActionType = aType;
	}
}
