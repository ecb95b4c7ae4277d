package stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Unicom pay platform (POST /woPlatformPaySDKT/channelPayment.do with the form
 * fields channel, data and signature): 3001 checks, 3002 orders, 3003 queries. Requests and
 * replies are signed with the MD5 hex of their fields, as the SDK's native core signs them. A pay
 * code stays unpaid unless a test's own call marks it paid; a test's own call can also make a
 * channel answer with a page in place of its JSON, as a portal or proxy does.
 */
public final class UnicomPayServer {
	static final String PATH = "/woPlatformPaySDKT/channelPayment.do";
	private static final Map<String, String> paidCodes = new HashMap<>();
	private static final Map<String, String> pages = new HashMap<>();

	/** For tests only: marks a pay code paid from the given phone number. */
	public static synchronized void markPaid(String payCode, String mobile) {
		paidCodes.put(payCode, mobile);
	}

	/** For tests only: replies on the channel are this page, as a portal or proxy answers, until reset. */
	public static synchronized void answerWithPage(String channel, String page) {
		pages.put(channel, page);
	}

	public static synchronized void reset() {
		paidCodes.clear();
		pages.clear();
	}

	static synchronized String handle(Map<String, String> form) throws Exception {
		String channel = form.get("channel");
		if (pages.containsKey(channel)) {
			return pages.get(channel);
		}
		JSONObject data = new JSONObject(form.get("data"));
		String msg = data.optString("msg");
		String signed;
		if ("3001".equals(channel)) {
			signed = "1" + data.optString("uuid");
		} else if ("3002".equals(channel)) {
			signed = "1" + msg + data.optString("mobile") + data.optString("imsi") + data.optString("imei")
					+ data.optString("appName") + data.optString("productName") + data.optString("price")
					+ data.optString("sdkPage");
		} else if ("3003".equals(channel)) {
			signed = "1" + msg;
		} else {
			return reply("1001", "渠道信息错误");
		}
		if (!StubServer.md5(signed).equals(form.get("signature"))) {
			return reply("1011", "验签失败");
		}
		boolean paid = paidCodes.containsKey(msg);
		if ("3001".equals(channel)) {
			return reply("0000", "成功");
		} else if ("3002".equals(channel)) {
			return paid ? reply("0000", "支付成功") : reply("2001", "话费支付未完成");
		}
		JSONObject result = new JSONObject();
		result.put("resultCode", "0000").put("resultDescription", "查询成功");
		result.put("payResult", paid ? "0" : "1").put("payResultDesc", paid ? "支付成功" : "等待支付");
		result.put("mobile", paid ? paidCodes.get(msg) : "").put("validityTime", "86400");
		String signature = StubServer.md5("0000查询成功" + result.getString("payResult")
				+ result.getString("payResultDesc") + result.getString("mobile") + "86400");
		return new JSONObject().put("signature", signature).put("data", result.toString()).toString();
	}

	private static String reply(String code, String description) throws Exception {
		JSONObject data = new JSONObject().put("resultCode", code).put("resultDescription", description);
		return new JSONObject().put("signature", StubServer.md5(code + description)).put("data", data.toString())
				.toString();
	}
}
