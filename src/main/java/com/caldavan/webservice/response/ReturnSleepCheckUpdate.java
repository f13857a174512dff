/*
 * Pairs a ResponseService with a list of SleepSession entries. toString adds the list, or NULL,
 * and ends with a trailing CRLF.
 */
package com.caldavan.webservice.response;

import com.caldavan.data.SleepSession;

import java.util.ArrayList;
import java.util.Arrays;

public class ReturnSleepCheckUpdate {
    public ResponseService response;
    public ArrayList<SleepSession> listSleeps;
    public String toString(){
        return response.toString()+"\r\n" +
                (listSleeps != null ? Arrays.toString(listSleeps.toArray()) : "NULL") + "\r\n" ;

    }
}
