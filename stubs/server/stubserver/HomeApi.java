package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home page (stubs/data/home.json): ads, goods by strip, the flash sale, articles, order tips,
 * the category lists behind the home menu, the group-buy goods of a category; and every image on
 * img.mall.example as stubs/placeholder.png.
 */
public class HomeApi implements Api {

	@Override
	public void register() {
		StubServer.route("GET", "/api/Index/GetIndex", this::index);
		StubServer.route("GET", "/api/Index/getordertip", this::orderTips);
		StubServer.route("GET", "/api/Category/GetIsdistroList", call -> {
			if (!"true".equals(call.user().get("isdistro").getAsString())) {
				throw new StubServer.Reply(403, StubServer.message("您不是经销商"));
			}
			call.ok(children(call.store(), 15));
		});
		StubServer.route("GET", "/api/Category/GetIsBestList", call -> {
			call.token();
			call.ok(children(call.store(), 8));
		});
		StubServer.route("GET", "/api/Activity/GetFighActivityCategorys", call -> {
			call.token();
			Set<Integer> cates = new LinkedHashSet<>();
			for (JsonObject goods : goods(call.store(), "fightgroup")) {
				cates.add(goods.get("cate_id").getAsInt());
			}
			call.ok(resultData(cateModels(call.store(), cates)));
		});
		// The group-buy goods of one category, as a plain Product array
		StubServer.route("GET", "/api/Activity/GetFighActivityGoods", call -> {
			call.token();
			int cateId = call.intParam("cate_id", 0);
			List<JsonObject> list = goods(call.store(), "fightgroup");
			list.removeIf(goods -> goods.get("cate_id").getAsInt() != cateId);
			call.ok(products(list, 0));
		});
		StubServer.route("GET", "/api/Acoupon/GetAcouponCateList", call -> {
			call.token();
			Set<Integer> cates = new LinkedHashSet<>();
			for (JsonElement coupon : home(call.store()).getAsJsonArray("coupons")) {
				JsonObject object = coupon.getAsJsonObject();
				if (!LocalDate.parse(object.get("end").getAsString()).isBefore(LocalDate.now())) {
					cates.add(object.get("cate_id").getAsInt());
				}
			}
			call.ok(resultData(cateModels(call.store(), cates)));
		});
		// Every path on the image host (see StubServer.dispatch)
		StubServer.route("*", "//img.mall.example", call -> call.raw(Files.readAllBytes(
				new File(System.getProperty("stub.data", "stubs/data"), "../placeholder.png").toPath()), "image/png"));
	}

	private static JsonObject home(Store store) {
		return store.object("home");
	}

	private void index(Call call) {
		JsonObject user = call.store().user(call.store().tokens.get(call.token()));
		JsonObject home = home(call.store());
		Map<String, Object> answer = new HashMap<>();
		List<JsonObject> ads = objects(home.getAsJsonArray("ads"));
		ads.sort(Comparator.comparingInt(ad -> ad.get("sort").getAsInt()));
		answer.put("ad", ads);
		List<JsonObject> articles = objects(home.getAsJsonArray("articles"));
		articles.sort(Comparator.comparingInt(article -> -article.get("article_id").getAsInt()));
		answer.put("article", articles.subList(0, Math.min(5, articles.size())));
		answer.put("best", products(goods(call.store(), "best"), 0));
		answer.put("fightgroup", products(goods(call.store(), "fightgroup"), 0));
		boolean distributor = user != null && "true".equals(user.get("isdistro").getAsString());
		answer.put("distro", distributor ? products(goods(call.store(), "distro"), 0) : new ArrayList<>());
		List<JsonObject> top = goods(call.store(), null);
		top.sort(Comparator.comparingInt(goods -> -goods.get("sales").getAsInt()));
		answer.put("top", products(top, 0));
		// The flash sale while it runs: its goods and the time left as h:mm:ss
		JsonObject flash = home.getAsJsonObject("flash");
		Duration left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(flash.get("end_time").getAsString()));
		if (!left.isNegative() && !left.isZero()) {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement id : flash.getAsJsonArray("goods")) {
				list.add(find(home.getAsJsonArray("goods"), "goods_id", id.getAsInt()));
			}
			Map<String, Object> activity = new HashMap<>();
			activity.put("over_time", String.format("%d:%02d:%02d", left.toHours(), left.toMinutesPart(),
					left.toSecondsPart()));
			activity.put("list", products(list, flash.get("activity_id").getAsInt()));
			answer.put("activity", activity);
		}
		call.ok(answer);
	}

	/** The tips whose start and end dates hold today, in the ResultData shape. */
	private void orderTips(Call call) {
		String today = LocalDate.now().toString();
		List<Map<String, Object>> tips = new ArrayList<>();
		for (JsonObject tip : objects(home(call.store()).getAsJsonArray("ordertips"))) {
			if (tip.get("start").getAsString().compareTo(today) <= 0 && tip.get("end").getAsString().compareTo(today) >= 0) {
				tips.add(Map.of("content", tip.get("content").getAsString()));
			}
		}
		call.ok(resultData(tips));
	}

	private static List<JsonObject> objects(JsonArray array) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement element : array) {
			list.add(element.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject find(JsonArray array, String field, int value) {
		for (JsonObject object : objects(array)) {
			if (object.get(field).getAsInt() == value) {
				return object;
			}
		}
		return null;
	}

	/** The goods carrying the tag (all goods for null). */
	private static List<JsonObject> goods(Store store, String tag) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject goods : objects(home(store).getAsJsonArray("goods"))) {
			if (tag == null || goods.getAsJsonArray("tags").toString().contains("\"" + tag + "\"")) {
				list.add(goods);
			}
		}
		return list;
	}

	/** The Product shape the app reads. */
	private static List<Map<String, Object>> products(List<JsonObject> goods, int activityId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject item : goods) {
			Map<String, Object> product = new HashMap<>();
			for (String field : new String[] { "goods_id", "goods_name", "img_default", "sale_price" }) {
				product.put(field, item.get(field));
			}
			product.put("activity_id", activityId);
			list.add(product);
		}
		return list;
	}

	/** The categories under the parent, as a plain Category array. */
	private static List<Map<String, Object>> children(Store store, int parentId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject cate : objects(home(store).getAsJsonArray("categories"))) {
			if (cate.get("parent_id").getAsInt() == parentId) {
				list.add(Map.of("cate_id", cate.get("cate_id").getAsInt(), "cate_name", cate.get("cate_name").getAsString(),
						"children", children(store, cate.get("cate_id").getAsInt())));
			}
		}
		return list;
	}

	/** The CateModel shape (cateId, cateName) of these category ids. */
	private static List<Map<String, Object>> cateModels(Store store, Set<Integer> ids) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int id : ids) {
			JsonObject cate = find(home(store).getAsJsonArray("categories"), "cate_id", id);
			list.add(Map.of("cateId", id, "cateName", cate.get("cate_name").getAsString()));
		}
		return list;
	}

	private static Map<String, Object> resultData(Object data) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", true);
		map.put("message", "");
		map.put("data", data);
		return map;
	}
}
