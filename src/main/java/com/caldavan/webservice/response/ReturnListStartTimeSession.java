/*
 * Pairs a ResponseService with an array of start date-time strings. toString adds the array on a
 * new line, or NULL.
 */
package com.caldavan.webservice.response;

import java.util.Arrays;

public class ReturnListStartTimeSession {
    public ResponseService response;
    public String[] listStartDateTime;

    public String toString(){
        return response.toString()+"\r\n" +
                (listStartDateTime != null ? Arrays.toString(listStartDateTime) : "NULL") ;
    }
}
