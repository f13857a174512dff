/*
 * Tests the firmware update path from download to flash. publish puts a seeded random 10000-byte
 * image on StandInServer and builds the WLG_Firmware listing the app is handed. An update screen
 * is then started with that listing. Each test clicks the start button and pumps the looper until
 * the status text shows the outcome. It then checks the watch's firmware, the watch's own flash
 * check and the saved version pref. setUp resets the app statics, starts and resets the server and
 * installs a fresh watch, so each test sees only the build it publishes.
 */
package com.caldavan;

import static com.caldavan.WatchHarness.pumpUntil;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_ReadLogData;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State;
import com.caldavan.data.WLG_Firmware;
import com.caldavan.standin.StandInServer;
import com.caldavan.standin.Store;
import com.caldavan.watchstandin.RealSleepClock;
import com.caldavan.watchstandin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/** Flashing any firmware from the developers' list, and the update offer: download a build from the web stand-in, check it, flash it over Bluetooth. */
@RunWith(AppRunner.class)
@Config(shadows = RealSleepClock.class)
public class UpdateFirmwareActivityTest {
	/**
	 * Installed per test; its firmware, lastFlashOk, flashFaulty and received fields show what
	 * reached it.
	 */
	private StandInWatch watch;

	@Before
	public void setUp() throws Exception {
		WatchHarness.resetStatics(); // other tests may leave the app's Bluetooth singletons behind
		StandInServer.start();
		// Empties the server's store, which publish relies on when it takes the first listed
		// firmware.
		StandInServer.reset();
		watch = StandInWatch.install();
		WatchHarness.signIn("2.0.2");
	}

	@After
	public void tearDown() throws Exception {
		watch.uninstall();
		WatchHarness.resetStatics();
	}

	/** A published build, as the server lists it (binary: every byte value occurs). */
	private static WLG_Firmware publish(String version) {
		// Random(7) is seeded, so each call builds the same bytes and therefore the same size and
		// CRC32.
		byte[] image = new byte[10000]; // three 4 KB frames
		new Random(7).nextBytes(image);
		StandInServer.addFirmware(version, image, "Faster sync");
		// Index 0 is the build just added, since the store was reset in setUp and each test
		// publishes once.
		Store.Firmware f = StandInServer.store().firmwares.get(0);
		WLG_Firmware w = new WLG_Firmware();
		w.version = f.version;
		// The listing takes its file name, size and CRC32 from the server's copy, so a matching
		// listing passes the app's download check.
		w.url = "http://files.example/firmware/" + f.file;
		w.size = f.size();
		w.crc32 = f.crc32();
		return w;
	}

	@Test
	public void offeredBuildIsDownloadedCheckedAndFlashed() throws Exception {
		// The offer is passed as the extra the update screen reads, and the status text must
		// announce version 2.1.0 before anything starts.
		Intent offer = new Intent(WatchHarness.app(), UpdateFirmwareActivity.class).putExtra("firmare_info", publish("2.1.0"));
		UpdateFirmwareActivity activity = Robolectric.buildActivity(UpdateFirmwareActivity.class, offer).setup().get();
		TextView status = activity.findViewById(R.id.update_fw_status);
		assertTrue(status.getText().toString().startsWith("Firmware 2.1.0 is available."));

		activity.findViewById(R.id.update_fw_start).performClick();
		// The regex ends the wait on either outcome, so a failure shows up in the exact assertion
		// below rather than as a timeout.
		pumpUntil("the end of the update", 60000, 0, () -> status.getText().toString().matches("Your Caldavan is updated.*|.*failed.*"));
		assertEquals("Your Caldavan is updated to 2.1.0.", status.getText().toString());
		assertEquals(Boolean.TRUE, watch.lastFlashOk); // the watch's own size and CRC32 check of what it received
		assertEquals("2.1.0", WatchHarness.prefs().getString("fwversion_device", null));

		// asked again, the watch reports the version it now runs
		AtomicReference<WLG_Device> read = new AtomicReference<>();
		// Reads the device again through the shared Bluetooth instance; DeviceReader stores the
		// reply where the pump condition can see it.
		WLG_Bluetooth bt = WLG_Bluetooth.getInstance(activity.getApplicationContext());
		bt.setOnBluetoothOperationListener(new DeviceReader(read));
		bt.ReadDeviceAll();
		pumpUntil("device info", () -> read.get() != null);
		assertEquals("2.1.0", read.get().getFW_Version());
	}

	@Test
	public void imageTheWatchRefusesIsReportedAsFailed() throws Exception {
		// The watch refuses the flashed image, so the app must report failure and keep the old
		// version 2.0.2 both in the prefs and on the watch.
		watch.flashFaulty = true;
		Intent offer = new Intent(WatchHarness.app(), UpdateFirmwareActivity.class).putExtra("firmare_info", publish("2.1.0"));
		UpdateFirmwareActivity activity = Robolectric.buildActivity(UpdateFirmwareActivity.class, offer).setup().get();
		TextView status = activity.findViewById(R.id.update_fw_status);

		activity.findViewById(R.id.update_fw_start).performClick();
		pumpUntil("the end of the update", 60000, 0, () -> status.getText().toString().matches("Your Caldavan is updated.*|.*failed.*"));
		assertEquals("Firmware update failed.", status.getText().toString());
		assertEquals("2.0.2", WatchHarness.prefs().getString("fwversion_device", null));
		assertArrayEquals(new int[] { 2, 0, 2 }, watch.firmware);
	}

	@Test
	public void developerBuildThatDoesNotMatchItsListingIsNotFlashed() throws Exception {
		WLG_Firmware chosen = publish("2.0.9");
		// Flipping the lowest bit makes the listed CRC32 differ from the file's by one bit, which
		// is enough to fail the check.
		chosen.crc32 ^= 1; // the listing and the file disagree
		Intent pick = new Intent(WatchHarness.app(), DemoUpdateFwActivity.class).putExtra("firmware", chosen)
				.putExtra("NAME_WLG", StandInWatch.NAME);
		// DemoUpdateFwActivity takes the chosen build and the watch's name as extras.
		DemoUpdateFwActivity activity = Robolectric.buildActivity(DemoUpdateFwActivity.class, pick).setup().get();
		TextView status = activity.findViewById(R.id.update_fw_status);

		activity.findViewById(R.id.update_fw_start).performClick();
		pumpUntil("the download checked", 30000, 0, () -> status.getText().toString().equals("Firmware download failed."));
		// After the failed check, the start button is enabled again so the user can retry.
		assertTrue(activity.findViewById(R.id.update_fw_start).isEnabled());
		assertTrue(watch.received.isEmpty()); // the watch was never asked
		assertArrayEquals(new int[] { 2, 0, 2 }, watch.firmware);
	}

	/**
	 * Listener that only records the device info reply; every other callback is left empty.
	 */
	private static class DeviceReader implements WLG_Bluetooth.BluetoothOperationListener {
		final AtomicReference<WLG_Device> read;

		DeviceReader(AtomicReference<WLG_Device> read) {
			this.read = read;
		}

		@Override public void onReadDeviceAllComplete(WLG_Device device) { read.set(device); }
		@Override public void onReadProfileAllComplete(WLG_Profile profile) {}
		@Override public void onTimeOutOperation(WLG_Bluetooth_State.BluetoothOperationState s) {}
		@Override public void onTimeSyncComplete() {}
		@Override public void onRecieveACK(WLG_Bluetooth_State.BluetoothOperationState s) {}
		@Override public void onRecieveNAK(WLG_Bluetooth_State.BluetoothOperationState s) {}
		@Override public void onTodaySyncComplete(WLG_Daily_summary today) {}
		@Override public void onReadLogComplete(WLG_ReadLogData data) {}
		@Override public void onTimeOutReadLog() {}
	}
}
