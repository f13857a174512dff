/*
 * Runs the account and data jobs end to end against StandInServer and its in-memory Store:
 * sign-up, sign-in, first loading, profile, avatar, sign-out, favourite and delete, background
 * upload, the daily firmware check and the cloud-check codes. setUp resets statics, starts and
 * clears the server, registers the watch serials and puts the harness online. Tests then act
 * through screens, services or WebserviceToAzure1 calls and read the Store back under synchronized
 * (store), since it is written from other threads while the test reads. signIn() fills pair, user
 * and token, which file paths, helpers and server calls then use, so it must run before them.
 */
package com.caldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.Caldavan_data;
import com.caldavan.data.Sessions;
import com.caldavan.data.SleepSession;
import com.caldavan.data.WLG_Firmware;
import com.caldavan.data.database.DBAdapter;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.standin.StandInServer;
import com.caldavan.standin.Store;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityFile;
import com.caldavan.webservice.DownloadDataFromCloudManager;
import com.caldavan.webservice.ServiceCheckOnceDay;
import com.caldavan.webservice.ServiceSyncLog;
import com.caldavan.webservice.UploadDataManager;
import com.caldavan.webservice.WebserviceToAzure1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** The jobs that keep the account and data on the servers, through the app's
 *  screens and services against the stand-in server, and the sync-check codes they rest on. */
@RunWith(AppRunner.class)
public class ServerJobsTest {
	private static final String SERIAL = "123456", EMAIL = "ann@example.com", PASS = "s3cret!";
	/**
	 * The server's shared record of users, pairings and uploads. Every read takes its lock.
	 */
	private final Store store = StandInServer.store();
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Set by signIn from the preferences; 0 until then.
	 */
	private long pair, user;
	private String token;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics();
		StandInServer.start();
		// reset clears what earlier tests left before this test's watch is added.
		StandInServer.reset();
		StandInServer.addWatch(SERIAL, "654321");
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The sign-out test switches this off and back on to check the offline path.
		WatchHarness.setOnline(true);
	}

	@After
	public void tearDown() throws Exception {
		WatchHarness.resetStatics();
	}

	/** First-login preparation: after a sign-in the loading screen fetches the server's avatar, uploads what waits, reports phone and watch. */
	@Test
	public void firstLoginPreparationSyncsAvatarUploadsAndOpensNavigation() throws Exception {
		// Signs up directly, to get a token for uploading an avatar before the app signs in.
		String first = WebserviceToAzure1.SignUp(EMAIL, PASS, SERIAL, "0", 0, 0).result.token;
		// The server's avatar is 120 px wide, so the widths checked below show the loading screen
		// downloaded it.
		byte[] jpeg = jpeg(Color.GREEN, 120, 120);
		assertEquals("0000", WebserviceToAzure1.UploadAvatar(EMAIL, first, Base64.encodeToString(jpeg, Base64.DEFAULT)).response_code);
		signIn();
		// The firmware version the loading screen reports for the watch; deviceInfo is checked for
		// it below.
		prefs.edit().putString("fwversion_device", "2.0.3").commit();
		FileDataManager fm = new FileDataManager(app, user, pair);
		fm.CreateJSONDailySummary(list(daily("2014-11-05 10:00:00", 4321)));
		// Where CreateJSONDailySummary leaves the day to wait for upload. Its removal below shows
		// the upload ran.
		File pending = new File(app.getExternalFilesDir(null), "Upload/user_" + user + "/Daily/pair_" + pair + "/daily_1.json");
		assertTrue(pending.exists());

		LoadingDataActivity a = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		// Pump until the loading screen queues its next activity.
		pump(() -> shadowOf(a).peekNextStartedActivity() != null);
		stopDots(a);
		assertEquals(NavigationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.getBoolean("isLoadingPage_done", false));
		assertTrue(Caldavan_data.isAutoSync);
		String path = SavePreference.GetPathDisplay(app, EMAIL);
		assertTrue(path.endsWith("UI/Avatar/" + Util.MD5(EMAIL) + ".jpg"));
		assertEquals(120, BitmapFactory.decodeFile(path).getWidth());
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_profile_img).getVisibility());
		Drawable shown = ((ImageView) a.findViewById(R.id.show_profile_img)).getDrawable();
		assertEquals(120, ((BitmapDrawable) shown).getBitmap().getWidth());
		assertFalse(pending.exists());
		synchronized (store) {
			// The uploaded day is filed under the user, with the pairing id from sign-in.
			Store.Rec d = store.of(store.dailies, store.user(EMAIL)).get(0);
			assertEquals("4321", d.get("steps"));
			assertEquals(pair, d.pairId);
			assertEquals("Android", store.mobileInfo.get(pair).get("os"));
			assertEquals("2.0.3", store.deviceInfo.get(pair).get("firmware_version"));
			assertEquals(SERIAL, store.deviceInfo.get(pair).get("serial_number"));
		}
	}

	/** The profile check hands over the profile another phone saved since; the app's saver puts it in prefs. */
	@Test
	public void profileCheckBringsTheServersNewerProfileIntoPrefs() throws Exception {
		signIn();
		// These values differ from the phone's, so the check has a newer profile to hand over.
		JSONObject p = new JSONObject().put("firstname", "Zoë").put("lastname", "Lee").put("gender", "f")
				.put("birthday", "1990-04-02").put("weight", 61.5).put("height", 1.68);
		assertTrue(WebserviceToAzure1.UpdateUserProfile(EMAIL, token, p.toString())); // from another phone
		WLG_Profile[] got = { null };
		WLG_Account acc = WLG_Account.getInstance(app);
		acc.setonDownloadProfileListener(new WLG_Account.CheckProfileServerListener() {
			@Override
			public void onDownloadProfileComplete(WLG_Profile profile) {
				got[0] = profile; // nothing in the app listens: save it as the sign-in does
				SavePreference.SaveUserProfileToSharePreference(app, profile, false);
			}

			@Override
			public void onAuthenError() {
			}
		});
		// The check calls the listener from another thread, so pump until got[0] is filled.
		acc.CheckUserProfile();
		pump(() -> got[0] != null);
		assertEquals("Zoë", prefs.getString("name_user", ""));
		// The server's gender "f" is saved as "Female" by SaveUserProfileToSharePreference.
		assertEquals("Female", prefs.getString("sex_user", ""));
		assertEquals("1990-04-02", prefs.getString("birthday_user", ""));
		// An exact float compare works because 61.5 is exactly representable.
		assertEquals(61.5f, prefs.getFloat("weight_user", 0), 0);
		synchronized (store) {
			assertEquals(store.user(EMAIL).profile("updated_at"), prefs.getString("last_updated_profile_time", "")); // UTC here
		}
	}

	/** Profile editing: names typed and gender picked on the profile screen reach the server when the screen is left. */
	@Test
	public void profileEditedOnTheProfileScreenIsStoredOnTheServer() throws Exception {
		signIn();
		NavigationActivity nav = navigation();
		TestUi.openFromDrawer(nav, R.id.row_menu_profile);
		// The profile screen is built after the drawer closes, so pump until its view exists.
		pump(() -> nav.findViewById(R.id.edit_profile_name) != null);
		type(nav, R.id.edit_profile_row_name, "Zoë");
		type(nav, R.id.edit_profile_row_lastname, "Øster");
		TestUi.tap(nav.findViewById(R.id.radio_button_gender_female));
		TestUi.openFromDrawer(nav, R.id.row_menu_home); // onPause saves
		// The save reaches the server from another thread, so pump until the first name is stored
		// there.
		pump(() -> {
			synchronized (store) {
				return "Zoë".equals(store.user(EMAIL).profile("firstname"));
			}
		});
		synchronized (store) {
			Store.User u = store.user(EMAIL);
			assertEquals("Øster", u.profile("lastname"));
			// The female radio choice is stored on the server as "f".
			assertEquals("f", u.profile("gender"));
		}
		assertEquals("Zoë", prefs.getString("name_user", ""));
	}

	/** Changing the avatar: the cropped picture is saved, its path kept, uploaded, and served back from blob.example. */
	@Test
	public void avatarChangeIsSavedUploadedAndServedBack() throws Exception {
		signIn();
		try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), "tempdis.jpg"))) {
			out.write(jpeg(Color.RED, 800, 600)); // the camera's picture
		}
		// There is no display_uri extra, so the screen crops the tempdis.jpg just written.
		Activity a = Robolectric.buildActivity(CropDisplayActivity.class).setup().get();
		a.findViewById(R.id.crop_display_done).performClick();
		pump(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNull(ShadowToast.getTextOfLatestToast()); // no "could not be uploaded"
		assertTrue(SavePreference.GetPathDisplay(app, EMAIL).endsWith(Util.MD5(EMAIL) + ".jpg"));
		String file;
		synchronized (store) {
			file = store.user(EMAIL).avatar;
		}
		// The server names the avatar file by the user id.
		assertEquals(user + ".jpg", file);
		// Downloading it again shows that the 800x600 picture was stored as the 400x400 crop.
		Bitmap served = UtilityFile.DownloadImageFileFromHTTP("http://blob.example/avatar/" + file);
		assertEquals(400, served.getWidth());
		assertEquals(400, served.getHeight());
	}

	/** Sign-out: offline, it only says so; online it signs out on the server, clears the user's rows and prefs. */
	@Test
	public void signOutFromTheDrawer() throws Exception {
		signIn();
		// Sets a path so the test can check that sign-out clears it.
		SavePreference.SavePathDisplay(app, EMAIL, "/x/avatar.jpg");
		DBAdapter db = new DBAdapter(app).open();
		db.insertMultiDailySummary(list(daily("2014-11-05 10:00:00", 900)), pair);
		SleepSession s = new SleepSession(pair);
		s.start_time = "2014-11-05 23:00:00";
		s.end_time = "2014-11-06 06:30:00";
		db.insertMultiSleepSession(list(s));
		db.close();
		// One daily row and one sleep row exist before sign-out.
		assertEquals(2, rows("daily_summary") + rows("sleep_session"));
		NavigationActivity nav = navigation();

		// Offline, sign-out stops at the no-internet alert and the user stays logged in.
		WatchHarness.setOnline(false);
		TestUi.openFromDrawer(nav, R.id.row_menu_signout);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.wording_no_internet), shadowOf(alert).getMessage().toString());
		assertTrue(prefs.getBoolean("is_login", false));
		// Dismissing the alert keeps it from covering the next tap.
		alert.dismiss();

		WatchHarness.setOnline(true);
		nav.findViewById(R.id.row_menu_signout).performClick(); // the drawer is still open
		// Steps the drawer's slide, so whatever the app does once the drawer closes can run.
		settle(nav);
		pump(() -> shadowOf(nav).peekNextStartedActivity() != null);
		Intent welcome = shadowOf(nav).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK drops the signed-in screens from the back stack.
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		synchronized (store) {
			// The token is gone from the server's table, so the sign-out reached the server.
			assertFalse(store.tokens.containsKey(token));
		}
		assertEquals(0, rows("daily_summary") + rows("sleep_session"));
		assertFalse(prefs.getBoolean("is_login", true));
		// The token is set to empty rather than removed, while pair_id and name_user are removed.
		assertEquals("", prefs.getString("token", "x"));
		assertFalse(prefs.contains("pair_id"));
		assertFalse(prefs.contains("name_user"));
		assertEquals("", SavePreference.GetPathDisplay(app, EMAIL));
	}

	/** Favourite and delete: a session that came from the server is marked favourite there, then deleted there and here. */
	@Test
	public void favouriteAndDeleteASessionFromTheServer() throws Exception {
		signIn();
		String start = "2014-11-05 09:00:00";
		FileDataManager fm = new FileDataManager(app, user, pair);
		fm.CreateJSONSession(list(session(start)), true);
		assertTrue(UploadDataManager.UploadData(EMAIL, token, fm, false));
		fm.DeleteSessionFile(start); // the phone is new: the session comes back from the server, with its id
		DownloadDataFromCloudManager.CheckUpdateData(app, fm, EMAIL, token);
		// The UI session file is named by the start time with every colon replaced by an
		// underscore.
		File ui = new File(fm.getLinkUISession(), start.replace(':', '_'));
		assertTrue(ui.exists());
		Store.Rec rec;
		synchronized (store) {
			// Keeps the session's server record, to watch its favourite and deleted fields below.
			rec = store.of(store.sessions, store.user(EMAIL)).get(0);
		}
		NavigationActivity nav = navigation();
		TestUi.openFromDrawer(nav, R.id.row_menu_session);
		ExpandableListView lv = (ExpandableListView) nav.findViewById(R.id.expandableListView_sessions);
		// Session rows are labelled by date; pump until the session's day is listed.
		pump(() -> TestUi.withText(lv, "5 November, Wed") != null);

		contextMenu(lv, "5 November, Wed", "Add to favourite");
		// The favourite reaches the server from another thread; pump until the record has
		// is_favorite "1".
		pump(() -> {
			synchronized (store) {
				return "1".equals(rec.get("is_favorite"));
			}
		});
		assertTrue(fm.isFileSessionFavouriteExist(start));
		pump(() -> TestUi.withText(lv, "5 November, Wed*") != null); // starred

		contextMenu(lv, "5 November, Wed*", "Delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm to Delete Session", shadowOf(confirm).getTitle().toString());
		// Confirming the delete must remove the UI file and the starred row here, and mark the
		// server record deleted.
		TestUi.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		pump(() -> !ui.exists() && TestUi.withText(lv, "5 November, Wed*") == null);
		synchronized (store) {
			assertTrue(rec.deleted);
		}
	}

	/** ServiceSyncLog: the background upload sends what waits (kept when the pair isn't the user's: 0154), then shares. */
	@Test
	public void backgroundUploadSendsPendingFilesAndSharesToRunkeeper() throws Exception {
		// Bob's sign-up with the second serial gives a pairing that belongs to another account.
		WebserviceToAzure1.SignUp("bob@example.com", PASS, "654321", "0", 0, 0);
		long foreign;
		synchronized (store) {
			foreign = store.pairings(store.user("bob@example.com")).get(0).id;
		}
		signIn();
		// Turns on the share that the service sends after its upload.
		assertTrue(WebserviceToAzure1.UpdateAppSetting(EMAIL, token, "{\"runkeeper\":{\"is_enable\":1,\"rkp_user_id\":\"rk7\"}}"));
		new FileDataManager(app, user, pair).CreateJSONDailySummary(list(daily("2014-11-05 10:00:00", 5000)));
		FileDataManager stale = new FileDataManager(app, user, foreign); // another account's pairing: the server answers 0154
		stale.CreateJSONDailySummary(list(daily("2014-10-01 10:00:00", 10)));
		stale.CreateJSONDailySummary(list(daily("2014-10-02 10:00:00", 20)));
		File up = new File(app.getExternalFilesDir(null), "Upload/user_" + user + "/Daily");

		// The extras give the service the pairing, user and credentials it uploads with.
		Intent i = new Intent(app, ServiceSyncLog.class).putExtra(ServiceSyncLog.KEY_PAIRID, pair)
				.putExtra(ServiceSyncLog.KEY_USERID, user).putExtra(ServiceSyncLog.KEY_USERNAME, EMAIL)
				.putExtra(ServiceSyncLog.KEY_TOKEN, token);
		// Robolectric only records started services, so the service is built and started here.
		// pump waits until a share request has reached the server and the upload is marked done.
		Robolectric.buildIntentService(ServiceSyncLog.class, i).create().startCommand(0, 1);
		pump(() -> {
			synchronized (store) {
				return !store.shareRequests.isEmpty();
			}
		}, () -> SavePreference.isUploadDone(app));
		synchronized (store) {
			List<Store.Rec> dailies = store.of(store.dailies, store.user(EMAIL));
			// Only this user's day is on the server; both days under the foreign pairing were
			// refused.
			assertEquals(1, dailies.size());
			assertEquals("5000", dailies.get(0).get("steps"));
			assertEquals(1, store.shareRequests.size());
			assertEquals("runkeeper", store.shareRequests.get(0).key);
		}
		// The sent file is removed, while both refused files remain.
		assertEquals(0, new File(up, "pair_" + pair).list().length);
		assertEquals(2, new File(up, "pair_" + foreign).list().length);
	}

	/** The daily firmware check finds a newer build; the dialog's button opens the update with it. */
	@Test
	public void dailyFirmwareCheckOffersTheNewBuild() throws Exception {
		signIn();
		prefs.edit().putString("fwversion_device", "2.0.1").commit();
		// A build newer than the watch's 2.0.1, 5 bytes long, with two notes separated by "|".
		StandInServer.addFirmware("2.0.3", new byte[] { 1, 2, 3, 4, 5 }, "Faster sync|Longer battery");
		NavigationActivity nav = navigation();
		// Opening navigation starts the daily check service; this takes its intent off the queue.
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(ServiceCheckOnceDay.class.getName(), check.getComponent().getClassName());
		// Runs the check with that same intent, since Robolectric does not run started services by
		// itself.
		Robolectric.buildIntentService(ServiceCheckOnceDay.class, check).create().startCommand(0, 1);
		pump(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "Firmware update".equals(String.valueOf(shadowOf(d).getTitle()));
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		// The "|" between the notes is shown as a line break.
		assertTrue(msg, msg.contains("2.0.3") && msg.contains("Faster sync\nLonger battery"));
		// The check marks today as done.
		assertTrue(SavePreference.isCheckFirmwareToday(app));
		synchronized (store) {
			assertNotNull(store.mobileInfo.get(pair));
		}
		TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		// The dialog's button opens UpdateFirmwareActivity with the build in the "firmare_info"
		// extra.
		Intent update = shadowOf(nav).getNextStartedActivity();
		assertEquals(UpdateFirmwareActivity.class.getName(), update.getComponent().getClassName());
		WLG_Firmware fw = (WLG_Firmware) update.getSerializableExtra("firmare_info");
		assertEquals("2.0.3", fw.version);
		assertEquals("http://files.example/firmware/caldavan_2.0.3.bin", fw.url);
		// size is the byte count of the 5-byte build.
		assertEquals(5, fw.size);
	}

	/** Cloud check: 0000 brings missing days; 0007 with a day merged again replaces it; 0008 drops sessions deleted
	 *  elsewhere. */
	@Test
	public void rulesCloudCheckCodes() throws Exception {
		signIn();
		FileDataManager fm = new FileDataManager(app, user, pair);
		fm.CreateJSONDailySummary(list(daily("2014-11-05 10:00:00", 1000)));
		fm.CreateJSONDailySummary(list(daily("2014-11-05 18:00:00", 2000))); // the day synced twice: merged
		String start = "2014-11-04 07:00:00";
		fm.CreateJSONSession(list(session(start)), true);
		assertTrue(UploadDataManager.UploadData(EMAIL, token, fm, false));
		DownloadDataFromCloudManager.CheckUpdateData(app, fm, EMAIL, token); // 0000
		// The day synced twice is one row with the later 2000 steps, so the merge replaced the
		// earlier count.
		assertEquals(Arrays.asList(2000), steps());

		fm.CreateJSONDailySummary(list(daily("2014-11-05 22:00:00", 3000))); // merged once more
		assertTrue(UploadDataManager.UploadData(EMAIL, token, fm, false));
		assertTrue(WebserviceToAzure1.DeleteSession(EMAIL, token, start)); // deleted on another phone
		File ui = new File(fm.getLinkUISession(), start.replace(':', '_'));
		assertTrue(ui.exists());
		DownloadDataFromCloudManager.CheckUpdateData(app, fm, EMAIL, token); // 0007 + changed merge, 0008 + deleted
		// The newer merge replaces the day's row instead of adding one beside it.
		assertEquals(Arrays.asList(3000), steps());
		// The session deleted elsewhere has its UI file removed here.
		assertFalse(ui.exists());
	}

	// ---- helpers

	/** Signs up elsewhere, then signs in through WLG_Account as LoginActivity does. */
	private void signIn() {
		// Signs up only if the user is missing, so tests that signed up first keep that account.
		if (store.user(EMAIL) == null)
			WebserviceToAzure1.SignUp(EMAIL, PASS, SERIAL, "0", 0, 0);
		WLG_Account acc = WLG_Account.getInstance(app);
		// The serial is set before sign-in, so the sign-in uses the registered watch.
		acc.SetSerialNumber(SERIAL);
		acc.SignInWithUsrPass(EMAIL, PASS);
		// Sign-in finishes on another thread; is_login turning true marks its end.
		pump(() -> prefs.getBoolean("is_login", false));
		pair = prefs.getLong("pair_id", 0);
		user = prefs.getLong("user_id", 0);
		token = prefs.getString("token", "");
	}

	private NavigationActivity navigation() {
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// Waits until the home content has been built.
		pump(() -> nav.findViewById(R.id.main_acticity_step) != null);
		return nav;
	}

	/** Steps the drawer's slide, which Robolectric doesn't draw. */
	private static void settle(Activity a) {
		View dl = a.findViewById(R.id.drawer_layout);
		// 60 steps of 16 ms, about a second, give the slide time to finish.
		for (int i = 0; i < 60; i++) {
			dl.computeScroll();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
	}

	private static void type(Activity a, int row, String text) {
		TestUi.tap(a.findViewById(row));
		// Each profile row opens an AlertDialog with a text field; first() finds that field among
		// the dialog's views.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText e = first(d.getWindow().getDecorView());
		e.setText(text);
		TestUi.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/**
	 * Depth-first search for the first EditText, or null if the tree has none.
	 */
	private static EditText first(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = first(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** Long-press a session row and choose an item of its context menu. */
	private static void contextMenu(ExpandableListView lv, String row, String item) {
		TestUi.withText(lv, row).performLongClick();
		TestUi.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (item.equals(menu.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(menu.getListView()).performItemClick(i);
				TestUi.idle();
				return;
			}
		// A missing label fails the test instead of silently doing nothing.
		throw new AssertionError("no menu item " + item);
	}

	/**
	 * Daily step counts from the current database, in query order.
	 */
	private List<Integer> steps() {
		DBAdapter db = new DBAdapter(app).open();
		List<Integer> l = new ArrayList<>();
		for (WLG_Daily_summary d : db.queryDailySummaryAll())
			l.add(d.daily_step);
		db.close();
		return l;
	}

	private long rows(String table) {
		// Opened read-only straight from the database file, so the count does not go through the
		// app's adapter.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("caldavan.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	private static WLG_Daily_summary daily(String createdAt, int steps) {
		WLG_Daily_summary d = new WLG_Daily_summary();
		d.created_at = createdAt;
		d.daily_step = steps;
		return d;
	}

	private Sessions session(String start) {
		Sessions s = new Sessions(pair);
		s.start_datetime = start;
		// Stops at 09:30:00 on the start's day: substring(0, 11) keeps the date and its trailing
		// space, so "2014-11-05 09:00:00" gives "2014-11-05 09:30:00".
		s.stop_datetime = start.substring(0, 11) + "09:30:00";
		s.duration = 1800;
		s.steps = 3000;
		s.sum_distance = 2500f;
		return s;
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static byte[] jpeg(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes as JPEG, so avatar uploads and downloads get a .jpg picture.
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The loading screen's label timer is never cancelled by the app; stop it so it doesn't outlive the test. */
	private static void stopDots(LoadingDataActivity a) throws Exception {
		// The field is private, so it is read by reflection.
		Field f = LoadingDataActivity.class.getDeclaredField("taskRepeatConnectingLabel");
		f.setAccessible(true);
		((TimerTask) f.get(a)).cancel();
	}

	/** Runs the main looper while the app's tasks and services work on their threads, until all conditions hold. */
	private static void pump(BooleanSupplier... conds) {
		// All conditions must hold at the same check; 20_000 is the wait limit handed to
		// TestUi.pump.
		TestUi.pump(() -> Arrays.stream(conds).allMatch(BooleanSupplier::getAsBoolean), 20_000);
	}
}
