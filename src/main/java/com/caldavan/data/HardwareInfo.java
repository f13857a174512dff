package com.caldavan.data;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class HardwareInfo {

	/**
	 * @return total RAM of the device, e.g. "1872 MB" (from /proc/meminfo; the
	 *         VM's maximum heap if that file cannot be read)
	 */
	public static String getMemory() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
					return (Long.parseLong(kb) / 1024) + " MB";
				}
			}
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB";
	}
}
