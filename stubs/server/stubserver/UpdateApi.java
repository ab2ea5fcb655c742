package stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The latest app version and its APK, served with Range support. */
public class UpdateApi implements Api {

	@Override
	public void register() {
		StubServer.route("GET", "/api/Generals/GetVersion", this::version);
		StubServer.route("*", "/download/Czy.apk", this::apk);
	}

	private void version(Call call) {
		JsonObject version = call.store().object("version");
		Map<String, Object> answer = new HashMap<>();
		for (String field : new String[] { "version_code", "version_name", "mode", "url" }) {
			answer.put(field, version.get(field));
		}
		call.ok(answer);
	}

	/** The APK's bytes: apk_size bytes of a fixed pattern, so that a download can be checked. */
	public static byte[] apkBytes(Store store) {
		byte[] bytes = new byte[store.object("version").get("apk_size").getAsInt()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31 + i / 251);
		}
		return bytes;
	}

	private void apk(Call call) {
		byte[] bytes = apkBytes(call.store());
		call.setHeader("Accept-Ranges", "bytes");
		if ("HEAD".equals(call.method())) {
			call.setHeader("Content-Length", "" + bytes.length);
			call.raw(new byte[0], "application/vnd.android.package-archive");
			return;
		}
		String range = call.header("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			int start = Integer.parseInt(bounds[0]);
			int end = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
			if (start > end) {
				throw new StubServer.Reply(416, StubServer.message("range not satisfiable"));
			}
			call.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
			call.reply(206, "");
			bytes = Arrays.copyOfRange(bytes, start, end + 1);
		}
		call.raw(bytes, "application/vnd.android.package-archive");
	}
}
