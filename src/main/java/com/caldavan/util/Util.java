package com.caldavan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.webservice.WebserviceCaldavan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Util {

	// debug switch for DEBUG_LOG / DEBUG_LIVE (WelcomeActivity turns it off)
	public static boolean DEBUG = false;

	private static final String TAG = "DEBUG_CALDAVAN";
	private static final String TAG_LIVE = "DEBUG_LIVE";

	public static void DEBUG_LOG(String message) {
		if (DEBUG)
			Log.d(TAG, "" + message);
	}

	public static void DEBUG_LIVE(String message) {
		if (DEBUG)
			Log.d(TAG_LIVE, "" + message);
	}

	/**
	 * Short toast. Not gated on DEBUG: the app shows user messages with it
	 * ("No result.", no internet, invalid date of birth...).
	 */
	public static void DEBUG_TOAST(final Context context, final String message) {
		if (context == null)
			return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void ShowAlertDialog(Activity activity, String message) {
		ShowAlertDialogWithTitle(activity, null, message);
	}

	public static void ShowAlertDialogWithTitle(final Activity activity, final String title, final String message) {
		if (activity == null || activity.isFinishing())
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing())
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if (title != null)
					builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
			}
		});
	}

	/**
	 * @return lower-case hex MD5 (same as the password hash sent to the server)
	 */
	public static String MD5(String toEncrypt) {
		return WebserviceCaldavan.MD5(toEncrypt);
	}

	public static int dpToPx(Resources res, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
	}

	public static int PixelsToDp(Resources res, int px) {
		return Math.round(px / res.getDisplayMetrics().density);
	}

	/**
	 * @return height of the action bar in pixels, 0 if the theme has none
	 */
	public static int actionBarSize(Activity ac) {
		int action_bar = 0;
		TypedValue tv = new TypedValue();
		if (ac.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			action_bar = TypedValue.complexToDimensionPixelSize(tv.data, ac.getResources().getDisplayMetrics());
		}
		return action_bar;
	}

	public static boolean containsIntArray(int[] array, int value) {
		if (array == null)
			return false;
		for (int item : array) {
			if (item == value)
				return true;
		}
		return false;
	}

	public static int[] convertIntegers(List<Integer> integers) {
		ArrayList<Integer> list = (integers instanceof ArrayList) ? (ArrayList<Integer>) integers
				: new ArrayList<Integer>(integers);
		return Utilities.toIntArray(list);
	}

	/**
	 * "a,b,c" to numbers; empty tokens (e.g. a trailing comma) are skipped, a
	 * token that is not a number gives 0. Null or "" gives an empty array.
	 */
	public static double[] getNumbersFromStringComma(String str) {
		ArrayList<Double> list = new ArrayList<Double>();
		if (str != null) {
			for (String token : str.split(",")) {
				token = token.trim();
				if (token.length() == 0)
					continue;
				try {
					list.add(Double.parseDouble(token));
				} catch (NumberFormatException e) {
					list.add(0d);
				}
			}
		}
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = list.get(i);
		return result;
	}

	/**
	 * "a,b,c" to int[] (a decimal token is cut to its whole part), as
	 * getNumbersFromStringComma.
	 */
	public static int[] getArrayFromStringComma(String str) {
		double[] numbers = getNumbersFromStringComma(str);
		int[] result = new int[numbers.length];
		for (int i = 0; i < result.length; i++)
			result[i] = (int) numbers[i];
		return result;
	}

	/**
	 * int[] to "a,b,c" (no brackets or spaces); null gives "".
	 */
	public static String getStringCommaFromIntArray(int[] array) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0)
					sb.append(',');
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getVersionApp(Context con) {
		return UtilityMobile.getMobileInfo(con).mobile_app_version;
	}
}
