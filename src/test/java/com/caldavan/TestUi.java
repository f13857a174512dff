package com.caldavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldavan.cache.SavePreference;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test helpers: pump the main looper, find views, read the demo seed. */
final class TestUi {
	private TestUi() {}

	/** Runs the main looper (and lets background AsyncTasks post back) until cond holds; fails after timeoutMs. */
	static void pump(BooleanSupplier cond, long timeoutMs) {
		// System.nanoTime does not follow wall-clock changes. Each round also advances the looper
		// clock by 50 ms, so looper time runs ahead of real time.
		long end = System.nanoTime() + timeoutMs * 1_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked before the deadline, so a condition that turns true in the
			// last round still passes.
			if (cond.getAsBoolean())
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The real sleep gives background threads time to run and post back to the main
				// looper.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A user taps the action bar menu button, then a drawer row. Robolectric does not draw, so the drawer's
	 *  slide (driven from computeScroll during drawing) is stepped here frame by frame. */
	static void openFromDrawer(Activity a, int rowId) {
		android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) a.findViewById(R.id.drawer_layout);
		a.findViewById(R.id.navigation_bar_menu).performClick();
		settle(dl);
		a.findViewById(rowId).performClick();
		settle(dl);
	}

	private static void settle(View v) {
		// 60 frames of 16 ms is about 1 s of looper time for the drawer to slide fully open or
		// shut.
		for (int i = 0; i < 60; i++) {
			v.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Runs what the main looper has due now (dialog button messages, show listeners, posted UI work). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view and lets the main looper deliver what the click posted. */
	static void tap(View v) {
		v.performClick();
		idle();
	}

	/** The logged-in state WelcomeActivity restores: the prefs SignInDirect reads, then SignInDirect. */
	static WLG_Account signIn(Context ctx, long pairId, long userId) {
		// commit, not apply, so the values are written before SignInDirect reads them.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("username", "ann@example.com")
				.putString("token", "tok").putLong("pair_id", pairId).putLong("user_id", userId)
				.putBoolean("is_login", true).commit();
		SavePreference.SetLoadingPageDone(true, ctx);
		WLG_Account acc = WLG_Account.getInstance(ctx);
		acc.SignInDirect();
		return acc;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is absent.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The first visible view showing exactly this text. */
	static TextView withText(View root, String s) {
		// An invisible view hides its whole subtree, and the match is exact on the text's
		// toString.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) root).getChildAt(i), s);
				if (t != null)
					return t;
			}
		return null;
	}

	static void click(Activity a, String label) {
		TextView v = withText(a.getWindow().getDecorView(), label);
		if (v == null)
			throw new AssertionError("no view showing " + label);
		v.performClick();
	}

	/** The value tuples of the seed's INSERT blocks for one table, split on commas (quotes kept). */
	static List<String[]> seedRows(String table) throws Exception {
		List<String[]> rows = new ArrayList<>();
		boolean in = false;
		for (String line : Files.readAllLines(Paths.get("src/main/assets/database/caldavan_demo.sql"))) {
			// An INSERT line for another table ends the block, and lines in between keep the last
			// state.
			if (line.startsWith("INSERT INTO "))
				in = line.startsWith("INSERT INTO " + table + " ");
			else if (in && line.startsWith("("))
				rows.add(line.replaceAll("^\\(|\\)[,;]?$", "").split(","));
		}
		return rows;
	}
}
