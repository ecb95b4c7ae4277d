/*
 * Runs a single-user payment and account front end from static state: init stores the host
 * activity, app credentials and orientation, loads optional name/value settings from an asset XML
 * file, and registers a receiver for cashier results, while dispose undoes this. Requests from pay
 * and from getAccountInfo(callback) live in the public slot (sRunningReq/sRunningCallback);
 * exchange and getAccountInfo(callback, flag) use the internal slot. finishTransaction and
 * failTransaction pick a slot by their Boolean flag, call the callback whose type matches, then
 * empty that slot. When a hall service proxy is bound, user id, name and token are re-read from it
 * before each request; otherwise they come from the network by device identifiers. init must run
 * before any request, or checkSDKInitState fails it.
 */
package com.selmetix.qfsdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.selmetix.chesshall.ipc.IChessHallService;
import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.network.QFNetwork;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.selmetix.qfsdk.payment.channel.QFPaymentChannel;
import com.selmetix.qfsdk.payment.channel.QFPaymentChannelFactory;
import com.selmetix.qfsdk.transaction.QFExchange;
import com.selmetix.qfsdk.transaction.QFExchangeCallback;
import com.selmetix.qfsdk.transaction.QFExchangeResult;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoCallback;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoRequest;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoResult;
import com.selmetix.qfsdk.transaction.QFPay;
import com.selmetix.qfsdk.transaction.QFPayCallback;
import com.selmetix.qfsdk.transaction.QFPayResult;
import com.selmetix.qfsdk.transaction.QFTransactionCallback;
import com.selmetix.qfsdk.transaction.QFTransactionRequest;
import com.selmetix.qfsdk.transaction.QFTransactionResult;
import com.selmetix.qfsdk.utils.AppUtils;
import com.selmetix.qfsdk.utils.JsonUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SDK入口类，对外部提供接口API，负责调用各模块完成对外服务
 */
public final class QFSDK {

	private static final String TAG = QFSDK.class.getSimpleName();
	private static final String ACTION_CASHIER_RESULT = "com.selmetix.cashier.CASHIER_RESULT";
	private static final String ACTION_CHESSHALL_SERVICE = "com.selmetix.chesshall.ipc.ChessHallService";
	private static final String VERSION ="3.1.0";
	/**
	 * "-1" for user id or token means no user known yet; checkUserState treats either as missing,
	 * while pay and exchange treat a user id of "0" or a null token as not logged in.
	 */
	private static String sUserid = "-1";
	private static String sToken = "-1";
	private static String sUsername;
	private static String sHallVersion;
	private static String sAppId;
	private static String sAppKey;
	private static String sAvatarNo = "-1";
	/**
	 * Sent to the cashier, the exchange request and payment orders, and only ever assigned here.
	 */
	private static int sUserChannelId = 20000;
	/**
	 * Public slot: set by pay and getAccountInfo(callback), emptied by the false branch of
	 * finishTransaction/failTransaction, by failTransaction(int), by ClearCashier and by dispose.
	 */
	private static QFTransactionRequest sRunningReq;
	/**
	 * Internal slot: set by exchange and getAccountInfo(callback, flag), emptied only by the true
	 * branch of finishTransaction/failTransaction.
	 */
	private static QFTransactionRequest sInternalRunningReq;
	private static QFTransactionCallback<?, ?> sRunningCallback;
	private static QFTransactionCallback<?, ?> sInternalRunningCallback;
	/**
	 * New random UUID for each pay call; the result receiver accepts only broadcasts whose tradeid
	 * matches it, so a cashier result left over from an earlier pay is ignored.
	 */
	private static String sRunningTradeId;
	private static boolean sIsPortrait;//横竖屏
	private static Activity sContext;
	/**
	 * Replaced by a new map on every init, filled by parseConfigFile and passed whole to the
	 * cashier as the "config" extra.
	 */
	private static HashMap<String, String> sConfigs;
	/**
	 * Channel chosen by pay(QFPaymentOrder) from the order's payChannelId; the order is built by
	 * payByQSMS or payByAlipay, and its listener reads the order's transactionExtra back as
	 * gameOrder.
	 */
	private static QFPaymentChannel mPayChannel;
	private static QFPaymentOrder mPayingOrder;
	/**
	 * Set only after init succeeds and cleared by dispose; checkSDKInitState reads it.
	 */
	private static boolean sInitialized = false;
	private static String sAppToken="";
	/**
	 * Binder proxy set in onServiceConnected and cleared on disconnect, bind failure or dispose;
	 * while non-null, requests refresh the user fields from it.
	 */
	private static IChessHallService sService;


	/**
	 * 私有构造函数
	 */
	private QFSDK() {
	}

	/**
	 * 获取当前Activity
	 * 
	 * @return 返回当前Activity的引用
	 */
	public synchronized static Activity getContext() {
		return sContext;
	}

	/**
	 * 初始化SDK实例，SDK初始化后需要释放实例时必须调用dispose方法
	 * 
	 * @param context Activity的实例
	 * @param Useid 用户ID
	 * @param appId 应用ID
	 * @param appKey 应用密钥
	 * @param isPortrait 是否竖屏，是true，否false
	 */
	public synchronized static void init(Activity context,String Useid, String appId, String appKey, boolean isPortrait) {
		// A null activity returns before any state changes, so the values from an earlier init
		// remain.
		if (context == null) {
			dumpErrorMessage("初始化QFSDK，context不能为null！");
			return;
		}
		sUserid = Useid;
		sContext = context;
		sAppId = appId;
		sAppKey = appKey;
		sIsPortrait = isPortrait;
		// A fresh map drops entries from any earlier init before parseConfigFile refills it.
		sConfigs = new HashMap<String, String>();
		// parseConfigFile reads assets through sContext, so it must come after sContext is
		// assigned.
		parseConfigFile();
		context.registerReceiver(sResultReceiver, new IntentFilter(ACTION_CASHIER_RESULT));
		sInitialized = true;
	}

	// 接收收银台返回的结果
	private static BroadcastReceiver sResultReceiver = new BroadcastReceiver() {
		// Called with broadcasts from the cashier; the "result" extra is JSON that is turned into
		// a QFPayResult for the public callback.
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			// Returns unless a public request and callback are pending, both extras exist and
			// tradeid equals sRunningTradeId.
			if (!ACTION_CASHIER_RESULT.equals(intent.getAction()) || sRunningReq == null || sRunningCallback == null
					|| !bundle.containsKey("result") || !bundle.containsKey("tradeid")
					|| !bundle.getString("tradeid").equals(sRunningTradeId)){
				return;
			}

			QFPayResult result = JsonUtils.fromJson(bundle.getString("result"), QFPayResult.class);
			// false selects the public slot, which finishTransaction then empties.
			finishTransaction(result, false);
		}
	};

	/**
	 * 解析SDK配置文件
	 */
	private synchronized static void parseConfigFile() {
		// Without a context there are no assets to open, so sConfigs stays as it is.
		if (sContext == null) {
			Log.e(TAG, "解析配置文件，context不能为null！");
			return;
		}

		// try-with-resources closes the asset stream on every path; a missing asset is only logged
		// at info level and leaves sConfigs empty, while any other error keeps the entries parsed
		// before it.
		try (InputStream in = sContext.getAssets().open("qf_cashier_config.xml")) {
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setInput(in, "utf-8");

			// nextTag skips the XML declaration and whitespace to the first element.
			int tag = p.nextTag();
			while (XmlPullParser.END_DOCUMENT != tag) {
				String name = p.getName();
				switch (tag) {
				case XmlPullParser.START_TAG:
					// Every <config> element at any depth is recorded by its name and value
					// attributes; a later element with the same name overwrites an earlier one.
					if ("config".equals(name)) {
						sConfigs.put(p.getAttributeValue(null, "name"), p.getAttributeValue(null, "value"));
					}
					break;
				}
				// next() walks every event, including text, until the end of the document.
				tag = p.next();
			}
		} catch (FileNotFoundException e) {
			Log.i(TAG, "没有配置qf_cashier_config.xml");
		} catch (Exception e) {
			Log.e(TAG, "解析配置文件qf_cashier_config出现错误！", e);
		}
	}
	
	/**
	 * Binds by action string only when no proxy is held; the result arrives later through
	 * sConnection.
	 */
	private synchronized static void bindChessHallService() {
		if(sService == null) {
			Intent intent = new Intent(ACTION_CHESSHALL_SERVICE);
			sContext.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			Log.w(TAG, "大厅服务已经绑定！");
		}
	}
	
	/**
	 * Connects the hall service to the SDK state: a connection copies the user fields and resumes
	 * the pending public request.
	 */
	private static ServiceConnection sConnection = new ServiceConnection() {
		@Override 
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service drops the proxy; if the stored user id parses to 0 or less, for
			// example the initial "-1", the user is looked up again by device identifiers for the
			// public slot.
			sService = null;
			if((Integer.parseInt(sUserid)<=0)){
				getUserInfo(false);
			}
			Log.i(TAG, "大厅服务解除绑定！");
		}

		@Override 
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// asInterface wraps the raw binder as the service interface.
				sService = IChessHallService.Stub.asInterface(service);
				if(sService != null) {
					sUserid = sService.getUserId();
					sToken = sService.getAccessToken();
					sUsername = sService.getUserName();
					sAvatarNo = sService.getAvaterNo();
				}
				// Resumes the public request by its type: a pay request opens the cashier, an
				// exchange request runs onExchange, and an account request runs onGetAccountInfo
				// for the public slot.
				if(sRunningReq != null) {
					if(sRunningReq instanceof QFPay) {
						onPay();
					}
					else if(sRunningReq instanceof QFExchange) {
						onExchange();
					}
					else if(sRunningReq instanceof QFGetAccountInfoRequest) {
						onGetAccountInfo(false);
					}
				}
				Log.i(TAG, "大厅绑定服务成功！");
			} catch (Exception e) {
				Logger.e("大厅服务绑定失败！");
				sService = null;
			}
		}
	};

	/**
	 * 执行支付交易
	 * 
	 * @param request 要执行的支付交易请求
	 * @param callback 交易执行完毕后的回调
	 */
	public synchronized static void pay(QFPay request, QFPayCallback callback) {
		// Drops any earlier public request without calling its callback.
		ClearCashier();
		if (sContext == null) {
			dumpErrorMessage("执行支付，context不能为null！");
			return;
		}
		if (request == null || callback == null) {
			dumpErrorMessage("执行支付，request和callback不能为null！");
			return;
		}
		if (sRunningReq != null || sRunningCallback != null) {
			dumpErrorMessage("有交易正在执行！");
			return;
		}
		sRunningReq = request;
		sRunningCallback = callback;
		// Ties the cashier's result broadcast to this call; see the receiver's tradeid check.
		sRunningTradeId = UUID.randomUUID().toString();
		Logger.e("userId=" + sUserid);
		// The token is masked in the log; only its presence is shown.
		Logger.e("accessToken=" + (sToken != null ? "***" : "null"));
		Logger.e("needvalid = " + request.needValidateOrder);
		//先判断是否登陆
		if(sUserid.equals("0") || sToken == null) {
			QFPayResult result = new QFPayResult();
			result.userId = sUserid;
			result.orderId = null;
			result.productId = ((QFPay) sRunningReq).productId;
			result.price = ((QFPay) sRunningReq).price;
			result.gameOrder = ((QFPay) sRunningReq).gameOrder;
			result.statusCode = -307;
			finishTransaction(result, false);
			return;
		}
		//sdk初始化判断
		if (!checkSDKInitState()) {
			return;
		}
		// The quick path needs isQuickPay and a price accepted by isEnable; for example price 6
		// with isQuickPay goes on to the SIM check, while price 5 opens the cashier.
		if (((QFPay) sRunningReq).isQuickPay && isEnable(((QFPay) sRunningReq).price)) {
			// Without a usable SIM a toast is shown and the request finishes with -213.
			if (AppUtils.getIsSIMReady(sContext)) {
				try {
					payByQSMS();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(sContext, "无法识别SIM卡", Toast.LENGTH_SHORT).show();
				QFPayResult result = new QFPayResult();
				result.userId = sUserid;
				result.orderId = null;
				result.productId = ((QFPay) sRunningReq).productId;
				result.price = ((QFPay) sRunningReq).price;
				result.gameOrder = ((QFPay) sRunningReq).gameOrder;
				result.statusCode = -213;
				finishTransaction(result, false);
			}
		} else {
			try {
				((QFPay) sRunningReq).isQuickPay = false;
				onPay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放SDK实例
	 */
	public synchronized static void dispose() {
		// Unregister and unbind errors are swallowed because the receiver or service may not be
		// registered or bound; pending callbacks are not called.
		if (sContext != null) {
			try {
				sContext.unregisterReceiver(sResultReceiver);
			} catch (Exception e) {
			}
			try {
				sContext.unbindService(sConnection);
			} catch (Exception e) {
			}
			sContext = null;
		}
		// Only the public slot is emptied here; the internal slot keeps its values.
		sRunningReq = null;
		sRunningCallback = null;
		sRunningTradeId = null;
		sService = null;
		sInitialized = false;

	}
	/**
	 * Empties the public slot without calling its callback.
	 */
	private static void ClearCashier() {
		sRunningReq = null;
		sRunningCallback = null;
		sRunningTradeId = null;
	}

	/**
	 * 处理支付
	 */
	private synchronized static void onPay() throws RemoteException {
		// Starts the QFCashier activity with the trade id, the request as JSON, versions, app
		// credentials, user fields, orientation and the config map; its result comes back through
		// the ACTION_CASHIER_RESULT broadcast.
		Intent intent = new Intent(sContext, QFCashier.class);
		intent.putExtra("tradeid", sRunningTradeId);
		intent.putExtra("request", JsonUtils.toJson(sRunningReq));
		intent.putExtra("sdkversion", VERSION);
		intent.putExtra("hallversion", sHallVersion);
		intent.putExtra("userchannelid", sUserChannelId);
		intent.putExtra("appid", sAppId);
		intent.putExtra("appkey", sAppKey);
		// User fields are refreshed from the service so the cashier gets the newest token.
		if(sService != null) {
			sUserid = sService.getUserId();
			sUsername = sService.getUserName();
			sToken = sService.getAccessToken();
		}
		intent.putExtra("userId",sUserid);
		intent.putExtra("userName",sUsername);
		intent.putExtra("token",sToken);
		intent.putExtra("isportrait", sIsPortrait);
		intent.putExtra("config", sConfigs);
		sContext.startActivity(intent);
	}

	

	/**
	 * 执行兑换交易
	 * 
	 * @param request 要执行的兑换交易请求
	 * @param callback 交易执行完毕后的回调
	 */
	public synchronized static void exchange(QFExchange request, QFExchangeCallback callback) {
		// The internal slot is emptied first, so any earlier exchange or internal account request
		// is dropped without a callback.
		sInternalRunningReq = null;
		sInternalRunningCallback = null;
		if (sContext == null) {
			dumpErrorMessage("执行兑换，context不能为null！");
			return;
		}
		if (request == null || callback == null) {
			dumpErrorMessage("执行兑换，request和callback不能为null！");
			return;
		}
		if (sInternalRunningReq != null || sInternalRunningCallback != null) {
			dumpErrorMessage("有交易正在执行！");
			return;
		}
		sInternalRunningReq = request;
		sInternalRunningCallback = callback;
		//先判断是否登陆
		if(sUserid.equals("0") || sToken == null) {
			QFExchangeResult result = new QFExchangeResult();
			result.userId = sUserid;
			result.orderId = null;
			result.productId = ((QFExchange) sInternalRunningReq).productId;
			result.gameOrder = ((QFExchange) sInternalRunningReq).gameOrder;
			result.statusCode = -307;
			finishTransaction(result,true);
			return;
		}
		//sdk初始化判断及用户状态判断
		if (!checkSDKInitState() || !checkUserState()) {
			return;
		}
		onExchange();
	}

	/**
	 * 处理兑换
	 */
	private synchronized static void onExchange() {
		QFExchange req = (QFExchange) sInternalRunningReq;
		// An empty product id or zero coins fails the internal request with -306 before anything
		// is sent.
		if (req.productId.isEmpty() || req.requiredCoins == 0) {
			failTransaction(-306, true);
			return;
		}

		int productId = 0;
		int requiredCoins = 0;
		String gameorder="";
		try {
			// The product id must be a decimal integer; for example "12a" throws, which is
			// reported with -306.
			productId = Integer.parseInt(req.productId);
			requiredCoins = req.requiredCoins;
			gameorder = req.gameOrder;
		} catch (Exception e) {
			dumpErrorMessage(e, "当执行兑换时，传入了无效参数！");
			failTransaction(-306, true);
			return;
		}

		JSONObject object = new JSONObject();
		try {
			String gameversion = AppUtils.getVersionName(sContext);
			String imei = "";String imei2="";
			// Device ids: with two, both are sent; with one, imei2 stays empty; with none, getIMEI
			// is the fallback.
			ArrayList<String> imeis = AppUtils.getIMEIs(sContext);
			if(imeis.size()==2){
				imei = imeis.get(0);
				imei2 = imeis.get(1);
			}else if(imeis.size()==1){
				imei = imeis.get(0);
			}else
				imei = AppUtils.getIMEI(sContext);
			String imsi = AppUtils.getIMSI(sContext);

			object.put("appId", sAppId);
			object.put("appKey", sAppKey);
			// User fields are refreshed from the service before they go into the request.
			if(sService != null) {
				sUserid = sService.getUserId();
				sUsername = sService.getUserName();
				sToken = sService.getAccessToken();
			}
			object.put("userId", sUserid);
			object.put("userName", sUsername);
			object.put("token", sToken);
			object.put("product", productId);
			object.put("coins", requiredCoins);
			object.put("userChannelId", sUserChannelId);
			object.put("paySdkVersion", VERSION);
			object.put("gameVersion", gameversion);
			object.put("hallVersion", sHallVersion);
			object.put("imei", imei);
			object.put("imei2", imei2);
			object.put("imsi", imsi);
			object.put("gameOrder", gameorder);
		} catch (JSONException e) {
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The loading view is shown before the async call; both network callbacks dismiss it.
		showLoadingView();

		// 执行兑换操作
		QFNetwork.getInstance().performRequestAsync("http://pay.service.example:30002/spend", object.toString(),
				new QFNetwork.Callback() {
					@Override
					public void onSuccess(JSONObject response) {
						dismissLoadingView();
						// Fields keep these defaults when missing; reading stops at the first
						// missing field, so a response without "result" falls to the default case.
						int result = 0;
						String orderId = null;
						int productId = 0;
						int costCoins = 0;
						int remainCoins = 0;
						String gameorder = null;
						try {
							result = response.getInt("result");
							orderId = response.getString("order");
							productId = response.getInt("product");
							costCoins = response.getInt("coins");
							remainCoins = response.getInt("finalCoins");
							gameorder = response.getString("gameorder");
						} catch (JSONException e) {
						}

						// Server result codes map to status codes: 1 is success (0), 2 gives -202,
						// 4 gives -301, 5 gives -302, and anything else gives -300 with a toast.
						switch (result) {
						case 1:
							QFExchangeResult qfexresult = new QFExchangeResult();
							qfexresult.userId = sUserid;
							// If "order" is missing while result is 1, orderId is null here and
							// becomes the string "null", and the product id becomes "0".
							qfexresult.orderId = String.valueOf(orderId);
							qfexresult.productId = String.valueOf(productId);
							qfexresult.costCoins = costCoins;
							qfexresult.remainCoins = remainCoins;
							qfexresult.statusCode = 0;
							qfexresult.gameOrder = gameorder;
							finishTransaction(qfexresult,true);
							break;
						case 2:
							failTransaction(-202, true);
							break;
						case 4:
							failTransaction(-301, true);
							break;
						case 5:
							failTransaction(-302, true);
							break;
						default:
							failTransaction(-300, true);
							Toast.makeText(sContext,
									"兑换时出错，无法连接网络或者服务器发生错误，请检查网络！",
									Toast.LENGTH_LONG).show();
							break;
						}
					}

					@Override
					public void onError() {
						dismissLoadingView();
						failTransaction(-300, true);
						Toast.makeText(sContext,
								"onError中，无法连接网络或者服务器发生错误，请检查网络！",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * 获取用户帐号信息
	 * 
	 * @param callback 回调接口
	 */
	public synchronized static void getAccountInfo(QFGetAccountInfoCallback callback) {
		// Overwrites the public slot with no pending-request check.
		sRunningCallback = callback;
		sRunningReq = new QFGetAccountInfoRequest();

		if (!checkSDKInitState()) {
			return;
		}
		// With no known user, the user is first looked up by device ids, which then chains into
		// onGetAccountInfo; otherwise account info is requested at once.
		if (!checkUserState()) {
			getUserInfo(false);
		}else {
			onGetAccountInfo(false);
		}
	}
	
	/**
	 * 获取用户帐号信息（内部请求）
	 * 
	 * @param callback 回调接口
	 * @param isQfbRequest 是否为内部请求
	 */
	public synchronized static void getAccountInfo(QFGetAccountInfoCallback callback,Boolean isQfbRequest) {
		// Same flow as the one-argument form, but the flag decides which slot gets the result.
		sInternalRunningCallback = callback;
		sInternalRunningReq = new QFGetAccountInfoRequest();

		if (!checkSDKInitState()) {
			return;
		}
		if (!checkUserState()) {
			getUserInfo(isQfbRequest);
		}else {
			onGetAccountInfo(isQfbRequest);
		}
	}

	/**
	 * 真正去获取用户帐号信息
	 */
	private synchronized static void onGetAccountInfo(Boolean IsRequestQfb) {
		// Builds the account request from user fields, the SDK version, avatar number and device
		// ids.
		JSONObject object = new JSONObject();
		String imei = "";String imei2 = "";
		if(sService != null) {
			try {
				// Read in its own try so a failure here does not skip refreshing the other user
				// fields.
				sAvatarNo = sService.getAvaterNo();
			} catch (RemoteException e) {
			}
		}

		try {
			if(sService != null) {
				sUserid = sService.getUserId();
				sUsername = sService.getUserName();
				sToken = sService.getAccessToken();
			}
			ArrayList<String> imeis = AppUtils.getIMEIs(sContext);
			if(imeis.size()==2){
				imei = imeis.get(0);
				imei2 = imeis.get(1);
			}else if(imeis.size()==1){
				imei = imeis.get(0);
			}else
				imei = AppUtils.getIMEI(sContext);
			object.put("userId", sUserid);
			object.put("userName", sUsername);
			object.put("token", sToken);
			object.put("sdkversion", VERSION);
			object.put("avatarNo", sAvatarNo);
			object.put("imei", imei);
			object.put("imei2", imei2);
			object.put("imsi", AppUtils.getIMSI(sContext));
		} catch (JSONException e) {
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		showLoadingView();

		QFNetwork.getInstance().performRequestAsync("http://user.service.example:30002/get_userinfo", object.toString(),
				new QFNetwork.Callback() {
					@Override
					public void onSuccess(JSONObject response) {
						Logger.d("#收到服务器获消息result=" + (response == null ? null : response.opt("result")));
						dismissLoadingView();
						int result = 0;
						int userId = 0;
						int qfCoinCount = 0;
						String token = null;
						String avatar = null;
						String nickname = null;

						try {
							result = response.getInt("result");

							// A userId that getInt reads as 0 is re-read with getString and
							// parsed; for a value of 0 both paths yield 0.
							if (response.getInt("userId") == 0) {
								// 返回的类型为字符串类型
								userId = Integer.parseInt(response.getString("userId"));
							} else {
								// 返回的类型为int类型
								userId = response.getInt("userId");
							}

							token = response.getString("token");
							avatar = response.getString("avatar");
							nickname = response.getString("nickName");

							// Coins are read the same way as userId.
							if (response.getInt("coins") == 0) {
								// 返回的类型为字符串类型
								qfCoinCount = Integer.parseInt(response.getString("coins"));
							} else {
								// 返回的类型为int类型
								qfCoinCount = response.getInt("coins");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						switch (result) {
						case 1:
							QFGetAccountInfoResult accountinfo = new QFGetAccountInfoResult();

							// Success also stores the user id and token in the static fields, so
							// later requests reuse them.
							sUserid = String.valueOf(userId);
							sToken = token;
							accountinfo.userId = String.valueOf(userId);
							accountinfo.nickname = nickname;
							accountinfo.token = token;
							accountinfo.avatarUrl = avatar;
							accountinfo.qfCoinCount = qfCoinCount;
							accountinfo.statusCode = 0;
							finishTransaction(accountinfo, IsRequestQfb);
							break;
						// Server result 2 maps to -307 and any other non-success code to -300, for
						// the slot chosen by the flag.
						case 2:
							dumpErrorMessage("用户未登录！ code=" + result);
							failTransaction(-307, IsRequestQfb);
							break;
						default:
							dumpErrorMessage("获取用户信息失败！ code=" + result);
							failTransaction(-300, IsRequestQfb);
							break;
						}
					}

					@Override
					public void onError() {
						dismissLoadingView();
						failTransaction(-300, IsRequestQfb);
					}
				});
	}

	/**
	 * 根据imei获取用户ID
	 */
	private synchronized static void getUserInfo(Boolean IsRequestQfb) {
		// Thin wrapper that keeps the same slot flag.
		onGetUserInfo(IsRequestQfb);
	}

	/**
	 * 执行getuserid操作
	 */
	private synchronized static void onGetUserInfo(Boolean IsRequestQfb) {
		// Identifies the device only, with no user or token; a missing second IMEI and a null IMSI
		// are both sent as "0".
		JSONObject object = new JSONObject();
		try {
			String imei2="0";
			String imei;
			ArrayList<String> imeis = AppUtils.getIMEIs(sContext);
			if(imeis.size()==2){
				imei = imeis.get(0);
				imei2 = imeis.get(1);
			}else if(imeis.size()==1){
				imei = imeis.get(0);
			}else
				imei = AppUtils.getIMEI(sContext);
			object.put("imei", imei);
			object.put("imei2", imei2);//没有第二个imei时默认为“0”
			object.put("imsi", AppUtils.getIMSI(sContext)==null?"0":AppUtils.getIMSI(sContext));//imsi为null时默认为“0”
			object.put("paySdkVersion", VERSION);
			object.put("appId", sAppId);
		} catch (JSONException e) {
		}

		showLoadingView();

		QFNetwork.getInstance().performRequestAsync("http://user.service.example:30002/get_userid", object.toString(),
				new QFNetwork.Callback() {
					@Override
					public void onSuccess(JSONObject response) {
						dismissLoadingView();
						int result = 0;
						int userId = 0;
						String username = null;
						String token = null;

						try {
							result = response.getInt("result");

							if (response.getInt("userId") == 0) {
								// 返回的类型为字符串类型
								userId = Integer.parseInt(response.getString("userId"));
							} else {
								// 返回的类型为int类型
								userId = response.getInt("userId");
							}

							username = response.getString("userName");
							token = response.getString("token");
							Logger.d("收到服务器获消息result=" + result);
						} catch (JSONException e) {
						}

						// On success the user fields are stored and onGetAccountInfo runs with the
						// same flag, so the caller's callback receives account info, not just the
						// id; any other result fails with -300.
						switch (result) {
						case 1:
							sUserid = String.valueOf(userId);
							sUsername = username;
							sToken = token;
							// 获取用户ID成功，去获取用户帐号信息
							onGetAccountInfo(IsRequestQfb);
							break;

						default:
							dumpErrorMessage("根据imei获取用户ID失败！ code=" + result);
							Logger.e("根据imei获取用户ID失败！ code=" + result);
							failTransaction(-300, IsRequestQfb);
							break;
						}
					}

					@Override
					public void onError() {
						dismissLoadingView();
						failTransaction(-300, IsRequestQfb);
					}
				});
	}

	/**
	 * 显示获取帐号信息加载界面
	 */
	private synchronized static void showLoadingView() {
		// Runs before every network request; a null context skips it, and the matching dismissal
		// is skipped the same way.
		if (sContext != null && sContext instanceof Activity) {
			FragmentManager fm = sContext.getFragmentManager();
			LoadingView.make(sContext, fm).show(fm);
		}
	}

	/**
	 * 取消获取帐号信息加载界面
	 */
	private synchronized static void dismissLoadingView() {
		if (sContext != null && sContext instanceof Activity) {
			FragmentManager fm = sContext.getFragmentManager();
			LoadingView.dismiss(fm);
		}
	}

	/**
	 * 判断用户当前状态(是否有userid)
	 * 
	 * @return 用户存在返回true；否则false
	 */
	private synchronized static boolean checkUserState() {
		// Either field at "-1" triggers a refresh from the service; afterwards the result is true
		// only if neither is "-1". For example, user id "0" with token "-1" and no service gives
		// false, while a null token is not "-1" and so counts as present.
		if ("-1".equals(sUserid) || "-1".equals(sToken)) {
			if(sService != null) {
				try {
					sUserid = sService.getUserId();
					sToken = sService.getAccessToken();
					sUsername = sService.getUserName();
				} catch (RemoteException e) {
				}
			}
			if("-1".equals(sUserid) || "-1".equals(sToken)){
				return false;
			}else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * 检查SDK初始化状态
	 * 
	 * @return 如果SDK已经初始化了则返回true；否则false
	 */
	private synchronized static boolean checkSDKInitState() {
		// Uninitialized: an error toast is shown and the public slot is failed with -303.
		if (!sInitialized) {
			dumpErrorMessage("QFSDK尚未初始化！");
			failTransaction(-303);
			return false;
		}

		return true;
	}

	/**
	 * Reports a result holding only the status code to the public callback, chosen by its type;
	 * with no callback nothing is called, but the slot is still emptied.
	 */
	private synchronized static void failTransaction(int statusCode) {
		if (sRunningCallback instanceof QFPayCallback) {
			((QFPayCallback) sRunningCallback).onCallback(new QFPayResult(statusCode), (QFPay) sRunningReq);
		} else if (sRunningCallback instanceof QFExchangeCallback) {
			((QFExchangeCallback) sRunningCallback).onCallback(new QFExchangeResult(statusCode),
					(QFExchange) sRunningReq);
		} else if (sRunningCallback instanceof QFGetAccountInfoCallback) {
			((QFGetAccountInfoCallback) sRunningCallback).onCallback(new QFGetAccountInfoResult(statusCode),
					(QFGetAccountInfoRequest) sRunningReq);
		}

		sRunningReq = null;
		sRunningCallback = null;
		sRunningTradeId = null;
	}

	/**
	 * The flag chooses the slot; emptying the internal slot leaves sRunningTradeId alone.
	 */
	private synchronized static void failTransaction(int statusCode, Boolean IsRequestQfb) {
		if (IsRequestQfb) {
			if (sInternalRunningCallback instanceof QFPayCallback) {
				((QFPayCallback) sInternalRunningCallback).onCallback(new QFPayResult(statusCode),
						(QFPay) sInternalRunningReq);
			} else if (sInternalRunningCallback instanceof QFExchangeCallback) {
				((QFExchangeCallback) sInternalRunningCallback).onCallback(new QFExchangeResult(statusCode),
						(QFExchange) sInternalRunningReq);
			} else if (sInternalRunningCallback instanceof QFGetAccountInfoCallback) {
				((QFGetAccountInfoCallback) sInternalRunningCallback).onCallback(new QFGetAccountInfoResult(statusCode),
						(QFGetAccountInfoRequest) sInternalRunningReq);
			}
			sInternalRunningReq = null;
			sInternalRunningCallback = null;
		} else {
			if (sRunningCallback instanceof QFPayCallback) {
				((QFPayCallback) sRunningCallback).onCallback(new QFPayResult(statusCode), (QFPay) sRunningReq);
			} else if (sRunningCallback instanceof QFExchangeCallback) {
				((QFExchangeCallback) sRunningCallback).onCallback(new QFExchangeResult(statusCode),
						(QFExchange) sRunningReq);
			} else if (sRunningCallback instanceof QFGetAccountInfoCallback) {
				((QFGetAccountInfoCallback) sRunningCallback).onCallback(new QFGetAccountInfoResult(statusCode),
						(QFGetAccountInfoRequest) sRunningReq);
			}
			sRunningReq = null;
			sRunningCallback = null;
			sRunningTradeId = null;
		}
	}

	/**
	 * The result is cast to the type that matches the callback, so the caller must pass, say, a
	 * QFPayResult for a pay callback; a mismatch throws before the slot is emptied.
	 */
	private synchronized static void finishTransaction(QFTransactionResult result, Boolean IsRequestQfb) {
		if (IsRequestQfb) {
			if (sInternalRunningCallback instanceof QFPayCallback) {
				((QFPayCallback) sInternalRunningCallback).onCallback((QFPayResult) result,
						(QFPay) sInternalRunningReq);
			} else if (sInternalRunningCallback instanceof QFExchangeCallback) {
				((QFExchangeCallback) sInternalRunningCallback).onCallback((QFExchangeResult) result,
						(QFExchange) sInternalRunningReq);
			} else if (sInternalRunningCallback instanceof QFGetAccountInfoCallback) {
				((QFGetAccountInfoCallback) sInternalRunningCallback).onCallback((QFGetAccountInfoResult) result,
						(QFGetAccountInfoRequest) sInternalRunningReq);
			}
			sInternalRunningReq = null;
			sInternalRunningCallback = null;
		} else {
			if (sRunningCallback instanceof QFPayCallback) {
				((QFPayCallback) sRunningCallback).onCallback((QFPayResult) result, (QFPay) sRunningReq);
			} else if (sRunningCallback instanceof QFExchangeCallback) {
				((QFExchangeCallback) sRunningCallback).onCallback((QFExchangeResult) result,
						(QFExchange) sRunningReq);
			} else if (sRunningCallback instanceof QFGetAccountInfoCallback) {
				((QFGetAccountInfoCallback) sRunningCallback).onCallback((QFGetAccountInfoResult) result,
						(QFGetAccountInfoRequest) sRunningReq);
			}
			sRunningReq = null;
			sRunningCallback = null;
			sRunningTradeId = null;
		}
	}

	/**
	 * 打印错误信息
	 * 
	 * @param message 要打印的信息
	 */
	private static void dumpErrorMessage(String message) {
		// Logs, and also shows a toast when an activity is held.
		Log.e(TAG, message);
		if (sContext != null)
			Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打印错误信息，并打出异常堆栈
	 * 
	 * @param e 要打印的异常
	 * @param message 要打印的信息
	 */
	private static void dumpErrorMessage(Exception e, String message) {
		Log.e(TAG, message, e);
		if (sContext != null)
			Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 快速支付
	 * 
	 * @throws RemoteException
	 */
	private static void payByQSMS() throws RemoteException {
		// Builds a quick-payment order from user, app, device and public-request fields, picks a
		// channel by operator and hands the order to pay(QFPaymentOrder).
		String imei = "";String imei2="";
		ArrayList<String> imeis = AppUtils.getIMEIs(sContext);
		if(imeis.size()==2){
			imei = imeis.get(0);
			imei2 = imeis.get(1);
		}else if(imeis.size()==1){
			imei = imeis.get(0);
		}else {
			imei = AppUtils.getIMEI(sContext);
		}
		mPayingOrder = new QFPaymentOrder();
		// User fields are refreshed from the service before they are copied into the order.
		if(sService != null) {
			sUserid = sService.getUserId();
			sUsername = sService.getUserName();
			sToken = sService.getAccessToken();
		}
		mPayingOrder.userId = sUserid;
		mPayingOrder.accessToken = sToken;
		mPayingOrder.userName = sUsername;
		mPayingOrder.appId = sAppId;
		mPayingOrder.appKey = sAppKey;
		mPayingOrder.hallVersion = sHallVersion;
		mPayingOrder.sdkVersion = VERSION;
		mPayingOrder.gameVersion = AppUtils.getVersionName(sContext);
		mPayingOrder.imei = imei;
		mPayingOrder.imei2 = imei2;
		mPayingOrder.imsi = AppUtils.getIMSI(sContext);
		mPayingOrder.needValidate = ((QFPay) sRunningReq).needValidateOrder;
		mPayingOrder.price = ((QFPay) sRunningReq).price;
		mPayingOrder.productId = ((QFPay) sRunningReq).productId;
		mPayingOrder.productName = ((QFPay) sRunningReq).productName;
		mPayingOrder.transactionExtra = ((QFPay) sRunningReq).gameOrder;
		mPayingOrder.userChannelId = sUserChannelId;
		mPayingOrder.device = AppUtils.getDevice(sContext);
		mPayingOrder.osVersion = AppUtils.getOsVersion(sContext);
		int paymentChannelId = 0;
		// Operator types 0, 1 and 2 map to channels 1, 2 and 3; any other type leaves 0.
		int optype = AppUtils.getOperatorType(sContext);
		switch (optype) {
		case 0:
			paymentChannelId = 1;
			break;
		case 1:
			paymentChannelId = 2;
			break;
		case 2:
			paymentChannelId = 3;
			break;
		default:
			break;
		}
		// No channel: a toast from the qf_msg_invalid_sim resource is shown and the public request
		// fails with -213.
		if (paymentChannelId == 0) {
			Toast.makeText(sContext, getResId("string", "qf_msg_invalid_sim"), Toast.LENGTH_SHORT).show();
			failTransaction(-213);
			return;
		}
		mPayingOrder.payChannelId = paymentChannelId;
		pay(mPayingOrder);
	}

	/**
	 * 支付方法，独立支付接口，传入支付信息和监听即可支付
	 */
	static void pay(QFPaymentOrder payingOrder) {
		// A null order returns with no callback, leaving the public request pending.
		if (payingOrder == null) {
			return;
		}
		// The channel comes from the static mPayingOrder, which is the order that callers in this
		// class pass in.
		mPayChannel = QFPaymentChannelFactory.getPaymentChannelById(mPayingOrder.payChannelId);
		// The listener turns each channel outcome into a QFPayResult for the public slot; the
		// trailing arguments pass the validate flag, the current request's isQuickPay and two
		// zeros.
		mPayChannel.pay(sContext, payingOrder, new QFPaymentListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSuccess(QFPaymentOrder order) {
				QFPayResult result = new QFPayResult();
				result.userId = order.userId;
				result.orderId = order.id;
				result.productId = order.productId;
				result.price = order.price;
				// gameOrder is set only when the order carries one; otherwise the result keeps its
				// default.
				if(mPayingOrder.transactionExtra != null) {
					result.gameOrder = mPayingOrder.transactionExtra;
				}
				result.statusCode = 0;
				finishTransaction(result,false);

			}

			@Override
			public void onFailed(int errorCode, QFPaymentOrder order) {
				QFPayResult result = new QFPayResult();
				result.userId = order.userId;
				result.orderId = order.id;
				result.productId = order.productId;
				result.price = order.price;
				if(mPayingOrder.transactionExtra !=null) {
					result.gameOrder = mPayingOrder.transactionExtra;
				}
				result.statusCode = errorCode;
				Log.e(TAG, "errorCode=" + errorCode);
				// Only -300, -203 and -201 show a toast; every failure code still reaches the
				// callback.
				if(result.statusCode == -300) {
					Toast.makeText(sContext, "支付时，无法连接网络或者服务器发生错误，请检查网络！",
							Toast.LENGTH_LONG).show();
				}
			    else if (result.statusCode == -203) {
					Toast.makeText(sContext, "生成订单失败！", Toast.LENGTH_LONG).show();
				}else if (result.statusCode == -201) {
					Toast.makeText(sContext, "对单超时,交易未确认！", Toast.LENGTH_LONG).show();
				}
				finishTransaction(result, false);
			}

			// The no-argument cancel does nothing, so the public request stays pending until
			// another call replaces or clears it.
			@Override
			public void onCancel() {

			}

			@Override
			public void onCancel(QFPaymentOrder order) {
				QFPayResult result = new QFPayResult();
				result.userId = order.userId;
				result.orderId = order.id;
				result.productId = order.productId;
				result.price = order.price;
				if(mPayingOrder.transactionExtra != null) {
					result.gameOrder = mPayingOrder.transactionExtra;
				}
				// Cancelling with an order is reported as status -2.
				result.statusCode = -2;
				finishTransaction(result, false);
			}

		}, payingOrder.needValidate, ((QFPay) sRunningReq).isQuickPay, 0, 0);
	}

	private static int getResId(final String type, final String name) {
		int id;
		if (sContext != null) {
			// getIdentifier returns 0 when no resource has this name and type.
			id = sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
		} else {
			id = sContext.getResources().getIdentifier(name, type, getContext().getPackageName());
		}
		return id;
	}

	private static boolean isEnable(int price) {
		// Only the even prices 2 through 10 use quick payment; for example 10 is accepted and 12
		// is not.
		return price == 2 || price == 4 || price == 6 || price == 8 || price == 10;
	}
	/**
	 * 支付宝渠道
	 */
	public static void payByAlipay() {
		// Builds an order like payByQSMS but with fixed channel 7, stored user fields with no
		// service refresh, and a single IMEI from getIMEI; it needs the public request to be a
		// QFPay.
		mPayingOrder = new QFPaymentOrder();
		mPayingOrder.userId = sUserid;
		mPayingOrder.accessToken = sToken;
		mPayingOrder.userName = sUsername;
		mPayingOrder.appId = sAppId;
		mPayingOrder.appKey = sAppKey;
		mPayingOrder.hallVersion = sHallVersion;
		mPayingOrder.sdkVersion = VERSION;
		mPayingOrder.gameVersion = AppUtils.getVersionName(sContext);
		mPayingOrder.imei = AppUtils.getIMEI(sContext);
		mPayingOrder.imsi = AppUtils.getIMSI(sContext);
		mPayingOrder.needValidate = ((QFPay) sRunningReq).needValidateOrder;
		mPayingOrder.price = ((QFPay) sRunningReq).price;
		mPayingOrder.productId = ((QFPay) sRunningReq).productId;
		mPayingOrder.productName = ((QFPay) sRunningReq).productName;
		mPayingOrder.transactionExtra = ((QFPay) sRunningReq).gameOrder;
		mPayingOrder.userChannelId = sUserChannelId;
		mPayingOrder.device = AppUtils.getDevice(sContext);
		mPayingOrder.osVersion = AppUtils.getOsVersion(sContext);
		mPayingOrder.payChannelId = 7;
		pay(mPayingOrder);
	}
	/**
	 * 
	 * 调出收银台
	 */
	public static void payByCashier() {
		// Sends the pending pay request to the cashier instead of quick payment by clearing
		// isQuickPay first; it needs the public request to be a QFPay.
		try {
			((QFPay) sRunningReq).isQuickPay = false;
			onPay();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
