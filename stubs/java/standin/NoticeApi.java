/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Notices: the unread count per type with the newest notice of the type (message tab), the pages
 * of one type, newest first (notice list), and marking one notice read (notice detail).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class NoticeApi {

	static void register(StandinServer s) {
		// 消息中心：每类的未读数，以及该类最新一条的时间和内容
		s.on("get_notice_count", req -> {
			String userid = req.need("userid");
			JsonObject result = new JsonObject();
			int total = 0;
			String[][] kinds = {{"sys", "1"}, {"reduce", "3"}, {"warning", "4"}, {"repent", "5"}};
			for (String[] kind : kinds) {
				int num = 0;
				JsonObject newest = null;
				for (JsonObject n : notices(s, userid, kind[1])) {
					if ("0".equals(n.get("status").getAsString())) {
						num++;
					}
					if (newest == null) {
						newest = n;
					}
				}
				JsonObject one = new JsonObject();
				one.addProperty("num", String.valueOf(num));
				one.addProperty("time", newest == null ? "" : newest.get("created_at").getAsString());
				one.addProperty("msg", newest == null ? "" : newest.get("content").getAsString());
				result.add(kind[0], one);
				total += num;
			}
			result.addProperty("total", total);
			return result;
		});

		// 某类消息，按时间从新到旧分页，page 从 1 起
		s.on("get_notice", req -> {
			List<JsonObject> all = notices(s, req.need("userid"), req.need("type"));
			int size = Integer.parseInt(req.opt("pagesize") == null ? "10" : req.opt("pagesize"));
			int page = Integer.parseInt(req.opt("page") == null ? "1" : req.opt("page"));
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
				JsonObject n = all.get(i);
				JsonObject row = new JsonObject();
				for (String key : new String[] {"id", "title", "content", "jump_type", "jump_id", "status", "created_at"}) {
					row.addProperty(key, n.get(key).getAsString());
				}
				result.add(row);
			}
			return result;
		});

		// 看过一条消息：status 记为所传的值（"4" 已读）
		s.on("put_user_notice_info", req -> {
			String userid = req.need("userid");
			JsonObject n = s.find("notices", req.need("noticeid"));
			if (n == null || !userid.equals(n.get("userid").getAsString())) {
				throw new StandinServer.Refused("消息不存在");
			}
			n.addProperty("status", req.need("status"));
			return new JsonObject();
		});
	}

	/** The user's notices of that type, newest first. */
	static List<JsonObject> notices(StandinServer s, String userid, String type) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (userid.equals(n.get("userid").getAsString()) && type.equals(n.get("type").getAsString())) {
				found.add(n);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
		return found;
	}
}
