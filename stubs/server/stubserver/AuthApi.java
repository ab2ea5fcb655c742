package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Tokens, SMS codes and password recovery. */
public class AuthApi implements Api {

	static final String APP_KEY = "YOUR_APP_KEY";
	static final String APP_SECRET = "YOUR_APP_SECRET";
	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	private final Random random = new Random();

	@Override
	public void register() {
		StubServer.route("POST", "/token", this::token);
		StubServer.route("POST", "/api/Smsverify/SendVerifyCode", this::sendVerifyCode);
		StubServer.route("POST", "/api/Users/ForgetPassword", this::forgetPassword);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** The ResultMessage shape the screens read. */
	static Map<String, Object> result(boolean success, String content) {
		Map<String, Object> map = new HashMap<>();
		map.put("Type", success ? "Success" : "Error");
		map.put("Content", content);
		return map;
	}

	private static Map<String, Object> oauthError(String error, String description) {
		Map<String, Object> map = new HashMap<>();
		map.put("error", error);
		map.put("error_description", description);
		map.put("success", "false");
		map.put("message", description);
		return map;
	}

	private void token(Call call) throws Exception {
		Store store = call.store();
		String grant = call.form("grant_type");
		Map<String, Object> answer = new HashMap<>();
		if ("client_credentials".equals(grant)) {
			if (!CLIENT_ID.equals(call.form("client_id")) || !CLIENT_SECRET.equals(call.form("client_secret"))) {
				throw new StubServer.Reply(400, oauthError("invalid_client", "客户端认证失败"));
			}
			answer.put("access_token", store.issueToken(""));
		} else if ("password".equals(grant)) {
			JsonObject user = store.userByName(String.valueOf(call.form("username")));
			String password = call.form("password");
			if (user == null || password == null || !user.get("password").getAsString().equalsIgnoreCase(password)) {
				throw new StubServer.Reply(400, oauthError("invalid_grant", "用户名或密码错误"));
			}
			String userId = user.get("user_id").getAsString();
			answer.put("access_token", store.issueToken(userId));
			for (String field : new String[] { "user_id", "realname", "clayer", "ctype", "allow_product", "team",
					"isdistro", "is_inviteCode", "allow_kfdistro", "isVisiblePrice", "isShowflprice",
					"isShowflpriceControll" }) {
				if (user.has(field)) {
					answer.put(field, user.get(field));
				}
			}
			answer.put("message", "登录成功");
		} else {
			throw new StubServer.Reply(400, oauthError("unsupported_grant_type", "不支持的授权方式"));
		}
		answer.put("refresh_token", store.issueToken(answer.containsKey("user_id") ? answer.get("user_id").toString() : ""));
		answer.put("token_type", "bearer");
		answer.put("expires_in", 86399);
		answer.put("success", "true");
		call.ok(answer);
	}

	private void sendVerifyCode(Call call) throws Exception {
		if (call.param("user_id") != null) {
			AccountApi.sendUserCode(call);
			return;
		}
		String userName = call.required("user_name");
		String expected = md5("appkey" + APP_KEY + "timestamp" + call.required("timestamp") + "user_name" + userName
				+ APP_SECRET);
		if (!APP_KEY.equals(call.param("appkey")) || !expected.equalsIgnoreCase(call.required("sign"))) {
			call.ok(result(false, "签名错误"));
			return;
		}
		if (call.store().userByName(userName) == null) {
			call.ok(result(false, "该用户不存在"));
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		call.store().smsCodes.put(userName, code);
		call.ok(result(true, "验证码已发送"));
	}

	private void forgetPassword(Call call) throws Exception {
		String userName = call.required("user_name");
		JsonObject user = call.store().userByName(userName);
		String code = call.store().smsCodes.get(userName);
		if (user == null || code == null || !code.equals(call.param("verifycode"))) {
			call.ok(result(false, "验证码错误"));
			return;
		}
		user.addProperty("password", md5(call.required("user_pwd")));
		call.store().smsCodes.remove(userName);
		call.ok(result(true, "密码重置成功"));
	}
}
