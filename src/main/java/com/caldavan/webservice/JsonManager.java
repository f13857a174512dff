package com.caldavan.webservice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Local JSON files: the upload / UI files and the lists in the assets.
 */
public class JsonManager {

	private static final String ASSET_COUNTRY = "country.json";
	private static final String ASSET_NATIONALITY = "nationality.json";

	/**
	 * @return the country names (assets/country.json), an empty array if it
	 *         cannot be read
	 */
	public static String[] ReadCountry(Context con) {
		return ReadListFromAsset(con, ASSET_COUNTRY);
	}

	/**
	 * @return the nationalities (assets/nationality.json), an empty array if
	 *         it cannot be read
	 */
	public static String[] ReadNationality(Context con) {
		return ReadListFromAsset(con, ASSET_NATIONALITY);
	}

	/**
	 * Append json (and a new line) to the file, creating it if needed.
	 */
	public static void WriteJSONtoFileAppend(String json, String pathFile) {
		XMLWriter.WriteXMLtoFile(json, pathFile);
	}

	/**
	 * Replace the content of the file with json.
	 */
	public static void WriteJSONtoFileNotAppend(String json, String pathFile) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(pathFile), false);
			writer.write(json);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// a JSON array of strings
	private static String[] ReadListFromAsset(Context con, String name) {
		InputStream in = null;
		try {
			in = con.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			String[] result = new String[array.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = array.getString(i);
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return new String[0];
	}
}
