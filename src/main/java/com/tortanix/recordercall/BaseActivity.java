/*
 * Gives the screens three shared helpers: a progress dialog kept in a field so a later call can
 * dismiss it, a header menu button that opens the black list screen, and a banner ad that is added
 * to a given container and then asked to load.
 */
package com.tortanix.recordercall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shared by the screens: the progress dialog, the header's menu button and the banner ad.
 */
public class BaseActivity extends Activity {

	/**
	 * Holds only the dialog from the latest showProgress call, and that is the one dismissDialog
	 * closes.
	 */
	ProgressDialog progressDialog;

	public Activity getActivity() {
		return this;
	}

	public void showProgress(String message) {
		progressDialog = ProgressDialog.show(this, null, message);
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void initMenu(boolean show) {
		View imgMenu = findViewById(R.id.imgMenu);
		imgMenu.setVisibility(show ? View.VISIBLE : View.GONE);
		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BlackListActivity.class));
			}
		});
	}

	/**
	 * layoutId must name a ViewGroup in the current content view, and the banner goes after any
	 * children it already has.
	 */
	public void initAd(int layoutId) {
		AdView adView = new AdView(this);
		((ViewGroup) findViewById(layoutId)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
