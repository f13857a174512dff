/*
 * Holds a unit code, username, token, timezone value, profile and a subscription flag kept as a
 * string.
 */
package com.caldavan.webservice.parameter;

import com.caldavan.bluetooth.data.WLG_Profile;

public class UpdateProfilePara {
    public int unit;
    public String username;
    public String token;
    public long timezone;
    public WLG_Profile profile;
    public String isSubscribe;
}
