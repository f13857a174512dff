/*
 * Drives WlgSppProtocol against Robolectric's shadow Bluetooth socket. A handler on the main
 * looper keeps a copy of every message in got, and waitFor pumps the looper and picks out the
 * message it is asked for. The first test connects, reads written frames from the socket's output
 * sink and feeds reply bytes into its input. The second closes the socket so that connect fails,
 * then checks when the write time-out fires by moving the looper clock.
 */
package com.caldavan.bluetooth.Protocol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldavan.AppRunner;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** The SPP transport under WLG_Bluetooth (pairing, sync, factory reset): frames out, bytes back as what=10, failures as what=9. */
@RunWith(AppRunner.class)
public class WlgSppProtocolTest {

	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			// The looper recycles a message once handleMessage returns, so a copy is kept.
			got.add(Message.obtain(m));
		}
	};
	private BluetoothDevice device;
	private BluetoothSocket socket; // Robolectric hands every device the same socket
	private WlgSppProtocol spp;

	@Before
	public void setUp() throws Exception {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		spp = new WlgSppProtocol(RuntimeEnvironment.getApplication(), handler);
	}

	/**
	 * Tries for up to 500 rounds of idle plus a 10 ms sleep, about 5 s; a negative arg1 matches
	 * any value.
	 */
	private Message waitFor(int what, int arg1) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : got)
				if (m.what == what && (arg1 < 0 || m.arg1 == arg1)) {
					// Returning straight after the remove avoids a ConcurrentModificationException
					// from the enhanced for loop; removal stops a later wait from matching the
					// same message.
					got.remove(m);
					return m;
				}
			Thread.sleep(10);
		}
		throw new AssertionError("no message what=" + what);
	}

	private static byte[] frame(int size) {
		// Payload byte i is i*7 cut to 8 bits; for example i=40 gives 280, stored as 24.
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7);
		CaldavanProtocol p = new CaldavanProtocol();
		p.SetupPacketDataToSend(CaldavanProtocol.WLG_COMMAND_DEVICE_READ, (byte) 0, 0, (byte) 0, size, data);
		return p.GetPackageArray();
	}

	@Test
	public void framesReachTheSocketAndRepliesComeBackAsCopies() throws Exception {
		spp.connect(device);
		waitFor(WLG_Bluetooth_State.MESSAGE_STATE_CHANGE, WLG_Bluetooth_State.STATE_CONNECTED);
		DataInputStream sink = new DataInputStream(shadowOf(socket).getOutputStreamSink());

		byte[] cmd = frame(3);
		spp.write(cmd, false, false);
		// The time-out is armed as soon as a write goes out.
		assertTrue(spp.isRunTimeout);
		byte[] out = new byte[cmd.length];
		sink.readFully(out);
		assertArrayEquals(cmd, out);

		// a 4 KB firmware frame goes out in slices, whole and in order
		byte[] fw = frame(4096);
		// Reads on another thread, so a write that blocks until the pipe is drained can still
		// finish.
		CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> {
			byte[] b = new byte[fw.length];
			try {
				sink.readFully(b);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return b;
		});
		spp.write(fw, true, false);
		assertArrayEquals(fw, read.get());

		PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		feeder.write(new byte[] { (byte) 0xA7, 1, 2, 3, 4 });
		feeder.flush();
		Message first = waitFor(WLG_Bluetooth_State.MESSAGE_HASBYTEREAD, -1);
		// arg1 carries the number of bytes read, here 5.
		assertEquals(5, first.arg1);
		// A reply cancels the pending time-out.
		assertFalse(spp.isRunTimeout);
		feeder.write(new byte[] { 9, 9 });
		feeder.flush();
		Message second = waitFor(WLG_Bluetooth_State.MESSAGE_HASBYTEREAD, -1);
		assertArrayEquals(new byte[] { 9, 9 }, (byte[]) second.obj);
		// Checked after the second read, so this shows the first reply's array was not reused for
		// the second.
		assertArrayEquals(new byte[] { (byte) 0xA7, 1, 2, 3, 4 }, (byte[]) first.obj);
		spp.disconnect();
		feeder.close();
	}

	@Test
	public void failedConnectAndUnansweredWritesGiveWhat9() throws Exception {
		// Closing the shared socket in advance makes the connect fail.
		socket.close();
		spp.connect(device);
		waitFor(WLG_Bluetooth_State.MESSAGE_TIMEOUT, -1);
		assertTrue(got.stream().noneMatch(m -> m.arg1 == WLG_Bluetooth_State.STATE_CONNECTED));

		// no reply: no time-out while WLG_Bluetooth still re-sends (up to 20 s), one after 25 s
		spp.write(frame(1), false, false);
		// Only the looper clock moves; 21 s pass without a time-out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertTrue(got.stream().noneMatch(m -> m.what == WLG_Bluetooth_State.MESSAGE_TIMEOUT));
		// Brings the total to 25 s, when the time-out message is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitFor(WLG_Bluetooth_State.MESSAGE_TIMEOUT, -1);
		assertFalse(spp.isRunTimeout);

		// a long operation waits for the dynamic time-out, even when it is set just after the write
		spp.write(frame(1), false, true);
		// Set after a write with the last flag true, the dynamic time-out still applies: nothing
		// at 59 s, a time-out at 60 s.
		spp.SetTimeoutDynamic(60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(got.stream().noneMatch(m -> m.what == WLG_Bluetooth_State.MESSAGE_TIMEOUT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(WLG_Bluetooth_State.MESSAGE_TIMEOUT, -1);
		// Cancelling stops a pending time-out from reaching a later test.
		spp.CancelTimeOut();
	}
}
