// Stand-in for the Caldavan watch, a device that can't be had here. It lets the app's unchanged Bluetooth code run
// under Robolectric: a bonded "Caldavan-123456" that answers the app's RFCOMM frames (through Robolectric's
// ShadowBluetoothSocket pipes) from its own state, and a LIVE GATT server (through ShadowBluetoothGatt).
// Its framing and CRC-16/ARC are its own, written from the protocol, not taken from the app.
package com.caldavan.watchstandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.caldavan.bluetooth.live_ble.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/** The watch. {@link #install()} puts it in reach of the app; tests seed its logs and read its state. */
public class StandInWatch {
	public static final String SERIAL = "123456", NAME = "Caldavan-" + SERIAL, ADDRESS = "00:11:22:33:44:55";
	public static final int LOG_ACTIVITY = 1, LOG_DAILY = 2, LOG_REPORT = 3, LOG_HRV = 5;
	static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final UUID LIVE_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"); // "Battery Service"
	static final UUID LIVE_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"); // "Battery Level"
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final int ACK = 0xF0, NAK = 0xF1, BUSY = 0xF2;
	static final LocalDateTime FACTORY_STAMP = LocalDateTime.of(2015, 1, 1, 0, 0);
	// the app's handshake: 01, host type 0x11 (Android), the alphabet, 00, the digits
	static final byte[] HANDSHAKE = ("\u0001\u0011ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00000123456789").getBytes(StandardCharsets.US_ASCII);

	// ---- state, guarded by this ----
	public int[] firmware = { 2, 0, 2 };
	/** automode, timeformat, timedisplay, unit, startdayofweek, sessionindicator */
	public byte[] settings;
	public LocalDateTime settingsChanged, profileChanged;
	public int gender, age, goalSteps, maxHr;
	public float height, weight;
	public boolean paired;
	/** F2 reason given to 16 (start sync) and 15 (firmware start): 0 flash busy, 1 low battery, 2 stopwatch; -1 none. */
	public volatile int busy = -1;
	public int tzHours, tzMinutes;
	/** A watch whose flash fails: it refuses every image at the end of the transfer. */
	public volatile boolean flashFaulty;
	/** Whether the last firmware image passed its size and CRC32 check (null: none finished yet). */
	public Boolean lastFlashOk;
	/** "cmd/sub" of every well-formed request, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private LocalDateTime clockSetTo;
	private long clockSetAt;
	private final Map<Integer, List<byte[]>> logs = new HashMap<>();
	private final List<byte[]> today = new ArrayList<>(); // every activity record, for today's summary
	private ByteArrayOutputStream image;
	private int[] imageVersion;
	private long imageSize = -1, imageCrc;

	// ---- LIVE ----
	public int liveBattery = 88;
	/** Everything the app wrote to the LIVE characteristic, one entry a write. */
	public final List<byte[]> liveWrites = Collections.synchronizedList(new ArrayList<byte[]>());
	private volatile BluetoothGatt gatt;
	private volatile boolean notifying;
	private BluetoothGattCharacteristic liveChar;

	private final Application app;
	private final BluetoothDevice device;
	private volatile boolean running = true;
	private volatile BluetoothSocket socket;
	private Thread radio;

	private StandInWatch(Application app, BluetoothDevice device) {
		this.app = app;
		this.device = device;
		factoryReset();
	}

	/** Turns the adapter on, bonds the watch, arms the RFCOMM socket and the GATT server, and starts its radio. */
	public static StandInWatch install() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice dev = adapter.getRemoteDevice(ADDRESS);
		shadowOf(dev).setName(NAME);
		shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(dev).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
		shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(dev)));
		StandInWatch w = new StandInWatch(app, dev);
		w.offerGatt();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
				new ComponentName(app, BluetoothLeService.class), Robolectric.setupService(BluetoothLeService.class).onBind(null));
		w.socket = w.arm();
		w.radio = new Thread(w::radioLoop, "StandInWatch-radio");
		w.radio.setDaemon(true);
		w.radio.start();
		RealSleepClock.real = true;
		return w;
	}

	public void uninstall() throws InterruptedException {
		running = false;
		RealSleepClock.real = false;
		radio.join(2000);
	}

	// ================= RFCOMM (SPP) =================

	private BluetoothSocket arm() {
		try {
			BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP); // the one socket the app will get
			shadowOf(s).blockConnect();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void radioLoop() {
		while (running) {
			BluetoothSocket s = socket;
			ShadowBluetoothSocket ss = shadowOf(s);
			try {
				while (running && !s.isConnected()) {
					advertise();
					Thread.sleep(2);
				}
				if (!running) break;
				// a phone reports the ACL link before the socket's connect() returns
				acl(BluetoothDevice.ACTION_ACL_CONNECTED);
				ss.unblockConnect();
				serve(s, ss.getOutputStreamSink());
				acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			} catch (InterruptedException | IOException e) {
				if (!running) break;
			} finally {
				try {
					ss.getInputStreamFeeder().close(); // the app's reader then sees the end of the stream
				} catch (IOException ignored) {
				}
			}
			ShadowBluetoothDevice.reset(); // drops the shared socket, so the next connect gets a fresh one
			if (running) socket = arm();
		}
	}

	private void acl(String action) {
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private void serve(BluetoothSocket s, PipedInputStream in) throws IOException, InterruptedException {
		byte[] acc = new byte[0], buf = new byte[8192];
		while (running && s.isConnected()) {
			int n = in.available(); // polling: the app writes from threads that come and go
			if (n == 0) {
				Thread.sleep(2);
				continue;
			}
			n = in.read(buf, 0, Math.min(n, buf.length));
			synchronized (in) {
				in.notifyAll(); // a writer waiting for room would otherwise sleep on for up to a second
			}
			acc = concat(acc, Arrays.copyOf(buf, n));
			while (true) {
				while (acc.length >= 2 && !(acc[0] == (byte) 0xA7 && acc[1] == 0x12))
					acc = Arrays.copyOfRange(acc, 1, acc.length); // resynchronise on the header
				if (acc.length < 10) break;
				int len = u16be(acc, 8);
				if (len > 4096) {
					acc = Arrays.copyOfRange(acc, 1, acc.length);
					continue;
				}
				if (acc.length < len + 13) break;
				byte[] reply = answer(Arrays.copyOf(acc, len + 13));
				acc = Arrays.copyOfRange(acc, len + 13, acc.length);
				shadowOf(s).getInputStreamFeeder().write(reply); // exactly one frame a request
				shadowOf(s).getInputStreamFeeder().flush();
			}
		}
	}

	/** Checks one request frame and computes the one reply frame. */
	byte[] answer(byte[] f) {
		int len = f.length - 13;
		if (f[2] != 1 || f[10 + len] != 0x72 || crc16(f, 3, 10 + len) != u16be(f, 11 + len))
			return frame(NAK, 0, new byte[0]);
		int cmd = f[3] & 0xFF, sub = f[4] & 0xFF, offset = u16be(f, 5) * 256 + (f[7] & 0xFF);
		received.add(String.format("%02X/%02X", cmd, sub));
		synchronized (this) {
			return reply(cmd, sub, offset, Arrays.copyOfRange(f, 10, 10 + len));
		}
	}

	private byte[] reply(int cmd, int sub, int offset, byte[] p) {
		byte[] none = new byte[0];
		switch (cmd) {
		case 0x10: // handshake (39 B) or unpair (0 B)
			if (p.length == 0) {
				paired = false;
				return frame(ACK, 0, none);
			}
			paired = Arrays.equals(p, HANDSHAKE);
			return frame(paired ? ACK : NAK, 0, none);
		case 0x40: // time and zone
			if (p.length != 9) break;
			clockSetTo = LocalDateTime.of(2014 + p[0], p[1], p[2], p[3], p[4], p[5]);
			clockSetAt = System.nanoTime();
			tzHours = p[7];
			tzMinutes = p[8];
			return frame(ACK, 0, none);
		case 0x16: // start sync
			return busy >= 0 ? frame(BUSY, busy, none) : frame(ACK, 0, none);
		case 0x17: // end sync
			return frame(ACK, 0, none);
		case 0x21: // device info
			if (sub == 0) return frame(cmd, 0, deviceInfo());
			break;
		case 0x22: // profile
			if (sub == 0) return frame(cmd, 0, profile());
			break;
		case 0x41: // write settings
			if (sub != 0 || p.length != 6) break;
			settings = p.clone();
			settingsChanged = now();
			return frame(ACK, 0, none);
		case 0x42: // write profile: [gender, age, 0, 0, height f32LE, weight f32LE, goal i32LE, maxHR]
			if (sub != 0 || p.length != 17) break;
			ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
			gender = p[0];
			age = p[1] & 0xFF;
			height = b.getFloat(4);
			weight = b.getFloat(8);
			goalSteps = b.getInt(12);
			maxHr = p[16] & 0xFF;
			profileChanged = now();
			return frame(ACK, 0, none);
		case 0x20: // today's summary
			return frame(cmd, 0, todaySummary());
		case 0x23: { // log size in records; reading starts over
			List<byte[]> log = log(sub);
			served.put(sub, 0);
			return frame(cmd, sub, ByteBuffer.allocate(4).putInt(log.size()).array());
		}
		case 0x24: { // next page of whole records
			List<byte[]> log = log(sub);
			int from = served.getOrDefault(sub, 0), to = Math.min(log.size(), from + 4096 / recordSize(sub));
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			for (byte[] r : log.subList(from, to))
				page.write(r, 0, r.length);
			served.put(sub, to);
			return frame(cmd, sub, page.toByteArray());
		}
		case 0x12: // delete a log
			log(sub).clear();
			served.put(sub, 0);
			return frame(ACK, 0, none);
		case 0x14:
			factoryReset();
			return frame(ACK, 0, none);
		case 0x15: // firmware start
			if (busy >= 0) return frame(BUSY, busy, none);
			// fall through
		case 0x11: // firmware clear
			image = new ByteArrayOutputStream();
			imageSize = -1;
			return frame(ACK, 0, none);
		case 0x43: // firmware info: version[3], size u32BE, crc32 u32BE
			if (image == null || p.length != 11) break;
			imageVersion = new int[] { p[0], p[1], p[2] };
			imageSize = ByteBuffer.wrap(p, 3, 4).getInt() & 0xFFFFFFFFL;
			imageCrc = ByteBuffer.wrap(p, 7, 4).getInt() & 0xFFFFFFFFL;
			return frame(ACK, 0, none);
		case 0x44: // firmware chunk at byte offset offset*256+suboffset
			if (image == null || imageSize < 0 || offset != image.size()) break;
			image.write(p, 0, p.length);
			return frame(ACK, 0, none);
		case 0x13: { // firmware end: check what came, then run the new version
			if (image == null) return frame(ACK, 0, none);
			CRC32 crc = new CRC32();
			crc.update(image.toByteArray());
			lastFlashOk = !flashFaulty && image.size() == imageSize && crc.getValue() == imageCrc;
			if (!lastFlashOk) return frame(NAK, 0, none); // keeps refusing until a new transfer
			firmware = imageVersion;
			image = null;
			return frame(ACK, 0, none);
		}
		default:
			break;
		}
		return frame(NAK, 0, none);
	}

	private final Map<Integer, Integer> served = new HashMap<>();

	private List<byte[]> log(int k) {
		return logs.computeIfAbsent(k, x -> new ArrayList<>());
	}

	static int recordSize(int k) {
		return k == LOG_ACTIVITY ? 14 : k == LOG_DAILY ? 72 : k == LOG_REPORT ? 108 : 50;
	}

	private void factoryReset() {
		settings = new byte[] { 0, 1, 0, 2, 1, 2 };
		settingsChanged = profileChanged = FACTORY_STAMP;
		gender = 1;
		age = 30;
		goalSteps = 8000;
		maxHr = 190;
		height = 1.80f;
		weight = 75f;
		paired = false;
		logs.clear();
		served.clear();
		today.clear();
	}

	/** The watch's clock: what the app last set, running on; before that, the JVM's. */
	public synchronized LocalDateTime now() {
		return clockSetTo == null ? LocalDateTime.now() : clockSetTo.plusNanos(System.nanoTime() - clockSetAt);
	}

	public synchronized LocalDateTime clockSetTo() {
		return clockSetTo;
	}

	private byte[] deviceInfo() {
		byte[] d = new byte[54];
		ascii(d, 0, NAME, 20);
		ascii(d, 20, SERIAL, 6);
		ascii(d, 26, "CALDAVAN1", 9);
		d[35] = 2; // HW 2.0, BL 2.5
		d[37] = 2;
		d[38] = 5;
		for (int i = 0; i < 3; i++)
			d[39 + i] = (byte) firmware[i];
		stamp(d, 42, settingsChanged);
		System.arraycopy(settings, 0, d, 48, 6);
		return d;
	}

	private byte[] profile() {
		ByteBuffer b = ByteBuffer.allocate(23).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) gender).put(1, (byte) age).putFloat(4, height).putFloat(8, weight);
		stamp(b.array(), 12, profileChanged);
		b.order(ByteOrder.BIG_ENDIAN).putInt(18, goalSteps).put(22, (byte) maxHr);
		return b.array();
	}

	/**
	 * 72 B, the daily layout, summed over today's activity records (today on the watch's clock). Each record is one
	 * minute: active when it has steps, else idle, and in a heart-rate zone by its rate against the max HR (light from
	 * 50 %, moderate from 64 %, vigorous from 77 %). Readiness is the share of the heart-rate range above today's
	 * resting rate. Percentile, fitness age and exercise score come from the watch's own algorithms and stay 0.
	 */
	private byte[] todaySummary() {
		LocalDateTime now = now();
		int steps = 0, cardio = 0, cal = 0, cm = 0, hrMin = 0, hrMax = 0, hrSum = 0, hrN = 0, active = 0, idle = 0;
		int[] zone = new int[3];
		for (byte[] r : todaysRecords(now.toLocalDate())) {
			int st = u16le(r, 6), hr = r[5] & 0xFF;
			steps += st;
			cal += u16le(r, 8);
			cm += u16le(r, 10);
			if ((r[12] & 0x0F) > 1) cardio += st;
			if (st > 0) active++;
			else idle++;
			int z = hr * 100 >= 77 * maxHr ? 2 : hr * 100 >= 64 * maxHr ? 1 : hr * 100 >= 50 * maxHr ? 0 : -1;
			if (z >= 0) zone[z] += 60;
			if (hr > 0) {
				hrMin = hrN == 0 ? hr : Math.min(hrMin, hr);
				hrMax = Math.max(hrMax, hr);
				hrSum += hr;
				hrN++;
			}
		}
		ByteBuffer b = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN);
		stamp(b.array(), 0, now);
		b.put(14, (byte) hrMin).put(15, (byte) hrMin).put(16, (byte) (hrN == 0 ? 0 : hrSum / hrN)).put(17, (byte) hrMax);
		b.putFloat(18, active).putFloat(22, idle);
		b.putFloat(26, cal).putFloat(30, cm / 100f).putInt(34, steps);
		b.putShort(42, (short) zone[0]).putShort(44, (short) zone[1]).putShort(46, (short) zone[2]).putShort(48, (short) cardio);
		b.put(50, (byte) (hrN == 0 || hrMin >= maxHr ? 0 : 100 * (maxHr - hrMin) / maxHr));
		return b.array();
	}

	/** Today's activity records, in the order they were logged, without sleep (log 5). */
	private List<byte[]> todaysRecords(LocalDate day) {
		List<byte[]> list = new ArrayList<>();
		for (byte[] r : today)
			if (timeOfActivity(r).toLocalDate().equals(day) && ((r[0] >> 5) & 7) != 5) list.add(r);
		return list;
	}

	// ================= logs: seeding and record layouts =================

	/** Adds records to log k (LOG_*); activity records also count for today's summary. */
	public void seed(int k, byte[]... records) {
		synchronized (this) {
			for (byte[] r : records) {
				if (r.length != recordSize(k)) throw new IllegalArgumentException("record size");
				log(k).add(r);
				if (k == LOG_ACTIVITY) today.add(r);
			}
		}
		if (k == LOG_ACTIVITY) sendLive();
	}

	public synchronized int logSize(int k) {
		return log(k).size();
	}

	/** 14 B, bit-packed: log/lap/time, hr, steps, calories, distance in cm, mode. */
	public static byte[] activity(LocalDateTime t, int log, int lap, int hr, int steps, int cal, int cm, int mode) {
		int m = t.getMonthValue();
		ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) (log << 5 | (t.getYear() - 2014) & 0x1F));
		b.put((byte) ((lap >> 3 & 1) << 5 | t.getDayOfMonth()));
		b.put((byte) ((lap & 7) << 5 | t.getHour()));
		b.put((byte) ((m & 3) << 6 | t.getMinute()));
		b.put((byte) ((m >> 2 & 3) << 6 | t.getSecond()));
		b.put((byte) hr).putShort((short) steps).putShort((short) cal).putShort((short) cm).put((byte) (mode & 0x0F));
		return b.array();
	}

	/** 72 B daily summary record. */
	public static byte[] daily(LocalDateTime t, int steps, float cal, float metres, int hrResting, int hrMax, int cardioSteps) {
		ByteBuffer b = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN);
		stamp(b.array(), 0, t);
		b.put(14, (byte) hrResting).put(15, (byte) hrResting).put(17, (byte) hrMax);
		b.putFloat(26, cal).putFloat(30, metres).putInt(34, steps).putShort(48, (short) cardioSteps);
		return b.array();
	}

	/** 108 B watch report: time, ..., totalSync (bytes 96-97), chargeCycle (104). */
	public static byte[] report(LocalDateTime t, int totalSync, int chargeCycle) {
		ByteBuffer b = ByteBuffer.allocate(108).order(ByteOrder.LITTLE_ENDIAN);
		stamp(b.array(), 0, t);
		b.putShort(96, (short) totalSync).put(104, (byte) chargeCycle);
		return b.array();
	}

	/** 50 B HRV record: time, duration f32, AVGRR, ..., SDNN (16-17), RMSSD (18-19). */
	public static byte[] hrv(LocalDateTime t, float minutes, int avgRR, int sdnn, int rmssd) {
		ByteBuffer b = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
		stamp(b.array(), 0, t);
		b.putFloat(6, minutes).putShort(10, (short) avgRR).putShort(16, (short) sdnn).putShort(18, (short) rmssd);
		return b.array();
	}

	static LocalDateTime timeOfActivity(byte[] r) {
		int month = (r[3] >> 6 & 3) | (r[4] >> 4 & 0x0C);
		return LocalDateTime.of(2014 + (r[0] & 0x1F), month, r[1] & 0x1F, r[2] & 0x1F, r[3] & 0x3F, r[4] & 0x3F);
	}

	// ================= LIVE (GATT) =================

	private void offerGatt() {
		BluetoothGattService service = new BluetoothGattService(LIVE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		liveChar = new BluetoothGattCharacteristic(LIVE_CHAR, BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		liveChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(liveChar);
		liveChar.setValue(liveValue());
		shadowOf(device).setGattConnectionInterceptor(g -> {
			ShadowBluetoothGatt sg = shadowOf(g);
			sg.addDiscoverableService(service);
			sg.allowCharacteristicNotification(liveChar);
			sg.setGattCallback(new Relay(sg.getGattCallback()));
			gatt = g;
			// the link comes up after connectGatt() has returned, as on a phone
			new Handler(Looper.getMainLooper()).post(() -> shadowOf(device).simulateGattConnectionChange(
					BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
		});
	}

	/** While LIVE has no link, the watch answers every running LE scan. */
	private void advertise() {
		if (gatt != null) return;
		try {
			for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
				if (advertisedTo.add(cb)) cb.onLeScan(device, -60, new byte[0]);
		} catch (RuntimeException ignored) { // the set changed under us: next round
		}
	}

	private final java.util.Set<Object> advertisedTo = Collections.synchronizedSet(new HashSet<>());

	/** Today's steps summed from the records, and the heart rate of the latest record. */
	private synchronized byte[] liveValue() {
		int steps = 0, hr = 0;
		LocalDateTime latest = null;
		for (byte[] r : todaysRecords(now().toLocalDate())) {
			steps += u16le(r, 6);
			LocalDateTime t = timeOfActivity(r);
			if (latest == null || !t.isBefore(latest)) {
				latest = t;
				hr = r[5] & 0xFF;
			}
		}
		ByteBuffer b = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 0xA7).putInt(steps).put((byte) hr).put((byte) liveBattery);
		b.put(SERIAL.getBytes(StandardCharsets.US_ASCII));
		return b.array();
	}

	/** New records: the characteristic's new value, sent as a notification when the app subscribed. */
	private void sendLive() {
		liveChar.setValue(liveValue());
		BluetoothGatt g = gatt;
		if (g != null && notifying) shadowOf(g).getGattCallback().onCharacteristicChanged(g, liveChar);
	}

	public boolean isNotifying() {
		return notifying;
	}

	/** Passes the GATT events on to the app's callback and keeps what the app writes. */
	private class Relay extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Relay(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
			app.onConnectionStateChange(g, status, state);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			liveWrites.add(c.getValue().clone());
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			if (CCCD.equals(d.getUuid()))
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, d, status);
		}
	}

	// ================= framing =================

	/** A7 12 | 01 | cmd | sub | 00 00 | 00 | len(2, BE) | payload | 72 | CRC-16/ARC(cmd..payload, BE) */
	static byte[] frame(int cmd, int sub, byte[] payload) {
		int n = payload.length;
		byte[] f = new byte[n + 13];
		f[0] = (byte) 0xA7;
		f[1] = 0x12;
		f[2] = 1;
		f[3] = (byte) cmd;
		f[4] = (byte) sub;
		f[8] = (byte) (n >> 8);
		f[9] = (byte) n;
		System.arraycopy(payload, 0, f, 10, n);
		f[10 + n] = 0x72;
		int crc = crc16(f, 3, 10 + n);
		f[11 + n] = (byte) (crc >> 8);
		f[12 + n] = (byte) crc;
		return f;
	}

	/** CRC-16/ARC: reflected polynomial 0xA001, initial value 0, no final XOR. */
	static int crc16(byte[] b, int from, int to) {
		int crc = 0;
		for (int i = from; i < to; i++) {
			crc ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
		}
		return crc;
	}

	static void stamp(byte[] d, int at, LocalDateTime t) {
		d[at] = (byte) (t.getYear() - 2014);
		d[at + 1] = (byte) t.getMonthValue();
		d[at + 2] = (byte) t.getDayOfMonth();
		d[at + 3] = (byte) t.getHour();
		d[at + 4] = (byte) t.getMinute();
		d[at + 5] = (byte) t.getSecond();
	}

	static void ascii(byte[] d, int at, String s, int width) {
		byte[] a = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(a, 0, d, at, Math.min(a.length, width));
	}

	static int u16be(byte[] b, int i) {
		return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
	}

	static int u16le(byte[] b, int i) {
		return (b[i + 1] & 0xFF) << 8 | (b[i] & 0xFF);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
