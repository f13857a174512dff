/*
 * Calls a remote XML-over-HTTP API for signup, signin, profile update and check, firmware lookup,
 * and the upload and download of activity and daily-summary records; it also extracts zip archives
 * and makes MD5 hex strings. Each API method builds a fresh DefaultHttpClient, posts its arguments
 * as a URL-encoded form, reads the whole reply body as a string, parses it with XMLParser, and
 * pulls values out by tag name. Tag names come from the shared static KEY_ constants, which are
 * also the keys of the returned maps. The methods keep no state between calls. Failures caught
 * during an exchange are printed and reported as a null return, or as false for UpdateProfile.
 */
package com.caldavan.webservice;

import com.caldavan.webservice.response.ResponseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All members are static and the class holds no instance state, so callers use the class name
 * directly.
 */
public class WebserviceCaldavan {
	
	/**
	 * Tag holding the reply's status text. Every API method reads it first, and all but
	 * CheckProfile compare it with "0000" before reading other tags.
	 */
	public final static String KEY_RESULT = "result";
	public final static String KEY_TOKEN = "token";
	/**
	 * The same tag "id" is entry 0 of KEY_ACTIVITY_RESULT and KEY_DAILY_RESULT, so in download
	 * replies the number of id elements also sets how many records are built.
	 */
	public final static String KEY_PAIR_ID = "id";	
	public final static String KEY_SERIAL_NUMBER = "serial_number";
	public final static String KEY_LAST_ACTIVITY_ID = "last_activity_id";
	public final static String KEY_LAST_DAILYSUMMARY_ID = "last_daily_summary_id";
	public final static String KEY_CURRENT_SYNC_ID = "current_sync_id";
	public final static String KEY_LAST_SYNC_ID = "last_sync_id";
	/**
	 * Profile tags copied by CheckProfile. Each present tag with text becomes a map entry under
	 * the same name.
	 */
	public final static String[] KEY_PROFILE_RESULT = {"firstname","lastname","gender","birthday","country","race",
															"nationality","subscribe","unit","avatar","height","weight","created_at",
															"updated_at"};	
	/**
	 * Tags copied into DownloadLinkFirmware's map, read at the same index as the result element
	 * they follow.
	 */
	public final static String[] KEY_DOWNLOAD_FW_RESULT = {"url","version","size","crc32","comment"};
	/**
	 * Per-record tags for DownloadActivity. Entry 0 ("id") decides how many records are built, one
	 * per id element.
	 */
	public final static String[] KEY_ACTIVITY_RESULT = {"id","log","mode","heartrate","lap","steps","distance","calorie","watch_created_at"};
	/**
	 * Per-record tags for DownloadDailySummary. As with activities, entry 0 ("id") decides the
	 * record count.
	 */
	public final static String[] KEY_DAILY_RESULT = {"id","heartrate_resting","heartrate_max","heartrate_min","heartrate_avg","heartrate_rest_zone_duration","heartrate_light_zone_duration","heartrate_fatburn_zone_duration","heartrate_cardio_zone_duration","heartrate_extream_zone_duration","heartrate_maximum_zone_duration","velocity_metre_per_sec_max","velocity_metre_per_sec_avg","active_time","exercise_score","daily_step","daily_distance","daily_calories","idle_time","created_at","fitness_percentile","fitness_age","light_time_sec","moderate_time_sec","vigorous_time_sec"};
	
	/**
	 * Posts the signup fields, with the password replaced by its MD5 hex string, and returns a map
	 * of the reply. When a result tag exists the map holds its text under "result". Only when that
	 * text equals "0000" are token, id and serial_number added, each only if its element has a
	 * text child. Null means the exchange or parse failed, including a NullPointerException from a
	 * missing tag.
	 */
	public static HashMap<String, String> Register(String username, String password, String serial, String isSubscribe)
	{
		HashMap<String, String> result = null;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/user/signup");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("password", MD5(password)));
		nameValuePair.add(new BasicNameValuePair("serial_number", serial));		
		nameValuePair.add(new BasicNameValuePair("subscribe", isSubscribe));
		try {
			// If encoding throws here, the exception is only printed, and the request below is
			// still executed without a form body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse response = httpclient.execute(httppost);
			// EntityUtils.toString reads the whole body into memory, and the reply is then parsed
			// as one XML document.
			String xml = EntityUtils.toString(response.getEntity());
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			result = new HashMap<String, String>();
			String res = null;
			// With several result elements, each pass overwrites "result", so the last one decides
			// that entry. Index i also selects the matching token, id and serial_number element.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				res = e.getFirstChild().getNodeValue().trim();				
				result.put("result", res);
				if (res.equals("0000")) {					
					// item(i) returns null when there are fewer token elements than result
					// elements. The dereference below then throws NullPointerException, and the
					// whole method returns null.
					e = (Element) doc.getElementsByTagName(KEY_TOKEN).item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_TOKEN, e.getFirstChild().getNodeValue().trim());
					
					e = (Element) doc.getElementsByTagName(KEY_PAIR_ID).item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_PAIR_ID, e.getFirstChild().getNodeValue().trim());

					nl = doc.getElementsByTagName(KEY_SERIAL_NUMBER);
					e = (Element) nl.item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_SERIAL_NUMBER, e.getFirstChild().getNodeValue().trim());
				}
			}			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Same flow as Register against the signin endpoint, also sending the coordinates as decimal
	 * text. The returned map has the same shape, with token, id and serial_number present only
	 * after a "0000" result.
	 */
	public static HashMap<String, String> Login(String username, String password, double lat, double lng, String serial) {
		HashMap<String, String> result = null;
		try {			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/user/signin");
			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("password", MD5(password)));
			// lat+"" uses Double.toString, so 13.75 becomes "13.75" but 0.0001 becomes "1.0E-4",
			// and the server receives that exact text.
			nameValuePair.add(new BasicNameValuePair("lat", lat+""));
			nameValuePair.add(new BasicNameValuePair("lng", lng+""));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial));
			
			// Here the entity is built inside the main try, so an encoding failure returns null
			// instead of sending a request without a body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			result = new HashMap<String, String>();
			String res = null;
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				res = e.getFirstChild().getNodeValue().trim();
				result.put(KEY_RESULT, res);
				if (res.equals("0000")) {
					e = (Element) doc.getElementsByTagName(KEY_TOKEN).item(i);
					if (e.getFirstChild() != null) {
						result.put(KEY_TOKEN, e.getFirstChild().getNodeValue()
								.trim());
					}
					e = (Element) doc.getElementsByTagName(KEY_PAIR_ID).item(i);
					if (e.getFirstChild() != null) {
						result.put(KEY_PAIR_ID, e.getFirstChild()
								.getNodeValue().trim());
					}
					nl = doc.getElementsByTagName(KEY_SERIAL_NUMBER);
					e = (Element) nl.item(i);
					if (e.getFirstChild() != null) {
						result.put(KEY_SERIAL_NUMBER, e.getFirstChild()
								.getNodeValue().trim());
					}					
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		} catch (final ConnectTimeoutException e1) {
			result = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Requests firmware information for the serial and current version. After a "0000" result it
	 * copies url, version, size, crc32 and comment at the result element's index. size and crc32
	 * stay as the text received, not numbers.
	 */
	public static HashMap<String, String> DownloadLinkFirmware(String username, String token, String serial, String current_fw_version) {
		HashMap<String, String> result = null;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/firmware/download");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("token", token));
		nameValuePair.add(new BasicNameValuePair("serial_number", serial));
		nameValuePair.add(new BasicNameValuePair("firmware_version", current_fw_version));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			result = new HashMap<String, String>();
			String res = null;
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				res = e.getFirstChild().getNodeValue().trim();
				result.put(KEY_RESULT, res);
				if (res.equals("0000")) {
					// A firmware tag that is missing makes item(i) null, and the
					// NullPointerException voids the whole map. A tag that is present but empty is
					// just left out.
					for (String key_fw : KEY_DOWNLOAD_FW_RESULT) {
						nl = doc.getElementsByTagName(key_fw);
						e = (Element) nl.item(i);
						if (e.getFirstChild() != null)
							result.put(key_fw, e.getFirstChild().getNodeValue().trim());
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Posts every profile field with the token and returns true only when the last result element
	 * reads "0000". No result element, a failed exchange or a null dereference all give false, so
	 * false does not separate a rejected update from a network error.
	 */
	public static Boolean UpdateProfile(String user, String f_name,	String l_name, String gender, String bitrhday, int unit, String height,	String weight, String token, String country_id, String nation,	String subscribe) {
		Boolean public_filed = false;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/profile/update");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(11);

		nameValuePair.add(new BasicNameValuePair("username", user));
		nameValuePair.add(new BasicNameValuePair("firstname", f_name));
		nameValuePair.add(new BasicNameValuePair("lastname", l_name));
		nameValuePair.add(new BasicNameValuePair("gender", gender));
		nameValuePair.add(new BasicNameValuePair("birthday", bitrhday));
		nameValuePair.add(new BasicNameValuePair("unit", unit+""));
		nameValuePair.add(new BasicNameValuePair("height", height));
		nameValuePair.add(new BasicNameValuePair("weight", weight));
		nameValuePair.add(new BasicNameValuePair("token", token));
		nameValuePair.add(new BasicNameValuePair("country", country_id));
		nameValuePair.add(new BasicNameValuePair("nationality", nation));
		nameValuePair.add(new BasicNameValuePair("subscribe", subscribe));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			// Each result element overwrites the flag, so only the last one counts.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String res = e.getFirstChild().getNodeValue().trim();
				if (res.equals("0000")) {
					public_filed = true;
				} else {
					public_filed = false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			public_filed = false;
		} catch (IOException e) {
			e.printStackTrace();
			public_filed = false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			public_filed = false;
		}

		return public_filed;
	}

	/**
	 * Sends the last known update time and returns a map whose "result" entry is the first result
	 * element's text. Profile fields are copied only when that text equals "0001", a different
	 * code from the "0000" the other methods test. For any other code the map holds just "result".
	 */
	public static HashMap<String, String> CheckProfile(String username, String token, String last_updated_time) {
		HashMap<String, String> result = null;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/profile/check");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("token", token));
		nameValuePair.add(new BasicNameValuePair("last_updated_at", last_updated_time));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			result = new HashMap<String, String>();
			// Only item 0 is read. A reply with no result tag gives null here, and the resulting
			// NullPointerException makes the method return null.
			Element e = (Element) nl.item(0);
			String res = e.getFirstChild().getNodeValue().trim();			
			result.put(KEY_RESULT, res);
			
			if (res.equals("0001")) {
				for (int i = 0; i < nl.getLength(); i++) {					
					// Each present tag with text at index i becomes an entry named after the tag;
					// for example, a gender element adds key "gender". Later passes of the outer
					// loop overwrite earlier values for the same key.
					for (String key : KEY_PROFILE_RESULT) {
						nl = doc.getElementsByTagName(key);
						e = (Element) nl.item(i);
						if (e.getFirstChild() != null) {
							result.put(key, e.getFirstChild().getNodeValue().trim());
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Uploads the caller's activity XML as the single form field "activities". The form encoding
	 * escapes it, so xml_in is passed as raw text. After a "0000" result the map gains
	 * serial_number and last_activity_id, and it is null when the exchange or parse fails.
	 */
	public static HashMap<String, String> UploadActivity(String username, String token, String serial_number, String xml_in) {
		HashMap<String, String> result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/activity_file/upload");			
			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial_number));
			nameValuePair.add(new BasicNameValuePair("activities", xml_in));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			String res = null;
			result = new HashMap<String, String>();
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				res = e.getFirstChild().getNodeValue().trim();
				result.put(KEY_RESULT, res);
				if (res.equals("0000")) {

					e = (Element) doc.getElementsByTagName(KEY_SERIAL_NUMBER).item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_SERIAL_NUMBER, e.getFirstChild().getNodeValue().trim());

					nl = doc.getElementsByTagName(KEY_LAST_ACTIVITY_ID);
					e = (Element) nl.item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_LAST_ACTIVITY_ID, e.getFirstChild().getNodeValue().trim());
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			result = null;
		} catch (final ConnectTimeoutException e) {
			result = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Mirrors UploadActivity for daily summaries. The XML goes in the "daily_summaries" field, and
	 * a "0000" result adds serial_number and last_daily_summary_id to the map.
	 */
	public static HashMap<String, String> UploadDailySummaries(
			String username, String token, String serial_number, String xml_in) {
		
		HashMap<String, String> result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/daily_summary/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial_number));
			nameValuePair.add(new BasicNameValuePair("daily_summaries", xml_in));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			result = new HashMap<String, String>();

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String res = e.getFirstChild().getNodeValue().trim();
				result.put(KEY_RESULT, res);				
				if (res.equals("0000")) {
					e = (Element) doc.getElementsByTagName(KEY_SERIAL_NUMBER).item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_SERIAL_NUMBER, e.getFirstChild().getNodeValue().trim());

					nl = doc.getElementsByTagName(KEY_LAST_DAILYSUMMARY_ID);
					e = (Element) nl.item(i);
					if (e.getFirstChild() != null)
						result.put(KEY_LAST_DAILYSUMMARY_ID, e.getFirstChild().getNodeValue().trim());
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			result = null;
		} catch (final ConnectTimeoutException e) {
			result = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Fetches activity records after last_sync_id, sending offset as a fifth form field. It
	 * returns a ResponseActivity carrying the first result text, the two sync ids and one map per
	 * record.
	 */
	public static ResponseActivity DownloadActivity(String username, String token, String serial_number, String last_sync_id, String offset)
	{
		ResponseActivity result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/activity_file/download");
			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("last_sync_id", last_sync_id));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial_number));
			nameValuePair.add(new BasicNameValuePair("offset", offset));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_RESULT);
			
			result = new ResponseActivity();
			Element e = (Element) nl.item(0);
			// Only the first result element is read. Its text is stored even when it is not
			// "0000", and in that case the sync ids and list keep whatever values ResponseActivity
			// gives them.
			String res = e.getFirstChild().getNodeValue().trim();
			result.result = res;
						
			if (res.equals("0000")) {
				nl = doc.getElementsByTagName(KEY_CURRENT_SYNC_ID);
				e = (Element) nl.item(0);
				// Long.parseLong throws NumberFormatException on non-numeric text. No catch clause
				// below covers it, so it escapes to the caller instead of giving null.
				result.current_sync_id = Long.parseLong(e.getFirstChild().getNodeValue().trim());
				nl = doc.getElementsByTagName(KEY_LAST_SYNC_ID);
				e = (Element) nl.item(0);
				result.last_sync_id = Long.parseLong(e.getFirstChild().getNodeValue().trim());
				
				nl = doc.getElementsByTagName(KEY_ACTIVITY_RESULT[0]);
				e = (Element) nl.item(0);
				// When the reply has no id element, the activity list is left unfilled and the
				// call still counts as successful.
				if (e != null)
				{
					// Records are paired by index across tag lists. For example, three id elements
					// give three maps, built from item 0, 1 and 2 of every tag in turn.
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> act = new HashMap<String, String>();
											
						for(String key : KEY_ACTIVITY_RESULT)
						{
							nl = doc.getElementsByTagName(key);
							e = (Element) nl.item(i);
							// An absent tag is skipped, but a present tag with no text child
							// throws NullPointerException and discards the whole response.
							if (e != null)
								act.put(key, e.getFirstChild().getNodeValue().trim());
						}
						result.list_activity.add(act);
					}
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			result = null;
		} catch (final ConnectTimeoutException e) {
			result = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Fetches daily summaries after last_sync_id and returns one map per id element. A non-"0000"
	 * result returns null, as does any caught failure, while "0000" with no id elements returns an
	 * empty list.
	 */
	public static ArrayList<HashMap<String, String>> DownloadDailySummary(String username, String token, String serial_number, String last_sync_id, String offset)
	{
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.fitwatch.example/1.0/daily_summary/download");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("last_sync_id", last_sync_id));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial_number));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			HttpResponse response = httpclient.execute(httppost);
			String xml = EntityUtils.toString(response.getEntity());
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);
			NodeList nl = doc.getElementsByTagName(KEY_RESULT);

			// The list is created before the result is checked, but it is returned only on "0000".
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			Element e = (Element) nl.item(0);
			String res = e.getFirstChild().getNodeValue().trim();
						
			if (res.equals("0000")) {
				nl = doc.getElementsByTagName(KEY_DAILY_RESULT[0]);
				e = (Element) nl.item(0);
				if (e != null)
				{
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> act = new HashMap<String, String>();
											
						for(String key : KEY_DAILY_RESULT)
						{
							nl = doc.getElementsByTagName(key);
							e = (Element) nl.item(i);
							// This checks only the text child, so a tag missing for record i makes
							// e null, and the NullPointerException returns null for the whole
							// download.
							if (e.getFirstChild() != null)
								act.put(key, e.getFirstChild().getNodeValue().trim());
						}
						list.add(act);
					}
				}
				return list;
			}
			return null;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (final ConnectTimeoutException e) {
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Extracts every entry of zipFile under location by plain string concatenation, so location
	 * needs a trailing separator: "/data/fw/" plus entry "a.bin" gives "/data/fw/a.bin", while
	 * "/data/fw" gives "/data/fwa.bin". Any exception after the target directory step is printed
	 * and ends extraction, and the method still returns normally.
	 */
	public static void unzip1(String zipFile, String location)
			throws IOException {
		File f = new File(location);
		// Creates the target directory, with any missing parents, before the archive is opened.
		if (!f.isDirectory()) {
			f.mkdirs();
		}
		try {
			FileInputStream inputStream = new FileInputStream(zipFile);
			ZipInputStream zipStream = new ZipInputStream(inputStream);
			ZipEntry zEntry = null;
			while ((zEntry = zipStream.getNextEntry()) != null) {
				// Directory entries only create folders. A file entry whose folder does not exist
				// yet fails to open, and that exception ends the loop.
				if (zEntry.isDirectory()) {
					File unzipFile = new File(location + zEntry.getName());
					if (!unzipFile.isDirectory()) {
						unzipFile.mkdirs();
					}
					continue;
				} else {
					// if the entry is a file, extracts it
					FileOutputStream fout = new FileOutputStream(location
							+ zEntry.getName());
					BufferedOutputStream bufout = new BufferedOutputStream(fout);
					byte[] buffer = new byte[1024];
					int read = 0;
					// Copies the current entry in 1024-byte chunks until the zip stream returns
					// -1, which marks the end of that entry, not of the archive.
					while ((read = zipStream.read(buffer)) != -1) {
						bufout.write(buffer, 0, read);
					}

					// closeEntry moves past the entry so the next getNextEntry starts cleanly, and
					// the output streams are closed after it.
					zipStream.closeEntry();
					bufout.close();
					fout.close();
				}
			}
			zipStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the MD5 digest of the text as 32 lowercase hex digits. The text is first encoded
	 * with the platform default charset, so the same password can hash differently where defaults
	 * differ. Any failure, including a null argument, returns the empty string.
	 */
	public static String MD5(String toEncrypt) {
		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.update(toEncrypt.getBytes());
			byte[] bytes = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// %02X pads each byte to two upper-case digits and treats a Byte as unsigned, so
				// 10 becomes "0A" and -1 becomes "FF". The toLowerCase call afterwards turns these
				// into "0a" and "ff".
				sb.append(String.format("%02X", bytes[i]));
			}
			digest = sb.toString().toLowerCase();
		} catch (Exception ex) {

		}
		return digest;
	}
}
