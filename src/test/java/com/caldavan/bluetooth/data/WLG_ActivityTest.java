package com.caldavan.bluetooth.data;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The watch's 14-byte bit-packed activity record, as the activity day files keep it in hex. */
@RunWith(AppRunner.class)
public class WLG_ActivityTest {

	@Test
	public void hexRecordDecodesItsPackedFields() {
		// 2015-03-07 09:20:05, session log (4), lap 13 (pause), hr 110, 1821 steps, 75 kcal, 12740 cm, mode 2
		WLG_Activity a = new WLG_Activity();
		// 28 hex digits make the 14 bytes of one record.
		a.ConvertHexStringtoData("8127A9D4056E1D074B00C4310200");
		assertEquals("2015-03-07 09:20:05", a.created_at);
		assertEquals(4, a.log);
		assertEquals(13, a.lap); // bits 0-2 in byte 2, bit 3 in byte 1
		assertEquals(110, a.heartrate);
		assertEquals(1821, a.step);
		assertEquals(75f, a.calorie, 0f);
		assertEquals(12740, a.distance_cm);
		// distance is distance_cm divided by 100: 12740 gives 127.4.
		assertEquals(127.4f, a.distance, 0.001f);
		assertEquals(0xC4, a.pre_sleep_minute); // the distance's low byte doubles as the minutes before sleep
		assertEquals(2, a.mode);
		// The raw hex comes back unchanged, so a stored record survives a round trip.
		assertEquals("8127A9D4056E1D074B00C4310200", a.toStringRawData());

		// December: the month's high bits sit in byte 4; sleep log (5), lap 15 (end), mode 3 (REM)
		WLG_Activity b = new WLG_Activity();
		b.ConvertHexStringtoData("A23FF73BFA00000000000C000300");
		assertEquals("2016-12-31 23:59:58", b.created_at);
		assertEquals(5, b.log);
		assertEquals(15, b.lap);
		assertEquals(12, b.pre_sleep_minute);
		assertEquals(3, b.mode);
	}

	@Test
	public void recordWithImpossibleDateKeepsNoTime() {
		WLG_Activity a = new WLG_Activity();
		a.ConvertHexStringtoData("0101000000500A00000000000100"); // month 0
		// Month 0 leaves created_at null, but the other fields still decode.
		assertNull(a.created_at);
		assertEquals(80, a.heartrate);
		assertEquals(10, a.step);
	}
}
