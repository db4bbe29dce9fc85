/*
 * Static helpers for small text files in the app's private storage. saveFile writes a string using
 * the given openFileOutput mode, and loadFile reads it back. fileExists and deleteFile look up the
 * same name under getFilesDir.
 */
package com.ixtatra.smarthome.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileService {

	public static boolean saveFile(Context context, String name,
			String content, int mode) {
		// Stays false if opening or writing throws. The stream is still closed in finally.
		boolean isSaved = false;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(name, mode);
			// getBytes uses the platform default charset, which matches baos.toString in loadFile.
			fos.write(content.getBytes());
			isSaved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSaved;
	}

	public static String loadFile(Context context, String name) {
		// Stays null when the file is missing or a read fails, so callers must check for null.
		String result = null;
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = context.openFileInput(name);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			result = baos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean fileExists(Context context, String name) {
		String str = context.getFilesDir().getAbsolutePath();
		// This is the directory that openFileOutput writes to, so this method sees the files that
		// saveFile creates.
		File file = new File(str + File.separator + name);
		return file.exists();
	}

	public static void deleteFile(Context context, String name) {
		String str = context.getFilesDir().getAbsolutePath();
		File file = new File(str + File.separator + name);
		if (file.exists()) {
			file.delete();
		}
	}
}
