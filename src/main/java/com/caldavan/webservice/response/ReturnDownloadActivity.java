/*
 * Pairs a ResponseService with a list of WLGActivityDayService entries. toString adds the list
 * through Arrays.toString on its array, or NULL when the list is null.
 */
package com.caldavan.webservice.response;

import com.caldavan.webservice.WLGActivityDayService;

import java.util.ArrayList;
import java.util.Arrays;

public class ReturnDownloadActivity {
    public ResponseService response;
    public ArrayList<WLGActivityDayService> listActivityDay;
    public String toString(){
        return  response.toString()+"\r\n" +
                (listActivityDay != null ? Arrays.toString(listActivityDay.toArray()) : "NULL") ;
    }
}
