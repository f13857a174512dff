/*
 * Holds one watch usage report. For each of six operating modes it keeps a count, battery used and
 * a duration, and it adds two hour-duration strings and eight lifetime counters. There is one KEY_
 * constant per field, 29 in all, giving each field a snake_case string name. toString groups the
 * values by kind rather than by mode: first all durations, then counts, then battery use, then the
 * rest.
 */
package com.caldavan.bluetooth.data;

public class WLG_WatchReport {
	
	public int normalCount;
    public int normalBattUsed;
    /**
     * Durations are long while counts and battery values are int.
     */
    public long normalDuration;

    public int bluetoothCount;
    public int bluetoothBattUsed;
    public long bluetoothDuration;

    public int normalOnlyWatchCount;
    public int normalOnlyWatchBattUsed;
    public long normalOnlyWatchDuration;

    public int autoSleepCount;
    public int autoSleepBattUsed;
    public long autoSleepDuration;

    public int watchOnlyCount;
    public int watchOnlyBattUsed;
    public long watchOnlyDuration;

    public int chargingCount;
    public int chargingBattUsed;
    public long chargingDuration;

    /**
     * These two are kept as text, not numbers, and print "null" until set.
     */
    public String normalHourDuration;
    public String chargingHourDuration;

    /**
     * The field name, its key constant's value and its toString label all share this spelling.
     */
    public int totolSyncCount;
    public int syncSuccessCount;
    public int hrSuccessCount;
    public int buttonPressCount;
    public int chargeCycle;
    public int resetCount;
    public int deleteLogCount;
    public int shutdownCount;

	/**
	 * Printed first in toString as "Time".
	 */
	public String watch_created_at;
	
	
	// key names for the report fields
	public static final String KEY_NORMAL_COUNT = "normal_count";
	public static final String KEY_NORMAL_BATTUSED = "normal_batt_used";
	public static final String KEY_NORMAL_DURATION = "normal_duration";

	public static final String KEY_BT_COUNT = "bluetooth_count";
	public static final String KEY_BT_BATTUSED = "bluetooth_batt_used";
	public static final String KEY_BT_DURATION = "bluetooth_duration";
	
	public static final String KEY_NORMAL_ONLYWATCH_COUNT = "normal_only_watch_count";
	public static final String KEY_NORMAL_ONLYWATCH_BATTUSED = "normal_only_watch_batt_used";
	public static final String KEY_NORMAL_ONLYWATCH_DURATION = "normal_only_watch_duration";
	
	public static final String KEY_AUTOSLEEP_COUNT = "auto_sleep_count";
	public static final String KEY_AUTOSLEEP_BATTUSED = "auto_sleep_batt_used";
	public static final String KEY_AUTOSLEEP_DURATION = "auto_sleep_duration";
	
	public static final String KEY_WATCH_ONLY_COUNT = "watch_only_count";
	public static final String KEY_WATCH_ONLY_BATTUSED = "watch_only_batt_used";
	public static final String KEY_WATCH_ONLY_DURATION = "watch_only_duration";
	
	public static final String KEY_CHARGING_COUNT = "charging_count";
	public static final String KEY_CHARGING_BATTUSED = "charging_batt_used";
	public static final String KEY_CHARGING_DURATION = "charging_duration";
	
	public static final String KEY_NORMAL_HOUR_DUR = "normal_hour_duration";
	public static final String KEY_CHARGING_HOUR_DUR = "charging_hour_duration";

	/**
	 * The constant's name and its string value are spelled differently. Anything matching on the
	 * key must use the string exactly as written here.
	 */
	public static final String KEY_TOTAL_SYNC_COUNT = "totol_sync_count";
	public static final String KEY_SYNC_SUCCESS_COUNT = "sync_success_count";
	public static final String KEY_HR_SUCCESS_COUNT = "hr_success_count";
	public static final String KEY_BUTTON_PRESS_COUNT = "button_press_count";
	public static final String KEY_CHARGE_CYCLE = "charge_cycle";
	public static final String KEY_RESET_COUNT = "reset_count";
	public static final String KEY_DELETE_LOG_COUNT = "delete_log_count";
	public static final String KEY_SHUTDOWN_COUNT = "shutdown_count";
	
	public static final String KEY_WATCH_CREATED_AT = "watch_created_at";
	
	public WLG_WatchReport(){
		
	}
	/**
	 * Each line ends with CRLF except the last. Unset String fields appear as "null", and unset
	 * numbers appear as 0.
	 */
	@Override
	public String toString(){
		String s = "";
		s += "Watch report" + "\r\n" ;
		s += "Time : " + watch_created_at + "\r\n" ;
		s += "normalDur "+ normalDuration  + "\r\n" ;
		s += "bluetoothDur "+ bluetoothDuration  + "\r\n" ;
		s += "normalWatchDur "+ normalOnlyWatchDuration  + "\r\n" ;
		s += "autoSleepDur "+ autoSleepDuration  + "\r\n" ;
		s += "watchOnlyDur "+ watchOnlyDuration  + "\r\n" ;
		s += "chargingDur "+ chargingDuration  + "\r\n" ;
		s += "normalCount "+ normalCount  + "\r\n" ;
		s += "bluetoothCount "+ bluetoothCount  + "\r\n" ;
		s += "normalWatchCount "+ normalOnlyWatchCount  + "\r\n" ;
		s += "autoSleepCount "+ autoSleepCount  + "\r\n" ;
		s += "watchOnlyCount "+ watchOnlyCount  + "\r\n" ;
		s += "chargingCount "+ chargingCount  + "\r\n" ;
		s += "normalBattUsed "+ normalBattUsed  + "\r\n" ;
		s += "bluetoothBattUsed "+ bluetoothBattUsed  + "\r\n" ;
		s += "normalWatchBattUsed "+ normalOnlyWatchBattUsed  + "\r\n" ;
		s += "autoSleepBattUsed "+ autoSleepBattUsed  + "\r\n" ;
		s += "watchOnlyBattUsed "+ watchOnlyBattUsed  + "\r\n" ;
		s += "chargingBattUsed "+ chargingBattUsed  + "\r\n" ;
		s += "normalHourDuration "+ normalHourDuration  + "\r\n" ;
		s += "chargingHourDuration "+ chargingHourDuration  + "\r\n" ;
		s += "totolSyncCount "+ totolSyncCount  + "\r\n" ;
		s += "syncSuccessCount "+ syncSuccessCount  + "\r\n" ;
		s += "hrSuccessCount "+ hrSuccessCount  + "\r\n" ;
		s += "buttonPressCount "+ buttonPressCount  + "\r\n" ;
		s += "chargeCycle "+ chargeCycle  + "\r\n" ;
		s += "resetCount "+ resetCount  + "\r\n" ;
		s += "deleteLogCount "+ deleteLogCount  + "\r\n" ;
		s += "shutdownCount "+ shutdownCount ;

		return s;
	}

}
