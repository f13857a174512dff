/*
 * Keeps account, profile, watch settings, app flags and cached fitness summaries in the app's
 * default SharedPreferences, through static save and get methods that share a single key space.
 * Simple values go under fixed keys, while cached activity, heart-rate and sleep summaries are
 * turned into org.json arrays or Gson text and stored under a key prefix followed by a user or
 * pairing id. Each reader parses exactly the layout its writer produced and returns an empty map,
 * a default object or null when the key is absent or the text fails to parse. NewDateProcess ties
 * several flags together: on the first call after the calendar day changes it clears the live
 * daily steps and resets the firmware-check and all-user flags, which the matching getters then
 * report as false for the new day.
 */
package com.caldavan.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.live_ble.SaveCacheLIVE;
import com.caldavan.data.Activity_month;
import com.caldavan.data.Activity_week;
import com.caldavan.data.FBProfile;
import com.caldavan.data.HeartRate_Day;
import com.caldavan.data.HeartRate_data;
import com.caldavan.data.HeartRate_month;
import com.caldavan.data.HeartRate_week;
import com.caldavan.data.Session_month;
import com.caldavan.data.SleepDailySummary;
import com.caldavan.data.SleepDataMonth;
import com.caldavan.data.SleepDataWeek;
import com.caldavan.data.Caldavan_data;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;
import com.caldavan.webservice.response.ResultListDuplicateDaily;
import com.caldavan.webservice.response.ResultPairing;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; every method opens the default SharedPreferences of the Context it is
 * given, so any Context of the same app reaches the same data.
 */
public class SavePreference {
    /**
     * Written in two forms: SaveUserProfileToSharePreference stores updated_at after conversion by
     * ConvertDateTime, while SaveUserProfileAllToSharePreference stores updated_at unchanged.
     */
    public static final String KEY_LAST_UPDATE_PROFILE_TIME = "last_updated_profile_time";
    private static final String KEY_NOTIFICATION_REGISTRATION_ID = "gcm_notification";
    public static final String KEY_APP_NOTI_REGISTRATION_ID = "registration_id_app_";
    public static final String KEY_ACCOUNT_TOKEN = "token";
    public static final String KEY_ACCOUNT_USERNAME = "username";
    public static final String KEY_ACCOUNT_PASSWORD = "password";
    public static final String KEY_ACCOUNT_PAIR_ID = "pair_id";
    public static final String KEY_ACCOUNT_ID = "user_id";
    public static final String KEY_ACCOUNT_IS_LOGIN = "is_login";
    public static final String KEY_ACCOUNT_CREATED_AT = "account_created_at";
    /**
     * Holds the JSON array text written by SaveListPairingOfUser; ClearPreference removes it,
     * after which GetListPairingIdOfCurrentUser returns null.
     */
    private static final String KEY_ACCOUNT_LIST_PAIR = "list_pair_id";

    public static final String KEY_FLAG_IS_SAVEPASSWORD = "isSavepass";
    public static final String KEY_FLAG_IS_SHOW_TOUR = "isShowTour";
    public static final String KEY_FLAG_IS_CLEAR_FLAG_SHOW_TOUR = "isClearShowTour";

    public static final String KEY_DEVICE_MODEL = "model_device";
    public static final String KEY_DEVICE_SERIAL = "serial_number";
    /**
     * Used as a prefix with the watch serial appended, so each serial gets its own MAC address
     * entry.
     */
    public static final String KEY_DEVICE_MAC_ADDRESS = "mac_address_";
    public static final String KEY_DEVICE_FW_VER = "fwversion_device";
    public static final String KEY_DEVICE_BL_VER = "bootloaderversion_device";
    public static final String KEY_DEVICE_UNIT = "unit_device";
    public static final String KEY_DEVICE_NAME = "name_device";
    public static final String KEY_DEVICE_SESSION_INDICATE = "sessionindicator_device";
    /**
     * Stores the translated start-day code that SaveDeviceProfileToSharePreference produces, not
     * the raw STARTDAYOFWEEK from the device; GetDeviceProfileFromSharePrefence translates it
     * back.
     */
    public static final String KEY_DEVICE_START_WEEK = "startday_device";
    public static final String KEY_DEVICE_TIME_FORMAT = "timeformat_device";
    public static final String KEY_DEVICE_TIME_DISPLAY = "timedisplay_device";
    public static final String KEY_DEVICE_SOUND_DEVICE = "sound_device";
    public static final String KEY_DEVICE_AUTO_MODE = "automode_device";
    public static final String KEY_DEVICE_AUTO_DATA = "autodata_device";
    public static final String KEY_DEVICE_WATCHONLY = "watchonly_device";


    public static final String KEY_USER_NAME = "name_user";
    public static final String KEY_USER_LASTNAME = "last_name_user";
    public static final String KEY_USER_GENDER = "sex_user";
    public static final String KEY_USER_BIRTHDAY = "birthday_user";
    public static final String KEY_USER_WEIGHT = "weight_user";
    public static final String KEY_USER_HEIGHT = "height_user";
    public static final String KEY_USER_GOAL = "goal_user";
    public static final String KEY_USER_MAX_HR = "max_hr_user";
    public static final String KEY_USER_COUNTRY = "country_user";
    public static final String KEY_USER_NATIONALITY = "nationality_user";
    public static final String KEY_USER_AGE = "age_user";
    public static final String KEY_USER_IS_DEVELOPER = "is_developer";

    public static final String KEY_RATING_STATUS_DATE_FIRST_LAUNCH = "date_firstlaunch";
    public static final String KEY_RATING_STATUS_LAUNCH_COUNT = "launch_count";
    public static final String KEY_RATING_STATUS_DONT_SHOW_AGAIN = "dontshowagain";
    public static final String KEY_RATING_COUNT_PRESS_ASKMELATER = "count_ark_me_later";

    public static final String KEY_BEST_RECORD_STEPS = "best_record_steps";
    public static final String KEY_BEST_RECORD_STEPS_WEEKLY = "best_record_weekly_steps";

    public static final String KEY_LAST_CALDAVAN = "last_name_caldavan";
    public static final String KEY_LAST_TIME_UPDATE_FW = "last_time_update_fw";

    /**
     * Prefix followed by the username, giving each account its own image path.
     */
    public static final String KEY_PATH_DISPLAY_IMAGE = "path_display_account_";

    private static final String KEY_IS_CHECK_FW = "is_check_fw";
    /**
     * Holds the yyyy-MM-dd text of the last day NewDateProcess handled, so its reset runs once per
     * change of day.
     */
    private static final String KEY_NOW_DATE = "now_date";

    public static final String KEY_IS_FORCE_SIGNOUT_ver20 = "force_signout_20";
    public static final String KEY_IS_CLEAR_RATING_FLAG_ver20 = "clear_rating_20";
    public static final String KEY_USER_IS_SUBSCRIBE = "is_subscribe_";
    public static final String KEY_IS_FORCE_SIGNOUT_ver110 = "force_signout";
    public static final String KEY_IS_CLEAR_FORCE_SIGNOUT_ver20 = "is_clear_force_signout_20";
    public static final String KEY_IS_DUMP_SESSION_DEMO_TOFILE_ver110 = "dump_session_demo_to_file";
    public static final String KEY_IS_MIGRATE_DATA_ver110 = "is_migrate_v1023_to_v110";
    public static final String KEY_LAST_UPDATE_DEVICE_TIME = "last_updated_device_time_";
    public static final String KEY_APP_VERSION = "app_version";


    /**
     * Removes the device, user-profile and pairing keys plus the account creation and
     * profile-update times. Token, username, password, login flag, per-serial MAC addresses, app
     * flags and the per-user cached summaries are left in place. Each remove is committed on its
     * own editor, so if the process stops partway the keys already removed stay removed.
     */
    public static void ClearPreference(Context con) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        pref.edit().remove(KEY_DEVICE_WATCHONLY).commit();
        pref.edit().remove(KEY_DEVICE_AUTO_DATA).commit();
        pref.edit().remove(KEY_DEVICE_AUTO_MODE).commit();
        pref.edit().remove(KEY_DEVICE_SOUND_DEVICE).commit();
        pref.edit().remove(KEY_DEVICE_TIME_DISPLAY).commit();
        pref.edit().remove(KEY_DEVICE_TIME_FORMAT).commit();
        pref.edit().remove(KEY_DEVICE_START_WEEK).commit();
        pref.edit().remove(KEY_DEVICE_SESSION_INDICATE).commit();
        pref.edit().remove(KEY_DEVICE_NAME).commit();
        pref.edit().remove(KEY_DEVICE_UNIT).commit();
        pref.edit().remove(KEY_DEVICE_MODEL).commit();
        pref.edit().remove(KEY_DEVICE_FW_VER).commit();
        pref.edit().remove(KEY_DEVICE_BL_VER).commit();

        pref.edit().remove(KEY_USER_NAME).commit();
        pref.edit().remove(KEY_USER_GENDER).commit();
        pref.edit().remove(KEY_USER_BIRTHDAY).commit();
        pref.edit().remove(KEY_USER_WEIGHT).commit();
        pref.edit().remove(KEY_USER_HEIGHT).commit();
        pref.edit().remove(KEY_USER_GOAL).commit();
        pref.edit().remove(KEY_USER_MAX_HR).commit();
        pref.edit().remove(KEY_USER_LASTNAME).commit();
        pref.edit().remove(KEY_USER_AGE).commit();
        pref.edit().remove(KEY_USER_COUNTRY).commit();
        pref.edit().remove(KEY_USER_NATIONALITY).commit();
        pref.edit().remove(KEY_USER_IS_DEVELOPER).commit();

        pref.edit().remove(KEY_ACCOUNT_PAIR_ID).commit();
        pref.edit().remove(KEY_ACCOUNT_ID).commit();
        pref.edit().remove(KEY_ACCOUNT_LIST_PAIR).commit();

        pref.edit().remove(KEY_ACCOUNT_CREATED_AT).commit();
        pref.edit().remove(KEY_LAST_UPDATE_PROFILE_TIME).commit();
    }


    /**
     * Stores the watch settings one key per field, committing each write separately. isWatch only
     * decides whether deviceName is written; with false the name saved earlier is kept.
     */
    public static void SaveDeviceProfileToSharePreference(Context con, WLG_Device device ,boolean isWatch) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        pref.edit().putBoolean(KEY_DEVICE_AUTO_MODE, device.AUTOMODE).commit();

        pref.edit().putInt(KEY_DEVICE_TIME_DISPLAY, device.TIMEDISPLAY).commit();
        pref.edit().putInt(KEY_DEVICE_TIME_FORMAT, device.TIMEFORMAT).commit();
        // Translates the device start-day code before storing it: 0 becomes 1, 1 becomes 2 and 2
        // becomes 7. Any other code writes nothing, so the value saved earlier stays.
        // GetDeviceProfileFromSharePrefence applies the reverse table, so both tables must be
        // changed together.
        switch (device.STARTDAYOFWEEK) {
            case 0:
                pref.edit().putInt(KEY_DEVICE_START_WEEK, 1).commit();
                break;
            case 1:
                pref.edit().putInt(KEY_DEVICE_START_WEEK, 2).commit();
                break;
            case 2:
                pref.edit().putInt(KEY_DEVICE_START_WEEK, 7).commit();
                break;
            default:
                break;
        }

        pref.edit().putInt(KEY_DEVICE_SESSION_INDICATE, device.SESSIONINDICATOR).commit();

        // A false isWatch skips this write, so a name saved earlier is kept.
        if (isWatch) {
            pref.edit().putString(KEY_DEVICE_NAME, device.deviceName).commit();
        }

        pref.edit().putInt(KEY_DEVICE_UNIT, device.DEVICE_UNIT).commit();
        pref.edit().putString(KEY_DEVICE_MODEL, device.model).commit();
        pref.edit().putString(KEY_DEVICE_FW_VER, device.getFW_Version()).commit();
        pref.edit().putString(KEY_DEVICE_BL_VER, device.getBL_Version()).commit();


    }

    /**
     * Overwrites only the firmware version key, leaving the other device fields alone, for example
     * after a firmware update.
     */
    public static void SaveCurrentFirmwareToSharePreference(Context con, String fw_ver) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        pref.edit().putString(KEY_DEVICE_FW_VER, fw_ver).commit();
    }

    /**
     * Saves the part of a profile that fits its source. isFromWatch true stores goal steps and max
     * heart rate; false stores the name fields, birthday and update time. Gender, weight, height
     * and age are stored in both cases. last_name, country and nationality must not be null,
     * because equals is called on them.
     */
    public static void SaveUserProfileToSharePreference(Context con, WLG_Profile profile, boolean isFromWatch) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        // Gender is stored as text: 1 becomes "Male" and any other value "Female".
        // GetUserProfileFromSharePrefence maps "Male" back to 1 and everything else to 0, so a
        // stored 2 reads back as 0.
        pref.edit().putString(KEY_USER_GENDER, profile.gender == 1 ? "Male" : "Female")
                .commit();

        pref.edit().putFloat(KEY_USER_WEIGHT, profile.weight).commit();
        pref.edit().putFloat(KEY_USER_HEIGHT, profile.height).commit();

        pref.edit().putInt(KEY_USER_AGE, profile.age).commit();
        // Watch data carries only goal and max heart rate from this branch. Server or user data
        // carries the names, birthday and update time.
        if (isFromWatch) {
            pref.edit().putInt(KEY_USER_GOAL, profile.goal_step).commit();
            pref.edit().putInt(KEY_USER_MAX_HR, profile.max_hr).commit();
        } else {
            pref.edit().putString(KEY_USER_NAME, profile.name).commit();
            // "NOT SET" counts as missing, so the write is skipped and any last name stored before
            // is kept rather than overwritten.
            if (!profile.last_name.equals("NOT SET"))
                pref.edit().putString(KEY_USER_LASTNAME, profile.last_name).commit();
            pref.edit().putString(KEY_USER_BIRTHDAY, profile.getBirthDay()).commit();
            if (!profile.country.equals("NOT SET"))
                pref.edit().putString(KEY_USER_COUNTRY, profile.country).commit();
            if (!profile.nationality.equals("NOT SET"))
                pref.edit().putString(KEY_USER_NATIONALITY, profile.nationality).commit();


            // updated_at is parsed to a Calendar by ConvertDateTime and formatted again as a full
            // date string before saving, so the stored time has a different form from the raw
            // updated_at that SaveUserProfileAllToSharePreference writes.
            pref.edit().putString(KEY_LAST_UPDATE_PROFILE_TIME, ConvertDateTime.ConvertDateToStringFull(ConvertDateTime.getTimeZoneLocaleFromString(profile.updated_at).getTime())).commit();

        }

    }

    /**
     * Writes every profile field, whatever its source. The same "NOT SET" rule skips last name,
     * country and nationality. Each put is committed on its own.
     */
    public static void SaveUserProfileAllToSharePreference(Context con, WLG_Profile profile) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        pref.edit().putString(KEY_USER_NAME, profile.name).commit();

        if (!profile.last_name.equals("NOT SET"))
            pref.edit().putString(KEY_USER_LASTNAME, profile.last_name).commit();

        pref.edit().putString(KEY_USER_BIRTHDAY, profile.getBirthDay()).commit();
        pref.edit().putString(KEY_USER_GENDER, profile.gender == 1 ? "Male" : "Female")
                .commit();

        pref.edit().putFloat(KEY_USER_WEIGHT, profile.weight).commit();
        pref.edit().putFloat(KEY_USER_HEIGHT, profile.height).commit();

        pref.edit().putInt(KEY_USER_AGE, profile.age).commit();

        pref.edit().putInt(KEY_USER_GOAL, profile.goal_step).commit();
        pref.edit().putInt(KEY_USER_MAX_HR, profile.max_hr).commit();

        if (!profile.country.equals("NOT SET"))
            pref.edit().putString(KEY_USER_COUNTRY, profile.country).commit();
        if (!profile.nationality.equals("NOT SET"))
            pref.edit().putString(KEY_USER_NATIONALITY, profile.nationality).commit();

        // Stores updated_at as it arrives, without the ConvertDateTime conversion the other
        // profile saver applies.
        pref.edit().putString(KEY_LAST_UPDATE_PROFILE_TIME, profile.updated_at).commit();

    }

    /**
     * Builds a fresh WLG_Profile and uses each of its own field values as the fallback, so any key
     * never saved keeps the constructor default. The profile update time is not read back here.
     */
    public static WLG_Profile GetUserProfileFromSharePrefence(Context con) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        WLG_Profile profile = new WLG_Profile();
        profile.name = pref.getString(KEY_USER_NAME, profile.name);
        // A missing gender key falls back to "Male" and so to 1.
        profile.gender = pref.getString(KEY_USER_GENDER, "Male").equals("Male") ? 1
                : 0;
        profile.setBirthday(pref.getString(KEY_USER_BIRTHDAY, profile.getBirthDay()));
        profile.weight = pref.getFloat(KEY_USER_WEIGHT, profile.weight);
        profile.height = pref.getFloat(KEY_USER_HEIGHT, profile.height);
        profile.goal_step = pref.getInt(KEY_USER_GOAL, profile.goal_step);
        profile.max_hr = pref.getInt(KEY_USER_MAX_HR, profile.max_hr);
        profile.last_name = pref.getString(KEY_USER_LASTNAME, profile.last_name);
        profile.age = pref.getInt(KEY_USER_AGE, profile.age);
        profile.country = pref.getString(KEY_USER_COUNTRY, profile.country);
        profile.nationality = pref.getString(KEY_USER_NATIONALITY, profile.nationality);


        return profile;
    }

    /**
     * Returns the raw stored time-format code, or 0 if no device profile has been saved.
     */
    public static int getTimeFormatCaldavan12_24(Context con) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        return pref.getInt(KEY_DEVICE_TIME_FORMAT, 0);
    }

    /**
     * Rebuilds a WLG_Device from stored keys, using the new object's own field values as fallbacks
     * for absent keys. Firmware and bootloader versions go through their setters, passing the
     * current getter values as defaults.
     */
    public static WLG_Device GetDeviceProfileFromSharePrefence(Context con) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        WLG_Device device = new WLG_Device();

        device.AUTOMODE = pref.getBoolean(KEY_DEVICE_AUTO_MODE, device.AUTOMODE);

        device.TIMEDISPLAY = pref.getInt(KEY_DEVICE_TIME_DISPLAY, device.TIMEDISPLAY);
        device.TIMEFORMAT = pref.getInt(KEY_DEVICE_TIME_FORMAT, device.TIMEFORMAT);

        // The stored code is turned back into the device form: 1 gives 0, 2 gives 1 and 7 gives 2.
        // When the key is absent the lookup value is the device's own default, and only 1, 2 or 7
        // change the field.
        int start_day = pref.getInt(KEY_DEVICE_START_WEEK, device.STARTDAYOFWEEK);
        switch (start_day) {
            case 1:
                device.STARTDAYOFWEEK = 0;
                break;
            case 2:
                device.STARTDAYOFWEEK = 1;
                break;
            case 7:
                device.STARTDAYOFWEEK = 2;
                break;
            default:
                break;
        }

        device.SESSIONINDICATOR = pref.getInt(KEY_DEVICE_SESSION_INDICATE, device.SESSIONINDICATOR);
        device.deviceName = pref.getString(KEY_DEVICE_NAME, device.deviceName);
        device.DEVICE_UNIT = pref.getInt(KEY_DEVICE_UNIT, device.DEVICE_UNIT);
        device.model = pref.getString(KEY_DEVICE_MODEL, device.model);
        // No method in this class writes KEY_DEVICE_SERIAL, so the serial comes from whatever else
        // stores that key, or stays at its default.
        device.serailNumber = pref.getString(KEY_DEVICE_SERIAL, device.serailNumber);

        device.setFW_Version(pref.getString(KEY_DEVICE_FW_VER, device.getFW_Version()));
        device.setBL_Version(pref.getString(KEY_DEVICE_BL_VER, device.getBL_Version()));
        return device;
    }

    /**
     * The pairing id is appended to this prefix; GetLastTimeSync reads it, so each pairing has its
     * own last sync time.
     */
    public static final String KEY_LAST_SYNC_TIME = "last_sync_time_";
    /**
     * These cache keys all take an id suffix: the pairing id for the daily summary and the XML
     * count, and the user id for the others, so several users or watches do not overwrite each
     * other's caches.
     */
    private static final String KEY_TODAY_DAILY = "daily_summary_today_";
    private static final String KEY_WEEK_ACTIVITY_DATA = "activity_week_";
    private static final String KEY_MONTH_ACTIVITY_DATA = "activity_month_";
    private static final String KEY_WEEK_HEART_DATA = "heart_week_";
    private static final String KEY_DAY_HEART_DATA = "heart_day_";
    /**
     * Unlike the other prefixes, the save and get methods for this key insert an extra "_" before
     * the pair id.
     */
    public static final String KEY_XML_DAILY_COUNT = "dailysummary_xml_count_pairid_";
    private static final String KEY_MONTH_HEART_DATA = "heart_month_";
    private static final String KEY_MONTH_HEART_TREND = "heart_trend_";
    private static final String KEY_SESSION_CONC_DATA = "session_conclusion_user_";
    private static final String KEY_WEEKLY_SLEEP_DATA = "sleep_weekly_";
    private static final String KEY_MONTH_SLEEP_DATA = "sleep_monthly_";
    private static final String KEY_DAILY_SLEEP_DATA = "sleep_daily_";


    /**
     * Stores the whole daily summary as Gson JSON under the pairing id. GetTodaySyncFromPreference
     * later accepts it only if its created_at falls on the current day.
     */
    public static void SaveTodaySyncToPreference(Context con, WLG_Daily_summary daily, long pair_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(daily);
        prefsEditor.putString(KEY_TODAY_DAILY + pair_id, json);
        prefsEditor.commit();
    }

    /**
     * Detects a change of calendar day by comparing today's yyyy-MM-dd, taken from
     * Caldavan_data.CALENDAR_NOW, with the date saved on the previous run. On a change it clears
     * the live daily steps for user_id, marks the all-user list as not yet fetched and clears the
     * firmware-checked flag. Later calls on the same day do nothing.
     */
    public static void NewDateProcess(Context con, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);

        // With no saved date, a fixed past default is compared, so the first call ever always runs
        // the reset.
        String CurentDate = appSharedPrefs.getString(KEY_NOW_DATE, "2014-01-01");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String NowDate = format.format(Caldavan_data.CALENDAR_NOW.getTime());

        // The yyyy-MM-dd strings are compared as text; both sides use the same pattern and
        // Locale.ENGLISH, so equal days give equal strings.
        if (!NowDate.equals(CurentDate)) {
            SaveCacheLIVE.ClearStepsLiveDaily(con, user_id);

            SetUpdatedAllUserFromServer(false, con);

            appSharedPrefs.edit().putBoolean(KEY_IS_CHECK_FW, false).commit();
            // The new date is saved last. If an earlier step throws, the date is not saved and the
            // reset runs again on the next call.
            appSharedPrefs.edit().putString(KEY_NOW_DATE, NowDate).commit();
        }
    }

    /**
     * Returns the cached daily summary for the pairing only if its created_at falls on the same
     * yyyy-MM-dd as Caldavan_data.CALENDAR_NOW. Otherwise, and when nothing is cached, it returns
     * a new summary reset with ClearValue. For example, a summary created late yesterday is
     * replaced by a cleared one today.
     */
    public static WLG_Daily_summary GetTodaySyncFromPreference(Context con, long pair_id, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        Gson gson = new Gson();
        String json = appSharedPrefs.getString(KEY_TODAY_DAILY + pair_id, "");
        // With no stored value the text is empty, and Gson returns null for empty input, which
        // leads to the cleared summary below.
        WLG_Daily_summary obj = gson.fromJson(json, WLG_Daily_summary.class);
        WLG_Daily_summary daily;
        if (obj != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar c_old = ConvertDateTime.getTimeZoneLocaleFromString(obj.created_at);
            // Both dates are reduced to day precision, so the time of day is ignored; created_at
            // is parsed by ConvertDateTime.getTimeZoneLocaleFromString.
            if (format.format(Caldavan_data.CALENDAR_NOW.getTime()).equals(format.format(c_old.getTime()))) {
                daily = obj;

            } else {
                daily = new WLG_Daily_summary();
                daily.ClearValue();
            }

        } else {
            daily = new WLG_Daily_summary();
            daily.ClearValue();
        }
        return daily;
    }

    /**
     * Reads the weekly activity cache written by SaveActivityWeek_data_ToPreference, keyed by each
     * entry's "key_week". The array fields come back from comma-separated text through
     * Util.getArrayFromStringComma.
     */
    public static HashMap<String, Activity_week> GetActivity_data_WeekFromPreference(Context con, long user_id) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String json = appSharedPrefs.getString(KEY_WEEK_ACTIVITY_DATA + user_id, "");
        HashMap<String, Activity_week> hash = new HashMap<String, Activity_week>();

        try {
            // An absent key gives an empty string, which JSONArray rejects, so the catch below
            // returns an empty map.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ob = jsonArray.getJSONObject(i);
                Activity_week month = new Activity_week();
                month.title_display = ob.getString("title_week");

                month.steps_7day_week = Util.getArrayFromStringComma(ob.getString("steps7"));
                month.steps_cardio_7day_week = Util.getArrayFromStringComma(ob.getString("stepscardio7"));
                month.calories_7day_week = Util.getArrayFromStringComma(ob.getString("calories7"));
                month.distance_7day_week = Util.getArrayFromStringComma(ob.getString("distances7"));

                month.avg_per_day_steps = ob.getInt("avgstepsperday");
                month.totalSteps = ob.getInt("totalsteps");
                month.totalDistance = ob.getInt("totaldistances");

                hash.put(ob.getString("key_week"), month);
            }

        } catch (JSONException e) {
        }

        return hash;
    }

    /**
     * Reads the monthly activity cache written by SaveActivityMonth_data_ToPreference. As with the
     * weekly reader, a parse error ends the loop and returns the months read so far.
     */
    public static HashMap<String, Activity_month> GetActivity_data_MonthFromPreference(Context con, long user_id) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String json = appSharedPrefs.getString(KEY_MONTH_ACTIVITY_DATA + user_id, "");
        HashMap<String, Activity_month> hash = new HashMap<String, Activity_month>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ob = jsonArray.getJSONObject(i);
                Activity_month month = new Activity_month();
                month.index_month = ob.getInt("index_month");
                month.year = ob.getInt("year");
                month.steps_30day_month = Util.getArrayFromStringComma(ob.getString("steps30"));
                month.steps_cardio_30day_month = Util.getArrayFromStringComma(ob.getString("stepscardio30"));
                month.avg_steps_week_5 = Util.getArrayFromStringComma(ob.getString("avgstepsweek5"));

                // This field was written as the text of a JSONObject built from a map, so it is
                // decoded with Gson into HashMap<String, Integer>. A null result leaves the
                // default map from the Activity_month constructor.
                String jsonStep6Month = ob.getString("json_steps_month6");
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Integer>>() {
                }.getType();
                HashMap<String, Integer> retMap = gson.fromJson(jsonStep6Month, type);
                if (retMap != null) month.sum_steps_month_last7 = retMap;

                hash.put(ob.getString("key_month"), month);

            }

        } catch (JSONException e) {
        }

        return hash;
    }

    /**
     * Replaces the entire weekly activity cache for the user with one JSON array; entries missing
     * from cache_week are dropped from storage. The int arrays are written as comma-separated text
     * so that Util.getArrayFromStringComma can read them back.
     */
    public static void SaveActivityWeek_data_ToPreference(Context con, HashMap<String, Activity_week> cache_week, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();

        for (Map.Entry<String, Activity_week> entry : cache_week.entrySet()) {

            Activity_week value = entry.getValue();

            // Each entry has its own try, so an entry that fails to serialise is left out while
            // the rest are still saved.
            try {
                JSONObject child = new JSONObject();
                child.put("key_week", entry.getKey());
                child.put("title_week", value.title_display);
                child.put("steps7", Util.getStringCommaFromIntArray(value.steps_7day_week));
                child.put("stepscardio7", Util.getStringCommaFromIntArray(value.steps_cardio_7day_week));
                child.put("calories7", Util.getStringCommaFromIntArray(value.calories_7day_week));
                child.put("distances7", Util.getStringCommaFromIntArray(value.distance_7day_week));

                child.put("avgstepsperday", value.avg_per_day_steps);

                child.put("totalsteps", value.totalSteps);
                child.put("totaldistances", value.totalDistance);

                jsonArr.put(child);
            } catch (JSONException e) {
            }

        }

        prefsEditor.putString(KEY_WEEK_ACTIVITY_DATA + user_id, jsonArr.toString());
        prefsEditor.commit();

    }

    /**
     * Replaces the entire monthly activity cache for the user. The field names must match those
     * read in GetActivity_data_MonthFromPreference, because the reader fails on a missing name.
     */
    public static void SaveActivityMonth_data_ToPreference(Context con, HashMap<String, Activity_month> cache_month, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();

        for (Map.Entry<String, Activity_month> entry : cache_month.entrySet()) {
            String key = entry.getKey();
            Activity_month value = entry.getValue();

            try {
                JSONObject child = new JSONObject();
                child.put("key_month", key);

                child.put("steps30", Util.getStringCommaFromIntArray(value.steps_30day_month));
                child.put("stepscardio30", Util.getStringCommaFromIntArray(value.steps_cardio_30day_month));
                child.put("avgstepsweek5", Util.getStringCommaFromIntArray(value.avg_steps_week_5));
                child.put("index_month", value.index_month);

                // The map is turned into JSON text and stored as a string field; the reader
                // decodes it with Gson instead of org.json.
                JSONObject json_obj = new JSONObject(value.sum_steps_month_last7);
                String toString = json_obj.toString();
                child.put("json_steps_month6", toString);

                child.put("year", value.year);

                jsonArr.put(child);

            } catch (JSONException e) {
            }

        }

        prefsEditor.putString(KEY_MONTH_ACTIVITY_DATA + user_id, jsonArr.toString());
        prefsEditor.commit();

    }

    /**
     * Stores the single weekly heart-rate object as Gson JSON. GetHeart_data_WeekFromPreference
     * returns null until this has been called.
     */
    public static void SaveHeartWeek_data_ToPreference(Context con, HeartRate_week cache_week, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        Gson gson = new Gson();
        String json_week = gson.toJson(cache_week);
        prefsEditor.putString(KEY_WEEK_HEART_DATA + user_id, json_week);
        prefsEditor.commit();

    }

    /**
     * Replaces the daily heart-rate cache for the user. The map key goes in "key_date", and the
     * reader uses that field, not the value's own key_date, as the map key.
     */
    public static void SaveHeartDay_data_ToPreference(Context con, HashMap<String, HeartRate_Day> cache_day, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();

        for (Map.Entry<String, HeartRate_Day> entry : cache_day.entrySet()) {
            String key = entry.getKey();
            HeartRate_Day value = entry.getValue();

            try {
                JSONObject child = new JSONObject();
                child.put("key_date", key);


                // max, resting and average are nested as a JSON string rather than an object;
                // GetHeart_data_DayFromPreference parses that string a second time.
                JSONObject obHeart = new JSONObject();
                obHeart.put("max", value.dataHeartrate.max);
                obHeart.put("resting", value.dataHeartrate.resting);
                obHeart.put("average", value.dataHeartrate.average);
                child.put("heartratedata", obHeart.toString());

                child.put("cardiomin", value.cardio_min);
                child.put("readiness", value.readiness);


                child.put("titleday", value.title_day);

                jsonArr.put(child);

            } catch (JSONException e) {
            } catch (Exception e) {
            }

        }

        prefsEditor.putString(KEY_DAY_HEART_DATA + user_id, jsonArr.toString());
        prefsEditor.commit();

    }

    /**
     * Stores each month key with its single integer as a separate {key_month, value} object in one
     * array, replacing what was stored before.
     */
    public static void SaveHeartTrend_data_ToPreference(Context con, HashMap<String, Integer> cache_trend, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();

        for (Map.Entry<String, Integer> entry : cache_trend.entrySet()) {
            String key = entry.getKey();
            Integer val = entry.getValue();
            try {
                JSONObject child = new JSONObject();
                child.put("key_month", key);
                child.put("value", val);

                jsonArr.put(child);
            } catch (JSONException e) {
            }


        }

        prefsEditor.putString(KEY_MONTH_HEART_TREND + user_id, jsonArr.toString());
        prefsEditor.commit();

    }

    /**
     * Rebuilds the trend map. The stored value is cast to Integer, which is what org.json produces
     * when it reads back a small whole number. With nothing stored, or on a parse error, the map
     * holds only the entries read up to that point.
     */
    public static HashMap<String, Integer> GetHeart_data_TrendFromPreference(Context con, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String json = appSharedPrefs.getString(KEY_MONTH_HEART_TREND + user_id, "");
        HashMap<String, Integer> hash = new HashMap<String, Integer>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ob = jsonArray.getJSONObject(i);
                hash.put(ob.getString("key_month"), (Integer) ob.get("value"));
            }
        } catch (JSONException e) {
        }
        return hash;
    }


    /**
     * Replaces the monthly heart-rate cache for the user. Each month's per-day readings go into a
     * nested array of {max, resting, average}, and the cardio and readiness arrays are written as
     * comma-separated text.
     */
    public static void SaveHeartMonth_data_ToPreference(Context con, HashMap<String, HeartRate_month> cache_month, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();

        for (Map.Entry<String, HeartRate_month> entry : cache_month.entrySet()) {
            String key = entry.getKey();
            HeartRate_month value = entry.getValue();

            try {
                JSONObject child = new JSONObject();
                child.put("key_month", key);

                JSONArray jsonA = new JSONArray();

                // Assumes hr_data_array_month is not null; a null array throws a
                // NullPointerException, which the JSONException catch below does not cover.
                for (HeartRate_data hr : value.hr_data_array_month) {
                    JSONObject obHeart = new JSONObject();
                    obHeart.put("max", hr.max);
                    obHeart.put("resting", hr.resting);
                    obHeart.put("average", hr.average);

                    jsonA.put(obHeart);
                }

                // Stored as a nested array. The reader takes it with getString and parses the text
                // again into a JSONArray.
                child.put("heartrate30", jsonA);

                child.put("cardio30", Util.getStringCommaFromIntArray(value.CardioMin_array));
                child.put("readiness30", Util.getStringCommaFromIntArray(value.Readiness_percent_array));

                child.put("avg_resting_month", value.average_hr_month);
                child.put("avg_resting_lastmonth", value.average_hr_month_lastmonth);
                child.put("avg_fitness_age", value.average_fitness_age);

                child.put("avgcardiomin", value.avg_cardio_min);
                child.put("avgreadiness", value.avg_readiness);

                child.put("index_month", value.index_month);
                child.put("year", value.year);

                jsonArr.put(child);

            } catch (JSONException e) {
            }
        }

        prefsEditor.putString(KEY_MONTH_HEART_DATA + user_id, jsonArr.toString());
        prefsEditor.commit();

    }

    /**
     * Returns null when nothing is stored, because Gson gives null for an empty string; callers
     * must check for it.
     */
    public static HeartRate_week GetHeart_data_WeekFromPreference(Context con, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        Gson gson = new Gson();
        String json = appSharedPrefs.getString(KEY_WEEK_HEART_DATA + user_id, "");
        HeartRate_week obj = gson.fromJson(json, HeartRate_week.class);
        return obj;
    }

    /**
     * Reads the daily heart-rate cache, parsing the nested "heartratedata" string into a new
     * HeartRate_data for each day. Absent or malformed storage gives an empty or partial map.
     */
    public static HashMap<String, HeartRate_Day> GetHeart_data_DayFromPreference(Context con, long user_id) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String json = appSharedPrefs.getString(KEY_DAY_HEART_DATA + user_id, "");
        HashMap<String, HeartRate_Day> hash = new HashMap<String, HeartRate_Day>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ob = jsonArray.getJSONObject(i);
                HeartRate_Day day = new HeartRate_Day();
                day.key_date = ob.getString("key_date");
                day.title_day = ob.getString("titleday");
                day.cardio_min = ob.getInt("cardiomin");
                day.readiness = ob.getInt("readiness");

                // Second parse of the nested text written by SaveHeartDay_data_ToPreference.
                JSONObject obHr = new JSONObject(ob.getString("heartratedata"));
                day.dataHeartrate = new HeartRate_data();
                day.dataHeartrate.average = obHr.getInt("average");
                day.dataHeartrate.max = obHr.getInt("max");
                day.dataHeartrate.resting = obHr.getInt("resting");

                hash.put(day.key_date, day);
            }

        } catch (JSONException e) {
        }

        return hash;
    }

    /**
     * Reads the monthly heart-rate cache written by SaveHeartMonth_data_ToPreference, field name
     * for field name. A parse failure ends the loop, and months parsed before it are kept.
     */
    public static HashMap<String, HeartRate_month> GetHeart_data_MonthFromPreference(Context con, long user_id) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String json = appSharedPrefs.getString(KEY_MONTH_HEART_DATA + user_id, "");
        HashMap<String, HeartRate_month> hash = new HashMap<String, HeartRate_month>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ob = jsonArray.getJSONObject(i);
                HeartRate_month month = new HeartRate_month();
                month.index_month = ob.getInt("index_month");
                month.year = ob.getInt("year");
                month.average_hr_month = ob.getInt("avg_resting_month");
                month.average_hr_month_lastmonth = ob.getInt("avg_resting_lastmonth");
                month.average_fitness_age = ob.getInt("avg_fitness_age");

                month.avg_cardio_min = ob.getInt("avgcardiomin");
                month.avg_readiness = ob.getInt("avgreadiness");

                month.CardioMin_array = Util.getArrayFromStringComma(ob.getString("cardio30"));
                month.Readiness_percent_array = Util.getArrayFromStringComma(ob.getString("readiness30"));

                // The array is sized from the stored element count, so a month saved with 30
                // readings comes back with exactly 30.
                JSONArray jsonA = new JSONArray(ob.getString("heartrate30"));
                month.hr_data_array_month = new HeartRate_data[jsonA.length()];
                for (int j = 0; j < jsonA.length(); j++) {
                    JSONObject o = jsonA.getJSONObject(j);
                    HeartRate_data data = new HeartRate_data();
                    data.resting = o.getInt("resting");
                    data.average = o.getInt("average");
                    data.max = o.getInt("max");
                    month.hr_data_array_month[j] = data;

                }

                hash.put(ob.getString("key_month"), month);

            }

        } catch (JSONException e) {
        }

        return hash;
    }

    /**
     * Stores the session summary object as Gson JSON under the user id, replacing the earlier one.
     */
    public static void SaveSessionSummaryToPreference(Context con, Session_month cache_concl, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();


        Gson gson = new Gson();
        String json_conc = gson.toJson(cache_concl);

        prefsEditor.putString(KEY_SESSION_CONC_DATA + user_id, json_conc);
        prefsEditor.commit();


    }

    /**
     * Returns null when no summary has been saved for the user.
     */
    public static Session_month GetSessionConclusion_FromPreference(Context con, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        Gson gson = new Gson();
        String json = appSharedPrefs.getString(KEY_SESSION_CONC_DATA + user_id, "");
        Session_month obj = gson.fromJson(json, Session_month.class);
        return obj;

    }

    /**
     * Wraps each daily sleep summary, as Gson JSON, in a {"json_daily_sleep": text} object. The
     * map key itself is not stored, so on reload each entry's key becomes the value's own
     * key_date.
     */
    public static void SaveSleepDailyToPref(Context context, HashMap<String, SleepDailySummary> cache, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();
        for (Map.Entry<String, SleepDailySummary> entry : cache.entrySet()) {
            SleepDailySummary value = entry.getValue();

            Gson gson = new Gson();
            // A new Gson is built for each entry; the output only depends on the value being
            // serialised.
            String json_conc = gson.toJson(value);

            try {
                JSONObject child = new JSONObject();
                child.put("json_daily_sleep", json_conc);
                jsonArr.put(child);
            } catch (JSONException e) {
            }
        }

        prefsEditor.putString(KEY_DAILY_SLEEP_DATA + user_id, jsonArr.toString());
        prefsEditor.commit();


    }

    /**
     * Same layout as the daily saver. On reload the map key comes from each SleepDataWeek's
     * key_week, so the key passed here should equal that field if the map is to come back
     * unchanged.
     */
    public static void SaveSleepWeeklyToPref(Context context, HashMap<String, SleepDataWeek> cache, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        JSONArray jsonArr = new JSONArray();
        for (Map.Entry<String, SleepDataWeek> entry : cache.entrySet()) {
            SleepDataWeek value = entry.getValue();

            Gson gson = new Gson();
            String json_conc = gson.toJson(value);

            try {
                JSONObject child = new JSONObject();
                child.put("json_weekly_sleep", json_conc);
                jsonArr.put(child);
            } catch (JSONException e) {
            }
        }

        prefsEditor.putString(KEY_WEEKLY_SLEEP_DATA + user_id, jsonArr.toString());
        prefsEditor.commit();
    }

    /**
     * Stores one monthly sleep object rather than a map. The commit sits inside the try, so if
     * serialisation throws nothing is written and the earlier value stays.
     */
    public static void SaveSleepMonthlyToPref(Context context, SleepDataMonth cache, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        try {
            JSONObject child = new JSONObject();
            child.put("avgragedurationweek5", Util.getStringCommaFromIntArray(cache.average_duration_week_5));
            // The map is written as JSONObject text; GetSleepMonthlyFromPref decodes it with Gson
            // into HashMap<String, Integer>.
            child.put("json_sleepduration_month6", new JSONObject(cache.avg_duration_sleep_month_last7).toString());
            prefsEditor.putString(KEY_MONTH_SLEEP_DATA + user_id, child.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
        }

    }

    /**
     * Rebuilds the daily sleep map from the wrapped Gson texts; entries read before a
     * JSONException are kept.
     */
    public static HashMap<String, SleepDailySummary> GetSleepDailyFromPref(Context context, long user_id) {
        HashMap<String, SleepDailySummary> result = new HashMap<String, SleepDailySummary>();
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = appSharedPrefs.getString(KEY_DAILY_SLEEP_DATA + user_id, "");
        try {
            JSONArray arrayOb = new JSONArray(json);
            for (int i = 0; i < arrayOb.length(); ++i) {

                JSONObject ob = arrayOb.getJSONObject(i);
                String jsonO = ob.getString("json_daily_sleep");
                Gson gson = new Gson();
                SleepDailySummary objSleepDaily = gson.fromJson(jsonO, SleepDailySummary.class);


                // The key is taken from the decoded object, so two stored summaries with the same
                // key_date collapse into one entry, and the later one wins.
                result.put(objSleepDaily.key_date, objSleepDaily);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Same reload as the daily reader, keyed by each decoded SleepDataWeek's key_week.
     */
    public static HashMap<String, SleepDataWeek> GetSleepWeeklyFromPref(Context context, long user_id) {
        HashMap<String, SleepDataWeek> result = new HashMap<String, SleepDataWeek>();
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = appSharedPrefs.getString(KEY_WEEKLY_SLEEP_DATA + user_id, "");
        try {
            JSONArray arrayOb = new JSONArray(json);
            for (int i = 0; i < arrayOb.length(); ++i) {

                JSONObject ob = arrayOb.getJSONObject(i);
                String jsonO = ob.getString("json_weekly_sleep");
                Gson gson = new Gson();
                SleepDataWeek objSleepWeekly = gson.fromJson(jsonO, SleepDataWeek.class);


                result.put(objSleepWeekly.key_week, objSleepWeekly);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Always returns an object: a new SleepDataMonth with defaults when nothing is stored, or with
     * only the fields that parsed before an error.
     */
    public static SleepDataMonth GetSleepMonthlyFromPref(Context context, long user_id) {
        SleepDataMonth result = new SleepDataMonth();
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = appSharedPrefs.getString(KEY_MONTH_SLEEP_DATA + user_id, "");
        try {
            JSONObject jsonOb = new JSONObject(json);
            result.average_duration_week_5 = Util.getArrayFromStringComma(jsonOb.getString("avgragedurationweek5"));

            String jsonSleep6Month = jsonOb.getString("json_sleepduration_month6");
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            HashMap<String, Integer> retMap = gson.fromJson(jsonSleep6Month, type);
            if (retMap != null) result.avg_duration_sleep_month_last7 = retMap;


        } catch (JSONException e) {
        }
        return result;
    }


    /**
     * Saves the pairings of the signed-in account as one JSON array. Each pairing keeps id,
     * serial_number, status and both timestamps, and the earlier list is replaced.
     */
    public static void SaveListPairingOfUser(Context con, ArrayList<ResultPairing> list) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        JSONArray jsonArray = new JSONArray();
        for (ResultPairing res : list) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", res.id);
                obj.put("serial_number", res.serial_number);
                obj.put("status", res.status);
                obj.put("created_at", res.created_at);
                obj.put("updated_at", res.updated_at);
                jsonArray.put(obj);
            } catch (JSONException e) {
            }
        }

        pref.edit().putString(KEY_ACCOUNT_LIST_PAIR, jsonArray.toString()).commit();

    }

    /**
     * Returns only the pairing ids, in stored order. An empty stored list gives an empty array; a
     * missing key or unparseable text gives null, so callers must handle both cases.
     */
    public static long[] GetListPairingIdOfCurrentUser(Context con) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);

        long[] ls;
        try {
            JSONArray jsonArr = new JSONArray(pref.getString(KEY_ACCOUNT_LIST_PAIR, ""));
            ls = new long[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); ++i) {
                JSONObject obj = jsonArr.getJSONObject(i);

                ls[i] = obj.getLong("id");
            }
        } catch (JSONException e) {


            // A failure partway through also gives null, not the ids read so far.
            ls = null;
        }
        return ls;
    }

    //debug
    public static void CheckListPreference(SharedPreferences sharedPrefs) {
        // Logs every stored key and value through Util.DEBUG_LOG.
        Map<String, ?> keys = sharedPrefs.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            Util.DEBUG_LOG("map values :" + entry.getKey() + ": " + entry.getValue().toString());
        }
    }

    /**
     * The key is built as KEY_XML_DAILY_COUNT + "_" + pair_id; for pair 42 that is
     * "dailysummary_xml_count_pairid__42", with two underscores. Any code building the key as the
     * constant plus the id alone would miss this entry.
     */
    public static void SaveLastCountXML_DailySummaryToPreference(Context con, int count, long pair_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        prefsEditor.putInt(KEY_XML_DAILY_COUNT + "_" + pair_id, count).commit();

    }

    /**
     * Returns 0 when no count has been saved for the pairing.
     */
    public static int GetLastCountXML_DailySummaryFromPreference(Context con, long pair_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        return appSharedPrefs.getInt(KEY_XML_DAILY_COUNT + "_" + pair_id, 0);
    }

    /**
     * Turns the stored last sync time of a pairing into a relative phrase. The elapsed seconds are
     * bucketed step by step: under 60 gives "Just now", then whole minutes, hours, days, and
     * months of 31 days. For example, 7500 seconds gives 125 minutes, then 2 hours, so the result
     * is "Last sync: 2 hours ago".
     */
    public static String GetLastTimeSync(Context con, long pair) {
        String result = "Last sync: ";
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        // With no stored time, the fallback is the text ConvertDateTime.TimeStamp() returns; it is
        // parsed by ParseStringToDateFull below, so both must use the same format.
        String datetimelast = appSharedPrefs.getString(KEY_LAST_SYNC_TIME + pair, ConvertDateTime.TimeStamp());


        int diff_sec = ConvertDateTime.DiffSecTime(Calendar.getInstance().getTime(),
                ConvertDateTime.ParseStringToDateFull(datetimelast));
        // Each unit is found by integer division of the one before. For example, 100000 seconds
        // gives 1666 minutes, 27 hours and then 1 day, so the result is "1 day ago".
        if (diff_sec < 60) {


            result += "Just now";
        } else {

            int minute = (int) (diff_sec / 60);
            if (minute < 60) {

                result += (minute + " minutes ago");
            } else {

                int hour = (int) (minute / 60);
                if (hour < 24) {

                    result += (hour + " hours ago");
                } else {
                    int day = (int) (hour / 24);

                    if (day < 31) {
                        result += day + " day" + (day > 1 ? "s" : "") + " ago";
                    } else {
                        // From 31 days on, the count is whole 31-day blocks: 40 days gives month
                        // 1, so "1 month ago"; 62 days gives "2 months ago".
                        int month = (int) (day / 31);
                        result += month + " month" + (month > 1 ? "s" : "") + " ago";
                    }

                }

            }
        }
        return result;
    }

    /**
     * Stores the image path per username, overwriting any earlier path for that name.
     */
    public static void SavePathDisplay(Context mcon, String username, String path) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putString(KEY_PATH_DISPLAY_IMAGE + username, path).commit();
    }

    /**
     * Returns an empty string when no path has been saved for the username.
     */
    public static String GetPathDisplay(Context mcon, String username) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getString(KEY_PATH_DISPLAY_IMAGE + username, "");
    }

    /**
     * True once TrigIsCheckFirmware has run on the current day. NewDateProcess sets it back to
     * false when the day changes.
     */
    public static boolean isCheckFirmwareToday(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_IS_CHECK_FW, false);
    }

    /**
     * Marks firmware as checked; the mark lasts until the next day change is seen by
     * NewDateProcess.
     */
    public static void TrigIsCheckFirmware(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_IS_CHECK_FW, true).commit();
    }


    private static final String KEY_FLAG_IS_UPLOAD_DONE = "isUpload_done";

    /**
     * False until SetUploadDone stores true; nothing in this class resets it apart from
     * SetUploadDone itself.
     */
    public static boolean isUploadDone(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_FLAG_IS_UPLOAD_DONE, false);
    }

    public static void SetUploadDone(Boolean isDone, Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_FLAG_IS_UPLOAD_DONE, isDone).commit();
    }

    private static final String KEY_FLAG_IS_LOADINGPAGE_DONE = "isLoadingPage_done";


    /**
     * False until SetLoadingPageDone stores true.
     */
    public static boolean isLoadingPageDone(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_FLAG_IS_LOADINGPAGE_DONE, false);
    }

    public static void SetLoadingPageDone(Boolean isDone, Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_FLAG_IS_LOADINGPAGE_DONE, isDone).commit();
    }


    private static final String KEY_FLAG_DONT_SHOW_SYNC_TIP = "dontshowsynctip";


    /**
     * Only set to true, through SetDontShowSyncTip; no method in this class turns it back off.
     */
    public static boolean isDontShowSyncTip(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_FLAG_DONT_SHOW_SYNC_TIP, false);
    }

    public static void SetDontShowSyncTip(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_FLAG_DONT_SHOW_SYNC_TIP, true).commit();
    }


    private static final String KEY_FLAG_DONT_SHOW_LIVE_TIP = "dontshowlivetip";


    /**
     * Same one-way flag as the sync tip, for the live tip.
     */
    public static boolean isDontShowLiveTip(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_FLAG_DONT_SHOW_LIVE_TIP, false);
    }

    public static void SetDontShowLiveTip(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_FLAG_DONT_SHOW_LIVE_TIP, true).commit();
    }

    //report duplicate change in daily
    public static ArrayList<String> CheckDupListChangeDaily(Context mcon, ArrayList<ResultListDuplicateDaily> listDup) {
        // The watch_created_at of each item is used directly as a preference key, so these counts
        // share the key space with every other setting here.
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        ArrayList<String> listHaveNewDup = new ArrayList<String>();

        for (ResultListDuplicateDaily dup : listDup) {
            // 0 stands for "never recorded", since it is the fallback for an absent key.
            int current_merge_count = appSharedPrefs.getInt(dup.watch_created_at, 0);

            // Only an item already recorded with a non-zero count and now showing a different
            // count is reported. For example, stored 2 and new 3 is reported, while stored 0 and
            // new 3 is only recorded. A stored 3 with a new 0 is also reported.
            if (dup.merge_count != current_merge_count && current_merge_count != 0) {
                listHaveNewDup.add(dup.watch_created_at);
            }

            // The new count is saved whether or not it was reported, so the same change is
            // reported only once.
            appSharedPrefs.edit().putInt(dup.watch_created_at, dup.merge_count).commit();
        }

        return listHaveNewDup;

    }

    /**
     * Records the merge counts without reporting anything, so a later CheckDupListChangeDaily
     * compares against these values.
     */
    public static void SaveCountDupChangeDaily(Context mcon, ArrayList<ResultListDuplicateDaily> listDup) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);

        for (ResultListDuplicateDaily dup : listDup) {
            appSharedPrefs.edit().putInt(dup.watch_created_at, dup.merge_count).commit();
        }
    }

    public static final String KEY_FACEBOOK_PROFILE = "facebook_profile_";

    /**
     * Stores the FBProfile as Gson JSON under the user id, replacing any earlier one.
     */
    public static void SaveFacebookProfileToPreference(Context con, FBProfile profileFB, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();


        Gson gson = new Gson();
        String json = gson.toJson(profileFB);
        prefsEditor.putString(KEY_FACEBOOK_PROFILE + user_id, json);
        prefsEditor.commit();
    }

    /**
     * Returns null when no profile is stored for the user.
     */
    public static FBProfile GetFacebookProfileFromPreference(Context con, long user_id) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        Gson gson = new Gson();
        String json = appSharedPrefs.getString(KEY_FACEBOOK_PROFILE + user_id, "");
        FBProfile obj = gson.fromJson(json, FBProfile.class);
        return obj;
    }

    /**
     * Returns an empty string for a serial whose MAC address has never been saved.
     */
    public static String GetMacAddressCaldavan(Context mcon, String serial) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getString(KEY_DEVICE_MAC_ADDRESS + serial, "");
    }

    public static void SaveMacAddressCaldavan(Context mcon, String serial, String mac) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putString(KEY_DEVICE_MAC_ADDRESS + serial, mac).commit();
    }

    private static final String KEY_LIVE_FLAG_IS_GETALLUSER_SERVER = "isUpdateAllUser";

    /**
     * False after each day change, because NewDateProcess clears it, until
     * SetUpdatedAllUserFromServer stores true.
     */
    public static boolean isUpdateUserLiveFromServer(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_LIVE_FLAG_IS_GETALLUSER_SERVER, false);
    }

    public static void SetUpdatedAllUserFromServer(boolean isDone, Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_LIVE_FLAG_IS_GETALLUSER_SERVER, isDone).commit();
    }

    private static final String KEY_LIVE_FLAG_IS_GETFRIEND_SERVER = "isgetfriend";

    /**
     * Set and cleared only through SetFlagGetFriendFromServer; NewDateProcess does not touch it.
     */
    public static boolean isGetFriendLiveFromServer(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_LIVE_FLAG_IS_GETFRIEND_SERVER, false);
    }

    public static void SetFlagGetFriendFromServer(boolean isDone, Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_LIVE_FLAG_IS_GETFRIEND_SERVER, isDone).commit();
    }

    /**
     * Returns an empty string until a registration id has been saved.
     */
    public static String GetGCM_RegistrationID(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getString(KEY_NOTIFICATION_REGISTRATION_ID, "");
    }

    public static void SetGCM_RegistrationID(String risId, Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putString(KEY_NOTIFICATION_REGISTRATION_ID, risId).commit();
    }


    private static final String KEY_APP_VERSION_NUMBER = "app_version_number";

    /**
     * Integer.MIN_VALUE means no version has been saved yet, so any real version code compares as
     * different from it.
     */
    public static int GetAppVersion(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getInt(KEY_APP_VERSION_NUMBER, Integer.MIN_VALUE);
    }

    public static void SetAppVersion(int code, Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putInt(KEY_APP_VERSION_NUMBER, code).commit();
    }

    /**
     * Returns true when the profile is incomplete: an empty first name, an empty last name, or a
     * birthday that is empty or equal to what ConvertDateTime.TimeStampNoTime() returns.
     */
    public static boolean isFillProfile(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);

        boolean isBlankName = appSharedPrefs.getString(KEY_USER_NAME, "").length() == 0;
        boolean isBlankLastName = appSharedPrefs.getString(KEY_USER_LASTNAME, "").length() == 0;
        String birth = appSharedPrefs.getString(KEY_USER_BIRTHDAY, "");
        boolean isNotSetBirthDate = false;
        // A birthday equal to that value is treated the same as no birthday.
        if (birth.length() == 0 || birth.equals(ConvertDateTime.TimeStampNoTime())) {
            isNotSetBirthDate = true;
        }

        return isBlankName || isBlankLastName || isNotSetBirthDate;
    }

    /**
     * The key text begins with a tab character, and every read and write must use this exact
     * constant to reach the same entry.
     */
    private static final String KEY_FLAG_IS_CHECK_LOCATION_SERVICE = "\tis_check_location";

    public static boolean GetIsCheckLocationService(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_FLAG_IS_CHECK_LOCATION_SERVICE, false);
    }

    public static void SetIsCheckLocationService(Context mcon, boolean isCheck) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_FLAG_IS_CHECK_LOCATION_SERVICE, isCheck).commit();
    }

    private static final String KEY_LIVE_MOBILE_SERVER_RATE = "refresh_rate_mobile_to_server";

    /**
     * Interval in milliseconds, 1000 when never saved.
     */
    public static int GetMobileToServerRate_MS(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getInt(KEY_LIVE_MOBILE_SERVER_RATE, 1000);
    }

    public static void SaveMobileToServerRate_MS(Context mcon, int ms) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putInt(KEY_LIVE_MOBILE_SERVER_RATE, ms).commit();
    }


    private static final String KEY_LIVE_WATCH_MOBILE_RATE = "refresh_rate_watch_to_mobile";

    /**
     * Interval in milliseconds, 2000 when never saved.
     */
    public static int GetWatchToMobileRate_MS(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getInt(KEY_LIVE_WATCH_MOBILE_RATE, 2000);
    }

    public static void SaveWatchToMobileRate_MS(Context mcon, int ms) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putInt(KEY_LIVE_WATCH_MOBILE_RATE, ms).commit();
    }

    private static final String KEY_SETTING_APP_SHARE_RUNKEEPER = "share_runkeeper";
    private static final String KEY_SETTING_APP_AUTO_LIVE = "auto_live";

    /**
     * Defaults to true, so auto live is on until it is turned off.
     */
    public static boolean GetSETTING_AUTO_LIVE(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_SETTING_APP_AUTO_LIVE, true);
    }

    public static void SetSETTING_AUTO_LIVE(Context mcon, boolean flag) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_SETTING_APP_AUTO_LIVE, flag).commit();
    }


    private static final String KEY_SETTING_APP_SHARE_MAP_MY_FITNESS = "share_mapmyfitness";
    private static final String KEY_SETTING_APP_AUTO_SYNC = "auto_sync";

    /**
     * Defaults to false, so auto sync is off until it is turned on.
     */
    public static boolean GetSETTING_AUTO_SYNC(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_SETTING_APP_AUTO_SYNC, false);
    }

    public static void SetSETTING_AUTO_SYNC(Context mcon, boolean flag) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_SETTING_APP_AUTO_SYNC, flag).commit();
    }


    private static final String KEY_SETTING_APP_SHARE_GG_GIT = "share_gg_fit";
    private static final String KEY_SETTING_APP_AUTO_CHECK_FW = "auto_check_fw";

    /**
     * Defaults to true, like auto live.
     */
    public static boolean GetSETTING_AUTO_CHECK_FW(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_SETTING_APP_AUTO_CHECK_FW, true);
    }

    public static void SetSETTING_AUTO_CHECK_FW(Context mcon, boolean flag) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_SETTING_APP_AUTO_CHECK_FW, flag).commit();
    }

    /**
     * Defaults to false until set.
     */
    public static boolean GetSETTING_SHARE_GG_FIT(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_SETTING_APP_SHARE_GG_GIT, false);
    }

    public static void SetSETTING_SHARE_GG_FIT(Context mcon, boolean flag) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_SETTING_APP_SHARE_GG_GIT, flag).commit();
    }

    private static final String KEY_IS_LOG_RAW = "is_log_raw";

    /**
     * Defaults to false until set through SetSETTING_DEVELOPER_LOG_RAW.
     */
    public static boolean GetSETTING_DEVELOPER_LOG_RAW(Context mcon) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        return appSharedPrefs.getBoolean(KEY_IS_LOG_RAW, false);
    }

    public static void SetSETTING_DEVELOPER_LOG_RAW(Context mcon, boolean flag) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcon);
        appSharedPrefs.edit().putBoolean(KEY_IS_LOG_RAW, flag).commit();
    }


}
