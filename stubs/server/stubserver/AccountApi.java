package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * The settings and account endpoints: the user's display switches, the login and payment passwords,
 * invite codes, subscriptions (price settings) and bank cards. The lists live in stubs/data/account.json
 * (invitecodes, subscribes, banks, each entry keyed by user_id); the switches and passwords are fields
 * of the user.
 */
public class AccountApi implements Api {

	private static final Random random = new Random();

	@Override
	public void register() {
		StubServer.route("POST", "/api/Users/modifyisshowprice", this::showPrice);
		StubServer.route("POST", "/api/Users/modifyisshowflprice", this::showRebate);
		StubServer.route("POST", "/api/Users/UpdateAllowKfdistro", this::allowKfdistro);
		StubServer.route("POST", "/api/Users/Modifypwd", this::modifyPassword);
		StubServer.route("POST", "/api/Users/ModifyCashPwd", this::modifyCashPassword);
		StubServer.route("POST", "/api/Invitecode/inviteCode", this::useInviteCode);
		StubServer.route("GET", "/api/Invitecode/GetEntity", this::inviteCode);
		StubServer.route("GET", "/api/Invitecode/GetList", call -> userList(call, "invitecodes", call.required("is_used")));
		StubServer.route("POST", "/api/Invitecode/Add", call -> saveInviteCode(call, false));
		StubServer.route("POST", "/api/Invitecode/Edit", call -> saveInviteCode(call, true));
		StubServer.route("*", "/api/Subscribe/GetList", call -> subscribes(call, false));
		StubServer.route("*", "/api/Subscribe/GetAllList", call -> subscribes(call, true));
		StubServer.route("POST", "/api/UsersBank/Add", call -> saveBank(call, false));
		StubServer.route("POST", "/api/UsersBank/Edit", call -> saveBank(call, true));
		StubServer.route("POST", "/api/UsersBank/Delete", this::deleteBank);
		StubServer.route("GET", "/api/UsersBank/GetList", call -> userList(call, "banks", null));
	}

	/** The user behind the token; a user_id that names someone else is refused. */
	private static JsonObject owner(Call call) {
		JsonObject user = call.user();
		String userId = call.param("user_id");
		if (userId != null && !userId.equals(user.get("user_id").getAsString())) {
			throw new StubServer.Reply(403, StubServer.message("user_id does not match the token"));
		}
		return user;
	}

	private static JsonArray list(Call call, String name) {
		return call.store().object("account").getAsJsonArray(name);
	}

	/** The entry of the list with this id that belongs to the user, or null. */
	private static JsonObject entry(Call call, String name, String idField, String id, JsonObject user) {
		for (JsonElement element : list(call, name)) {
			JsonObject entry = element.getAsJsonObject();
			if (entry.get(idField).getAsString().equals(id) && entry.get("user_id").equals(user.get("user_id"))) {
				return entry;
			}
		}
		return null;
	}

	/** The user's entries of the list; with isUsed, only the invite codes whose is_used it is. */
	private static void userList(Call call, String name, String isUsed) {
		JsonElement userId = owner(call).get("user_id");
		JsonArray entries = new JsonArray();
		for (JsonElement element : list(call, name)) {
			JsonObject entry = element.getAsJsonObject();
			if (entry.get("user_id").equals(userId) && (isUsed == null || entry.get("is_used").getAsString().equals(isUsed))) {
				entries.add(entry);
			}
		}
		call.ok(entries);
	}

	/** The ResultData shape the price and rebate switches read. */
	private static Map<String, Object> resultData(boolean success, String message) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", success);
		map.put("message", message);
		map.put("data", null);
		return map;
	}

	private void showPrice(Call call) {
		JsonObject user = call.user();
		int show = call.intParam("isShowprice", -1);
		if (show != 0 && show != 1) {
			call.ok(resultData(false, "参数错误"));
			return;
		}
		user.addProperty("isVisiblePrice", show);
		call.ok(resultData(true, show == 1 ? "已开启价格显示" : "已关闭价格显示"));
	}

	private void showRebate(Call call) {
		JsonObject user = call.user();
		int show = call.intParam("isShowflprice", -1);
		if (user.get("isShowflpriceControll").getAsInt() != 1) {
			call.ok(resultData(false, "无权设置返点显示"));
		} else if (show != 0 && show != 1) {
			call.ok(resultData(false, "参数错误"));
		} else {
			user.addProperty("isShowflprice", show);
			call.ok(resultData(true, show == 1 ? "已开启返点显示" : "已关闭返点显示"));
		}
	}

	private void allowKfdistro(Call call) {
		JsonObject user = call.user();
		String allow = call.required("allow_kfdistro");
		if (!"1".equals(user.get("clayer").getAsString())) {
			call.ok(AuthApi.result(false, "无权设置开发代理"));
		} else if (!allow.equals("true") && !allow.equals("false")) {
			call.ok(AuthApi.result(false, "参数错误"));
		} else {
			user.addProperty("allow_kfdistro", allow);
			call.ok(AuthApi.result(true, allow.equals("true") ? "已允许开发代理" : "已关闭开发代理"));
		}
	}

	private void modifyPassword(Call call) throws Exception {
		JsonObject user = owner(call);
		String newPassword = call.required("newpwd");
		if (!user.get("password").getAsString().equalsIgnoreCase(AuthApi.md5(call.required("oldpwd")))) {
			call.ok(AuthApi.result(false, "原密码错误"));
		} else if (newPassword.length() < 6 || newPassword.length() > 18) {
			call.ok(AuthApi.result(false, "新密码须为6-18位"));
		} else {
			user.addProperty("password", AuthApi.md5(newPassword));
			call.ok(AuthApi.result(true, "密码修改成功"));
		}
	}

	/** SendVerifyCode?user_id (AuthApi's route hands these here): the code goes to the logged-in user. */
	static void sendUserCode(Call call) {
		String userName = owner(call).get("user_name").getAsString();
		call.store().smsCodes.put(userName, String.format("%06d", random.nextInt(1000000)));
		call.ok(AuthApi.result(true, "验证码已发送"));
	}

	private void modifyCashPassword(Call call) throws Exception {
		JsonObject user = owner(call);
		String userName = user.get("user_name").getAsString();
		String code = call.store().smsCodes.get(userName);
		String newPassword = call.required("newpwd");
		if (code == null || !code.equals(call.param("verifycode"))) {
			call.ok(AuthApi.result(false, "验证码错误"));
		} else if (!newPassword.matches("\\d{6}")) {
			call.ok(AuthApi.result(false, "支付密码须为6位数字"));
		} else {
			user.addProperty("cash_pwd", AuthApi.md5(newPassword));
			call.store().smsCodes.remove(userName);
			call.ok(AuthApi.result(true, "支付密码重置成功"));
		}
	}

	/** Binds an unused invite code to the user. */
	private void useInviteCode(Call call) {
		JsonObject user = call.user();
		String text = call.required("inviteCode");
		JsonObject code = null;
		for (JsonElement element : list(call, "invitecodes")) {
			if (element.getAsJsonObject().get("invite_code").getAsString().equalsIgnoreCase(text)) {
				code = element.getAsJsonObject();
			}
		}
		if (code == null) {
			call.ok(AuthApi.result(false, "邀请码不存在"));
		} else if (code.get("is_used").getAsInt() == 1) {
			call.ok(AuthApi.result(false, "邀请码已被使用"));
		} else {
			code.addProperty("is_used", 1);
			code.add("used_user_id", user.get("user_id"));
			user.addProperty("is_inviteCode", "1");
			call.ok(AuthApi.result(true, "邀请码设置成功，请重新登录"));
		}
	}

	private void inviteCode(Call call) {
		JsonObject code = entry(call, "invitecodes", "invite_id", call.required("invite_id"), call.user());
		if (code == null) {
			throw new StubServer.Reply(404, StubServer.message("邀请码不存在"));
		}
		call.ok(code);
	}

	private void saveInviteCode(Call call, boolean edit) {
		JsonObject user = owner(call);
		double addprice;
		try {
			addprice = Double.parseDouble(call.required("addprice"));
		} catch (NumberFormatException e) {
			call.ok(AuthApi.result(false, "请输入正确的返利价格"));
			return;
		}
		JsonObject code;
		if (edit) {
			code = entry(call, "invitecodes", "invite_id", call.required("invite_id"), user);
			if (code == null) {
				call.ok(AuthApi.result(false, "邀请码不存在"));
				return;
			}
		} else {
			int id = Store.nextId(list(call, "invitecodes"), "invite_id");
			code = new JsonObject();
			code.addProperty("invite_id", id);
			code.add("user_id", user.get("user_id"));
			code.addProperty("invite_code", "YQ" + (1000 + id));
			code.addProperty("is_used", 0);
			code.addProperty("used_user_id", 0);
			list(call, "invitecodes").add(code);
		}
		code.addProperty("addprice", addprice);
		call.ok(AuthApi.result(true, edit ? "保存成功" : "邀请码已生成"));
	}

	/** The user's groups, each with its subscriptions as children; GetList leaves out empty groups. */
	private void subscribes(Call call, boolean all) {
		JsonElement userId = owner(call).get("user_id");
		JsonArray groups = new JsonArray();
		for (JsonElement element : list(call, "subscribes")) {
			JsonObject group = element.getAsJsonObject();
			if (!group.get("user_id").equals(userId) || group.get("parent_id").getAsInt() != 0) {
				continue;
			}
			JsonArray children = new JsonArray();
			for (JsonElement child : list(call, "subscribes")) {
				if (child.getAsJsonObject().get("parent_id").equals(group.get("subscribe_id"))) {
					children.add(child);
				}
			}
			if (all || children.size() > 0) {
				JsonObject copy = group.deepCopy();
				copy.add("children", children);
				groups.add(copy);
			}
		}
		call.ok(groups);
	}

	private void saveBank(Call call, boolean edit) {
		JsonObject user = owner(call);
		String cardNo = call.required("bank_cardno");
		if (!cardNo.matches("\\d{16,19}")) {
			call.ok(AuthApi.result(false, "银行卡号错误"));
			return;
		}
		if (call.required("bank_name").isEmpty()) {
			call.ok(AuthApi.result(false, "请选择银行"));
			return;
		}
		JsonObject bank;
		if (edit) {
			bank = entry(call, "banks", "bank_id", call.required("bank_id"), user);
			if (bank == null) {
				call.ok(AuthApi.result(false, "银行卡不存在"));
				return;
			}
		} else {
			bank = new JsonObject();
			bank.addProperty("bank_id", Store.nextId(list(call, "banks"), "bank_id"));
			bank.add("user_id", user.get("user_id"));
			list(call, "banks").add(bank);
		}
		int isDefault = call.intParam("is_default", 0);
		if (isDefault == 1) {
			for (JsonElement element : list(call, "banks")) {
				if (element.getAsJsonObject().get("user_id").equals(user.get("user_id"))) {
					element.getAsJsonObject().addProperty("is_default", 0);
				}
			}
		}
		bank.addProperty("realname", call.required("realname"));
		bank.addProperty("bank_name", call.required("bank_name"));
		bank.addProperty("bank_cardno", cardNo);
		bank.addProperty("bank_deposit", call.required("bank_deposit"));
		bank.addProperty("is_default", isDefault);
		call.ok(AuthApi.result(true, edit ? "保存成功" : "添加成功"));
	}

	private void deleteBank(Call call) {
		JsonObject user = call.user();
		String bankId = call.required("bank_id");
		for (Iterator<JsonElement> it = list(call, "banks").iterator(); it.hasNext();) {
			JsonObject bank = it.next().getAsJsonObject();
			if (bank.get("bank_id").getAsString().equals(bankId) && bank.get("user_id").equals(user.get("user_id"))) {
				it.remove();
				call.ok(AuthApi.result(true, "已删除"));
				return;
			}
		}
		call.ok(AuthApi.result(false, "银行卡不存在"));
	}
}
