/*
 * Builds this screen entirely in code: a title bar, the url extra rendered as a QR code, and a
 * hint below it. onCreate lays out the views first, then calls createQRCode. That method turns a
 * SIZE by SIZE ZXing bit matrix into an ARGB bitmap. An encoding failure is only printed and
 * leaves the image empty.
 */
package com.calmero.howonder_app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * @description 带看码：把传入的 url 显示成二维码，界面在代码里搭建
 */
public class ErweimaActivity extends BaseActivity {

	/**
	 * Used for both the encoded matrix and the ImageView's layout size, so the bitmap is shown at
	 * its own pixel size.
	 */
	static final int SIZE = 480;

	ImageView erweima_image;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText("带看码");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(getResources().getColor(R.color.title_bg));
		layout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
		erweima_image = new ImageView(this);
		layout.addView(erweima_image, new LinearLayout.LayoutParams(SIZE, SIZE));
		TextView tip = new TextView(this);
		tip.setText("请经纪人扫描二维码");
		tip.setTextColor(getResources().getColor(R.color.tip_text_color));
		layout.addView(tip);
		setContentView(layout);
		try {
			erweima_image.setImageBitmap(createQRCode(url));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	/**
	 * 用 zxing 生成二维码图片
	 */
	static Bitmap createQRCode(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int[] pixels = new int[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Row-major layout: pixel (x, y) goes to index y * SIZE + x, matching the row
				// stride of SIZE that createBitmap uses for this array.
				pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
	}
}
