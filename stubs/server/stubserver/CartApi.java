package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

/**
 * The cart and favourites (stubs/data/cart.json): "products" with their free stock, "lines" (a user's
 * cart lines, each holding its units until end_time) and "favorites".
 */
public class CartApi implements Api {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Override
	public void register() {
		StubServer.route("GET", "/api/Cart/GetList", this::list);
		StubServer.route("POST", "/api/Cart/Edit", this::edit);
		StubServer.route("POST", "/api/Cart/Delete", this::delete);
		StubServer.route("POST", "/api/Favorite/AddFromJson", this::addFavorite);
	}

	private static JsonArray part(Call call, String name) {
		return call.store().object("cart").getAsJsonArray(name);
	}

	/** The user_id parameter, which must be the user behind the token. */
	private static int userId(Call call) {
		String userId = call.user().get("user_id").getAsString();
		if (!userId.equals(call.required("user_id"))) {
			throw new StubServer.Reply(403, StubServer.message("user_id does not match the token"));
		}
		return Integer.parseInt(userId);
	}

	private static JsonObject product(Call call, int productId) {
		for (JsonElement element : part(call, "products")) {
			if (element.getAsJsonObject().get("product_id").getAsInt() == productId) {
				return element.getAsJsonObject();
			}
		}
		throw new StubServer.Reply(400, StubServer.message("no product " + productId));
	}

	private static JsonObject line(Call call, int userId, int productId) {
		for (JsonElement element : part(call, "lines")) {
			JsonObject line = element.getAsJsonObject();
			if (line.get("user_id").getAsInt() == userId && line.get("product_id").getAsInt() == productId) {
				return line;
			}
		}
		return null;
	}

	/** Time left until the end time as H:MM:SS, with a leading "-" once it has passed. */
	static String remaining(String endTime) {
		long seconds = Duration.between(LocalDateTime.now(), LocalDateTime.parse(endTime, TIME)).getSeconds();
		String sign = seconds < 0 ? "-" : "";
		seconds = Math.abs(seconds);
		return String.format("%s%d:%02d:%02d", sign, seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private void list(Call call) {
		int userId = userId(call);
		JsonArray answer = new JsonArray();
		for (JsonElement element : part(call, "lines")) {
			JsonObject line = element.getAsJsonObject();
			if (line.get("user_id").getAsInt() != userId) {
				continue;
			}
			JsonObject product = product(call, line.get("product_id").getAsInt());
			JsonObject cart = product.deepCopy();
			cart.remove("stock");
			cart.addProperty("user_id", userId);
			cart.addProperty("nums", line.get("nums").getAsInt());
			cart.addProperty("store_num", product.get("stock").getAsInt());
			cart.addProperty("over_time", remaining(line.get("end_time").getAsString()));
			answer.add(cart);
		}
		call.ok(answer);
	}

	/** Sets a line's quantity; the units it adds come out of the product's free stock. */
	private void edit(Call call) {
		int userId = userId(call);
		int productId = call.intParam("product_id", 0);
		int nums = call.intParam("nums", 0);
		JsonObject line = line(call, userId, productId);
		if (line == null) {
			call.ok(AuthApi.result(false, "购物车中没有该商品"));
			return;
		}
		JsonObject product = product(call, productId);
		int stock = product.get("stock").getAsInt();
		int more = nums - line.get("nums").getAsInt();
		if (nums < 1 || more > stock) {
			call.ok(AuthApi.result(false, "库存不足，修改数量失败"));
			return;
		}
		product.addProperty("stock", stock - more);
		line.addProperty("nums", nums);
		call.ok(AuthApi.result(true, "修改数量成功"));
	}

	/** Removes the user's lines of the products in ids ("[id,...]") and frees their units. */
	private void delete(Call call) {
		int userId = userId(call);
		JsonArray ids = JsonParser.parseString(call.required("ids")).getAsJsonArray();
		int removed = 0;
		for (Iterator<JsonElement> it = part(call, "lines").iterator(); it.hasNext();) {
			JsonObject line = it.next().getAsJsonObject();
			if (line.get("user_id").getAsInt() == userId && ids.contains(line.get("product_id"))) {
				JsonObject product = product(call, line.get("product_id").getAsInt());
				product.addProperty("stock", product.get("stock").getAsInt() + line.get("nums").getAsInt());
				it.remove();
				removed++;
			}
		}
		call.ok(removed > 0 ? AuthApi.result(true, "删除成功") : AuthApi.result(false, "购物车中没有该商品"));
	}

	/** Adds the goods sent in the form to the user's favourites, once. */
	private void addFavorite(Call call) {
		int userId = userId(call);
		int goodsId = call.intParam("goods_id", 0);
		JsonArray favorites = part(call, "favorites");
		for (JsonElement element : favorites) {
			JsonObject favorite = element.getAsJsonObject();
			if (favorite.get("user_id").getAsInt() == userId && favorite.get("goods_id").getAsInt() == goodsId) {
				call.ok(AuthApi.result(false, "该商品已在收藏夹中"));
				return;
			}
		}
		JsonObject favorite = new JsonObject();
		favorite.addProperty("user_id", userId);
		favorite.addProperty("goods_id", goodsId);
		favorite.addProperty("product_id", call.intParam("product_id", 0));
		favorite.addProperty("product_sn", call.param("product_sn"));
		favorite.addProperty("goods_name", call.param("goods_name"));
		favorite.addProperty("cprice", Double.parseDouble(call.required("cprice")));
		favorites.add(favorite);
		call.ok(AuthApi.result(true, "收藏成功"));
	}
}
