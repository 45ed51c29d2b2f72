/*
 * Draws its drawable as a centred circle, optionally inside an outer and an inner coloured ring.
 * onDraw first turns the drawable into a bitmap. It then paints a filled circle for each enabled
 * ring colour, shrinking the radius by borderThickness after each one. Finally it fills the
 * remaining circle with a BitmapShader scaled so that the bitmap's shorter side spans the circle's
 * diameter. The one-argument constructor reads no attributes, so both colours stay 0 and no rings
 * are drawn.
 */
package com.calmero.howonder_app.appWiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calmero.howonder_app.R;

/**
 * 圆形图片：图片裁成圆形居中显示，外面可有外圈（border_outside_color）和内圈
 * （border_inside_color）两道边，各宽 border_thickness。
 */
public class RoundImageView extends ImageView {

	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn before layout or without an image; this also avoids asking toBitmap for
		// a zero-sized bitmap.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;

		// The paint is reused across draws, so the shader from the last image fill is cleared
		// before the solid rings are drawn.
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		// A colour of 0 means the ring is off; e.g. a 100 px view with thickness 4 and both
		// colours set draws circles of radius 50 and 46, then the image at 42.
		if (outsideColor != 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (insideColor != 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}

		// 按较短边缩放铺满圆，居中
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// E.g. radius 42 with a 200 by 300 bitmap gives scale 84 / 200 = 0.42, so the short side
		// fits the diameter and the circle crops the long side.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Shifts the scaled bitmap so its centre lands on the view centre, e.g. 50 - 200 * 0.42 /
		// 2 = 8 px on x for the example above.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn into a new bitmap at their intrinsic size, or at the view size
		// when they report none, as a ColorDrawable does by returning -1.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
