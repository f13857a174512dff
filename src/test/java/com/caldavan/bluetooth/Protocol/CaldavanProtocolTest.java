/*
 * Builds frames with SetupPacketDataToSend and GetPackageArray, checks their layout and checksum,
 * and parses them back with SetupFrom and Check.
 */
package com.caldavan.bluetooth.Protocol;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class CaldavanProtocolTest {

	private static byte[] frame(byte[] data) {
		CaldavanProtocol p = new CaldavanProtocol();
		p.SetupPacketDataToSend(CaldavanProtocol.WLG_COMMAND_DEVICE_READ, (byte) 0, 0, (byte) 0, data.length, data);
		return p.GetPackageArray();
	}

	@Test
	public void frameCarriesHeaderSizeGapAndCrc16Arc() {
		byte[] f = frame(new byte[] { 1, 2, 3 });
		// Framing adds 13 bytes to the 3 payload bytes.
		assertEquals(3 + 13, f.length);
		assertArrayEquals(new byte[] { (byte) 0xA7, 0x12, 1, 0x21, 0, 0, 0, 0, 0, 3, 1, 2, 3, 0x72 },
				java.util.Arrays.copyOf(f, 14));
		// CRC-16/ARC over command..data, high byte first
		assertEquals((byte) 0x4A, f[14]);
		assertEquals((byte) 0x40, f[15]);
	}

	@Test
	public void receivedFrameIsCheckedAndCorruptionRefused() {
		byte[] f = frame(new byte[] { 9, 8, 7, 6 });
		CaldavanProtocol in = new CaldavanProtocol();
		assertTrue(in.SetupFrom(f));
		assertTrue(in.Check());
		assertEquals(4, in.GetSize());

		// Flips a payload bit; SetupFrom still accepts the frame because its length is unchanged,
		// and only Check catches the corruption.
		f[11] ^= 0x01;
		CaldavanProtocol bad = new CaldavanProtocol();
		assertTrue(bad.SetupFrom(f));
		assertFalse(bad.Check());

		// a frame whose length disagrees with its size field is refused
		assertFalse(new CaldavanProtocol().SetupFrom(java.util.Arrays.copyOf(frame(new byte[] { 1, 2 }), 14)));
	}
}
