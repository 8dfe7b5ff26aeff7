/*
 * Main screen listing recorded calls. init loads CallRec items on a worker thread, adds them on
 * the UI thread, sends a local "app_update" broadcast and hides the spinning refresh icon. Tapping
 * a row opens CallDetailActivity with that CallRec serialized as JSON. A row's "more" view carries
 * its CallRec in the view tag and opens a quick-action menu to share the file or delete it after
 * confirmation. Back exits only when ExitStrategy allows it.
 */
package com.tortanix.recordercall;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tortanix.recordercall.quickaction.ActionItem;
import com.tortanix.recordercall.quickaction.QuickAction;
import com.tortanix.recordercall.utils.CallListAdapter;
import com.tortanix.recordercall.utils.CallRec;
import com.tortanix.recordercall.utils.ExitStrategy;
import com.tortanix.recordercall.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	/**
	 * Given to each ActionItem and compared in the click handler; they only need to be distinct.
	 */
	public static final int ID_DELETE = 3;
	public static final int ID_SHARE = 2;

	ListView lvCallList;
	CallListAdapter adapter;
	QuickAction quickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();

		initMenu(true);
		initAd(R.id.adLayout);
	}

	private void init() {
		// The adapter attaches moreClickListener to each row, and that listener expects the
		// clicked view's tag to be the row's CallRec.
		adapter = new CallListAdapter(getActivity(), moreClickListener);
		lvCallList = (ListView) findViewById(R.id.lvCallList);
		lvCallList.setLayoutAnimation(Utils
				.getRowFadeSpeedAnimation(getActivity()));
		lvCallList.setOnItemClickListener(itemClickListener);
		lvCallList.setAdapter(adapter);

		// Background work
		showProgressIcon();
		new Thread() {
			public void run() {
				// The recording list is built off the main thread; the adapter is filled back on
				// the UI thread.
				final ArrayList<CallRec> files = Utils.getRecCallList(
						getActivity(), true, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(files);

						// Sent only after the adapter is filled, and delivered only to receivers
						// inside this process.
						LocalBroadcastManager.getInstance(getActivity())
								.sendBroadcast(new Intent("app_update"));

						hideProgressIcon();
					}
				});
			}
		}.start();
	}

	/**
	 * Spins the refresh icon as a busy sign. Any exception, such as the layout lacking imgRefresh,
	 * is printed and ignored.
	 */
	public void showProgressIcon() {
		try {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rotate);

			ImageView btnHeaderRefresh = (ImageView) findViewById(R.id.imgRefresh);
			btnHeaderRefresh.setVisibility(View.VISIBLE);
			btnHeaderRefresh.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgressIcon() {
		try {
			ImageView btnHeaderRefresh = (ImageView) findViewById(R.id.imgRefresh);
			btnHeaderRefresh.clearAnimation();
			btnHeaderRefresh.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAction(View v, final CallRec callrec) {
		// Built again on each tap and kept in a field, so the listener can look up the chosen item
		// by position.
		quickAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);

		quickAction.hideArrows();

		quickAction.addActionItem(new ActionItem(ID_DELETE, "Delete", null));
		quickAction.addActionItem(new ActionItem(ID_SHARE, "Share or Export",
				null));

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						final ActionItem actionItem = quickAction
								.getActionItem(pos);

						try {
							// share...
							if (actionItem.getActionId() == ID_SHARE) {
								share(callrec.file);
							}

							// delete...
							if (actionItem.getActionId() == ID_DELETE) {
								Utils.showDialog(getActivity(),
										"Are you sure?",
										"This recording will be deleted. Do you want to continue?",
										"Delete", "Cancel",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The dialog is taken from the button's tag so the
												// button can dismiss it.
												final Dialog dialog = (Dialog) v
														.getTag();
												dialog.dismiss();
												// The row is removed, by callDet._id, only after the
												// file is deleted from storage.
												if (callrec.file.delete()) {
													Toast.makeText(getActivity(),
															"Deleted", Toast.LENGTH_LONG)
															.show();
													adapter.remove(callrec.callDet._id);
												} else {
													Toast.makeText(getActivity(),
															"Failed to delete",
															Toast.LENGTH_LONG).show();
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final Dialog dialog = (Dialog) v
														.getTag();
												dialog.dismiss();
											}
										}, false);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		quickAction.show(v);
	}

	private void share(File file) {
		Uri uri = Uri.fromFile(file);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Sound File"));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The first press calls startExitDelay(3000L) and shows a hint. The activity closes only
		// when ExitStrategy.canExit() reports true.
		if (ExitStrategy.canExit()) {
			super.onBackPressed();
		} else {

			ExitStrategy.startExitDelay(3000L);
			Toast.makeText(getActivity(), getString(R.string.exit_msg),
					Toast.LENGTH_SHORT).show();
		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), CallDetailActivity.class);
			// Serialized under "call_details", which CallDetailActivity.initIntentParams parses
			// back into a CallRec.
			intent.putExtra("call_details", new Gson().toJson(
					adapter.getItem(position), CallRec.class));
			startActivity(intent);
		}
	};

	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final CallRec callrec = (CallRec) v.getTag();
			// Views without a CallRec tag are ignored.
			if (callrec != null) {
				showAction(v, callrec);
			}
		}
	};
}
