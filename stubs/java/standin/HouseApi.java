/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * The owner's houses: the list with broker and managers, taking off (48 hours from the request,
 * after which the house is off the market) and putting back, the check report and its error
 * report, the owner's comment, the buyer's purchase conditions and the reason for changing broker.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HouseApi {

	/** 下架等待的时长：48 小时 */
	static final long OFF_MILLIS = 48 * 3600 * 1000L;

	static void register(StandinServer s) {
		// 数据文件里下架中的房源写的是剩余秒数，换成截止时刻保存
		for (JsonElement e : s.list("houses")) {
			JsonObject house = e.getAsJsonObject();
			if ("1".equals(str(house, "status"))) {
				house.addProperty("deadline", System.currentTimeMillis() + house.get("time").getAsLong() * 1000);
			}
			house.remove("time");
		}

		// 我的房源
		s.on("get_user_house", req -> {
			String userid = req.need("userid");
			JsonArray result = new JsonArray();
			for (JsonElement e : s.list("houses")) {
				JsonObject house = e.getAsJsonObject();
				if (userid.equals(house.get("userid").getAsString())) {
					result.add(row(s, house));
				}
			}
			return result;
		});

		// 申请下架（"1"）、取消下架或重新上架（"2"）；回复房源现在的状态和下架剩余的秒数
		s.on("put_user_house_status", req -> {
			JsonObject house = own(s, req);
			String status = req.need("status");
			String now = settle(house);
			String method = str(house, "method");
			if (status.equals("1")) {
				if (method.equals("4")) {
					throw new StandinServer.Refused("有屋主急售合约无法下架！");
				}
				if (method.equals("16")) {
					throw new StandinServer.Refused("有限时出售合约无法下架！");
				}
				if (!now.equals("2")) {
					throw new StandinServer.Refused("该房源不在上架中");
				}
				house.addProperty("deadline", System.currentTimeMillis() + OFF_MILLIS);
			} else if (status.equals("2")) {
				if (now.equals("2")) {
					throw new StandinServer.Refused("该房源已在上架中");
				}
				house.remove("deadline");
			} else {
				throw new StandinServer.Refused("状态不正确");
			}
			house.addProperty("status", status);
			JsonObject r = new JsonObject();
			r.addProperty("id", house.get("id").getAsString());
			r.addProperty("status", status);
			r.addProperty("time", secondsLeft(house));
			return r;
		});

		// 验房报告
		s.on("get_user_house_info", req -> {
			JsonObject house = own(s, req);
			if (!house.has("report") || house.get("check").getAsInt() == 0) {
				throw new StandinServer.Refused("您的房屋正在验房中");
			}
			JsonObject r = house.getAsJsonObject("report").deepCopy();
			r.addProperty("id", house.get("id").getAsString());
			return r;
		});

		// 验房报告报错：记下次数，等验房师核对
		s.on("post_user_house_report", req -> {
			JsonObject house = own(s, req);
			house.addProperty("reports", house.has("reports") ? house.get("reports").getAsInt() + 1 : 1);
			return new JsonObject();
		});

		// 屋主点评
		s.on("post_user_house_comment", req -> {
			JsonObject house = own(s, req);
			house.addProperty("comment", req.need("comment"));
			return new JsonObject();
		});

		// 购房资格：按数据文件的规则表，列出这样的买方要准备的材料，并记在用户上
		s.on("put_user_condition", req -> {
			JsonObject user = s.find("users", req.need("userid"));
			if (user == null) {
				throw new StandinServer.Refused("用户不存在");
			}
			JsonObject condition = new JsonObject();
			JsonArray documents = new JsonArray();
			for (String key : new String[] {"nationality", "attend", "marriage"}) {
				condition.addProperty(key, req.opt(key) == null ? "0" : req.opt(key));
			}
			for (JsonElement e : s.list("condition_rules")) {
				JsonObject rule = e.getAsJsonObject();
				boolean match = true;
				for (String key : new String[] {"nationality", "attend", "marriage"}) {
					String want = rule.get(key).getAsString();
					match &= want.isEmpty() || want.equals(condition.get(key).getAsString());
				}
				if (match) {
					documents.addAll(rule.getAsJsonArray("documents"));
				}
			}
			condition.add("documents", documents);
			user.add("condition", condition);
			return documents;
		});

		// 更换经纪人的理由，记在房源上
		s.on("put_user_house_broker_reason", req -> {
			JsonObject house = own(s, req);
			JsonObject reason = new JsonObject();
			reason.addProperty("brokerid", req.opt("brokerid") == null ? "" : req.opt("brokerid"));
			reason.addProperty("reason", req.need("reason"));
			house.add("brokerReason", reason);
			return new JsonObject();
		});
	}

	/** The user's own house named by the request, or a refusal. */
	static JsonObject own(StandinServer s, StandinServer.Req req) throws StandinServer.Refused {
		String userid = req.need("userid");
		JsonObject house = s.find("houses", req.need("houseid"));
		if (house == null || !userid.equals(house.get("userid").getAsString())) {
			throw new StandinServer.Refused("没有这个房源");
		}
		return house;
	}

	/** A house whose 48 hours have passed is now off the market; returns the status. */
	static String settle(JsonObject house) {
		if (house.has("deadline") && house.get("deadline").getAsLong() <= System.currentTimeMillis()) {
			house.remove("deadline");
			house.addProperty("status", "0");
		}
		return house.get("status").getAsString();
	}

	/** Seconds left before the house is off the market, 0 when none. */
	private static long secondsLeft(JsonObject house) {
		if (!house.has("deadline")) {
			return 0;
		}
		return Math.max(0, (house.get("deadline").getAsLong() - System.currentTimeMillis() + 999) / 1000);
	}

	/** One row of get_user_house. */
	private static JsonObject row(StandinServer s, JsonObject house) {
		settle(house);
		JsonObject r = new JsonObject();
		for (String key : new String[] {"id", "project", "price", "district", "street", "housingType", "buildingArea",
				"towards", "unitPrice", "method", "status", "comment"}) {
			r.addProperty(key, str(house, key));
		}
		r.addProperty("img", s.imageUrl(str(house, "img")));
		r.addProperty("type", house.has("type") ? house.get("type").getAsInt() : 1);
		r.addProperty("check", house.has("check") ? house.get("check").getAsInt() : 0);
		r.addProperty("time", secondsLeft(house));
		JsonObject broker = s.find("brokers", str(house, "brokerid"));
		if (broker == null) {
			r.add("broker", new JsonArray());
		} else {
			JsonObject b = new JsonObject();
			b.addProperty("id", broker.get("id").getAsString());
			b.addProperty("name", broker.get("name").getAsString());
			b.addProperty("tel", broker.get("tel").getAsString());
			b.addProperty("img", s.imageUrl(broker.get("img").getAsString()));
			r.add("broker", b);
		}
		for (String key : new String[] {"regionManager", "teamManager"}) {
			r.add(key, house.has(key) ? house.get(key).deepCopy() : new JsonArray());
		}
		return r;
	}

	/** A text field of the house, "" when it has none (a house just posted lacks some). */
	private static String str(JsonObject house, String key) {
		return house.has(key) && !house.get(key).isJsonNull() ? house.get(key).getAsString() : "";
	}
}
