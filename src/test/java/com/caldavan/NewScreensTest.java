/*
 * Drives four screens through Robolectric and checks what each leaves behind: the login form's
 * empty-field alerts, the settings toggles and their upload service, the developer switches, and
 * avatar cropping. Each test builds its activity with Robolectric.buildActivity and reads the
 * results through the shadows of the application and its dialogs. setUp and tearDown both clear
 * the WLG_Account instance, so no test sees an account left by another. The crop tests share
 * picture(), signIn() and assertCroppedAvatarSaved(). signIn must run first because the avatar
 * path is looked up by the signed-in email.
 */
package com.caldavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.caldavan.cache.SavePreference;
import com.caldavan.util.Util;
import com.caldavan.webservice.UpdateAppSettingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The screens written to fill the gaps: LoginActivity, SettingAppActivity, DeveloperActivity, CropDisplayActivity. */
@RunWith(AppRunner.class)
public class NewScreensTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		WLG_Account.setInstance(null);
	}

	@After
	public void tearDown() {
		WLG_Account.setInstance(null);
	}

	/**
	 * Gives the message of the most recent AlertDialog, or null if none has been shown. The login
	 * test resets the shadow between clicks, so each check reads only the dialog raised by that
	 * click.
	 */
	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void loginRefusesEmptyFieldsWithoutCallingTheServer() {
		// Only the email is filled, so sign-in must stop at the empty-password check.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_email)).setText("ann@example.com");
		a.findViewById(R.id.btn_signin).performClick();
		assertEquals(a.getString(R.string.wording_enter_email_password), alertText());
		((EditText) a.findViewById(R.id.login_email)).setText("  ");
		((EditText) a.findViewById(R.id.login_password)).setText("secret");
		ShadowAlertDialog.reset();
		// The email now holds only spaces, so sign-up gets the same alert; the test thus expects
		// whitespace to count as empty.
		a.findViewById(R.id.btn_signup).performClick();
		assertEquals(a.getString(R.string.wording_enter_email_password), alertText());
		ShadowAlertDialog.reset();
		// Forgot-password needs only the email, hence its own message, with the email still blank.
		a.findViewById(R.id.btn_forgot_password).performClick();
		assertEquals(a.getString(R.string.wording_enter_email), alertText());
		// nothing was sent: no "Please wait" dialog, no user stored, no next screen
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog);
		// An empty username and no stored username preference show that no sign-in completed.
		assertEquals("", WLG_Account.getInstance(app).getUsername());
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("username", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void settingsAreSavedAndSentOnPauseOnlyWhenChanged() {
		// Reads the three starting values first, so the test holds whatever defaults the
		// preferences have.
		boolean live = SavePreference.GetSETTING_AUTO_LIVE(app), fw = SavePreference.GetSETTING_AUTO_CHECK_FW(app),
				fit = SavePreference.GetSETTING_SHARE_GG_FIT(app);
		ActivityController<SettingAppActivity> c = Robolectric.buildActivity(SettingAppActivity.class).setup();
		// A pause with nothing changed must not start the settings upload service.
		c.pause();
		assertNull(shadowOf(app).getNextStartedService());
		c.resume();
		Activity a = c.get();
		// Each click flips one setting; the asserts below show each flip is saved at once, before
		// any pause.
		a.findViewById(R.id.setting_auto_live).performClick();
		a.findViewById(R.id.setting_auto_check_fw).performClick();
		a.findViewById(R.id.setting_share_gg_fit).performClick();
		assertEquals(!live, SavePreference.GetSETTING_AUTO_LIVE(app));
		assertEquals(!fw, SavePreference.GetSETTING_AUTO_CHECK_FW(app));
		assertEquals(!fit, SavePreference.GetSETTING_SHARE_GG_FIT(app));
		c.pause();
		// The changes make this pause start UpdateAppSettingService. getNextStartedService also
		// takes the intent off the queue, so the next check sees only later starts.
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateAppSettingService.class.getName(), sent.getComponent().getClassName());
		// A resume and pause with no new change must start nothing, so the changed state is
		// cleared after each send.
		c.resume().pause();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void developerScreenTogglesModeAndRawLogAndOpensFirmwareList() {
		Activity a = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
		// Both switches are expected to start off with fresh preferences, so one click turns each
		// on.
		a.findViewById(R.id.developer_mode).performClick();
		a.findViewById(R.id.developer_log_raw).performClick();
		assertTrue(WLG_Account.getInstance(app).getIsDeveloperMode());
		assertTrue(SavePreference.GetSETTING_DEVELOPER_LOG_RAW(app));
		a.findViewById(R.id.developer_list_firmware).performClick();
		assertEquals(ListFirmwareActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A second click turns developer mode back off.
		a.findViewById(R.id.developer_mode).performClick();
		assertFalse(WLG_Account.getInstance(app).getIsDeveloperMode());
	}

	/** A 900x500 picture: its centre square is 500 px, more than the 400 px avatar. */
	private static byte[] picture() {
		Bitmap b = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the 100 quality value has no effect and the decoded size stays
		// 900x500.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void signIn() {
		// Puts a signed-in user's fields in the default preferences before SignInDirect, so the
		// crop screen has an email to file the avatar under.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "ann@example.com")
				.putLong("pair_id", 7).putLong("user_id", 3).putString("token", "tok").commit();
		WLG_Account.getInstance(app).SignInDirect();
	}

	private void assertCroppedAvatarSaved(Activity a) throws InterruptedException {
		a.findViewById(R.id.crop_display_done).performClick();
		String path = SavePreference.GetPathDisplay(app, "ann@example.com");
		// The file is named by the MD5 of the email plus .jpg, under UI/Avatar.
		assertTrue(path.endsWith("UI/Avatar/" + Util.MD5("ann@example.com") + ".jpg"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// Both sides are 400, so the crop is square and scaled to the avatar size whatever the
		// source size.
		assertEquals(400, saved.getWidth());
		assertEquals(400, saved.getHeight());
		// the upload fails here (no server): the screen still closes with RESULT_OK and the path stays
		WatchHarness.pumpUntil(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(path, SavePreference.GetPathDisplay(app, "ann@example.com"));
	}

	@Test
	public void cropFromGalleryUriSavesSquareAvatarAndSetsThePath() throws Exception {
		signIn();
		Uri uri = Uri.parse("content://media/external/images/media/42");
		// Registers the PNG bytes for the content URI, so the activity's content resolver opens
		// them as it would a gallery pick.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture()));
		Activity a = Robolectric.buildActivity(CropDisplayActivity.class,
				new Intent(app, CropDisplayActivity.class).putExtra("display_uri", uri)).setup().get();
		assertCroppedAvatarSaved(a);
	}

	@Test
	public void cropTakesTheCameraFileWithoutUriAndClosesOnAnUnreadableOne() throws Exception {
		signIn();
		// Nothing is registered for this URI, so reading it fails and the screen finishes at once,
		// leaving the avatar path empty.
		Activity bad = Robolectric.buildActivity(CropDisplayActivity.class, new Intent(app, CropDisplayActivity.class)
				.putExtra("display_uri", Uri.parse("content://media/external/images/media/404"))).setup().get();
		assertTrue(bad.isFinishing());
		assertEquals("", SavePreference.GetPathDisplay(app, "ann@example.com"));

		// With no display_uri extra, the screen reads tempdis.jpg from the app's external files
		// dir, where the camera's picture is expected.
		try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), "tempdis.jpg"))) {
			out.write(picture());
		}
		assertCroppedAvatarSaved(Robolectric.buildActivity(CropDisplayActivity.class).setup().get());
	}
}
