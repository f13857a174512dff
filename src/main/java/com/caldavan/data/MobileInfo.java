/*
 * Device and app details, used in a multi-line text report.
 */
package com.caldavan.data;

public class MobileInfo {
public String mobile_name,mobile_brand,mobile_os,mobile_os_version,mobile_app_version,mobile_detail;

@Override
public String toString() {
	// Fields that are not set print as "null".
	return "Model " + mobile_name
			+ "\r\nBrand " + mobile_brand
			+ "\r\nOS " + mobile_os
			+ "\r\nOS Ver " + mobile_os_version
			+ "\r\nDetail " + mobile_detail
			+ "\r\nApp ver " + mobile_app_version;
}
}
