/*
 * Wraps the fitness backend's HTTP API as a set of static, blocking calls. Each call builds a
 * fresh Apache HttpClient with the timeouts from getParamHttp, posts a form-encoded body and
 * parses the JSON reply. The reply is a top-level object: its response member carries status,
 * message, code and api_description, and its result member holds the payload or JSON null. Calls
 * that act on an account send a username and a token, and the three sign-in calls are the ones
 * that read a token out of the reply. No state is shared between calls beyond constants, and
 * failures never propagate: they come back as null, false or, for ReadAppSetting, a default
 * AppSetting.
 */
package com.caldavan.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldavan.bluetooth.data.WLG_Daily_summary;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.data.AppSetting;
import com.caldavan.data.FBProfile;
import com.caldavan.data.Sessions;
import com.caldavan.data.SleepSession;
import com.caldavan.data.WLG_Firmware;
import com.caldavan.util.AppErrorManager;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.Util;
import com.caldavan.webservice.response.ResponseService;
import com.caldavan.webservice.response.ResultListDuplicateDaily;
import com.caldavan.webservice.response.ResultPairing;
import com.caldavan.webservice.response.ResultSignIn;
import com.caldavan.webservice.response.ReturnCheckFirmware;
import com.caldavan.webservice.response.ReturnCheckUserProfileService;
import com.caldavan.webservice.response.ReturnDownloadActivity24;
import com.caldavan.webservice.response.ReturnDownloadDailySummary;
import com.caldavan.webservice.response.ReturnDownloadSessions;
import com.caldavan.webservice.response.ReturnSignInService;
import com.caldavan.webservice.response.ReturnSleepCheckUpdate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request methods and JSON key constants. Every method opens its own
 * client, so calls are independent and may run on any worker thread, but each one blocks until the
 * server answers or a timeout fires.
 */
public class WebserviceToAzure1 {

	/**
	 * Milliseconds used by getParamHttp for both the connect timeout and the socket read timeout,
	 * so one request can wait up to 50 seconds to connect and then up to 50 seconds between
	 * received packets.
	 */
	private static final int TIMEOUT_HTTP = 50000;

	// store login status key
	private static final String TAG_TOKEN = "token";
	/**
	 * Same key text as TAG_FB_PROFILE_ID; the two are kept apart only by which JSON object they
	 * are read from (a pairing or profile object versus the nested Facebook profile).
	 */
	private static final String TAG_ID = "id";

	// Response
	private static final String TAG_RESPONSE = "response";
	/**
	 * Top-level member that holds the payload; callers test it against JSONObject.NULL before
	 * parsing, because the server sends null here when there is nothing to return.
	 */
	private static final String TAG_RESULT = "result";
	/**
	 * Shares its key text with TAG_PAIR_STATUS, but this one is read from the response header
	 * object while TAG_PAIR_STATUS is read from each element of the pairings array.
	 */
	private static final String TAG_RESPONSE_STATUS = "status";
	private static final String TAG_RESPONSE_DESCRIPTION = "api_description";
	/**
	 * The code value is compared as a string, and the text "0000" is the one case the
	 * boolean-returning methods count as success; any other code, including "0" or an empty
	 * string, counts as failure.
	 */
	private static final String TAG_RESPONSE_CODE = "code";
	private static final String TAG_RESPONSE_MESSAGE = "message";

	// Signup/Signin return JSONobject dataype
	private static final String TAG_PROFILE = "profile";
	/**
	 * Key of the JSON array of device pairings inside the sign-in result; an empty array yields an
	 * empty list rather than null.
	 */
	private static final String TAG_LISTPAIRING = "pairings";
	private static final String TAG_FB_PROFILE = "fb_profile";

	// Pairing return JSONobject dataype
	private static final String TAG_SERIAL_NUMBER = "serial_number";
	private static final String TAG_PAIR_STATUS = "status";
	private static final String TAG_CREATED_AT = "created_at";
	private static final String TAG_UPDATED_AT = "updated_at";

	// Session return JSONobejct datatype
	private static final String TAG_SESSIONS = "sessions";
	/**
	 * Key whose value is parsed as a comma-separated string of identifiers, not a JSON array.
	 */
	private static final String TAG_SESSION_DELETED = "sessions_deleted";

	// Activity 24 hr return JSONobejct datatype
	public static final String TAG_ACTIVITY_24_LIST = "activity24hrs";

	// Daily summary return JSONobejct datatype
	private static final String TAG_DAILY_SUMMARIES = "daily_summaries";
	/**
	 * Key of the array of merge records returned next to the daily summaries by the daily-summary
	 * check call.
	 */
	private static final String TAG_DAILY_DUPLICATES = "duplicates";

	// Sleep summary return JSONobejct datatype
	private static final String TAG_SLEEP = "sleep_sessions";

	// Sign Up/Sign In
	public static final String TAG_PAIR_ID = "pair_id";

	// Profile
	private static final String TAG_FIRSTNAME = "firstname";
	private static final String TAG_LASTNAME = "lastname";
	private static final String TAG_BIRTHDAY = "birthday";
	private static final String TAG_HEIGHT = "height";
	private static final String TAG_WEIGHT = "weight";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_NATIONALITY = "nationality";
	private static final String TAG_GENDER = "gender";
	private static final String TAG_AVATAR = "avatar";
	private static final String TAG_IS_DEVELOPER = "is_developer";

	// Facebook profile
	public static final String TAG_FB_PROFILE_ID = "id";
	public static final String TAG_FB_PROFILE_EMAIL = "email";
	public static final String TAG_FB_PROFILE_FIRSTNAME = "first_name";
	public static final String TAG_FB_PROFILE_LASTNAME = "last_name";
	public static final String TAG_FB_PROFILE_NAME = "name";
	public static final String TAG_FB_PROFILE_GENDER = "gender";
	public static final String TAG_FB_PROFILE_LINK = "link";
	public static final String TAG_FB_PROFILE_LOCALE = "locale";
	public static final String TAG_FB_PROFILE_UPDATED_TIME = "updated_time";
	public static final String TAG_FB_PROFILE_TIMEZONE = "timezone";
	public static final String TAG_FB_PROFILE_VERIFIED = "verified";

	// Firmware update
	private static final String TAG_VERSION = "version";
	private static final String TAG_URL = "url";
	private static final String TAG_SIZE = "size";
	private static final String TAG_CRC32 = "crc32";
	private static final String TAG_COMMENT = "comment";
	/**
	 * Plural key: the firmware reply holds an array, from which DownloadLinkFirmware takes only
	 * the first element and DownloadAllFirmware takes every element.
	 */
	private static final String TAG_FIRMWARE = "firmwares";

	// Avatar
	private static final String TAG_AVATAR_LINK = "avatar_url";


	// Daily summary record
	public static final String TAG_HR_RESTING = "heartrate_resting";
	public static final String TAG_HR_MAX = "heartrate_max";
	public static final String TAG_HR_MIN = "heartrate_min";
	public static final String TAG_HR_AVG = "heartrate_avg";
	public static final String TAG_ACTIVETIME = "active_time";
	public static final String TAG_IDLETIME = "idle_time";
	public static final String TAG_FIT_AGE = "fitness_age";
	public static final String TAG_FIT_PERCENTILE = "fitness_percentile";
	public static final String TAG_STEPS = "steps";
	public static final String TAG_DISTANCE = "distance";
	public static final String TAG_CALORIES = "calories";
	public static final String TAG_CARDIO_SCORE = "exercise_score";
	/**
	 * The three *_time_sec keys are copied unchanged into the duration_*_hr fields of
	 * WLG_Daily_summary; no unit conversion happens here.
	 */
	public static final String TAG_LIGHT = "light_time_sec";
	public static final String TAG_MODERATE = "moderate_time_sec";
	public static final String TAG_VIGOROUS = "vigorous_time_sec";
	public static final String TAG_CARDIO_STEPS = "cardio_steps";
	public static final String TAG_READINESS = "readiness";
	/**
	 * Used both as the name of the form field that carries the comma-joined day list in
	 * CheckUpdateDailySummary and as the key read from each summary and duplicate record in the
	 * reply.
	 */
	public static final String TAG_WATCH_CREATED_AT = "watch_created_at";
	public static final String TAG_DATEPREPARE = "prepair_dates";

	/**
	 * Creates an account and returns the same parsed shape as SignIn: a header plus, when result
	 * is not null, a token, the pairing list, the profile and an optional Facebook profile. Any
	 * exception anywhere in the request or the parse discards the partly built object and returns
	 * null, so a caller never sees a half-filled reply.
	 */
	public static ReturnSignInService SignUp(String username, String password, String serial, String subscribe,
			double lat, double lng) {
		ReturnSignInService signupRet = null;
		String json = null;
		try {

			// A new client per call means no connection or cookie state is reused between
			// requests.
			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/user/signup");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			// The password field carries Util.MD5 of the password, not the text the user typed;
			// SignIn sends the same transform, so both calls must stay in step.
			nameValuePair.add(new BasicNameValuePair("password", Util.MD5(password)));
			// Concatenating with an empty string uses Double.toString, so 13.75 is sent as "13.75"
			// and 0.0001 as "1.0E-4".
			nameValuePair.add(new BasicNameValuePair("lat", "" + lat));
			nameValuePair.add(new BasicNameValuePair("lng", "" + lng));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial));
			nameValuePair.add(new BasicNameValuePair("subscribe", subscribe));
			// The single-argument UrlEncodedFormEntity constructor encodes with the library
			// default charset, ISO-8859-1, so characters outside it cannot be carried by these
			// fields; the profile, sync and app-setting calls pass UTF-8 explicitly instead.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			// The reply must be a JSON object; an HTML error page or an empty body makes this
			// throw a JSONException, which ends up as a null return.
			jO = new JSONObject(json);
			JSONObject jOb = null;
			// getString returns the nested response object in its string form, and a new
			// JSONObject is built from that text; the same two-step read is used for result and
			// every nested object in this class.
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			signupRet = new ReturnSignInService();
			signupRet.response = new ResponseService();
			signupRet.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			signupRet.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			signupRet.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			signupRet.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			// org.json's get throws when the key is absent, so the server has to send a result
			// member even when it is null; a missing key sends the whole call to the catch blocks.
			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				signupRet.result = new ResultSignIn();
				signupRet.result.token = resultOb.getString(TAG_TOKEN);

				// parse list pairing
				String jListPair = null;
				// The pairings array is required here: if the key is missing or not an array, the
				// exception discards the token and everything else already parsed.
				jListPair = resultOb.getString(TAG_LISTPAIRING);
				JSONArray listPair = new JSONArray(jListPair);
				signupRet.result.resListPairing = new ArrayList<ResultPairing>();
				for (int i = 0; i < listPair.length(); i++) {
					JSONObject c = listPair.getJSONObject(i);
					ResultPairing r = new ResultPairing();
					// getLong coerces a numeric string such as "42" as well as a JSON number, so
					// the server may send ids either way.
					r.id = c.getLong(TAG_ID);
					r.created_at = c.getString(TAG_CREATED_AT);
					r.updated_at = c.getString(TAG_UPDATED_AT);
					r.status = c.getString(TAG_PAIR_STATUS);
					r.serial_number = c.getString(TAG_SERIAL_NUMBER);
					signupRet.result.resListPairing.add(r);
				}

				// parse profile
				String jProfile = null;
				jProfile = resultOb.getString(TAG_PROFILE);
				JSONObject profile = new JSONObject(jProfile);
				signupRet.result.profile = new WLG_Profile();
				signupRet.result.profile.id = profile.getLong(TAG_ID);
				String birthday = profile.getString(TAG_BIRTHDAY);
				// An empty birthday is replaced by ConvertDateTime.TimeStamp() so that setBirthday
				// always gets a value it can split, and the age computed below then comes from
				// that substitute value.
				if (birthday.length() == 0)
					birthday = ConvertDateTime.TimeStamp();
				signupRet.result.profile.setBirthday(birthday);
				signupRet.result.profile.name = profile.getString(TAG_FIRSTNAME);
				signupRet.result.profile.last_name = profile.getString(TAG_LASTNAME);
				signupRet.result.profile.country = profile.getString(TAG_COUNTRY);
				signupRet.result.profile.nationality = profile.getString(TAG_NATIONALITY);
				// Only the exact lower-case text "m" maps to 1; "f", "M", an empty string or a
				// JSON null (read as the text "null") all map to 0.
				signupRet.result.profile.gender = (profile.getString(TAG_GENDER).equals("m") ? 1 : 0);
				// Float.parseFloat throws NumberFormatException on an empty string or the text
				// "null", and that exception is caught by the general handler, so a profile
				// without weight or height makes the whole sign-up return null.
				signupRet.result.profile.weight = Float.parseFloat(profile.getString(TAG_WEIGHT));
				signupRet.result.profile.height = Float.parseFloat(profile.getString(TAG_HEIGHT));
				signupRet.result.profile.avatar = profile.getString(TAG_AVATAR);
				signupRet.result.profile.updated_at = profile.getString(TAG_UPDATED_AT);
				signupRet.result.profile.created_at = profile.getString(TAG_CREATED_AT);
				// Reads back the array that setBirthday filled and shifts it: an array holding 90,
				// 5, 12 produces the call getAge(1990, 4, 12); setBirthday must run before this
				// line or the array is not populated for this profile.
				signupRet.result.profile.age = ConvertDateTime.getAge(signupRet.result.profile.birthday[0] + 1900,
						signupRet.result.profile.birthday[1] - 1, signupRet.result.profile.birthday[2]);
				// Anything other than the exact text "0" counts as developer, so "1", "true", an
				// empty string or a JSON null all set the flag.
				signupRet.result.profile.isDeveloper = !profile.getString(TAG_IS_DEVELOPER).equals("0");

				// parse facebook profile
				Object fb_profile = resultOb.get(TAG_FB_PROFILE);
				// The Facebook profile member must be present but may be null; null leaves
				// result.fb_profile unset, which is how callers can tell an account with no linked
				// Facebook profile.
				if (fb_profile != JSONObject.NULL) {
					JSONObject fb_profile_ob = new JSONObject(resultOb.getString(TAG_FB_PROFILE));
					signupRet.result.fb_profile = new FBProfile();
					signupRet.result.fb_profile.id = fb_profile_ob.getString(TAG_FB_PROFILE_ID);
					signupRet.result.fb_profile.primary_email = fb_profile_ob.getString(TAG_FB_PROFILE_EMAIL);
					signupRet.result.fb_profile.first_name = fb_profile_ob.getString(TAG_FB_PROFILE_FIRSTNAME);
					signupRet.result.fb_profile.last_name = fb_profile_ob.getString(TAG_FB_PROFILE_LASTNAME);
					signupRet.result.fb_profile.name = fb_profile_ob.getString(TAG_FB_PROFILE_NAME);
					signupRet.result.fb_profile.gender = fb_profile_ob.getString(TAG_FB_PROFILE_GENDER);
					signupRet.result.fb_profile.link_account = fb_profile_ob.getString(TAG_FB_PROFILE_LINK);
					signupRet.result.fb_profile.locale = fb_profile_ob.getString(TAG_FB_PROFILE_LOCALE);
					signupRet.result.fb_profile.updated_time = fb_profile_ob.getString(TAG_FB_PROFILE_UPDATED_TIME);
					signupRet.result.fb_profile.timezone = fb_profile_ob.getInt(TAG_FB_PROFILE_TIMEZONE);
					// An empty verified string becomes 0 without calling getInt; a non-empty value
					// must be numeric text or a number, otherwise getInt throws and the whole
					// reply is dropped.
					signupRet.result.fb_profile.verified = (fb_profile_ob.getString(TAG_FB_PROFILE_VERIFIED)
							.length() > 0 ? fb_profile_ob.getInt(TAG_FB_PROFILE_VERIFIED) : 0);
				}

			}

		} catch (UnsupportedEncodingException e) {
			// Handler order matters: ConnectTimeoutException and ClientProtocolException are both
			// subclasses of IOException, so they must be caught before it. In this method the
			// encoding and connect-timeout cases are the two that return null without printing a
			// stack trace.
			signupRet = null;
		} catch (ConnectTimeoutException e) {
			signupRet = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (IOException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (JSONException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (Exception e) {
			e.printStackTrace();
			signupRet = null;
		}
		// null here means either no reply or an unparseable one; a reply the server rejected still
		// comes back non-null, with the reason in response.response_code and a null result.
		return signupRet;

	}

	/**
	 * Same request and parse as SignUp except that no subscribe flag is sent and every exception
	 * type prints its stack trace before returning null. The pairing, profile and Facebook
	 * sections are copies of each other across the three sign-in calls, so a change to one must be
	 * made in all three.
	 */
	public static ReturnSignInService SignIn(String username, String password, double lat, double lng, String serial) {
		ReturnSignInService signupRet = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/user/signin");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("password", Util.MD5(password)));
			nameValuePair.add(new BasicNameValuePair("lat", "" + lat));
			nameValuePair.add(new BasicNameValuePair("lng", "" + lng));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			signupRet = new ReturnSignInService();
			signupRet.response = new ResponseService();
			signupRet.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			signupRet.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			signupRet.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			signupRet.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				signupRet.result = new ResultSignIn();
				signupRet.result.token = resultOb.getString(TAG_TOKEN);

				// parse list pairing
				String jListPair = null;
				jListPair = resultOb.getString(TAG_LISTPAIRING);
				JSONArray listPair = new JSONArray(jListPair);
				signupRet.result.resListPairing = new ArrayList<ResultPairing>();
				for (int i = 0; i < listPair.length(); i++) {
					JSONObject c = listPair.getJSONObject(i);
					ResultPairing r = new ResultPairing();
					r.id = c.getLong(TAG_ID);
					r.created_at = c.getString(TAG_CREATED_AT);
					r.updated_at = c.getString(TAG_UPDATED_AT);
					r.status = c.getString(TAG_PAIR_STATUS);
					r.serial_number = c.getString(TAG_SERIAL_NUMBER);
					signupRet.result.resListPairing.add(r);
				}

				// parse profile
				String jProfile = null;
				jProfile = resultOb.getString(TAG_PROFILE);
				JSONObject profile = new JSONObject(jProfile);
				signupRet.result.profile = new WLG_Profile();
				signupRet.result.profile.id = profile.getLong(TAG_ID);
				String birthday = profile.getString(TAG_BIRTHDAY);
				if (birthday.length() == 0)
					birthday = ConvertDateTime.TimeStamp();
				signupRet.result.profile.setBirthday(birthday);
				signupRet.result.profile.name = profile.getString(TAG_FIRSTNAME);
				signupRet.result.profile.last_name = profile.getString(TAG_LASTNAME);
				signupRet.result.profile.country = profile.getString(TAG_COUNTRY);
				signupRet.result.profile.nationality = profile.getString(TAG_NATIONALITY);
				signupRet.result.profile.gender = (profile.getString(TAG_GENDER).equals("m") ? 1 : 0);
				signupRet.result.profile.weight = Float.parseFloat(profile.getString(TAG_WEIGHT));
				signupRet.result.profile.height = Float.parseFloat(profile.getString(TAG_HEIGHT));
				signupRet.result.profile.avatar = profile.getString(TAG_AVATAR);
				signupRet.result.profile.updated_at = profile.getString(TAG_UPDATED_AT);
				signupRet.result.profile.created_at = profile.getString(TAG_CREATED_AT);
				signupRet.result.profile.age = ConvertDateTime.getAge(signupRet.result.profile.birthday[0] + 1900,
						signupRet.result.profile.birthday[1] - 1, signupRet.result.profile.birthday[2]);
				signupRet.result.profile.isDeveloper = !profile.getString(TAG_IS_DEVELOPER).equals("0");

				// parse facebook profile
				Object fb_profile = resultOb.get(TAG_FB_PROFILE);
				if (fb_profile != JSONObject.NULL) {
					JSONObject fb_profile_ob = new JSONObject(resultOb.getString(TAG_FB_PROFILE));
					signupRet.result.fb_profile = new FBProfile();
					signupRet.result.fb_profile.id = fb_profile_ob.getString(TAG_FB_PROFILE_ID);
					signupRet.result.fb_profile.primary_email = fb_profile_ob.getString(TAG_FB_PROFILE_EMAIL);
					signupRet.result.fb_profile.first_name = fb_profile_ob.getString(TAG_FB_PROFILE_FIRSTNAME);
					signupRet.result.fb_profile.last_name = fb_profile_ob.getString(TAG_FB_PROFILE_LASTNAME);
					signupRet.result.fb_profile.name = fb_profile_ob.getString(TAG_FB_PROFILE_NAME);
					signupRet.result.fb_profile.gender = fb_profile_ob.getString(TAG_FB_PROFILE_GENDER);
					signupRet.result.fb_profile.link_account = fb_profile_ob.getString(TAG_FB_PROFILE_LINK);
					signupRet.result.fb_profile.locale = fb_profile_ob.getString(TAG_FB_PROFILE_LOCALE);
					signupRet.result.fb_profile.updated_time = fb_profile_ob.getString(TAG_FB_PROFILE_UPDATED_TIME);
					signupRet.result.fb_profile.timezone = fb_profile_ob.getInt(TAG_FB_PROFILE_TIMEZONE);
					signupRet.result.fb_profile.verified = (fb_profile_ob.getString(TAG_FB_PROFILE_VERIFIED)
							.length() > 0 ? fb_profile_ob.getInt(TAG_FB_PROFILE_VERIFIED) : 0);
				}

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (IOException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (JSONException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (Exception e) {
			e.printStackTrace();
			signupRet = null;
		}
		return signupRet;

	}

	/**
	 * Asks the server to start a password reset and returns only the parsed header; the caller
	 * decides from response_code whether the request was accepted. Returns null on any exception.
	 */
	public static ResponseService ResetPassword(String email) {
		ResponseService reponseTemp = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/password/reset");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The email is sent under the username key, so the server is expected to identify the
			// account by that value.
			nameValuePair.add(new BasicNameValuePair("username", email));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			reponseTemp = new ResponseService();
			reponseTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			reponseTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reponseTemp = null;
		} catch (ConnectTimeoutException e) {
			reponseTemp = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			reponseTemp = null;
		} catch (IOException e) {
			e.printStackTrace();
			reponseTemp = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			reponseTemp = null;
		} catch (JSONException e) {
			e.printStackTrace();
			reponseTemp = null;
		} catch (Exception e) {
			e.printStackTrace();
			reponseTemp = null;
		}
		return reponseTemp;

	}

	// //Check user profile
	public static ReturnCheckUserProfileService CheckUserProfile(String username, String token,
			String last_updated_time) {
		// Null until the header has been parsed; if the result member is JSON null the returned
		// object keeps a null profile field, so callers must check profile before use.
		ReturnCheckUserProfileService signupRet = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/profile/check");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			// The caller's last known profile time is sent so the server can decide whether a
			// newer profile exists; the reply handling here does not compare times itself.
			nameValuePair.add(new BasicNameValuePair("last_updated_at", last_updated_time));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			signupRet = new ReturnCheckUserProfileService();
			signupRet.response = new ResponseService();
			signupRet.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			signupRet.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			signupRet.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			signupRet.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));

				// parse profile
				String jProfile = null;
				jProfile = resultOb.getString(TAG_PROFILE);
				JSONObject profile = new JSONObject(jProfile);
				// Only part of the profile is copied here: no id, avatar, created_at, age or
				// developer flag are set, so those fields keep whatever WLG_Profile initialises
				// them to.
				signupRet.profile = new WLG_Profile();
				String birthday = profile.getString(TAG_BIRTHDAY);
				if (birthday.length() == 0)
					birthday = ConvertDateTime.TimeStamp();
				signupRet.profile.setBirthday(birthday);
				signupRet.profile.name = profile.getString(TAG_FIRSTNAME);
				signupRet.profile.last_name = profile.getString(TAG_LASTNAME);
				signupRet.profile.country = profile.getString(TAG_COUNTRY);
				signupRet.profile.nationality = profile.getString(TAG_NATIONALITY);
				signupRet.profile.gender = (profile.getString(TAG_GENDER).equals("m") ? 1 : 0);
				signupRet.profile.weight = Float.parseFloat(profile.getString(TAG_WEIGHT));
				signupRet.profile.height = Float.parseFloat(profile.getString(TAG_HEIGHT));
				signupRet.profile.updated_at = profile.getString(TAG_UPDATED_AT);

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (ConnectTimeoutException e) {
			signupRet = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (IOException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (JSONException e) {
			e.printStackTrace();
			signupRet = null;
		} catch (Exception e) {
			e.printStackTrace();
			signupRet = null;
		}
		return signupRet;
	}

	// //UpdateUserProfile
	public static Boolean UpdateUserProfile(String username, String token, String jsonProfile) {
		// Boxed Boolean that is assigned on every path, so the method never returns null even
		// though the type allows it.
		Boolean result;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/profile/update");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("profile", jsonProfile));
			// The profile travels as a JSON string in one form field and is encoded as UTF-8, so
			// names with non-Latin characters survive the upload.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			// Only the header code is read; the result member is ignored, so the caller learns
			// success or failure but gets no updated profile back.
			if (jOb.getString(TAG_RESPONSE_CODE).equals("0000")) {
				result = true;
			} else
				result = false;

		} catch (Exception e) {
			// getinstance may return null, so the push is guarded; failures are reported with
			// level 1 and a prefix naming the call, and the method then reports false.
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Update profile - " + e.toString());
			result = false;
		}

		return result;

	}

	// //download link firmware
	public static ReturnCheckFirmware DownloadLinkFirmware(String username, String pass, String serial,
			String current_fw_version, String token) {
		// Sends either a hashed password or the token: a non-empty pass wins, and an empty pass
		// falls back to the token. A null pass throws NullPointerException at the length check,
		// which lands in the catch and returns null.
		ReturnCheckFirmware firmwareTemp = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/firmware/download");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			if (pass.length() > 0)
				nameValuePair.add(new BasicNameValuePair("password", Util.MD5(pass)));
			else
				nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial));
			nameValuePair.add(new BasicNameValuePair("firmware_version", current_fw_version));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			firmwareTemp = new ReturnCheckFirmware();

			firmwareTemp.response = new ResponseService();
			firmwareTemp.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			firmwareTemp.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			firmwareTemp.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			firmwareTemp.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				// parse list firmware
				String jProfile = null;
				jProfile = resultOb.getString(TAG_FIRMWARE);
				JSONArray jsonArr = new JSONArray(jProfile);

				// Only the first array element is used; an empty firmware array makes
				// getJSONObject(0) throw, which turns the whole call into a null return even
				// though the header was parsed.
				JSONObject c = jsonArr.getJSONObject(0);

				firmwareTemp.firmware = new WLG_Firmware();
				firmwareTemp.firmware.version = c.getString(TAG_VERSION);
				firmwareTemp.firmware.url = c.getString(TAG_URL);
				// Size must fit an int; the CRC value goes through Long.parseLong because an
				// unsigned 32-bit checksum such as 4294967295 does not fit in an int.
				firmwareTemp.firmware.size = Integer.parseInt(c.getString(TAG_SIZE));
				firmwareTemp.firmware.crc32 = Long.parseLong(c.getString(TAG_CRC32));
				String whatnew = c.getString(TAG_COMMENT);
				// The server separates release-note lines with a pipe character, so "Fix
				// sync|Faster pairing" becomes two lines for display.
				whatnew = whatnew.replace("|", "\n");
				firmwareTemp.firmware.what_new = whatnew;
				firmwareTemp.firmware.created_at = c.getString(TAG_CREATED_AT);

			}

		} catch (Exception e) {
			// The partly filled object is dropped, so the caller gets either a complete firmware
			// record, a header without one, or null.
			firmwareTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Download link firmware - " + e.toString());
		}

		return firmwareTemp;
	}

	// //download all firmware
	public static ArrayList<WLG_Firmware> DownloadAllFirmware(String username, String pass, String serial,
			String current_fw_version, String token) {
		// Same endpoint and credentials rule as DownloadLinkFirmware but keeps every array
		// element. The result list is created before the code check, so a rejected request yields
		// an empty list while a transport or parse failure yields null, letting the caller tell
		// the two apart.
		ArrayList<WLG_Firmware> listFirmware = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/firmware/download");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			if (pass.length() > 0)
				nameValuePair.add(new BasicNameValuePair("password", Util.MD5(pass)));
			else
				nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial));
			nameValuePair.add(new BasicNameValuePair("firmware_version", current_fw_version));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));
			// Created before the success test, so a non-"0000" code or a null result member
			// returns this empty list rather than null.
			listFirmware = new ArrayList<WLG_Firmware>();
			if (jOb.getString(TAG_RESPONSE_CODE).equals("0000")) {

				Object ob = jO.get(TAG_RESULT);
				if (ob != JSONObject.NULL) {
					JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
					// parse list firmware
					String jProfile = null;
					jProfile = resultOb.getString(TAG_FIRMWARE);
					JSONArray jsonArr = new JSONArray(jProfile);

					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject c = jsonArr.getJSONObject(i);

						WLG_Firmware firm = new WLG_Firmware();
						firm.version = c.getString(TAG_VERSION);
						firm.url = c.getString(TAG_URL);
						firm.size = Integer.parseInt(c.getString(TAG_SIZE));
						firm.crc32 = Long.parseLong(c.getString(TAG_CRC32));
						String what_new = c.getString(TAG_COMMENT);
						firm.what_new = what_new.replace("|", "\n");
						firm.created_at = c.getString(TAG_CREATED_AT);
						listFirmware.add(firm);
					}
				}
			}
		} catch (Exception e) {

			listFirmware = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Download all firmware - " + e.toString());
		}

		return listFirmware;
	}

	// Upload avatar
	public static ResponseService UploadAvatar(String username, String token, String data_avatar) {
		// Posts the avatar payload and returns only the header code and description; the status
		// and message fields of the returned object are left unset. Returns null on any exception.
		ResponseService reponseTemp = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/profile/avatar/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			// The avatar travels as an ordinary url-encoded text field named file, so the caller
			// must already have turned the image into a string.
			nameValuePair.add(new BasicNameValuePair("file", data_avatar));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			reponseTemp = new ResponseService();
			// Only code and description are copied, so callers must test response_code and must
			// not rely on response_status or response_message for this call.
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			reponseTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload avatar - " + e.toString());
		}

		return reponseTemp;

	}

	// Download avatar
	public static Bitmap DownloadLinkAvatar(String username, String token) {
		// Two network steps: a POST to the API returns a link, then the image bytes are fetched
		// from that link with a plain URLConnection and decoded. Returns null when the code is not
		// "0000", when result is null, when anything throws, or when the bytes do not decode as an
		// image.
		Bitmap bitmap = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/profile/avatar/download");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			// Only a successful header leads to the second request; any other code returns null
			// without fetching anything.
			if (responeTemp.response_code.equals("0000")) {

				Object ob = jO.get(TAG_RESULT);
				if (ob != JSONObject.NULL) {
					String jProfile = null;
					jProfile = jO.getString(TAG_RESULT);
					JSONObject objLinkAv = new JSONObject(jProfile);
					String linkDownload = objLinkAv.getString(TAG_AVATAR_LINK);

					// The link comes straight from the reply and is opened as given; a malformed
					// link throws MalformedURLException, which the general handler turns into a
					// null result.
					URL url = new URL(linkDownload);
					URLConnection conection = url.openConnection();

					// These timeouts apply only to the image fetch and are much shorter than the
					// 50-second API timeouts: 7 seconds to connect and 10 seconds per read.
					conection.setConnectTimeout(7000);
					conection.setReadTimeout(10000);

					conection.connect();

					InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

					// Reads 1024 bytes at a time from an 8 KB buffered stream and appends each
					// chunk to a buffer that starts empty and grows; a 3000-byte image arrives as
					// reads of up to 1024 bytes and loops until read returns -1.
					byte data[] = new byte[1024];
					int count = 0;
					ByteArrayBuffer baf = new ByteArrayBuffer(0);
					while ((count = input.read(data)) != -1) {
						baf.append(data, 0, count);
					}
					input.close();

					// BitmapFactory returns null rather than throwing when the bytes are not a
					// supported image, so a non-image reply also produces a null result without an
					// error being pushed.
					bitmap = BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.length());

				}

			} else
				bitmap = null;

		} catch (Exception e) {
			bitmap = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Download link avatar - " + e.toString());
		}
		return bitmap;
	}

	// Upload MobileInfo
	public static boolean UpdateMobileInfo(String username, String token, long pair_id, String jsonMobile) {
		// Sends mobile device details as a JSON string for one pairing and reduces the reply to a
		// success flag; the long pair_id is turned into its decimal text before sending.
		boolean reponseTemp = false;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/mobile/update");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", "" + pair_id));
			nameValuePair.add(new BasicNameValuePair("mobile_info", jsonMobile));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			// The header object is built only to read its code; true means exactly "0000", and
			// every other code or any exception yields false.
			reponseTemp = responeTemp.response_code.equals("0000") ? true : false;

		} catch (Exception e) {
			reponseTemp = false;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload mobile info - " + e.toString());
		}
		return reponseTemp;

	}

	// Upload DeviceInfo
	public static boolean UpdateDeviceInfo(String username, String token, String pair_id, String jsonDevice) {
		// Same pattern as UpdateMobileInfo but the pair id is already a string and the payload
		// goes under the device_info field; returns true only for code "0000".
		boolean reponseTemp = false;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/deviceinfo/update");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("device_info", jsonDevice));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			reponseTemp = responeTemp.response_code.equals("0000") ? true : false;

		} catch (Exception e) {
			reponseTemp = false;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload device info - " + e.toString());
		}
		return reponseTemp;

	}

	// Upload Dailywatchreport
	public static boolean UpdateDailywatchreport(String username, String token, String pair_id, String jsonWatchdaily) {
		// Uploads a JSON daily report for one pairing and reduces the reply to true for code
		// "0000" and false otherwise, with exceptions pushed to AppErrorManager.
		boolean reponseTemp = false;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/daily_watch_report/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("daily_watch_report", jsonWatchdaily));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			reponseTemp = responeTemp.response_code.equals("0000") ? true : false;

		} catch (Exception e) {
			reponseTemp = false;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload daily watch report - " + e.toString());
		}
		return reponseTemp;

	}

	// Upload Daily summary
	public static ResponseService UploadDailySummary(String username, String token, String pair_id, String jsonDaily) {
		// Uploads a JSON array of daily summaries for one pairing and returns the full header, so
		// the caller inspects response_code itself; null means the request or the parse failed,
		// not that the server refused the data.
		ResponseService reponseTemp = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/daily_summary/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("daily_summaries", jsonDaily));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			// All four header fields are copied here, unlike UploadAvatar, so callers may read
			// status and message as well as code.
			reponseTemp = new ResponseService();
			reponseTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			reponseTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			reponseTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload Dailysummary - " + e.toString());
		}
		return reponseTemp;
	}

	// upload all activity
	public static ResponseService UploadActivity(String username, String token, String jsonActivity) {
		// Uploads an activity file under the account alone; unlike the other upload calls no pair
		// id is sent. Returns the parsed header, or null after pushing the exception.
		ResponseService reponseTemp = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/activity_file/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("activity_file", jsonActivity));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			reponseTemp = new ResponseService();
			reponseTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			reponseTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			reponseTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload Activity - " + e.toString());
		}
		return reponseTemp;
	}

	// upload all session
	public static ResponseService UploadSession(String username, String token, String pair_id, String jsonSession) {
		// Uploads a JSON session list for one pairing and returns the parsed header; the session
		// data must already be serialised by the caller.
		ResponseService reponseTemp = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/session/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("sessions", jsonSession));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			reponseTemp = new ResponseService();
			reponseTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			reponseTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			reponseTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload Session - " + e.toString());
		}
		return reponseTemp;
	}

	// upload sleep session
	public static ResponseService UploadSleep(String username, String token, String pair_id, String jsonSleep) {
		// Uploads a JSON sleep-session list for one pairing and returns the parsed header, or null
		// after pushing the exception to AppErrorManager.
		ResponseService reponseTemp = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/sleep_session/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("sleep_sessions", jsonSleep));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			reponseTemp = new ResponseService();
			reponseTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			reponseTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			reponseTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload Sleep - " + e.toString());
		}
		return reponseTemp;
	}

	// Check update daily summary
	public static ReturnDownloadDailySummary CheckUpdateDailySummary(String username, String token, String limit,
			String listDaycomma) {
		// Asks which daily summaries the server holds and parses two optional lists: the summaries
		// themselves and duplicate merge records. A record with an unparseable number is skipped
		// and the rest are kept, while a JSON structure error anywhere drops the whole result to
		// null.
		ReturnDownloadDailySummary downloadTemp = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/daily_summary/check");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("limit", limit));
			// The comma-joined list of day stamps the caller already has is sent under the
			// watch_created_at field name, the same key later read from each record.
			nameValuePair.add(new BasicNameValuePair(TAG_WATCH_CREATED_AT, listDaycomma));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			downloadTemp = new ReturnDownloadDailySummary();
			downloadTemp.response = new ResponseService();
			downloadTemp.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			downloadTemp.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			downloadTemp.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			downloadTemp.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				// Both the summaries and duplicates keys must be present in result, because get
				// throws on a missing key; either one may be null, in which case its list stays
				// unset rather than empty.
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				// parse list daily summary
				if (resultOb.get(TAG_DAILY_SUMMARIES) != JSONObject.NULL) {
					String jProfile = null;
					jProfile = resultOb.getString(TAG_DAILY_SUMMARIES);
					JSONArray jsonArr = new JSONArray(jProfile);
					downloadTemp.result_dailyList = new ArrayList<WLG_Daily_summary>();
					for (int i = 0; i < jsonArr.length(); i++) {
						// This try catches only NumberFormatException, so one record with, say, an
						// empty heart-rate string is skipped while earlier and later records are
						// kept; a missing key raises JSONException instead, which escapes to the
						// outer handler and discards the whole result.
						try {
							JSONObject c = jsonArr.getJSONObject(i);

							WLG_Daily_summary daily = new WLG_Daily_summary();
							// The pair id comes from each record, so one reply can carry summaries
							// for several pairings.
							daily.pair_id = c.getLong(TAG_PAIR_ID);
							daily.heartrate_resting = Integer.parseInt(c.getString(TAG_HR_RESTING));
							daily.heartrate_max = Integer.parseInt(c.getString(TAG_HR_MAX));
							daily.heartrate_min = Integer.parseInt(c.getString(TAG_HR_MIN));
							daily.heartrate_avg = Integer.parseInt(c.getString(TAG_HR_AVG));
							daily.active_time = Float.parseFloat(c.getString(TAG_ACTIVETIME));
							daily.idle_time = Float.parseFloat(c.getString(TAG_IDLETIME));
							daily.fitness_age = Integer.parseInt(c.getString(TAG_FIT_AGE));
							daily.percentile = Integer.parseInt(c.getString(TAG_FIT_PERCENTILE));
							daily.daily_step = Integer.parseInt(c.getString(TAG_STEPS));
							daily.daily_distance = Float.parseFloat(c.getString(TAG_DISTANCE));
							daily.daily_calories = Float.parseFloat(c.getString(TAG_CALORIES));
							daily.exercise_score = Float.parseFloat(c.getString(TAG_CARDIO_SCORE));
							// Values are copied unchanged from the *_time_sec keys into the *_hr
							// fields; parseInt rejects a fractional string such as "12.5", which
							// skips that record.
							daily.duration_light_hr = Integer.parseInt(c.getString(TAG_LIGHT));
							daily.duration_moderate_hr = Integer.parseInt(c.getString(TAG_MODERATE));
							daily.duration_vigorous_hr = Integer.parseInt(c.getString(TAG_VIGOROUS));
							daily.created_at = c.getString(TAG_WATCH_CREATED_AT);
							// org.json renders a JSON null as the text "null" through getString,
							// so that text is tested first and mapped to 0; without the test
							// parseInt would throw and drop the whole record.
							if (!c.getString(TAG_CARDIO_STEPS).equals("null"))
								daily.cardio_step = Integer.parseInt(c.getString(TAG_CARDIO_STEPS));
							else
								daily.cardio_step = 0;

							if (!c.getString(TAG_READINESS).equals("null"))
								daily.readiness_percent = Integer.parseInt(c.getString(TAG_READINESS));
							else
								daily.readiness_percent = 0;
							downloadTemp.result_dailyList.add(daily);

						} catch (NumberFormatException ee) {
							// getinstance is called without a null test on this path, unlike the
							// outer handler, so the error manager has to exist for a skipped
							// record to be reported.
							ee.printStackTrace();
							AppErrorManager error = AppErrorManager.getinstance();
							error.PushError(1, "Check update daily - " + ee.toString());
						}
					}

				}

				// Each duplicate record names a day, the id of the last merged record and how many
				// were merged; the list is built the same way as the summaries, skipping records
				// whose numbers fail to parse.
				if (resultOb.get(TAG_DAILY_DUPLICATES) != JSONObject.NULL) {
					String jListDup = null;
					jListDup = resultOb.getString(TAG_DAILY_DUPLICATES);
					JSONArray jsonArrDupp = new JSONArray(jListDup);
					downloadTemp.listDup = new ArrayList<ResultListDuplicateDaily>();
					for (int i = 0; i < jsonArrDupp.length(); i++) {
						try {
							JSONObject c = jsonArrDupp.getJSONObject(i);
							ResultListDuplicateDaily dup = new ResultListDuplicateDaily();
							// getLong and getInt throw JSONException rather than
							// NumberFormatException when the text is not numeric, so a bad value
							// here escapes the per-item catch and nulls the whole result.
							dup.last_id = c.getLong("last_id");
							dup.merge_count = c.getInt("merge_count");
							dup.watch_created_at = c.getString(TAG_WATCH_CREATED_AT);
							downloadTemp.listDup.add(dup);
						} catch (NumberFormatException ee) {
							ee.printStackTrace();
							AppErrorManager error = AppErrorManager.getinstance();
							error.PushError(1, "Check update daily - " + ee.toString());
						}
					}
				}

			}

		} catch (Exception e) {
			// Partly built lists are discarded with the object, so the caller sees either the full
			// parse or null.
			e.printStackTrace();
			downloadTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Check update daily - " + e.toString());
		}
		return downloadTemp;
	}

	// Delete session
	public static boolean DeleteSession(String username, String token, String startTime) {
		// Asks the server to delete the session with the given start time for this account; start
		// time is the only key sent, and the result is true only for code "0000".
		boolean reponseTemp = false;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/session/delete");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("start_time", startTime));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			reponseTemp = responeTemp.response_code.equals("0000") ? true : false;

		} catch (Exception e) {
			reponseTemp = false;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Delete session - " + e.toString());
		}
		return reponseTemp;
	}

	// Check update Daily Sleep session
	public static ReturnSleepCheckUpdate CheckUpdateSleepSessions(String username, String token, String limit,
			String listStartTimecomma) {
		// Asks which sleep sessions the server holds, given a limit and the start times the caller
		// already has. The header is always returned when the reply parses, while errors in the
		// sleep list are contained so they cost at most that list, not the header.
		ReturnSleepCheckUpdate downloadTemp = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/sleep_session/check");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("limit", limit));
			// The caller's known start times go as one comma-joined string under start_times; the
			// same field name is used by CheckUpdateSession.
			nameValuePair.add(new BasicNameValuePair("start_times", listStartTimecomma));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			downloadTemp = new ReturnSleepCheckUpdate();
			downloadTemp.response = new ResponseService();
			downloadTemp.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			downloadTemp.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			downloadTemp.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			downloadTemp.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				// parse list sessions
				try {
					// This inner try catches JSONException for the whole list, so a missing
					// sleep_sessions key leaves listSleeps null but still returns the header to
					// the caller.
					Object ob2 = resultOb.get(TAG_SLEEP);
					if (ob2 != JSONObject.NULL) {
						String jListSession = null;
						jListSession = resultOb.getString(TAG_SLEEP);
						JSONArray jsonArr = new JSONArray(jListSession);
						downloadTemp.listSleeps = new ArrayList<SleepSession>();
						for (int i = 0; i < jsonArr.length(); i++) {
							// Catches only NumberFormatException, so one record with a bad
							// duration is skipped. A missing key raises JSONException, which jumps
							// to the list-level catch and stops the loop, keeping the sessions
							// added before it.
							try {
								JSONObject c = jsonArr.getJSONObject(i);

								// The pair id is passed to the constructor rather than set
								// afterwards, so it has to be readable before any other field; a
								// missing pair id stops the loop as described above.
								SleepSession sleeps = new SleepSession(c.getLong(TAG_PAIR_ID));
								sleeps.id = c.getLong(TAG_ID);
								sleeps.start_time = c.getString("start_time");
								sleeps.end_time = c.getString("end_time");
								sleeps.duration_min = Integer.parseInt(c.getString("duration_min"));
								sleeps.deep_duration_min = Integer.parseInt(c.getString("deep_duration_min"));
								sleeps.light_duration_min = Integer.parseInt(c.getString("light_duration_min"));
								sleeps.rem_duration_min = Integer.parseInt(c.getString("rem_duration_min"));
								sleeps.woke_duration_min = Integer.parseInt(c.getString("woke_duration_min"));
								sleeps.woke_count = Integer.parseInt(c.getString("woke_count"));
								sleeps.quality = Integer.parseInt(c.getString("quality"));
								// The descriptive status text is stored as given; nothing here
								// checks its contents.
								sleeps.sleep_str = c.getString("status_str");

								downloadTemp.listSleeps.add(sleeps);
							} catch (NumberFormatException e) {
								AppErrorManager error = AppErrorManager.getinstance();
								error.PushError(1, "Check update sleep - " + e.toString());
							}
						}
					}
				} catch (JSONException e3) {
					// No null test is made on getinstance here, unlike the outer handler; the
					// caller still receives the header with whatever sessions were parsed.
					AppErrorManager error = AppErrorManager.getinstance();
					error.PushError(1, "Check update sleep - " + e3.toString());

				}

			}

		} catch (Exception e) {
			// Reached only for failures outside the list parsing, such as the request itself or a
			// malformed header; the result is then null.
			downloadTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Check update sleep - " + e.toString());
		}
		return downloadTemp;
	}

	// Check update Session
	public static ReturnDownloadSessions CheckUpdateSession(String username, String token, String limit,
			String listStartTimecomma) {
		// Checks sessions against the caller's known start times and parses two parts
		// independently: the session list and a comma-separated list of deleted ids. Each part has
		// its own JSONException catch, so a fault in one leaves the other intact, and a per-record
		// NumberFormatException skips only that record.
		ReturnDownloadSessions downloadTemp = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/session/check");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("limit", limit));
			nameValuePair.add(new BasicNameValuePair("start_times", listStartTimecomma));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			downloadTemp = new ReturnDownloadSessions();
			downloadTemp.response = new ResponseService();
			downloadTemp.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			downloadTemp.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			downloadTemp.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			downloadTemp.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				// parse list sessions
				try {
					Object ob2 = resultOb.get(TAG_SESSIONS);
					if (ob2 != JSONObject.NULL) {
						String jListSession = null;
						jListSession = resultOb.getString(TAG_SESSIONS);
						JSONArray jsonArr = new JSONArray(jListSession);
						downloadTemp.listSessions = new ArrayList<Sessions>();
						for (int i = 0; i < jsonArr.length(); i++) {
							try {
								// The early return inside this loop leaves the method before the
								// deleted-ids part is read, so that part is lost as well.
								JSONObject c = jsonArr.getJSONObject(i);

								// a session with incomplete detail strings invalidates the whole result
								if (c.getString("speed_str").contains("N/A") || c.getString("activity_mode_str").contains("N/A") || c.getString("lap_duration_str").contains("N/A"))
									return null;


								// Like the sleep check, the pair id goes to the constructor and
								// comes from each record, so one reply may mix pairings.
								Sessions session = new Sessions(c.getLong(TAG_PAIR_ID));
								// The id is read as text and parsed, so a non-numeric id raises
								// NumberFormatException and skips only this session instead of
								// failing the list.
								session.id = Long.parseLong(c.getString(TAG_ID));
								session.start_datetime = c.getString("start_time");
								session.stop_datetime = c.getString("end_time");
								session.duration = Integer.parseInt(c.getString("duration"));
								session.sum_distance = Float.parseFloat(c.getString("distance"));
								session.sum_calories = Float.parseFloat(c.getString("calories"));
								session.avg_pace_value = Float.parseFloat(c.getString("avg_pace"));
								session.top_pace_value = Float.parseFloat(c.getString("top_pace"));
								session.steps = Integer.parseInt(c.getString("steps"));
								session.duration_cardio = Integer.parseInt(c.getString("cardio_time"));
								session.activity_count = Integer.parseInt(c.getString("activity_count"));

								session.speed_list_str = c.getString("speed_str");
								session.activity_mode_light_count = Integer.parseInt(c.getString("light_count"));
								session.activity_mode_moderate_count = Integer.parseInt(c.getString("moderate_count"));
								session.activity_mode_vigorous_count = Integer.parseInt(c.getString("vigorous_count"));
								session.activity_mode_str = c.getString("activity_mode_str");
								// Only the exact text "1" marks a lap session; "0", "true" or a
								// JSON null all mean not a lap.
								session.isLap = c.getString("is_lap").equals("1");
								session.lap_duration_str = c.getString("lap_duration_str");
								session.server_created_at = c.getString("created_at");

								// getInt accepts a number or numeric text; a JSON null or "yes"
								// throws JSONException, which ends the list at this record and
								// keeps the sessions already added.
								session.isFavourite = c.getInt("is_favorite") == 1 ? true : false;

								downloadTemp.listSessions.add(session);		
							} catch (NumberFormatException e) {
								AppErrorManager error = AppErrorManager.getinstance();
								error.PushError(1, "Check update session - " + e.toString());
							}
						}
					}
				} catch (JSONException e3) {
					AppErrorManager error = AppErrorManager.getinstance();
					error.PushError(1, "Check update session - " + e3.toString());

				}
				// Parsed in its own try so that a missing sessions_deleted key does not undo the
				// session list parsed above; a JSONException here only pushes an error.
				try {
					Object ob3 = resultOb.get(TAG_SESSION_DELETED);
					if (ob3 != JSONObject.NULL) {
						if (!ob.equals("null")) {
							String jListDeletedSession = null;
							jListDeletedSession = resultOb.getString(TAG_SESSION_DELETED);
							// An empty string leaves listSessionDeleted null; otherwise split
							// yields one element per comma-separated id, so "12,15" gives two
							// entries and "12," gives one because String.split drops trailing
							// empty strings.
							if (jListDeletedSession.length() > 0)
								downloadTemp.listSessionDeleted = jListDeletedSession.split(",");
						}
					}
				} catch (JSONException e4) {
					AppErrorManager error = AppErrorManager.getinstance();
					error.PushError(1, "Check update session - " + e4.toString());

				}

			}

		} catch (Exception e) {
			// Reached only when the request or the header fails; list-level errors were handled by
			// the inner catches.
			downloadTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Check update session - " + e.toString());
		}
		return downloadTemp;
	}

	// Download Activity 24 hrs data
	public static ReturnDownloadActivity24 DownloadActivity24(String username, long pair_id, String token,	String listWatceCreatedComma) {
		// Fetches the 24-hour activity data for one pairing and the given comma-joined days. The
		// payload is not parsed here: the raw JSON text of the activity list is stored for the
		// caller to decode.
		ReturnDownloadActivity24 downloadTemp = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/activity/24/download");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			// The long pair id is sent as its decimal text, the same encoding used by
			// UploadActivity24 and SignOut.
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id + ""));
			nameValuePair.add(new BasicNameValuePair("watch_created_at", listWatceCreatedComma));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			downloadTemp = new ReturnDownloadActivity24();
			downloadTemp.response = new ResponseService();
			downloadTemp.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			downloadTemp.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			downloadTemp.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			downloadTemp.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				// getString returns the array in its JSON text form, so jsonStringActivity24 holds
				// a string such as "[...]" that the caller must parse; if result is null this
				// field stays unset.
				downloadTemp.jsonStringActivity24 = resultOb.getString(TAG_ACTIVITY_24_LIST);
			}

		} catch (Exception e) {
			downloadTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "DownloadActivity24 - " + e.toString());
		}
		return downloadTemp;
	}

	// upload all Activity 24 hrs data
	public static ResponseService UploadActivity24(String username, long pair_id, String token, String jsonActivity24) {
		// Uploads 24-hour activity data for one pairing under the same activity24hrs key that
		// DownloadActivity24 reads, and returns the parsed header or null on failure.
		ResponseService reponseTemp = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/activity/24/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id + ""));
			// The public key constant is used as the form field name here, so it must stay equal
			// to what the server expects in both directions.
			nameValuePair.add(new BasicNameValuePair(TAG_ACTIVITY_24_LIST, jsonActivity24));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			reponseTemp = new ResponseService();
			reponseTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			reponseTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			reponseTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			reponseTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			reponseTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "UploadActivity24 - " + e.toString());
		}
		return reponseTemp;
	}

	// Set Favourite Session
	public static boolean SetFavouriteSession(String username, String token, long session_id, int is_fav) {
		// Sets or clears the favourite flag of one session on the server; the flag is sent as the
		// text of is_fav, so 1 becomes "1" and 0 becomes "0". Returns true only for code "0000".
		boolean result = false;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/session/set_favorite");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("session_id", session_id + ""));
			nameValuePair.add(new BasicNameValuePair("is_favorite", is_fav + ""));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			result = responeTemp.response_code.equals("0000") ? true : false;

		} catch (UnsupportedEncodingException e) {
			// Every handler prints the stack trace and returns false; none pushes to
			// AppErrorManager, so failures of this call appear only in the log.
			e.printStackTrace();
			result = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = false;
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// SignIn using Facebook
	public static ReturnSignInService FacebookSignInSignUp(String email, String serial, double lat, double lng,
			String fb_profile_json) {
		// Signs in, or signs up, with the Facebook profile JSON the caller already holds, and
		// parses the reply exactly as SignIn does. Any exception returns null after pushing the
		// error, unlike SignIn, which only prints it.
		ReturnSignInService signupRet = null;
		String json = null;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/facebook/signin");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// No password or token is sent: the account is identified by the primary email
			// together with the serialised Facebook profile in the fb_user field.
			nameValuePair.add(new BasicNameValuePair("primary_email", email));
			nameValuePair.add(new BasicNameValuePair("serial_number", serial));
			nameValuePair.add(new BasicNameValuePair("lat", lat + ""));
			nameValuePair.add(new BasicNameValuePair("lng", lng + ""));
			nameValuePair.add(new BasicNameValuePair("fb_user", fb_profile_json));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			signupRet = new ReturnSignInService();
			signupRet.response = new ResponseService();
			signupRet.response.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			signupRet.response.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			signupRet.response.response_code = jOb.getString(TAG_RESPONSE_CODE);
			signupRet.response.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			// From here the parse repeats the other sign-in calls key for key, so the server reply
			// must carry pairings, profile and the Facebook profile member in the same shape.
			Object ob = jO.get(TAG_RESULT);
			if (ob != JSONObject.NULL) {
				JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));
				signupRet.result = new ResultSignIn();
				signupRet.result.token = resultOb.getString(TAG_TOKEN);

				// parse list pairing
				String jListPair = null;
				jListPair = resultOb.getString(TAG_LISTPAIRING);
				JSONArray listPair = new JSONArray(jListPair);
				signupRet.result.resListPairing = new ArrayList<ResultPairing>();
				for (int i = 0; i < listPair.length(); i++) {
					JSONObject c = listPair.getJSONObject(i);
					ResultPairing r = new ResultPairing();
					r.id = c.getLong(TAG_ID);
					r.created_at = c.getString(TAG_CREATED_AT);
					r.updated_at = c.getString(TAG_UPDATED_AT);
					r.status = c.getString(TAG_PAIR_STATUS);
					r.serial_number = c.getString(TAG_SERIAL_NUMBER);
					signupRet.result.resListPairing.add(r);
				}

				// parse profile
				String jProfile = null;
				jProfile = resultOb.getString(TAG_PROFILE);
				JSONObject profile = new JSONObject(jProfile);
				signupRet.result.profile = new WLG_Profile();
				signupRet.result.profile.id = profile.getLong(TAG_ID);
				String birthday = profile.getString(TAG_BIRTHDAY);
				if (birthday.length() == 0)
					birthday = ConvertDateTime.TimeStamp();
				signupRet.result.profile.setBirthday(birthday);
				signupRet.result.profile.name = profile.getString(TAG_FIRSTNAME);
				signupRet.result.profile.last_name = profile.getString(TAG_LASTNAME);
				signupRet.result.profile.country = profile.getString(TAG_COUNTRY);
				signupRet.result.profile.nationality = profile.getString(TAG_NATIONALITY);
				signupRet.result.profile.gender = (profile.getString(TAG_GENDER).equals("m") ? 1 : 0);
				signupRet.result.profile.weight = Float.parseFloat(profile.getString(TAG_WEIGHT));
				signupRet.result.profile.height = Float.parseFloat(profile.getString(TAG_HEIGHT));
				signupRet.result.profile.avatar = profile.getString(TAG_AVATAR);
				signupRet.result.profile.updated_at = profile.getString(TAG_UPDATED_AT);
				signupRet.result.profile.created_at = profile.getString(TAG_CREATED_AT);
				signupRet.result.profile.age = ConvertDateTime.getAge(signupRet.result.profile.birthday[0] + 1900,
						signupRet.result.profile.birthday[1] - 1, signupRet.result.profile.birthday[2]);
				signupRet.result.profile.isDeveloper = !profile.getString(TAG_IS_DEVELOPER).equals("0");

				// parse facebook profile
				Object fb_profile = resultOb.get(TAG_FB_PROFILE);
				if (fb_profile != JSONObject.NULL) {
					JSONObject fb_profile_ob = new JSONObject(resultOb.getString(TAG_FB_PROFILE));
					signupRet.result.fb_profile = new FBProfile();
					signupRet.result.fb_profile.id = fb_profile_ob.getString(TAG_FB_PROFILE_ID);
					signupRet.result.fb_profile.primary_email = fb_profile_ob.getString(TAG_FB_PROFILE_EMAIL);
					signupRet.result.fb_profile.first_name = fb_profile_ob.getString(TAG_FB_PROFILE_FIRSTNAME);
					signupRet.result.fb_profile.last_name = fb_profile_ob.getString(TAG_FB_PROFILE_LASTNAME);
					signupRet.result.fb_profile.name = fb_profile_ob.getString(TAG_FB_PROFILE_NAME);
					signupRet.result.fb_profile.gender = fb_profile_ob.getString(TAG_FB_PROFILE_GENDER);
					signupRet.result.fb_profile.link_account = fb_profile_ob.getString(TAG_FB_PROFILE_LINK);
					signupRet.result.fb_profile.locale = fb_profile_ob.getString(TAG_FB_PROFILE_LOCALE);
					signupRet.result.fb_profile.updated_time = fb_profile_ob.getString(TAG_FB_PROFILE_UPDATED_TIME);
					signupRet.result.fb_profile.timezone = fb_profile_ob.getInt(TAG_FB_PROFILE_TIMEZONE);
					signupRet.result.fb_profile.verified = (fb_profile_ob.getString(TAG_FB_PROFILE_VERIFIED)
							.length() > 0 ? fb_profile_ob.getInt(TAG_FB_PROFILE_VERIFIED) : 0);
				}

			}

		} catch (Exception e) {
			// The partly parsed reply is discarded, so the caller gets a complete sign-in result,
			// a header with null result, or null.
			signupRet = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Signin with FB - " + e.toString());
		}
		return signupRet;
	}

	// upload Error App
	public static boolean ErrorUpload(String username, String pair_id, String type, String description) {
		// Reports an application error to the server and returns true only for code "0000". It
		// needs no session token: the token field is Util.MD5 of a fixed constant, so it can run
		// before sign-in.
		boolean result;
		try {
			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/app_error_report/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			// The same Util.MD5 value is computed twice, once for this field and once for the
			// parameter string below, so both always match.
			nameValuePair.add(new BasicNameValuePair("token", Util.MD5("<ERROR_REPORT_TOKEN>")));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("type", type));
			// Builds a readable echo of the request fields joined by commas, for example
			// "username=a,token=<hash>,pair_id=7,type=sync,description=timeout"; values are not
			// escaped, so a comma inside description is indistinguishable from a separator.
			String paratemter = "username=" + username + "," + "token=" + Util.MD5("<ERROR_REPORT_TOKEN>") + ","
					+ "pair_id=" + pair_id + "," + "type=" + type + "," + "description=" + description;
			nameValuePair.add(new BasicNameValuePair("parameter", paratemter));
			nameValuePair.add(new BasicNameValuePair("description", description));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);
			result = responeTemp.response_code.equals("0000") ? true : false;

		} catch (UnsupportedEncodingException e) {
			// As in SetFavouriteSession, exceptions are only printed; none is pushed to
			// AppErrorManager.
			e.printStackTrace();
			result = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// upload HRV
	public static ResponseService UploadHRV(String username, String token, String pair_id, String jsonhrv) {
		// Uploads heart-rate variability records for one pairing as a JSON string under hrvs and
		// returns the parsed header, or null after pushing the exception.
		ResponseService responeTemp = null;
		try {
			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/hrv/upload");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id));
			nameValuePair.add(new BasicNameValuePair("hrvs", jsonhrv));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

		} catch (Exception e) {
			responeTemp = null;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Upload HRV - " + e.toString());
		}
		return responeTemp;
	}

	/**
	 * Ends the session on the server for this account and pairing and returns true only for code
	 * "0000"; any exception, including a non-JSON reply, returns false after being pushed to
	 * AppErrorManager.
	 */
	public static boolean SignOut(String username, long pair_id, String token, String device_token) {
		boolean signouttret = false;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/user/signout");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			nameValuePair.add(new BasicNameValuePair("pair_id", pair_id + ""));
			// The device token is sent with the sign-out request; this method does not read or
			// clear any stored token itself.
			nameValuePair.add(new BasicNameValuePair("device_token", device_token));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			ResponseService responeTemp = new ResponseService();
			responeTemp.response_status = jOb.getString(TAG_RESPONSE_STATUS);
			responeTemp.response_message = jOb.getString(TAG_RESPONSE_MESSAGE);
			responeTemp.response_code = jOb.getString(TAG_RESPONSE_CODE);
			responeTemp.response_description = jOb.getString(TAG_RESPONSE_DESCRIPTION);

			if (responeTemp != null) {
				// Only the code decides the result; the status and message copied above are not
				// examined.
				if (responeTemp.response_code.equals("0000"))
					signouttret = true;
				else
					signouttret = false;
			}

		} catch (Exception e) {
			// false is the result both for a rejected sign-out and for a request that never
			// reached the server, so callers cannot tell the two apart from the return value.
			signouttret = false;
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Sign out - " + e.toString());
		}

		return signouttret;

	}

	/**
	 * Asks the server to sync the account's fitness data to an external service; the app only
	 * triggers the sync and learns success from the code. Encoded as UTF-8 and never returns null.
	 */
	public static Boolean ShareFitnessToRunkeeper(String username, String token) {
		Boolean result;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/providedata/runkeeper/sync");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			if (jOb.getString(TAG_RESPONSE_CODE).equals("0000")) {
				result = true;
			} else
				result = false;

		} catch (Exception e) {
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Sync Runkeeper - " + e.toString());
			result = false;
		}

		return result;

	}

	/**
	 * Same request shape as the other sync call, aimed at a different provider path; true only for
	 * code "0000", false for any other code or exception.
	 */
	public static Boolean ShareFitnessToMapMyFitness(String username, String token) {
		Boolean result;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/providedata/mapmyfitness/sync");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			if (jOb.getString(TAG_RESPONSE_CODE).equals("0000")) {
				result = true;
			} else
				result = false;

		} catch (Exception e) {
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Sync MapMyFitness - " + e.toString());
			result = false;
		}

		return result;

	}

	// // Update App Setting
	public static Boolean UpdateAppSetting(String username, String token, String jsonSetting) {
		// Uploads the app settings as one JSON string and returns true only for code "0000"; the
		// boxed Boolean is assigned on every path, so it is never null.
		Boolean result;
		try {

			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/app_setting/update");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			// The settings JSON is built by the caller and sent unchanged; ReadAppSetting reads
			// back a nested shape with app_setting, provider objects and top-level flags.
			nameValuePair.add(new BasicNameValuePair("app_setting", jsonSetting));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));

			if (jOb.getString(TAG_RESPONSE_CODE).equals("0000")) {
				result = true;
			} else
				result = false;

		} catch (Exception e) {
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Update app Setting - " + e.toString());
			result = false;
		}

		return result;

	}

	// Read APP Setting
	public static AppSetting ReadAppSetting(String username, String token) {
		// Always returns a non-null AppSetting: a failed request, a non-"0000" code or a null
		// result yields a freshly constructed default, so callers cannot tell a failure from
		// default settings by the return value alone.
		String json;
		AppSetting result;
		try {
			HttpClient client = new DefaultHttpClient(getParamHttp());
			HttpPost httpPost = new HttpPost("http://api.fitband.example/1.0/app_setting/read");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("token", token));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();
			json = EntityUtils.toString(entity);
			JSONObject jO = null;
			jO = new JSONObject(json);
			JSONObject jOb = null;
			jOb = new JSONObject(jO.getString(TAG_RESPONSE));
			String code = jOb.getString(TAG_RESPONSE_CODE);

			// Created before the code test so the default object is what comes back for any
			// non-success code.
			result = new AppSetting();
			if (code.equals("0000")) {
				Object ob = jO.get(TAG_RESULT);
				if (ob != JSONObject.NULL) {
					JSONObject resultOb = new JSONObject(jO.getString(TAG_RESULT));

					JSONObject app_setting_jOb = new JSONObject(resultOb.getString("app_setting"));
					// Each flag is true only when the integer is exactly 1; 0, 2 or -1 all read as
					// false.
					result.auto_live = (app_setting_jOb.getInt("auto_live") == 1);
					result.auto_sync = (app_setting_jOb.getInt("auto_sync") == 1);
					result.show_firmware_message = (app_setting_jOb.getInt("firmware_message") == 1);

					// Each provider block is a nested object with an enable flag and a user id
					// string; if one is missing, getString throws and the general handler replaces
					// the whole result with defaults.
					JSONObject runkeeper_jOb = new JSONObject(resultOb.getString("runkeeper"));
					result.sync_runkeeper = (runkeeper_jOb.getInt("is_enable") == 1);
					result.runkeeper_id = runkeeper_jOb.getString("rkp_user_id");

					JSONObject mapmyfitness_jOb = new JSONObject(resultOb.getString("mapmyfitness"));
					result.sync_mapmyfitness = (mapmyfitness_jOb.getInt("is_enable") == 1);
					result.mammyfitness_id = mapmyfitness_jOb.getString("mmf_user_id");

					// These two flags sit at the top level of result, not inside app_setting, and
					// getInt throws if either is missing, which again resets everything to
					// defaults.
					result.sync_ihealth = (resultOb.getInt("apple_health") == 1);
					result.sync_googlefit = (resultOb.getInt("google_fit") == 1);

				}
			}

		} catch (Exception e) {
			// Written to the debug log as well as pushed, so a settings read failure shows in both
			// places.
			Util.DEBUG_LOG("Error Read app sett" + e.getMessage());
			// A new default object replaces the one that may already be partly filled, so the
			// caller never receives a mix of server values and defaults.
			result = new AppSetting();
			AppErrorManager error = AppErrorManager.getinstance();
			if (error != null)
				error.PushError(1, "Read app Setting - " + e.toString());
		}
		return result;
	}

	/**
	 * Builds a new parameter set for each client: connect and socket timeouts use TIMEOUT_HTTP,
	 * and waiting for a connection from the manager is capped separately.
	 */
	private static HttpParams getParamHttp() {

		HttpParams httpParams = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_HTTP);

		// Timeout in milliseconds for obtaining a connection from the connection manager.
		int timeoutConnManager = 10000;
		// Caps the wait for a free connection from the client's connection manager at 10 seconds,
		// separate from the connect timeout set above.
		ConnManagerParams.setTimeout(httpParams, timeoutConnManager);

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		int timeoutSocket = TIMEOUT_HTTP;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		return httpParams;
	}

}
