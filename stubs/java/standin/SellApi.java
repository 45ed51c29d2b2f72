/*
 * Part of the backend stand-in (see StandinServer): the requests of one area of the app.
 * Selling and renting: Dalian's districts, the estates of a district matching the typed text,
 * the brokers serving a district (best first, paged) and the owner's new house for sale or rent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SellApi {

	static void register(StandinServer s) {
		// 大连的行政区
		s.on("get_district_list", req -> {
			JsonArray result = new JsonArray();
			for (JsonElement e : s.list("districts")) {
				result.add(idName(e.getAsJsonObject()));
			}
			return result;
		});

		// 该行政区内名称含有输入文字的小区
		s.on("get_match_list", req -> {
			String districtid = req.need("districtid");
			String keyword = req.opt("keyword");
			JsonArray result = new JsonArray();
			for (JsonElement e : s.list("estates")) {
				JsonObject estate = e.getAsJsonObject();
				if (districtid.equals(estate.get("district").getAsString())
						&& (keyword == null || estate.get("name").getAsString().contains(keyword))) {
					result.add(idName(estate));
				}
			}
			return result;
		});

		// 服务该行政区的经纪人：综合评价高的在前，同分时星级高的在前；按页返回
		s.on("get_recommend_broker", req -> {
			String districtid = req.need("districtid");
			int pagesize = BrokerApi.number(req, "pagesize", 10);
			int page = BrokerApi.number(req, "page", 1);
			List<JsonObject> brokers = new ArrayList<JsonObject>();
			for (JsonElement e : s.list("brokers")) {
				JsonObject broker = e.getAsJsonObject();
				if (broker.getAsJsonArray("districts").contains(new JsonPrimitive(districtid))) {
					brokers.add(broker);
				}
			}
			brokers.sort(Comparator.comparingDouble((JsonObject b) -> b.get("major").getAsDouble())
					.thenComparingInt(b -> b.get("level").getAsInt()).reversed());
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * pagesize; i >= 0 && i < Math.min(brokers.size(), page * pagesize); i++) {
				result.add(BrokerApi.row(s, brokers.get(i)));
			}
			return result;
		});

		// 发布房源：type "1" 出售、"2" 出租；self "1" 自主卖房（不指定经纪人），"0" 由选定的经纪人卖
		s.on("post_user_house", req -> {
			String userid = req.need("userid");
			if (s.find("users", userid) == null) {
				throw new StandinServer.Refused("用户不存在，请重新登录");
			}
			String type = req.need("type");
			if (!type.equals("1") && !type.equals("2")) {
				throw new StandinServer.Refused("房源类型不正确");
			}
			String price = req.need("price");
			try {
				if (Double.parseDouble(price) <= 0) {
					throw new StandinServer.Refused("价格必须大于0");
				}
			} catch (NumberFormatException e) {
				throw new StandinServer.Refused("价格不正确");
			}
			JsonObject district = s.find("districts", req.need("districtid"));
			if (district == null) {
				throw new StandinServer.Refused("所属行政区不存在");
			}
			String address = req.need("address");
			String brokerid = "";
			if ("0".equals(req.opt("self"))) {
				brokerid = req.need("brokerid");
				if (s.find("brokers", brokerid) == null) {
					throw new StandinServer.Refused("经纪人不存在");
				}
			}
			JsonObject house = new JsonObject();
			String id = s.nextId("houses");
			house.addProperty("id", id);
			house.addProperty("userid", userid);
			house.addProperty("type", Integer.parseInt(type));
			house.addProperty("project", address);
			house.addProperty("districtid", district.get("id").getAsString());
			house.addProperty("district", district.get("name").getAsString());
			house.addProperty("street", "");
			house.addProperty("price", price);
			house.addProperty("name", req.opt("name") == null ? "" : req.opt("name"));
			house.addProperty("img", "");
			house.addProperty("status", "2");
			house.addProperty("check", 0);
			house.addProperty("method", "0");
			house.addProperty("brokerid", brokerid);
			house.add("regionManager", new JsonArray());
			house.add("teamManager", new JsonArray());
			s.list("houses").add(house);
			return new JsonPrimitive(id);
		});
	}

	private static JsonObject idName(JsonObject item) {
		JsonObject r = new JsonObject();
		r.addProperty("id", item.get("id").getAsString());
		r.addProperty("name", item.get("name").getAsString());
		return r;
	}
}
