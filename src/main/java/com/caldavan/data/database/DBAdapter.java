/*
 * Stores and queries a wearable's data in SQLite: raw activity records, daily summaries, sleep
 * sessions and workouts. A constructor fixes pairID and builds a pair-id IN list from the
 * account's pairing list. open() must run before any other method, because it creates the helper
 * and sets the database handle; close() releases it. Inserts run as one transaction per batch.
 * Most reads filter on the IN list, group or bucket rows by local date, hour, week or month, and
 * then merge in today's live values from Caldavan_data.daily_summary_today, so results cover both
 * stored history and the current day.
 */
package com.caldavan.data.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.data.HeartRate_Exercise;
import com.caldavan.data.HeartRate_data;
import com.caldavan.data.Sessions;
import com.caldavan.data.SleepDailySummary;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.SleepSession;
import com.caldavan.data.Caldavan_data;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * One instance holds one pair id, one IN list and, after open(), one database handle. All methods
 * share that handle. Query text is built by concatenation, so dates and month keys passed in
 * become part of the SQL exactly as given.
 */
@SuppressLint("UseSparseArrays")
public class DBAdapter {

/**
 * Weekday index values, with Monday as 0, Saturday as 5 and Sunday as 6.
 */
public static final int WEEKDAY_SATURDAY =5;
public static final int WEEKDAY_SUNDAY=6;
public static final int WEEKDAY_MONDAY=0;
	

	// table activity

	private static final String KEY_ACTIVITY_TABLE = "activity";
	/**
	 * Name of the sleep session table. The sleep insert, the sleep delete and every grouped sleep
	 * query use it.
	 */
	private static final String KEY_SLEEP_TABLE = "sleep_session";
	// table daily summary
	private static final String KEY_DAILY_SUMMARRY_TABLE = "daily_summary";
	/**
	 * Column names of daily_summary that are reused when building queries; the other columns
	 * appear as literal text in the SQL.
	 */
	private static final String KEY_DAILY_heartrate_max = "heartrate_max";
	private static final String KEY_DAILY_heartrate_avg = "heartrate_avg";
	private static final String KEY_DAILY_heartrate_resting = "heartrate_resting";
	private static final String KEY_DAILY_STEPS = "steps";
	private static final String KEY_DAILY_DISTANCE = "distance";
	private static final String KEY_DAILY_CALORIES = "calories";
	private static final String KEY_DAILY_CARDIO_STEPS = "cardio_steps";

	private static final String SQLITE_COMMAND_SUMMARY = "sum";
	private static final String SQLITE_COMMAND_AVG = "avg";

	/**
	 * SQL fragment that gives each sleep session a night key, key_date. A session starting at
	 * local noon or later belongs to its own local date; one starting before local noon belongs to
	 * the previous day. For example, starts at 2015-09-29 23:40 and at 2015-09-30 02:10 local both
	 * get key_date 2015-09-29.
	 */
	private static final String sql_Statement_group_sleep = "(SELECT CASE "
			+ "WHEN time(start_time,'localtime') BETWEEN '12:00:00' AND '23:59:59' THEN DATE(start_time,'localtime')"
			+ "WHEN time(start_time,'localtime') BETWEEN '00:00:00' AND '11:59:59' THEN DATE(start_time,'-1 day','localtime') "
			+ "END) as 'key_date'";

	/**
	 * Replaced by a new helper, bound to the current pairID, on each open() call; close() goes
	 * through it.
	 */
	private DBHelper dbHelper;

	/*
	 * #################### SQLITE DATABASE ###########################
	 */
	private SQLiteDatabase database;
	/**
	 * Kept so open() can build the helper and the weekly averages can read the account's start day
	 * of the week.
	 */
	private Context context;

	/**
	 * Pair id stamped on new activity and sleep rows. It is also used directly as pair_id = ... by
	 * queryActivityAll and the demo hourly queries, and the value 0 selects the demo branch in the
	 * hourly getters.
	 */
	private long pairID;
	/**
	 * Parenthesised id list such as (12,15), built by setINoperationString. It is appended after
	 * 'pair_id IN', so those queries see rows of every paired id, not only pairID.
	 */
	private String INOperationPairList;

	/**
	 * Takes pairID from the account itself; the IN list also comes from the account's full pairing
	 * list.
	 */
	public DBAdapter(Context context) {
		this.context = context;
		WLG_Account account = WLG_Account.getInstance(context);
		pairID = account.getPair_id();
		setINoperationString(account.getListPairingBewareNull());
	}

	/**
	 * this database Adapter will work with specific user
	 * 
	 * @param context
	 * @param pair_id
	 */
	public DBAdapter(Context context, long pair_id) {
		// The explicit pair_id only sets pairID, which drives inserts and the pair_id = queries.
		// Queries that use the IN list still cover every pairing of the account.
		this.context = context;
		WLG_Account account = WLG_Account.getInstance(context);
		pairID = pair_id;
		setINoperationString(account.getListPairingBewareNull());
	}

	/**
	 * open database to read or update database
	 * 
	 * @return
	 * @throws SQLException
	 */
	public DBAdapter open() throws SQLException {
		// Builds a fresh helper bound to pairID on each call, so the database file opened depends
		// on pairID at call time.
		dbHelper = new DBHelper(context, pairID);
		try {
			// An IOException from createDataBase is only printed. openDataBase is still attempted
			// afterwards.
			dbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		dbHelper.openDataBase();
		// This single handle serves the insert, delete and update methods as well as all the
		// queries.
		database = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Needs a prior open(), since dbHelper is only assigned there.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Joins the ids with commas inside parentheses. For example, {12, 15} gives (12,15), a null
	 * array gives (0) so queries match pair_id 0, and an empty array gives ().
	 */
	private void setINoperationString(long[] listPairing) {
		String oper = "(";
		if (listPairing != null) {
			for (int i = 0; i < listPairing.length; i++) {
				oper += listPairing[i];
				if (i != listPairing.length - 1) {
					oper += ",";
				}
			}
		} else {
			oper += "0";
		} // null

		oper += ")";
		INOperationPairList = oper;
	}

	/*
	 * SQLITE INSERT TRANSACTION ##########################
	 */

	public long insertMultiActivity(ArrayList<WLG_Activity> list_activity) {

		// Holds the row id of the last executed insert only. It stays 0 when the list is empty or
		// every entry is skipped.
		long result = 0L;

		String sql = "INSERT INTO " + KEY_ACTIVITY_TABLE
				+ " (pair_id,log,mode,heartrate,lap,steps,distance,calories,created_at) "
				+ "VALUES (?,?,?,?,?,?,?,?,?)";
		// Compiled once and rebound for each row inside one transaction. Either all rows are
		// committed, or, if any insert throws, endTransaction rolls the whole batch back.
		SQLiteStatement statement = database.compileStatement(sql);
		database.beginTransaction();
		try {
			for (WLG_Activity activity : list_activity) {
				// skip bad quality data
				if (activity.log == 5) {
					// Entries with log 5 are not stored, which matches the log < 5 filter used by
					// the hourly activity queries.
					continue;
				}

				// Clearing first ensures no value from the previous row stays in a slot.
				statement.clearBindings();
				// Every value, including numbers, is bound as text; the column's type affinity in
				// SQLite decides how it is stored.
				statement.bindString(1, "" + pairID);
				statement.bindString(2, "" + activity.log);
				statement.bindString(3, "" + activity.mode);
				statement.bindString(4, "" + activity.heartrate);
				statement.bindString(5, "" + activity.lap);
				statement.bindString(6, "" + activity.step);
				statement.bindString(7, "" + activity.distance);
				statement.bindString(8, "" + activity.calorie);
				// created_at is bound as is, not concatenated with an empty string, so a null
				// timestamp makes bindString throw and the batch roll back.
				statement.bindString(9, activity.created_at);

				result = statement.executeInsert();
			}

			statement.close();
			// Marks the batch for commit. endTransaction in the finally block then commits, or
			// rolls back if an exception skipped this line.
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

		return result;
	}

	/**
	 * Same batch pattern as insertMultiActivity, but each row is tagged with the pair_id argument
	 * instead of pairID. Returns the last row id, or 0 for an empty list.
	 */
	public long insertMultiDailySummary(ArrayList<WLG_Daily_summary> list_daily,long pair_id) {
		long result = 0L;
		String sql = "INSERT INTO daily_summary " + " (pair_id,"
				+ "heartrate_resting,heartrate_max,heartrate_min,heartrate_avg,"
				+ "velocity_metre_per_sec_max,velocity_metre_per_sec_avg,"
				+ "active_time,idle_time,fitness_percentile,fitness_age,exercise_score,steps,"
				+ "distance,calories,light_time_sec,moderate_time_sec,"
				+ "vigorous_time_sec,created_at,cardio_steps,readiness)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = database.compileStatement(sql);
		database.beginTransaction();
		try {
			for (WLG_Daily_summary daily : list_daily) {
				statement.clearBindings();
				statement.bindString(1, "" + pair_id);
				statement.bindString(2, "" + daily.heartrate_resting);
				statement.bindString(3, "" + daily.heartrate_max);
				statement.bindString(4, "" + daily.heartrate_min);
				statement.bindString(5, "" + daily.heartrate_avg);
				// Both velocity columns are written as the text 0 for every row.
				statement.bindString(6, "" + "0");
				statement.bindString(7, "" + "0");
				statement.bindString(8, "" + daily.active_time);
				statement.bindString(9, "" + daily.idle_time);
				statement.bindString(10, "" + daily.percentile);
				statement.bindString(11, "" + daily.fitness_age);
				statement.bindString(12, "" + daily.exercise_score);
				statement.bindString(13, "" + daily.daily_step);
				statement.bindString(14, "" + daily.daily_distance);
				statement.bindString(15, "" + daily.daily_calories);
				// The duration_*_hr fields fill the *_time_sec columns. The monthly cardio queries
				// below divide those columns by 60 to get minutes.
				statement.bindString(16, "" + daily.duration_light_hr);
				statement.bindString(17, "" + daily.duration_moderate_hr);
				statement.bindString(18, "" + daily.duration_vigorous_hr);
				// Concatenating with an empty string turns a null created_at into the text null
				// instead of throwing.
				statement.bindString(19, "" + daily.created_at);
				statement.bindString(20, "" + daily.cardio_step);
				statement.bindString(21, "" + daily.readiness_percent);
				result = statement.executeInsert();
				Util.DEBUG_LOG("Inserted daily " + result);
			}

			statement.close();
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

		return result;
	}
	
	
	/**
	 * Same as insertMultiDailySummary except that each row carries its own daily.pair_id, so one
	 * batch can mix several pairings.
	 */
	public long insertMultiDailySummaryIncludePairID(ArrayList<WLG_Daily_summary> list_daily) {
		long result = 0L;
		String sql = "INSERT INTO daily_summary " + " (pair_id,"
				+ "heartrate_resting,heartrate_max,heartrate_min,heartrate_avg,"
				+ "velocity_metre_per_sec_max,velocity_metre_per_sec_avg,"
				+ "active_time,idle_time,fitness_percentile,fitness_age,exercise_score,steps,"
				+ "distance,calories,light_time_sec,moderate_time_sec,"
				+ "vigorous_time_sec,created_at,cardio_steps,readiness)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = database.compileStatement(sql);
		database.beginTransaction();
		try {
			for (WLG_Daily_summary daily : list_daily) {
				statement.clearBindings();
				statement.bindString(1, "" + daily.pair_id);
				statement.bindString(2, "" + daily.heartrate_resting);
				statement.bindString(3, "" + daily.heartrate_max);
				statement.bindString(4, "" + daily.heartrate_min);
				statement.bindString(5, "" + daily.heartrate_avg);
				statement.bindString(6, "" + "0");
				statement.bindString(7, "" + "0");
				statement.bindString(8, "" + daily.active_time);
				statement.bindString(9, "" + daily.idle_time);
				statement.bindString(10, "" + daily.percentile);
				statement.bindString(11, "" + daily.fitness_age);
				statement.bindString(12, "" + daily.exercise_score);
				statement.bindString(13, "" + daily.daily_step);
				statement.bindString(14, "" + daily.daily_distance);
				statement.bindString(15, "" + daily.daily_calories);
				statement.bindString(16, "" + daily.duration_light_hr);
				statement.bindString(17, "" + daily.duration_moderate_hr);
				statement.bindString(18, "" + daily.duration_vigorous_hr);
				statement.bindString(19, "" + daily.created_at);
				statement.bindString(20, "" + daily.cardio_step);
				statement.bindString(21, "" + daily.readiness_percent);
				result = statement.executeInsert();
				Util.DEBUG_LOG("Inserted daily " + result);
			}

			statement.close();
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

		return result;
	}

	/**
	 * Inserts sleep sessions under pairID in one transaction and returns the last row id, or 0
	 * when the list is empty.
	 */
	public long insertMultiSleepSession(ArrayList<SleepSession> list_sleep) {
		long result = 0L;

		String sql = "INSERT INTO "
				+ KEY_SLEEP_TABLE
				+ " (pair_id,start_time,end_time,duration_min,deep_duration_min,light_duration_min,"
				+ "rem_duration_min,quality,woke_count,woke_duration_min,sleep_str) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = database.compileStatement(sql);
		database.beginTransaction();
		try {
			for (SleepSession sleepSession : list_sleep) {

				statement.clearBindings();
				statement.bindString(1, "" + pairID);
				statement.bindString(2, "" + sleepSession.start_time);
				statement.bindString(3, "" + sleepSession.end_time);
				statement.bindString(4, "" + sleepSession.duration_min);
				statement.bindString(5, "" + sleepSession.deep_duration_min);
				statement.bindString(6, "" + sleepSession.light_duration_min);
				statement.bindString(7, "" + sleepSession.rem_duration_min);
				statement.bindString(8, "" + sleepSession.quality);
				statement.bindString(9, "" + sleepSession.woke_count);
				statement.bindString(10, "" + sleepSession.woke_duration_min);
				// sleep_str is bound without string conversion, so a null value throws and the
				// whole batch is rolled back.
				statement.bindString(11, sleepSession.sleep_str);

				result = statement.executeInsert();

			}

			statement.close();
			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * Removes daily rows of every id in the IN list, not only pairID, and returns the number of
	 * rows deleted.
	 */
	public int DeleteAllDaily() {
		return database.delete(
				KEY_DAILY_SUMMARRY_TABLE,
				"pair_id IN" + this.INOperationPairList,
				null);
	}

	/**
	 * Same as DeleteAllDaily, but for the sleep session table.
	 */
	public int DeleteAllSleep() {
		return database
				.delete(KEY_SLEEP_TABLE, "pair_id IN" + this.INOperationPairList, null);
	}

	/**
	 * delete DailySummary from list of string date
	 * 
	 * @param listDate
	 *            ArrayList<String>
	 * @return
	 */
	public int DeleteDaily(ArrayList<String> listDate) {

		// Null or empty input returns 0 without touching the table.
		if (listDate != null && listDate.size() > 0) {
			String multidate_str = "(";
			for (int i = 0; i < listDate.size(); i++) {
				// Each date is wrapped as DATE('...'); for example, ['2015-09-01','2015-09-02']
				// gives (DATE('2015-09-01'),DATE('2015-09-02')). DATE(created_at) has no
				// 'localtime' here, so days are matched on the stored timestamp's own date, unlike
				// most queries below.
				String date_item = "DATE('" + listDate.get(i) + "')";
				multidate_str += date_item;
				if (i != listDate.size() - 1) {
					multidate_str += ",";
				}
			}
			multidate_str += ")";
			Util.DEBUG_LOG("delete daily "+multidate_str);

			return database.delete(KEY_DAILY_SUMMARRY_TABLE,
					"pair_id IN" + this.INOperationPairList
							+ " AND DATE(created_at) IN" + multidate_str, null);
		} else {
			return 0;
		}

	}

	/**
	 * Finds daily rows whose created_at reads 00:00:59 in local time and moves each stored
	 * timestamp back ten minutes, so it falls before midnight. The filter has no pair_id
	 * condition, so rows of every pairing are included. Returns the number of updated rows.
	 */
	public int UpdateCreatedAtDailyOverDate() {
		int row_aff=0;
		Cursor cur = database.query(KEY_DAILY_SUMMARRY_TABLE, new String[] { "id","created_at" },
				"time(created_at,'localtime') = time('00:00:59')", null, null, null, null);

		try {

			if (cur.moveToFirst()) {
				do {
					long id = cur.getLong(0);
					Calendar cal = Calendar.getInstance() ;
					// Parses the stored text into a Date so Calendar can do the minute arithmetic,
					// including a change of day.
					cal.setTime(ConvertDateTime.ParseStringToDateFull(cur.getString(1)));
					cal.add(Calendar.MINUTE, -10);
					ContentValues values = new ContentValues();
		
					String new_date = ConvertDateTime.ConvertDateToStringFull(cal.getTime());
					values.put("created_at", new_date);
					// Each row is updated by its own id, one statement at a time and outside any
					// transaction.
					row_aff += database.update(KEY_DAILY_SUMMARRY_TABLE, values,
							"id = " + id, null);

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// A parse or update failure returns 0, but rows already updated before the failure
			// keep their new value.
			return 0;
		} finally {
			if (cur != null) {
				cur.close();
			}
			
		}
		
		return row_aff;
	}

	/**
	 * get comma separated dates (YYYY-mm-dd) from Daily Summary table of the
	 * paired users
	 * 
	 * @return
	 */
	public String getListCommaDateDailySummaryUser() {
		// Joins the created_at date (YYYY-MM-DD, with no local-time shift) of every daily row into
		// one comma-separated string, such as 2015-09-01,2015-09-02. Duplicates are kept, and no
		// rows yields an empty string.
		String listCommaColoum = "";
		String sql = "SELECT strftime('%Y-%m-%d',created_at)"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList;
		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				do {
					listCommaColoum += cursor.getString(0);
					listCommaColoum += ",";
				} while (cursor.moveToNext());

				// Drops the comma appended after the last value. This is only reached after at
				// least one row, so the string has a trailing comma to remove.
				listCommaColoum = listCommaColoum.substring(0,
						listCommaColoum.length() - 1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return listCommaColoum;
	}

	/**
	 * Same join as getListCommaDateDailySummaryUser, but over the raw start_time text of every
	 * sleep session in the IN list.
	 */
	public String getListCommaStartDateSleepSessionsUser() {
		String listCommaColoum = "";
		String sql = "SELECT start_time"
				+ " FROM sleep_session WHERE pair_id IN"
				+ this.INOperationPairList;
		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				do {
					listCommaColoum += cursor.getString(0);
					listCommaColoum += ",";
				} while (cursor.moveToNext());

				listCommaColoum = listCommaColoum.substring(0,
						listCommaColoum.length() - 1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return listCommaColoum;
	}

	/**
	 * if isDaily == true, check DailySummary Else, check Activity
	 * 
	 * @param key_month_gmt
	 * @param isDaily
	 * @return
	 */
	public boolean isHaveLogMonth(String key_month_gmt, boolean isDaily) {
		// SELECT EXISTS returns one 0 or 1 row. key_month_gmt, such as '2015-09', is compared with
		// the stored created_at month without any local-time shift.
		String sql = "SELECT EXISTS (SELECT * "
				+ " FROM "
				+ (isDaily ? KEY_DAILY_SUMMARRY_TABLE : KEY_ACTIVITY_TABLE)
				+ " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "strftime('%Y-%m', created_at) = '" + key_month_gmt + "')";

		Cursor cursor = database.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {

				int exist = cursor.getInt(0);

				return exist == 1;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return false;
	}

	/**
	 * will return key month by key_month (YYYY-MM) format 
	 * Local Time Zone, sorted, always including the current month
	 * Ex.
	 * 2015-01,2015-08
	 * @return
	 */
	public String[] getListMonthofDailySummary() {
		// Lists distinct local months that have days before today. KEY_MONTH_NOW is added first so
		// the current month is present even with no rows; contains() stops a second copy when
		// stored rows also fall in it.
		String sql = "SELECT distinct strftime('%Y-%m',created_at,'localtime') FROM daily_summary"
				+ " WHERE pair_id IN" + this.INOperationPairList
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		ArrayList<String> listkey_month = new ArrayList<String>();
		listkey_month.add(Caldavan_data.KEY_MONTH_NOW);
		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				do {
					if (!listkey_month.contains(cursor.getString(0))) {
						listkey_month.add(cursor.getString(0));
					}
				} while (cursor.moveToNext());
			}

			// Strings of the form YYYY-MM sort in date order, so the array runs from oldest to
			// newest month.
			Collections.sort(listkey_month);

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return listkey_month.toArray(new String[listkey_month.size()]);
	}

	/**
	 * 
	 * @param isDemo
	 *            true = Demo ; false = User
	 * @return
	 */
	public ArrayList<Sessions> queryWorkoutAll(boolean isDemo) {
		// isDemo selects rows with pair_id = 0 or every other pair id, newest start_time first.
		// Columns are read by position, so the indexes below must follow the workout table's
		// column order.
		String sql = "SELECT * FROM workout WHERE pair_id "
				+ (isDemo ? "=" : "<>") + " 0" + " ORDER BY start_time DESC";
		Cursor cursor = database.rawQuery(sql, null);
		Sessions sessions;
		ArrayList<Sessions> list_w = new ArrayList<Sessions>();
		try {

			if (cursor.moveToFirst()) {
				do {
					sessions = new Sessions(cursor.getLong(1));
					sessions.start_datetime = (cursor.getString(2));
					sessions.stop_datetime = (cursor.getString(3));
					sessions.duration = cursor.getInt(4);
					sessions.sum_distance = cursor.getInt(5);
					sessions.sum_calories = cursor.getFloat(6);
					sessions.avg_pace_value = cursor.getFloat(7);
					sessions.top_pace_value = cursor.getFloat(8);
					sessions.steps = cursor.getInt(9);
					sessions.duration_cardio = cursor.getInt(10);
					sessions.activity_count = cursor.getInt(11);
					sessions.speed_list_str = cursor.getString(12);
					sessions.activity_mode_light_count = cursor.getInt(13);
					sessions.activity_mode_moderate_count = cursor.getInt(14);
					sessions.activity_mode_vigorous_count = cursor.getInt(15);
					sessions.activity_mode_str = cursor.getString(16);
					sessions.isLap = cursor.getInt(17) == 1;
					// A null lap_duration_str becomes an empty string.
					sessions.lap_duration_str = cursor.getString(18) == null ? ""
							: cursor.getString(18);
					sessions.isFavourite = cursor.getInt(19) == 1;

					// Called only after every field has been filled from the row.
					sessions.PostProcess();

					list_w.add(sessions);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list_w;
	}

	/**
	 * Return HashMap data of MAX 8 MONTH Last from date_now (YYYY-mm-dd) format
	 * 
	 * @param date_now
	 * @return
	 */
	public HashMap<String, Integer> getLast7StepsMonth(String date_now) {
		// Sums steps per local month between date_now minus seven months and date_now, so up to
		// eight month keys, such as 2015-02 through 2015-09, can appear. Months without rows are
		// missing from the map. date_now is passed through 'localtime', which treats it as UTC
		// before shifting it.
		String sql = "SELECT strftime('%Y-%m',created_at,'localtime'), SUM(steps)"
				+ " FROM daily_summary"
				+ " WHERE pair_id IN" + this.INOperationPairList
				+ " AND DATE(created_at,'localtime') BETWEEN DATE('"
				+ date_now + "','localtime','-7 months') and DATE('" + date_now
				+ "','localtime')"
				+ " GROUP BY strftime('%Y-%m',created_at,'localtime')";

		Cursor cursor = database.rawQuery(sql, null);

		HashMap<String, Integer> map;

		try {
			map = new HashMap<String, Integer>();
			if (cursor.moveToFirst()) {
				do {
					map.put(cursor.getString(0), cursor.getInt(1));
				} while (cursor.moveToNext());

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return map;
	}

	/**
	 * average per month of steps ; LOCALTIME
	 */
	public float queryAllTimeAverage_Step_PerMonth() {
		// The inner query totals steps for each local month over days before today, and the outer
		// AVG averages those totals. For example, months of 100000 and 150000 steps give 125000.
		String sql = "SELECT AVG(" + KEY_DAILY_STEPS + ")" + " from (SELECT "
				+ "SUM(" + KEY_DAILY_STEPS + ") as 'steps'" + " FROM "
				+ KEY_DAILY_SUMMARRY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')"
				+ " GROUP BY strftime('%Y-%m', created_at ,'localtime'))";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getFloat(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * 
	 * @return float maxstep , String key_month | "", ""
	 */
	public String[] queryBestRecord_Step_Month() {

		// Totals steps per local month over days before today, adds today's live steps to the
		// current month, and returns the highest total and its month as strings.
		String sql = "SELECT strftime('%Y-%m',created_at,'localtime') as 'DATE',sum(steps)"
				+ " FROM daily_summary"
				+ " WHERE pair_id IN"
				+ this.INOperationPairList
				+ " AND DATE(created_at,'localtime') < DATE('now') GROUP BY strftime('%Y-%m',created_at,'localtime')";
		Cursor cursor = database.rawQuery(sql, null);
		float sum_step;
		float max_step = 0;
		String max_step_month ="";
		
		// The current month key is the first seven characters of today's created_at, so 2015-09-29
		// 10:00:00 gives 2015-09. It must have the same form as the query's strftime key for the
		// equals check to match.
		String key_month_now = Caldavan_data.daily_summary_today.created_at
				.substring(0, 7);

		try {

			if (cursor.moveToFirst()) {
				do {
					sum_step=0;
					String key = cursor.getString(0);
					// Example: a stored 2015-09 total of 200000 plus 8000 live steps today gives
					// 208000, which is then compared with the other months.
					if (key.equals(key_month_now)) {
						sum_step += Caldavan_data.daily_summary_today.daily_step;
					}
					sum_step += cursor.getFloat(1);

					// A strict comparison means a tie keeps the month read first.
					if (sum_step > max_step) {
						max_step = sum_step;
						max_step_month = key;
					}

				} while (cursor.moveToNext());
			} else {
				// With no stored days, the current month and today's steps become the record. With
				// stored days but none in the current month, today's steps are not counted.
				max_step = Caldavan_data.daily_summary_today.daily_step;
				max_step_month = key_month_now;
			}

			// max_step is a float, so the count text has a decimal part, such as 208000.0.
			return new String[] { max_step + "", max_step_month };
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * 
	 * @param key_month
	 *            (year-month) string
	 * @param index_month
	 *            month index (Calendar)
	 * @param year
	 * @param isThisMonth
	 *            if this month will add value from current
	 *            Caldavan_data.daily_summary_today to list
	 * @return
	 */
	public int[] queryStep30DayOfMonth(String key_month, int index_month,
			int year, boolean isThisMonth, boolean isCardio) {

		// Reads one value per row together with its local day of month. Because of ORDER BY id
		// DESC, when a day has several rows the value left in the array comes from the row with
		// the lowest id.
		String sql = "SELECT " + (isCardio ? KEY_DAILY_CARDIO_STEPS : KEY_DAILY_STEPS) + ",strftime('%d',created_at,'localtime')"
				+ " FROM " + KEY_DAILY_SUMMARRY_TABLE + " WHERE "
				+ "pair_id IN"
				+ this.INOperationPairList
				+ " AND " + "strftime('%Y-%m',created_at,'localtime') = '"
				+ key_month + "'" + " ORDER BY id DESC";

		Cursor cursor = database.rawQuery(sql, null);
		int[] list_step_month;
		Calendar cal;
		try {
			cal = Calendar.getInstance();
			// Moves to the first of the requested month to find its length: 31 for January, 28 or
			// 29 for February.
			cal.set(year, index_month, 1);
			int size = cal.getActualMaximum(Calendar.DATE);
			// Sets the day to today's day of month, capped at the month's length. For example, on
			// 31 March, February of a non-leap year gives day 28.
			cal.set(Calendar.DAY_OF_MONTH, Math.min(
					Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH), size));
			list_step_month = new int[size];

			if (cursor.moveToFirst()) {
				do {
					// strftime('%d') gives '01' to '31'. Subtracting 1 gives the array index, and
					// indexes out of range are ignored.
					int ind = Integer.parseInt(cursor.getString(1)) - 1;
					if (ind >= 0 && ind < size) {
						list_step_month[ind] = cursor.getInt(0);
					}

				} while (cursor.moveToNext());
			}

			// Today's live value replaces whatever the database held for that slot, so the current
			// day shows fresh data.
			if (isThisMonth) {
				int indexof = cal.get(Calendar.DAY_OF_MONTH) - 1;
				if (indexof >= 0) {
					list_step_month[indexof] = isCardio ? Caldavan_data.daily_summary_today.cardio_step : Caldavan_data.daily_summary_today.daily_step;
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return list_step_month;

	}

	/**
	 * Sums steps in one local month, excluding today and later days, so callers must add today's
	 * live steps themselves.
	 */
	public int querySumActivity_Step_Month(String key_month) {

		String sql = "SELECT sum(" + KEY_DAILY_STEPS + ")"
				+ " FROM daily_summary" + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * Same as querySumActivity_Step_Month for distance. The total is read as int, so any
	 * fractional part is dropped.
	 */
	public int querySumActivity_Distance_Month(String key_month) {

		String sql = "SELECT sum(" + KEY_DAILY_DISTANCE + ")"
				+ " FROM daily_summary" + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ " strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'" + " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * The week runs from f_date to f_date plus six days, for example 2015-09-21 to 2015-09-27,
	 * without today or later days. f_date is used as given, while created_at is shifted to local
	 * time.
	 */
	public int querySumActivity_Step_Week(String f_date) {

		String sql = "SELECT sum(" + KEY_DAILY_STEPS + ")"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * Same week window as querySumActivity_Step_Week, but the distance total is returned as a
	 * float.
	 */
	public float querySumActivity_Distance_Week(String f_date) {

		String sql = "SELECT sum(" + KEY_DAILY_DISTANCE + ")"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getFloat(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * Same week window as querySumActivity_Step_Week, with the calorie total read as int.
	 */
	public int querySumActivity_Calories_Week(String f_date) {

		String sql = "SELECT sum(" + KEY_DAILY_CALORIES + ")"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * average sum last week
	 * 
	 * @param f_date
	 * @param countstepWeek
	 * @return
	 */
	public int queryAverageActivity_Steps_Week(String f_date,
			int countstepWeek, boolean isNowWeek) {

		// Adds the steps of each stored day of the week before today, plus today's live steps when
		// isNowWeek is set. It then divides by the caller's countstepWeek using integer division;
		// for example, 30000 stored plus 6000 live over 4 days gives 9000. A countstepWeek of 0 or
		// less returns 0.
		String sql = "SELECT " + KEY_DAILY_STEPS
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);
		int sum_steps = isNowWeek ? Caldavan_data.daily_summary_today.daily_step
				: 0;
		try {

			if (cursor.moveToFirst()) {
				do {
					sum_steps += cursor.getInt(0);
				} while (cursor.moveToNext());

			}

			return countstepWeek > 0 ? sum_steps / countstepWeek : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	public int[] queryAverageActivity_Steps_WeekInMonth(
			String start_day_first_week, String end_day_last_week,
			int first_week_of_year_in_month, int start_week_day,
			int count_week, int indexWeekInMonth) {
		// The 'weekday N' modifier moves each date forward to the next weekday N (0 is Sunday), or
		// keeps it if it is already that day. %W then numbers its week of the year, and +1 shifts
		// the numbering. For example, with N 0 the days Monday to Sunday share one key. Rows are
		// averaged per key, and each key's day count is kept.
		String sql = "SELECT strftime('%W',created_at,'localtime','weekday "
				+ start_week_day + "')+1 as 'key',"
				+ " avg(steps) as 'avg_steps' ,count(*)"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN DATE('"
				+ start_day_first_week + "') AND DATE('" + end_day_last_week
				+ "')" + " GROUP BY key";

		Cursor cursor = database
				.rawQuery(
						sql,
						null);

		int[] result = new int[count_week];
		int[] count_have_daily = new int[count_week];
		try {

			if (cursor.moveToFirst()) {
				
				do {
					// Subtracting the month's first week number turns the key into a 0-based week
					// slot. Keys outside 0 to count_week-1 are dropped.
					int index = cursor.getInt(0) - first_week_of_year_in_month;
					
					if (index<count_week && index >=0) {
						// The average is truncated to int before it is stored.
						result[index] = (int) cursor.getFloat(1);
						count_have_daily[index] = cursor.getInt(2);
					}
					
				} while (cursor.moveToNext());
				

			}
		
			// Folds today's live steps into the current week by rebuilding its sum. For example,
			// an average of 8000 over 3 days plus 11000 today gives (24000+11000)/4 = 8750; a week
			// with no average takes today's steps alone. indexWeekInMonth must be below
			// count_week.
			if (result[indexWeekInMonth]>0) {
				int reverse_sum = result[indexWeekInMonth]*count_have_daily[indexWeekInMonth]+Caldavan_data.daily_summary_today.daily_step ;
				result[indexWeekInMonth] = reverse_sum/(count_have_daily[indexWeekInMonth]+1);
			}else {
				result[indexWeekInMonth] = Caldavan_data.daily_summary_today.daily_step;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return result;

	}

	/**
	 * Adds the truncated stored distances of the week's past days to today's truncated live
	 * distance. It then divides by the number of days elapsed in the week using integer division;
	 * for example, 12000 plus 3000 over 3 days gives 5000. If no days have elapsed, it returns 0.
	 */
	public float queryAverageActivity_Distance_Week(String f_date) {

		String sql = "SELECT " + KEY_DAILY_DISTANCE
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		int sum_distance = (int) Caldavan_data.daily_summary_today.daily_distance;
		/*
		 * number of days passed in the current week, counted from the
		 * account's start day of week
		 */
		int count_day_week = (int) ConvertDateTime
				.IndexDayInWeek(WLG_Account.getInstance(context)
						.getStartDayWeek(), Caldavan_data.CALENDAR_NOW
						.get(Calendar.DAY_OF_WEEK));

		try {

			if (cursor.moveToFirst()) {
				do {
					sum_distance += cursor.getInt(0);
				} while (cursor.moveToNext());

			}

			return count_day_week > 0 ? sum_distance / count_day_week : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * Same scheme as queryAverageActivity_Distance_Week, but for calories. For example, 1500
	 * stored plus 500 live over 4 elapsed days gives 500.
	 */
	public int queryAverageActivity_Calories_Week(String f_date) {

		String sql = "SELECT " + KEY_DAILY_CALORIES
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')"
				+ " AND DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);
		int sum_calories = (int) Caldavan_data.daily_summary_today.daily_calories;
		/*
		 * number of days passed in the current week, counted from the
		 * account's start day of week
		 */
		int count_day_week = (int) ConvertDateTime
				.IndexDayInWeek(WLG_Account.getInstance(context)
						.getStartDayWeek(), Caldavan_data.CALENDAR_NOW
						.get(Calendar.DAY_OF_WEEK));

		try {

			if (cursor.moveToFirst()) {
				do {
					sum_calories += cursor.getInt(0);
				} while (cursor.moveToNext());

			}
			return count_day_week > 0 ? sum_calories / count_day_week : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * Sums steps for f_date through six days later. Unlike the other weekly sums, today is not
	 * excluded, so a stored row for today is counted.
	 */
	public int queryTotalStepsWeek(String start_date_week) {

		String sql = "SELECT SUM(" + KEY_DAILY_STEPS + ")"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('"
				+ start_date_week + "') AND DATE('" + start_date_week
				+ "','+6 day')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * query data start from list_date[0] to list_date[6] (end(0-index) of
	 * array)
	 * 
	 * @param list_date
	 *            ; 7 Days
	 * @param isCardio
	 *            true = cardio steps ; false = steps
	 * @return list of int by index (0-index) of list_date order and default if
	 *         no value is = 0
	 */
	public int[] queryStep7DayOfWeek(String[] list_date, boolean isCardio) {

		// Matches each row's local date against list_date; list_date[0] sets the query range, and
		// a date's position in list_date is its array index. list_date should therefore hold seven
		// consecutive YYYY-MM-DD dates starting at list_date[0]. Days without rows stay 0, and if
		// several rows share a date the last one read wins.
		String sql = "SELECT " + (isCardio ? KEY_DAILY_CARDIO_STEPS : KEY_DAILY_STEPS) + ",strftime('%Y-%m-%d',created_at,'localtime')"
				+ " FROM " + KEY_DAILY_SUMMARRY_TABLE + " WHERE "
				+ "pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('"
				+ list_date[0] + "') AND DATE('" + list_date[0]
				+ "','+6 day')";

		Cursor cursor = database.rawQuery(sql, null);

		int[] steps_array_week = new int[7];
		ArrayList<String> list_array_day = new ArrayList<String>(
				Arrays.asList(list_date));

		if (cursor.moveToFirst()) {
			do {
				String date = cursor.getString(1);
				int ind = list_array_day.indexOf(date);
				if (ind >= 0 && ind < 7) {
					steps_array_week[ind] = cursor.getInt(0);
				}

			} while (cursor.moveToNext());
		}

		// If today is in the list, its slot is replaced by the live cardio or step count.
		int indexof = list_array_day
				.indexOf(Caldavan_data.KEY_DATE_NOW);
		if (indexof >= 0 && indexof < 7) {
			steps_array_week[indexof] = isCardio ? Caldavan_data.daily_summary_today.cardio_step : Caldavan_data.daily_summary_today.daily_step;
		}

		if (cursor != null) {
			cursor.close();
		}

		return steps_array_week;

	}

	/**
	 * Same date-to-slot mapping as queryStep7DayOfWeek, for calories. Stored values are read as
	 * int, and today's live calories are truncated to int.
	 */
	public int[] queryCalories7DayOfWeek(String[] list_date) {

		String sql = "SELECT " + KEY_DAILY_CALORIES + ","
				+ "strftime('%Y-%m-%d',created_at,'localtime')"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('"
				+ list_date[0] + "')" + " AND DATE('" + list_date[0]
				+ "','+6 day')";

		Cursor cursor = database.rawQuery(sql, null);

		int[] steps_array_week = new int[7];
		ArrayList<String> list_array_day = new ArrayList<String>(
				Arrays.asList(list_date));

		if (cursor.moveToFirst()) {
			do {
				String date = cursor.getString(1);
				int ind = list_array_day.indexOf(date);
				if (ind >= 0 && ind < 7) {
					steps_array_week[ind] = cursor.getInt(0);
				}

			} while (cursor.moveToNext());
		}

		int indexof = list_array_day
				.indexOf(Caldavan_data.KEY_DATE_NOW);
		if (indexof >= 0 && indexof < 7) {
			steps_array_week[indexof] = (int) Caldavan_data.daily_summary_today.daily_calories;
		}

		if (cursor != null) {
			cursor.close();
		}

		return steps_array_week;

	}

	/**
	 * Same date-to-slot mapping as queryStep7DayOfWeek, for distance, with stored and live values
	 * truncated to int.
	 */
	public int[] queryDistance7DayOfWeek(String[] list_date) {

		String sql = "SELECT " + KEY_DAILY_DISTANCE + ","
				+ "strftime('%Y-%m-%d',created_at,'localtime')"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('"
				+ list_date[0] + "') AND DATE('" + list_date[0]
				+ "','+6 day')";

		Cursor cursor = database.rawQuery(sql, null);

		int[] steps_array_week = new int[7];
		ArrayList<String> list_array_day = new ArrayList<String>(
				Arrays.asList(list_date));

		if (cursor.moveToFirst()) {
			do {
				String date = cursor.getString(1);
				int ind = list_array_day.indexOf(date);
				if (ind >= 0 && ind < 7) {
					steps_array_week[ind] = cursor.getInt(0);
				}

			} while (cursor.moveToNext());
		}

		int indexof = list_array_day
				.indexOf(Caldavan_data.KEY_DATE_NOW);
		if (indexof >= 0 && indexof < 7) {
			steps_array_week[indexof] = (int) Caldavan_data.daily_summary_today.daily_distance;
		}

		if (cursor != null) {
			cursor.close();
		}

		return steps_array_week;

	}

	/**
	 * pairID 0 uses the stored hours of one date. Any other id buckets activity rows from the GMT
	 * window into local hours.
	 */
	public int[] getCaloriesHour(String date, String startdatetime_gmt,
			String stopdatetime_gmt) {
		return pairID == 0 ? queryCalories24HourOfDayDemo(date)
				: queryCalories24HourOfDayUser(startdatetime_gmt,
						stopdatetime_gmt);
	}

	/**
	 * Same split on pairID as getCaloriesHour, for distance.
	 */
	public int[] getDistanceHour(String date, String startdatetime_gmt,
			String stopdatetime_gmt) {
		return pairID == 0 ? queryDistance24HourOfDayDemo(date)
				: queryDistance24HourOfDayUser(startdatetime_gmt,
						stopdatetime_gmt);
	}

	/**
	 * Same split on pairID as getCaloriesHour, for steps, with isCardio passed through to both
	 * branches.
	 */
	public int[] getStepsHour(String date, String startdatetime_gmt,
			String stopdatetime_gmt, boolean isCardio) {
		return pairID == 0 ? queryStep24HourOfDayDemo(date, isCardio)
				: queryStep24HourOfDayUser(startdatetime_gmt, stopdatetime_gmt,
						isCardio);
	}

	private int[] queryCalories24HourOfDayUser(String startdatetime_gmt,
			String stopdatetime_gmt) {
		int[] steps_array_hour;
		// Selects rows with log below 5 between the two GMT bounds, inclusive. Each created_at is
		// then converted to local time, and its hour picks the bucket.
		String sql_user = "SELECT created_at," + KEY_DAILY_CALORIES
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND "+ "DATETIME("
				+ "created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";

		Cursor cursor = database.rawQuery(sql_user,
				null);
		Calendar cal_hr_local ;
		// HH is the 24-hour field, so the formatted text parses straight to an index from 0 to 23.
		SimpleDateFormat format = new SimpleDateFormat("HH", Locale.ENGLISH);
		String key ;
		int index ;

		steps_array_hour = new int[24];
		try {

			if (cursor.moveToFirst()) {
				do {
					cal_hr_local = ConvertDateTime
							.getTimeZoneLocaleFromString(cursor.getString(0));

					key = format.format(cal_hr_local.getTime());
					index = Integer.parseInt(key);
					if (index >= 0 && index < 24) {
						// Values add up per bucket. For example, rows at local 08:05 worth 12 and
						// 08:40 worth 7 give bucket 8 = 19; each row is read as int before
						// summing.
						steps_array_hour[index] += cursor.getInt(1);
					}

				} while (cursor.moveToNext());

			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return steps_array_hour;

	}

	private int[] queryStep24HourOfDayUser(String startdatetime_gmt, String stopdatetime_gmt, boolean isCardio) {
		int[] steps_array_hour;
		String sql_user = "SELECT created_at," + KEY_DAILY_STEPS
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND " + "DATETIME("
				+ "created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";
		
		// The cardio variant adds mode > 1, keeping only activity rows whose mode is above 1.
		String sql_cardio = "SELECT created_at," + KEY_DAILY_STEPS
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND mode > 1 AND " + "DATETIME("
				+ "created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";

		Cursor cursor = database.rawQuery(isCardio ? sql_cardio : sql_user,
				null);
		Calendar cal_hr_local;
		SimpleDateFormat format = new SimpleDateFormat("HH", Locale.ENGLISH);
		String key;
		int index;

		steps_array_hour = new int[24];
		try {

			if (cursor.moveToFirst()) {
				do {
					cal_hr_local = ConvertDateTime
							.getTimeZoneLocaleFromString(cursor.getString(0));

					key = format.format(cal_hr_local.getTime());
					index = Integer.parseInt(key);
					if (index >= 0 && index < 24) {
						steps_array_hour[index] += cursor.getInt(1);
					}

				} while (cursor.moveToNext());

			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return steps_array_hour;

	}

	private int[] queryDistance24HourOfDayUser(String startdatetime_gmt,
			String stopdatetime_gmt) {
		int[] steps_array_hour;
		// Same bucketing as queryCalories24HourOfDayUser, summing the distance column read as int
		// per row.
		String sql_user = "SELECT created_at," + KEY_DAILY_DISTANCE
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND "+ "DATETIME("
				+ "created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";

		Cursor cursor = database.rawQuery(sql_user,
				null);
		Calendar cal_hr_local ;
		SimpleDateFormat format = new SimpleDateFormat("HH", Locale.ENGLISH);
		String key ;
		int index ;

		steps_array_hour = new int[24];
		try {

			if (cursor.moveToFirst()) {
				do {
					cal_hr_local = ConvertDateTime
							.getTimeZoneLocaleFromString(cursor.getString(0));

					key = format.format(cal_hr_local.getTime());
					index = Integer.parseInt(key);
					if (index >= 0 && index < 24) {
						steps_array_hour[index] += cursor.getInt(1);
					}

				} while (cursor.moveToNext());

			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return steps_array_hour;

	}

	private int[] queryStep24HourOfDayDemo(String date, boolean isCardio) {

		// Groups the rows of one date by stored date and hour, with no local-time conversion, and
		// sums steps per hour. The cardio variant also requires mode > 1.
		String sql_demo = "SELECT strftime('%H',DATETIME(created_at)),sum("
				+ KEY_DAILY_STEPS + ")" + " FROM " + KEY_ACTIVITY_TABLE
				+ " WHERE pair_id = " + pairID + " AND log < 5 AND " + "DATE("
				+ "created_at) = DATE('" + date + "') "
				+ " GROUP BY strftime('%Y-%m-%d %H',created_at)";
		
		String sql_cardio = "SELECT strftime('%H',DATETIME(created_at)),sum("
				+ KEY_DAILY_STEPS + ")" + " FROM " + KEY_ACTIVITY_TABLE
				+ " WHERE pair_id = " + pairID + " AND log < 5 AND mode > 1 AND " + "DATE("
				+ "created_at) = DATE('" + date + "') "
				+ " GROUP BY strftime('%Y-%m-%d %H',created_at)";

		Cursor cursor = database.rawQuery(isCardio ? sql_cardio : sql_demo,
				null);
		
		int[] steps_array_hour;
		steps_array_hour = new int[24];
		int index ;
		if (cursor.moveToFirst()) {

			do {

				index = Integer.parseInt(cursor.getString(0));
				if (index >= 0 && index < 24) {
					// Assignment is enough here because the SQL has already produced one summed
					// row per hour.
					steps_array_hour[index] = cursor.getInt(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return steps_array_hour;

	}

	private int[] queryCalories24HourOfDayDemo(String date) {

		int[] steps_array_hour;

		String sql_all = "SELECT strftime('%H',DATETIME(created_at)),sum("
				+ KEY_DAILY_CALORIES + ")" + " FROM " + KEY_ACTIVITY_TABLE
				+ " WHERE pair_id = " + pairID + " AND log < 5 AND " + "DATE("
				+ "created_at) = DATE('" + date + "') "
				+ " GROUP BY strftime('%Y-%m-%d %H',created_at)";

		// Selected when pairID is not 0. It filters the date and labels hours in local time but
		// groups on the stored hour.
		String sql_user = "SELECT strftime('%H',DATETIME(created_at,'localtime')),sum("
				+ KEY_DAILY_CALORIES + ")" + " FROM " + KEY_ACTIVITY_TABLE
				+ " WHERE pair_id = " + pairID + " AND log < 5 AND " + "DATE("
				+ "created_at,'localtime') = DATE('" + date + "') "
				+ " GROUP BY strftime('%Y-%m-%d %H',created_at)";

		Cursor cursor = database.rawQuery(pairID != 0 ? sql_user : sql_all, null);
		steps_array_hour = new int[24];
		int index ;
		if (cursor.moveToFirst()) {

			do {

				index = Integer.parseInt(cursor.getString(0));
				if (index >= 0 && index < 24) {
					steps_array_hour[index] = cursor.getInt(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return steps_array_hour;

	}

	private int[] queryDistance24HourOfDayDemo(String date) {

		int[] steps_array_hour;

		String sql_all = "SELECT strftime('%H',DATETIME(created_at)),sum("
				+ KEY_DAILY_DISTANCE + ")" + " FROM " + KEY_ACTIVITY_TABLE
				+ " WHERE pair_id = " + pairID + " AND log < 5 AND " + "DATE("
				+ "created_at) = DATE('" + date + "') "
				+ " GROUP BY strftime('%Y-%m-%d %H',created_at)";

		String sql_user = "SELECT strftime('%H',DATETIME(created_at,'localtime')),sum("
				+ KEY_DAILY_DISTANCE + ")" + " FROM " + KEY_ACTIVITY_TABLE
				+ " WHERE pair_id = " + pairID + " AND log < 5 AND " + "DATE("
				+ "created_at,'localtime') = DATE('" + date + "') "
				+ " GROUP BY strftime('%Y-%m-%d %H',created_at)";

		Cursor cursor = database.rawQuery(pairID != 0 ? sql_user : sql_all, null);

		int index; 

		steps_array_hour = new int[24];
		if (cursor.moveToFirst()) {

			do {

				index = Integer.parseInt(cursor.getString(0));
				if (index >= 0 && index < 24) {
					steps_array_hour[index] = cursor.getInt(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return steps_array_hour;

	}

	public int queryAveragePerHour_Step(String startdatetime_gmt,
			String stopdatetime_gmt, int count_hour) {

		// Takes one SUM over the GMT window and divides it by count_hour, rounding the result. For
		// example, 5000 steps over 8 hours gives 625, and 1001 over 2 gives 501 (500.5 rounded
		// up). A count_hour of 0 or less returns 0.
		String sql_user = "SELECT sum(" + KEY_DAILY_STEPS + ")"
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND "+ "DATETIME("
				+ "created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";

		Cursor cursor = database.rawQuery(sql_user,
				null);
		int sum_step = 0;

		try {

			if (cursor.moveToFirst()) {

				sum_step = cursor.getInt(0);

			}

			return count_hour > 0 ? Math.round((float) sum_step / count_hour)
					: 0;

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	public float queryAveragePerHour_Distance(String startdatetime_gmt,
			String stopdatetime_gmt, int count_hour) {

		String sql_user = "SELECT sum(" + KEY_DAILY_DISTANCE + ")"
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND "
				+ "DATETIME(created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";

		Cursor cursor = database.rawQuery(sql_user,
						null);
		int sum_distance = 0;

		try {

			if (cursor.moveToFirst()) {

				sum_distance = cursor.getInt(0);

			}

			// Integer division, although the method returns float; for example, 1000 over 3 hours
			// gives 333.
			return count_hour > 0 ? sum_distance / count_hour : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	public int queryAveragePerHour_Calories(String startdatetime_gmt,
			String stopdatetime_gmt, int count_hour) {

		String sql_user = "SELECT sum(" + KEY_DAILY_CALORIES + ")"
				+ " FROM " + KEY_ACTIVITY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND log < 5 AND "+ "DATETIME("
				+ "created_at) BETWEEN " + "DATETIME('"
				+ startdatetime_gmt + "') AND DATETIME('" + stopdatetime_gmt
				+ "')" + " ORDER BY DATETIME(created_at)";

		Cursor cursor = database.rawQuery(sql_user,
						null);
		int sum_calories = 0;

		try {

			if (cursor.moveToFirst()) {

				sum_calories = cursor.getInt(0);

			}

			// Integer division of the calorie total; for example, 250 over 4 hours gives 62.
			return count_hour > 0 ? sum_calories / count_hour : 0;

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}
	
	
	/**
	 * Return HashMap data of MAX 8 MONTH Last from date_now (YYYY-mm-dd) format
	 * 
	 * @param date_now
	 * @return
	 */
	public HashMap<String, Integer> getLast7HeartratePercentileMonth(
			String date_now) {
		// Like getLast7StepsMonth, but averages fitness_percentile per local month. Only days
		// where both resting heart rate and percentile are positive count, and getInt truncates
		// the average.
		String sql = "SELECT strftime('%Y-%m',created_at,'localtime'), AVG(fitness_percentile)"
				+ " FROM daily_summary"
				+ " WHERE pair_id IN" + this.INOperationPairList
				+ " AND DATE(created_at,'localtime') BETWEEN DATE('"
				+ date_now + "','localtime','-7 months') and DATE('" + date_now
				+ "','localtime')"
				+ " and heartrate_resting > 0 and fitness_percentile > 0"
				+ " GROUP BY strftime('%Y-%m',created_at,'localtime')";

		Cursor cursor = database.rawQuery(sql, null);

		HashMap<String, Integer> map;
		try {
			map = new HashMap<String, Integer>();
			if (cursor.moveToFirst()) {
				do {
					map.put(cursor.getString(0), cursor.getInt(1));
				} while (cursor.moveToNext());

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return map;
	}
	
	public int queryAverageHeartrate_AllTimeResting() {

		// Averages the resting heart rate over past days with a positive value. It is read as int,
		// so 61.8 becomes 61.
		String query_column = "avg(" + KEY_DAILY_heartrate_resting + ")";

		String selection = "pair_id IN"
				+ this.INOperationPairList + " AND "
				+ KEY_DAILY_heartrate_resting + ">0" + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.query(KEY_DAILY_SUMMARRY_TABLE,
				new String[] { query_column }, selection, null, null, null,
				null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * get lowest resting heartrate bpm
	 * 
	 * @return
	 */
	public int queryBestHeartrate_Resting() {

		// Lowest positive resting heart rate over days before today; the zero values are excluded
		// by the >0 filter.
		String sql = "SELECT MIN(" + KEY_DAILY_heartrate_resting + ")"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ KEY_DAILY_heartrate_resting + ">0" + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * average resting heartrate in month
	 * 
	 * @param key_month
	 *            (YYYY-mm)
	 * @param isThisMonth
	 *            (consider this month - because we have live data cached)
	 * @return int value
	 */
	public int queryAverageHeartrate_Resting_Month(String key_month,
			boolean isThisMonth) {
		// Uses SUM and COUNT instead of AVG so today's live value can be added as one more day.
		// For example, a stored 600 over 10 days plus a live 55 gives 655/11, which is cut to 59.
		String query_column = "sum(" + KEY_DAILY_heartrate_resting + ")";
		String selection = "pair_id IN" + this.INOperationPairList
				+ " AND " + "strftime('%Y-%m',created_at,'localtime') = '"
				+ key_month + "' AND " + KEY_DAILY_heartrate_resting + ">0"
				+ " AND " + "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.query(KEY_DAILY_SUMMARRY_TABLE, new String[] {
				query_column, "COUNT(*)" }, selection, null, null, null, null);

		float sum_hr = 0;
		int count = 0;

		try {

			if (isThisMonth
					&& Caldavan_data.daily_summary_today.heartrate_resting > 0) {
				sum_hr = Caldavan_data.daily_summary_today.heartrate_resting;
				count = 1;
			}

			if (cursor.moveToFirst()) {
				sum_hr += cursor.getFloat(0);
				count += cursor.getInt(1);
			}

			return (int) (count > 0 ? sum_hr / count : 0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * highest max heartrate bpm in month
	 * 
	 * @param key_month
	 *            (YYYY-mm)
	 * @param isThisMonth
	 *            (consider this month - because we have live data cached)
	 * @return float value
	 */
	public float queryAverageHeartrate_High_Month(String key_month,
			boolean isThisMonth) {
		// Takes the MAX of positive daily maxima in the month, before today. It starts from
		// today's live max: for the current month the larger of the two is returned, and for
		// another month the stored max replaces it.
		String query_column = "MAX(" + KEY_DAILY_heartrate_max + ")";
		String selection = "pair_id IN" + this.INOperationPairList
				+ " AND " + "strftime('%Y-%m',created_at,'localtime') = '"
				+ key_month + "' AND " + KEY_DAILY_heartrate_max + ">0"
				+ " AND " + "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.query(KEY_DAILY_SUMMARRY_TABLE,
				new String[] { query_column }, selection, null, null, null,
				null);

		try {
			float max = Caldavan_data.daily_summary_today.heartrate_max;
			if (cursor.moveToFirst()) {
				if (isThisMonth) {
					if (cursor.getFloat(0) > max) {
						max = cursor.getFloat(0);
					}
				} else {
					max = cursor.getFloat(0);
				}
			}

			return max;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	public float queryAverageHeartrate_Resting_Week(String f_date) {

		// Today's live resting rate counts as one extra day whenever it is positive, whatever week
		// f_date names. For example, stored 62, 60 and 58 plus a live 56 give 236/4 = 59.
		String sql = "SELECT sum(" + KEY_DAILY_heartrate_resting + "), COUNT(*)"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')" + " AND "
				+ KEY_DAILY_heartrate_resting + ">0" + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);
		float sum_hr = 0;
		int count = 0;

		try {
			if (Caldavan_data.daily_summary_today.heartrate_resting > 0) {
				sum_hr = Caldavan_data.daily_summary_today.heartrate_resting;
				count = 1;
			}

			if (cursor.moveToFirst()) {
				sum_hr += cursor.getFloat(0);
				count += cursor.getInt(1);

			}

			return count > 0 ? sum_hr / count : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * average of daily average heartrate in week
	 * 
	 * @param f_date
	 * @return
	 */
	public float queryAverageHeartrate_Avg_Week(String f_date) {

		// Same sum-and-count scheme as the resting week average, but over the daily average heart
		// rate, with today's live average added when it is positive.
		String query_column = "sum(" + KEY_DAILY_heartrate_avg + ")";

		String selection = "pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')" + " AND "
				+ KEY_DAILY_heartrate_avg + ">0" + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.query(KEY_DAILY_SUMMARRY_TABLE,
				new String[] { query_column, "COUNT(*)" }, selection, null,
				null, null, null);
		float sum_hr = 0;
		int count = 0;
		try {
			if (Caldavan_data.daily_summary_today.heartrate_avg > 0) {
				sum_hr = Caldavan_data.daily_summary_today.heartrate_avg;
				count = 1;
			}

			if (cursor.moveToFirst()) {
				sum_hr += cursor.getFloat(0);
				count += cursor.getInt(1);

			}

			return count > 0 ? sum_hr / count : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * average of daily max heartrate in week
	 * 
	 * @param f_date
	 * @return
	 */
	public float queryAverageHeartrate_High_Week(String f_date) {

		// Same scheme over the daily maximum heart rate. For example, stored 150 and 170 plus a
		// live 160 give 160.
		String sql = "SELECT sum(" + KEY_DAILY_heartrate_max + "), COUNT(*)"
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('" + f_date
				+ "') AND DATE('" + f_date + "','+6 day')" + " AND "
				+ KEY_DAILY_heartrate_max + ">0" + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')";
		Cursor cursor = database.rawQuery(sql, null);
		float sum_hr = 0;
		int count = 0;

		try {

			if (Caldavan_data.daily_summary_today.heartrate_max > 0) {
				sum_hr = Caldavan_data.daily_summary_today.heartrate_max;
				count = 1;
			}

			if (cursor.moveToFirst()) {
				sum_hr += cursor.getFloat(0);
				count += cursor.getInt(1);

			}

			return count > 0 ? (sum_hr / count) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	public HeartRate_data[] queryHeartrateData_week(String[] list_date) {

		// Places the resting, average and maximum rates of each local date into the slot that date
		// has in list_date. Today's slot gets the live values, and empty slots get a new
		// HeartRate_data, so callers receive seven non-null entries.
		String sql = "SELECT " + KEY_DAILY_heartrate_resting + ","
				+ KEY_DAILY_heartrate_avg + "," + KEY_DAILY_heartrate_max + ","
				+ "strftime('%Y-%m-%d',created_at,'localtime') " + " FROM "
				+ KEY_DAILY_SUMMARRY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') BETWEEN " + " DATE('"
				+ list_date[0] + "') AND DATE('" + list_date[0]
				+ "','+6 day')";

		Cursor cursor = database.rawQuery(sql, null);
		HeartRate_data hr_data;
		HeartRate_data[] list_hr = new HeartRate_data[7];
		ArrayList<String> list_array_day = new ArrayList<String>(
				Arrays.asList(list_date));

		if (cursor.moveToFirst()) {
			do {

				hr_data = new HeartRate_data();
				hr_data.resting = cursor.getInt(0);
				hr_data.average = cursor.getInt(1);
				hr_data.max = cursor.getInt(2);

				String date = cursor.getString(3);
				int ind = list_array_day.indexOf(date);
				if (ind >= 0 && ind < 7) {
					list_hr[ind] = hr_data;
				}

			} while (cursor.moveToNext());
		}

		String dateNow = Caldavan_data.KEY_DATE_NOW;
		int indexof = list_array_day.indexOf(dateNow);
		// Only a lower bound is checked, so today's position in list_date must be below seven for
		// it to fit the array.
		if (indexof >= 0) {
			hr_data = new HeartRate_data();
			hr_data.resting = Caldavan_data.daily_summary_today.heartrate_resting;
			hr_data.average = Caldavan_data.daily_summary_today.heartrate_avg;
			hr_data.max = Caldavan_data.daily_summary_today.heartrate_max;

			list_hr[indexof] = hr_data;
		}
		/*
		 * ensure that every index is created
		 */
		for (int i = 0; i < 7; i++) {
			if (list_hr[i] == null) {
				list_hr[i] = new HeartRate_data();
			}

		}

		if (cursor != null) {
			cursor.close();
		}

		return list_hr;

	}

	/**
	 * return heartrate data for each day of a specific month
	 * 
	 * @param key_month
	 *            (year-month) string
	 * @param index_month
	 *            month index (Calendar)
	 * @param year
	 * @param isThisMonth
	 *            if this month will add value from current
	 *            Caldavan_data.daily_summary_today to list
	 * @return
	 */
	public HeartRate_data[] queryHeartrateData_Month(String key_month,
			int index_month, int year, boolean isThisMonth) {

		// Column 1 is the maximum and column 2 the average here, the reverse of the week query;
		// the assignments below follow that order. With ORDER BY id DESC, a day with several rows
		// keeps the lowest id.
		String sql = "SELECT " + KEY_DAILY_heartrate_resting + ","
				+ KEY_DAILY_heartrate_max + "," + KEY_DAILY_heartrate_avg + ","
				+ "strftime('%d',created_at,'localtime')" + " FROM "
				+ KEY_DAILY_SUMMARRY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'" + "ORDER BY id DESC";

		Cursor cursor = database.rawQuery(sql, null);

		HeartRate_data[] list_hr;
		HeartRate_data hr_data;
		Calendar cal;
		try {
			cal = Calendar.getInstance();
			cal.set(year, index_month, 1);
			int size_ar = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.DAY_OF_MONTH, Math.min(
					Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH), size_ar));
			list_hr = new HeartRate_data[size_ar];

			if (cursor.moveToFirst()) {
				do {
					hr_data = new HeartRate_data();
					hr_data.resting = cursor.getInt(0);
					hr_data.average = cursor.getInt(2);
					hr_data.max = cursor.getInt(1);

					int ind = Integer.parseInt(cursor.getString(3)) - 1;
					if (ind >= 0 && ind < size_ar) {
						list_hr[ind] = hr_data;
					}

				} while (cursor.moveToNext());
			}

			if (isThisMonth) {
				int indexof = cal.get(Calendar.DAY_OF_MONTH) - 1;
				if (indexof >= 0) {
					hr_data = new HeartRate_data();
					hr_data.resting = Caldavan_data.daily_summary_today.heartrate_resting;
					hr_data.average = Caldavan_data.daily_summary_today.heartrate_avg;
					hr_data.max = Caldavan_data.daily_summary_today.heartrate_max;
					list_hr[indexof] = hr_data;
				}
			}

			/*
			 * ensure that every index is created
			 */
			for (int i = 0; i < list_hr.length; i++) {
				if (list_hr[i] == null) {
					list_hr[i] = new HeartRate_data();
				}

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return list_hr;

	}
	
	
	public HeartRate_Exercise queryCardioMinReadiness_Month(String key_month,
			int index_month, int year, boolean isThisMonth) {

		// For each local day, moderate plus vigorous seconds become whole minutes by integer
		// division by 60 (1830 s gives 30), stored alongside readiness in slots indexed by day
		// minus one.
		String sql = "SELECT (moderate_time_sec+vigorous_time_sec),readiness,"
				+ "strftime('%d',created_at,'localtime')" + " FROM "
				+ KEY_DAILY_SUMMARRY_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'" + " ORDER BY id DESC";

		Cursor cursor = database.rawQuery(sql, null);

		HeartRate_Exercise exercise = new HeartRate_Exercise();
		Calendar cal;
		try {
			cal = Calendar.getInstance();
			cal.set(year, index_month, 1);
			int size_ar = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.DAY_OF_MONTH, Math.min(
					Caldavan_data.CALENDAR_NOW.get(Calendar.DAY_OF_MONTH), size_ar));
			exercise.cardioMinute30DAY = new int[size_ar];
			exercise.readinessPercent30DAY = new int[size_ar];

			if (cursor.moveToFirst()) {
				do {
					int ind = Integer.parseInt(cursor.getString(2)) - 1;
					if (ind >= 0 && ind < size_ar) {
						exercise.cardioMinute30DAY[ind] = cursor.getInt(0)/60;
						exercise.readinessPercent30DAY[ind] = cursor.getInt(1);
					}

				} while (cursor.moveToNext());
			}

			if (isThisMonth) {
				int indexof = cal.get(Calendar.DAY_OF_MONTH) - 1;
				if (indexof >= 0) {
					
					// Today's live seconds are converted the same way and replace the stored
					// values in today's slot.
					exercise.cardioMinute30DAY[indexof] = (Caldavan_data.daily_summary_today.duration_moderate_hr+Caldavan_data.daily_summary_today.duration_vigorous_hr)/60;
					exercise.readinessPercent30DAY[indexof] = Caldavan_data.daily_summary_today.readiness_percent;
				}
			}

			
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return exercise;

	}
	
	/**
	 * Average Cardio time in MINUTE
	 * @param key_month
	 * @param index_month
	 * @param year
	 * @param isThisMonth
	 * @return
	 */
	public int queryAvgCardioMin_Month(String key_month,
			int index_month, int year, boolean isThisMonth) {

		// Sums the seconds of days with any cardio time, adds today's live seconds as one more day
		// for the current month, then divides by 60 and by the day count. For example, 5400 s over
		// 3 days gives 5400/60/3 = 30 minutes.
		String sql = "SELECT sum(moderate_time_sec+vigorous_time_sec),count(*)"
				+ " FROM "+ KEY_DAILY_SUMMARRY_TABLE
				+ " WHERE pair_id IN"
				+ INOperationPairList + " AND "
				+ "strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'" +" AND (moderate_time_sec+vigorous_time_sec) > 0"
				+ " ORDER BY id DESC";

		Cursor cursor = database.rawQuery(sql, null);

		int sum_cardio_time = 0;
		int count = 0;
		try {

			if (isThisMonth) {
				int sum_dur_car = Caldavan_data.daily_summary_today.duration_moderate_hr+Caldavan_data.daily_summary_today.duration_vigorous_hr;
				if (sum_dur_car > 0) {
					sum_cardio_time = sum_dur_car;
					count = 1;
				}	
			}

			if (cursor.moveToFirst()) {
				sum_cardio_time += cursor.getInt(0);
				count += cursor.getInt(1);
			}

			return (count > 0 ? sum_cardio_time/60/count : 0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}
	
	
	/**
	 * Average Readiness
	 * @param key_month
	 * @param isThisMonth
	 * @return
	 */
	public int queryAvgReadiness_Month(String key_month, boolean isThisMonth) {
		// Averages positive readiness values in the month, adding today's live value as one more
		// day for the current month. For example, 70 and 80 stored plus a live 90 give 240/3 = 80.
		String sql = "SELECT sum(readiness),count(*)"
				+ " FROM "+ KEY_DAILY_SUMMARRY_TABLE
				+ " WHERE pair_id IN"
				+ INOperationPairList + " AND "
				+ "strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'" +" AND readiness > 0"
				+ " ORDER BY id DESC";

		Cursor cursor = database.rawQuery(sql, null);

		int sum_readiness = 0;
		int count = 0;
		try {

			if (isThisMonth && Caldavan_data.daily_summary_today.readiness_percent > 0) {
					sum_readiness = Caldavan_data.daily_summary_today.readiness_percent;
					count = 1;					
				}

			if (cursor.moveToFirst()) {
				sum_readiness += cursor.getInt(0);
				count += cursor.getInt(1);
			}

			return (count > 0 ? sum_readiness/count:0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}
	
	/**
	 * Average Fitness Age
	 * @param key_month
	 * @return
	 */
	public int queryAvgFitnessAge_Month(String key_month) {
		// Averages fitness age over days where both fitness age and resting heart rate are
		// positive, truncated by getInt. If no row can be read, it returns today's live fitness
		// age.
		String sql = "SELECT avg(fitness_age)"
				+ " FROM "+ KEY_DAILY_SUMMARRY_TABLE
				+ " WHERE pair_id IN"
				+ INOperationPairList + " AND "
				+ "strftime('%Y-%m',created_at,'localtime') = '" + key_month
				+ "'" +" AND fitness_age > 0 AND "
				+ KEY_DAILY_heartrate_resting + " > 0";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

			return Caldavan_data.daily_summary_today.fitness_age;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}
		

	/*
	 * ############################################## ACTIVITY GET DATA
	 * #################################################
	 */

	public ArrayList<WLG_Activity> queryActivityAll() {

		// Reads the activity rows of pairID only, not the IN list, mapping columns by position in
		// the insert order with id first.
		String sql = "SELECT * FROM " + KEY_ACTIVITY_TABLE + " WHERE "
				+ "pair_id = " + pairID;

		Cursor cursor = database.rawQuery(sql, null);

		WLG_Activity activity;
		ArrayList<WLG_Activity> list_w = new ArrayList<WLG_Activity>();
		try {
			if (cursor.moveToFirst()) {
				do {
					activity = new WLG_Activity();
					activity.id = cursor.getInt(0);
					activity.pair_id = cursor.getInt(1);
					activity.log = cursor.getInt(2);
					activity.mode = cursor.getInt(3);
					activity.heartrate = cursor.getInt(4);
					activity.lap = cursor.getInt(5);
					activity.step = cursor.getInt(6);
					activity.distance = cursor.getInt(7);
					activity.calorie = cursor.getFloat(8);
					activity.created_at = cursor.getString(9);

					list_w.add(activity);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list_w;
	}

	/*
	 * ########################## QUERY : count
	 * ############################
	 */
	public long getListDailySummaryUser() {

		// Counts the daily rows of the IN list; a count query yields one row, so this returns that
		// count.
		String sql = "SELECT count(*)" + " FROM " + KEY_DAILY_SUMMARRY_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList;

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	public long getCountSleepUser() {

		// Counts the sleep sessions of the IN list.
		String sql = "SELECT count(*)" + " FROM " + KEY_SLEEP_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList;

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	public ArrayList<WLG_Daily_summary> queryDailySummaryAll() {

		// Reads columns by position, skipping index 0 and the velocity columns at 6 and 7. The
		// positions must match the table's column order.
		String sql = "SELECT *" + " FROM " + KEY_DAILY_SUMMARRY_TABLE  + " WHERE pair_id IN"
				+ this.INOperationPairList;

		Cursor cursor = database.rawQuery(sql, null);

		WLG_Daily_summary daily_summary;
		ArrayList<WLG_Daily_summary> list_daily_week = new ArrayList<WLG_Daily_summary>();

		if (cursor.moveToFirst()) {
			do {
				daily_summary = new WLG_Daily_summary();
				daily_summary.pair_id = cursor.getInt(1);
				daily_summary.heartrate_resting = cursor.getInt(2);
				daily_summary.heartrate_max = cursor.getInt(3);
				daily_summary.heartrate_min = cursor.getInt(4);
				daily_summary.heartrate_avg = cursor.getInt(5);
				daily_summary.active_time = cursor.getFloat(8);
				daily_summary.idle_time = cursor.getFloat(9);
				daily_summary.percentile = cursor.getInt(10);
				daily_summary.fitness_age = cursor.getInt(11);
				daily_summary.exercise_score = cursor.getFloat(12);
				daily_summary.daily_step = cursor.getInt(13);
				daily_summary.daily_distance = cursor.getFloat(14);
				daily_summary.daily_calories = cursor.getFloat(15);
				daily_summary.duration_light_hr = cursor.getInt(16);
				daily_summary.duration_moderate_hr = cursor.getInt(17);
				daily_summary.duration_vigorous_hr = cursor.getInt(18);
				daily_summary.created_at = cursor.getString(19);
				daily_summary.cardio_step = cursor.getInt(20);
				daily_summary.readiness_percent = cursor.getInt(21);

				list_daily_week.add(daily_summary);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return list_daily_week;
	}

	public ArrayList<SleepSession> queryListSleepInDaily(String KEY_DATE) {

		// Adds key_date to every sleep column and keeps the sessions whose night key equals
		// KEY_DATE, ordered by start. For example, 2015-09-29 returns sessions starting from local
		// noon on the 29th until local noon on the 30th.
		String sql = "SELECT *,"
				+ sql_Statement_group_sleep
				+ " FROM "
				+ KEY_SLEEP_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList
				+ " AND date(key_date) = date('"
				+ KEY_DATE
				+ "')"
				+ " ORDER BY start_time";

		Cursor cursor = database.rawQuery(sql, null);

		SleepSession sleepSession;
		ArrayList<SleepSession> list_sleep = new ArrayList<SleepSession>();

		try {
			if (cursor.moveToFirst()) {
				do {
					// Column 1 (pair_id) goes to the SleepSession constructor, and column 0 is
					// skipped.
					sleepSession = new SleepSession(cursor.getLong(1));
					sleepSession.start_time = cursor.getString(2);
					sleepSession.end_time = cursor.getString(3);
					sleepSession.duration_min = cursor.getInt(4);
					sleepSession.deep_duration_min = cursor.getInt(5);
					sleepSession.light_duration_min = cursor.getInt(6);
					sleepSession.rem_duration_min = cursor.getInt(7);
					sleepSession.quality = cursor.getInt(8);
					sleepSession.woke_count = cursor.getInt(9);
					sleepSession.woke_duration_min = cursor.getInt(10);
					sleepSession.sleep_str = cursor.getString(11);
					list_sleep.add(sleepSession);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list_sleep;
	}

	/**
	 * 
	 * @param key_date
	 * @return TimeZone LOCALE time
	 */
	public SleepDailySummary queryDailySleep(String key_date) {

		// Aggregates every session of one night: each duration is summed, and the earliest local
		// start and latest local end are taken. Quality is the sum of the three stage durations
		// divided by 480.0, times 100, cut to an integer; 420 minutes gives 87.
		String sql = "SELECT sum(duration_min) as 'sum_duration'"
				+ ",sum(deep_duration_min) as 'sum_deep_duration'" + ",sum("
				+ "light_duration_min) as 'sum_light_duration'"
				+ ",sum(rem_duration_min"
				+ ") as 'sum_rem_duration'"
				+ ",cast(sum(deep_duration_min+light_duration_min+"
				+ "rem_duration_min)/480.0*100 as INTEGER) as 'quality_daily'"
				+ ",MIN(datetime(start_time,'localtime')) as 'asleep'"
				+ ",MAX(datetime(end_time,'localtime')) as 'wokeup'"
				+ "," + sql_Statement_group_sleep + " FROM "
				+ KEY_SLEEP_TABLE + " "

				+ " WHERE pair_id IN"
				+ this.INOperationPairList

				+ " AND key_date = '" + key_date + "' "
				+ " GROUP BY key_date";

		Cursor cursor = database.rawQuery(sql, null);
		SleepDailySummary sleepDaily = new SleepDailySummary();
		// key_date and title are set before reading, so a night with no sessions returns a summary
		// with zero values.
		sleepDaily.key_date = key_date;
		sleepDaily.title_day = ConvertDateTime.getTitleCardDay(key_date);
		try {
			if (cursor.moveToFirst()) {
				sleepDaily.duration_min = cursor.getInt(0);
				sleepDaily.deep_duration_min = cursor.getInt(1);
				sleepDaily.light_duration_min = cursor.getInt(2);
				sleepDaily.rem_duration_min = cursor.getInt(3);
				sleepDaily.quality = cursor.getInt(4);
				// Quality above 100 is capped at 100.
				sleepDaily.quality = sleepDaily.quality > 100 ? 100
						: sleepDaily.quality;

				String startAsleep = cursor.getString(5);
				String stopWokeUp = cursor.getString(6);

				sleepDaily.aSleep = ConvertDateTime.ConvertDateToStringTimeAmPm(
						ConvertDateTime.ParseStringToDateFull(startAsleep))
						.toLowerCase();
				sleepDaily.wokeUp = ConvertDateTime.ConvertDateToStringTimeAmPm(
						ConvertDateTime.ParseStringToDateFull(stopWokeUp))
						.toLowerCase();
				// fix light SleepDaily
				float all = sleepDaily.deep_duration_min
						+ sleepDaily.light_duration_min
						+ sleepDaily.rem_duration_min;
				// Puts the whole difference between the total and the stage sum into light sleep.
				// For example, a total of 400 with deep 100, light 200 and rem 60 (360) raises
				// light to 240; a total below the stage sum lowers light instead.
				int gab = (int) Math.abs(sleepDaily.duration_min - all);

				if (sleepDaily.duration_min > all) {// light = gap
					sleepDaily.light_duration_min += gab;

				} else if (sleepDaily.duration_min < all) {// light = gap
					sleepDaily.light_duration_min -= gab;

				}

				// Keeps light sleep between 0 and the total duration after the adjustment.
				if (sleepDaily.light_duration_min < 0) {
					sleepDaily.light_duration_min = 0;
				}

				if (sleepDaily.light_duration_min > sleepDaily.duration_min) {
					sleepDaily.light_duration_min = sleepDaily.duration_min;
				}

				// ratio deep duration , ...;
				all = sleepDaily.deep_duration_min
						+ sleepDaily.light_duration_min
						+ sleepDaily.rem_duration_min;

				if (all > 0) {
					// Deep and rem percentages are floored, and light takes the remainder, so the
					// three add up to 100. For example, deep 100, light 240 and rem 60 of 400 give
					// 25, 60 and 15.
					sleepDaily.deep_duration_ratio = (int) Math
							.floor(sleepDaily.deep_duration_min * 100 / all);
					sleepDaily.rem_duration_ratio = (int) Math
							.floor(sleepDaily.rem_duration_min * 100 / all);
					sleepDaily.light_duration_ratio = 100
							- (sleepDaily.deep_duration_ratio + sleepDaily.rem_duration_ratio);

				} else {
					sleepDaily.deep_duration_ratio = 0;
					sleepDaily.light_duration_ratio = 0;
					sleepDaily.rem_duration_ratio = 0;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return sleepDaily;

	}

	/**
	 * @param start_day_week
	 * @param countday
	 *            6 = 7 ( 0 is 1 day); (last key_date - start_date_week )
	 */
	public SleepDataWeek queryWeeklySleep(String start_day_week, int countday) {
		// The inner query builds a total and a quality for every night of the IN list. The outer
		// query averages the nights from start_day_week to countday days later; countday 6 covers
		// seven nights.
		String sql = "SELECT cast(avg(sum_duration) as INTEGER)"
				+ ",cast(avg(quality_daily) as INTEGER)" + " FROM "
				+ "(SELECT sum(duration_min) as 'sum_duration' "
				+ ",cast(sum(deep_duration_min+light_duration_min+rem_duration_min)/480.0*100 as INTEGER) as 'quality_daily'"
				+ "," + sql_Statement_group_sleep + " FROM " + KEY_SLEEP_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList + " GROUP BY key_date)"
				+ " WHERE DATE(key_date) BETWEEN " + " DATE('"
				+ start_day_week + "') AND DATE('" + start_day_week
				+ "','+" + countday + " day')";

		Cursor cursor = database.rawQuery(sql, null);
		SleepDataWeek dataweek = new SleepDataWeek();
		try {
			if (cursor.moveToFirst()) {
				dataweek.duration_avg_min_week = cursor.getInt(0);
				dataweek.quality_avg_week = cursor.getInt(1);
				// Caps the averaged quality at 100.
				dataweek.quality_avg_week = dataweek.quality_avg_week > 100 ? 100
						: dataweek.quality_avg_week;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return dataweek;

	}

	/**
	 * will use LOCALE as key to group data Example = key_date is '2015-09-29'
	 * Detail ; sum(duration_min of key_date 2015-09-29) ,<br>
	 * which 2015-09-29 are a date in LOCALE (<br>
	 * but query function first group daily data in LOCALE)
	 * 
	 * @param start_day_week
	 *            (DATE: key)
	 * @return average of week
	 */
	public int queryWeeklyDurationAvgSleep(String start_day_week) {
		// Averages the nightly totals for start_day_week and the six days after it; a week with no
		// nights gives no average to read.
		String sql = "SELECT cast(avg(sum_duration) as INTEGER) " + "FROM"
				+ " (SELECT sum(duration_min) as 'sum_duration'"
				+ ",cast(sum(deep_duration_min+light_duration_min+"
				+ "rem_duration_min)/480.0*100 as INTEGER) as 'quality_daily'"
				+ "," + sql_Statement_group_sleep + " FROM " + KEY_SLEEP_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList + " GROUP BY key_date)"
				+ " WHERE DATE(key_date) BETWEEN " + " DATE('"
				+ start_day_week + "') AND DATE('" + start_day_week
				+ "','+6 day')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return 0;
	}

	/**
	 * will use LOCALE as key to group data Example = key_date is '2015-09-29'
	 * Detail ; sum(duration_min of key_date 2015-09-29) ,<br>
	 * which 2015-09-29 are a date in LOCALE (<br>
	 * but query function first group daily data in LOCALE)
	 * 
	 * @return array map (index 0-0) if no value = 0
	 */
	public int[] queryMonthlySleepDuration() {

		// Nightly total minutes for the current month, KEY_MONTH_NOW, indexed by the night key's
		// day minus one. The array length is the current month's day count, and nights with no
		// sessions stay 0.
		String sql = "SELECT sum_duration,strftime('%d',key_date)" + "FROM"
				+ " (SELECT sum(duration_min) as 'sum_duration'" + ","
				+ sql_Statement_group_sleep + " FROM " + KEY_SLEEP_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList + " GROUP BY key_date)"
				+ " WHERE " + "strftime('%Y-%m',key_date) = '"
				+ Caldavan_data.KEY_MONTH_NOW + "'";

		Cursor cursor = database.rawQuery(sql, null);
		int count_date = Caldavan_data.CALENDAR_NOW
				.getActualMaximum(Calendar.DAY_OF_MONTH); // key

		int[] duration_min_month_30 = new int[count_date];
		try {

			if (cursor.moveToFirst()) {
				do {
					int index = Integer.parseInt(cursor.getString(1)) - 1;

					duration_min_month_30[index] = cursor.getInt(0);

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return duration_min_month_30;

	}

	/**
	 * list of day of month from key_date = Key_month_now ; map (key_date,
	 * SleepDailySummary) empty then do nothing
	 * 
	 * @return HashMap<String, SleepDailySummary>
	 */
	public HashMap<String, SleepDailySummary> queryMonthlySleepDaily() {
		// Same aggregates as queryDailySleep for every night of the current month, keyed by
		// key_date. Column 7 is key_date because SELECT * returns the subquery's eight columns in
		// their listed order.
		String sql = "SELECT * " + "FROM" + "(SELECT sum(duration_min) as 'sum_duration'"
				+ ",sum(deep_duration_min) as 'sum_deep_duration'" + ",sum("
				+ "light_duration_min) as 'sum_light_duration'"
				+ ",sum(rem_duration_min"
				+ ") as 'sum_rem_duration'"
				+ ",cast(sum(deep_duration_min+light_duration_min+"
				+ "rem_duration_min)/480.0*100 as INTEGER) as 'quality_daily'"
				+ ",MIN(datetime(start_time,'localtime')) as 'asleep' "
				+ ",MAX(datetime(end_time,'localtime')) as 'wokeup'"
				+ "," + sql_Statement_group_sleep + " FROM " + KEY_SLEEP_TABLE
				+ " WHERE pair_id IN"
				+ this.INOperationPairList + " GROUP BY key_date)"
				+ " WHERE " + "strftime('%Y-%m',key_date) = '"
				+ Caldavan_data.KEY_MONTH_NOW + "'";

		Cursor cursor = database.rawQuery(sql, null);
		SleepDailySummary sleepDaily;
		HashMap<String, SleepDailySummary> result = new HashMap<String, SleepDailySummary>();

		try {
			if (cursor.moveToFirst()) {
				do {
					sleepDaily = new SleepDailySummary();
					sleepDaily.key_date = cursor.getString(7);
					sleepDaily.title_day = ConvertDateTime
							.getTitleCardDay(sleepDaily.key_date);
					sleepDaily.duration_min = cursor.getInt(0);
					sleepDaily.deep_duration_min = cursor.getInt(1);
					sleepDaily.light_duration_min = cursor.getInt(2);
					sleepDaily.rem_duration_min = cursor.getInt(3);
					sleepDaily.quality = cursor.getInt(4);
					sleepDaily.quality = sleepDaily.quality > 100 ? 100
							: sleepDaily.quality;

					String startAsleep = cursor.getString(5);
					String stopWokeUp = cursor.getString(6);

					sleepDaily.aSleep = ConvertDateTime
							.ConvertDateToStringTimeAmPm(
									ConvertDateTime
											.ParseStringToDateFull(startAsleep))
							.toLowerCase();
					sleepDaily.wokeUp = ConvertDateTime
							.ConvertDateToStringTimeAmPm(
									ConvertDateTime
											.ParseStringToDateFull(stopWokeUp))
							.toLowerCase();
					// fix light SleepDaily
					float all = sleepDaily.deep_duration_min
							+ sleepDaily.light_duration_min
							+ sleepDaily.rem_duration_min;
					int gab = (int) Math.abs(sleepDaily.duration_min - all);

					if (sleepDaily.duration_min > all) {// light = gap
						sleepDaily.light_duration_min += gab;

					} else if (sleepDaily.duration_min < all) {// light = gap
						sleepDaily.light_duration_min -= gab;

					}

					// verify value
					if (sleepDaily.light_duration_min < 0) {
						sleepDaily.light_duration_min = 0;
					}

					if (sleepDaily.light_duration_min > sleepDaily.duration_min) {
						sleepDaily.light_duration_min = sleepDaily.duration_min;
					}

					all = sleepDaily.deep_duration_min
							+ sleepDaily.light_duration_min
							+ sleepDaily.rem_duration_min;

					if (all > 0) {
						// Multiplies by 100f, but like queryDailySleep it divides by the float
						// total, so the ratios come out the same.
						sleepDaily.deep_duration_ratio = (int) Math
								.floor(sleepDaily.deep_duration_min * 100f
										/ all);
						sleepDaily.rem_duration_ratio = (int) Math
								.floor(sleepDaily.rem_duration_min * 100f / all);
						sleepDaily.light_duration_ratio = 100
								- (sleepDaily.deep_duration_ratio + sleepDaily.rem_duration_ratio);

					} else {
						sleepDaily.deep_duration_ratio = 0;
						sleepDaily.light_duration_ratio = 0;
						sleepDaily.rem_duration_ratio = 0;
					}

					// Night keys are unique after GROUP BY key_date, so each night fills one map
					// entry.
					result.put(sleepDaily.key_date, sleepDaily);

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	/**
	 * Returns every sleep session of the IN list in storage order, with the same column mapping as
	 * queryListSleepInDaily.
	 */
	public ArrayList<SleepSession> querySleepAll() {
		String sql = "SELECT * FROM " + KEY_SLEEP_TABLE + " WHERE pair_id IN"
				+ this.INOperationPairList ;
		Cursor cursor = database.rawQuery(sql, null);
		SleepSession sleepSession;

		ArrayList<SleepSession> list_sleep = new ArrayList<SleepSession>();

		try {
			if (cursor.moveToFirst()) {
				do {
					sleepSession = new SleepSession(cursor.getLong(1));
					sleepSession.start_time = cursor.getString(2);
					sleepSession.end_time = cursor.getString(3);
					sleepSession.duration_min = cursor.getInt(4);
					sleepSession.deep_duration_min = cursor.getInt(5);
					sleepSession.light_duration_min = cursor.getInt(6);
					sleepSession.rem_duration_min = cursor.getInt(7);
					sleepSession.quality = cursor.getInt(8);
					sleepSession.woke_count = cursor.getInt(9);
					sleepSession.woke_duration_min = cursor.getInt(10);
					sleepSession.sleep_str = cursor.getString(11);
					list_sleep.add(sleepSession);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list_sleep;

	}

	/**
	 * average sleep duration per month, last 8 months from date_now
	 * 
	 * @param date_now
	 * @return
	 */
	public HashMap<String, Integer> getLast7SleepDurationAverageMonth(
			String date_now) {
		// Averages the nightly totals within each month of the night key, over nights from
		// date_now minus seven months to date_now. For example, nights of 420 and 480 minutes in
		// 2015-09 give 450. Here date_now has no 'localtime', unlike the step and percentile month
		// queries.
		String sql = "SELECT avg(sum_duration),strftime('%Y-%m',key_date) as 'key_month' FROM "
				+ "(SELECT sum(duration_min) as 'sum_duration'"
				+ ","
				+ sql_Statement_group_sleep
				+ " FROM "
				+ KEY_SLEEP_TABLE
				+ " WHERE pair_id"
				+ " IN"
				+ this.INOperationPairList
				+ " GROUP BY key_date)"
				+ " WHERE DATE(key_date)  BETWEEN DATE('"
				+ date_now
				+ "', '-7 months') AND DATE('"
				+ date_now
				+ "') "
				+ " GROUP BY strftime('%Y-%m',key_date)";

		Cursor cursor = database.rawQuery(sql, null);

		HashMap<String, Integer> map;
		try {
			map = new HashMap<String, Integer>();
			if (cursor.moveToFirst()) {
				do {
					// The month key is column 1 and the truncated average is column 0.
					map.put(cursor.getString(1), cursor.getInt(0));
				} while (cursor.moveToNext());

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return map;
	}

	/**
	 * best day step
	 */
	public int queryMaxBestAllTimeActivity_Step_Daily() {

		// Highest single-day step count over days before today.
		String sql = "SELECT MAX(" + KEY_DAILY_STEPS + ")"
				+ " FROM daily_summary" + " WHERE pair_id IN"
				+ this.INOperationPairList + " AND "
				+ "DATE(created_at,'localtime') < DATE('now')";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

	/**
	 * best week step
	 */
	public int queryWeeklyBestRecordStep(int weekday) {

		// Groups daily steps by year and %W week after moving each date to the next given weekday
		// (0 is Sunday), then returns the largest weekly total. There is no date filter, so
		// today's stored row is included.
		String sql = "SELECT max(sum_steps) FROM ( "
				+ "SELECT sum(steps) as 'sum_steps' "
				+ " FROM daily_summary WHERE pair_id IN"
				+ this.INOperationPairList
				+ " GROUP BY strftime('%Y-%W',created_at,'localtime','weekday "
				+ weekday + "'))";

		Cursor cursor = database.rawQuery(sql, null);

		try {

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return 0;
	}

}
