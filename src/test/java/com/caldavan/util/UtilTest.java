package com.caldavan.util;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The comma lists the caches, files and the server use, and the password hash sent at sign-in (J8). */
@RunWith(AppRunner.class)
public class UtilTest {

	@Test
	public void commaListsRoundTripAndTolerateEmptyTokens() {
		int[] a = { 12, 0, -3, 4500 };
		assertEquals("12,0,-3,4500", Util.getStringCommaFromIntArray(a));
		assertArrayEquals(a, Util.getArrayFromStringComma(Util.getStringCommaFromIntArray(a)));
		// a trailing comma (SessionCreator) or spaces add no element; "" and null give none
		assertArrayEquals(new int[] { 1, 2, 3 }, Util.getArrayFromStringComma("1, 2,,3,"));
		assertEquals(0, Util.getArrayFromStringComma("").length);
		assertEquals(0, Util.getArrayFromStringComma(null).length);
		assertEquals("", Util.getStringCommaFromIntArray(new int[0]));
	}

	@Test
	public void md5IsLowerCaseHexWithLeadingZeros() {
		assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", Util.MD5("password"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.MD5(""));
		// the digest starts with zero bytes: they must stay in the 32 characters
		assertEquals("0000000018e6137ac2caab16074784a6", Util.MD5("jk8ssl"));
	}
}
