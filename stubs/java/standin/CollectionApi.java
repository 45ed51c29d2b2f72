/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Collection area: the owner's favourite and shielded houses (by category), the houses the owner
 * visited and their reviews, the owner's viewing reservations (arranged, missed, cancelled), and
 * the viewings of the owner's own houses with the owner's remarks.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CollectionApi {

	static void register(StandinServer s) {
		// 收藏的房子：tab 1 二手房，2 新房，3 租赁
		s.on("get_user_favorite_house", req -> houses(s, "favorite_houses", user(s, req), req.need("tab")));
		s.on("get_user_shield_house", req -> houses(s, "shield_houses", user(s, req), req.need("tab")));
		s.on("delete_user_favorite_house", req -> remove(s, "favorite_houses", user(s, req), req.need("houseid"),
				"该房源不在收藏中"));
		s.on("delete_user_shield_house", req -> remove(s, "shield_houses", user(s, req), req.need("houseid"),
				"该房源未被屏蔽"));

		// 看过的房子，和其中还没有评价的
		s.on("get_user_visit_house", req -> visits(s, user(s, req), false));
		s.on("get_user_comment_house", req -> visits(s, user(s, req), true));

		// 一次看房的详情：经纪人和已有的评价
		s.on("get_user_visit_house_info", req -> visitInfo(s, visit(s, user(s, req), req.need("visitid"))));
		s.on("get_user_house_visit_info", req -> {
			JsonObject visit = houseVisit(s, user(s, req), req.need("visitid"));
			if (!visit.get("houseid").getAsString().equals(req.need("houseid"))) {
				throw new StandinServer.Refused("没有这次带看");
			}
			return visitInfo(s, visit);
		});

		// 保存评价：看过的房子的评价，或屋主对自己房子一次带看的备注
		s.on("put_user_house_visit_info", req -> {
			String userid = user(s, req);
			String visitid = req.need("visitid");
			JsonObject visit = s.find("visits", visitid) != null ? visit(s, userid, visitid)
					: houseVisit(s, userid, visitid);
			JsonObject review = new JsonObject();
			for (String k : new String[] { "impression", "profession", "service" }) {
				review.addProperty(k, req.params.getOrDefault(k, "0"));
			}
			review.addProperty("comment", req.params.getOrDefault("comment", ""));
			review.addProperty("remark", req.params.getOrDefault("remark", ""));
			visit.add("review", review);
			return new JsonObject();
		});

		// 预约的房子，按状态分组：1 已安排，2 未到达，3 已取消
		s.on("get_user_reserve_house", req -> {
			String userid = user(s, req);
			JsonObject groups = new JsonObject();
			for (String status : new String[] { "1", "2", "3" }) {
				JsonArray group = new JsonArray();
				for (JsonElement e : s.list("reservations")) {
					JsonObject r = e.getAsJsonObject();
					if (r.get("userid").getAsString().equals(userid) && r.get("status").getAsString().equals(status)) {
						group.add(reserve(s, r));
					}
				}
				groups.add(status, group);
			}
			return groups;
		});
		s.on("get_user_house_reserve_info", req -> {
			JsonObject r = reservation(s, user(s, req), req.need("houseid"), req.need("reserveid"));
			JsonObject info = reserve(s, r);
			info.addProperty("number", r.get("number").getAsString());
			if (!r.has("brokerid")) {
				return info; // 还没派经纪人的预约：没有 broker
			}
			JsonObject b = s.find("brokers", r.get("brokerid").getAsString());
			JsonObject broker = new JsonObject();
			for (String k : new String[] { "id", "name", "solds", "major", "impression", "profession", "service",
					"url", "tel", "region", "team" }) {
				broker.addProperty(k, b.get(k).getAsString());
			}
			broker.addProperty("level", b.get("level").getAsInt());
			broker.addProperty("img", s.imageUrl(b.get("img").getAsString()));
			info.add("broker", broker);
			return info;
		});
		// 用户取消预约：status "3"，只有已安排的预约能取消
		s.on("put_user_house_reserve_info", req -> {
			JsonObject r = reservation(s, user(s, req), req.need("houseid"), req.need("reserveid"));
			if (!"3".equals(req.need("status"))) {
				throw new StandinServer.Refused("只能取消预约");
			}
			if (!r.get("status").getAsString().equals("1")) {
				throw new StandinServer.Refused("该预约无法取消");
			}
			r.addProperty("status", "3");
			return new JsonObject();
		});

		// 屋主一套房子的带看记录
		s.on("get_user_house_visit", req -> {
			String userid = user(s, req);
			JsonObject house = s.find("houses", req.need("houseid"));
			if (house == null || !house.get("userid").getAsString().equals(userid)) {
				throw new StandinServer.Refused("没有这套房源");
			}
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("house_visits")) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("houseid").getAsString().equals(house.get("id").getAsString())) {
					JsonObject row = new JsonObject();
					row.addProperty("id", v.get("id").getAsString());
					row.addProperty("broker", s.find("brokers", v.get("brokerid").getAsString()).get("name").getAsString());
					row.addProperty("date", v.get("date").getAsString());
					row.addProperty("time", v.get("time").getAsString());
					out.add(row);
				}
			}
			return out;
		});
	}

	// 请求的用户；未知用户被拒绝
	private static String user(StandinServer s, StandinServer.Req req) throws StandinServer.Refused {
		String userid = req.opt("userid");
		if (userid == null || s.find("users", userid) == null) {
			throw new StandinServer.Refused("请先登录");
		}
		return userid;
	}

	// 网站上的一套房子，列表里的样子
	private static JsonObject siteHouse(StandinServer s, String id) {
		JsonObject h = s.find("site_houses", id);
		JsonObject out = new JsonObject();
		for (String k : new String[] { "id", "project", "price", "district", "street", "housingType", "buildingArea",
				"towards", "unitPrice", "url" }) {
			out.addProperty(k, h.get(k).getAsString());
		}
		out.addProperty("img", s.imageUrl(h.get("img").getAsString()));
		return out;
	}

	// 用户收藏或屏蔽的某一类房子
	private static JsonArray houses(StandinServer s, String key, String userid, String tab) {
		JsonArray out = new JsonArray();
		JsonArray ids = s.data.getAsJsonObject(key).getAsJsonArray(userid);
		if (ids != null) {
			for (JsonElement id : ids) {
				if (s.find("site_houses", id.getAsString()).get("category").getAsString().equals(tab)) {
					out.add(siteHouse(s, id.getAsString()));
				}
			}
		}
		return out;
	}

	private static JsonObject remove(StandinServer s, String key, String userid, String houseid, String missing)
			throws StandinServer.Refused {
		JsonArray ids = s.data.getAsJsonObject(key).getAsJsonArray(userid);
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (ids.get(i).getAsString().equals(houseid)) {
				ids.remove(i);
				return new JsonObject();
			}
		}
		throw new StandinServer.Refused(missing);
	}

	// 看过的房子；unreviewed 时只要还没有评价的
	private static JsonArray visits(StandinServer s, String userid, boolean unreviewed) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("visits")) {
			JsonObject v = e.getAsJsonObject();
			if (v.get("userid").getAsString().equals(userid) && !(unreviewed && v.has("review"))) {
				JsonObject row = new JsonObject();
				for (String k : new String[] { "id", "year", "date", "week", "time" }) {
					row.addProperty(k, v.get(k).getAsString());
				}
				row.add("house", siteHouse(s, v.get("houseid").getAsString()));
				out.add(row);
			}
		}
		return out;
	}

	private static JsonObject visit(StandinServer s, String userid, String visitid) throws StandinServer.Refused {
		JsonObject v = s.find("visits", visitid);
		if (v == null || !v.get("userid").getAsString().equals(userid)) {
			throw new StandinServer.Refused("没有这次看房");
		}
		return v;
	}

	// 用户自己房子的一次带看
	private static JsonObject houseVisit(StandinServer s, String userid, String visitid) throws StandinServer.Refused {
		JsonObject v = s.find("house_visits", visitid);
		JsonObject house = v == null ? null : s.find("houses", v.get("houseid").getAsString());
		if (house == null || !house.get("userid").getAsString().equals(userid)) {
			throw new StandinServer.Refused("没有这次带看");
		}
		return v;
	}

	// 一次看房或带看：日期、时间、经纪人，有评价时带上评价
	private static JsonObject visitInfo(StandinServer s, JsonObject v) {
		JsonObject out = new JsonObject();
		out.addProperty("id", v.get("id").getAsString());
		out.addProperty("date", v.has("year") ? v.get("year").getAsString() + v.get("date").getAsString()
				+ v.get("week").getAsString() : v.get("date").getAsString());
		out.addProperty("time", v.get("time").getAsString());
		JsonObject b = s.find("brokers", v.get("brokerid").getAsString());
		JsonObject broker = new JsonObject();
		for (String k : new String[] { "id", "name", "major", "service", "profession", "region", "team" }) {
			broker.addProperty(k, b.get(k).getAsString());
		}
		broker.addProperty("level", b.get("level").getAsInt());
		broker.addProperty("img", s.imageUrl(b.get("img").getAsString()));
		out.add("broker", broker);
		if (v.has("review")) {
			out.add("review", v.get("review").deepCopy());
		}
		return out;
	}

	private static JsonObject reservation(StandinServer s, String userid, String houseid, String reserveid)
			throws StandinServer.Refused {
		JsonObject r = s.find("reservations", reserveid);
		if (r == null || !r.get("userid").getAsString().equals(userid) || !r.get("houseid").getAsString().equals(houseid)) {
			throw new StandinServer.Refused("没有这个预约");
		}
		return r;
	}

	// 预约列表里的一条：时间、地点、状态和房子
	private static JsonObject reserve(StandinServer s, JsonObject r) {
		JsonObject out = new JsonObject();
		for (String k : new String[] { "id", "address", "status", "year", "date", "week", "time" }) {
			out.addProperty(k, r.get(k).getAsString());
		}
		out.add("house", siteHouse(s, r.get("houseid").getAsString()));
		return out;
	}
}
