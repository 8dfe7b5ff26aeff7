/*
 * Drives the app's screens end to end under Robolectric. Recordings are empty files in the
 * RecorderCall folder and contacts come from a fake content provider. Each test launches a screen,
 * waits for its background load, taps views, and checks lists, toasts, dialogs, started intents
 * and the media player. The helpers run in the order launch, pick, answer: launch waits and lays
 * out rows, pick taps a popup entry, and answer presses a dialog button. The time zone is set to
 * UTC so formatted times match.
 */
package com.tortanix.recordercall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.tortanix.recordercall.utils.CallRec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderCallTest {

	/** The phone's contacts: 1 is Alice, 5550101 and 5550199; 2 has no number. */
	public static class ContactsHost extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// Handles two URI shapes. contacts/<id> says whether that contact has a number. Every
			// other URI returns one column holding either both numbers, for a data query, or the
			// name, when the last segment is 5550101. getContactName reads column 0 by position,
			// so the column name does not matter.
			String kind = uri.getPathSegments().get(0), last = uri.getLastPathSegment();
			if (kind.equals("contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { Contacts._ID,
						Contacts.HAS_PHONE_NUMBER });
				cursor.addRow(new Object[] { last, last.equals("1") ? 1 : 0 });
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			// args[0] is the first selection argument. Any id other than 1 gets an empty cursor,
			// which is how contact 2 ends up with no number.
			if (kind.equals("data") && args[0].equals("1")) {
				cursor.addRow(new Object[] { "5550101" });
				cursor.addRow(new Object[] { "5550199" });
			} else if (last.equals("5550101")) {
				cursor.addRow(new Object[] { "Alice" });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// Registered under the contacts authority, so the app's contact queries reach
		// ContactsHost.
		Robolectric.setupContentProvider(ContactsHost.class, "com.android.contacts");
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done, while a screen's background thread works. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, before the final assert fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static File record(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "RecorderCall/" + name);
		// mkdirs also creates parent folders, which lets a test put a file inside a folder named
		// like a recording.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** Opens the app as the launcher does and waits for the recordings. */
	static MainActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the launcher intent resolves to MainActivity, so the manifest's launch entry
		// is tested too.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The test treats imgRefresh becoming GONE as the end of loading.
		waitFor(() -> activity.findViewById(R.id.imgRefresh).getVisibility() == View.GONE);
		// Lays out the list rows so getChildAt returns views the test can click and read.
		shadowOf(activity.lvCallList).populateItems();
		return activity;
	}

	@Test
	public void listsRecordingsNewestFirst() throws Exception {
		record("5550101_1000.amr");
		record("5550102_2000.amr");
		// This name does not match number_time.ext, so it is not counted among the 2.
		record("notes.txt");
		ArrayList<Intent> updates = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						updates.add(intent);
					}
				}, new IntentFilter("app_update"));

		MainActivity activity = launch();

		assertEquals(2, activity.adapter.getCount());
		// Newest first puts 2000 ms above 1000 ms. The second row shows a name because
		// ContactsHost knows 5550101.
		assertEquals("5550102", text(activity.lvCallList.getChildAt(0), R.id.tvTitle));
		assertEquals("Alice", text(activity.lvCallList.getChildAt(1), R.id.tvTitle));
		// One load sends exactly one app_update broadcast.
		assertEquals(1, updates.size());
	}

	static void pick(MainActivity activity, int row, String action) {
		// The more button opens a QuickAction popup, and its entries are found by their text.
		activity.lvCallList.getChildAt(row).findViewById(R.id.imgMore).performClick();
		ArrayList<View> items = new ArrayList<View>();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(items, action, View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		idle();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void deleteAsksThenRemovesFileAndRow() throws Exception {
		File file = record("5550101_1000.amr");
		// A folder with something in it cannot be deleted.
		record("5550102_2000.amr/x");
		MainActivity activity = launch();

		// Row 1 is the older recording, 5550101, because rows are newest first.
		pick(activity, 1, "Delete");
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		pick(activity, 1, "Delete");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		// After the removal, the folder entry is the only row left.
		assertEquals("5550102", activity.adapter.getItem(0).callDet.callNumber);

		// Rows are laid out again before the next pick by position.
		shadowOf(activity.lvCallList).populateItems();
		pick(activity, 0, "Delete");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Failed to delete", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.adapter.getCount());
	}

	@Test
	public void shareSendsTheFile() throws Exception {
		File file = record("5550101_1000.amr");
		MainActivity activity = launch();

		pick(activity, 0, "Share or Export");

		// The started activity carries the SEND intent as its EXTRA_INTENT, and that intent is
		// what gets checked.
		Intent send = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		MainActivity activity = launch();

		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		// idleFor moves the clock 3001 ms, past the three-second window. The next press only warns
		// again, and the third press, inside the new window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** Taps the one recording in the list and opens what that starts. */
	static CallDetailActivity openRecording(boolean playable) throws Exception {
		// The digits after the underscore are the call start in ms. The 90000 ms metadata is read
		// by getDuration as 90 s and shown as 01:30.
		File file = record("5550101_1718000000000.amr");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
		MainActivity main = launch();
		// Taps row 0 and reads back the intent it started, which carries the recording as JSON
		// under call_details.
		main.lvCallList.performItemClick(main.lvCallList.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CallDetailActivity.class.getName(), intent.getComponent().getClassName());
		if (playable) {
			// Declared for the file as the screen reads it back: on the JVM a File from JSON
			// resolves against the working folder, on a phone against "/".
			File sent = new Gson().fromJson(intent.getStringExtra("call_details"), CallRec.class).file;
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment
					.getApplication(), Uri.fromFile(sent)), new ShadowMediaPlayer.MediaInfo(90000, 0));
		}
		return Robolectric.buildActivity(CallDetailActivity.class, intent).setup().get();
	}

	@Test
	public void tapShowsCallDetails() throws Exception {
		CallDetailActivity activity = openRecording(false);
		View root = activity.getWindow().getDecorView();

		assertEquals("Alice", text(root, R.id.tvTitleText));
		assertEquals("Alice", text(root, R.id.tvCallDetName));
		assertEquals("5550101", text(root, R.id.tvCallDetNumber));
		assertEquals("10 Jun 2024 06:13:20 AM", text(root, R.id.tvCallDetTime));
		assertEquals("01:30", text(root, R.id.tvCallDetDuration));
		// With no media info registered for the file, the player controls stay hidden.
		assertEquals(View.GONE, activity.imgController.getVisibility());
	}

	@Test
	public void playsPausesSeeksAndStops() throws Exception {
		CallDetailActivity activity = openRecording(true);
		assertEquals(View.VISIBLE, activity.imgController.getVisibility());
		// The seek bar's max is the 90000 ms duration in seconds.
		assertEquals(90, activity.seekBar.getMax());

		activity.imgPlay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// After 30 s of playback, the bar and the timer both show 30 of 90 seconds.
		assertEquals(30, activity.seekBar.getProgress());
		assertEquals("00:30/01:30", activity.tvCallDetTimer.getText().toString());

		boolean[] adShown = { false };
		// With the InterstitialAd shown here, show calls onAdClosed at once, so the flag proves
		// that pausing showed the ad.
		activity.mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				adShown[0] = true;
			}
		});
		activity.imgPause.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten more seconds while paused leave both the bar and the player at 30 s.
		assertEquals(30, activity.seekBar.getProgress());
		assertEquals(30, activity.mp.getCurrentPosition() / 1000);
		assertTrue(adShown[0]);

		activity.seekBar.setProgress(60);
		// Fires the stop-tracking callback by hand, as a finished drag would, and expects the
		// player at 60000 ms.
		shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
		idle();
		assertEquals(60000, activity.mp.getCurrentPosition());

		activity.imgStop.performClick();
		assertEquals(0, activity.seekBar.getProgress());
	}

	@Test
	public void headerMenuOpensBlackList() throws Exception {
		MainActivity activity = launch();

		activity.findViewById(R.id.imgMenu).performClick();

		assertEquals(BlackListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	static BlackListActivity blackList() throws Exception {
		BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		// The black list screen loads while its progress dialog shows, and the test waits for the
		// dialog to close.
		waitFor(() -> !activity.progressDialog.isShowing());
		return activity;
	}

	static void pickContact(BlackListActivity activity, long id) {
		activity.findViewById(R.id.imgAddContact).performClick();
		// The add button must start a picker on the contacts URI. The result sent back is that URI
		// with the chosen contact id appended.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
	}

	@Test
	public void blackListAddsFirstNumberOfPickedContactAndKeepsIt() throws Exception {
		BlackListActivity activity = blackList();
		assertEquals("Black List", text(activity.getWindow().getDecorView(), R.id.tvTitleText));
		assertEquals(0, activity.adapter.getCount());

		// Contact 2 has no numbers in ContactsHost, so the screen shows a toast and adds nothing.
		pickContact(activity, 2);
		assertEquals("No number found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.adapter.getCount());

		pickContact(activity, 1);
		// Contact 1 has two numbers, and only the first is added.
		assertEquals("5550101", activity.adapter.getItem(0).number);
		assertEquals("Alice", activity.adapter.getItem(0).name);

		// A new screen reads the saved preferences, which shows that the entry was kept.
		assertEquals("5550101", blackList().adapter.getItem(0).number);
	}
}
