/*
 * Pairs a ResponseService with a list of Sessions and an array of deleted-session strings.
 * toString prints the response, then each collection on its own line, or NULL when it is null.
 */
package com.caldavan.webservice.response;

import com.caldavan.data.Sessions;

import java.util.ArrayList;
import java.util.Arrays;

public class ReturnDownloadSessions {
    public ResponseService response;
    public ArrayList<Sessions> listSessions;
    public String[] listSessionDeleted;

    public String toString(){
        return response.toString()+"\r\n" +
                (listSessions != null ? Arrays.toString(listSessions.toArray()) : "NULL") + "\r\n" +
                (listSessionDeleted != null ? Arrays.toString(listSessionDeleted) : "NULL") ;
    }
}
