/*
 * Shows the signed-in user's profile from AppConfig values (name, gender, mobile, avatar, hasPwd)
 * and lets each field be edited. Tapping a row either opens ModifyNameActivity with a numeric type
 * or, for the portrait, starts a chain of activity results: camera or gallery, then the crop
 * activity, then setPicToView, which saves the 300x300 bitmap and uploads it with xUtils. After a
 * successful upload it sends PERSONAL_ACTION, and the receiver registered in onCreate and
 * unregistered in onDestroy re-reads AppConfig and refreshes the text labels.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.util.ImageCallback;
import com.calmero.howonder_app.util.ImageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 * @Package com.calmero.howonder_app.activity 
 */
public class PersonalMaterialActivity extends Activity {

	public static boolean isForeground = false;
	public static final String PERSONAL_ACTION = "com.calmero.howonder_app.PERSONAL_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";

	/**
	 * onDestroy unregisters the instance stored here, so this runs once for each creation of the
	 * activity.
	 */
	public void registerMessageReceiver() {
		personalReceiver = new PersonalReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_ACTION);
		registerReceiver(personalReceiver, filter);
	}

	ImageView header_back;
	Button user_submit;
	ImageView user_portrait;
	TextView sex_content;
	TextView phone_content;
	TextView account_content;
	TextView username;
	AppConfig appConfig;
	// 拍照
	final static int REQUESTCODE_TAKE = 2;
	// 剪切
	final static int REQUESTCODE_CUTTING = 3;
	// 相册
	final static int REQUESTCODE_PICK = 1;
	String IMAGE_FILE_NAME = "header_img.jpg";
	private PersonalReceiver personalReceiver;

	
	public class PersonalReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The config is read again because the upload callback stores the new avatar URL just
			// before broadcasting this action.
			if (PERSONAL_ACTION.equals(intent.getAction())) {
				appConfig = AppConfig.getAppConfig(getApplicationContext());
				// Labels refresh only when a mobile number is stored; gender "m" shows 男 and any
				// other value 女, while hasPwd "0" shows 创建 and any other value 修改.
				if (!TextUtils.isEmpty(appConfig.get("mobile"))) {
					username.setText(appConfig.get("name"));
					sex_content.setText(appConfig.get("gender").equals("m") ? "男"
							: "女");
					phone_content.setText(appConfig.get("mobile"));
					account_content.setText(appConfig.get("hasPwd").equals(
							"0") ? "创建" : "修改");

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(personalReceiver);
	}

	AsyncImageLoader asyncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		asyncImageLoader = new AsyncImageLoader(this);
		setContentView(R.layout.personal_material);
		user_portrait = (ImageView) findViewById(R.id.user_portrait);
		// With no stored avatar URL the layout's default image stays; otherwise the callback sets
		// the bitmap once it has loaded.
		if (!TextUtils.isEmpty(appConfig.get("avatar"))) {
			asyncImageLoader.loadDrawable(appConfig.get("avatar"),
					new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							user_portrait.setImageBitmap(bitmap);
						}
					});
		}

		// onReceive runs on the main thread, so it cannot run before this method finishes
		// assigning the text views it writes to.
		registerMessageReceiver();
		
		
		account_content = (TextView) findViewById(R.id.account_content);
		user_submit = (Button) findViewById(R.id.user_submit);
		user_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes five keys and closes the screen; "mobile" is left in the config.
				appConfig.remove("userid", "gender", "hasPwd", "name", "avatar");
				finish();
			}
		});
		username = (TextView) findViewById(R.id.username);
		sex_content = (TextView) findViewById(R.id.sex_content);
		phone_content = (TextView) findViewById(R.id.phone_content);
		username.setText(appConfig.get("name"));
		// equals is called on the stored values, so "gender" and "hasPwd" must both have values in
		// AppConfig by this point.
		sex_content.setText(appConfig.get("gender").equals("m") ? "男" : "女");
		phone_content.setText(appConfig.get("mobile"));
		account_content.setText(appConfig.get("hasPwd").equals("0") ? "创建"
				: "修改");
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Maps the tapped row to a type: portrait 1, name 2, sex 3, phone 4, account 6 when hasPwd is
	 * "0" and 5 otherwise. Type 1 opens the photo chooser; every other value, including 0 for an
	 * unlisted view id, opens ModifyNameActivity with that type.
	 */
	public void click(View v) {
		int typeid = 0;
		switch (v.getId()) {
		case R.id.portrait_tip_rl:
			typeid = 1;
			break;
		case R.id.name_tip_rl:
			typeid = 2;
			break;
		case R.id.sex_tip_rl:
			typeid = 3;
			break;
		case R.id.phone_tip_rl:
			typeid = 4;
			break;
		case R.id.account_tip_rl:
			System.out.println(appConfig.get("hasPwd"));
			if (appConfig.get("hasPwd").equals("0")) {
				typeid = 6;
			} else {
				typeid = 5;
			}
			break;

		default:
			break;
		}
		if (typeid == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Choice 0 takes a photo and choice 1 picks from the gallery; the dialog is dismissed
			// before either activity starts.
			final String[] items = { "拍照", "从相册选择" };
			builder.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								Intent takeintent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Any old header_img.jpg on external storage is deleted first, so
								// the existence and size check in onActivityResult passes only for
								// a photo this capture wrote.
								File file = new File(
										Environment
												.getExternalStorageDirectory(),
										IMAGE_FILE_NAME);
								if (file.exists()) {
									file.delete();
								}
								// With EXTRA_OUTPUT the camera writes the image to the file, which
								// is why the REQUESTCODE_TAKE branch reads the file and not the
								// result intent.
								takeintent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(takeintent,
										REQUESTCODE_TAKE);
								break;
							case 1:
								Intent pickintent = new Intent(
										Intent.ACTION_PICK, null);
								pickintent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/jpeg");
								startActivityForResult(pickintent,
										REQUESTCODE_PICK);
								break;
							}
						}

					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			Intent intent = new Intent(this, ModifyNameActivity.class);
			intent.putExtra("type", typeid);
			startActivity(intent);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 可处理返回来的图片
		switch (requestCode) {
		// resultCode is not checked; if the picker returns no intent, data.getData() throws, the
		// exception is printed and no crop starts.
		case REQUESTCODE_PICK:
			try {
				startPhotoZoom(data.getData());

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case REQUESTCODE_TAKE:
			if (data != null) {
				Toast.makeText(getApplicationContext(), "safdf",
						Toast.LENGTH_LONG).show();
			}
			// Same path as the capture step; a missing or empty file, as after a cancelled
			// capture, skips cropping.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/" + IMAGE_FILE_NAME);
			if (temp.exists() && temp.length() > 0) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;

		// The crop result carries the bitmap in its extras because startPhotoZoom sets return-data
		// to true.
		case REQUESTCODE_CUTTING:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop (aspect 1:1) scaled to 300 by 300 pixels, returned as the "data"
		// extra under REQUESTCODE_CUTTING.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据并上传头像
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The bitmap is shown right away, then saved under IMAGE_FILE_NAME, then the file is
		// uploaded; with no extras nothing happens.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			user_portrait.setImageDrawable(drawable);

			try {
				ImageUtils.saveImage(getApplicationContext(), IMAGE_FILE_NAME,
						photo);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The upload reads getFilesDir plus the same name; if saving failed or the file is
			// absent, the 文件不存在 toast is shown and no request is sent.
			File file = new File(getApplication().getFilesDir()
					.getAbsolutePath(), IMAGE_FILE_NAME);
			System.out.println("00000" + Uri.fromFile(file));
			if (file.exists()) {
				// 上传头像
				ApiClient2 apiClient2 = new ApiClient2();
				apiClient2.upload_user_avatar(appConfig.get("userid"), file);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
						apiClient2.params_t, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								System.out.println(error.toString());
								Toast.makeText(getApplicationContext(),
										error.toString(), Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.result
										.toString());
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									// An "error" value of 0 counts as success: result.avatar is
									// stored and the broadcast sent; any other value shows the raw
									// response text.
									if (jsonObject.optInt("error") == 0) {
										String url = jsonObject.optJSONObject(
												"result").optString("avatar");
										appConfig.set("avatar", url);

										Toast.makeText(
												getApplicationContext(),
												"设置成功！",
												Toast.LENGTH_LONG).show();
										
										// The portrait already shows the cropped bitmap, and the
										// receiver only refreshes the text labels from the config.
										Intent intent = new Intent(PERSONAL_ACTION);
										sendBroadcast(intent);
									} else {
										Toast.makeText(
												getApplicationContext(),
												responseInfo.result.toString(),
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "文件不存在",
						Toast.LENGTH_LONG).show();
			}

		}
	}

}
