package com.jaldezo.monitor.pagerdraggrid.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the live grid: the devices in its slots, in display order.
 */
public class Page {
	private List<DeviceInfo> items = new ArrayList<DeviceInfo>();

	public List<DeviceInfo> getItems() {
		return items;
	}

	public void addItem(DeviceInfo item) {
		items.add(item);
	}

	public DeviceInfo removeItem(int index) {
		return items.remove(index);
	}

	public void swapItems(int indexA, int indexB) {
		Collections.swap(items, indexA, indexB);
	}
}
