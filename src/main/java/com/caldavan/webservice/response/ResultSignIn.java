/*
 * Holds a sign-in result in public fields (timestamp, token, profile, pairing list and optional FB
 * profile) and formats them as text.
 */
package com.caldavan.webservice.response;

import com.caldavan.bluetooth.data.WLG_Profile;
import com.caldavan.data.FBProfile;

import java.util.ArrayList;

public class ResultSignIn {
    public String timestamp;
    public String token;
    public WLG_Profile profile;
    public ArrayList<ResultPairing> resListPairing;
    public FBProfile fb_profile;

    @Override
    public String toString(){
        // The pairing list is left out. profile must be non-null because its method is called
        // unchecked. A null fb_profile prints as NULL.
        return "Result:" +
                "\r\ntimestamp = " + timestamp +
                "\r\n" +
                "token = " + token +
                "\r\n" +
                "Profile = " + profile.toStringFromServer() +
                "\r\n" +
                "FB = " + (fb_profile != null ? fb_profile.toString() : "NULL");
    }
}
