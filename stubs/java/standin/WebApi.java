/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Adding to the user's lists: a site house kept as favourite or shielded (BrowserActivity), a broker
 * kept as favourite or shielded. The removals and the lists themselves are BrokerApi's and CollectionApi's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class WebApi {

	static void register(StandinServer s) {
		s.on("post_user_favorite_house", req -> add(s, req, "favorite_houses", "site_houses", "houseid",
				"房源不存在", "您已收藏过该房源"));
		s.on("post_user_shield_house", req -> add(s, req, "shield_houses", "site_houses", "houseid",
				"房源不存在", "该房源已屏蔽"));
		s.on("post_user_shield_broker", req -> add(s, req, "shield_brokers", "brokers", "brokerid",
				"经纪人不存在", "该经纪人已屏蔽"));
		s.on("post_user_favorite_broker", req -> add(s, req, "favorite_brokers", "brokers", "brokerid",
				"经纪人不存在", "您已收藏过该经纪人"));
	}

	// 把 items 里的一项加进用户在 key 下的 id 列表（如 favorite_houses）
	private static JsonObject add(StandinServer s, StandinServer.Req req, String key, String items, String param,
			String missing, String twice) throws StandinServer.Refused {
		String userid = req.opt("userid");
		if (userid == null || s.find("users", userid) == null) {
			throw new StandinServer.Refused("请先登录");
		}
		String id = req.need(param);
		if (s.find(items, id) == null) {
			throw new StandinServer.Refused(missing);
		}
		if (!s.data.has(key)) {
			s.data.add(key, new JsonObject());
		}
		JsonObject lists = s.data.getAsJsonObject(key);
		if (!lists.has(userid)) {
			lists.add(userid, new JsonArray());
		}
		JsonArray list = lists.getAsJsonArray(userid);
		if (list.contains(new JsonPrimitive(id))) {
			throw new StandinServer.Refused(twice);
		}
		list.add(id);
		return new JsonObject();
	}
}
