/*
 * Shows the list of blocked numbers and lets the user add one from the contacts app. The saved
 * list is read on a worker thread, then put into the adapter on the UI thread, where the progress
 * dialog is also dismissed. The add icon starts a contact pick with request code 100, and
 * onActivityResult handles that code. It reads the picked contact's first phone number, saves it
 * through Utils.addToBlackList and appends it to the visible list.
 */
package com.tortanix.recordercall;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortanix.recordercall.utils.BlackList;
import com.tortanix.recordercall.utils.BlackListAdapter;
import com.tortanix.recordercall.utils.Debug;
import com.tortanix.recordercall.utils.Utils;

import java.util.ArrayList;

public class BlackListActivity extends BaseActivity {

	/**
	 * Filled by both the initial background load and onActivityResult, and only ever changed on
	 * the UI thread.
	 */
	BlackListAdapter adapter;
	ListView lvCallList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);
		init();

		initAd(R.id.adLayout);
	}

	private void init() {

		((TextView) findViewById(R.id.tvTitleText)).setText(R.string.black_list);

		adapter = new BlackListAdapter(getActivity());
		lvCallList = (ListView) findViewById(R.id.lvCallList);
		lvCallList.setOnItemClickListener(itemClickListener);
		lvCallList.setAdapter(adapter);

		ImageView imgAddContact = (ImageView) findViewById(R.id.imgAddContact);
		imgAddContact.setOnClickListener(mContactPickListener);

		// Background work
		showProgress("Please wait....");
		// Utils.getBlackList runs off the main thread. The adapter and dialog must be touched on
		// the UI thread, so the result is handed back through runOnUiThread.
		new Thread() {
			public void run() {
				final ArrayList<BlackList> blackList = Utils.getBlackList(getActivity());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(blackList);
						dismissDialog();
					}
				});
			}
		}.start();

	}

	/**
	 * Row taps are accepted but do nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	View.OnClickListener mContactPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 100 must match the case in onActivityResult, or the picked contact is
			// ignored.
			startActivityForResult(intent, 100);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:

			if (resultCode == RESULT_OK) {
				try {
					// Queries the picked contact's URI. HAS_PHONE_NUMBER is read as text and
					// parsed, and a value of 0 leads to the "No number found" toast.
					Cursor cur = getContentResolver().query(data.getData(),
							null, null, null, null);
					cur.moveToFirst();
					Debug.e("", "cur.getCount() : " + cur.getCount());
					if (Integer.parseInt(cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						// Selects the phone rows for this contact's _ID. Only the first row is
						// read, so a contact with several numbers adds just one of them.
						Cursor pCur = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?",
								new String[] { cur
										.getString(cur
												.getColumnIndex(ContactsContract.Contacts._ID)) },
								null);
						Debug.e("", "pCur.getCount() : " + pCur.getCount());
						if (pCur.getCount() > 0) {
							pCur.moveToFirst();
							String number = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							Debug.e("", "number : " + number);
							BlackList blackList = new BlackList(getActivity(),
									number);
							// The entry is saved first and then added to the adapter, so it shows
							// at once without reloading the list.
							Utils.addToBlackList(getActivity(), blackList);
							adapter.add(blackList);
						}
						pCur.close();
					} else {
						Toast.makeText(getActivity(), "No number found",
								Toast.LENGTH_LONG).show();
					}
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

}
