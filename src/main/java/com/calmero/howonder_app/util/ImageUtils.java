/*
 * Writes a bitmap as a JPEG at quality 100 into a private file of the app, replacing any file with
 * the same name.
 */
package com.calmero.howonder_app.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils {

	/** 把图片以 JPEG 存入应用的 files 目录（getFilesDir()/fileName） */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// Closed in finally so the file handle is released even when compress or flush throws.
			out.close();
		}
	}
}
