package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posts (秀单), their uploaded pictures, download counts, goods shares and goods complaints.
 * State lives in stubs/data/post.json: xspaces, uploads (per user, by file name), complaints,
 * goodsShares.
 */
public class PostApi implements Api {

	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	@Override
	public void register() {
		StubServer.route("GET", "/api/xspace/xspace", this::xspace);
		StubServer.route("POST", "/api/xspace/downdetail", this::count);
		StubServer.route("POST", "/api/xspace/votecount", this::count);
		StubServer.route("POST", "/api/xspace/PostFile", this::postFile);
		StubServer.route("POST", "/api/xspace/save", this::save);
		StubServer.route("POST", "/api/NGoods/SaveGoodsShare", this::saveGoodsShare);
		StubServer.route("POST", "/api/GoodsComplaints/Add", this::addComplaint);
	}

	private static JsonArray list(Call call, String name) {
		return call.store().object("post").getAsJsonArray(name);
	}

	/** The ResultData shape: success, message, data. */
	private static Map<String, Object> result(boolean success, String message, Object data) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", success);
		map.put("message", message);
		map.put("data", data);
		return map;
	}

	private static JsonObject findXspace(Call call) {
		int id = call.intParam("xspaceId", 0);
		for (JsonElement element : list(call, "xspaces")) {
			if (element.getAsJsonObject().get("xspaceId").getAsInt() == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private void xspace(Call call) {
		call.token();
		JsonObject xspace = findXspace(call);
		call.ok(xspace == null ? result(false, "秀单不存在", null) : result(true, "", xspace));
	}

	/** A finished download (or a vote) adds one to the post's count. */
	private void count(Call call) {
		call.user();
		JsonObject xspace = findXspace(call);
		if (xspace == null) {
			call.ok(result(false, "秀单不存在", null));
			return;
		}
		xspace.addProperty("voteCount", xspace.get("voteCount").getAsInt() + 1);
		call.ok(result(true, "已记录", xspace.get("voteCount")));
	}

	/** Stores each file of a multipart/form-data upload under its file name, for the user. */
	private void postFile(Call call) {
		String userId = call.user().get("user_id").getAsString();
		String type = String.valueOf(call.header("Content-Type"));
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || at < 0) {
			throw new StubServer.Reply(400, StubServer.message("multipart/form-data expected"));
		}
		String boundary = "--" + type.substring(at + 9).replace("\"", "");
		// ISO-8859-1 maps every byte to one char, so the file bytes come back unchanged.
		String body = new String(call.bodyBytes(), StandardCharsets.ISO_8859_1);
		JsonArray names = new JsonArray();
		for (String part : body.split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = FILE_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
			if (!name.find() || !part.endsWith("\r\n")) {
				continue;
			}
			byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			JsonObject upload = new JsonObject();
			upload.addProperty("user_id", userId);
			upload.addProperty("gfileName", name.group(1));
			upload.addProperty("size", data.length);
			upload.addProperty("data", Base64.getEncoder().encodeToString(data));
			list(call, "uploads").add(upload);
			names.add(name.group(1));
		}
		call.ok(names.size() == 0 ? result(false, "没有文件", null) : result(true, "上传成功", names));
	}

	private static boolean uploaded(Call call, String userId, String fileName) {
		for (JsonElement element : list(call, "uploads")) {
			JsonObject upload = element.getAsJsonObject();
			if (upload.get("user_id").getAsString().equals(userId) && upload.get("gfileName").getAsString().equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/** Creates a post from {content, modelphotoList: [{gfileName}]}; every file must be uploaded first. */
	private void save(Call call) {
		JsonObject user = call.user();
		String userId = user.get("user_id").getAsString();
		JsonObject body = call.json().getAsJsonObject();
		JsonArray photos = new JsonArray();
		for (JsonElement element : body.has("modelphotoList") ? body.getAsJsonArray("modelphotoList") : new JsonArray()) {
			String fileName = element.getAsJsonObject().get("gfileName").getAsString();
			if (!uploaded(call, userId, fileName)) {
				call.ok(result(false, "图片未上传：" + fileName, null));
				return;
			}
			String url = "http://img.mall.example/xspace/" + userId + "/" + fileName;
			JsonObject photo = new JsonObject();
			photo.addProperty("gfileName", fileName);
			photo.addProperty("photoMobile", url);
			photo.addProperty("photoSrc", url);
			photos.add(photo);
		}
		if (photos.size() == 0) {
			call.ok(result(false, "请添加至少一张图片", null));
			return;
		}
		JsonArray xspaces = list(call, "xspaces");
		int id = 0;
		for (JsonElement element : xspaces) {
			id = Math.max(id, element.getAsJsonObject().get("xspaceId").getAsInt());
		}
		JsonObject xspace = new JsonObject();
		xspace.addProperty("xspaceId", id + 1);
		xspace.addProperty("user_id", user.get("user_id").getAsInt());
		xspace.addProperty("mobile", user.get("mobile").getAsString());
		xspace.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		xspace.addProperty("content", body.has("content") ? body.get("content").getAsString() : "");
		xspace.addProperty("voteCount", 0);
		xspace.add("modelphotoList", photos);
		xspace.add("goodsList", new JsonArray());
		xspaces.add(xspace);
		Map<String, Object> data = new HashMap<>();
		data.put("xspaceId", id + 1);
		call.ok(result(true, "发布成功", data));
	}

	private void saveGoodsShare(Call call) {
		JsonObject share = new JsonObject();
		share.addProperty("user_id", call.user().get("user_id").getAsInt());
		share.addProperty("goods_id", call.intParam("goods_id", 0));
		list(call, "goodsShares").add(share);
		call.ok(result(true, "分享已记录", null));
	}

	/** Complaint types 0..3 (价格太高, 价格太低, 描述不符, 其他); 其他 needs a text. */
	private void addComplaint(Call call) {
		JsonObject user = call.user();
		int ctype = call.intParam("ctype", -1);
		String intro = call.param("intro") == null ? "" : call.param("intro").trim();
		if (ctype < 0 || ctype > 3) {
			call.ok(AuthApi.result(false, "投诉类型错误"));
			return;
		}
		if (ctype == 3 && intro.isEmpty()) {
			call.ok(AuthApi.result(false, "请填写投诉内容"));
			return;
		}
		JsonObject complaint = new JsonObject();
		complaint.addProperty("complaint_id", list(call, "complaints").size() + 1);
		complaint.addProperty("user_id", user.get("user_id").getAsInt());
		complaint.addProperty("goods_id", call.intParam("goods_id", 0));
		complaint.addProperty("supplier_id", call.param("supplier_id"));
		complaint.addProperty("ctype", ctype);
		complaint.addProperty("intro", intro);
		list(call, "complaints").add(complaint);
		call.ok(AuthApi.result(true, "投诉已提交"));
	}
}
