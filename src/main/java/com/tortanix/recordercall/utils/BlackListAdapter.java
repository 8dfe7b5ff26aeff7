/*
 * Shows each blocked entry in Android's two-line list row, with the name above the number.
 */
package com.tortanix.recordercall.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class BlackListAdapter extends ArrayAdapter<BlackList> {

	public BlackListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and fills text1 from toString. Both lines are
		// then overwritten here, so a null name shows an empty first line.
		View view = super.getView(position, convertView, parent);
		BlackList blackList = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(blackList.name);
		((TextView) view.findViewById(android.R.id.text2)).setText(blackList.number);
		return view;
	}
}
