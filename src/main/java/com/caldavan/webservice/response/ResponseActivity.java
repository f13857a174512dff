package com.caldavan.webservice.response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a result string, current and last sync ids and a list of string maps, which starts empty.
 * toString reports the result, both ids and only the size of the list.
 */
public class ResponseActivity {
    public String result = "";
    public long current_sync_id;
    public long last_sync_id;
    public  ArrayList<HashMap<String,String>> list_activity = new ArrayList<HashMap<String, String>>();
    public String toString(){
        return "Result Download activity :" + result +
                "\r\ncurrent sync id = "+ current_sync_id +
                "\r\nlast sync id = " + last_sync_id +
                "\r\nsize actiivity = " + list_activity.size();
    }
}
