package com.ralmerex.util;

import android.text.TextUtils;

import com.example.online.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.Category;
import com.ralmerex.model.LoginInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON解析
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	/**
	 * 解析为指定类型，格式错误时返回null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			AppUtils.log("fromJson>>>" + e);
			return null;
		}
	}

	/**
	 * 解析登录结果，成功时保存令牌和用户信息
	 */
	public static LoginInfo parseLoginInfo(String json) {
		LoginInfo info = fromJson(json, LoginInfo.class);
		if (info == null) {
			return new LoginInfo();
		}
		if ("true".equals(info.getSuccess())) {
			UserSession.setAccessToken(info.getAccess_token());
			UserSession.setRefreshToken(info.getRefresh_token());
			UserSession.putString("user_id", info.getUser_id());
			UserSession.putString("realname", info.getRealname());
			UserSession.putString("clayer", info.getClayer());
			UserSession.putInt("ctype", info.getCtype());
			UserSession.putString("allow_product", info.getAllow_product());
			UserSession.putString("team", info.getTeam());
			UserSession.putString("isdistro", info.getIsdistro());
			UserSession.putString("is_inviteCode", info.getIs_inviteCode());
			UserSession.putString("allow_kfdistro", info.getAllow_kfdistro());
			UserSession.putInt("isVisiblePrice", info.getIsVisiblePrice());
			UserSession.putInt("isShowflprice", info.getIsShowflprice());
			UserSession.putInt("isShowflpriceControll", info.getIsShowflpriceControll());
		}
		return info;
	}

	/**
	 * 显示错误响应中的提示信息
	 */
	public static void handleErrorResponse(String body) {
		String message = null;
		try {
			JSONObject json = new JSONObject(body);
			message = json.optString("error_description", json.optString("message", json.optString("Message")));
		} catch (Exception e) {
			AppUtils.log("handleErrorResponse>>>" + e);
		}
		if (TextUtils.isEmpty(message)) {
			AppUtils.showToastRes(R.string.data_fail);
		} else {
			AppUtils.showToast(message);
		}
	}

	/**
	 * 分类数组
	 */
	public static ArrayList<Category> jsonToCategories(String json) {
		try {
			return gson.fromJson(json, new TypeToken<ArrayList<Category>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("jsonToCategories>>>" + e);
			return null;
		}
	}

	// ---- 首页 ----

	/**
	 * 购物提示数组
	 */
	public static java.util.List<com.ralmerex.model.OrderTip> parseOrderTips(String json) {
		try {
			return gson.fromJson(json, new TypeToken<ArrayList<com.ralmerex.model.OrderTip>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseOrderTips>>>" + e);
			return null;
		}
	}

	/**
	 * 活动分类数组（拼团、优惠券）
	 */
	public static ArrayList<com.ralmerex.model.CateModel> parseCateModels(String json) {
		try {
			return gson.fromJson(json, new TypeToken<ArrayList<com.ralmerex.model.CateModel>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseCateModels>>>" + e);
			return null;
		}
	}

	// ---- 分类与公告 ----

	// ---- 购物车 ----

	/**
	 * 购物车列表，格式错误时返回null
	 */
	public static java.util.List<com.ralmerex.model.Cart> parseCartList(String json) {
		try {
			return gson.fromJson(json, new TypeToken<java.util.List<com.ralmerex.model.Cart>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseCartList>>>" + e);
			return null;
		}
	}

	// ---- 商品与限时抢购 ----

	/**
	 * 商品数组，格式错误时返回null
	 */
	public static ArrayList<com.ralmerex.model.Product> parseProductList(String json) {
		try {
			return gson.fromJson(json, new TypeToken<ArrayList<com.ralmerex.model.Product>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseProductList>>>" + e);
			return null;
		}
	}

	/**
	 * 限时抢购活动数组，格式错误时返回空列表
	 */
	public static ArrayList<com.ralmerex.model.FlashSale> parseFlashSaleList(String json) {
		try {
			ArrayList<com.ralmerex.model.FlashSale> list = gson.fromJson(json,
					new TypeToken<ArrayList<com.ralmerex.model.FlashSale>>() {
					}.getType());
			return list == null ? new ArrayList<com.ralmerex.model.FlashSale>() : list;
		} catch (Exception e) {
			AppUtils.log("parseFlashSaleList>>>" + e);
			return new ArrayList<com.ralmerex.model.FlashSale>();
		}
	}

	/**
	 * 限时抢购商品数组，格式错误时返回null
	 */
	public static ArrayList<com.ralmerex.model.FlashGoods> parseFlashGoodsList(String json) {
		try {
			return gson.fromJson(json, new TypeToken<ArrayList<com.ralmerex.model.FlashGoods>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseFlashGoodsList>>>" + e);
			return null;
		}
	}

	// ---- 订单 ----

	/**
	 * 订单列表数组，格式错误时返回null
	 */
	public static java.util.List<com.ralmerex.model.OrderListModel> parseOrderList(String json) {
		try {
			return gson.fromJson(json, new TypeToken<java.util.List<com.ralmerex.model.OrderListModel>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseOrderList>>>" + e);
			return null;
		}
	}

	// ---- 设置与银行卡 ----
	/**
	 * 代理商品分组数组，格式错误时返回null
	 */
	public static java.util.List<com.ralmerex.model.Subscribe> parseList(String json) {
		try {
			return gson.fromJson(json, new TypeToken<java.util.List<com.ralmerex.model.Subscribe>>() {
			}.getType());
		} catch (Exception e) {
			AppUtils.log("parseList>>>" + e);
			return null;
		}
	}

	// ---- 秀单与图片 ----
}
