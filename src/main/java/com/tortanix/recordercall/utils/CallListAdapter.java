/*
 * Binds each recording to a call_row view with its title, its call start as day, month, year and
 * 12-hour time, and its duration. The more button sends clicks to one shared listener, which gets
 * the recording from the button's tag. remove(int) finds a row by id rather than by object.
 */
package com.tortanix.recordercall.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortanix.recordercall.R;

/**
 * Recording rows; the more button carries the row's CallRec as its tag.
 */
public class CallListAdapter extends ArrayAdapter<CallRec> {

	View.OnClickListener moreClickListener;

	public CallListAdapter(Context context, View.OnClickListener moreClickListener) {
		super(context, 0);
		this.moreClickListener = moreClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is none to reuse. Every text, tag and listener is then
		// set again, so a reused row never keeps an old recording. A callDuration of 90 shows as
		// 01:30.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.call_row, parent, false);
		}
		CallRec callRec = getItem(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(callRec.title);
		((TextView) convertView.findViewById(R.id.tvDate)).setText(Utils.format(
				callRec.callDet.callDate, "dd MMM yyyy hh:mm a"));
		((TextView) convertView.findViewById(R.id.tvDuration)).setText(DateUtils
				.formatElapsedTime(callRec.callDet.callDuration));
		View imgMore = convertView.findViewById(R.id.imgMore);
		imgMore.setTag(callRec);
		imgMore.setOnClickListener(moreClickListener);
		return convertView;
	}

	/**
	 * Drops the row whose callDet._id is id.
	 */
	public void remove(int id) {
		for (int i = 0; i < getCount(); i++) {
			// Stops at the first match. Ids from getRecCallList are scan positions, so they are
			// unique within one load.
			if (getItem(i).callDet._id == id) {
				remove(getItem(i));
				return;
			}
		}
	}
}
