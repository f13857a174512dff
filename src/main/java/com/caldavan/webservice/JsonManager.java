package com.caldavan.webservice;

import android.content.Context;

import com.caldavan.util.UtilityFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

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
		try {
			JSONArray array = new JSONArray(UtilityFile.readAsset(con, name));
			String[] result = new String[array.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = array.getString(i);
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new String[0];
	}
}
