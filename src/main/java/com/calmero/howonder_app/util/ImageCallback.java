/*
 * Callback that receives a loaded bitmap together with the image path it came from.
 */
package com.calmero.howonder_app.util;

import android.graphics.Bitmap;

public interface ImageCallback {

	public void imageLoaded(Bitmap bitmap, String imagePath);
}
