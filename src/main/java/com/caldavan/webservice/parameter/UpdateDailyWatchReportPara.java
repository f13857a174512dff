/*
 * Holds a username, token and pair id together with one watch report.
 */
package com.caldavan.webservice.parameter;

import com.caldavan.bluetooth.data.WLG_WatchReport;

public class UpdateDailyWatchReportPara {
    public String username;
    public String token;
    public long pair_id;
    public WLG_WatchReport dailyWatch;
}
