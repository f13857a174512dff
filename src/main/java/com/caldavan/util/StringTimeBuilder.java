/*
 * Builds SpannableStrings for stat labels in which a unit or suffix is set in the typeface from
 * OpenDIDOTitalicFontTypeface, often shrunk to 45% with RelativeSizeSpan. Span positions are
 * counted back from the end of the text, so they are correct only while the suffixes keep their
 * exact lengths. A string shorter than an offset makes setSpan throw IndexOutOfBoundsException.
 */
package com.caldavan.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.caldavan.uilib.CustomTypeFaceSpan;
import com.caldavan.uilib.OpenDIDOTitalicFontTypeface;

public class StringTimeBuilder {

	public static SpannableString getStepsDayFriendLive (Context cont, int steps, boolean isOverK)
	{
		// isOverK divides steps by 1000 with integer division: 12500 gives "12k a Day", styled on
		// its last 7 characters "k a Day", while 8500 gives "8500 a Day", styled on "a Day".
		String show = (isOverK ? steps/1000 : steps )+ (isOverK ? "k " : " ") + "a Day";
		SpannableString styledString = new SpannableString(show);
		styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), show.length() - (isOverK ? 7 : 5), show.length(), 0);
		
		return styledString;
	}

	public static SpannableString getHeaderSessionMonth(Context cont, String str, int countS)
	{
		SpannableString styledString = new SpannableString(str);
		
		// Styles the last 7 characters when countS is 0 or 1 and the last 8 otherwise, so str must
		// be at least that long.
		if (countS <= 1)
		{
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 7, str.length(), 0);
		}
		else
		{
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 8, str.length(), 0);
		}
		return styledString;
	}
	/**
	 * Unit letters always get the typeface, and they get the 45% size only when isSmallUnit is
	 * true.
	 */
	public static SpannableString getDurationFromMinutes(Context cont, int minute, boolean isSmallUnit)
	{
		int hh, mm, sec_remain;
		String str; SpannableString styledString;
		hh = minute/60;
		if (hh > 0)
		{
			// From one hour up, 135 minutes gives hh 2 and (8100 % 3600)/60 = 15, so the text is
			// "2h 15m".
			sec_remain = (minute * 60) % 3600;
			mm = sec_remain/60;
			str = hh + "h " + mm + "m";
			styledString = new SpannableString(str);
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 1, str.length(), 0);
			if (isSmallUnit) styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 1, str.length(), 0);
			// The "h" sits 5 characters from the end when the minutes have two digits ("2h 15m")
			// and 4 when they have one ("2h 5m"), whatever the number of hours.
			if (mm > 9)
			{
				styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 5, str.length() - 4, 0);
				if (isSmallUnit) styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 5, str.length() - 4, 0);
			}
			else
			{
				styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 4, str.length() - 3, 0);
				if (isSmallUnit) styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 4, str.length() - 3, 0);
			}
		}
		else
		{
			str = minute + "m";
			styledString = new SpannableString(str);
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 1, str.length(), 0);
			if (isSmallUnit) styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 1, str.length(), 0);
		}

		return styledString;
	}
	/**
	 * Same layout as getDurationFromMinutes but from seconds, always with the 45% size. 3725 s
	 * gives "1h 2m"; under an hour, leftover seconds are dropped, so 59 s shows "0m".
	 */
	public static SpannableString getDurationFromSecond(Context cont, int second)
	{

		int hh, mm, sec_remain;
		String str; SpannableString styledString;
		hh = second/3600;
		if (hh > 0)
		{
			sec_remain = second % 3600;
			mm = sec_remain/60;
			str = hh + "h " + mm + "m";
			styledString = new SpannableString(str);
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 1, str.length(), 0);
			styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 1, str.length(), 0);
			if (mm > 9)
			{
				styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 5, str.length() - 4, 0);
				styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 5, str.length() - 4, 0);
			}
			else
			{
				styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 4, str.length() - 3, 0);
				styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 4, str.length() - 3, 0);
			}
		}
		else
		{
			mm = second/60;
			str = mm + "m";
			styledString = new SpannableString(str);
			styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), str.length() - 1, str.length(), 0);
			styledString.setSpan(new RelativeSizeSpan(0.45f), str.length() - 1, str.length(), 0);
		}
		return styledString;
	}
	public static SpannableString getDurationFromString(Context cont, String strTimeFull, int minute)
	{

		SpannableString styledString = new SpannableString(strTimeFull);
		// strTimeFull must follow the caller's fixed text layout: the tail span covers the last 8
		// characters when minute % 60 exceeds 1 and the last 7 otherwise.
		styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), strTimeFull.length() - (minute % 60 > 1 ? 8 : 7), strTimeFull.length(), 0);
		// at least one hour
		if (minute >= 60)
		{
			int min_remain = minute % 60;
			// The hour span moves with the width of the minute text: 130 minutes (10 left) covers
			// length-16 to length-11, 2 to 9 left covers length-15 to length-10, and 0 or 1 left
			// covers length-13 to length-8.
			if (min_remain > 9)
			{
				styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), strTimeFull.length() - 16, strTimeFull.length() - 11, 0);
			}
			else
			{
				styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), strTimeFull.length() - (min_remain > 1 ? 15 : 13), strTimeFull.length() - (min_remain > 1 ? 10 : 8), 0);
			}
		}

		return styledString;
	}
	
	public static SpannableString getTimeFormatAMPM(Context cont, String strTime)
	{

		SpannableString styledString = new SpannableString(strTime);
		// Styles and shrinks the last two characters, so strTime needs at least two.
		styledString.setSpan(new CustomTypeFaceSpan("", OpenDIDOTitalicFontTypeface.getInstance(cont).getTypeFace()), strTime.length() - 2, strTime.length(), 0);
		styledString.setSpan(new RelativeSizeSpan(0.45f), strTime.length() - 2, strTime.length(), 0);

		return styledString;
	}
	public static SpannableString getPercent(Context cont, int percent)
	{
		String show_per = percent + "%";
		SpannableString styledString = new SpannableString(show_per);
		// 85 gives "85%" with only the percent sign shrunk.
		styledString.setSpan(new RelativeSizeSpan(0.45f), show_per.length() - 1, show_per.length(), 0);
		
		return styledString;
	}
}
