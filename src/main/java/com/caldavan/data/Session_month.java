package com.caldavan.data;

public class Session_month {
	public String KEY_MONTH = "";
	public int calories_burned_month;		/** user's monthly calories burned total **/
	public float fastest_pace_month;		/** user's monthly fastest pace **/
	public float longest_distance_month;	/** user's monthly longest distance **/
	public int longest_session_month;		/** user's monthly longest session **/
	public String toString(){
		return "key :"+KEY_MONTH+"\r\n"+
	"cal burn month = "+calories_burned_month+"\r\n"+
	"fastest pace = "+fastest_pace_month+"\r\n"+
	"longest distance = "+longest_distance_month+"\r\n"+
	"longest session = "+longest_session_month;}
	public void Clear(){
		this.KEY_MONTH = "";
		this.calories_burned_month = 0;
		this.fastest_pace_month = 0;
		this.longest_distance_month = 0;
		this.longest_session_month = 0;
	}
}
