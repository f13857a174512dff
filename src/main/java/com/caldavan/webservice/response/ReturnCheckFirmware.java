/*
 * Pairs a ResponseService with a WLG_Firmware. toString prints both around a dashed separator and
 * writes NULL when there is no firmware.
 */
package com.caldavan.webservice.response;

import com.caldavan.data.WLG_Firmware;

public class ReturnCheckFirmware {
    public ResponseService response;
    public WLG_Firmware firmware;
    public String toString(){
        return "Response = "+response.toString()+"\r\n" +
                "----------------"+"\r\n"+
                "Result = "+ (firmware != null ? firmware.toString() : "NULL") ;
    }
}
