package com.caldavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldavan.data.FBProfile;
import com.caldavan.standin.StandInServer;
import com.caldavan.standin.Store;
import com.caldavan.webservice.WebserviceToAzure1;
import com.caldavan.webservice.response.ReturnCheckUserProfileService;
import com.caldavan.webservice.response.ReturnSignInService;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Sign-in, Facebook sign-in, sign-up and password reset through LoginActivity and WLG_Account against the stand-in server, and the rules they rest on. */
@RunWith(AppRunner.class)
public class AccountTest {
	/**
	 * SERIAL is this phone's watch. Tests that first sign up on the other registered serial can
	 * then check that signing in adds SERIAL as a second pairing.
	 */
	private static final String SERIAL = "123456", EMAIL = "runner@example.com", PASS = "s3cret!";
	private Application app;
	private SharedPreferences prefs;
	private final Store store = StandInServer.store();

	@Before
	public void setUp() {
		StandInServer.start();
		// Reset runs after start and before addWatch, so the two watches added next are the ones
		// every test sees.
		StandInServer.reset();
		StandInServer.addWatch(SERIAL, "654321");
		// Clearing the singleton makes getInstance(app) build a new account, so a serial set by an
		// earlier test cannot leak into this one.
		WLG_Account.setInstance(null);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		WLG_Account.getInstance(app).SetSerialNumber(SERIAL); // as PairingActivity does after reading the watch
	}

	@After
	public void tearDown() {
		WLG_Account.setInstance(null);
	}

	@Test
	public void signUp() throws Exception {
		LoginActivity a = login(EMAIL, PASS);
		((CheckBox) a.findViewById(R.id.login_subscribe)).setChecked(true);
		a.findViewById(R.id.btn_signup).performClick();
		Intent next = started(a);
		assertEquals(LoadingDataActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra(LoadingDataActivity.KEY_ID_FACEBOOK));
		assertTrue(a.isFinishing());
		Store.User u = store.user(EMAIL);
		// The server keeps the MD5 hex digest of the password, not the password itself.
		assertEquals(md5(PASS), u.password);
		assertEquals("1", u.subscribe);
		assertEquals(SERIAL, store.pairings(u).get(0).serial);
		assertLoggedIn(u, store.pairings(u).get(0));
		assertEquals(EMAIL, prefs.getString("username", ""));
		// The default "x" is only returned when the key is missing, so this passes only if sign-up
		// stored an empty password rather than leaving it unset.
		assertEquals("", prefs.getString("password", "x"));
	}

	@Test
	public void signInPutsThisWatchFirst() throws Exception {
		// This direct call must succeed first, so the account already exists with only the other
		// watch paired.
		assertEquals("0000", WebserviceToAzure1.SignUp(EMAIL, PASS, "654321", "0", 0, 0).response.response_code);
		LoginActivity a = login(EMAIL, PASS);
		a.findViewById(R.id.btn_signin).performClick();
		assertEquals(LoadingDataActivity.class.getName(), started(a).getComponent().getClassName());
		Store.User u = store.user(EMAIL);
		// Two pairings with SERIAL at index 0 means sign-in both added this watch and ordered it
		// ahead of the older one.
		assertEquals(2, store.pairings(u).size());
		assertEquals(SERIAL, store.pairings(u).get(0).serial);
		assertLoggedIn(u, store.pairings(u).get(0));
		assertEquals("", prefs.getString("password", "x"));
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		WebserviceToAzure1.SignUp(EMAIL, PASS, SERIAL, "0", 0, 0);
		LoginActivity a = login(EMAIL, "wrong");
		a.findViewById(R.id.btn_signin).performClick();
		assertEquals("The e-mail or password is incorrect.", alert()); // the server's api_description
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(prefs.getBoolean("is_login", false));
		// A refused sign-in must not write a token.
		assertEquals("", prefs.getString("token", ""));
	}

	@Test
	public void unknownWatchIsDeviceNotFound() throws Exception {
		WebserviceToAzure1.SignUp(EMAIL, PASS, SERIAL, "0", 0, 0);
		WLG_Account.getInstance(app).SetSerialNumber("999999");
		LoginActivity a = login(EMAIL, PASS);
		a.findViewById(R.id.btn_signin).performClick();
		assertEquals(app.getString(R.string.wording_device_not_found), alert());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(prefs.getBoolean("is_login", false));
		// Still one pairing, so the failed sign-in did not pair the unknown serial.
		assertEquals(1, store.pairings(store.user(EMAIL)).size());
	}

	@Test
	public void resetPassword() throws Exception {
		WebserviceToAzure1.SignUp(EMAIL, PASS, SERIAL, "0", 0, 0);
		// The password is left empty because a reset request uses only the e-mail.
		LoginActivity a = login(EMAIL, "");
		a.findViewById(R.id.btn_forgot_password).performClick();
		assertEquals(app.getString(R.string.wording_reset_password_sent), alert());
		assertEquals(1, store.resetRequests.size());
		assertEquals(EMAIL, store.resetRequests.get(0).key);
	}

	@Test
	public void facebookSignUp() throws Exception {
		LoginActivity a = login("", "");
		a.FacebookUserReady(graphUser(), true); // the app's entry once the Facebook SDK has the user
		Intent next = started(a);
		assertEquals(LoadingDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1000123", next.getStringExtra(LoadingDataActivity.KEY_ID_FACEBOOK));
		Store.User u = store.user("fb.runner@example.com");
		// Facebook accounts are stored with an empty password.
		assertEquals("", u.password);
		assertEquals("1000123", u.fb("id"));
		assertEquals("Ada", u.profile("firstname"));
		// The Graph value "female" is saved as the single letter "f".
		assertEquals("f", u.profile("gender"));
		assertLoggedIn(u, store.pairings(u).get(0));
		assertEquals("", prefs.getString("password", "x"));
	}

	// ---- helpers

	private LoginActivity login(String email, String pass) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_email)).setText(email);
		((EditText) a.findViewById(R.id.login_password)).setText(pass);
		return a;
	}

	private void assertLoggedIn(Store.User u, Store.Pairing p) {
		assertTrue(prefs.getBoolean("is_login", false));
		// The token saved in preferences must map to this user's id in the server's token table.
		// Long.valueOf makes the boxed types match for equals.
		assertEquals(Long.valueOf(u.id), store.tokens.get(prefs.getString("token", "")));
		assertEquals(p.id, prefs.getLong("pair_id", 0));
		assertEquals(u.id, prefs.getLong("user_id", 0));
	}

	private static GraphUser graphUser() {
		// The factory builds a map-backed user, so setProperty can add fields that have no typed
		// setter, such as email and gender.
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId("1000123");
		user.setFirstName("Ada");
		user.setLastName("Runner");
		user.setName("Ada Runner");
		user.setLink("https://www.facebook.com/ada.runner");
		user.setProperty("email", "fb.runner@example.com");
		user.setProperty("gender", "female");
		user.setProperty("locale", "en_GB");
		user.setProperty("timezone", 2);
		user.setProperty("updated_time", "2015-03-01T10:00:00+0000");
		user.setProperty("verified", true);
		return user;
	}

	private static Intent started(Activity a) throws InterruptedException {
		// Peeking does not consume the intent, so after the wait getNextStartedActivity returns
		// that same intent.
		WatchHarness.pumpUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The message of the alert the activity shows (not the progress dialog). */
	private static String alert() throws InterruptedException {
		WatchHarness.pumpUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so it is excluded here. The dialog must
			// also be showing, so a dismissed one does not count.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// With signum 1 the digest reads as a positive number. %032x pads leading zeros, so a
		// digest that starts with zero bytes still gives 32 hex characters.
		return String.format("%032x", new BigInteger(1, d));
	}
}
