/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Profile area: name and gender, changing (checks the old MD5) and creating a password, changing the
 * mobile in two SMS-checked steps, and the avatar upload (kept in memory and served by the server).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ProfileApi {

	static void register(StandinServer s) {
		// 修改姓名或性别：只改传来的那一项
		s.on("put_user_info", req -> {
			JsonObject user = user(s, req);
			if (req.params.containsKey("name")) {
				user.addProperty("name", req.params.get("name"));
			}
			if (req.opt("gender") != null) {
				user.addProperty("gender", req.opt("gender"));
			}
			return new JsonObject();
		});

		// 修改密码：旧密码（MD5）须与保存的一致
		s.on("put_user_password", req -> {
			JsonObject user = user(s, req);
			String oldpwd = req.need("oldpwd");
			String newpwd = req.need("newpwd");
			if (!oldpwd.equalsIgnoreCase(user.get("password").getAsString())) {
				throw new StandinServer.Refused("旧密码错误");
			}
			user.addProperty("password", newpwd.toLowerCase());
			return new JsonObject();
		});

		// 创建密码：只给还没有密码的用户
		s.on("post_user_password", req -> {
			JsonObject user = user(s, req);
			String newpwd = req.need("newpwd");
			if (!user.get("password").getAsString().isEmpty()) {
				throw new StandinServer.Refused("已设置过密码");
			}
			user.addProperty("password", newpwd.toLowerCase());
			return new JsonObject();
		});

		// 修改手机号：第一步核对发到原号码的验证码，第二步核对发到新号码的验证码并换号
		s.on("put_user_mobile", req -> {
			JsonObject user = user(s, req);
			String step = req.need("step");
			String secode = req.opt("secode");
			if (step.equals("1")) {
				String old = user.get("mobile").getAsString();
				if (secode == null || !secode.equals(s.secodes.get(old))) {
					throw new StandinServer.Refused("验证码错误");
				}
				s.secodes.remove(old);
				user.addProperty("mobileChecked", true);
			} else if (step.equals("2")) {
				if (!user.has("mobileChecked")) {
					throw new StandinServer.Refused("请先验证原手机号");
				}
				String mobile = req.need("mobile");
				if (!mobile.matches("1\\d{10}")) {
					throw new StandinServer.Refused("手机号码格式不正确");
				}
				for (JsonElement e : s.list("users")) {
					if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
						throw new StandinServer.Refused("该手机号已被使用");
					}
				}
				if (secode == null || !secode.equals(s.secodes.get(mobile))) {
					throw new StandinServer.Refused("验证码错误");
				}
				s.secodes.remove(mobile);
				user.remove("mobileChecked");
				user.addProperty("mobile", mobile);
			} else {
				throw new StandinServer.Refused("步骤不正确");
			}
			return new JsonObject();
		});

		// 上传头像：文件留在内存里由服务器提供，返回它的完整地址
		s.on("upload_user_avatar", req -> {
			JsonObject user = user(s, req);
			byte[] file = req.files.get("file");
			if (file == null || file.length == 0) {
				throw new StandinServer.Refused("没有上传文件");
			}
			// 每次上传一个新地址，客户端按地址缓存的旧图不会再被用上
			String prefix = "img/avatar_" + user.get("id").getAsString() + "_";
			int n = 1;
			while (s.images.containsKey(prefix + n + ".jpg")) {
				n++;
			}
			String path = prefix + n + ".jpg";
			s.images.put(path, file);
			user.addProperty("avatar", path);
			JsonObject result = new JsonObject();
			result.addProperty("avatar", s.imageUrl(path));
			return result;
		});
	}

	// 请求里 userid 对应的用户
	private static JsonObject user(StandinServer s, StandinServer.Req req) throws StandinServer.Refused {
		JsonObject user = s.find("users", req.need("userid"));
		if (user == null) {
			throw new StandinServer.Refused("用户不存在");
		}
		return user;
	}
}
