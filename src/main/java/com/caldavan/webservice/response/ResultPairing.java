/*
 * Holds a pairing's id, created and updated timestamps, status and serial number. toString prints
 * each on its own CRLF line, with the serial on the line after its label.
 */
package com.caldavan.webservice.response;

public class ResultPairing {

    public long id;
    public String created_at;
    public String updated_at;
    public String status;
    public String serial_number;

    public String toString(){
        return "ResultPairing:" +
                "\r\nid = "+id+
                "\r\ncreated_at = "+created_at+
                "\r\nupdated_at = "+updated_at+
                "\r\nstatus = "+status+
                "\r\nserial = \r\n"+serial_number;
    }
}
