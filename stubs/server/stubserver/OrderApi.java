package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders (data: order.json, one entry per order item). Each list endpoint answers the items the
 * logged-in user sees in one role: the item's field of that role holds the user's id. The lists
 * page by page_index/page_size and filter by cstate (the item state) and sn (order number, goods
 * code or goods name); the actions change an item's state (or remove the order) for later lists.
 * Item states: 0 unpaid, 1 paid (to ship), 2 shipped, 3 received, 4 cancelled.
 */
public class OrderApi implements Api {

	/** List endpoint and the order field naming the user of that role. */
	private static final String[][] PAGES = { { "GetMyPage", "buyer" }, { "GetShopPage", "shop" },
			{ "GetDistributorPage", "distributor" }, { "GetSalesPage", "sales" }, { "GetStoreInAreaPage", "area" } };

	@Override
	public void register() {
		for (String[] page : PAGES) {
			StubServer.route("GET", "/api/NOrders/" + page[0], call -> list(call, page[1]));
		}
		StubServer.route("POST", "/api/NOrders/Received",
				call -> change(call, "buyer", "order_id", "item_id", 2, 3, "确认收货成功"));
		StubServer.route("POST", "/api/NOrders/SuppliesDelivery",
				call -> change(call, "sales", "orderid", "itemid", 1, 2, "发货成功"));
		StubServer.route("POST", "/api/NOrders/Cancel", call -> change(call, "buyer", "order_id", null, 0, 4, "订单已取消"));
		StubServer.route("POST", "/api/NOrders/Delete", call -> change(call, "buyer", "order_id", null, 4, -1, "订单已删除"));
	}

	/** The logged-in user's id; the user_id sent must be that user. */
	private static String me(Call call) {
		String id = call.user().get("user_id").getAsString();
		if (!id.equals(call.required("user_id"))) {
			throw new StubServer.Reply(403, StubServer.message("user_id does not match the token"));
		}
		return id;
	}

	private static boolean is(JsonObject order, String field, String value) {
		return order.has(field) && order.get(field).getAsString().equals(value);
	}

	private static void list(Call call, String role) {
		String me = me(call);
		int index = call.intParam("page_index", 1);
		int size = call.intParam("page_size", 15);
		if (index < 1 || size < 1) {
			throw new StubServer.Reply(400, StubServer.message("bad page"));
		}
		String state = call.param("cstate");
		String sn = call.param("sn");
		JsonArray rows = new JsonArray();
		int skip = (index - 1) * size;
		for (JsonElement element : call.store().array("order")) {
			JsonObject order = element.getAsJsonObject();
			if (!is(order, role, me) || state != null && !is(order, "oitem_state", state) || sn != null
					&& !(order.get("order_sn").getAsString() + "\n" + order.get("goods_sn").getAsString() + "\n"
							+ order.get("goods_name").getAsString()).contains(sn)) {
				continue;
			}
			if (skip-- <= 0 && rows.size() < size) {
				rows.add(order);
			}
		}
		call.ok(rows);
	}

	/** Moves the order's items (or the one item) from one state to another; to -1 removes the order. */
	private static void change(Call call, String role, String orderKey, String itemKey, int from, int to, String done) {
		String me = me(call);
		String orderId = call.required(orderKey);
		String itemId = itemKey == null ? null : call.required(itemKey);
		JsonArray all = call.store().array("order");
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement element : all) {
			JsonObject order = element.getAsJsonObject();
			if (is(order, "order_id", orderId) && (itemId == null || is(order, "item_id", itemId))) {
				items.add(order);
			}
		}
		for (JsonObject item : items) {
			if (!is(item, role, me) || item.get("oitem_state").getAsInt() != from) {
				call.ok(AuthApi.result(false, "订单当前不能进行此操作"));
				return;
			}
		}
		if (items.isEmpty()) {
			call.ok(AuthApi.result(false, "订单不存在"));
			return;
		}
		for (JsonObject item : items) {
			if (to < 0) {
				all.remove(item);
			} else {
				item.addProperty("oitem_state", to);
			}
		}
		call.ok(AuthApi.result(true, done));
	}
}
