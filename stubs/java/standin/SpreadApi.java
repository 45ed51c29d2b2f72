/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * The owner's contract on a house (屋主急售 / 限时出售, kept as the house's method), the viewing
 * reservations of one of the owner's houses, and the brokers' promotion of the owner's houses
 * (per-portal totals and the actions, narrowed by days and by broker).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SpreadApi {

	static void register(StandinServer s) {
		// 签协议：房源记下出售方式，get_user_house 会带出来
		s.on("put_user_house_method", req -> {
			JsonObject house = HouseApi.own(s, req);
			String method = req.need("method");
			if (!method.equals("4") && !method.equals("16")) {
				throw new StandinServer.Refused("出售方式不正确");
			}
			String now = house.has("method") ? house.get("method").getAsString() : "0";
			if (now.equals("4")) {
				throw new StandinServer.Refused("该房屋已经申请急售");
			}
			if (now.equals("16")) {
				throw new StandinServer.Refused("该房屋已经申请限时出售");
			}
			house.addProperty("method", method);
			JsonObject r = new JsonObject();
			r.addProperty("id", house.get("id").getAsString());
			r.addProperty("method", method);
			return r;
		});

		// 一套房源的看房预约，按日期时间排
		s.on("get_user_house_reserve", req -> {
			String houseid = HouseApi.own(s, req).get("id").getAsString();
			List<JsonObject> reserves = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("house_reserves")) {
				if (houseid.equals(e.getAsJsonObject().get("houseid").getAsString())) {
					reserves.add(e.getAsJsonObject());
				}
			}
			reserves.sort(Comparator.comparing(r -> r.get("date").getAsString() + r.get("time").getAsString()));
			JsonArray result = new JsonArray();
			for (JsonObject reserve : reserves) {
				JsonObject r = new JsonObject();
				r.addProperty("id", reserve.get("id").getAsString());
				r.addProperty("broker", brokerName(s, reserve.get("brokerid").getAsString()));
				r.addProperty("date", reserve.get("date").getAsString());
				r.addProperty("time", reserve.get("time").getAsString());
				result.add(r);
			}
			return result;
		});

		// 经纪人推广：days 最近几天（空为全部）；agent "1" 房源的专属经纪人，"2" 其他经纪人，其余为全部
		s.on("get_user_broker_action", req -> {
			String userid = req.need("userid");
			String days = req.opt("days");
			String agent = req.opt("agent") == null ? "0" : req.opt("agent");
			Map<String, String> houseBroker = new HashMap<String, String>();
			for (JsonElement e : s.list("houses")) {
				JsonObject house = e.getAsJsonObject();
				if (userid.equals(house.get("userid").getAsString())) {
					houseBroker.put(house.get("id").getAsString(),
							house.has("brokerid") ? house.get("brokerid").getAsString() : "");
				}
			}
			List<JsonObject> actions = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("spread_actions")) {
				JsonObject action = e.getAsJsonObject();
				String own = houseBroker.get(action.get("houseid").getAsString());
				if (own == null) {
					continue;
				}
				if (days != null && action.get("daysAgo").getAsInt() >= Integer.parseInt(days)) {
					continue;
				}
				boolean byOwn = own.equals(action.get("brokerid").getAsString());
				if ((agent.equals("1") && !byOwn) || (agent.equals("2") && byOwn)) {
					continue;
				}
				actions.add(action);
			}
			actions.sort(Comparator.comparingInt(a -> a.get("daysAgo").getAsInt()));
			int count58 = 0, countAnjuke = 0, countElse = 0;
			JsonArray list = new JsonArray();
			for (JsonObject action : actions) {
				String portal = action.get("portal").getAsString();
				int count = action.get("count").getAsInt();
				if (portal.equals("58同城")) {
					count58 += count;
				} else if (portal.equals("安居客")) {
					countAnjuke += count;
				} else {
					countElse += count;
				}
				JsonObject row = new JsonObject();
				row.addProperty("id", action.get("id").getAsString());
				row.addProperty("portal", portal);
				row.addProperty("count", count);
				row.addProperty("broker", brokerName(s, action.get("brokerid").getAsString()));
				list.add(row);
			}
			JsonObject r = new JsonObject();
			r.addProperty("count_58", count58);
			r.addProperty("count_anjuke", countAnjuke);
			r.addProperty("count_else", countElse);
			r.add("list", list);
			return r;
		});
	}

	private static String brokerName(StandinServer s, String brokerid) {
		JsonObject broker = s.find("brokers", brokerid);
		return broker == null ? "" : broker.get("name").getAsString();
	}
}
