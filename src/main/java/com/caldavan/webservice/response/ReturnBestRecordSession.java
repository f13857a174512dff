/*
 * Pairs a service response with a monthly session result and prints both.
 */
package com.caldavan.webservice.response;

import com.caldavan.data.Session_month;

public class ReturnBestRecordSession {
    public ResponseService response;
    public Session_month result;

    @Override
    public String toString(){
        // response must be non-null, and a null result prints as NULL after the line break.
        return response.toString()
                + "\r\n"
                + (result != null ? result.toString() : "NULL" );
    }
}
