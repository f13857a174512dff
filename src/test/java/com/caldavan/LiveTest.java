/*
 * Robolectric tests of the LIVE feature that drive NavigationActivity with its LiveFragment,
 * LiveService, LiveActivityFriendManager and LiveActivityFriendProfile against StandInServer.
 * setUp restarts and clears the server, gives the phone a network fix, and signs me up through
 * WLG_Account; every later step relies on the me and token it stores. The helpers sign up other
 * users through WebserviceToAzure1, link them with WebserviceLIVE and post their live steps. The
 * tests then read the screens back as short strings and compare them with the friendship edges in
 * the server's Store.
 */
package com.caldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.LiveFriend;
import com.caldavan.bluetooth.live_ble.ReturnSyncLive;
import com.caldavan.bluetooth.live_ble.WebserviceLIVE;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.Caldavan_data;
import com.caldavan.fragment.LiveActivityFriendManager;
import com.caldavan.fragment.LiveActivityFriendProfile;
import com.caldavan.standin.StandInServer;
import com.caldavan.standin.Store;
import com.caldavan.webservice.WebserviceToAzure1;
import com.caldavan.webservice.response.ReturnSignInService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** LIVE (scoreboard, LiveService, friend manager, friend profile) through NavigationActivity/LiveFragment, LiveService and the friend screens, with accounts made by the
 *  app's own sign-up against the stand-in server; and the WebserviceLIVE rules they rest on. */
@RunWith(AppRunner.class)
public class LiveTest {
	/**
	 * Every user signs up with the one SERIAL, so each account gets a pairing; LAT/LNG is both the
	 * phone's fix and the default spot for the helper users.
	 */
	private static final String SERIAL = "123456", PASS = "s3cret!", ME = "me@example.com";
	private static final double LAT = 52.52, LNG = 13.405;
	/**
	 * The server's shared state, read only under synchronized (store), as in edge and the
	 * invitation wait.
	 */
	private final Store store = StandInServer.store();
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Set in setUp from WLG_Account once sign-up finishes; befriend and edge use them as my side
	 * of each friendship.
	 */
	private long me;
	private String token;

	/** Another user, signed up through the app's web service as their own phone would. */
	private static final class User {
		/**
		 * id is the profile id and pair the first pairing id from sign-up; pair is what
		 * UploadDailySummary is given.
		 */
		long id, pair;
		String email, token;
	}

	@Before
	public void setUp() throws Exception {
		// start then reset, so no accounts, edges or invitations carry over from an earlier test.
		StandInServer.start();
		StandInServer.reset();
		// SERIAL is added before any sign-up uses it, both mine and the helper users'.
		StandInServer.addWatch(SERIAL);
		// Clears the app's statics before WLG_Account.getInstance below, so singletons from an
		// earlier test are not reused.
		WatchHarness.resetStatics();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The network fix puts my account at LAT/LNG; the friend manager test counts on this,
		// listing users made near here as Other Caldavan Users and leaving out one at 0, 0.
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		WLG_Account acc = WLG_Account.getInstance(app);
		acc.SetSerialNumber(SERIAL); // as PairingActivity does after reading the watch
		// SignUp returns before the server answers; the pump waits until user_id reaches the
		// preferences.
		acc.SignUp(ME, PASS, false);
		WatchHarness.pumpUntil(() -> prefs.getLong("user_id", 0) != 0);
		me = acc.getUserID();
		token = acc.getToken();
		prefs.edit().putString("fwversion_device", "2.0.2").commit(); // read from the watch at pairing; LIVE needs 2.0.2
	}

	@After
	public void tearDown() throws Exception {
		// Resets the statics again so LiveService and FactoryLiveFriend state from this test is
		// not seen by the next.
		WatchHarness.resetStatics();
	}

	/** The scoreboard: LIVE opened from Home starts LIVE and ranks me and my friends today and this week; a row opens the friend's
	 *  profile, "add" the friend manager, and a long press unfriends. */
	@Test
	public void scoreboardRanksMeAndFriendsTodayAndThisWeek() throws Exception {
		// Both friends sit at my location, so only steps decide their order.
		User ben = user("ben@example.com", "Ben", "Carter", LAT, LNG), cara = user("cara@example.com", "Cara", "Dubois", LAT, LNG);
		befriend(ben);
		befriend(cara);
		// Today: Ben 5000, me 3000, Cara 1000, giving ranks 1, 2, 3. This week Cara also has 20000
		// from yesterday: Cara 21000, Ben 5000, me 3000.
		live(ben, 5000);
		live(cara, 1000);
		assertEquals("0000", WebserviceToAzure1.UploadDailySummary(cara.email, cara.token, "" + cara.pair,
				"[{\"watch_created_at\":\"" + day(-1) + " 20:00:00\",\"steps\":20000}]").response_code);
		mySteps(3000);
		// Must come before openLive, because the app's bindService is what receives this service's
		// binder.
		bindableLiveService();
		NavigationActivity nav = openLive();
		LiveFragment live = (LiveFragment) nav.getSupportFragmentManager().findFragmentByTag("fragment6");
		ListView board = (ListView) live.getView().findViewById(R.id.live_scoreboards);
		// Three rows means my row and both friends have loaded.
		WatchHarness.pumpUntil(() -> board.getAdapter() != null && board.getAdapter().getCount() == 3);

		// The Today tab leaves the duration label empty; This Week fills it from the server.
		assertEquals("", TestUi.text(live.getView(), R.id.txt_live_duration_times));
		assertEquals("2", TestUi.text(live.getView(), R.id.live_list_friend_rank)); // the ME row on top
		// My row is first whatever my rank, then the friends in the tab's rank order; this is why
		// the This Week list swaps Cara and Ben.
		assertEquals("[me 2 3000, Ben 1 5000, Cara 3 1000]", rows(board, true));

		TestUi.click(nav, "This Week");
		idle();
		assertEquals("This week's steps", TestUi.text(live.getView(), R.id.txt_live_duration_times)); // the server's weekly_message
		assertEquals("3", TestUi.text(live.getView(), R.id.live_list_friend_rank));
		assertEquals("[me 3 3000, Cara 1 21000, Ben 2 5000]", rows(board, false));

		// Position 2 on the This Week list (me, Cara, Ben) is Ben's row, as the extra's user_id
		// confirms.
		board.performItemClick(child(board, 2), 2, 2);
		Intent profile = shadowOf(nav).getNextStartedActivity();
		assertEquals(LiveActivityFriendProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals(ben.id, ((LiveFriend) profile.getSerializableExtra(LiveActivityFriendProfile.KEY_FRIENDINFO)).user_id);
		TestUi.tap(live.getView().findViewById(R.id.btn_live_addfriend));
		Intent manager = shadowOf(nav).getNextStartedActivity();
		assertEquals(LiveActivityFriendManager.class.getName(), manager.getComponent().getClassName());
		// The default given here is true, so passing proves the add button set the extra to false.
		assertFalse(manager.getBooleanExtra(LiveActivityFriendManager.KEY_FRIEND_REQ, true));

		assertTrue(child(board, 2).performLongClick()); // the context menu on Ben's row
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unfriend", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		// Unfriending removes the row, and edge then finds no link at all on the server.
		WatchHarness.pumpUntil(() -> board.getAdapter().getCount() == 2);
		assertEquals("[me 2 3000, Cara 1 21000]", rows(board, false));
		assertEquals(-1, edge(me, ben.id));
	}

	/** LiveService, bound as the LE link binds it, starts LIVE (http) and polls synctop at the server's refresh
	 *  rate; a friend's new steps reach the scoreboard and my lost rank gives the local notification. */
	@Test
	public void liveServiceStartsLivePollsAndNotifiesMyNewRank() throws Exception {
		User ben = user("ben@example.com", "Ben", "Carter", LAT, LNG);
		befriend(ben);
		live(ben, 1000);
		mySteps(3000);
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		WatchHarness.pumpUntil(() -> nav.findViewById(R.id.main_live_ranking_major) != null);
		Intent bind = new Intent(app, LiveService.class); // is_run_startlive: true
		// Called on the service directly rather than through the app's bindService; the intent has
		// no start-live extra.
		Robolectric.buildService(LiveService.class, bind).create().get().onBind(bind);
		FactoryLiveFriend factory = new FactoryLiveFriend();
		// One stored friend means the first synctop answer has been saved.
		WatchHarness.pumpUntil(() -> factory.getCountFriend(app, me) == 1);
		// 3000 steps against Ben's 1000 puts me first.
		assertEquals(1, FactoryLiveFriend.rankingMe);
		assertEquals(5000, Caldavan_data.mobile_server_refresh_rate_ms); // the server's mobile_refresh_rate

		live(ben, 9000); // Ben walks on; his phone posts it
		// Advances the clock by exactly the 5000 ms refresh rate, so the service polls again and
		// sees Ben's 9000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		WatchHarness.pumpUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Your ranking is now #2", shadowOf(n).getContentText().toString());
		assertEquals("2", TestUi.text(nav, R.id.main_live_ranking_major));
		// Index 1 is Ben, now first with 9000; my row comes first in this list.
		LiveFriend benRow = factory.lookUpLiveScoreboard(app, me, true).get(1);
		assertEquals(ben.id + " 9000 1", benRow.user_id + " " + benRow.steps + " " + benRow.rankDaily);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> LiveService.ACTION_UPDATE_SCORE.equals(i.getAction())));
		// The server holds my 3000 steps from my phone's sync, so Ben's own synctop lists me first
		// among his friends.
		assertEquals(3000, WebserviceLIVE.SyncLiveTopScore(ben.id, "9000", "1", "1", "80").listFriendScore.get(0).steps); // as Ben's phone sees me
	}

	/** The friend manager: from look-around a user is added (pending on the server, no more action); a request to me is accepted
	 *  (friends); an empty search is ignored, no match says "No result.", a match is added; a -1 row is invited. */
	@Test
	@Config(qualifiers = "h1280dp")
	public void friendManagerAddsAcceptsSearchesAndInvites() throws Exception {
		// Ben and Cara are close to LAT/LNG, while Dan at 0, 0 is not, so Dan shows up only
		// through the contacts.
		User ben = user("ben@example.com", "Ben", "Carter", 52.53, 13.41);
		User cara = user("cara@example.com", "Cara", "Dubois", 52.50, 13.40);
		User dan = user("dan@example.com", "Dan", "Evans", 0, 0); // no location known
		assertTrue(WebserviceLIVE.AddFriendLive(cara.email, cara.token, me)); // Cara asks me from her phone
		RoboCursor contacts = new RoboCursor(); // the phone's address book: two Caldavan users and Dora, who is not one
		contacts.setColumnNames(Arrays.asList("display_name", "data1", "photo_uri"));
		contacts.setResults(new Object[][] { { "Ben Carter", "ben@example.com", null }, { "Dan Evans", "dan@example.com", null },
				{ "Dora", "dora@example.com", null } });
		shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, contacts);
		// KEY_FRIEND_REQ true opens the screen with its request group.
		LiveActivityFriendManager m = Robolectric.buildActivity(LiveActivityFriendManager.class,
				new Intent(app, LiveActivityFriendManager.class).putExtra(LiveActivityFriendManager.KEY_FRIEND_REQ, true)).setup().get();
		// The search box is enabled only once loading is done.
		WatchHarness.pumpUntil(() -> m.findViewById(R.id.input_search_friend_wlg).isEnabled());
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.sample_live_listcontact);
		// Status per row: 2 is a request to me, 0 not linked, -1 an address-book entry that is no
		// user. This numbering differs from edge's.
		assertEquals("[Friend Requests: Cara 2, Add Friends with Caldavan: Ben 0 Dan 0 Dora -1, Other Caldavan Users: Ben 0 Cara 0]", groups(list));

		// Group 2, child 0 is Ben among Other Caldavan Users; once added he turns to status 1 and
		// drops out of the contacts group.
		TestUi.tap(action(list, 2, 0)); // add Ben, found around me
		WatchHarness.pumpUntil(() -> edge(me, ben.id) == 0);
		assertEquals("[Friend Requests: Cara 2, Add Friends with Caldavan: Dan 0 Dora -1, Other Caldavan Users: Ben 1 Cara 0]", groups(list));
		assertEquals(View.GONE, action(list, 2, 0).getVisibility());

		TestUi.tap(action(list, 0, 0)); // accept Cara
		AlertDialog accept = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to accept friend request from Cara Dubois ?", shadowOf(accept).getMessage().toString());
		TestUi.tap(accept.getButton(AlertDialog.BUTTON_POSITIVE));
		// Accepting turns Cara's pending request into a friendship on the server.
		WatchHarness.pumpUntil(() -> edge(cara.id, me) == 1);

		// Kept to prove by identity that the empty search opens no new dialog.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		TestUi.tap(m.findViewById(R.id.btn_search_friend)); // empty: ignored, no "Finding Friends..."
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		search(m, "nobody@example.com");
		WatchHarness.pumpUntil(() -> "No result.".equals(ShadowToast.getTextOfLatestToast()));
		search(m, "dan@example.com");
		// A match inserts a Result Find Friends group at index 0, shifting the others;
		// action(list, 0, 0) is now Dan's row.
		WatchHarness.pumpUntil(() -> groups(list).startsWith("[Result Find Friends: Dan 0, "));
		TestUi.tap(action(list, 0, 0));
		WatchHarness.pumpUntil(() -> edge(me, dan.id) == 0);
		assertEquals("[Result Find Friends:, Friend Requests:, Add Friends with Caldavan: Dora -1, Other Caldavan Users: Ben 1 Cara 0]", groups(list));

		// With the result group in front, group 2 is the contacts group and child 0 is Dora, who
		// is no user and so is invited.
		TestUi.tap(action(list, 2, 0));
		WatchHarness.pumpUntil(() -> {
			synchronized (store) {
				return store.invitations.size() == 1;
			}
		});
		// The invitation is keyed by the invited email.
		assertEquals("dora@example.com", store.invitations.get(0).key);
		assertEquals("[Result Find Friends:, Friend Requests:, Add Friends with Caldavan: Dora -2, Other Caldavan Users: Ben 1 Cara 0]", groups(list));
	}

	/** The friend profile: the friend's name, steps this week and today, and the friend's friends with add / accept / friended. */
	@Test
	public void friendProfileShowsStepsAndFriendsOfFriend() throws Exception {
		User ben = user("ben@example.com", "Ben", "Carter", LAT, LNG), cara = user("cara@example.com", "Cara", "Dubois", LAT, LNG),
				dana = user("dana@example.com", "Dana", "Evans", LAT, LNG), eve = user("eve@example.com", "Eve", "Fischer", LAT, LNG);
		// Ben and Eve are my friends; the loop below makes Cara, Dana and Eve friends of Ben.
		befriend(ben);
		befriend(eve);
		for (User u : new User[] { cara, dana, eve }) {
			assertTrue(WebserviceLIVE.AddFriendLive(u.email, u.token, ben.id));
			assertTrue(WebserviceLIVE.AcceptFriendLive(ben.email, ben.token, u.id));
		}
		assertTrue(WebserviceLIVE.AddFriendLive(dana.email, dana.token, me)); // Dana asks me
		// 1500 steps shows as "1k a Day" in the profile list.
		live(cara, 1500);
		// A LiveFriend built as the scoreboard would pass it; the name and step counts on the
		// screen come from this extra.
		LiveFriend f = new LiveFriend();
		f.user_id = ben.id;
		f.firstname = "Ben";
		f.lastname = "Carter";
		f.weekly_steps = 20000;
		f.steps = 5000;
		LiveActivityFriendProfile p = Robolectric.buildActivity(LiveActivityFriendProfile.class,
				new Intent(app, LiveActivityFriendProfile.class).putExtra(LiveActivityFriendProfile.KEY_FRIENDINFO, f)).setup().get();
		assertEquals("Ben Carter", TestUi.text(p, R.id.live_friend_detail_name));
		assertEquals("20000", TestUi.text(p, R.id.live_detail_friend_stespweek));
		assertEquals("5000", TestUi.text(p, R.id.live_detail_friend_stesaday));
		assertEquals("Ben Carter's Friends", TestUi.text(p, R.id.txt_live_header_list_friend));
		ListView list = (ListView) p.findViewById(R.id.live_friend_detail_listfriend);
		WatchHarness.pumpUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		// Each action follows my link to that person: Cara none (Add), Dana asked me (Accept), Eve
		// a friend (Friended).
		assertEquals("[Cara Dubois 1k a Day Add, Dana Evans 0 a Day Accept, Eve Fischer 0 a Day Friended]", friendRows(list));

		TestUi.tap(list.getChildAt(0).findViewById(R.id.friend_me_live_action));
		TestUi.tap(list.getChildAt(1).findViewById(R.id.friend_me_live_action));
		WatchHarness.pumpUntil(() -> edge(me, cara.id) == 0 && edge(dana.id, me) == 1);
		// Runs the pending redraw after both server replies.
		idle();
		assertEquals("[Cara Dubois 1k a Day Waiting, Dana Evans 0 a Day Friended, Eve Fischer 0 a Day Friended]", friendRows(list));
	}

	/** The friend screens in demo mode: the friend screens show the demo people and their actions do nothing. */
	@Test
	public void demoFriendScreensTakeNoAction() throws Exception {
		WLG_Account.getInstance(app).setDemoAccount();
		LiveActivityFriendManager m = Robolectric.buildActivity(LiveActivityFriendManager.class).setup().get();
		idle();
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.sample_live_listcontact);
		assertTrue(groups(list).startsWith("[Friend Requests: Me 3 Anna 3 Ben 3"));
		// Group 0, child 1 is a demo row; no listener means its action does nothing.
		assertFalse(action(list, 0, 1).hasOnClickListeners());
		assertFalse(m.findViewById(R.id.input_search_friend_wlg).isEnabled());

		LiveFriend anna = new FactoryLiveFriend().lookUpDemoListFriend(true).get(1);
		LiveActivityFriendProfile p = Robolectric.buildActivity(LiveActivityFriendProfile.class,
				new Intent(app, LiveActivityFriendProfile.class).putExtra(LiveActivityFriendProfile.KEY_FRIENDINFO, anna)).setup().get();
		idle();
		ListView friends = (ListView) p.findViewById(R.id.live_friend_detail_listfriend);
		// The demo profile lists seven friends.
		assertEquals(7, friends.getAdapter().getCount());
		TestUi.tap(friends.getChildAt(1).findViewById(R.id.friend_me_live_action));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // not the unfriend warning a friend's row gives
	}

	// ---- helpers

	private User user(String email, String first, String last, double lat, double lng) throws Exception {
		// Users share SERIAL, and each answer has a pairing whose id is kept as pair.
		ReturnSignInService r = WebserviceToAzure1.SignUp(email, PASS, SERIAL, "0", lat, lng);
		User u = new User();
		u.email = email;
		u.token = r.result.token;
		u.id = r.result.profile.id;
		u.pair = r.result.resListPairing.get(0).id;
		// Sets the first and last names the lists and dialogs show.
		assertTrue(WebserviceToAzure1.UpdateUserProfile(email, u.token,
				new JSONObject().put("firstname", first).put("lastname", last).toString()));
		return u;
	}

	/** u asks and I accept, each with the app's own LIVE call. */
	private void befriend(User u) {
		assertTrue(WebserviceLIVE.AddFriendLive(u.email, u.token, me));
		assertTrue(WebserviceLIVE.AcceptFriendLive(ME, token, u.id));
	}

	/** u's phone posts u's live steps, as SyncActivity does. */
	private static void live(User u, int steps) {
		// Only a non-null answer is required here.
		assertNotNull(WebserviceLIVE.SyncLiveTopScore(u.id, "" + steps, "0", "1", "80"));
	}

	/** My steps today, from the last sync with my watch. */
	private void mySteps(int steps) {
		WLG_Daily_summary today = new WLG_Daily_summary();
		today.daily_step = steps;
		// Saved under the pair_id that my sign-up put in the preferences.
		SavePreference.SaveTodaySyncToPreference(app, today, prefs.getLong("pair_id", 0));
	}

	/** A real LiveService; Robolectric hands its binder to the app's bindService. */
	private void bindableLiveService() {
		// KEY_IS_RUN_STARTLIVE false; after this, every bindService for the LiveService component
		// receives this instance's binder.
		Intent i = new Intent(app, LiveService.class).putExtra(LiveService.KEY_IS_RUN_STARTLIVE, false);
		LiveService svc = Robolectric.buildService(LiveService.class, i).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiveService.class), svc.onBind(i));
	}

	private static NavigationActivity openLive() {
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// The Home LIVE menu exists only after NavigationActivity has loaded, and fragment6 is the
		// LIVE fragment it then adds.
		WatchHarness.pumpUntil(() -> nav.findViewById(R.id.main_live_menu) != null);
		TestUi.tap(nav.findViewById(R.id.main_live_menu));
		WatchHarness.pumpUntil(() -> nav.getSupportFragmentManager().findFragmentByTag("fragment6") != null);
		return nav;
	}

	/** The scoreboard rows as drawn: name (me for my own), rank of the tab, and the tab's steps. */
	private String rows(ListView board, boolean today) {
		List<String> l = new ArrayList<>();
		ListAdapter a = board.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			LiveFriend f = (LiveFriend) a.getItem(i);
			// The rank comes from the drawn row because it depends on the tab, unlike the stored
			// fields.
			String rank = TestUi.text(a.getView(i, null, board), R.id.live_list_friend_rank);
			// The Today tab compares steps, This Week sum_steps.
			l.add((f.user_id == me ? "me" : f.firstname) + " " + rank + " " + (today ? f.steps : f.sum_steps));
		}
		return l.toString();
	}

	private static String groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> l = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// An empty group renders as just its header and a colon, such as "Friend Requests:".
			StringBuilder s = new StringBuilder(((TextView) a.getGroupView(g, true, null, list)
					.findViewById(R.id.txtheader_live_list_friend)).getText() + ":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				LiveFriend f = (LiveFriend) a.getChild(g, c);
				s.append(' ').append(f.firstname).append(' ').append(f.status);
			}
			l.add(s.toString());
		}
		return l.toString();
	}

	private static String friendRows(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			l.add(TestUi.text(row, R.id.friend_me_live_name) + " " + TestUi.text(row, R.id.friend_me_live_steps) + " "
					+ TestUi.text(row, R.id.friend_me_live_action));
		}
		return l.toString();
	}

	/** The action button of a child row as laid out in the list. */
	private static View action(ExpandableListView list, int group, int child) {
		// Idles first so the laid-out rows match the adapter before a child is looked up.
		idle();
		// Turns (group, child) into a flat list position; getChildAt covers only the rows on
		// screen, hence the minus the first visible position.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.btn_action_friend);
	}

	private static View child(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void search(LiveActivityFriendManager m, String text) {
		((TextView) m.findViewById(R.id.input_search_friend_wlg)).setText(text);
		TestUi.tap(m.findViewById(R.id.btn_search_friend));
		// Returns once the "Finding Friends..." progress dialog is gone, or if none was shown.
		WatchHarness.pumpUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The friendship between a and b on the server: -1 none, 0 a asked b, 1 friends (2 when b asked a). */
	private int edge(long a, long b) {
		// Server threads change edges, so they are read under the same lock.
		synchronized (store) {
			for (Store.Edge e : store.edges)
				if (e.from == a && e.to == b || e.from == b && e.to == a)
					return e.accepted ? 1 : e.from == a ? 0 : 2;
			return -1;
		}
	}

	private static String day(int offset) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		// offset is in whole GMT days; day(-1) is yesterday's date in the form the daily summary
		// upload takes.
		return f.format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
