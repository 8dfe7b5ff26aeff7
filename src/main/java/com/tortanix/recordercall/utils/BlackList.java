package com.tortanix.recordercall.utils;

import android.content.Context;

/**
 * A blocked number and the contact's display name for it, null when none is found.
 */
public class BlackList {

	public String number;
	public String name;

	public BlackList(Context context, String number) {
		this.number = number;
		name = Utils.getContactName(context, number);
	}
}
