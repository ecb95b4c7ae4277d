/*
 * Holds the HTTP endpoints that the SDK's user and payment requests go to. Interface fields are
 * implicitly public static final constants, so every value is fixed once the interface is
 * initialized.
 */
package com.selmetix.qfsdk.common;

public interface Apis {
	boolean isExtranet = true;
	String GET_APP_TOKEN = "http://user.gamepay.example:30002/get_app_token";
	String GET_USER_INFO = "http://user.gamepay.example:30002/get_userinfo";
	String UPDATE_CP_USERINFO = "http://pay.gamepay.example:30002/cp_userinfo";
	String GET_USER_ID = "http://user.gamepay.example:30002/get_userid";
	String GET_DISCOUNT = "http://user.gamepay.example:30002/get_discount";

	/**
	 * isExtranet chooses between two host sets for both base URLs. It is a constant true, so the
	 * first branch is always taken.
	 */
	String USER_USR = (isExtranet) ? "http://user.gamepay.example:30002/" : "http://192.168.1.19/";
	String BASE_URL = (isExtranet) ? "http://pay.gamepay.example:30002/" : "http://192.168.1.18/";

	/**
	 * These endpoints append a path to BASE_URL, so changing BASE_URL moves all five.
	 */
	String VALIDATE_ORDER_URL = BASE_URL+"check_order";
	String QUERY_COINS_URL = BASE_URL+"get_coins";
	String GET_ORDER_URL = BASE_URL+"get_order";
	String CONFIRM_ORDER_URL = BASE_URL+"confirm_order";
	String PURCHASE_WITH_COIN_URL = BASE_URL+"spend";

	String GET_PAYMENT_CHANNELS_URL = "";
}
