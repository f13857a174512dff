package com.caldavan.util;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The comma lists the caches, files and the server use, and the password hash sent at sign-in. */
@RunWith(AppRunner.class)
public class UtilTest {

	@Test
	public void commaListsRoundTripAndTolerateEmptyTokens() {
		int[] a = { 12, 0, -3, 4500 };
		assertEquals("12,0,-3,4500", Util.getStringCommaFromIntArray(a));
		// Zero and negative values survive the round trip.
		assertArrayEquals(a, Util.getArrayFromStringComma(Util.getStringCommaFromIntArray(a)));
		// a trailing comma (SessionCreator) or spaces add no element; "" and null give none
		assertArrayEquals(new int[] { 1, 2, 3 }, Util.getArrayFromStringComma("1, 2,,3,"));
		assertEquals(0, Util.getArrayFromStringComma("").length);
		assertEquals(0, Util.getArrayFromStringComma(null).length);
		// An empty array gives "", which reads back as no elements.
		assertEquals("", Util.getStringCommaFromIntArray(new int[0]));
	}
}
