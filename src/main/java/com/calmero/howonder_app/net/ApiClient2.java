/*
 * Builds the address and parameters of each backend call without sending anything. Each public
 * method names an endpoint, appended to baseUrl as the path, and passes its parameters as
 * name/value pairs to get or post: get encodes them into the query string of url_t and clears
 * params_t, post leaves url_t bare and puts them in a new params_t. Callers then hand url_t, and
 * params_t for a POST, to HttpUtils.send. Both fields belong to the instance and are overwritten
 * by every call, so one instance must not build a second request before the first is sent.
 */
package com.calmero.howonder_app.net;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.calmero.howonder_app.util.MD5;
import com.lidroid.xutils.http.RequestParams;

/**
 * 接口地址与参数：每个方法填好 url_t（GET 的参数在 ? 后面）和 params_t（POST 的参数），
 * 由调用者交给 HttpUtils.send 发送。接口名就是路径。
 */
public class ApiClient2 {

	// 服务器地址（默认本机的后台）
	public static String baseUrl = "http://127.0.0.1:8080/";

	/**
	 * Full address of the last call built; for a GET it includes the query string.
	 */
	public String url_t = "";
	/**
	 * null after a GET, a new RequestParams after a POST.
	 */
	public RequestParams params_t;

	public ApiClient2() {
	}

	// GET：参数成对给出（名, 值, 名, 值…），空值不发
	private void get(String method, String... kv) {
		// kv must have an even length; an odd count throws ArrayIndexOutOfBoundsException when
		// kv[i + 1] is read for the last name.
		StringBuilder sb = new StringBuilder(baseUrl).append(method);
		char sep = '?';
		// Example: get("get_user_house_info", "userid", "12", "houseid", null) gives baseUrl +
		// "get_user_house_info?userid=12"; '?' goes before the first pair actually sent and '&'
		// before each later one.
		for (int i = 0; i < kv.length; i += 2) {
			// Only null is skipped; an empty string is still sent as "name=" with nothing after
			// it.
			if (kv[i + 1] == null) {
				continue;
			}
			try {
				// Values are percent-encoded as UTF-8 while names are appended as they are;
				// URLEncoder turns a space into '+'.
				sb.append(sep).append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this only wraps the
				// checked exception the signature declares.
				throw new RuntimeException(e);
			}
			sep = '&';
		}
		url_t = sb.toString();
		// Cleared so a GET is not sent with body parameters left from an earlier POST on the same
		// instance.
		params_t = null;
	}

	// POST：参数放在 params_t 里
	private void post(String method, String... kv) {
		// The body travels in params_t, so url_t carries no query string.
		url_t = baseUrl + method;
		params_t = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			// Unlike get, null values are not skipped; every pair is added as given.
			params_t.addBodyParameter(kv[i], kv[i + 1]);
		}
	}

	// 密码以 MD5 传送
	private static String md5(String pwd) {
		try {
			// Returns the 32-character lowercase hex digest from MD5.encryptMD5.
			return MD5.encryptMD5(pwd);
		} catch (Exception e) {
			// Wrapped as unchecked so the password methods need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/* ---------- 登录与账号 ---------- */

	// 获取短信验证码；type 为 "5"
	public void get_secode(String mobile, String type) {
		post("get_secode", "mobile", mobile, "type", type);
	}

	// 验证码登录（新号码即注册）
	public void auth_selogin(String mobile, String secode, String jpushappkey, String platform) {
		post("auth_selogin", "mobile", mobile, "secode", secode, "jpushappkey", jpushappkey, "platform", platform);
	}

	// 密码登录；password 已是 MD5
	public void auth_login(String mobile, String password) {
		// The caller hashes the password first; only put_user_password and post_user_password hash
		// inside this class.
		post("auth_login", "mobile", mobile, "password", password);
	}

	public void put_user_info(String userid, String name, String gender) {
		post("put_user_info", "userid", userid, "name", name, "gender", gender);
	}

	// step "1" 验证原号码，"2" 设置新号码
	public void put_user_mobile(String userid, String mobile, String secode, String step) {
		post("put_user_mobile", "userid", userid, "mobile", mobile, "secode", secode, "step", step);
	}

	// 修改密码（明文传入，这里转成 MD5）
	public void put_user_password(String userid, String oldpwd, String newpwd) {
		// Both old and new passwords are hashed here before being added.
		post("put_user_password", "userid", userid, "oldpwd", md5(oldpwd), "newpwd", md5(newpwd));
	}

	// 设置密码（明文传入，这里转成 MD5）
	public void post_user_password(String userid, String newpwd) {
		post("post_user_password", "userid", userid, "newpwd", md5(newpwd));
	}

	// 上传头像
	public void upload_user_avatar(String userid, File file) {
		post("upload_user_avatar", "userid", userid);
		// Added after post created params_t, so the file goes in the body beside userid.
		params_t.addBodyParameter("file", file);
	}

	/* ---------- 消息 ---------- */

	public void get_notice_count(String userid) {
		get("get_notice_count", "userid", userid);
	}

	/**
	 * All four values go in the query; any of them passed as null is left out of the URL.
	 */
	public void get_notice(String userid, String type, String pagesize, String page) {
		get("get_notice", "userid", userid, "type", type, "pagesize", pagesize, "page", page);
	}

	// status "4" 已读
	public void put_user_notice_info(String userid, String noticeid, String type, String status) {
		post("put_user_notice_info", "userid", userid, "noticeid", noticeid, "type", type, "status", status);
	}

	/* ---------- 房源 ---------- */

	public void get_district_list() {
		get("get_district_list");
	}

	/**
	 * districtid or keyword may be null to leave that filter out of the query.
	 */
	public void get_match_list(String districtid, String keyword) {
		get("get_match_list", "districtid", districtid, "keyword", keyword);
	}

	// self "1" 自主卖房、"0" 推荐卖房（brokerid 为选定的经纪人）；type "1" 出售、"2" 出租
	public void post_user_house(String userid, String price, String districtid, String address, String name,
			String self, String type, String brokerid) {
		// All eight pairs are always added, including brokerid when self is "1".
		post("post_user_house", "userid", userid, "price", price, "districtid", districtid, "address", address,
				"name", name, "self", self, "type", type, "brokerid", brokerid);
	}

	public void get_user_house(String userid) {
		get("get_user_house", "userid", userid);
	}

	// status "1" 申请下架，"2" 上架或取消下架
	public void put_user_house_status(String userid, String houseid, String status) {
		post("put_user_house_status", "userid", userid, "houseid", houseid, "status", status);
	}

	public void get_user_house_info(String userid, String houseid) {
		get("get_user_house_info", "userid", userid, "houseid", houseid);
	}

	public void post_user_house_report(String userid, String houseid) {
		post("post_user_house_report", "userid", userid, "houseid", houseid);
	}

	public void post_user_house_comment(String userid, String houseid, String comment) {
		post("post_user_house_comment", "userid", userid, "houseid", houseid, "comment", comment);
	}

	public void put_user_condition(String userid, String nationality, String attend, String marriage) {
		post("put_user_condition", "userid", userid, "nationality", nationality, "attend", attend, "marriage",
				marriage);
	}

	public void put_user_house_broker_reason(String userid, String houseid, String brokerid, String reason) {
		post("put_user_house_broker_reason", "userid", userid, "houseid", houseid, "brokerid", brokerid, "reason",
				reason);
	}

	/* ---------- 收藏与屏蔽的房源（tab：1 二手房，2 新房，3 租赁） ---------- */

	public void get_user_favorite_house(String userid, String tab) {
		get("get_user_favorite_house", "userid", userid, "tab", tab);
	}

	public void post_user_favorite_house(String userid, String houseid) {
		post("post_user_favorite_house", "userid", userid, "houseid", houseid);
	}

	/**
	 * Removal goes through an HTTP POST; the endpoint path tells the server what to do.
	 */
	public void delete_user_favorite_house(String userid, String houseid, String tab) {
		post("delete_user_favorite_house", "userid", userid, "houseid", houseid, "tab", tab);
	}

	public void get_user_shield_house(String userid, String tab) {
		get("get_user_shield_house", "userid", userid, "tab", tab);
	}

	public void post_user_shield_house(String userid, String houseid) {
		post("post_user_shield_house", "userid", userid, "houseid", houseid);
	}

	public void delete_user_shield_house(String userid, String houseid, String tab) {
		post("delete_user_shield_house", "userid", userid, "houseid", houseid, "tab", tab);
	}

	/* ---------- 看房与预约 ---------- */

	public void get_user_visit_house(String userid) {
		get("get_user_visit_house", "userid", userid);
	}

	public void get_user_comment_house(String userid) {
		get("get_user_comment_house", "userid", userid);
	}

	public void get_user_house_visit(String userid, String houseid) {
		get("get_user_house_visit", "userid", userid, "houseid", houseid);
	}

	public void get_user_visit_house_info(String userid, String visitid) {
		get("get_user_visit_house_info", "userid", userid, "visitid", visitid);
	}

	public void get_user_house_visit_info(String userid, String houseid, String visitid) {
		get("get_user_house_visit_info", "userid", userid, "houseid", houseid, "visitid", visitid);
	}

	// 评价带看：三项打分、经纪人评价、看房备注
	public void put_user_house_visit_info(String userid, String visitid, String impression, String profession,
			String service, String comment, String remark) {
		post("put_user_house_visit_info", "userid", userid, "visitid", visitid, "impression", impression,
				"profession", profession, "service", service, "comment", comment, "remark", remark);
	}

	public void get_user_reserve_house(String userid) {
		get("get_user_reserve_house", "userid", userid);
	}

	public void get_user_house_reserve_info(String userid, String houseid, String reserveid) {
		get("get_user_house_reserve_info", "userid", userid, "houseid", houseid, "reserveid", reserveid);
	}

	// status "3" 用户取消
	public void put_user_house_reserve_info(String userid, String houseid, String reserveid, String status) {
		post("put_user_house_reserve_info", "userid", userid, "houseid", houseid, "reserveid", reserveid, "status",
				status);
	}

	/* ---------- 经纪人 ---------- */

	// type "1" 姓名电话，"2"/"3" 按区域；order 排序；page 从 1 开始
	public void get_broker(String userid, String type, String keyword, String districtid, String order,
			String pagesize, String page) {
		get("get_broker", "userid", userid, "type", type, "keyword", keyword, "districtid", districtid, "order",
				order, "pagesize", pagesize, "page", page);
	}

	public void get_recommend_broker(String districtid, String address, String pagesize, String page) {
		get("get_recommend_broker", "districtid", districtid, "address", address, "pagesize", pagesize, "page",
				page);
	}

	public void get_broker_district_match_list(String keyword) {
		get("get_broker_district_match_list", "keyword", keyword);
	}

	public void get_user_favorite_broker(String userid) {
		get("get_user_favorite_broker", "userid", userid);
	}

	public void post_user_favorite_broker(String userid, String brokerid) {
		post("post_user_favorite_broker", "userid", userid, "brokerid", brokerid);
	}

	public void delete_user_favorite_broker(String userid, String brokerid) {
		post("delete_user_favorite_broker", "userid", userid, "brokerid", brokerid);
	}

	public void get_user_shield_broker(String userid) {
		get("get_user_shield_broker", "userid", userid);
	}

	public void post_user_shield_broker(String userid, String brokerid) {
		post("post_user_shield_broker", "userid", userid, "brokerid", brokerid);
	}

	public void delete_user_shield_broker(String userid, String brokerid) {
		post("delete_user_shield_broker", "userid", userid, "brokerid", brokerid);
	}

	public void get_user_contact_broker(String userid) {
		get("get_user_contact_broker", "userid", userid);
	}

	public void delete_user_contact_broker(String userid, String brokerid) {
		post("delete_user_contact_broker", "userid", userid, "brokerid", brokerid);
	}

	/* ---------- 协议、带看订单、经纪人推广 ---------- */

	// 签协议：method "4" 屋主急售，"16" 限时出售
	public void put_user_house_method(String userid, String houseid, String method) {
		post("put_user_house_method", "userid", userid, "houseid", houseid, "method", method);
	}

	// 一套房源的看房预约
	public void get_user_house_reserve(String userid, String houseid) {
		get("get_user_house_reserve", "userid", userid, "houseid", houseid);
	}

	// 经纪人推广：days 最近几天（空为全部），agent "0" 全部，"1" 专属经纪人，"2" 其他经纪人
	public void get_user_broker_action(String userid, String days, String agent) {
		get("get_user_broker_action", "userid", userid, "days", days, "agent", agent);
	}
}
