/*
 * Holds a Facebook user's profile, filled from a GraphUser's inner JSON by MatchFromGraphUser and
 * rendered either as labelled text or as a one-element JSON array indented by two spaces.
 */
package com.caldavan.data;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBProfile {
public String id,primary_email,first_name,last_name,name,gender,link_account,locale,updated_time;
public int timezone,verified;

@Override
public String toString() {
	return "Facebook info:" + "\r\nid:" + id + "\r\nemail:" + primary_email
			+ "\r\nfirst name:" + first_name
			+ "\r\nlast name:" + last_name 
			+ "\r\nname :" + name
			+ "\r\ngender:" + gender
			+ "\r\nlink:" + link_account
			+ "\r\nlocale:" + locale
			+ "\r\ntimezone:" + timezone
			+ "\r\nverified:" + verified
			+ "\r\nupdated_time:" + updated_time;
}

/**
 * The JSON leaves out primary_email, and if building it throws, the result is an empty string.
 */
public String toJSONString() {
	String s = "";
	try {
		JSONArray arr = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("first_name", first_name);
		json.put("gender", gender);
		json.put("id", id);
		json.put("last_name", last_name);
		json.put("link", link_account);
		json.put("locale", locale);
		json.put("name", name);
		json.put("timezone", timezone);
		json.put("updated_time", updated_time);
		json.put("verified", verified);
		arr.put(json);
		s = arr.toString(2);
	} catch (JSONException e) {
	}
	return s;
}

public void MatchFromGraphUser(GraphUser user_fb) {
	try {
		JSONObject FBO = user_fb.getInnerJSONObject();
		// getString throws when "id" is missing, which skips every later assignment, so those
		// fields keep their earlier values.
		id = FBO.getString("id");
		this.primary_email = FBO.optString("email", null);
		this.first_name = FBO.optString("first_name", null);
		this.last_name = FBO.optString("last_name", null);
		this.gender = FBO.optString("gender", null);
		this.link_account = FBO.optString("link", null);
		this.locale = FBO.optString("locale", null);
		this.name = FBO.optString("name", null);
		// optInt gives 0 when "timezone" is absent or not numeric.
		this.timezone = FBO.optInt("timezone");
		this.updated_time = FBO.optString("updated_time", null);

		// A missing or non-boolean "verified" is stored as 0, true as 1.
		this.verified = FBO.optBoolean("verified") ? 1 : 0;

	} catch (JSONException e1) {
		e1.printStackTrace();
	}
}
}
