/*
 * Holds four public string fields of a service response and renders them as labelled text lines.
 */
package com.caldavan.webservice.response;

public class ResponseService {
    public String response_status;
    public String response_message;
    public String response_code;
    public String response_description;

    @Override
    public String toString(){
        // Each field goes on its own CRLF-separated line after a Response: header, and a null
        // field prints as null.
        String rs = "Response:" +
                "\r\nstatus = "+ response_status +
                "\r\nmessage = " + response_message   +
                "\r\ncode = " + response_code +
                "\r\ndescription = "+response_description;

        return rs;
    }
}
