/*
 * Holds a username, token and pair id with one MobileInfo.
 */
package com.caldavan.webservice.parameter;

import com.caldavan.data.MobileInfo;

public class UpdateMobilePara {
    public String username;
    public String token;
    public long pair_id;
    public MobileInfo Mobile;
}
