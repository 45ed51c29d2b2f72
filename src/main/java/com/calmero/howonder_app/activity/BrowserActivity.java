/*
 * Hosts a WebView that loads a url from the launching Intent, with the signed-in user id appended
 * as uid, and bridges that page to native features. The WebViewClient routes taps: links to other
 * hosts go to the system browser, "target=blank" links open a new instance of this activity, and
 * login-gated or tel: links open LoginActivity or a call dialog. The loaded page's title decides
 * whether the header menu asks the page for data. Pages call back through the JsObject registered
 * as "wst" to get block/unblock menus, favorite toggles and a share popup; these post to the
 * server through ApiClient2 and xUtils HttpUtils and keep shield and favorite state in activity
 * fields. The Umeng share service is configured in onCreate, showShare1 fills in its content, and
 * onClick sends it; userid is reread from AppConfig on resume and after a login result.
 */
package com.calmero.howonder_app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Function：webView主页面  针对不同网页不同分享页面的局部调整
 * @param:type 表示来自哪个页面
 */
public class BrowserActivity extends BaseActivity implements OnClickListener{

	LinearLayout search_house_ll;
	ImageView header_back,header_menu;
	WebView webView;
	EditText search_house;
	Button search_house_button;
	/**
	 * Start address after onCreate has appended uid; search, clearing the search box, share target
	 * urls and the 带看码 screen all reuse it rather than the page currently shown.
	 */
	String url;
	String title;
	TextView header_text;
	/**
	 * Broker id taken from the last finished page whose url contained "broker?id="; it stays null
	 * until such a page loads, so id+"" then sends the text "null" to LoginActivity.
	 */
	String id;
	AppConfig appConfig;
	String userid;
	int aa;
	UMSocialService mController;
	/**
	 * Page kind from the "type" extra, default 0: 1 shows the search bar, 3 shows district_tip_5,
	 * 5 returns favorite/shield state on back, and pages this activity opens itself get 2.
	 */
	int type;
	LinearLayout district_tip_5;
	/**
	 * Menu array currently shown by the JS bridge dialogs; their click handlers index into this
	 * field, so it must still hold the array the dialog was built with. If a state string is
	 * neither "0" nor "1", it keeps whatever it held before, possibly null.
	 */
	String[] items = null;// 可选项内容  
	String baseurl="http://site.example";
	/**
	 * The three state fields hold "0" or "1" and flip only after the server answers error==0;
	 * house and favorite state may come from Intent extras, but broker shield state always starts
	 * at "0".
	 */
	String shield_house_state="0";//默认没有屏蔽房源
	String shield_broker_state="0";
	String favorite_broker_state="0";
	/**
	 * progressView is a full-screen loading overlay stacked over the layout; every page load and
	 * most requests show it and hide it again in their finish or failure callbacks.
	 */
	View vPopWindow,progressView;
	PopupWindow popWindow;
	String TEST_IMAGE = "/share_pic.png";
	public static boolean isForeground = false;
	/**
	 * Receiver for PERSONAL_ACTION; it exists only after registerMessageReceiver has run.
	 */
	private PersonalReceiver personalReceiver;//注册广播    com.calmero.howonder_app.PERSONAL_ACTION
	public static final String PERSONAL_ACTION = "com.calmero.howonder_app.PERSONAL_ACTION";//register
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	
	/**
	 * Each call builds a new receiver and overwrites the field, so repeated calls register several
	 * receivers with the context.
	 */
	public void registerMessageReceiver() {
		personalReceiver = new PersonalReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_ACTION); 
		registerReceiver(personalReceiver, filter);
	}
	public class PersonalReceiver extends BroadcastReceiver {//定义自己的广播接收器
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only replaces appConfig; userid itself is picked up from it at the next onResume.
			if (PERSONAL_ACTION.equals(intent.getAction())) {
				appConfig = AppConfig.getAppConfig(getApplicationContext());
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rereading here lets a login finished in another screen take effect for the bridge's
		// userid checks, but the start url keeps the uid it was built with.
		userid=appConfig.get("userid");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);	
		// Extras override the "0" defaults only when they are present and non-empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("shield_house_state"))) 
			shield_house_state=getIntent().getStringExtra("shield_house_state");
		if (!TextUtils.isEmpty(getIntent().getStringExtra("favorite_broker_state"))) 
			favorite_broker_state=getIntent().getStringExtra("favorite_broker_state");
		header_menu=(ImageView)findViewById(R.id.header_menu);
		// Fill-parent, top-aligned params make the progress overlay cover the whole content area;
		// the null check means it is added once per activity instance.
		LayoutParams params = new LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	    params.topMargin = 0;
	    params.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
	    if(progressView==null){
	    	progressView= LayoutInflater.from(this).inflate(R.layout.myprogressbar, null);
	    	addContentView(progressView, params);
	    }
		district_tip_5=(LinearLayout)this.findViewById(R.id.district_tip_5);
		// appConfig and userid must be loaded before the url is built below, because uid is
		// appended from userid.
		appConfig=AppConfig.getAppConfig(getApplicationContext());
		userid=appConfig.get("userid");
		header_text=(TextView)findViewById(R.id.header_text);
		search_house_ll=(LinearLayout)this.findViewById(R.id.search_house_ll);
		url=getIntent().getStringExtra("url");
		type=getIntent().getIntExtra("type", 0);
		if(type==1){
			search_house_ll.setVisibility(View.VISIBLE);
		}else{
			search_house_ll.setVisibility(View.GONE);
		}
		if(type==3){
			district_tip_5.setVisibility(View.VISIBLE);
		}
		
		// For type 5 the extra is read without the emptiness check used above, so whatever the
		// Intent carries, even nothing, replaces the default.
		if(type==5){
			favorite_broker_state=getIntent().getStringExtra("favorite_broker_state");
			search_house_ll.setVisibility(View.GONE);
		}
		// Everything below, including webView, popWindow and mController, is set up only for a
		// non-empty url; with an empty url they stay null and only the toast appears.
		if(TextUtils.isEmpty(url)){
			Toast.makeText(getApplicationContext(), "无效url", Toast.LENGTH_SHORT).show();
		}else{
			if(userid!=null){
				if(url.contains("?"))url=url+"&uid="+userid;
				else url=url+"?uid="+userid;
			}
			header_back=(ImageView)findViewById(R.id.header_back);
			search_house=(EditText)findViewById(R.id.search_house);
			search_house.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					boolean handled = false;  
					if (actionId == EditorInfo.IME_ACTION_SEARCH 	|| (event != null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
						webView.loadUrl(url+(url.contains("?")?"&":"?")+"keywords="+search_house.getText().toString());
						handled = true;
					}
					return handled;
				}
			});
			search_house.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {}

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	            @Override
	            public void afterTextChanged(Editable s) {
	                // Emptying the box restores the unfiltered start page; isShown() keeps this
	                // from firing when the search bar is hidden (type other than 1).
	                if (search_house.isShown() && s.length() == 0)
	                	webView.loadUrl(url);
	            }
	        });
			header_back.setClickable(true);
			header_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A type 5 screen hands its current favorite and shield states back to the
					// caller with result code 3 by reusing its own launching Intent.
					if(type==5){
						Intent intent=getIntent();
						intent.putExtra("favorite_broker_state", favorite_broker_state);
						intent.putExtra("shield_broker_state", shield_broker_state);
						setResult(3, intent);
					}
					finish();
				}
			});
			search_house_button=(Button)this.findViewById(R.id.search_house_button);
			// The search button is always hidden, so searching goes only through the keyboard
			// action above.
			search_house_button.setVisibility(View.GONE);
			webView=(WebView)findViewById(R.id.wv);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);//webview中localstorage使用
			webView.setWebViewClient(new WebViewClient() {
							// Returning true means the WebView does not load the url itself. This
							// parameter url shadows the field of the same name.
							public boolean shouldOverrideUrlLoading(WebView view,String url) {
								boolean returnPage=true;
								if(url!=null){
									// tel: links are opaque URIs, so getHost() returns null and
									// they pass this check to reach the tel: branch below; pages
									// on the two listed hosts stay in this WebView with the wst
									// bridge.
									String host=Uri.parse(url).getHost();
									if(host!=null&&!host.equals(Uri.parse(baseurl).getHost())&&!host.equals("house-site.example")){//外站网页交给系统浏览器，不在带wst接口的webview里打开
										startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
										return returnPage;
									}
									// The overlay is shown before branching; each branch that
									// handles the link natively hides it again, while links loaded
									// by the WebView are hidden by onPageFinished or
									// onReceivedError.
									progressView.setVisibility(View.VISIBLE);
									System.out.println("shouldOverrideUrlLoading:"+url);
									if (url.contains("target=blank")){//用webview打开新页面
										// The login link is intercepted and sent to LoginActivity
										// with request code 3, so onActivityResult can reload the
										// broker page with the new uid.
										if(url.contains("/user/login?&target=blank")){
											System.out.println(id+"");
											Intent intent=new Intent(BrowserActivity.this,LoginActivity.class);
											intent.putExtra("b", id+"");
											startActivityForResult(intent,3);
											progressView.setVisibility(View.GONE);
											return returnPage;
										}
										// Any other blank-target link opens a fresh
										// BrowserActivity with type 2, whose onCreate appends uid
										// to it again.
										Intent intent=new Intent(BrowserActivity.this,BrowserActivity.class);
										intent.putExtra("url", url);
										intent.putExtra("type", 2);
										startActivity(intent);
										System.out.println("aa");
										progressView.setVisibility(View.GONE);
										return returnPage;
									}
									// Contacting a broker requires login: without a userid it goes
									// to LoginActivity (request 3). With one, control leaves the
									// chain and reaches the default return at the end, so the
									// WebView loads the link.
									if(url.contains("broker/relbuild")){//详情页联系经纪人
										if(TextUtils.isEmpty(userid)){
											Intent intent = new Intent(BrowserActivity.this,LoginActivity.class);
											intent.putExtra("b", id+"");
											startActivityForResult(intent,3);
											progressView.setVisibility(View.GONE);
											return returnPage;
										}
									}else if(url.contains("tel:")){//点击手机号
										progressView.setVisibility(View.GONE);
										dialog(url);
										return returnPage;
									}
									else if(userid==null){return super.shouldOverrideUrlLoading(view, url);}	
									else return super.shouldOverrideUrlLoading(view, url);
								}
								// WebViewClient's default returns false, letting the WebView load
								// the url itself.
								return  super.shouldOverrideUrlLoading(view, url);
							}
					   
							@Override
							public void onPageStarted(WebView view, String url,Bitmap favicon) {
								super.onPageStarted(view, url, favicon);
								// Shows the overlay even for loads that did not go through
								// shouldOverrideUrlLoading, such as the first loadUrl.
								progressView.setVisibility(View.VISIBLE);
								System.out.println("----"+view.getTitle()+"--"+url);
							}
							
							@Override
							public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
								super.onReceivedError(view, errorCode, description, failingUrl);
								progressView.setVisibility(View.GONE);
								// The toast shows the raw error code and description joined by a
								// colon.
								Toast.makeText(getApplicationContext(), errorCode+":"+description, 1000).show();
							}
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								System.out.println("onPageFinished:"+url);
								progressView.setVisibility(View.GONE);
								System.out.println("title:"+view.getTitle());
								"phpBeanstalkdAdmin".equals(view.getTitle());
								if(url.contains("broker?id=")){
									String[] urlParts=url.split("id=");
									String[] idParts=urlParts[1].split("&");
									id=idParts[0];
									System.out.println(id);
								}
								// The title is read here because only after the page finishes does
								// getTitle() return the new page's title; null becomes "" so the
								// contains checks below cannot throw.
								title=view.getTitle()==null?"":view.getTitle();
								header_text.setText(title);
								// Titles containing 详情 or 店铺 show the header menu, which asks the
								// page to run appCallFuncSendData(); nothing hides the menu again,
								// so it stays visible on later pages.
								if(title.contains("详情")){
									header_menu.setVisibility(View.VISIBLE);
									header_menu.setClickable(true);
									header_menu.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											webView.loadUrl( "javascript:appCallFuncSendData()");
										}
									});
								}else if (title.contains("店铺")) {//此时获取titile是必须等页面加载完毕后，要不然title还是上个页面
									header_menu.setVisibility(View.VISIBLE);
									header_menu.setClickable(true);
									header_menu.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											webView.loadUrl( "javascript:appCallFuncSendData()");
										}
									});
								}
							}
						});
	        webView.getSettings().setJavaScriptEnabled(true);
	        // Page alerts and confirms become short toasts and are confirmed at once, so a page's
	        // confirm() always receives true.
	        webView.setWebChromeClient( new WebChromeClient() {
	                                public boolean onJsAlert(WebView view,String url, String message,final JsResult result) {
	                                        Toast.makeText( BrowserActivity.this, message, Toast.LENGTH_SHORT).show();
	                                        result.confirm();
	                                        return true;
	                                }
	                                public boolean onJsConfirm(WebView view, String url,String message, final JsResult result) {
	                                        Toast.makeText( BrowserActivity.this, message, Toast.LENGTH_SHORT).show();
	                                        result.confirm();
	                                        return true;
	                                }
	        				});
	        // The bridge is added before the first loadUrl so the first page can already call wst
	        // methods.
	        webView.addJavascriptInterface(new JsObject(),"wst");
	        webView.loadUrl(url);
		
		    // The share popup fills the window; a tap on its root view dismisses it, and the
		    // dismiss listener restores full window brightness however the popup closes.
		    vPopWindow =LayoutInflater.from(this).inflate(R.layout.share, null);	
			popWindow=new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popWindow.setOutsideTouchable(true);
			
			vPopWindow.setOnClickListener(new OnClickListener() {//弹出窗口点击事件
				@Override
				public void onClick(View v) {
					System.out.println("bbbb");
					popWindow.dismiss();
					backgroundAlpha(1f);
				}
			});
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		        @Override
		        public void onDismiss() {
		        	System.out.println("aaaa");
		        	backgroundAlpha(1f);
		        }
		    });
			
			// One Umeng service instance holds the share content set by showShare1. Two Weixin
			// handlers use the same id and secret from resources, the second switched to circle
			// mode, so both WEIXIN and WEIXIN_CIRCLE targets work.
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			String appID = getString(R.string.appid);
			String appSecret = getString(R.string.appsecret);
			UMWXHandler wxHandler = new UMWXHandler(this,appID,appSecret);
			if(wxHandler != null){
                wxHandler.addToSocialSDK();            		
            }
			UMWXHandler wxCircleHandler = new UMWXHandler(this,appID,appSecret);
			if(wxCircleHandler != null){
				wxCircleHandler.setToCircle(true);
                wxCircleHandler.addToSocialSDK();
            }
			/**    
			 * 当没有授权过各个平台的账号，删除掉其各自对应的SsoHandler即可。
			 *  打开新浪的SSO handler开关   
			 */ 
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}
	}
	/**
	 * Dims or restores the whole activity window; share() passes 0.7 while the popup is open and
	 * the dismiss paths pass 1.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
			if(mController != null){
				mController.directShare(this, SHARE_MEDIA.WEIXIN, mShareListener);
			}
			break;
		case R.id.wechatmoment:
			if(mController != null){
				mController.directShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,mShareListener);
			}
			break;
			
		case R.id.weibo:
			if(mController != null){
				mController.directShare(this, SHARE_MEDIA.SINA, mShareListener);
			}
			break;
		default:
			break;
		}
		popWindow.dismiss();
	}
	
	/**
	 * 分享的回调
	 */
	SnsPostListener mShareListener = new SnsPostListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// The SDK reports 200 as success; any other status code is shown in the failure toast.
			if(stCode == 200){
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "分享失败 : error code : "+stCode, Toast.LENGTH_SHORT).show();				
			}
		}
	};//分享的回调结束
	
	
	/**
	 * msg is the whole tel: URI; it is shown in the prompt as is and passed unchanged to
	 * ACTION_CALL, which dials without further input and needs the CALL_PHONE permission.
	 */
	protected void dialog(final String msg) {//对手机号码拨打电话
		AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
		builder.setMessage("确认拨打"+msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(msg));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	
	class JsObject {
		@JavascriptInterface
		public String toString() { return "wst";}
		
		//点击经纪人头像或电话图标或点击联系经纪人
		
		@JavascriptInterface
		public void selectBrokerToAndroid(final String brokerid){
			BrowserActivity.this.runOnUiThread(new Runnable() {//对话框只能在UI线程创建
				@Override
				public void run() {
					String[] shieldItems = new String[] { "分享转发","屏蔽经纪人"};
					String[] unshieldItems = new String[] { "分享转发","取消屏蔽经纪人"};
					// The second item follows shield_broker_state: block when it is "0", unblock
					// when it is "1".
					if(shield_broker_state.equals("0"))items=shieldItems;
					else if(shield_broker_state.equals("1"))items=unshieldItems;
					AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
					// Choosing an item acts at once, with no OK button; index 0 starts checked.
					builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final String item = items[which];
							if ("分享转发".equals(item)) {
								webView.post(new Runnable() {
							
									@Override
									public void run() {
										webView.loadUrl( "javascript:appCallFuncForShare()");
									}
								});
							}
							else if ("屏蔽经纪人".equals(item)) {
								// Without a login the chosen action opens LoginActivity (request
								// 4). Returning here skips dismiss() at the end, so the menu stays
								// open.
								if(TextUtils.isEmpty(userid)){
									Intent intent = new Intent(BrowserActivity.this,LoginActivity.class);
									startActivityForResult(intent,4);
									return;
								}else{
									// ApiClient2's request method fills url_t and params_t, so it
									// must run before send() reads them.
									ApiClient2 client=new ApiClient2();
									HttpUtils httpUtils=new HttpUtils();
									client.post_user_shield_broker(userid,brokerid);
									httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											progressView.setVisibility(View.VISIBLE);
										}
										@Override
										public void onFailure(HttpException error, String msg) {
											progressView.setVisibility(View.GONE);
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											progressView.setVisibility(View.GONE);
											System.out.println(responseInfo.result);
											try {
												JSONObject jsonObject=new JSONObject(responseInfo.result);
												// error==0 means success and flips the state so the
												// next menu offers the opposite item; any other
												// value shows the raw response, and unparseable JSON
												// is only logged. Failures just hide the overlay.
												if(jsonObject.getInt("error")==0){
			                                    	Toast.makeText(BrowserActivity.this, "屏蔽成功！", Toast.LENGTH_LONG).show();
													shield_broker_state="1";
												}else{
													Toast.makeText(BrowserActivity.this,responseInfo.result,Toast.LENGTH_LONG).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}											
										}
									});
								}
							}
							else if ("取消屏蔽经纪人".equals(item)) {
								if(TextUtils.isEmpty(userid)){
									Intent intent = new Intent(BrowserActivity.this,LoginActivity.class);
									startActivityForResult(intent,4);
									return;
								}else{
									ApiClient2 client=new ApiClient2();
									HttpUtils httpUtils=new HttpUtils();
									client.delete_user_shield_broker(userid,brokerid);
									httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											progressView.setVisibility(View.VISIBLE);
										}
										@Override
										public void onFailure(HttpException error, String msg) {
											progressView.setVisibility(View.GONE);
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											progressView.setVisibility(View.GONE);
											System.out.println(responseInfo.result);
											try {
												JSONObject jsonObject=new JSONObject(responseInfo.result);
												if(jsonObject.getInt("error")==0){
			                                    	Toast.makeText(BrowserActivity.this, "取消屏蔽成功！", Toast.LENGTH_LONG).show();
			                                    	shield_broker_state="0";
												}else{
													Toast.makeText(BrowserActivity.this,responseInfo.result,Toast.LENGTH_LONG).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}											
										}
									});
								}
							}
						 dialog.dismiss();
				          }
				        });		
					builder.setTitle("提示");
					builder.create().show();
				}
			});
		}
		
		
		//点击转发
		@JavascriptInterface
		public void share(final String title,final String imgurl,final String title_comment){
			BrowserActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					System.out.println(title+"---"+imgurl+"---"+title_comment);
					backgroundAlpha(0.7f);
					popWindow.showAtLocation(header_menu, Gravity.CENTER_HORIZONTAL, 0, 0);
					showShare1(title,baseurl+imgurl,title_comment);
				}
			});
		}
		
		//房源详情转发
		@JavascriptInterface
		public void shieldHouseToAndroid(final String houseid,final String state){
			// The menu is built from the shield_house_state field; the state argument from the
			// page is not read here.
			BrowserActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same flow as the broker menu, with a third item, 带看码, that needs no login.
					final String[] shieldItems = new String[] { "分享转发", "屏蔽房源", "带看码"};
					final String[] unshieldItems = new String[] { "分享转发", "取消屏蔽房源", "带看码"};
					AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
					if(shield_house_state.equals("0"))items=shieldItems;
					else if(shield_house_state.equals("1"))items=unshieldItems;
					builder.setSingleChoiceItems(items, 0,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final String item = items[which];
							if ("分享转发".equals(item)) {
								webView.loadUrl( "javascript:appCallFuncForShare()");
							} 
							else if ("屏蔽房源".equals(item)) {//屏蔽房源
								if(TextUtils.isEmpty(userid)){
				                	Intent intent=new Intent(BrowserActivity.this,LoginActivity.class);
				                	startActivityForResult(intent,4);
				                	return;
								}else{
									ApiClient2 client=new ApiClient2();
						            HttpUtils httpUtils=new HttpUtils();
						            client.post_user_shield_house(userid,houseid);
						           	httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,new RequestCallBack<String>() {
		                            @Override
		                            public void onStart() {
		                                super.onStart();
		                                progressView.setVisibility(View.VISIBLE);
		                            }
		                            @Override
		                            public void onFailure(HttpException error, String msg) {
		                            	progressView.setVisibility(View.GONE);
		                            }
		                            @Override
		                            public void onSuccess(ResponseInfo<String> responseInfo) {
		                             progressView.setVisibility(View.GONE);
		                             System.out.println(responseInfo.result);
		                               try {
			                        		JSONObject jsonObject=new JSONObject(responseInfo.result);
			                        		if(jsonObject.getInt("error")==0){
			                                	Toast.makeText(BrowserActivity.this, "屏蔽成功！", Toast.LENGTH_LONG).show();
			        							shield_house_state="1";
			                        		}
			                        		else Toast.makeText(BrowserActivity.this, responseInfo.result, Toast.LENGTH_LONG).show();
		                                   } catch (JSONException e) {
		                                    e.printStackTrace();
		                                   }
	
		                             }
		                              });
								}
							}else if ("取消屏蔽房源".equals(item)) {
								if(TextUtils.isEmpty(userid)){
				                	Intent intent=new Intent(BrowserActivity.this,LoginActivity.class);
				                	startActivityForResult(intent,4);
				                	return;
								}else{
									ApiClient2 client=new ApiClient2();
						            HttpUtils httpUtils=new HttpUtils();
						            // Unblocking a house goes through ApiClient2's delete call
						            // with an extra "1" argument; success sets shield_house_state
						            // back to "0".
						            client.delete_user_shield_house(userid,houseid,"1");
						           	httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,new RequestCallBack<String>() {
		                            @Override
		                            public void onStart() {
		                                super.onStart();
		                                progressView.setVisibility(View.VISIBLE);
		                            }
		                            @Override
		                            public void onFailure(HttpException error, String msg) {
		                            	progressView.setVisibility(View.GONE);
		                            }
		                            @Override
		                            public void onSuccess(ResponseInfo<String> responseInfo) {
		                             progressView.setVisibility(View.GONE);
		                             System.out.println(responseInfo.result);
		                               try {
			                        		JSONObject jsonObject=new JSONObject(responseInfo.result);
			                        		if(jsonObject.getInt("error")==0){
			                                	Toast.makeText(BrowserActivity.this, "取消屏蔽成功！", Toast.LENGTH_LONG).show();
			                                	shield_house_state="0";
			                        		}else Toast.makeText(BrowserActivity.this, responseInfo.result, Toast.LENGTH_LONG).show();
		                                   } catch (JSONException e) {
		                                    e.printStackTrace();
		                                   }
	
		                             }
		                              });
								}
							}else if ("带看码".equals(item)) {
								// 带看码 hands the uid-bearing start url to ErweimaActivity, not the
								// url of the page currently shown.
								Intent intent=new Intent(BrowserActivity.this,ErweimaActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
							dialog.dismiss();
						}
					});
					builder.setTitle("提示");
					builder.create().show();
				}
			});
			}
		
		//点击收藏或取消收藏
		@JavascriptInterface
		public void collectedHouseToAndroid(final String houseid,final String state){
			// state is the page's current favorite flag: "1" removes the favorite and answers
			// appCallFunc(0), "0" adds it and answers appCallFunc(1); any other value does
			// nothing. No native state is kept for houses.
			BrowserActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("----"+userid);
					if(TextUtils.isEmpty(userid)){//空的话就去登录/注册
						Intent intent = new Intent(BrowserActivity.this,LoginActivity.class);
						startActivityForResult(intent,4);
					}else{
						ApiClient2 client=new ApiClient2();
			            HttpUtils httpUtils=new HttpUtils();
					if(state.equals("1")){
						client.delete_user_favorite_house(userid, houseid,"1");
						httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                progressView.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {
                            	progressView.setVisibility(View.GONE);
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                             progressView.setVisibility(View.GONE);
                             System.out.println(responseInfo.result);
                             try {
                            	 JSONObject jsonObject=new JSONObject(responseInfo.result);
                            		if(jsonObject.getInt("error")==0)webView.loadUrl( "javascript:appCallFunc(0)");
                            		else Toast.makeText(getApplicationContext(), responseInfo.result, Toast.LENGTH_SHORT).show();
                                       } catch (JSONException e) {
                                        e.printStackTrace();
                                       }
                             }
                              });
					}else if(state.equals("0")){
						client.post_user_favorite_house(userid, houseid);
						httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,
	                                new RequestCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
										progressView.setVisibility(View.VISIBLE);
									}
									@Override
									public void onFailure(HttpException error,String msg) {
										progressView.setVisibility(View.GONE);
									}
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										progressView.setVisibility(View.GONE);
										System.out.println(responseInfo.result);
										try {
											JSONObject jsonObject=new JSONObject(responseInfo.result);
	                                		if(jsonObject.getInt("error")==0)webView.loadUrl( "javascript:appCallFunc(1)");
	                                		else Toast.makeText(getApplicationContext(), responseInfo.result, Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
					}
				}
			});
			
		}
		
		
		@JavascriptInterface
		public void favoriteBrokerToAndroid(final String brokerid,final String state){
			BrowserActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("----"+userid+"---state--"+state);
					if(TextUtils.isEmpty(userid)){//空的话就去登录/注册
						Intent intent = new Intent(BrowserActivity.this,LoginActivity.class);
						startActivityForResult(intent,4);
					}else{
						ApiClient2 client=new ApiClient2();
			            HttpUtils httpUtils=new HttpUtils();
					if(state.equals("1")){
						client.delete_user_favorite_broker(userid, brokerid);
						httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {}
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                             System.out.println(responseInfo.result);
                             try {
                            	 JSONObject jsonObject=new JSONObject(responseInfo.result);
                             		if(jsonObject.getInt("error")==0){
                             			favorite_broker_state="0";
                            		webView.loadUrl( "javascript:appCallFunc(0)");
                            		Toast.makeText(getApplicationContext(), "取消收藏成功！", Toast.LENGTH_SHORT).show();
                             		}
                            		else Toast.makeText(getApplicationContext(), responseInfo.result, Toast.LENGTH_SHORT).show();
                                       } catch (JSONException e) {
                                        e.printStackTrace();
                                       }
                             }
                              });
					}else if(state.equals("0")){
						client.post_user_favorite_broker(userid, brokerid);
						httpUtils.send(HttpMethod.POST, client.url_t,client.params_t,
	                                new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error,String msg) {}
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										System.out.println(responseInfo.result);
										try {
											JSONObject jsonObject=new JSONObject(responseInfo.result);
	                                		if(jsonObject.getInt("error")==0){
	                                			favorite_broker_state="1";
	                                		webView.loadUrl( "javascript:appCallFunc(1)");
	                                		Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
	                                		}
	                                		else Toast.makeText(getApplicationContext(), responseInfo.result, Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
					}
				}
			});
			
		}
		

	}
	/**
	 * Request 3 comes from the login links in shouldOverrideUrlLoading. With result 5, userid is
	 * reloaded and the broker page reopened, e.g. id "17" and userid "42" load
	 * baseurl+"/broker?id=17&uid=42". Request 4 logins get no reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==3&&resultCode==5){//受登录注册返回控制userid  3地址
			userid=appConfig.get("userid");
			webView.loadUrl(baseurl+"/broker?id="+id+"&uid="+userid);
		}
	      // Every result is also offered to the Sina SSO handler, which completes authorization
	      // when the request code belongs to it.
	      UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	       }
	}
	/**
	 * These BaseActivity hooks stay empty because all lookup and wiring happens in onCreate.
	 */
	@Override
	protected void findViews() {}
	@Override
	protected void initViews() {}
	@Override
	protected void setListeners() {}
	
	//分享相关
	    	
	private void showShare1(String title,String imgurl,String title_comment) {
        // content keeps the page title while title may become title_comment. For example, ("Flat
        // A", "/p.png", "Nice view") shares the text "Flat A" under the heading "Nice view"; an
        // empty comment leaves both as "Flat A".
        String content = title;
    	UMImage image = new UMImage(this, imgurl);
    	if(!TextUtils.isEmpty(title_comment))title=title_comment;
		//设置微信好友分享内容 
        WeiXinShareContent weixinContent = new WeiXinShareContent(image);
        //设置分享文字
        weixinContent.setShareContent(content);
        //设置title
        weixinContent.setTitle(title);
        //设置分享内容跳转URL
        weixinContent.setTargetUrl(url);
        // Each setShareMedia call registers content for one platform, so the three calls give
        // WEIXIN, WEIXIN_CIRCLE and SINA their own content, all pointing at the start url.
        mController.setShareMedia(weixinContent);
        
        CircleShareContent circleMedia = new CircleShareContent(image);
        circleMedia.setShareContent(content);
        //设置朋友圈title
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);
		
        SinaShareContent sinaContent = new SinaShareContent(image);
        sinaContent.setTitle(title);
        // The SINA text is the plain concatenation of content and url, with no separator.
        sinaContent.setShareContent(content+url);
        sinaContent.setTargetUrl(url);
        mController.setShareMedia(sinaContent);
    }

}
