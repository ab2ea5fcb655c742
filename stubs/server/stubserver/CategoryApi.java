package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The category config, the category tree and the article (notice) lists, from
 * stubs/data/category.json. Every host answers the same paths.
 */
public class CategoryApi implements Api {

	@Override
	public void register() {
		StubServer.route("GET", "/api/Generals/GetConfig", this::getConfig);
		StubServer.route("GET", "/api/Category/GetList", this::getList);
		StubServer.route("GET", "/api/Article/GetList", this::getArticles);
	}

	private static JsonObject data(Call call) {
		return call.store().object("category");
	}

	/** A one-element array holding the config, "catecacheexpired" (minutes) among it. */
	private void getConfig(Call call) {
		call.token();
		JsonArray answer = new JsonArray();
		answer.add(data(call).getAsJsonObject("config"));
		call.ok(answer);
	}

	/** The whole category tree, first entry included. */
	private void getList(Call call) {
		call.token();
		call.ok(data(call).getAsJsonArray("categories"));
	}

	/** One page ("rows") of the articles of cateId, pageIndex counting from 1. */
	private void getArticles(Call call) {
		call.token();
		String cateId = call.required("cateId");
		int pageIndex = call.intParam("pageIndex", 1);
		int pageSize = call.intParam("pageSize", 10);
		JsonArray matching = new JsonArray();
		for (JsonElement article : data(call).getAsJsonArray("articles")) {
			if (article.getAsJsonObject().get("cate_id").getAsString().equals(cateId)) {
				matching.add(article);
			}
		}
		JsonArray rows = new JsonArray();
		for (int i = (pageIndex - 1) * pageSize; i < pageIndex * pageSize && i < matching.size(); i++) {
			if (i >= 0) {
				rows.add(matching.get(i));
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("rows", rows);
		call.ok(answer);
	}
}
