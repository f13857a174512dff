/*
 * Fills a MobileInfo with the device model, brand, OS release, a memory figure from HardwareInfo
 * and the app's own version name.
 */
package com.caldavan.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.caldavan.data.HardwareInfo;
import com.caldavan.data.MobileInfo;

public class UtilityMobile {

	public static MobileInfo getMobileInfo (Context con)
	{
		MobileInfo mobile = new MobileInfo();

		mobile.mobile_name = android.os.Build.MODEL;
		mobile.mobile_brand = android.os.Build.BRAND;
		mobile.mobile_os = "Android";
		mobile.mobile_os_version = android.os.Build.VERSION.RELEASE;
		mobile.mobile_detail = "Ram " + HardwareInfo.getMemory();
		try {
			mobile.mobile_app_version = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager cannot find this package, the stack trace is printed and
			// version "1.0.0" is reported instead.
			e.printStackTrace();
			mobile.mobile_app_version = "1.0.0";
		}
		return mobile;
	}
}
