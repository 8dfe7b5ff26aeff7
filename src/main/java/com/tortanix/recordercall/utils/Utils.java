/*
 * Holds helpers the screens share: scanning the recordings folder into sorted CallRec lists,
 * contact name lookup, a fade-in row animation, a two-button dialog, date formatting, and the
 * black list, stored as newline-separated numbers in private preferences. Number and start time
 * come from the file name alone. Contact names and durations are read only when details is true.
 * Lookup and metadata errors are caught, logged in debug builds, and turned into null or 0.
 */
package com.tortanix.recordercall.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/** A recording is named <number>_<call start in ms>.<extension>. */
	private static final Pattern REC_NAME = Pattern.compile("([^_]+)_(\\d+)\\.\\w+");

	/**
	 * Reads the RecorderCall folder of external storage. With details, the title is the contact's
	 * name (the number when there is none) and the duration is read from the file.
	 */
	public static ArrayList<CallRec> getRecCallList(Context context, boolean details,
			final boolean newestFirst) {
		ArrayList<CallRec> list = new ArrayList<CallRec>();
		File[] files = new File(Environment.getExternalStorageDirectory(), "RecorderCall")
				.listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the result is then
		// an empty list.
		if (files == null) {
			return list;
		}
		for (File file : files) {
			Matcher matcher = REC_NAME.matcher(file.getName());
			// Names without an underscore and a digit run, such as notes.txt, are skipped. A
			// folder whose name fits the pattern is kept.
			if (!matcher.matches()) {
				continue;
			}
			CallRec callRec = new CallRec();
			callRec.file = file;
			callRec.callDet = new CallRec.CallDet();
			// Ids are scan positions taken before sorting, so after the sort they need not match
			// list order.
			callRec.callDet._id = list.size();
			callRec.callDet.callNumber = matcher.group(1);
			callRec.callDet.callDate = Long.parseLong(matcher.group(2));
			callRec.title = callRec.callDet.callNumber;
			if (details) {
				String name = getContactName(context, callRec.callDet.callNumber);
				if (name != null) {
					callRec.title = name;
				}
				callRec.callDet.callDuration = getDuration(file);
			}
			list.add(callRec);
		}
		Collections.sort(list, new Comparator<CallRec>() {
			@Override
			public int compare(CallRec a, CallRec b) {
				// Long.compare sorts by ascending start time; negating it for newestFirst puts
				// 2000 ahead of 1000.
				int order = Long.compare(a.callDet.callDate, b.callDet.callDate);
				return newestFirst ? -order : order;
			}
		});
		return list;
	}

	/** In seconds, 0 when the file cannot be read. */
	private static long getDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			// The metadata duration is in ms, so 90000 becomes 90 s, and any part of a second is
			// dropped.
			return Long.parseLong(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
		} catch (Exception e) {
			Debug.e("Utils", e.toString());
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Debug.e("Utils", e.toString());
			}
		}
	}

	/** The contact's display name for the number, null when none is found. */
	public static String getContactName(Context context, String number) {
		try {
			Cursor cur = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			try {
				// Only the first match's name is used. A null cursor or a refused query ends in
				// the outer catch and returns null.
				return cur.moveToFirst() ? cur.getString(0) : null;
			} finally {
				cur.close();
			}
		} catch (Exception e) {
			Debug.e("Utils", e.toString());
			return null;
		}
	}

	public static LayoutAnimationController getRowFadeSpeedAnimation(Context context) {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(300);
		return new LayoutAnimationController(fadeIn);
	}

	/**
	 * Shows a dialog with two buttons. Each button carries the dialog as its tag; the listeners
	 * decide whether it closes.
	 */
	public static void showDialog(Context context, String title, String message,
			String positive, String negative, View.OnClickListener positiveListener,
			View.OnClickListener negativeListener, boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setPositiveButton(positive, null)
				.setNegativeButton(negative, null).setCancelable(cancelable).show();
		// The buttons exist only after show. Setting their click listeners directly bypasses the
		// dialog's own close-on-click, so each listener must close the dialog it gets from the
		// tag.
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setTag(dialog);
		button.setOnClickListener(positiveListener);
		button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		button.setTag(dialog);
		button.setOnClickListener(negativeListener);
	}

	public static String format(long ms, String pattern) {
		// A new formatter is made on each call and uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	private static SharedPreferences getBlackListPrefs(Context context) {
		return context.getSharedPreferences("black_list", Context.MODE_PRIVATE);
	}

	/** The saved numbers, in the order added. */
	public static ArrayList<BlackList> getBlackList(Context context) {
		ArrayList<BlackList> list = new ArrayList<BlackList>();
		// With nothing saved, the split gives one empty string, which the length check drops.
		// split also drops the empty tail after the last newline.
		for (String number : getBlackListPrefs(context).getString("numbers", "").split("\n")) {
			if (number.length() > 0) {
				list.add(new BlackList(context, number));
			}
		}
		return list;
	}

	public static void addToBlackList(Context context, BlackList blackList) {
		SharedPreferences prefs = getBlackListPrefs(context);
		// Each number is added with its own newline, so duplicates stay and the order is the order
		// added. commit writes before returning.
		prefs.edit().putString("numbers", prefs.getString("numbers", "") + blackList.number + "\n")
				.commit();
	}
}
