package com.caldavan.data.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caldavan.util.UtilityFile;

import java.io.File;
import java.io.IOException;

/**
 * The app's SQLite database. Column order follows DBAdapter's index reads of
 * "SELECT *".
 * <p>
 * All pairings of a user share one file (caldavan.db: DBAdapter selects with
 * "pair_id IN (...)"); the demo account (pair_id 0) has its own file
 * (caldavan_demo.db), filled on creation with the demo rows of
 * assets/database/caldavan_demo.sql (up to 2014-11-22).
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	private static final String DB_NAME = "caldavan.db";
	private static final String DB_NAME_DEMO = "caldavan_demo.db";
	private static final int DB_VERSION = 1;
	private static final String ASSET_DEMO_SEED = "database/caldavan_demo.sql";

	private static final String CREATE_TABLE_ACTIVITY = "CREATE TABLE IF NOT EXISTS activity ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pair_id INTEGER,"
			+ "log INTEGER,"
			+ "mode INTEGER,"
			+ "heartrate INTEGER,"
			+ "lap INTEGER,"
			+ "steps INTEGER,"
			+ "distance REAL,"
			+ "calories REAL,"
			+ "created_at TEXT)";

	private static final String CREATE_TABLE_DAILY_SUMMARY = "CREATE TABLE IF NOT EXISTS daily_summary ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pair_id INTEGER,"
			+ "heartrate_resting INTEGER,"
			+ "heartrate_max INTEGER,"
			+ "heartrate_min INTEGER,"
			+ "heartrate_avg INTEGER,"
			+ "velocity_metre_per_sec_max REAL,"
			+ "velocity_metre_per_sec_avg REAL,"
			+ "active_time REAL,"
			+ "idle_time REAL,"
			+ "fitness_percentile INTEGER,"
			+ "fitness_age INTEGER,"
			+ "exercise_score REAL,"
			+ "steps INTEGER,"
			+ "distance REAL,"
			+ "calories REAL,"
			+ "light_time_sec INTEGER,"
			+ "moderate_time_sec INTEGER,"
			+ "vigorous_time_sec INTEGER,"
			+ "created_at TEXT,"
			+ "cardio_steps INTEGER,"
			+ "readiness INTEGER)";

	private static final String CREATE_TABLE_SLEEP_SESSION = "CREATE TABLE IF NOT EXISTS sleep_session ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pair_id INTEGER,"
			+ "start_time TEXT,"
			+ "end_time TEXT,"
			+ "duration_min INTEGER,"
			+ "deep_duration_min INTEGER,"
			+ "light_duration_min INTEGER,"
			+ "rem_duration_min INTEGER,"
			+ "quality INTEGER,"
			+ "woke_count INTEGER,"
			+ "woke_duration_min INTEGER,"
			+ "sleep_str TEXT)";

	private static final String CREATE_TABLE_WORKOUT = "CREATE TABLE IF NOT EXISTS workout ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "pair_id INTEGER,"
			+ "start_time TEXT,"
			+ "end_time TEXT,"
			+ "duration INTEGER,"
			+ "distance REAL,"
			+ "calories REAL,"
			+ "avg_pace REAL,"
			+ "top_pace REAL,"
			+ "steps INTEGER,"
			+ "cardio_time INTEGER,"
			+ "activity_count INTEGER,"
			+ "speed_str TEXT,"
			+ "light_count INTEGER,"
			+ "moderate_count INTEGER,"
			+ "vigorous_count INTEGER,"
			+ "activity_mode_str TEXT,"
			+ "is_lap INTEGER,"
			+ "lap_duration_str TEXT,"
			+ "is_favorite INTEGER)";

	private final Context myContext;
	private final long pairID;

	public DBHelper(Context context, long pairID) {
		super(context, pairID == 0 ? DB_NAME_DEMO : DB_NAME, null, DB_VERSION);
		this.myContext = context;
		this.pairID = pairID;
	}

	/**
	 * Create the database file if it does not exist yet (with the demo rows
	 * for the demo database).
	 * 
	 * @throws IOException
	 *             if the folder cannot be made
	 */
	public void createDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(getDatabaseName());
		if (dbFile.exists())
			return;

		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs())
			throw new IOException("Cannot create folder " + dir);

		// runs onCreate
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_ACTIVITY);
		db.execSQL(CREATE_TABLE_DAILY_SUMMARY);
		db.execSQL(CREATE_TABLE_SLEEP_SESSION);
		db.execSQL(CREATE_TABLE_WORKOUT);

		if (pairID == 0) {
			try {
				execScript(db, UtilityFile.readAsset(myContext, ASSET_DEMO_SEED));
			} catch (IOException e) {
				Log.e(TAG, "No demo data: " + e);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only schema
	}

	// statements end with ';' at the end of a line; lines starting with "--" are comments
	private static void execScript(SQLiteDatabase db, String script) {
		StringBuilder statement = new StringBuilder();
		for (String line : script.split("\n")) {
			String trimmed = line.trim();
			if (trimmed.length() == 0 || trimmed.startsWith("--"))
				continue;
			statement.append(line).append('\n');
			if (trimmed.endsWith(";")) {
				db.execSQL(statement.toString());
				statement.setLength(0);
			}
		}
		if (statement.toString().trim().length() > 0)
			db.execSQL(statement.toString());
	}
}
