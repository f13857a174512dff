/*
 * Pairs a ResponseService with a WLG_Profile. toString prints the response, a dashed line, then
 * the profile's toStringFromServer text, or NULL when there is no profile.
 */
package com.caldavan.webservice.response;

import com.caldavan.bluetooth.data.WLG_Profile;

public class ReturnCheckUserProfileService {
    public ResponseService response;
    public WLG_Profile profile;
    public String toString(){
        return "Response = "+response.toString()+"\r\n" +
                "----------------"+"\r\n"+
                "Result = "+ (profile != null ? profile.toStringFromServer() : "NULL") ;
    }
}
