package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's state: every stubs/data/NAME.json file loaded under NAME, plus the tokens and
 * SMS codes it has issued.
 */
public final class Store {

	private final Map<String, JsonElement> data = new HashMap<>();
	/** Issued token -> user id ("" for an anonymous client token). */
	public final Map<String, String> tokens = new HashMap<>();
	/** User name -> the last SMS code "sent" to that user. */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Paths of the requests that carried a token or a password over plain http. */
	public final List<String> cleartextCredentials = new ArrayList<>();

	Store() throws Exception {
		File dir = new File(System.getProperty("stub.data", "stubs/data"));
		for (File file : dir.listFiles()) {
			if (file.getName().endsWith(".json")) {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				data.put(file.getName().replace(".json", ""), JsonParser.parseString(text));
			}
		}
	}

	public JsonArray array(String name) {
		return data.get(name).getAsJsonArray();
	}

	public JsonObject object(String name) {
		return data.get(name).getAsJsonObject();
	}

	/** The entry of a data array whose field equals the value, or null. */
	public JsonObject find(String name, String field, String value) {
		for (JsonElement element : array(name)) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(field) && !object.get(field).isJsonNull()
					&& object.get(field).getAsString().equals(value)) {
				return object;
			}
		}
		return null;
	}

	/** One more than the largest value of the field in the array. */
	public static int nextId(JsonArray array, String field) {
		int max = 0;
		for (JsonElement element : array) {
			max = Math.max(max, element.getAsJsonObject().get(field).getAsInt());
		}
		return max + 1;
	}

	public JsonObject user(String userId) {
		return userId == null || userId.isEmpty() ? null : find("users", "user_id", userId);
	}

	public JsonObject userByName(String userName) {
		return find("users", "user_name", userName);
	}

	/** Issues a new token for the user id ("" for an anonymous client). */
	public String issueToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}
}
