/*
 * Feeds GcmIntentService intents with msg_type and message extras and reads what it posted from
 * Robolectric's NotificationManager shadow. A "live" message opens NavigationActivity with
 * isPendignLIVE set, and "firmware" opens UpdateFirmwareActivity. A pair_id of 0 or an unknown
 * type posts nothing. The WLG_Account singleton is cleared before and after each test so no
 * account carries over.
 */
package com.caldavan.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.caldavan.AppRunner;
import com.caldavan.NavigationActivity;
import com.caldavan.UpdateFirmwareActivity;
import com.caldavan.WLG_Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** GcmIntentService: a GCM message becomes a notification that opens LIVE or the firmware update; none for the demo. */
@RunWith(AppRunner.class)
public class GcmIntentServiceTest {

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

	private List<Notification> receive(long pairId, String type) {
		// commit() writes synchronously, so the service sees this pair_id when it reads the
		// default preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pair_id", pairId).commit();
		// onHandleIntent is called directly on the test thread, so the notification is posted
		// before receive returns.
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class).create().get();
		service.onHandleIntent(new Intent().putExtra("msg_type", type).putExtra("message", "Ann passed you"));
		// The list holds every notification posted in this test so far, not only the latest
		// call's.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent opened(Notification n) {
		// The PendingIntent may carry several intents; the last one is the activity that opens.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void liveMessageNotifiesAndOpensLive() {
		List<Notification> all = receive(7, "live");
		assertEquals(1, all.size());
		assertEquals("Ann passed you", shadowOf(all.get(0)).getContentText().toString());
		Intent open = opened(all.get(0));
		assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isPendignLIVE", false));
	}

	@Test
	public void firmwareMessageOpensUpdateFirmware() {
		Intent open = opened(receive(7, "firmware").get(0));
		assertEquals(UpdateFirmwareActivity.class.getName(), open.getComponent().getClassName());
		assertFalse(open.hasExtra("isPendignLIVE"));
	}

	@Test
	public void demoAndUnknownMessagesPostNothing() {
		// The notifications are not cleared between the two calls, so an empty list after the
		// second call shows that neither call posted anything.
		assertTrue(receive(0, "live").isEmpty());
		assertTrue(receive(7, "promo").isEmpty());
	}
}
