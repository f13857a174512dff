/*
 * Holds one day of a paired device's activity log as a hex string with its date, record count,
 * checksum and format version, and moves it between JSON text, a per-day JSON file and a list of
 * parsed activity records. Server responses come in as a JSON array and become one instance per
 * element, while JsontoDay loads a single object into an existing instance; every path uses the
 * same six keys. Reading and writing the file need the Context constructor, because the folder
 * comes from the account's user ID and pair_id.
 */
package com.caldavan.webservice;

import android.content.Context;

import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.data.WLG_Activity;
import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.UtilityFile;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WLGActivityDayService {
	public static final String KEY_DATE = "date";
	public static final String KEY_LOG_COUNT = "log_count";
	public static final String KEY_PAIR_ID = "pair_id";
	public static final String KEY_CHECKSUM = "sum";
	public static final String KEY_VERSION = "version";	
	public static final String KEY_DATA = "data";
	public String date = "2014-01-05"; // date activity
	public int log_count = 0; // number of activity records in data
	public long pair_id = 0;
	public long sum; // checksum manual calculator
	public int version = 1; // version of data format
	public String data = ""; // hex string activity log 
	private Context mContext;
	public WLGActivityDayService() {
		
	}
	public WLGActivityDayService(Context mCon, String date, long pair_id) {
		this.date = date;
		this.pair_id = pair_id;
		mContext = mCon;
	}
	/**
	 * Leaves mContext unset, so instances built here or by RecieveJsonFromServer cannot be used
	 * with the file read and write methods.
	 */
	public WLGActivityDayService(String date, long pair_id) {
		this.date = date;
		this.pair_id = pair_id;
	}
	public String toString() {
		String str = "";
		str += "ActivityDayFromServer\r\n";
		str += "date = " + this.date + "\r\n";
		str += "log_count = " + this.log_count + "\r\n";
		str += "pair_id = " + this.pair_id + "\r\n";
		str += "sum = " + this.sum + "\r\n";
		str += "version = " + this.version + "\r\n";
		str += "data = " + this.data + "\r\n";
		return str;
	}
	public String toJsonString() {
		String strActivityDay = "";
		try {
			JSONObject object = new JSONObject();
			object.put(KEY_DATE, this.date);
			object.put(KEY_LOG_COUNT, this.log_count);
			object.put(KEY_PAIR_ID, this.pair_id);
			object.put(KEY_CHECKSUM, this.sum);
			object.put(KEY_VERSION, this.version);
			object.put(KEY_DATA, this.data);
			// Pretty-prints with two-space indentation; on a JSONException the method returns an
			// empty string instead.
			strActivityDay = object.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strActivityDay;
	}
	
	
	
	
	/**
	 * Builds the same six-key object with the same indentation as toJsonString, so both return
	 * identical text.
	 */
	public  String getJSONStringActivityDay() {
		String str = "";
		try {
			JSONObject object = new JSONObject();
			
			object.put(KEY_DATE, this.date);
			object.put(KEY_LOG_COUNT, this.log_count);
			object.put(KEY_PAIR_ID, this.pair_id);
			object.put(KEY_CHECKSUM, this.sum);
			object.put(KEY_VERSION, this.version);
			object.put(KEY_DATA, this.data);
			str = object.toString(2);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
		
	}
	
	
	public void WriterJsonActivityDay() {
		
		FileDataManager dataM = new FileDataManager(mContext, WLG_Account.getInstance(mContext).getUserID(), pair_id);
		String path = dataM.getLinkActivityPair();
		
		try {
			JSONObject object = new JSONObject();
			object.put(KEY_DATE, this.date);
			object.put(KEY_LOG_COUNT, this.log_count);
			object.put(KEY_PAIR_ID, this.pair_id);
			object.put(KEY_CHECKSUM, this.sum);
			object.put(KEY_VERSION, this.version);
			object.put(KEY_DATA, this.data);
	        
			// The file sits in the pair's activity folder and is named from the current date
			// field, for example act_2014-01-05.json; FileWriter without append replaces any
			// earlier file for that day.
			FileWriter file = new FileWriter(path + "act_" + date + ".json");
			file.write(object.toString(2));
			file.flush();
			file.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Looks up the file by the date argument, not this.date; fields are assigned one by one, so a
	 * failure partway keeps the fields already read and leaves the rest unchanged.
	 */
	public void ReadJsonActivityDay(String date) {
		
		FileDataManager dataM = new FileDataManager(mContext, WLG_Account.getInstance(mContext).getUserID(), pair_id);
		String path = dataM.getLinkActivityPair();
		String file_link = path + "act_" + date + ".json";
		
		try {
			String json = UtilityFile.readFromFile(file_link);
			JSONObject object = new JSONObject(json);
			this.date  = (String) object.get(KEY_DATE);
			this.pair_id = object.getLong(KEY_PAIR_ID);
			this.log_count = object.getInt(KEY_LOG_COUNT);
			this.sum = object.getLong(KEY_CHECKSUM);
			// getString turns a numeric version into text, so a stored 1.0 contains a dot and is
			// read as version 1, while a whole number such as 2 goes through the Integer cast.
			if ((object.getString(KEY_VERSION)).contains("."))
			{
				
				this.version = 1;
			}
			else
			{
				this.version = (Integer) object.get(KEY_VERSION);
			}
			this.data = (String) object.get(KEY_DATA);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void CalCheckSumNew()
	{
		byte []test = Utilities.convertHexStringToByte(this.data);
		this.sum = 0;
		for (int i = 0; i < test.length; i++)
		{
			// Masking with 0xFF adds each byte as unsigned: bytes 0x01 and 0xFE add 1 + 254 = 255,
			// where a signed sum would give -1.
			this.sum = this.sum + (test[i] & 0xFF);
			
		}
		
		
	}
	
	/**
	 * A malformed element or missing key ends the loop, and the list returned holds only the
	 * elements parsed before it. pair_id is read with getInt, so a value outside the int range
	 * fails there.
	 */
	public static ArrayList<WLGActivityDayService> RecieveJsonFromServer(String strObj) {
		ArrayList<WLGActivityDayService> list_ac = new ArrayList<WLGActivityDayService>();
		try {
			JSONArray arr = new JSONArray(strObj);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject c = arr.getJSONObject(i);
				
				WLGActivityDayService ac = new WLGActivityDayService(c.getString(KEY_DATE),c.getInt(KEY_PAIR_ID));
				ac.log_count = c.getInt(KEY_LOG_COUNT);
				ac.version = c.getInt(KEY_VERSION);
				ac.sum = c.getLong(KEY_CHECKSUM);
				ac.data = c.getString(KEY_DATA);
				list_ac.add(ac);
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return list_ac;
	}
	
	
	/**
	 * Fills this instance from a single object with the same keys, keeping mContext, so a
	 * Context-built instance can still save the result to its file.
	 */
	public  void JsontoDay(String strObj) {
		try {
			JSONObject c = new JSONObject(strObj);
			
			this.date = c.getString(KEY_DATE);
			this.pair_id = c.getInt(KEY_PAIR_ID);
			this.log_count = c.getInt(KEY_LOG_COUNT);
			this.version = c.getInt(KEY_VERSION);
			this.sum = c.getLong(KEY_CHECKSUM);
			this.data = c.getString(KEY_DATA);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
	}
	/**
	 * log_count, not the length of data, sets how many records are cut. With log_count 2,
	 * characters 0 to 27 and 28 to 55 are used, and data shorter than 28 × log_count makes
	 * substring throw.
	 */
	public ArrayList<WLG_Activity> getListActivityFromRawData() {
		ArrayList<WLG_Activity> listAc = new ArrayList<WLG_Activity>();
		int index = 0;
		// each activity record is 14 bytes, i.e. 28 hex characters
		for(int i = 0; i < this.log_count; i++) {
			String hexstring14 = this.data.substring(index, index + 28);
			WLG_Activity acAct = new WLG_Activity();
			acAct.ConvertHexStringtoData(hexstring14);
			listAc.add(acAct);
			index = index + 28;
		}
		return listAc;
	}

		
		
}
