package com.caldavan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilityFile {

	/**
	 * @return the whole file as UTF-8 text
	 */
	public static String readFromFile(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @return the whole file as UTF-8 text, null if it cannot be read
	 */
	public static String readFromFile(File file) {
		try {
			return readFromFile(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				pipe(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Delete a file or a folder with all its content.
	 */
	public static void DeleteAllDirectory(File fileOrDirectory) {
		if (fileOrDirectory == null)
			return;
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null) {
				for (File child : children) {
					DeleteAllDirectory(child);
				}
			}
		}
		fileOrDirectory.delete();
	}

	public static boolean DeleteJsonFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * @return the decoded image, null on any failure
	 */
	public static Bitmap DownloadImageFileFromHTTP(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * @return everything left in the stream
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pipe(in, out);
		return out.toByteArray();
	}

	/**
	 * @return everything left in the stream, as UTF-8 text
	 */
	public static String readStream(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	/**
	 * @return the whole asset file as UTF-8 text
	 */
	public static String readAsset(Context con, String name) throws IOException {
		InputStream in = con.getAssets().open(name);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}
}
