package com.ralmerex.util;

import android.text.TextUtils;

import com.example.online.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.Cart;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.OrderTip;
import com.ralmerex.model.Product;
import com.ralmerex.model.Subscribe;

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
		return parseArray(json, new TypeToken<ArrayList<Category>>() {
		});
	}

	/**
	 * 购物提示数组
	 */
	public static ArrayList<OrderTip> parseOrderTips(String json) {
		return parseArray(json, new TypeToken<ArrayList<OrderTip>>() {
		});
	}

	/**
	 * 活动分类数组（拼团、优惠券）
	 */
	public static ArrayList<CateModel> parseCateModels(String json) {
		return parseArray(json, new TypeToken<ArrayList<CateModel>>() {
		});
	}

	/**
	 * 购物车列表
	 */
	public static ArrayList<Cart> parseCartList(String json) {
		return parseArray(json, new TypeToken<ArrayList<Cart>>() {
		});
	}

	/**
	 * 商品数组
	 */
	public static ArrayList<Product> parseProductList(String json) {
		return parseArray(json, new TypeToken<ArrayList<Product>>() {
		});
	}

	/**
	 * 限时抢购活动数组，格式错误时返回空列表
	 */
	public static ArrayList<FlashSale> parseFlashSaleList(String json) {
		ArrayList<FlashSale> list = parseArray(json, new TypeToken<ArrayList<FlashSale>>() {
		});
		return list == null ? new ArrayList<FlashSale>() : list;
	}

	/**
	 * 限时抢购商品数组
	 */
	public static ArrayList<FlashGoods> parseFlashGoodsList(String json) {
		return parseArray(json, new TypeToken<ArrayList<FlashGoods>>() {
		});
	}

	/**
	 * 订单列表数组
	 */
	public static ArrayList<OrderListModel> parseOrderList(String json) {
		return parseArray(json, new TypeToken<ArrayList<OrderListModel>>() {
		});
	}

	/**
	 * 代理商品分组数组
	 */
	public static ArrayList<Subscribe> parseSubscribeList(String json) {
		return parseArray(json, new TypeToken<ArrayList<Subscribe>>() {
		});
	}

	/**
	 * JSON数组，格式错误时返回null
	 */
	private static <T> ArrayList<T> parseArray(String json, TypeToken<ArrayList<T>> type) {
		try {
			return gson.fromJson(json, type.getType());
		} catch (Exception e) {
			AppUtils.log("parseArray>>>" + e);
			return null;
		}
	}
}
