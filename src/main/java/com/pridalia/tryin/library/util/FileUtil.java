/*
 * Writes a bitmap as a JPEG named by the caller into a PlayCamera folder under external storage,
 * creating the folder when it is absent. It returns false and logs instead of throwing when an
 * IOException occurs.
 */
package com.pridalia.tryin.library.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 保存图片到外部存储的PlayCamera目录，格式为JPEG
	 * @param bitmap - 图片
	 * @param name - 文件名
	 * @return whether the file was written
	 */
	public static boolean saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PlayCamera/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// Quality 100 is the top of compress's 0–100 scale; an existing file with the same
			// name is overwritten, because FileOutputStream truncates it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap: ", e);
			return false;
		}
	}
}
