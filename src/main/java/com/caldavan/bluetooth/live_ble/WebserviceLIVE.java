/*
 * Wraps a remote live-tracking and friends service in static calls. Each call builds a fresh
 * HttpClient with the shared timeouts from getParamHttp, posts URL-encoded form fields, and parses
 * the JSON reply on the calling thread. Most calls expect a "response" object (status, message,
 * code, api_description) and a "result" object whose "users" array becomes a list of LiveFriend;
 * SyncLiveTopScore instead reads "data", "refresh" and "request" at the top level. List-returning
 * calls return null on any network or parse failure, and the four boolean calls return true only
 * when the response code equals RESULT_SERVICE_OK. No state is shared between calls apart from
 * constants, so no call order is required.
 */
package com.caldavan.bluetooth.live_ble;

import com.caldavan.webservice.response.ResponseService;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the deprecated Apache HttpClient classes used throughout, such as
 * DefaultHttpClient, BasicHttpParams and ConnManagerParams.
 */
@SuppressWarnings("deprecation")
public class WebserviceLIVE 
{
	/**
	 * Milliseconds. getParamHttp applies it both to establishing the connection and to each socket
	 * read, so a stalled server can hold a call for up to 50 s per wait.
	 */
	private static final int TIMEOUT_HTTP = 50000;
    /**
     * Endpoint URLs for the service calls. They are public, so callers can also use them to build
     * the HttpPost that StartLive, GetFriendOfFriend and GetFriendRequeust take as a parameter.
     */
    public static final String live_syncTopScore_url 			= "https://api.tracker-service.example/synctop";
    public static final String live_getFriend_url 			 	= "https://api.tracker-service.example/get/friends";
    public static final String live_getranking_url 				= "https://api.tracker-service.example/get/ranking";
    public static final String live_searchuser_url   			= "https://api.tracker-service.example/find/friend";
    public static final String live_lookaround_url   			= "https://api.tracker-service.example/list/lookaround";
    public static final String live_addFriend_url    			= "https://api.tracker-service.example/add/friend";
    public static final String live_acceptFriend_url 			= "https://api.tracker-service.example/accept/friend";
    public static final String live_unFriend_url     			= "https://api.tracker-service.example/unfriend";
    public static final String live_invite_url       			= "https://api.tracker-service.example/invice";
    /**
     * Key of the envelope object whose four fields are copied into a ResponseService by every call
     * except SyncLiveTopScore.
     */
    private static final String TAG_RESPONSE                 	= "response";
    public static final String live_synclive_url     			= "https://api.tracker-service.example/sync";
    public static final String live_listUser_url     			= "https://api.tracker-service.example/list/users";

    /**
     * Fields of the "response" envelope. Each is read with getString, so a reply missing any one
     * of them makes the whole call fail.
     */
    private static final String TAG_RESPONSE_STATUS          	= "status";
    private static final String TAG_RESPONSE_MESSAGE         	= "message";
    private static final String TAG_RESPONSE_CODE            	= "code";
    private static final String TAG_RESPONSE_DESCRIPTION     	= "api_description";
    /**
     * Key of the payload object. It must exist in the reply but may be JSON null, in which case no
     * user list is parsed.
     */
    private static final String TAG_RESULT                   	= "result";
    /**
     * Keys inside the payload or the sync reply: users holds the user array, settings the refresh
     * rates, data the SyncLiveTopScore score array, and request and refresh its integer flags,
     * where 1 means true.
     */
    public static final String TAG_LIVE_USERS                	= "users";
    public static final String TAG_LIVE_SETTING              	= "settings";
    public static final String TAG_LIVE_DATA                 	= "data";
    public static final String TAG_LIVE_FLAG_REQUEST         	= "request";
    public static final String TAG_LIVE_FLAG_REFRESH         	= "refresh";
     
    /**
     * Optional key in the StartLive payload. It is read with opt, so it may be absent as well as
     * null without failing the call.
     */
    public static final String TAG_LIVE_WEEKLY_MESSAGE       	= "weekly_message";

    /**
     * Values stored in LiveFriend.status. StartLive marks users with ALREADY, GetFriend with NO
     * and GetFriendRequeust with COMMING_REQ_FRIEND, while GetFriendOfFriend and GetListUserAll
     * copy the server's integer unchanged.
     */
    public static final int STATUS_LIVE_FRIEND_NO 			 	= 0;
    public static final int STATUS_LIVE_FRIEND_PENDING_REQ_FRIEND = 1;
    public static final int STATUS_LIVE_FRIEND_COMMING_REQ_FRIEND = 2;
    public static final int STATUS_LIVE_FRIEND_ALREADY 		 	= 3;
    public static final int STATUS_LIVE_FRIEND_WITHOUT_WLG   = -1;
    public static final int STATUS_LIVE_FRIEND_WITHOUT_WLG_INVITED   = -2;

    /**
     * Compared with the response code by String.equals, so only this exact four-character text
     * counts as success; a code of "0" does not match.
     */
    public static final String RESULT_SERVICE_OK			= "0000";
    
     

	/**
	 * Builds new connection settings for each client: 10 s to obtain a connection from the
	 * connection manager, and TIMEOUT_HTTP for both connecting and waiting on socket reads. A new
	 * object is returned each time, so changing one client's params does not affect another.
	 */
	private static HttpParams getParamHttp() 
	{
		HttpParams httpParameters = new BasicHttpParams();
	    ConnManagerParams.setTimeout(httpParameters, 	10000);
	    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_HTTP);
	    HttpConnectionParams.setSoTimeout(httpParameters,  		  TIMEOUT_HTTP);
	    return httpParameters;
	}
	
	
	/**
	 * Posts username, token and position to whatever URL the caller's HttpPost targets. It returns
	 * the envelope, the user list, the refresh rates and the optional weekly message. The caller's
	 * HttpPost is changed, because its entity is replaced with the new form body. Returns null on
	 * any exception, including a missing required key.
	 */
	public static ReturnStartLive StartLive(HttpPost httppost,String username,String token,double lat,double lng)
	{
		ReturnStartLive res = null;
		
		try 
		{
			// A new client per call means no connection state or settings carry over from one
			// request to the next.
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",    token));
			// Concatenation uses Double.toString, so 48.85 is sent as "48.85" but 0.0001 is sent
			// as "1.0E-4"; the server must accept both forms.
			nameValuePairs.add(new BasicNameValuePair("lat",    lat+""));
			nameValuePairs.add(new BasicNameValuePair("lng",      lng+""));
	        // Replaces any entity already on the caller's HttpPost. The constructor declares
	        // UnsupportedEncodingException, which is why that handler exists below.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	        
	        
	        // Blocks until the reply arrives or a timeout from getParamHttp fires. A timeout
	        // surfaces as an IOException, and the method then returns null.
	        HttpResponse response = httpclient.execute(httppost);
	        // EntityUtils decodes the body with the charset named in the reply's Content-Type,
	        // falling back to ISO-8859-1 when none is given.
	        String jresponse= EntityUtils.toString(response.getEntity());
	        // The whole body must be one JSON object. A non-JSON body, such as an HTML error page,
	        // raises JSONException and the method returns null.
	        JSONObject jobj = new JSONObject(jresponse);
	        // The envelope value is fetched as text and parsed again, so it must be JSON object
	        // text.
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            // res exists only once the envelope has parsed. A later exception still discards it,
            // because every catch resets res to null.
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	 = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	 = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		 = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description= jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            // get throws when the key is absent, so "result" must be present. Only a JSON null
            // value skips payload parsing; the status fields stay filled, and this method does not
            // assign listUser.
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	
            	
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	// The list is assigned before users is checked, so a null users array still yields
            	// an empty list.
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     // The users text is parsed into a new JSONArray in the loop condition and
            	     // again for each element. Entries are added in server order: three entries
            	     // are added at indices 0, 1, 2.
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 LiveFriend user = new LiveFriend();            	
		            	 // Every key below is required. One missing field in any element aborts
		            	 // the whole call with null, discarding users already added.
		            	 user.user_id    = OBJ.getLong("user_id");
		            	 user.firstname = OBJ.getString("firstname");
		            	 user.lastname = OBJ.getString("lastname");
		            	 user.avatar   = OBJ.getString("avatar");
		            	 user.weekly_steps    = OBJ.getInt("weekly_steps");
		            	 user.steps = OBJ.getInt("steps");
		            	 user.heartrate = OBJ.getInt("heartrate");
		            	 // Every user returned here is marked as a confirmed friend, whatever
		            	 // status the reply might carry.
		            	 user.status = STATUS_LIVE_FRIEND_ALREADY;
		                 res.listUser.add(user);
		             }
            	}
            	
            	// get also throws if "settings" is absent, so the key must exist. When it is JSON
            	// null, the refresh-rate fields keep their defaults.
            	oftag= jResult.get(TAG_LIVE_SETTING);
            	if(oftag!=JSONObject.NULL)
            	{
            		JSONObject objJsonSetting = new JSONObject(jResult.getString(TAG_LIVE_SETTING));
            		// The server's integers are stored as-is, with no conversion or range check,
            		// into fields named in milliseconds.
            		res.mobile_to_server_refresh_rate_ms = objJsonSetting.getInt("mobile_refresh_rate");
            		res.mobile_to_watch_refresh_rate_ms = objJsonSetting.getInt("watch_refresh_rate");
            		
            	}
            	// opt returns Java null for a missing key and JSONObject.NULL for an explicit
            	// null, hence the double check. Only a present, non-null value sets the title.
            	Object  ob = jResult.opt(TAG_LIVE_WEEKLY_MESSAGE);
            	if(ob!=null && ob!=JSONObject.NULL)
        		    res.weekly_live_title = jResult.getString(TAG_LIVE_WEEKLY_MESSAGE);
            	
            }
		} catch (UnsupportedEncodingException e) {
			// Every handler prints the stack trace and nulls the result.
			// UnsupportedEncodingException and ClientProtocolException must stay before
			// IOException, and all must stay before Exception, or the compiler rejects the
			// unreachable catch.
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		} catch (JSONException e) {
			e.printStackTrace();
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
    
	
	/**
	 * Posts the current user's steps, heart rate, top count and watch state to the top-score
	 * endpoint, and returns the friends' scores plus two flags. Unlike the other calls, it reads
	 * no "response" envelope. Returns null when the network call fails or either flag is missing
	 * or non-integer.
	 */
	public static ReturnSyncLive SyncLiveTopScore(long user_id, String steps, String count, String isWatchConnected,String hr)
	{
		
		ReturnSyncLive res = null;
		
	    try 
	    {
	    	HttpClient httpclient = new DefaultHttpClient(getParamHttp());
		    // The endpoint is fixed here, unlike StartLive, which posts to a URL chosen by the
		    // caller.
		    HttpPost httppost     = new HttpPost(live_syncTopScore_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// user_id+"" sends the decimal form of the long, so 42 becomes "42".
			nameValuePairs.add(new BasicNameValuePair("user_id",    user_id+""));
			nameValuePairs.add(new BasicNameValuePair("steps",    steps));
			nameValuePairs.add(new BasicNameValuePair("heartrate",   hr));
			nameValuePairs.add(new BasicNameValuePair("topnumber",  count));
			// steps, hr, count and isWatchConnected are sent exactly as the caller formats them;
			// no conversion happens here.
			nameValuePairs.add(new BasicNameValuePair("connected",  isWatchConnected)); 
	       
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	       
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject responeObj = new JSONObject(jresponse);
            res = new ReturnSyncLive();
            // Created before data is parsed, so the flags below can still be returned with an
            // empty or partial list.
            res.listFriendScore = new ArrayList<LiveFriend>();
            // If "data" is absent, get throws here and the list stays empty. If the third entry is
            // malformed, the first two remain in the list when control falls through to the flags.
            try
            {
            	Object OB = responeObj.get(TAG_LIVE_DATA);
            	if(OB!=JSONObject.NULL)
            	{
            		 for(int i=0;i < new JSONArray(responeObj.getString(TAG_LIVE_DATA)).length();i++)
		             {
            			 JSONObject obj = new JSONArray(responeObj.getString(TAG_LIVE_DATA)).getJSONObject(i);
            			 LiveFriend user = new LiveFriend();         	
		            	 user.user_id    = obj.getLong("user_id");
		            	 user.steps      = obj.getInt("steps");
		            	 user.heartrate  = obj.getInt("heartrate");
		            	 // Only the integer 1 marks the friend online; 0, 2 or any other value
		            	 // leaves isOnline false.
		            	 user.isOnline =  obj.getInt("online")==1;
		                 res.listFriendScore.add(user);
		             }
            	}
            }catch(JSONException e){
            	// a missing or malformed score list still lets the flags below be read
            }
            // These reads sit outside the inner try, so a missing or non-integer flag reaches the
            // outer JSONException handler. The whole result then becomes null, even if scores were
            // parsed. Only 1 means true.
            res.isNeedRefresh =    responeObj.getInt(TAG_LIVE_FLAG_REFRESH)==1;
            res.isNeedRequestFriend =  responeObj.getInt(TAG_LIVE_FLAG_REQUEST)==1;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		} catch (JSONException e) {
			e.printStackTrace();
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
	
	/**
	 * Posts the caller's credentials and an email list to the friends lookup. It returns the users
	 * found, each with status NO, excluding the caller's own user_id. The email list is sent as
	 * one form value, so the caller must join several addresses itself.
	 */
	public static ReturnStartLive GetFriend(String username,String token,String emaillist,long user_id_me)
	{
		ReturnStartLive res = null;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_getFriend_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",    token));
			nameValuePairs.add(new BasicNameValuePair("email_list",    emaillist));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	        
	        
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject jobj = new JSONObject(jresponse);
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	  = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	  = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		  = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            // Same rule as StartLive: the key must exist, and only a JSON null value skips
            // building the list.
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 LiveFriend user = new LiveFriend();            	
		            	 user.user_id    = OBJ.getLong("user_id");
		            	 user.firstname  = OBJ.getString("firstname");
		            	 user.lastname   = OBJ.getString("lastname");
		            	 user.avatar     = OBJ.getString("avatar");
		            	 // Every match is marked as not yet a friend, and no status is read from
		            	 // the reply.
		            	 user.status     = STATUS_LIVE_FRIEND_NO;
		            	 user.email       = OBJ.getString("email");
		            	 // Filters out the caller, so they never appear as a candidate. With
		            	 // user_id_me 7, an entry with user_id 7 is dropped, but only after its
		            	 // fields were read, so a malformed own entry still fails the call.
		            	 if(user.user_id != user_id_me)
		                    res.listUser.add(user);
		             }
            	}
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		}catch (JSONException e) {
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
	
	/**
	 * Posts a friend id to the HttpPost supplied by the caller and returns that user's list,
	 * taking each entry's status and steps from the server. The caller's HttpPost gets a new form
	 * entity on every call.
	 */
	public static ReturnStartLive GetFriendOfFriend(HttpPost httppost,String username,String token,long friend_id)
	{
		ReturnStartLive res = null;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username",username));
			nameValuePairs.add(new BasicNameValuePair("token",   token));
			// friend_id+"" sends the decimal text of the long.
			nameValuePairs.add(new BasicNameValuePair("friend_id",   friend_id+""));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	        
	        
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject jobj = new JSONObject(jresponse);
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	  = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	  = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		  = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 LiveFriend user = new LiveFriend();            	
		            	 user.user_id       = OBJ.getLong("user_id");
		            	 user.firstname     = OBJ.getString("firstname");
		            	 user.lastname      = OBJ.getString("lastname");
		            	 user.avatar        = OBJ.getString("avatar");	
		            	 // Status comes from the server here, unlike in StartLive and GetFriend,
		            	 // so values outside the STATUS_LIVE_FRIEND constants pass through
		            	 // unchanged.
		            	 user.status        = OBJ.getInt("status");                	
		                 user.steps = OBJ.getInt("steps");
		            	 res.listUser.add(user);
		             }
            	}
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		}catch (JSONException e) {
			// As in GetFriend, a JSON error returns null with no trace printed.
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
	
	/**
	 * Fetches friend requests with only credentials, posting to the HttpPost supplied by the
	 * caller. Email, steps and heart rate are not read, so those LiveFriend fields keep their
	 * defaults.
	 */
	public static ReturnStartLive GetFriendRequeust(HttpPost httppost,String username,String token)
	{
		ReturnStartLive res = null;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username",username));
			nameValuePairs.add(new BasicNameValuePair("token",   token));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	        
	        
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject jobj = new JSONObject(jresponse);
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	  = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	  = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		  = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 LiveFriend user = new LiveFriend();            	
		            	 user.user_id    = OBJ.getLong("user_id");
		            	 user.firstname = OBJ.getString("firstname");
		            	 user.lastname = OBJ.getString("lastname");
		            	 // Set to 2 for every entry; the reply's own status, if it has one, is not
		            	 // read.
		            	 user.status = STATUS_LIVE_FRIEND_COMMING_REQ_FRIEND;
		            	 user.avatar   = OBJ.getString("avatar");
		            	 res.listUser.add(user);  
		             }
            	}
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		}catch (JSONException e) {
			// Silent on JSON errors, the same as GetFriend and GetFriendOfFriend.
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
	
	/**
	 * Searches users by name and returns every match except the caller, with country and email.
	 * The own-user check runs before the other fields are read, so the caller's own entry is
	 * skipped even if it lacks country or email.
	 */
	public static ReturnStartLive SearchUser(String username,String token,String name,long user_id_me)
	{
		ReturnStartLive res = null;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_searchuser_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",    token));
			nameValuePairs.add(new BasicNameValuePair("name",    name));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	 
	        
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject jobj = new JSONObject(jresponse);
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	 = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	 = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		 = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description= jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 
		            	 // user_id is read twice, once to compare and once to store. A non-numeric
		            	 // id fails the whole call at this comparison.
		            	 if(OBJ.getLong("user_id") != user_id_me)
		            	 {
		            		 LiveFriend user = new LiveFriend();
		            		 user.user_id    = OBJ.getLong("user_id");
			            	 user.firstname = OBJ.getString("firstname");
			            	 user.lastname = OBJ.getString("lastname");
			            	 user.avatar   = OBJ.getString("avatar");
			            	 user.country = OBJ.getString("country");
			                 user.email = OBJ.getString("email");
			                 res.listUser.add(user);
		            	 }
		             }
            	}
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		} catch (JSONException e) {
			e.printStackTrace();
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
	
	/**
	 * Lists users near the given position with their distance, formatting lat and lng the same way
	 * as StartLive. Returns null on any failure, including a distance that is not a valid float.
	 */
	public static ReturnStartLive LookAroundFriend( String username,String token,double lat,double lng)
	{
		ReturnStartLive res = null;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_lookaround_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",    token));
			nameValuePairs.add(new BasicNameValuePair("lat",    lat+""));
			nameValuePairs.add(new BasicNameValuePair("lng",      lng+""));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	        
	        
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject jobj = new JSONObject(jresponse);
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	  = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	  = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		  = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 LiveFriend user = new LiveFriend();
		            	 // Distance is read as text and converted with Float.parseFloat, so "2.5"
		            	 // becomes 2.5f. Text like "n/a" throws NumberFormatException, which only
		            	 // the final Exception handler catches, so the result becomes null.
		            	 user.distance_fromMe_km   = Float.parseFloat(OBJ.getString("distance"));
		            	 user.user_id    = OBJ.getLong("user_id");
		            	 user.email = OBJ.getString("email");
		            	 user.firstname = OBJ.getString("firstname");
		            	 user.lastname = OBJ.getString("lastname");
		            	 user.avatar   = OBJ.getString("avatar"); 
		                 res.listUser.add(user);
		             }
            	}
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		} catch (JSONException e) {
			e.printStackTrace();
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
	
	/**
	 * Sends a friend request for user_id_friend and reports the outcome as a boolean. All four
	 * envelope fields must be present for true, but only the code decides it; status, message and
	 * description are dropped with the local ResponseService.
	 */
	public static boolean AddFriendLive(String username,String token,long user_id_friend)
	{
		boolean res = false;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_addFriend_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",token));
			nameValuePairs.add(new BasicNameValuePair("friend_id", user_id_friend + ""));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String jresponse= EntityUtils.toString(response.getEntity());				
			JSONObject jobj = new JSONObject(jresponse);
			// The envelope is parsed as in the list calls. A reply without it throws, and the
			// method returns false.
			JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
			ResponseService resp = new ResponseService();
			resp.response_status 		 = jResposne.getString(TAG_RESPONSE_STATUS);
		    resp.response_message 		 = jResposne.getString(TAG_RESPONSE_MESSAGE);
		    resp.response_code   		 = jResposne.getString(TAG_RESPONSE_CODE);
		    resp.response_description 	 = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
		    
		    // Exact match against "0000". Any other code, including a well-formed error reply,
		    // yields false, the same as a network failure, so the boolean alone cannot tell the
		    // two apart.
		    if(resp.response_code.equals(RESULT_SERVICE_OK))
		    	res = true;
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			res = false;
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch(NullPointerException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (Exception e) 
		{
		   e.printStackTrace();
		   res = false;
		}
		
		return res;
	}
	
	/**
	 * Accepts a pending request from user_id_friend, using the same form fields and success rule
	 * as AddFriendLive; only the endpoint differs.
	 */
	public static boolean AcceptFriendLive(String username,String token,long user_id_friend)
	{
       boolean res = false;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_acceptFriend_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",token));
			nameValuePairs.add(new BasicNameValuePair("friend_id", user_id_friend + ""));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String jresponse= EntityUtils.toString(response.getEntity());				
			JSONObject jobj = new JSONObject(jresponse);
			JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
			ResponseService resp = new ResponseService();
			resp.response_status 		 = jResposne.getString(TAG_RESPONSE_STATUS);
		    resp.response_message 		 = jResposne.getString(TAG_RESPONSE_MESSAGE);
		    resp.response_code   		 = jResposne.getString(TAG_RESPONSE_CODE);
		    resp.response_description 	 = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
		    
		    if(resp.response_code.equals(RESULT_SERVICE_OK))
		    	res = true;
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			res = false;
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch(NullPointerException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (Exception e) 
		{
		   e.printStackTrace();
		   res = false;
		}
		
		return res;	
	}
	
	/**
	 * Removes user_friend_id as a friend, using the same form fields and "0000" success rule as
	 * AddFriendLive.
	 */
	public static boolean UnFriendLive(String username,String token,long user_friend_id)
	{
		boolean res = false;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_unFriend_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",token));
			nameValuePairs.add(new BasicNameValuePair("friend_id", user_friend_id + ""));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String jresponse= EntityUtils.toString(response.getEntity());				
			JSONObject jobj = new JSONObject(jresponse);
			JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
			ResponseService resp = new ResponseService();
			resp.response_status 		 = jResposne.getString(TAG_RESPONSE_STATUS);
		    resp.response_message 		 = jResposne.getString(TAG_RESPONSE_MESSAGE);
		    resp.response_code   		 = jResposne.getString(TAG_RESPONSE_CODE);
		    resp.response_description 	 = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
		    
		    if(resp.response_code.equals(RESULT_SERVICE_OK))
		    	res = true;
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			res = false;
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch(NullPointerException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (Exception e) 
		{
		   e.printStackTrace();
		   res = false;
		}
		 
		return res;
	}
	
	/**
	 * Sends an invitation to an email address, following the same flow and success rule as
	 * AddFriendLive.
	 */
	public static boolean InviteLive(String username,String token,String email_invite)
	{
       boolean res = false;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_invite_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",token));
			// The target goes under "email" rather than "friend_id", because an invitation names
			// an address instead of a user id.
			nameValuePairs.add(new BasicNameValuePair("email", email_invite));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);
			String jresponse= EntityUtils.toString(response.getEntity());				
			JSONObject jobj = new JSONObject(jresponse);
			JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
			ResponseService resp = new ResponseService();
			resp.response_status 		 = jResposne.getString(TAG_RESPONSE_STATUS);
		    resp.response_message 		 = jResposne.getString(TAG_RESPONSE_MESSAGE);
		    resp.response_code   		 = jResposne.getString(TAG_RESPONSE_CODE);
		    resp.response_description 	 = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
		    
		    if(resp.response_code.equals(RESULT_SERVICE_OK))
		    	res = true;
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			res = false;
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch(NullPointerException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			res = false;
		} 
		catch (Exception e) 
		{
		   e.printStackTrace();
		   res = false;
		}
		
		return res;	
	}
 
	/**
	 * Fetches the full user list for the caller with only credentials, keeping each entry's server
	 * status. Unlike GetFriend and SearchUser, the caller's own entry is not filtered out.
	 */
	public static ReturnStartLive GetListUserAll(String username,String token)
	{
		ReturnStartLive res = null;
		
		try 
		{
			HttpClient httpclient = new DefaultHttpClient(getParamHttp());
			HttpPost httppost = new HttpPost(live_listUser_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("token",    token));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	
	        
	        
	        HttpResponse response = httpclient.execute(httppost);
	        String jresponse= EntityUtils.toString(response.getEntity());
	        JSONObject jobj = new JSONObject(jresponse);
	        JSONObject jResposne = new JSONObject(jobj.getString(TAG_RESPONSE));
            res = new ReturnStartLive();
            res.response = new ResponseService();
            res.response.response_status 	  = jResposne.getString(TAG_RESPONSE_STATUS);
            res.response.response_message	  = jResposne.getString(TAG_RESPONSE_MESSAGE);
            res.response.response_code 		  = jResposne.getString(TAG_RESPONSE_CODE);
            res.response.response_description = jResposne.getString(TAG_RESPONSE_DESCRIPTION);
           
            Object obResult = jobj.get(TAG_RESULT);
            if(obResult!=JSONObject.NULL)
            {
            	JSONObject jResult = new JSONObject(jobj.getString(TAG_RESULT));
            	Object oftag= jResult.get(TAG_LIVE_USERS);
            	res.listUser = new ArrayList<LiveFriend>();
            	if(oftag!=JSONObject.NULL)
            	{
            	     for(int i=0;i < new JSONArray(jResult.getString(TAG_LIVE_USERS)).length();i++)
		             {
		            	 JSONObject OBJ = new JSONArray(jResult.getString(TAG_LIVE_USERS)).getJSONObject(i);
		            	 LiveFriend user = new LiveFriend();            	
		            	 user.user_id    = OBJ.getLong("user_id");
		            	 user.email       = OBJ.getString("email");
		            	 user.firstname = OBJ.getString("firstname");
		            	 user.lastname = OBJ.getString("lastname");
		            	 user.avatar   = OBJ.getString("avatar");
		            	 // The server's status integer is copied unchecked, as in
		            	 // GetFriendOfFriend.
		            	 user.status = OBJ.getInt("status");
		                 res.listUser.add(user);
		             }
            	}
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			res = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = null;
		} catch (IOException e) {
			e.printStackTrace();
			res = null;
		} catch(NullPointerException e){
			e.printStackTrace();
			res = null;
		} catch (JSONException e) {
			e.printStackTrace();
			res = null;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
		
	}
 
	  
	  
}
