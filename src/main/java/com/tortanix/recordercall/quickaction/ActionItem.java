/*
 * Holds one popup entry's id, label and icon; QuickAction reads the fields directly and reports
 * the id on a tap.
 */
package com.tortanix.recordercall.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup.
 */
public class ActionItem {

	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}
}
