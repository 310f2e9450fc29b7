package com.solnerix.reai.data;

import android.content.Context;

import com.solnerix.reai.engine.AppEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDataManager {

	/**
	 * Writes the image bytes as picName in the app's external files directory. Does nothing when
	 * there is no context, name or external storage; write errors are swallowed.
	 */
	public static void saveImage2SDCard(byte[] data, String picName) {
		Context context = AppEngine.getInstance().getContext();
		if (context == null || data == null || picName == null || picName.length() == 0)
			return;
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, picName));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
