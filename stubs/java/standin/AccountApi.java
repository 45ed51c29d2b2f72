/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Account area: SMS codes (the SMS gateway is printed on the log), code login that registers new
 * numbers, password login (passwords travel and are kept as MD5), and the images the server serves.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

class AccountApi {

	private static final Random RANDOM = new Random();

	static void register(StandinServer s) throws IOException {
		// 占位头像：经纪人、房源的数据里写作 "img/portrait.png"
		s.images.put("img/portrait.png", Files.readAllBytes(Paths.get("stubs/portrait.png")));

		// 发短信验证码：每个号码一个随机的 6 位码，打印在日志上代替短信
		s.on("get_secode", req -> {
			String mobile = req.need("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw new StandinServer.Refused("手机号码格式不正确");
			}
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			s.secodes.put(mobile, code);
			System.out.println("standin: SMS to " + mobile + ": 验证码 " + code);
			return new JsonObject();
		});

		// 验证码登录；新号码注册为新用户
		s.on("auth_selogin", req -> {
			String mobile = req.need("mobile");
			String secode = req.opt("secode");
			if (secode == null || !secode.equals(s.secodes.get(mobile))) {
				throw new StandinServer.Refused("验证码错误");
			}
			s.secodes.remove(mobile);
			JsonObject user = byMobile(s, mobile);
			if (user == null) {
				user = new JsonObject();
				user.addProperty("id", s.nextId("users"));
				user.addProperty("mobile", mobile);
				user.addProperty("name", "用户" + mobile.substring(mobile.length() - 4));
				user.addProperty("gender", "");
				user.addProperty("password", "");
				user.addProperty("owner", "0");
				user.addProperty("avatar", "");
				s.list("users").add(user);
			}
			return profile(s, user);
		});

		// 密码登录；password 为 MD5
		s.on("auth_login", req -> {
			String mobile = req.need("mobile");
			String password = req.opt("password");
			JsonObject user = byMobile(s, mobile);
			if (user == null) {
				throw new StandinServer.Refused("用户不存在");
			}
			String kept = user.get("password").getAsString();
			if (kept.isEmpty()) {
				throw new StandinServer.Refused("该用户未设置密码，请用验证码登录");
			}
			if (password == null || !password.equalsIgnoreCase(kept)) {
				throw new StandinServer.Refused("密码错误");
			}
			return profile(s, user);
		});
	}

	/** The bytes of an image this server hands out under that path, else null. */
	static byte[] image(StandinServer s, String path) {
		return s.images.get(path);
	}

	private static JsonObject byMobile(StandinServer s, String mobile) {
		for (com.google.gson.JsonElement e : s.list("users")) {
			if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// 登录返回的用户资料
	private static JsonObject profile(StandinServer s, JsonObject user) {
		JsonObject r = new JsonObject();
		r.addProperty("id", user.get("id").getAsString());
		r.addProperty("name", user.get("name").getAsString());
		r.addProperty("gender", user.get("gender").getAsString());
		r.addProperty("mobile", user.get("mobile").getAsString());
		r.addProperty("hasPwd", user.get("password").getAsString().isEmpty() ? "0" : "1");
		r.addProperty("owner", user.get("owner").getAsString());
		r.addProperty("avatar", s.imageUrl(user.get("avatar").getAsString()));
		return r;
	}
}
