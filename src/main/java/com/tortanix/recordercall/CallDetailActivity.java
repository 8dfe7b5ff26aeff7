/*
 * Plays one call recording, described by a CallRec that arrives as JSON in the "call_details"
 * extra. initIntentParams must run before init, because init reads callRec to fill the labels and
 * create the MediaPlayer. The play, pause, stop and seek controls drive the player. A
 * MyCountDownTimer ticks once a second to move the seek bar and update the time label.
 * mMillisUntilFinished is shared by these handlers: it holds the playback position in milliseconds
 * and sets the timer length when playback resumes. An interstitial ad is loaded at start and
 * reloaded after each close, and it is shown on pause and on destroy.
 */
package com.tortanix.recordercall;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortanix.recordercall.utils.CallRec;
import com.tortanix.recordercall.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

public class CallDetailActivity extends BaseActivity {

	MediaPlayer mp;
	TextView tvCallDetTimer;
	SeekBar seekBar;
	ImageView imgPlay, imgStop, imgPause;
	MyCountDownTimer myCountDownTimer;
	/**
	 * Holds the playback position, not the time left. Timers run for duration minus this value, so
	 * a 90000 ms file resumed at 30000 gets a 60000 ms timer.
	 */
	long mMillisUntilFinished = 0;
	CallRec callRec;
	LinearLayout imgController;

	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_detail);

		mInterstitialAd = new InterstitialAd(this);

		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				// Loads a fresh ad once the shown one closes, so one can be ready for the next
				// pause or exit.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		initIntentParams();
		init();

		initMenu(true);
		initAd(R.id.adLayout);

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void initIntentParams() {
		try {
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("call_details")) {
				// Parses the JSON that MainActivity writes with Gson. If the extra is absent or
				// parsing fails, callRec stays null.
				callRec = new Gson().fromJson(
						getIntent().getStringExtra("call_details"),
						CallRec.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		TextView tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText("" + callRec.title);
		
		TextView tvCallDetDuration = (TextView) findViewById(R.id.tvCallDetDuration);
		// callDet may be null; in that case these labels keep their layout text.
		if (callRec.callDet != null) {
			tvCallDetDuration.setText(DateUtils.formatElapsedTime(callRec.callDet.callDuration));
		}
		
		TextView tvCallDetName = (TextView) findViewById(R.id.tvCallDetName);
		tvCallDetName.setText(callRec.title);
		
		TextView tvCallDetTime = (TextView) findViewById(R.id.tvCallDetTime);
		if (callRec.callDet != null) {
			tvCallDetTime.setText(Utils.format(callRec.callDet.callDate, "dd MMM yyyy hh:mm:ss a"));
		}
		
		TextView tvCallDetNumber = (TextView) findViewById(R.id.tvCallDetNumber);
		if (callRec.callDet != null) {
			tvCallDetNumber.setText(callRec.callDet.callNumber);
		}
		
		tvCallDetTimer = (TextView) findViewById(R.id.tvCallDetTimer);

		imgController = (LinearLayout) findViewById(R.id.imgController);
		// Kept hidden until initMediaPlayer succeeds in creating a player.
		imgController.setVisibility(View.GONE);

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

				// The seek bar counts seconds, so progress 45 seeks to 45000 ms. The timer is
				// rebuilt only while playing; when paused, the stored position sizes the timer on
				// the next play.
				mp.seekTo(seekBar.getProgress() * 1000);
				mMillisUntilFinished = seekBar.getProgress() * 1000;
				if (mp.isPlaying()) {
					myCountDownTimer.cancel();
					myCountDownTimer = new MyCountDownTimer(mp.getDuration()
							- mMillisUntilFinished, 1000);
					myCountDownTimer.start();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes from the current position, with a timer sized to the remaining time.
				if (!mp.isPlaying()) {
					mp.start();
					myCountDownTimer = new MyCountDownTimer(mp.getDuration()
							- mMillisUntilFinished, 1000);
					myCountDownTimer.start();
				}
			}
		});

		imgStop = (ImageView) findViewById(R.id.imgStop);
		imgStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After stop a MediaPlayer cannot start again without being prepared. Stop
				// therefore resets the position, releases the player and builds a new one.
				mMillisUntilFinished = 0;
				seekBar.setProgress(0);
				if (mp.isPlaying()) {
					myCountDownTimer.cancel();
					mp.stop();
				}
				mp.release();
				initMediaPlayer();
			}
		});

		imgPause = (ImageView) findViewById(R.id.imgPause);
		imgPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mp.isPlaying()) {
					myCountDownTimer.cancel();
					mp.pause();
					// Moves the bar to the exact paused position, since the last tick may lag by
					// up to a second.
					seekBar.setProgress(mp.getCurrentPosition() / 1000);

					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}
			}
		});

		initMediaPlayer();
	}

	private void initMediaPlayer() {

		try {
			// MediaPlayer.create returns null when the file cannot be prepared; in that case the
			// controls stay hidden.
			mp = MediaPlayer.create(getActivity(),
					Uri.fromFile(callRec.file));
			if (mp != null) {
				imgController.setVisibility(View.VISIBLE);
				// The maximum is in whole seconds, so a 125400 ms file gives a max of 125.
				seekBar.setMax(mp.getDuration() / 1000);
				tvCallDetTimer.setText(DateUtils.formatElapsedTime(mp
						.getDuration() / 1000));
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mpa) {
						// Resets the position so the next play gets a full-length timer.
						mMillisUntilFinished = 0;
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drives only the on-screen progress; the audio itself is played by mp.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mMillisUntilFinished = mp.getCurrentPosition();
			seekBar.setProgress(mp.getCurrentPosition() / 1000);
			// Elapsed time is the duration minus the timer's remaining time. For a 90000 ms file
			// resumed at 30000, the timer has 50000 ms left after 10 seconds, so the label reads
			// 00:40/01:30.
			tvCallDetTimer.setText(DateUtils
					.formatElapsedTime((mp.getDuration() - millisUntilFinished) / 1000)
					+ "/"
					+ DateUtils.formatElapsedTime(mp.getDuration() / 1000));
		}

		@Override
		public void onFinish() {
			// On finish the label shows only the total length.
			seekBar.setProgress(mp.getCurrentPosition() / 1000);
			tvCallDetTimer.setText(DateUtils
					.formatElapsedTime(mp.getDuration() / 1000));
		}
	}

	@Override
	public void onDestroy() {
		
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		
		try {
			// Releases the player and cancels the timer, since onTick reads mp on every tick.
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
				mp = null;
			}
			if (myCountDownTimer != null) {
				myCountDownTimer.cancel();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		finish();
	}

}
