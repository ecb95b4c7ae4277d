package stub;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the QF pay server (billing and sign-in, not rebuilt). It keeps users, coins and
 * orders in memory and answers the paths the SDK calls. Orders stay unpaid and coins stay 0 unless
 * a test's own call marks an order paid (or failed) or credits coins; a paid recharge order (app
 * 99999) credits its price in coins to its user. The SDK's not-signed-in user (userId -1, token
 * -1) is one guest user here, for /get_order and /check_order only.
 */
public final class QFPayServer {
	private static final String HALL_ID = "99999";

	static final class User {
		int id;
		String token = UUID.randomUUID().toString();
		int coins;
	}

	static final class Order {
		String id;
		User user;
		String appId;
		int price;
		int status;
	}

	private static final User guest = new User();
	private static final Map<String, User> usersByImei = new HashMap<>();
	private static final Map<Integer, User> users = new HashMap<>();
	private static final Map<String, Order> orders = new HashMap<>();
	private static int nextUserId = 10001;
	private static int nextOrderId = 1;
	private static String alipayKey;
	public static String lastOrderId;

	/** For tests only: the order is paid; a recharge order credits its user. */
	public static synchronized void markPaid(String orderId) {
		Order order = orders.get(orderId);
		order.status = 1;
		if (HALL_ID.equals(order.appId)) {
			order.user.coins += order.price;
		}
	}

	/** For tests only: the order has failed. */
	public static synchronized void markFailed(String orderId) {
		orders.get(orderId).status = 2;
	}

	/** For tests only: credits coins to a user. */
	public static synchronized void creditCoins(String userId, int coins) {
		users.get(Integer.parseInt(userId)).coins += coins;
	}

	static synchronized JSONObject handle(String path, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		if ("/get_discount".equals(path)) {
			int price = req.optInt("price");
			return res.put("result", 1).put("isDiscount", price >= 10 ? 1 : 0)
					.put("discountPrice", price >= 10 ? price * 90 : price * 100).put("giving", price / 10);
		} else if ("/get_userid".equals(path)) {
			User user = usersByImei.get(req.optString("imei"));
			if (user == null) {
				user = new User();
				user.id = nextUserId++;
				usersByImei.put(req.optString("imei"), user);
				users.put(user.id, user);
			}
			return res.put("result", 1).put("userId", user.id).put("userName", "user" + user.id).put("token", user.token);
		}
		User user = user(req);
		if ("/get_userinfo".equals(path)) {
			if (user == null) {
				return res.put("result", 2);
			}
			return res.put("result", 1).put("userId", user.id).put("token", user.token).put("avatar", "")
					.put("nickName", "user" + user.id).put("coins", user.coins);
		} else if ("/get_order".equals(path)) {
			return getOrder(req, user != null ? user : guest(req));
		} else if ("/confirm_order".equals(path)) {
			return res.put("result", user == null ? 3 : 1);
		} else if ("/check_order".equals(path)) {
			Order order = orders.get(req.optString("order"));
			user = user != null ? user : guest(req);
			if (user == null || order == null || order.user != user) {
				return res.put("result", 3);
			}
			return res.put("result", 1).put("status", order.status);
		} else if ("/spend".equals(path)) {
			int coins = req.optInt("coins");
			if (user == null) {
				return res.put("result", 4);
			} else if (user.coins < coins) {
				return res.put("result", 2);
			}
			user.coins -= coins;
			return res.put("result", 1).put("order", "S" + nextOrderId++).put("product", req.optInt("product"))
					.put("coins", coins).put("finalCoins", user.coins).put("gameorder", req.optString("gameOrder"));
		}
		return null;
	}

	private static User user(JSONObject req) {
		User user = users.get(req.optInt("userId", -1));
		return user != null && user.token.equals(req.optString("token")) ? user : null;
	}

	private static User guest(JSONObject req) {
		return "-1".equals(req.optString("userId")) && "-1".equals(req.optString("token")) ? guest : null;
	}

	private static JSONObject getOrder(JSONObject req, User user) throws Exception {
		JSONObject res = new JSONObject();
		int channel = req.optInt("payChannelId");
		int price = req.optInt("price");
		if (user == null) {
			return res.put("result", 3);
		} else if (price <= 0 || (channel >= 4 && channel <= 6
				&& (req.optString("cardCode").isEmpty() || req.optString("cardPwd").isEmpty()))) {
			return res.put("result", 4);
		}
		Order order = new Order();
		order.id = String.format("QF%08d", nextOrderId++);
		order.user = user;
		order.appId = req.optString("appId");
		order.price = price;
		orders.put(order.id, order);
		lastOrderId = order.id;
		String extra = "";
		if (channel >= 1 && channel <= 3) {
			extra = order.id + "#10655000#4000000000";
			res.put("smsPayType", 3);
		} else if (channel == 7) {
			extra = new JSONObject().put("appId", "2088000000000000")
					.put("notifyAddress", "http://pay.example:30002/notify/alipay").put("key", alipayKey()).toString();
		} else if (channel == 8) {
			extra = "Version=2.0.0&MerchOrderId=" + order.id + "&Amount=" + price + ".00";
		} else if (channel == 10) {
			String nonce = UUID.randomUUID().toString().replace("-", "");
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			extra = new JSONObject().put("appId", "wx0000000000000000").put("partnerId", "1900000000")
					.put("prepayId", "wx" + order.id).put("nonceStr", nonce).put("timeStamp", time)
					.put("package", "Sign=WXPay").put("sign", StubServer.md5(order.id + nonce + time)).toString();
		}
		return res.put("result", 1).put("order", order.id).put("extraParams", extra);
	}

	private static String alipayKey() throws Exception {
		if (alipayKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			alipayKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		}
		return alipayKey;
	}
}
