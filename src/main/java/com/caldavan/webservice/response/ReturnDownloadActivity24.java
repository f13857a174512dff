/*
 * Pairs a ResponseService with one activity string. toString adds that string on a new line, or
 * lowercase null.
 */
package com.caldavan.webservice.response;

public class ReturnDownloadActivity24 {
    public ResponseService response;
    public String jsonStringActivity24;
    public String toString(){
        return  response.toString()+"\r\n" +
                (jsonStringActivity24 != null ? jsonStringActivity24 : "null") ;
    }
}
