/*
 * Holds a pair id, token and username together with one device record.
 */
package com.caldavan.webservice.parameter;

import com.caldavan.bluetooth.data.WLG_Device;

public class UpdateDeviceInfoPara {
    public long pair_id;
    public String token;
    public String username;
    public WLG_Device device;
}
