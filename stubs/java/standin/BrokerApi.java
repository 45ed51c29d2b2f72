/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Brokers: the broker search (by name or phone, by service district, filtered by district, sorted,
 * paged), the districts matching typed text, and the user's favourite, shielded and contacted brokers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class BrokerApi {

	/** 排序代码 2 到 7 对应的字段（从大到小）；1 为不限，按原顺序 */
	private static final String[] ORDER_KEYS = { "impression", "service", "profession", "solds", "level", "years" };

	static void register(StandinServer s) {
		// 找经纪人：type "1" 按姓名或电话，"2"/"3" keyword 为服务区域 id；districtid 为筛选的区域（"0" 不限）；
		// order 1 不限，2 颜值，3 服务，4 专业性，5 已售出，6 星级，7 从业经验；屏蔽的经纪人不列出
		s.on("get_broker", req -> {
			String userid = req.opt("userid");
			String type = req.opt("type");
			String keyword = req.opt("keyword");
			String districtid = req.opt("districtid");
			int order = number(req, "order", 1);
			if (order < 1 || order > 7) {
				throw new StandinServer.Refused("排序方式不正确");
			}
			int pagesize = number(req, "pagesize", 10);
			int page = number(req, "page", 1);
			JsonArray shielded = ids(s, "shield_brokers", userid);
			List<JsonObject> brokers = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("brokers")) {
				JsonObject broker = e.getAsJsonObject();
				if (shielded.contains(broker.get("id"))) {
					continue;
				}
				if ("1".equals(type) && keyword != null && !broker.get("name").getAsString().contains(keyword)
						&& !broker.get("tel").getAsString().contains(keyword)) {
					continue;
				}
				if (("2".equals(type) || "3".equals(type)) && !serves(broker, keyword)) {
					continue;
				}
				if (districtid != null && !districtid.equals("0") && !serves(broker, districtid)) {
					continue;
				}
				brokers.add(broker);
			}
			if (order > 1) {
				String key = ORDER_KEYS[order - 2];
				brokers.sort(Comparator.comparingDouble((JsonObject b) -> -b.get(key).getAsDouble()));
			}
			JsonArray favorites = ids(s, "favorite_brokers", userid);
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * pagesize; i >= 0 && i < Math.min(brokers.size(), page * pagesize); i++) {
				JsonObject row = row(s, brokers.get(i));
				row.addProperty("favorite", favorites.contains(brokers.get(i).get("id")) ? 1 : 0);
				result.add(row);
			}
			return result;
		});

		// 名称含有输入文字的区域（服务区域的提示）
		s.on("get_broker_district_match_list", req -> {
			String keyword = req.opt("keyword");
			JsonArray result = new JsonArray();
			for (JsonElement e : s.list("districts")) {
				JsonObject district = e.getAsJsonObject();
				if (keyword == null || district.get("name").getAsString().contains(keyword)) {
					JsonObject r = new JsonObject();
					r.add("id", district.get("id"));
					r.add("name", district.get("name"));
					result.add(r);
				}
			}
			return result;
		});

		// 收藏的、屏蔽的、联系过的经纪人，及从这三个列表中删除
		for (final String kind : new String[] { "favorite", "shield", "contact" }) {
			final String key = kind + "_brokers";
			s.on("get_user_" + kind + "_broker", req -> {
				JsonArray result = new JsonArray();
				for (JsonElement id : userList(s, key, req)) {
					JsonObject broker = s.find("brokers", id.getAsString());
					if (broker != null) {
						result.add(row(s, broker));
					}
				}
				return result;
			});
			s.on("delete_user_" + kind + "_broker", req -> {
				JsonArray list = userList(s, key, req);
				if (!list.remove(new JsonPrimitive(req.need("brokerid")))) {
					throw new StandinServer.Refused("该经纪人不在列表中");
				}
				return new JsonObject();
			});
		}
	}

	private static boolean serves(JsonObject broker, String districtid) {
		return broker.getAsJsonArray("districts").contains(new JsonPrimitive(String.valueOf(districtid)));
	}

	/** 用户在 key（如 favorite_brokers）下的经纪人 id 列表；用户不存在时拒绝 */
	private static JsonArray userList(StandinServer s, String key, StandinServer.Req req) throws StandinServer.Refused {
		String userid = req.need("userid");
		if (s.find("users", userid) == null) {
			throw new StandinServer.Refused("用户不存在，请重新登录");
		}
		if (!s.data.has(key)) {
			s.data.add(key, new JsonObject());
		}
		if (!s.data.getAsJsonObject(key).has(userid)) {
			s.data.getAsJsonObject(key).add(userid, new JsonArray());
		}
		return s.data.getAsJsonObject(key).getAsJsonArray(userid);
	}

	/** key 下该用户的 id 列表；没有时是一个不存入的空列表 */
	private static JsonArray ids(StandinServer s, String key, String userid) {
		JsonObject lists = s.data.has(key) ? s.data.getAsJsonObject(key) : new JsonObject();
		return userid != null && lists.has(userid) ? lists.getAsJsonArray(userid) : new JsonArray();
	}

	/** 一个整数参数，没发时取默认值 */
	static int number(StandinServer.Req req, String name, int dflt) throws StandinServer.Refused {
		String v = req.opt(name);
		try {
			return v == null ? dflt : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new StandinServer.Refused("参数" + name + "不正确");
		}
	}

	/** 列表里的一行经纪人 */
	static JsonObject row(StandinServer s, JsonObject broker) {
		JsonObject r = new JsonObject();
		for (String key : new String[] { "id", "name", "impression", "profession", "service", "solds", "tel", "team",
				"url" }) {
			r.addProperty(key, broker.get(key).getAsString());
		}
		if (!broker.get("img").getAsString().isEmpty()) {// 没有头像的经纪人不带 img
			r.addProperty("img", s.imageUrl(broker.get("img").getAsString()));
		}
		r.addProperty("level", broker.get("level").getAsInt());
		r.addProperty("role", broker.get("role").getAsInt());
		return r;
	}
}
