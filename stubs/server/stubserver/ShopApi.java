package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The shop tab's user info, goods management and flash sales (stubs/data/shop.json: goods,
 * flash_sales, flash_items; the user's shop name and logo come from users.json).
 */
public class ShopApi implements Api {

	@Override
	public void register() {
		StubServer.route("GET", "/api/Users/GetUserInfo", this::userInfo);
		StubServer.route("GET", "/api/Goods/GetShares", call -> goodsList(call, g -> cstate(g) == 1));
		StubServer.route("GET", "/api/Goods/GetStores", call -> goodsList(call, g -> cstate(g) == 0));
		StubServer.route("GET", "/api/Goods/GetOffs", call -> goodsList(call, g -> cstate(g) == 2));
		StubServer.route("GET", "/api/Goods/ReservedList",
				call -> goodsList(call, g -> g.get("is_reserved").getAsBoolean()));
		StubServer.route("POST", "/api/Goods/UpdateCstate", this::updateCstate);
		StubServer.route("POST", "/api/Goods/Delete", this::deleteGoods);
		StubServer.route("GET", "/api/Activity/GetTimeBuyList", this::timeBuyList);
		StubServer.route("GET", "/api/Activity/GetTimeBuyGoods", this::timeBuyGoods);
		StubServer.route("GET", "/api/Activity/GetTimeBuyGoodsSel", this::timeBuyGoodsSel);
		StubServer.route("POST", "/api/Activity/SaveTimeBuyItems", this::saveTimeBuyItems);
		StubServer.route("POST", "/api/Activity/CancelTimeBuyGoods", this::cancelTimeBuyGoods);
		StubServer.route("POST", "/api/Activity/EditTimeBuyItemsPrice", this::editTimeBuyItemsPrice);
	}

	private static JsonArray table(Call call, String name) {
		return call.store().object("shop").getAsJsonArray(name);
	}

	private static int cstate(JsonObject goods) {
		return goods.get("cstate").getAsInt();
	}

	private static int id(JsonObject object, String field) {
		return object.get(field).getAsInt();
	}

	private static JsonObject byId(Call call, String table, String field, int id) {
		for (JsonElement element : table(call, table)) {
			if (id(element.getAsJsonObject(), field) == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The logged-in user's goods with that id; 400 otherwise. */
	private static JsonObject ownGoods(Call call, int goodsId) {
		JsonObject goods = byId(call, "goods", "goods_id", goodsId);
		if (goods == null || id(goods, "user_id") != id(call.user(), "user_id")) {
			throw new StubServer.Reply(400, AuthApi.result(false, "商品不存在"));
		}
		return goods;
	}

	/** Goods as the app's Product reads them, with the placeholder image. */
	private static JsonObject product(JsonObject goods) {
		JsonObject product = goods.deepCopy();
		product.addProperty("img_default", "http://img.mall.example/goods/" + id(goods, "goods_id") + ".png");
		return product;
	}

	/** Page page_index (1-based) of page_size entries; an index below 1 is an empty page. */
	private static JsonArray page(Call call, List<JsonObject> all) {
		int index = call.intParam("page_index", 1);
		int size = call.intParam("page_size", 15);
		JsonArray page = new JsonArray();
		for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	private static Map<String, Object> resultData(boolean success, String message, Object data) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", success);
		map.put("message", message);
		map.put("data", data);
		return map;
	}

	private void userInfo(Call call) {
		call.user();
		JsonObject user = call.store().user(call.required("UserId"));
		if (user == null) {
			throw new StubServer.Reply(400, StubServer.message("no such user"));
		}
		Map<String, Object> info = new HashMap<>();
		info.put("UserName", user.get("user_name").getAsString());
		info.put("ShopName", user.get("shop_name").getAsString());
		info.put("ShopLogo", user.get("shop_logo").getAsString());
		call.ok(info);
	}

	/** The logged-in user's goods that pass the filter, paged. */
	private void goodsList(Call call, Predicate<JsonObject> filter) {
		int userId = id(call.user(), "user_id");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : table(call, "goods")) {
			JsonObject goods = element.getAsJsonObject();
			if (id(goods, "user_id") == userId && filter.test(goods)) {
				found.add(product(goods));
			}
		}
		call.ok(page(call, found));
	}

	/** ctype 1 puts the goods on the shelf, 0 into the warehouse. */
	private void updateCstate(Call call) {
		int state = call.intParam("ctype", -1);
		if (state != 0 && state != 1) {
			throw new StubServer.Reply(400, AuthApi.result(false, "状态不正确"));
		}
		ownGoods(call, call.intParam("goods_id", 0)).addProperty("cstate", state);
		call.ok(AuthApi.result(true, "操作成功"));
	}

	private void deleteGoods(Call call) {
		JsonObject goods = ownGoods(call, call.intParam("goods_id", 0));
		if (goods.get("is_reserved").getAsBoolean()) {
			call.ok(AuthApi.result(false, "商品处在待定状态下，无法删除"));
			return;
		}
		table(call, "goods").remove(goods);
		JsonArray items = table(call, "flash_items");
		for (int i = items.size() - 1; i >= 0; i--) {
			if (id(items.get(i).getAsJsonObject(), "goods_id") == id(goods, "goods_id")) {
				items.remove(i);
			}
		}
		call.ok(AuthApi.result(true, "删除成功"));
	}

	private void timeBuyList(Call call) {
		call.token();
		call.ok(table(call, "flash_sales"));
	}

	/** A goods of a flash sale as the app's FlashGoods reads it. */
	private static JsonObject flashGoods(JsonObject goods, JsonObject item) {
		JsonObject flash = product(goods);
		flash.addProperty("actitem_id", item == null ? 0 : id(item, "actitem_id"));
		flash.add("activityprice", item == null ? goods.get("sale_price") : item.get("activityprice"));
		return flash;
	}

	/** The flash sale's items whose goods belong to the logged-in user. */
	private static List<JsonObject> ownItems(Call call, int activityId) {
		int userId = id(call.user(), "user_id");
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement element : table(call, "flash_items")) {
			JsonObject item = element.getAsJsonObject();
			JsonObject goods = byId(call, "goods", "goods_id", id(item, "goods_id"));
			if (id(item, "activity_id") == activityId && id(goods, "user_id") == userId) {
				items.add(item);
			}
		}
		return items;
	}

	private void timeBuyGoods(Call call) {
		JsonArray answer = new JsonArray();
		for (JsonObject item : ownItems(call, call.intParam("activity_id", 0))) {
			answer.add(flashGoods(byId(call, "goods", "goods_id", id(item, "goods_id")), item));
		}
		call.ok(answer);
	}

	/** The user's goods on the shelf that are not in the sale yet, by searchContent, paged. */
	private void timeBuyGoodsSel(Call call) {
		List<Integer> taken = new ArrayList<>();
		for (JsonObject item : ownItems(call, call.intParam("activity_id", 0))) {
			taken.add(id(item, "goods_id"));
		}
		String keyword = call.param("searchContent");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : table(call, "goods")) {
			JsonObject goods = element.getAsJsonObject();
			if (id(goods, "user_id") == id(call.user(), "user_id") && cstate(goods) == 1
					&& !taken.contains(id(goods, "goods_id"))
					&& (keyword == null || goods.get("goods_name").getAsString().contains(keyword))) {
				found.add(flashGoods(goods, null));
			}
		}
		call.ok(page(call, found));
	}

	private void saveTimeBuyItems(Call call) {
		JsonObject sale = byId(call, "flash_sales", "activity_id", call.intParam("activity_id", 0));
		if (sale == null || id(sale, "canput") == 0) {
			call.ok(resultData(false, "当前时间不允许添加商品", null));
			return;
		}
		JsonArray added = new JsonArray();
		for (String goodsId : call.required("goodIds").split(",")) {
			JsonObject goods = ownGoods(call, Integer.parseInt(goodsId.trim()));
			JsonObject item = new JsonObject();
			item.addProperty("actitem_id", Store.nextId(table(call, "flash_items"), "actitem_id"));
			item.addProperty("activity_id", id(sale, "activity_id"));
			item.addProperty("goods_id", id(goods, "goods_id"));
			item.add("activityprice", goods.get("sale_price"));
			table(call, "flash_items").add(item);
			added.add(flashGoods(goods, item));
		}
		call.ok(resultData(true, "添加成功", added));
	}

	/** actitemIdStr: the comma-separated items to take off their sale. */
	private void cancelTimeBuyGoods(Call call) {
		for (String itemId : call.required("actitemIdStr").split(",")) {
			JsonObject item = byId(call, "flash_items", "actitem_id", Integer.parseInt(itemId.trim()));
			if (item == null) {
				call.ok(resultData(false, "商品不在活动中", null));
				return;
			}
			ownGoods(call, id(item, "goods_id"));
			table(call, "flash_items").remove(item);
		}
		call.ok(resultData(true, "移除成功", null));
	}

	private void editTimeBuyItemsPrice(Call call) {
		JsonObject item = byId(call, "flash_items", "actitem_id", call.intParam("actitem_id", 0));
		if (item == null || id(item, "activity_id") != call.intParam("activity_id", 0)) {
			call.ok(resultData(false, "商品不在活动中", null));
			return;
		}
		ownGoods(call, id(item, "goods_id"));
		double price;
		try {
			price = Double.parseDouble(call.required("activityPrice"));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (!(price > 0)) {
			call.ok(resultData(false, "价格格式不正确", null));
			return;
		}
		item.addProperty("activityprice", price);
		call.ok(resultData(true, "修改成功", null));
	}
}
