/*
 * Holds a username, token and pair id, with the daily list kept as one string.
 */
package com.caldavan.webservice.parameter;

public class UploadDailySummaryPara {
    public String username;
    public String token;
    public long pair_id;
    public String jsonDailyList;
}
