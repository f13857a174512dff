/*
 * Keeps the signed-in account as one shared object and runs each account, profile, device and
 * live-friends web call on an AsyncTask. A public request method gathers the username, token,
 * pairing id or serial through getters that re-read SharedPreferences, then starts a task. The
 * task's onPostExecute runs on the main thread, writes results into both the fields and the
 * preferences, and reports to the matching listener if one is set. Sign-in and sign-up replies
 * share one success path that stores the token, first pairing id, user id, creation time, profile,
 * avatar link and developer flag. Log-out resets the fields to defaults and clears the preferences
 * and the in-memory data caches.
 */
package com.caldavan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.facebook.Session;
import com.caldavan.bluetooth.data.WLG_Device;
import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.bluetooth.live_ble.LiveFriend;
import com.caldavan.bluetooth.live_ble.ReturnStartLive;
import com.caldavan.bluetooth.live_ble.ReturnSyncLive;
import com.caldavan.bluetooth.live_ble.WebserviceLIVE;
import com.caldavan.cache.FactoryActivity_data;
import com.caldavan.cache.FactoryHeart_data;
import com.caldavan.cache.FactoryKeyMonthData;
import com.caldavan.cache.FactorySession;
import com.caldavan.cache.FactorySleep;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.FBProfile;
import com.caldavan.data.MobileInfo;
import com.caldavan.data.WLG_Firmware;
import com.caldavan.data.Caldavan_data;
import com.caldavan.fitness.Step_Calories_Calulate;
import com.caldavan.util.ConvertUnit;
import com.caldavan.util.Util;
import com.caldavan.util.WL_Location;
import com.caldavan.webservice.WebserviceToAzure1;
import com.caldavan.webservice.parameter.UpdateDeviceInfoPara;
import com.caldavan.webservice.parameter.UpdateMobilePara;
import com.caldavan.webservice.parameter.UpdateProfilePara;
import com.caldavan.webservice.response.ResponseService;
import com.caldavan.webservice.response.ReturnCheckFirmware;
import com.caldavan.webservice.response.ReturnCheckUserProfileService;
import com.caldavan.webservice.response.ReturnSignInService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance. Each listener is a single slot, so setting
 * one replaces the previous one, and an empty slot silently drops results.
 */
public class WLG_Account {

	/**
	 * Status codes passed to LoginListener, RegisterListener and AvatarListener. DEVICE_NOT_FOUND
	 * is sent for server code "0161" at sign-in and sign-up, and also by the avatar upload when no
	 * reply comes back.
	 */
	public static final int SUCCESS = 0;
	public static final int NOT_SUCCESS = 1;
	public static final int DEVICE_NOT_FOUND = 3;
	
	public enum STATE_OPERATION_ACCOUNT {
		ACCOUNT_IDLE,
		ACCOUNT_SIGNUP,
		ACCOUNT_SIGNIN,
		ACCOUNT_VERIFY_EMAIL,
		ACCOUNT_FORGOT_PASS,
		ACCOUNT_CHECK_PROFILE,
		ACCOUNT_EDIT_PROFILE,
		ACCOUNT_CHECK_NEW_FIRMWARE,
		ACCOUNT_UPLOAD_AVATAR,
		ACCOUNT_DOWNLOAD_AVATAR,
		ACCOUNT_UPDATE_MOBILE,
		ACCOUNT_UPDATE_DEVICE,
		ACCOUNT_UPDATE_WATCHREPORT,
		ACCOUNT_DOWNLOAD_ACTIVITY,
		ACCOUNT_PREPARE_ACTIVITY,
		ACCOUNT_DOWNLOAD_DAILY,
		ACCOUNT_DOWNLOAD_DAILY_RANGE,
		ACCOUNT_DOWNLOAD_SESSION,
		ACCOUNT_DOWNLOAD_SESSION_RANGE,
		ACCOUNT_CHECKLIST_SESSION,
		ACCOUNT_SERVICE_DESCRIPTION,
		
		ACCOUNT_LOGOUT
	}
	
	/**
	 * Created lazily by getInstance and replaceable through setInstance.
	 */
	private static WLG_Account instance = null;
	
	/**
	 * Runtime-only flag set by setDeveloperMode and never saved. It is separate from isDev, which
	 * mirrors the persisted is_developer preference.
	 */
	private boolean isDeveloperMode;
	/**
	 * Pairing ids of the current user, loaded through SavePreference. It is null after log-out and
	 * a one-element array holding 0 for the demo account.
	 */
	private long[] list_pair_id;
	
	/**
	 * Each task reads its slot only when it finishes, so a listener set after a request starts
	 * still receives that request's result.
	 */
	private LoginListener mLoginListener = null;
	private RegisterListener mRegisListener = null;
	private CheckProfileServerListener mDownloadProfileListener = null;
	private CheckFirmwareUpdateListener mCheckFirmwareListener = null;
	private AvatarListener mAvatarListener = null;
	private LiveListener mLiveListener = null;
	private LiveFriendListener mLiveFriendListener = null;
	
	public interface LoginListener {
		public void startLogIn();
		public void LogInDone(int status, String message);
		public void forgotPassOK(int status, String message);
	}
	public interface RegisterListener {
		public void startRegister();
		public void RegisterDone(int status, String message);
	}
	/**
	 * Each setter overwrites its slot. Passing null stops callbacks of that kind but does not
	 * cancel running tasks.
	 */
	public void setOnLoginListener(LoginListener lis){
		mLoginListener = lis;
	}
	public void setOnRegisterListenerr(RegisterListener lis){
		mRegisListener = lis;
	}
	public void setonDownloadProfileListener(CheckProfileServerListener lis){
		mDownloadProfileListener = lis;
	}
	public void setonCheckFirmwareListener(CheckFirmwareUpdateListener lis){
		mCheckFirmwareListener = lis;
	}

	public void setOnAvatarListener(AvatarListener lis){
		mAvatarListener = lis;
	}
	public void setOnLiveListener(LiveListener lis){
		mLiveListener = lis;
	}
	
	public void setOnLiveFriendListener(LiveFriendListener lis){
		mLiveFriendListener = lis;
	}
	/**
	 * These fields act as caches of SharedPreferences. Most getters below overwrite them from
	 * preferences on every call, so a value written only to a field is lost at the next getter
	 * call.
	 */
	private long user_id;
	private long pair_id;
	private String user_created_at;
	private String username = "";
	private String password = "";
	private String token = "";// token login
	private String serial_number = ""; // serial number of caldavan
	private String firmware_version = "0.0.0";
	private String mac_address;

	/**
	 * Defaults used until the constructor loads the stored profile. Both log-out methods reset age
	 * to 35 rather than 25.
	 */
	private int age = 25;
	private int gender = 1;
	private float weight = 70;
	
	private float height = 1.8f;
	private int step_goal = 10000;
	/**
	 * Derived goals, recomputed from step goal, gender, height and weight rather than read from
	 * preferences.
	 */
	private float distance_goal;
	private int calories_goal;
	private int start_day_week = 1; // 1 = Sunday, 2 = Monday
	/**
	 * Mirror of the is_developer preference. It is set from the sign-in profile and refreshed by
	 * isDeveloper().
	 */
	private boolean isDev = false;

	private String link_avatar = "";

	private SharedPreferences sharedPrefs;
	
	private Context mContext;
	/**
	 * Reads the stored profile and goals once. Gender becomes 1 only when sex_user is exactly
	 * "Male"; any other stored text gives 0. The distance goal comes from step count, gender and
	 * height, and the calorie goal comes from that distance and the weight converted to US units,
	 * truncated to an int.
	 */
	private WLG_Account(Context mcontext) {

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mcontext);
		age = sharedPrefs.getInt("age_user", 25);
		gender = sharedPrefs.getString("sex_user", "Male")
				.equals("Male") ? 1
				: 0;
		height = sharedPrefs.getFloat("height_user", 1.8f);
		weight = sharedPrefs.getFloat("weight_user", 70.0f);
		step_goal = sharedPrefs.getInt("goal_user", 10000);
		start_day_week = sharedPrefs.getInt(
				"startday_device",
				1);

		distance_goal = Step_Calories_Calulate.DistanceFromStep(gender, height, step_goal);

		calories_goal = (int) Step_Calories_Calulate
				.CaloriesBurnedFromDistance(
						ConvertUnit.ConvertWeightToUS(weight), distance_goal);
		
		// Kept for later preference, location and resource access; the static instance holds it.
		mContext = mcontext;
	}
	
	/**
	 * Lazily creates the singleton. The context passed on the first call is the one kept, and
	 * contexts passed on later calls are ignored.
	 */
	public static WLG_Account getInstance(Context mcontext) {
		if (instance == null)
			instance = new WLG_Account(mcontext);
		return instance;
	}

	/**
	 * Replaces the shared instance. Passing null makes the next getInstance build a fresh one from
	 * preferences.
	 */
	public static void setInstance(WLG_Account account){
		instance = account;
	}
	
	/**
	 * The serial is written both to the field and to preferences. getSerialNumber reads the
	 * preference, so the stored copy is the one that later requests use.
	 */
	public void SetSerialNumber(String serial){
		serial_number = serial;
		sharedPrefs.edit().putString("serial_number", serial).commit();
	}
	/** Sign in directly when reopen app */
	public void SignInDirect(){
		// Restores the session from preferences without any server call, so the token is whatever
		// the last successful sign-in stored.
		username = sharedPrefs.getString("username", "");
		password = sharedPrefs.getString("password", "");
		pair_id = sharedPrefs.getLong("pair_id", 0);
		user_id = sharedPrefs.getLong("user_id", 0);
		list_pair_id = SavePreference.GetListPairingIdOfCurrentUser(mContext);
		token = sharedPrefs.getString("token", "");
		serial_number = sharedPrefs.getString("serial_number", "");
		
		// Marks the account as logged in again; LogOut and ClearAutoSignIn set this flag to false.
		sharedPrefs.edit().putBoolean("is_login", true).commit();
	}
	
	/**
	 * Params are username, password and device serial. The device location is also read and sent
	 * along.
	 */
	private class SignInAccount extends AsyncTask<String, Void, ReturnSignInService>{
		@Override
		protected ReturnSignInService doInBackground(String... params) {
			
			WL_Location location = new WL_Location(mContext);
			// Latitude and longitude are read at send time in the background and passed together
			// with the credentials and serial.
			return WebserviceToAzure1.SignIn(params[0], params[1], location.getLatitude(), location.getLongtitude(),params[2]);
		}

		@Override
		protected void onPostExecute(ReturnSignInService result) {
			super.onPostExecute(result);
			// A null reply is treated as a timeout and reported with the localized timeout text.
			if (result != null) {
				// Only "0000" counts as success. "0161" maps to DEVICE_NOT_FOUND, and any other
				// code passes the server's description to the listener.
				if (result.response.response_code.equals("0000")) {
					token = result.result.token;
					// If the pairing list is empty, pair_id keeps its previous value, which is
					// then saved again below. Otherwise the first pairing becomes the active one.
					if (!result.result.resListPairing.isEmpty())
						pair_id = result.result.resListPairing.get(0).id;

					user_id = result.result.profile.id;
					user_created_at = result.result.profile.created_at;
					
					if( result.result.profile != null )
					{
						SavePreference.SaveUserProfileToSharePreference(mContext, result.result.profile, false); 
						link_avatar = result.result.profile.avatar;
						// An avatar value without "http" is taken as a blob name and prefixed with
						// the fixed avatar base address.
						if( !link_avatar.contains("http") )
							link_avatar = "http://blob.example/avatar/"+link_avatar;
						
						isDev = result.result.profile.isDeveloper;
					}
					
					// Each value is committed synchronously before the listener fires, so a
					// listener that reads the getters sees the new session.
					sharedPrefs.edit().putString("token", token).commit();
					sharedPrefs.edit().putLong("pair_id", pair_id).commit();
					sharedPrefs.edit().putBoolean("is_login", true).commit();
					sharedPrefs.edit().putLong("user_id", user_id).commit();
					sharedPrefs.edit().putString("account_created_at", user_created_at).commit();
					SavePreference.SaveListPairingOfUser(mContext, result.result.resListPairing);
					sharedPrefs.edit().putBoolean("is_developer", isDev).commit();
					// The id list is reloaded from what was just saved rather than taken from the
					// reply directly.
					list_pair_id = SavePreference.GetListPairingIdOfCurrentUser(mContext);
					if(mLoginListener != null)
						mLoginListener.LogInDone(SUCCESS, null);

				} else if(result.response.response_code.equals("0161")){
					if(mLoginListener != null)
						mLoginListener.LogInDone(DEVICE_NOT_FOUND, null);
				} else { //fail response
					if(mLoginListener != null)
						mLoginListener.LogInDone(NOT_SUCCESS, result.response.response_description);
				}
			} else {// time out
				if(mLoginListener != null)
					mLoginListener.LogInDone(NOT_SUCCESS, mContext.getString(R.string.wording_timeout));
			}
		}
	}

	/** Sign in with Caldavan account */
	public void SignInWithUsrPass(String usr, String pass) {
		// The password stays in memory only. getPassword re-reads preferences and so returns the
		// empty string stored below.
		username = usr;
		password = pass;

		sharedPrefs.edit().putString("username", usr).commit();
		sharedPrefs.edit().putString("password", "").commit(); // not kept: the firmware check then sends the token
		// Started with execute(), so it uses AsyncTask's default executor, which is serial from
		// Honeycomb on and queues behind other tasks started the same way.
		new SignInAccount().execute(usr, pass, getSerialNumber());
		// startLogIn is called after execute returns. When this method is called on the main
		// thread, startLogIn still fires before LogInDone, because onPostExecute is posted to the
		// main thread.
		if(mLoginListener != null)
			mLoginListener.startLogIn();
	}
	
	public void SignInWithFacebook(FBProfile fb_profile) 
	{
		// A Facebook account is keyed by its primary e-mail and has no password. The profile is
		// sent as JSON.
		username = fb_profile.primary_email;
		password = "";

		sharedPrefs.edit().putString("username", fb_profile.primary_email).commit();
		sharedPrefs.edit().putString("password", password).commit();
		new SignInFacebook().execute(fb_profile.primary_email, getSerialNumber(), fb_profile.toJSONString());
		if(mLoginListener != null)
			mLoginListener.startLogIn();
	}

	/**
	 * Calls the same service method as SignUpFacebook. The two differ only in the listener they
	 * report to and in SignUpFacebook saving the username and password again on success.
	 */
	private class SignInFacebook extends AsyncTask<String, Void, ReturnSignInService> {

		@Override
		protected ReturnSignInService doInBackground(String... params) {

			WL_Location location = new WL_Location(mContext);
			return WebserviceToAzure1.FacebookSignInSignUp(params[0], params[1], location.getLatitude(), location.getLongtitude(),params[2]);
		}

		@Override
		protected void onPostExecute(ReturnSignInService result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.response.response_code.equals("0000")) {
					token = result.result.token;
					if (!result.result.resListPairing.isEmpty())
						pair_id = result.result.resListPairing.get(0).id;
					user_id = result.result.profile.id;
					user_created_at = result.result.profile.created_at;
					
					if( result.result.profile != null )
					{
						SavePreference.SaveUserProfileToSharePreference(mContext, result.result.profile, false); 
						link_avatar = result.result.profile.avatar;
						if( !link_avatar.contains("http") )
							link_avatar = "http://blob.example/avatar/"+link_avatar;
						
						isDev = result.result.profile.isDeveloper;
					}
					
					sharedPrefs.edit().putString("token", token).commit();
					sharedPrefs.edit().putLong("pair_id", pair_id).commit();
					sharedPrefs.edit().putBoolean("is_login", true).commit();
					sharedPrefs.edit().putLong("user_id", user_id).commit();
					sharedPrefs.edit().putString("account_created_at", user_created_at).commit();
					SavePreference.SaveListPairingOfUser(mContext, result.result.resListPairing);
					sharedPrefs.edit().putBoolean("is_developer", isDev).commit();
					
					list_pair_id = SavePreference.GetListPairingIdOfCurrentUser(mContext);
					if(mLoginListener != null)
					{
						mLoginListener.LogInDone(SUCCESS, null);
					}

				} else if(result.response.response_code.equals("0161")){
					if(mLoginListener != null)
						mLoginListener.LogInDone(DEVICE_NOT_FOUND, null);
				} else { // fail response 
					if(mLoginListener != null)
						mLoginListener.LogInDone(NOT_SUCCESS, result.response.response_description);
				}
			} else {// time out
				if(mLoginListener != null)
					mLoginListener.LogInDone(NOT_SUCCESS, mContext.getString(R.string.wording_timeout));
			}
		}
	}
	/**
	 * Ends the session like LogOut, but leaves the serial_number field as it is. Goals are
	 * recomputed from the reset defaults.
	 */
	public void LogOutBackSignIn(){
		
		token = "";
		pair_id = 0;
		user_id = 0;
		list_pair_id = null;
		sharedPrefs.edit().putString("token", "").commit();
		sharedPrefs.edit().putBoolean("is_login", false).commit();
		
		// Resets the profile to fixed defaults. Age becomes 35, while the constructor's default is
		// 25.
		age = 35;
		gender = 1;
		weight = 70;

		height = 1.8f;
		step_goal = 10000;
		distance_goal = Step_Calories_Calulate.DistanceFromStep(gender, height, step_goal);

		calories_goal = (int) Step_Calories_Calulate
				.CaloriesBurnedFromDistance(
						ConvertUnit.ConvertWeightToUS(weight), distance_goal);

		start_day_week = 1; // 1 = Sunday, 2 = Monday;

		// The key is built from the stored username, so it is removed before the general
		// preference clear runs.
		sharedPrefs.edit().remove(SavePreference.KEY_PATH_DISPLAY_IMAGE+getUsername()).commit();
		// Next it clears the preferences, then the activity, heart, session, month-key and sleep
		// caches, so the previous user's data does not stay loaded in memory.
		SavePreference.ClearPreference(mContext);
		FactoryActivity_data.ClearCache();
		FactoryHeart_data.ClearCache();
		FactorySession.ClearCacheConclusion();
		FactoryKeyMonthData.Clear();
		FactorySleep.ClearCache();
		
		CloseSessionFB();
	}
	/**
	 * Same as LogOutBackSignIn, but it also blanks serial_number and sets the distance and calorie
	 * goals to fixed numbers instead of computing them.
	 */
	public void LogOut(){
		
		token = "";
		pair_id = 0;
		user_id = 0;
		list_pair_id = null;
		serial_number = "";
		sharedPrefs.edit().putString("token", "").commit();
		sharedPrefs.edit().putBoolean("is_login", false).commit();
		
		age = 35;
		gender = 1;
		weight = 70;

		height = 1.8f;
		step_goal = 10000;
		distance_goal = 7055f;

		calories_goal = 307;

		start_day_week = 1; // 1 = Sunday, 2 = Monday;
		
		sharedPrefs.edit().remove(SavePreference.KEY_PATH_DISPLAY_IMAGE+getUsername()).commit();
		SavePreference.ClearPreference(mContext);
		FactoryActivity_data.ClearCache();
		FactoryHeart_data.ClearCache();
		FactorySession.ClearCacheConclusion();
		FactoryKeyMonthData.Clear();
		FactorySleep.ClearCache();
		
		CloseSessionFB();
	}
	/**
	 * Only closes a Facebook session that exists and is open, clearing its stored token
	 * information.
	 */
	private void CloseSessionFB(){
		Session sessionFB = Session.getActiveSession();
		if(sessionFB != null && sessionFB.isOpened())
			sessionFB.closeAndClearTokenInformation();
	}
	/** Sign up with Caldavan account */
	public void SignUp(String usr, String pass, boolean isSubNumber) {

		// Unlike sign-in, nothing is saved before the call. The username and an empty password are
		// saved only when the server answers "0000". isSubNumber is sent as "1" or "0".
		username = usr;
		password = pass;
		new SignUpAccount().execute(usr, pass, getSerialNumber(), isSubNumber ? "1":"0");
		if(mRegisListener != null)
			mRegisListener.startRegister();
	}
	public void SignUpWithFacebook(FBProfile fb_profile)
	{
		// Saved before the call, as in SignInWithFacebook.
		username = fb_profile.primary_email;
		password = "";

		sharedPrefs.edit().putString("username", fb_profile.primary_email).commit();
		sharedPrefs.edit().putString("password", password).commit();
		
		new SignUpFacebook().execute(fb_profile.primary_email, getSerialNumber(), fb_profile.toJSONString());
		if(mRegisListener != null)
			mRegisListener.startRegister();
	}
	private class SignUpFacebook extends AsyncTask<String, Void, ReturnSignInService>
	{
		@Override
		protected ReturnSignInService doInBackground(String... params) 
		{
			WL_Location location = new WL_Location(mContext);
			return WebserviceToAzure1.FacebookSignInSignUp(params[0], params[1], location.getLatitude(), location.getLongtitude(),params[2]);
		}

		@Override
		protected void onPostExecute(ReturnSignInService result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.response.response_code.equals("0000")) {
					token = result.result.token;
					if (!result.result.resListPairing.isEmpty())
						pair_id = result.result.resListPairing.get(0).id;
					user_id = result.result.profile.id;
					user_created_at = result.result.profile.created_at;
					
					if( result.result.profile != null )
					{
						SavePreference.SaveUserProfileToSharePreference(mContext, result.result.profile, false); 
						link_avatar = result.result.profile.avatar;
						if( !link_avatar.contains("http") )
							link_avatar = "http://blob.example/avatar/" + link_avatar;
						
						isDev = result.result.profile.isDeveloper;
					}

					// Username and the empty password are written again on success, repeating what
					// SignUpWithFacebook saved before the call.
					sharedPrefs.edit().putString("username", username).commit();
					sharedPrefs.edit().putString("password", password).commit();
					sharedPrefs.edit().putString("token", token).commit();
					sharedPrefs.edit().putLong("pair_id", pair_id).commit();
					sharedPrefs.edit().putBoolean("is_login", true).commit();
					sharedPrefs.edit().putLong("user_id", user_id).commit();
					sharedPrefs.edit().putString("account_created_at", user_created_at).commit();
					sharedPrefs.edit().putBoolean("is_developer", isDev).commit();
					SavePreference.SaveListPairingOfUser(mContext, result.result.resListPairing);
					list_pair_id = SavePreference.GetListPairingIdOfCurrentUser(mContext);
					
					if(mRegisListener != null)
						mRegisListener.RegisterDone(SUCCESS, null);

				} else if(result.response.response_code.equals("0161")){
					if(mRegisListener != null)
						mRegisListener.RegisterDone(DEVICE_NOT_FOUND, null);
				} else {
					if(mRegisListener != null)
						mRegisListener.RegisterDone(NOT_SUCCESS, result.response.response_description);
				}
			} else {
				if(mRegisListener != null)
					mRegisListener.RegisterDone(NOT_SUCCESS, mContext.getString(R.string.wording_timeout));
			}
		}
		
	}

	/**
	 * This class's own username field shadows the outer one, which is why the outer field is
	 * reached through WLG_Account.this below. Both hold the value passed to SignUp.
	 */
	private class SignUpAccount extends AsyncTask<String, Void, ReturnSignInService> {

		String is_subscibe, username;

		@Override
		protected ReturnSignInService doInBackground(String... params) {
			// These fields are set in doInBackground and read in onPostExecute; AsyncTask runs
			// them in that order and makes the values visible across threads.
			is_subscibe = params[3];
			username = params[0];
			WL_Location location = new WL_Location(mContext);

			return WebserviceToAzure1.SignUp(username, params[1], params[2], is_subscibe, location.getLatitude(), location.getLongtitude());
		}

		@Override
		protected void onPostExecute(ReturnSignInService result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.response.response_code.equals("0000")) {
					token = result.result.token;
					if (!result.result.resListPairing.isEmpty())
						pair_id = result.result.resListPairing.get(0).id;
					user_id = result.result.profile.id;
					user_created_at = result.result.profile.created_at;
					
					if( result.result.profile != null )
					{
						SavePreference.SaveUserProfileToSharePreference(mContext, result.result.profile, false); 
						link_avatar = result.result.profile.avatar;
						if( !link_avatar.contains("http") )
							link_avatar = "http://blob.example/avatar/" + link_avatar;
						isDev = result.result.profile.isDeveloper;
					}
					
					sharedPrefs.edit().putString("username", WLG_Account.this.username).commit();
					sharedPrefs.edit().putString("password", "").commit(); // not kept, as at sign-in
					sharedPrefs.edit().putString("token", token).commit();
					sharedPrefs.edit().putLong("pair_id", pair_id).commit();
					sharedPrefs.edit().putBoolean("is_login", true).commit();
					sharedPrefs.edit().putLong("user_id", user_id).commit();
					sharedPrefs.edit().putString("account_created_at", user_created_at).commit();
					sharedPrefs.edit().putBoolean("is_developer", isDev).commit();
					SavePreference.SaveListPairingOfUser(mContext, result.result.resListPairing);
					list_pair_id = SavePreference.GetListPairingIdOfCurrentUser(mContext);
					// The subscription choice is stored per user under "is_subscribe_" followed by
					// the username, holding "1" or "0".
					sharedPrefs.edit()
							.putString("is_subscribe_" + username, is_subscibe).commit();
					if(mRegisListener != null)
						mRegisListener.RegisterDone(SUCCESS, null);

				} else if(result.response.response_code.equals("0161")){
					if(mRegisListener != null)
						mRegisListener.RegisterDone(DEVICE_NOT_FOUND, null);
				} else {
					if(mRegisListener != null)
						mRegisListener.RegisterDone(NOT_SUCCESS, result.response.response_description);
				}
			} else {// time out
				if(mRegisListener != null)
					mRegisListener.RegisterDone(NOT_SUCCESS, mContext.getString(R.string.wording_timeout));
			}
		}
	}
	/** Request a password reset for the given e-mail from service */
	public void ResetPassword(String email) {
		// The result goes to LoginListener.forgotPassOK, so only the login listener slot hears
		// about it.
		new ResetPasswordTask().execute(email);
	}

	private class ResetPasswordTask extends AsyncTask<String, Void, ResponseService> {

		@Override
		protected ResponseService doInBackground(String... params) {

			return WebserviceToAzure1.ResetPassword(params[0]);
		}

		@Override
		protected void onPostExecute(ResponseService result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.response_code.equals("0000")) {
					if(mLoginListener != null)
						mLoginListener.forgotPassOK(SUCCESS, null);
				} else {
					if(mLoginListener != null)
						mLoginListener.forgotPassOK(NOT_SUCCESS, result.response_description);
				}
			} else {
				if(mLoginListener != null)
					mLoginListener.forgotPassOK(NOT_SUCCESS, mContext.getString(R.string.wording_timeout));
			}
		}
	}

	/** Call web-service to update user's profile */
	public void UpdateProfile(int unit, String subscribe, WLG_Profile profile,long timezone) {
		// Runs on the thread pool, so it does not wait behind tasks started with execute(). The
		// outcome is only logged; no listener is told.
		UpdateProfilePara para = new UpdateProfilePara();
		para.username = getUsername();
		para.token = getToken();
		para.unit = unit;
		para.isSubscribe = subscribe;
		para.profile = profile;
		para.timezone = timezone;
		new UpdateUserProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, para);
	}

	private class UpdateUserProfileTask extends AsyncTask<UpdateProfilePara, Void, Boolean> {

		@Override
		protected Boolean doInBackground(UpdateProfilePara... params) {

			try {
				JSONObject json = new JSONObject();
				json.put("firstname", params[0].profile.name);
				json.put("lastname", params[0].profile.last_name);
				// Gender 1 is sent as "m"; any other value is sent as "f".
				json.put("gender", params[0].profile.gender == 1 ? "m" : "f");
				json.put("birthday", params[0].profile.getBirthDay());
				json.put("unit", params[0].unit);
				json.put("height", params[0].profile.height);
				json.put("weight", params[0].profile.weight);
				json.put("country", params[0].profile.country);
				json.put("nationality", params[0].profile.nationality);
				json.put("subscribe", params[0].isSubscribe);
				json.put("timezone", params[0].timezone);

				return WebserviceToAzure1.UpdateUserProfile(params[0].username, params[0].token, json.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only after a JSONException, and reports failure.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == true) {
				Util.DEBUG_LOG("Update complete.");
			} else {
				Util.DEBUG_LOG("Update fail.");
			}

		}
	}

	/** Check caldavan profile in server to update in mobile */
	public void CheckUserProfile() {
		// Passes the username and token fields directly rather than the getters, so it uses
		// whatever was last loaded into memory. A fixed timestamp string is passed as the third
		// argument.
		new CheckUserProfileTask().execute(username, token, "2000-01-01 00:00:00");
	}

	public interface CheckProfileServerListener {
		public void onDownloadProfileComplete(WLG_Profile profile);

		public void onAuthenError();
	}

	private class CheckUserProfileTask extends
			AsyncTask<String, Void, ReturnCheckUserProfileService> {

		@Override
		protected ReturnCheckUserProfileService doInBackground(String... params) {

			return WebserviceToAzure1.CheckUserProfile(params[0], params[1],
					params[2]);
		}

		@Override
		protected void onPostExecute(ReturnCheckUserProfileService result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Here the success code is "0001", not "0000" as elsewhere. Any other code, a
					// null reply, or a NullPointerException while reading the reply all report a
					// null profile.
					if (result.response.response_code
							.equals("0001")) {
						if(mDownloadProfileListener != null)
							mDownloadProfileListener.onDownloadProfileComplete(result.profile);
					} else {
						if(mDownloadProfileListener != null)
							mDownloadProfileListener.onDownloadProfileComplete(null);
					}
				} else {
					if(mDownloadProfileListener != null)
						mDownloadProfileListener.onDownloadProfileComplete(null);
				}
			} catch (NullPointerException e) {
				if(mDownloadProfileListener != null)
					mDownloadProfileListener.onDownloadProfileComplete(null);
			}
		}
	}

	/** Check new firmware in Server */
	public void CheckNewFirmware() {

		// executeOnExecutor only exists from API 11, so below that level nothing runs and no
		// listener is called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CheckAvailableFirmware().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getUsername(), getPassword(), getSerialNumber(), getFirmwareVersion(), getToken());
		}
	}
	/**
	 * Same check, but with a caller-supplied firmware version instead of the stored
	 * fwversion_device.
	 */
	public void CheckNewFirmware(String ver) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CheckAvailableFirmware().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getUsername(), getPassword(), getSerialNumber(), ver, getToken());
		}
	}
	public interface CheckFirmwareUpdateListener {
		public void onAuthFail();
		public void onHaveNewFirmware(boolean hasNewFW, WLG_Firmware firm);
		public void onTimeOutCheck();
	}

	private class CheckAvailableFirmware extends
			AsyncTask<String, Void, Integer> {
		/**
		 * Set only by a "0000" reply and read by onPostExecute; otherwise it stays null.
		 */
		WLG_Firmware firm;
		@Override
		protected Integer doInBackground(String... params) {
			// Result codes are 0 for no update to offer, 1 for update available, and 3 for no
			// reply. A non-"0000" reply or any exception also leaves 0.
			Integer isHaveNewFirmware = 0;
			try {
				String s1 = params[0]; // username
				String s2 = params[1]; // password
				String s3 = params[2]; // serial
				String s4 = params[3]; // version
				String s5 = params[4]; // token
				
				ReturnCheckFirmware ret = WebserviceToAzure1.DownloadLinkFirmware(s1, s2, s3, s4, s5);
				
				if(ret != null)					
				{					
					if(ret.response.response_code.equals("0000"))						
					{
						firm = ret.firmware;
						// An unknown current version, meaning the stored default "0.0.0" or "N/A",
						// never offers an update. For a developer account, a server version equal
						// to the current one gives 0. Every other "0000" reply counts as new
						// firmware; for example, a normal user on "1.9.0" with the server also at
						// "1.9.0" gets 1.
						if(params[3].equals("0.0.0") || params[3].equals("N/A"))
							isHaveNewFirmware = 0;
						else if(isDeveloper() && ret.firmware.version.equals(params[3]))
							isHaveNewFirmware = 0;
						else		
							isHaveNewFirmware = 1;
					}				
				} else	{// time out
					isHaveNewFirmware = 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isHaveNewFirmware;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both 0 and 1 hand over firm, which is null when the reply was not "0000". Any other
			// code, here only 3, goes to onTimeOutCheck.
			switch (result) {
			case 0:
				if(mCheckFirmwareListener != null)
					mCheckFirmwareListener.onHaveNewFirmware(false, firm);
				break;
			case 1:	//have new firmware
				if(mCheckFirmwareListener != null)
					mCheckFirmwareListener.onHaveNewFirmware(true, firm);
				break;
			default:
				if(mCheckFirmwareListener != null)
					mCheckFirmwareListener.onTimeOutCheck();
				break;
			}
		}
	}

	/** Update avatar to web-service. The path image selected from local device */
	public void UploadAvatar(String path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new UploadAvatar().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, getUsername(), getToken(), path);
		}
	}

	public interface AvatarListener {
		public void onUploadAvatar(int isSuccess);
		public void onDownloadAvatar(boolean isSuccess, Bitmap avatar);
	}
	private class UploadAvatar extends
			AsyncTask<String, Void, ResponseService> {

		@Override
		protected ResponseService doInBackground(String... params) {

			// A path that cannot be decoded returns null, which the listener sees the same way as
			// no reply.
			Bitmap bmp = BitmapFactory.decodeFile(params[2]);
			if (bmp == null)
				return null;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Re-encodes the image as full-quality JPEG and sends it as Base64 text, whatever the
			// original file format was.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();

			String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
			return WebserviceToAzure1.UploadAvatar(params[0], params[1], encoded);
		}

		@Override
		protected void onPostExecute(ResponseService result) {
			super.onPostExecute(result);

			// Reports 1 for success, 0 for a failure code, and DEVICE_NOT_FOUND (3) when there was
			// no reply or no decodable image.
			if (result != null) {
				if (result.response_code.equals("0000")) {
					if(mAvatarListener != null)
						mAvatarListener.onUploadAvatar(1);

				} else {
					if(mAvatarListener != null)
						mAvatarListener.onUploadAvatar(0);
				}
			} else {
				if(mAvatarListener != null)
					mAvatarListener.onUploadAvatar(DEVICE_NOT_FOUND);
			}

		}
	}
	/**
	 * The pair id comes from the stored preference. The outcome is only logged.
	 */
	public void UpdateMobile(MobileInfo info) {
		UpdateMobilePara para = new UpdateMobilePara();
		para.username = getUsername();
		para.token = getToken();
		para.pair_id = getPair_id();
		para.Mobile = info;
		new UpdateMobileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, para);
	}
	

	
	private class UpdateMobileTask extends AsyncTask<UpdateMobilePara, Void, Boolean> {

		@Override
		protected Boolean doInBackground(UpdateMobilePara... params) {

			try {
				JSONObject json = new JSONObject();
				json.put("mobile_name", params[0].Mobile.mobile_name);
				json.put("brand", params[0].Mobile.mobile_brand);
				json.put("os", params[0].Mobile.mobile_os);
				json.put("details", params[0].Mobile.mobile_detail);
				json.put("mobile_os_version",params[0].Mobile.mobile_os_version);
				json.put("current_app_version", params[0].Mobile.mobile_app_version);
				// The push registration id is read from preferences at send time, not taken from
				// MobileInfo.
				json.put("device_token", SavePreference.GetGCM_RegistrationID(mContext));
				return WebserviceToAzure1.UpdateMobileInfo(params[0].username, params[0].token, params[0].pair_id, json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == true) {
				Util.DEBUG_LOG("Update Mobile complete.");
			} else {
				Util.DEBUG_LOG("Update Mobile fail.");
			}

		}
	}

	/**
	 * Sends the device settings under the stored pair id. The outcome is only logged.
	 */
	public void UpdateDevice(WLG_Device device) {
		UpdateDeviceInfoPara para = new UpdateDeviceInfoPara();
		para.username = getUsername();
		para.token = getToken();
		para.pair_id = getPair_id();
		para.device = device;
		new UpdateDeviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, para);
	}

	private class UpdateDeviceTask extends AsyncTask<UpdateDeviceInfoPara, Void, Boolean> {

		@Override
		protected Boolean doInBackground(UpdateDeviceInfoPara... params) {

			try {
				JSONObject json = new JSONObject();
				json.put("serial_number", params[0].device.serailNumber);
				json.put("device_name", params[0].device.deviceName);
				json.put("model", params[0].device.model);
				json.put("hardware_version", params[0].device.getHW_Version());
				json.put("firmware_version", params[0].device.getFW_Version());
				json.put("bootloader_version", params[0].device.getBL_Version());
				// The auto mode boolean is sent as 1 or 0.
				json.put("auto_mode", params[0].device.AUTOMODE ? 1 : 0);
				json.put("time_format", params[0].device.TIMEFORMAT);
				json.put("time_display", params[0].device.TIMEDISPLAY);
				json.put("startday_of_week", params[0].device.STARTDAYOFWEEK);
				json.put("session_indicator", params[0].device.SESSIONINDICATOR);
				// The pair id is sent as text here, while UpdateMobileInfo receives it as a long.
				return WebserviceToAzure1.UpdateDeviceInfo(params[0].username, params[0].token, params[0].pair_id	+ "",json.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == true) {
				Util.DEBUG_LOG("Update device complete.");
			} else {
				Util.DEBUG_LOG("Update device fail.");
			}
		}
	}

	/**
	 * ************************** CALDAVAN LIVE ***************************
	 **/

	public interface LiveListener {
		public void onAvailableData(ArrayList<LiveFriend> listFriendScore, boolean isNeedRefresh, boolean isNeedRequestFriend, float ping);
		public void onTimeout();
		public void onStartLiveDone(boolean isSuccess, ArrayList<LiveFriend> listFriend);
	}
	public interface LiveFriendListener{
		public void onAddFriendDone(boolean isSuccess);
		public void onUnFriendDone(boolean isSuccess, long user_id);
		public void onAcceptFriendDone(boolean isSuccess);
		public void onGetAllUser(boolean isSuccess, ArrayList<LiveFriend> listUser);
		public void onGetFriendDone(boolean isSuccess,  ArrayList<LiveFriend> listUser);
		public void onInviFriendDone(boolean isSuccess);
		public void onTimeout();
		public void onStartLiveDone(boolean isSuccess, ArrayList<LiveFriend> listFriend);	
	}
	public void StartLive(){

		new LiveStartPush().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private class LiveStartPush extends AsyncTask<Integer, Void, ReturnStartLive> {

		@Override
		protected ReturnStartLive doInBackground(Integer... params) {
			WL_Location location = new WL_Location(mContext);
			// Sends the username, token and current location to the live start endpoint, building
			// a new HttpPost on each call.
			return WebserviceLIVE.StartLive(new HttpPost("https://live.example/start"), getUsername(), getToken(), location.getLatitude(), location.getLongtitude());
		}

		@Override
		protected void onPostExecute(ReturnStartLive result) {
			super.onPostExecute(result);
			boolean isRes = false;
			if(result != null) {
				////////////////REFRESH RATE
				if(result.mobile_to_server_refresh_rate_ms>0){
					// Server refresh rates are taken only when positive, then capped and
					// persisted. For example, 90000 ms becomes 60000, while 0 leaves the previous
					// rate in place.
					Caldavan_data.mobile_server_refresh_rate_ms = result.mobile_to_server_refresh_rate_ms;
					if(Caldavan_data.mobile_server_refresh_rate_ms>60_000)
						Caldavan_data.mobile_server_refresh_rate_ms = 60_000;

					SavePreference.SaveMobileToServerRate_MS(mContext, Caldavan_data.mobile_server_refresh_rate_ms);
				}

				if(result.mobile_to_watch_refresh_rate_ms>0){
					// The watch-to-mobile rate is capped at 30000 ms the same way.
					Caldavan_data.watch_mobile_refresh_rate_ms = result.mobile_to_watch_refresh_rate_ms;
					if(Caldavan_data.watch_mobile_refresh_rate_ms>30_000)
						Caldavan_data.watch_mobile_refresh_rate_ms = 30_000;

					SavePreference.SaveWatchToMobileRate_MS(mContext, Caldavan_data.watch_mobile_refresh_rate_ms);
				}

				// When the reply carries a weekly title, it is written into a static field of
				// LiveFragment.
				if(result.weekly_live_title!=null)
					LiveFragment.title_weekly = result.weekly_live_title;

				////////////////RESPONSE
				if( result.response.response_code.equals("0000") )
					isRes = true;

				// The list from the reply is passed whether or not the code was "0000". A null
				// reply produces no callback at all.
				if(result.listUser != null){
					if(mLiveListener != null)
						mLiveListener.onStartLiveDone(isRes, result.listUser);
				}
				else{
					if(mLiveListener != null)
						mLiveListener.onStartLiveDone(isRes, null);	
				}	
			}

		}
	}

	/**
	 * Sent as strings in the order steps, count, connected flag ("1" or "0"), heart rate, together
	 * with the stored user id.
	 */
	public void SyncTop7(int stepsNow, int heartrate, boolean isConnected, int count){
		new LiveSyncTOP7().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + stepsNow, "" + count ,  isConnected ? "1":"0", "" + heartrate);
	}
	private class LiveSyncTOP7 extends AsyncTask<String, Void, ReturnSyncLive> {

		@Override
		protected ReturnSyncLive doInBackground(String... params) {
			// Ping is the round-trip time of the sync call in seconds; for example, 250 ms elapsed
			// gives 0.25.
			long mill = System.currentTimeMillis();
			ReturnSyncLive ret = WebserviceLIVE.SyncLiveTopScore(getUserID(), params[0], params[1], params[2], params[3]);
			if(ret != null)
				ret.ping = ((float)(System.currentTimeMillis() - mill))/((float)(1000));

			return ret;
		}

		@Override
		protected void onPostExecute(ReturnSyncLive result) {
			super.onPostExecute(result);

			// A null reply is reported through onTimeout instead of onAvailableData.
			if(result != null){
				if(mLiveListener != null)
					mLiveListener.onAvailableData(result.listFriendScore, result.isNeedRefresh, result.isNeedRequestFriend, result.ping);
			}
			else{
				if(mLiveListener != null)
					mLiveListener.onTimeout();
			}
		}
	}

	public void AddfriendLive(long friend_id){
		new LiveAddFriend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friend_id);
	}
	private class LiveAddFriend extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			// The Boolean returned by the service is passed straight to onAddFriendDone.
			return WebserviceLIVE.AddFriendLive(getUsername(), getToken(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(mLiveFriendListener != null)
				mLiveFriendListener.onAddFriendDone(result);
		}
	}

	public void UnfriendLive(long friend_id){
		new LiveUnFriend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friend_id);
	}
	private class LiveUnFriend extends AsyncTask<Long, Void, Boolean> {
		
		/**
		 * Remembers which friend was removed, because the Boolean result alone cannot tell the
		 * listener. It shadows the outer user_id field.
		 */
		long user_id;

		@Override
		protected Boolean doInBackground(Long... params) {
			user_id = params[0];
			return WebserviceLIVE.UnFriendLive(getUsername(), getToken(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(mLiveFriendListener != null)
				mLiveFriendListener.onUnFriendDone(result, user_id);
		}
	}

	public void AcceptfriendLive(long friend_id){
		new LiveAcceptFriend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friend_id);
	}
	private class LiveAcceptFriend extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			// Accepts a pending friend; the Boolean result goes straight to onAcceptFriendDone.
			return WebserviceLIVE.AcceptFriendLive(getUsername(), getToken(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(mLiveFriendListener != null)
				mLiveFriendListener.onAcceptFriendDone(result);
		}
	}

	public void GetFriendLive(String emailList){
		new LiveGetFriend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailList);
	}
	private class LiveGetFriend extends AsyncTask<String, Void, ReturnStartLive> {

		@Override
		protected ReturnStartLive doInBackground(String... params) {
			// The e-mail list is forwarded as one string together with the stored user id.
			return WebserviceLIVE.GetFriend(getUsername(), getToken(), params[0], getUserID());
		}

		@Override
		protected void onPostExecute(ReturnStartLive result) {
			super.onPostExecute(result);

			// The listener is called even without a reply, in that case with false and a null
			// list.
			boolean isRes = false;
			if(result != null){
				if(result.response.response_code.equals("0000"))
					isRes = true;
			}

			if(mLiveFriendListener != null)
				mLiveFriendListener.onGetFriendDone(isRes, result != null ? result.listUser : null);

		}
	}

	public void InviteFriendLive(String email){
		new LiveInviteFriend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
	}
	private class LiveInviteFriend extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Invites by e-mail; the Boolean result goes straight to onInviFriendDone.
			return WebserviceLIVE.InviteLive(getUsername(), getToken(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(mLiveFriendListener != null)
				mLiveFriendListener.onInviFriendDone(result);
		}
	}

	/**************************** Getter ******************************/
	
	public void setDeveloperMode(boolean is){
		// Not persisted, so it resets when a new instance is created.
		isDeveloperMode = is;
	}

	public boolean getIsDeveloperMode(){
		return isDeveloperMode;
	}

	public boolean isDeveloper() {
		
		 // Re-reads is_developer so that a flag saved at sign-in is seen. CheckAvailableFirmware
		 // calls this from a background thread.
		 isDev = sharedPrefs.getBoolean("is_developer", false);
		 return isDev;
	}

	public String getUsername() {
		// Like the other getters here, it re-reads preferences and overwrites the field, so
		// preferences are the source of truth.
		username = sharedPrefs.getString("username", "");
		return username;
	}

	public String getPassword() {
		// Returns what is stored, which sign-in and sign-up set to the empty string.
		password = sharedPrefs.getString("password", "");
		return password;
	}

	public String getToken() {
		token = sharedPrefs.getString("token", "");
		return token;
	}

	public long getPair_id() {
		pair_id = sharedPrefs.getLong("pair_id", 0);
		return pair_id;
	}
	public void setDemoAccount(){
		// A pair id of 0 marks the demo account. isDemoAccount tests exactly that, and
		// getListPairingBewareNull then keeps this one-element list holding 0.
		pair_id = 0;
		list_pair_id = new long[1];
		list_pair_id[0] = 0;
		sharedPrefs.edit().putLong("pair_id", pair_id).commit();
	}
	public boolean isDemoAccount(){
		// A session with no saved pairing also reads as demo, since the stored default is 0.
		pair_id = sharedPrefs.getLong("pair_id", 0);
		return pair_id==0?true:false;
	}
	public String getUserCreatedTime() {
		// Falls back to a fixed creation time when none was saved.
		user_created_at = sharedPrefs.getString("account_created_at", "2014-01-01 00:00:00");
		return user_created_at;
	}

	public long getUserID() {
		user_id = sharedPrefs.getLong("user_id", 0);
		return user_id;
	}
	
	public long[] getListPairingBewareNull(){
		// Uses the pair_id field without re-reading it. When it is nonzero, the list is reloaded
		// from preferences; when it is 0, the in-memory list is returned as is, which is null
		// after log-out.
		if(pair_id != 0)
			list_pair_id = SavePreference.GetListPairingIdOfCurrentUser(mContext);
		return list_pair_id;
	}
	
	public void ClearAutoSignIn(){
		// Only clears the auto sign-in flag; the token and other stored values stay.
		sharedPrefs.edit().putBoolean("is_login", false).commit();
	}
	
	public float getHeight() {
		height = sharedPrefs.getFloat("height_user", 1.8f);
		return height;
	}

	public float getWeight() {
		weight = sharedPrefs.getFloat("weight_user", 70.0f);
		return weight;
	}
	public int getAge() {
		age = sharedPrefs.getInt("age_user", 25);
		return age;
	}

	public int getGender() {
		// Any stored text other than exactly "Male" gives 0.
		gender = sharedPrefs.getString("sex_user", "Male").equals("Male") ? 1:0;
		return gender;
	}

	public int getStepGoal()
	{
		step_goal = sharedPrefs.getInt("goal_user", 10000);
		// A stored goal of zero or below is replaced by 10000 in memory only; the preference is
		// not rewritten.
		if( step_goal<=0 ) step_goal = 10_000; //abnormal
		return step_goal;
	}
	public float getDistanceGoal() {
		// These calls refresh the fields from preferences first, since DistanceFromStep is fed the
		// fields.
		getStepGoal();
		getGender();
		getHeight();
		distance_goal = Step_Calories_Calulate.DistanceFromStep(gender, height, step_goal);
		return distance_goal;
	}

	public int getCaloriesGoal() {
		getWeight();
		getDistanceGoal();
		// getDistanceGoal runs twice, once before this line for its effect on the fields and once
		// for the argument. The weight is converted to US units and the result is truncated to an
		// int.
		calories_goal = (int) Step_Calories_Calulate.CaloriesBurnedFromDistance(ConvertUnit.ConvertWeightToUS(weight), getDistanceGoal());
		return calories_goal;
	}

	public int getStartDayWeek(){
		start_day_week = sharedPrefs.getInt("startday_device", 1);
		return start_day_week;
	}

	public String getSerialNumber(){
		serial_number = sharedPrefs.getString("serial_number", "");
		return serial_number;
	}
	public String getFirmwareVersion(){
		
		// Version string of the connected device as stored under fwversion_device, or "0.0.0" when
		// none is stored.
		firmware_version = sharedPrefs.getString("fwversion_device", "0.0.0");
		return firmware_version;
	}
	
	public boolean isFirmwareSuuportSyncWithHR_V()
	{			
		int versionMajor = 0;
		int versionMinor = 0;
		try 
		{
			firmware_version = sharedPrefs.getString("fwversion_device", "0.0.0");
			String[] VER = firmware_version.split("\\.");
			versionMajor = Integer.parseInt(VER[0]);		
			versionMinor = Integer.parseInt(VER[1]);						
			// Major 1 needs minor 9 or more, and major 2 or above always passes. "1.9.0" and
			// "1.12.3" pass, while "1.8.5" and the default "0.0.0" fail. A version with fewer than
			// two parts throws and lands in the catch below.
			if(versionMajor >= 1 && versionMinor>=9 )
				return true;
			else if(versionMajor >=2 )
				return true;
			else
				return false;	
		}
		catch (Exception e) 
		{
			// an unparsable version is treated as supported
			return true;
		}		
	}
	public boolean isFirmwareSuuportLIVE_Protocal2()
	{			
		int versionMajor = 0;
		int versionFix = 0;
		try 
		{
			firmware_version = sharedPrefs.getString("fwversion_device", "0.0.0");
			String[] VER = firmware_version.split("\\.");
			versionMajor = Integer.parseInt(VER[0]);	
			versionFix = Integer.parseInt(VER[2]);						
			// Major 2 needs a fix number of 2 or more or a nonzero minor, and major 3 or above
			// passes. "2.0.2" and "2.1.0" pass, "2.0.1" fails, and "3.0.0" passes through the
			// second branch.
			if(versionMajor >= 2 && (versionFix>=2 || Integer.parseInt(VER[1])>0) )
				return true;
			else if(versionMajor >=3 )
				return true;
			else
				return false;	
		}
		catch (Exception e) 
		{
			// A version without three numeric parts, such as "2.1", counts as unsupported here,
			// unlike the heart-rate check, which returns true on a parse failure.
			return false;
		}		
	}
	
	public String getlinkAvatar() {
		// Set only by a successful sign-in or sign-up in this instance; it is empty otherwise and
		// SignInDirect does not restore it.
		return link_avatar;
	}
	public String getMacAddress(){
		// The MAC address is stored per serial number, so changing the stored serial changes which
		// address is returned.
		mac_address = SavePreference.GetMacAddressCaldavan(mContext, getSerialNumber());
		return mac_address;
	}
	public void setMacAddress(String mac){
		// Saved under the currently stored serial, so SetSerialNumber must run first for a new
		// device.
		SavePreference.SaveMacAddressCaldavan(mContext, getSerialNumber() ,mac);
	}
}
