/*
 * Runs the checkout screen: it turns the launching Intent's "request" JSON and user/app extras
 * into a QFPaymentOrder, then asks a remote endpoint for a discount, and it builds the payment-way
 * buttons only when that reply reports success. A tap goes through onPayChannelClicked to a payBy*
 * method that sets payChannelId and calls pay(), which hands the order to a channel from
 * QFPaymentChannelFactory. Coin payment goes through QFSDK account lookup and exchange instead.
 * Each ending sends an ACTION_CASHIER_RESULT broadcast carrying mLocalTradeId and then clears that
 * id.
 */
package com.selmetix.qfsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.qfsdk.common.CustomDialog;
import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.network.QFNetwork;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.selmetix.qfsdk.payment.channel.QFAliPay;
import com.selmetix.qfsdk.payment.channel.QFPaymentChannel;
import com.selmetix.qfsdk.payment.channel.QFPaymentChannelFactory;
import com.selmetix.qfsdk.payment.channel.QFSMSPay;
import com.selmetix.qfsdk.payment.way.QFPaymentWayInfo;
import com.selmetix.qfsdk.payment.way.QFPaymentWayManager;
import com.selmetix.qfsdk.transaction.QFExchange;
import com.selmetix.qfsdk.transaction.QFExchangeCallback;
import com.selmetix.qfsdk.transaction.QFExchangeResult;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoCallback;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoRequest;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoResult;
import com.selmetix.qfsdk.transaction.QFPay;
import com.selmetix.qfsdk.transaction.QFPayResult;
import com.selmetix.qfsdk.transaction.QFTransactionResult;
import com.selmetix.qfsdk.utils.AppUtils;
import com.selmetix.qfsdk.utils.JsonUtils;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QFCashier extends Activity {

	private static final String TAG = QFSDK.class.getSimpleName();

	/**
	 * Action of the broadcast sent by both cancelPaymentOrder and finishPaymentOrder; the
	 * "tradeid" extra tells which checkout the result belongs to.
	 */
	private static final String ACTION_CASHIER_RESULT = "com.selmetix.cashier.CASHIER_RESULT";
	/**
	 * Request code for QFPrepaidCardActivity; onActivityResult acts on that result only when it is
	 * RESULT_OK and its tradeid matches.
	 */
	private static final int REQCODE_PREPAID_CARD = 200;

	/**
	 * Built in init and shared by every payBy* path; each tap overwrites payChannelId, and a
	 * prepaid card also overwrites the price, so changes stay for later taps.
	 */
	private QFPaymentOrder mPayingOrder;
	/**
	 * Set in pay() from the factory; the loading dialog's cancel and the SDK_DATA_REQ result in
	 * onActivityResult both act on it.
	 */
	private QFPaymentChannel mPayChannel;
	private boolean mIsPortrait;
	private LinearLayout mPaymentTypeList;
	/**
	 * Sent with every result broadcast, then set to null, so any later broadcast from this screen
	 * carries a null tradeid.
	 */
	private String mLocalTradeId;
	private TextView selType;
	private TextView priceAfterFolding;
	private TextView tx_afterfolding;
	private LinearLayout ll_dazhe;

	/**
	 * Serializable "config" extra; only its "payment-ways" key, a comma-separated list, is read
	 * when the button grid is built.
	 */
	private HashMap<String, String> mSDKConfigs;

	/**
	 * Decoded purchase request; init, the coin dialog and qfbExchange read product and price from
	 * it.
	 */
	private QFPay pay;

	/**
	 * Coin balance from the latest successful account lookup; it stays 0 until a reply arrives, so
	 * a tap before then takes the top-up path.
	 */
	private int remaincoins = 0;

	/**
	 * Set to 1 by the discount reply to show the discount badge and labels; it is passed to every
	 * channel call and reset to 0 on any discount failure.
	 */
	private int isDiscount = 0;

	/**
	 * Discount price from the server; ChangePrice shows it divided by 100.
	 */
	private int DiscountPrice = 0;

	/**
	 * Reported only in the cancel broadcast; the coin flow sets it true and the other local
	 * channels set it back to false.
	 */
	private boolean IsStartQfb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag goes on before super.onCreate, and requestFeature must come before
		// setContentView, or Android throws.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With no "isportrait" extra the screen locks to portrait.
		mIsPortrait = getIntent().getBooleanExtra("isportrait", true);
		if (mIsPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Resources are looked up by name at runtime through getResId, in this app's package.
		setContentView(getResId("layout", "qf_payment"));
		mLocalTradeId = getIntent().getStringExtra("tradeid");
		// onNewIntent runs the same setup again.
		init(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		init(intent);
	}

	/**
	 * Decodes the "request" extra into pay; for a quick-pay request nothing more is set up here,
	 * so no order, views or discount request exist.
	 */
	private void init(final Intent intent) {
		if (intent == null) {
			Log.e(TAG, "初始化收银台失败，intent为null!");
		} else {
			pay = JsonUtils.fromJson(intent.getStringExtra("request"),
					QFPay.class);
			if (!pay.isQuickPay) {

				mLocalTradeId = intent.getStringExtra("tradeid");// 获取游戏传递的唯一标识

				// 获取参数
				String sdkversion = intent.getStringExtra("sdkversion");
				String hallversion = intent.getStringExtra("hallversion");
				String userid = intent.getStringExtra("userId");
				String username = intent.getStringExtra("userName");
				String token = intent.getStringExtra("token");
				String gameversion = AppUtils.getVersionName(this);
				// Without the extra the order carries user channel 20000.
				int userchannelid = intent.getIntExtra("userchannelid", 20000);
				String imei2 = "";
				ArrayList<String> imeis = AppUtils.getIMEIs(this);
				String imei = null;
				// With two IMEIs both are kept; with one, imei2 stays empty; with none, a single
				// getIMEI lookup is used.
				if (imeis.size() == 2) {
					imei = imeis.get(0);
					imei2 = imeis.get(1);
				} else if (imeis.size() == 1) {
					imei = imeis.get(0);
				} else {
					imei = AppUtils.getIMEI(this);
				}
				String imsi = AppUtils.getIMSI(this);

				String appId = intent.getStringExtra("appid");
				String appKey = intent.getStringExtra("appkey");
				mSDKConfigs = (HashMap<String, String>) intent
						.getSerializableExtra("config");

				// These views are fetched before the discount request because its callback writes
				// to them.
				priceAfterFolding = (TextView) findViewById(getResId("id",
						"qf_priceAfterFolding"));
				tx_afterfolding = (TextView) findViewById(getResId("id",
						"tx_afterfolding"));
				ll_dazhe = (LinearLayout) findViewById(getResId("id",
						"ll_dazhe"));

				// 获取服务器上打折信息
				getDiscountFromServer(Integer.valueOf(appId),
						Integer.valueOf(pay.productId));

				Log.i(TAG, "##############################");
				Log.i(TAG, "# <收银台启动>");
				Log.i(TAG, "# 游戏版本为" + gameversion);
				Log.i(TAG, "# 大厅版本为" + hallversion);
				Log.i(TAG, "# SDK版本为" + sdkversion);
				Log.i(TAG, "##############################");
				mPayingOrder = new QFPaymentOrder();

				mPayingOrder.userId = userid;
				mPayingOrder.accessToken = token;
				mPayingOrder.userName = username;
				mPayingOrder.appId = appId;
				mPayingOrder.appKey = appKey;
				mPayingOrder.hallVersion = hallversion;
				mPayingOrder.sdkVersion = sdkversion;
				mPayingOrder.gameVersion = gameversion;
				mPayingOrder.imei = imei;
				mPayingOrder.imei2 = imei2;
				mPayingOrder.imsi = imsi;
				mPayingOrder.needValidate = pay.needValidateOrder;
				// The order keeps the undiscounted price; discount flag and price go to the
				// channel as separate arguments.
				mPayingOrder.price = pay.price;
				mPayingOrder.productId = pay.productId;
				mPayingOrder.productName = pay.productName;
				mPayingOrder.transactionExtra = pay.gameOrder;
				mPayingOrder.userChannelId = userchannelid;
				mPayingOrder.device = AppUtils.getDevice(this);
				mPayingOrder.osVersion = AppUtils.getOsVersion(this);

				TextView txtProductName = (TextView) findViewById(getResId(
						"id", "qf_productName"));
				TextView txtPrice = (TextView) findViewById(getResId("id",
						"qf_price"));
				mPaymentTypeList = (LinearLayout) findViewById(getResId("id",
						"qf_payment_types"));
				selType = (TextView) findViewById(getResId("id", "qf_selType"));

				if (txtProductName != null) {
					txtProductName.setText(pay.productName);
				}

				int price = pay.price;

				if (txtPrice != null) {
					// The price is shown as a whole number with ".00" added, e.g. 6 becomes
					// "6.00".
					txtPrice.setText(String.valueOf(price) + ".00");
				}

			}
		}
	}

	/**
	 * Lays the ways out in rows of itemInRow equal-width cells, each with width 0 and weight 1;
	 * e.g. five ways in portrait give one row of 3 and one of 2.
	 */
	private void initPaymentTypes(SparseArray<QFPaymentWayInfo> infos) {
		LinearLayout row = null;
		int itemInRow;// 每排个数

		// 如果是横屏，每排个数为6个
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			itemInRow = 6;
		} else {
			itemInRow = 3;
		}

		final LinearLayout list = mPaymentTypeList;

		for (int i = 0; i < infos.size(); ++i) {
			// A row is only created at indices that are multiples of itemInRow, so row is set
			// before any cell is added to it.
			if (i % itemInRow == 0) {
				row = new LinearLayout(this);
				row.setGravity(Gravity.CENTER_VERTICAL);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				list.addView(row, params);
			}

			View v = getLayoutInflater().inflate(
					getResId("layout", "qf_payment_way"), null);
			LayoutParams newparam = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			newparam.weight = 1;
			v.setLayoutParams(newparam);

			TextView name = (TextView) v.findViewById(getResId("id", "qf_name"));
			ImageView icon = (ImageView) v.findViewById(getResId("id",
					"qf_icon"));

			ImageView discount = (ImageView) v.findViewById(getResId("id",
					"qf_discount"));

			LinearLayout ll = (LinearLayout) v.findViewById(getResId("id",
					"qf_btn_payment_way"));

			RelativeLayout ll_button = (RelativeLayout) v.findViewById(getResId(
					"id", "qf_rl_button"));
			row.addView(v);
			// valueAt walks the SparseArray in ascending key order, so grid position follows key
			// order.
			final QFPaymentWayInfo info = infos.valueAt(i);
			name.setText(info.getName());
			if (info.isEnable()) {
				name.setTextColor(Color.parseColor(info.getColor()));
				ll_button.setBackgroundDrawable(info.getBackground());
				icon.setImageBitmap(info.getIcon());

				// The badge depends on grid position 1 to 3, not on the way's id.
				if (i == 1 || i == 2 || i == 3) {

					if (isDiscount == 1) {
						discount.setImageResource(getResId("drawable",
								"qf_discount"));
						discount.setVisibility(View.VISIBLE);
					}
				}

				// Only enabled ways get a click listener.
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onPayChannelClicked(info);
					}
				});
			} else {
				name.setTextColor(Color.parseColor(info.getDisableColor()));
				ll_button.setBackgroundDrawable(info.getDisableBackground());
				icon.setImageBitmap(info.getIcon());
				// A disabled first cell is GONE and gives up its space; other disabled cells are
				// INVISIBLE and keep their slot, so the columns stay aligned.
				if (i == 0) {
					v.setVisibility(View.GONE);
				} else {
					v.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel broadcast goes out before the screen closes, so the caller always gets a
		// result.
		cancelPaymentOrder();
		super.onBackPressed();
	}

	/**
	 * Public with a View parameter, as a layout onClick handler needs; like back press, it cancels
	 * and closes.
	 */
	public void onBackClicked(View v) {
		cancelPaymentOrder();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQCODE_PREPAID_CARD == requestCode) {
			if (RESULT_OK == resultCode) {
				int ppcType = data.getIntExtra("ppc_type", -1);
				int ppcPrice = data.getIntExtra("ppc_price", 0);
				String ppcNo = data.getStringExtra("ppc_no");
				String ppcPwd = data.getStringExtra("ppc_pwd");
				String tradeid = data.getStringExtra("tradeid");
				// A result whose tradeid doesn't match, including any that arrives after
				// mLocalTradeId was cleared, is ignored.
				if (tradeid != null && tradeid.equals(mLocalTradeId)) {
					payByPrepaidCard(ppcType, ppcPrice, ppcNo, ppcPwd);
				}
			}
		} else if (ResourceTool.SDK_DATA_REQ == requestCode) {
			// The wallet result code defaults to 1 when the extra is absent; the cast needs the
			// current channel to be a QFSMSPay.
			if (mPayChannel != null) {
				int resultCode_wopay = data.getIntExtra("resultCode", 1);
				String resultStr = data.getStringExtra("resultStr");
				new QFAliPay((QFSMSPay) mPayChannel).onCashierActivityResult(resultCode_wopay, resultStr);
			}
		}
	}

	/**
	 * Ways this screen can handle itself are routed by id: 0 is SMS, 1 to 3 are fixed channels, 4
	 * opens the card entry screen, 5 is coins. Any other way goes through payViaHall.
	 */
	public void onPayChannelClicked(final QFPaymentWayInfo info) {

		if (info.isLocalAbility()) {
			switch (info.getId()) {
			case 0:
				IsStartQfb = false;
				Log.i(TAG, "# <选择短信支付>");
				// With no SIM ready, a failure result with statusCode -213 and no orderId is
				// broadcast, but the screen stays open.
				if (AppUtils.getIsSIMReady(this)) {
					payBySMS();
				} else {
					Toast.makeText(this, "无法识别SIM卡", Toast.LENGTH_SHORT).show();
					QFPayResult result = new QFPayResult();
					result.userId = mPayingOrder.userId;
					result.orderId = null;
					result.productId = mPayingOrder.productId;
					result.price = mPayingOrder.price;
					if (mPayingOrder.transactionExtra != null) {
						result.gameOrder = mPayingOrder.transactionExtra;
					}
					result.statusCode = -213;
					finishPaymentOrder(result);

				}
				break;
			case 1:
				IsStartQfb = false;
				Log.i(TAG, "# <选择支付宝支付>");
				payByAliPay();
				break;
			case 2:
				IsStartQfb = false;
				Log.i(TAG, "# <选择微信支付>");
				payByWXPay();
				break;
			case 3:
				IsStartQfb = false;
				Log.i(TAG, "# <选择银行卡支付>");
				payByUnitPay();
				break;
			case 4:
				IsStartQfb = false;
				Log.i(TAG, "# <选择充值卡支付>");
				Intent intent = new Intent(this, QFPrepaidCardActivity.class);
				intent.putExtra("isPortrait", mIsPortrait);
				intent.putExtra("tradeid", mLocalTradeId);
				startActivityForResult(intent, REQCODE_PREPAID_CARD);
				break;
			// IsStartQfb is not reset here, because payByqfb sets it itself.
			case 5:
				Log.i(TAG, "# <选择同聚币支付>");

				payByqfb();
				break;
			}
		} else {
			payViaHall(info);
		}
	}

	/**
	 * Operator types 0, 1 and 2 map to channels 1, 2 and 3; any other type keeps 0, so a toast is
	 * shown and a cancel result is broadcast while the screen stays open.
	 */
	private void payBySMS() {
		int paymentChannelId = 0;
		int optype = AppUtils.getOperatorType(this);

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
		}

		if (0 == paymentChannelId) {
			Toast.makeText(getApplicationContext(),
					getResId("string", "qf_msg_invalid_sim"),
					Toast.LENGTH_SHORT).show();
			cancelPaymentOrder();
		} else {
			mPayingOrder.payChannelId = paymentChannelId;
			pay(mPayingOrder, isDiscount, DiscountPrice);
		}
	}

	/**
	 * The card's face value replaces the order price; card types 0, 1 and 2 map to channels 4, 5
	 * and 6. An unknown type only shows a toast and broadcasts nothing.
	 */
	private void payByPrepaidCard(int ppcType, int ppcPrice, String ppcNo,
			String ppcPwd) {
		mPayingOrder.price = ppcPrice;
		mPayingOrder.cardCode = ppcNo;
		mPayingOrder.cardPwd = ppcPwd;

		int paymentChannelId = 0;
		switch (ppcType) {
		case 0:
			paymentChannelId = 4;
			break;
		case 1:
			paymentChannelId = 5;
			break;
		case 2:
			paymentChannelId = 6;
			break;
		}

		if (0 == paymentChannelId) {
			Toast.makeText(getApplicationContext(),
					getResId("string", "qf_msg_invalid_operator"),
					Toast.LENGTH_SHORT).show();
		} else {
			mPayingOrder.payChannelId = paymentChannelId;
			pay(mPayingOrder, isDiscount, DiscountPrice);
		}
	}

	private void payByUnitPay() {
		mPayingOrder.payChannelId = 8;
		pay(mPayingOrder, isDiscount, DiscountPrice);
	}

	private void payByAliPay() {
		mPayingOrder.payChannelId = 7;
		pay(mPayingOrder, isDiscount, DiscountPrice);
	}

	private void payByWXPay() {
		mPayingOrder.payChannelId = 10;
		pay(mPayingOrder, isDiscount, DiscountPrice);
	}

	/**
	 * Shows a coin dialog with product, price and, once the async lookup returns, the balance.
	 * Confirm pays by exchange when the balance covers the price, or else opens QFCashier_qfb with
	 * the launch extras to top up.
	 */
	private void payByqfb() {
		final CustomDialog dialog = new CustomDialog(QFCashier.this, 300, 180,
				getResId("layout", "layout_dialog"),
				getResId("style", "Theme_dialog"));

		TextView text_procuct = (TextView) dialog.findViewById(getResId("id",
				"textView_product")); // 商品名称
		TextView text_price = (TextView) dialog.findViewById(getResId("id",
				"textView_price")); // 消费金额
		final TextView textView_remain = (TextView) dialog.findViewById(
				getResId("id", "textView_remain")); // 剩余金额
		final TextView text_query = (TextView) dialog.findViewById(getResId(
				"id", "text_query")); // 支付按钮
		RelativeLayout button_query = (RelativeLayout) dialog.findViewById(getResId(
				"id", "rl_query"));
		RelativeLayout button_cancel = (RelativeLayout) dialog.findViewById(getResId(
				"id", "rl_cancel"));

		text_procuct.setText(pay.productName);
		text_price.setText(pay.price + "同聚币");
		text_query.setText("");

		QFSDK.getAccountInfo(new QFGetAccountInfoCallback() {

			@Override
			public void onCallback(QFGetAccountInfoResult result,
					QFGetAccountInfoRequest request) {
				// Balance and button label are filled only on statusCode 0; on failure the label
				// stays empty and remaincoins keeps its old value.
				if (result.statusCode == 0) {
					IsStartQfb = true;
					remaincoins = result.qfCoinCount;
					textView_remain.setText(result.qfCoinCount + "同聚币");
					// The balance covers the price when it is equal or greater; e.g. balance 10
					// and price 10 shows the plain pay label.
					if (remaincoins > pay.price || remaincoins == pay.price) {
						text_query.setText("支付");
					} else {
						text_query.setText("充值并支付");
					}
				}
			}
		}, true);

		dialog.show();

		button_query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The balance is checked again at tap time, so a tap before the lookup returns
					// sees 0 and goes to top-up.
					if (remaincoins >= pay.price) {
						IsStartQfb = true;
						qfbExchange(mPayingOrder.transactionExtra);// 同聚币支付
						dialog.dismiss();
					} else {
						Intent intent = new Intent(QFCashier.this,
								QFCashier_qfb.class);
						intent.putExtra("tradeid",
								getIntent().getStringExtra("tradeid"));
						intent.putExtra("request",
								getIntent().getStringExtra("request"));
						intent.putExtra("sdkversion",
								getIntent().getStringExtra("sdkversion"));
						intent.putExtra("hallversion",
								getIntent().getStringExtra("hallversion"));
						intent.putExtra("userchannelid",
								getIntent().getStringExtra("userchannelid"));
						intent.putExtra("appid",
								getIntent().getStringExtra("appid"));
						intent.putExtra("appkey",
								getIntent().getStringExtra("appkey"));
						intent.putExtra("userId",
								getIntent().getStringExtra("userId"));
						intent.putExtra("userName",
								getIntent().getStringExtra("userName"));
						intent.putExtra("token",
								getIntent().getStringExtra("token"));
						intent.putExtra("isportrait", getIntent()
								.getBooleanExtra("isportrait", true));
						intent.putExtra("config",
								getIntent().getStringExtra("config"));
						// The top-up screen receives the known balance and the game order along
						// with the forwarded launch extras.
						intent.putExtra("remaincoins", remaincoins);
						intent.putExtra("gameOrder",
								mPayingOrder.transactionExtra);
						startActivity(intent);
						IsStartQfb = true;
						dialog.dismiss();
					}
			}
		});

		// Only the cancel button is null-checked; a missing resource gives id 0 and a null view.
		if (button_cancel != null) {
			button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
				}
			});
		}
	}

	private void payBySKWX() {
		mPayingOrder.payChannelId = 12;
		pay(mPayingOrder, isDiscount, DiscountPrice);
	}

	/**
	 * A hall way with id 4 is forced to channel 10; any other way uses its own payChannelId.
	 */
	private void payViaHall(QFPaymentWayInfo info) {

		if (info.getId() == 4) {
			Log.i(TAG, "# <选择微信支付>");

			mPayingOrder.payChannelId = 10;
		} else {
			mPayingOrder.payChannelId = info.getPayChannelId();
		}

		pay(mPayingOrder, isDiscount, DiscountPrice);
	}

	/**
	 * The channel is picked from mPayingOrder.payChannelId, not from the argument; every caller
	 * passes mPayingOrder, so the two match. The parameters hide the fields of the same names.
	 */
	void pay(final QFPaymentOrder payingOrder, int isDiscount,
			int DiscountPrice) {
		if (payingOrder != null) {
			mPayChannel = QFPaymentChannelFactory
					.getPaymentChannelById(mPayingOrder.payChannelId);
			final LoadingView dialog = LoadingView.make(this,
					getFragmentManager());
			// Cancelling the loading dialog cancels the channel, whose onCancel then dismisses the
			// dialog.
			dialog.setOnCancelListener(new LoadingView.OnCancelListener() {
				@Override
				public void onCancel() {
					mPayChannel.cancel();
				}
			});
			dialog.show(getFragmentManager());
			mPayChannel.pay(QFCashier.this, payingOrder,
					new QFPaymentListener() {
						private static final long serialVersionUID = 1L;

						@Override
						public void onSuccess(QFPaymentOrder order) {
							LoadingView.dismiss(getFragmentManager());
							QFPayResult result = new QFPayResult();
							result.userId = order.userId;
							result.orderId = order.id;
							result.productId = order.productId;
							result.price = order.price;
							// 增加透传
							if (mPayingOrder.transactionExtra != null) {
								result.gameOrder = mPayingOrder.transactionExtra;
							}
							result.statusCode = 0;
							finishPaymentOrder(result);
							finish();
						}

						@Override
						public void onFailed(int errorCode, QFPaymentOrder order) {
							LoadingView.dismiss(getFragmentManager());
							QFPayResult result = new QFPayResult();
							result.userId = order.userId;
							result.orderId = order.id;
							result.productId = order.productId;
							result.price = order.price;
							// 增加透传
							if (mPayingOrder.transactionExtra != null) {
								result.gameOrder = mPayingOrder.transactionExtra;
							}
							result.statusCode = errorCode;
							Log.e(TAG, "errorCode=" + errorCode);
							// Only these three codes get a toast; every failure is still broadcast
							// and closes the screen.
							if (result.statusCode == -300) {
								Toast.makeText(
										QFCashier.this,
										"无法连接网络或者服务器发生错误，请检查网络！",
										Toast.LENGTH_LONG).show();
							} else if (result.statusCode == -203) {
								Toast.makeText(QFCashier.this, "生成订单失败！",
										Toast.LENGTH_LONG).show();
							} else if (result.statusCode == -201) {
								Toast.makeText(QFCashier.this,
										"对单超时,交易未确认！", Toast.LENGTH_LONG)
										.show();
							}
							finishPaymentOrder(result);
							finish();
						}

						@Override
						public void onCancel() {
							Log.e(TAG, "收到支付方式的取消信息");
							LoadingView.dismiss(getFragmentManager());
						}

						@Override
						public void onCancel(QFPaymentOrder order) {
						}
					}, payingOrder.needValidate, false, isDiscount,
					DiscountPrice);

		}
	}

	/**
	 * Sends statusCode -2 with the IsStartQfb flag, then clears the trade id so any later result
	 * carries none.
	 */
	void cancelPaymentOrder() {
		QFPayResult result = new QFPayResult();
		result.statusCode = -2;
		Intent intent = new Intent(ACTION_CASHIER_RESULT);
		intent.putExtra("result", JsonUtils.toJson(result));
		intent.putExtra("tradeid", mLocalTradeId);
		intent.putExtra("IsStartQfb", IsStartQfb);
		sendBroadcast(intent);
		mLocalTradeId = null;
	}

	/**
	 * Takes any QFTransactionResult and sends it as JSON; unlike cancel, it has no IsStartQfb
	 * extra.
	 */
	void finishPaymentOrder(QFTransactionResult result) {
		Intent intent = new Intent(ACTION_CASHIER_RESULT);
		intent.putExtra("result", JsonUtils.toJson(result));
		intent.putExtra("tradeid", mLocalTradeId);
		sendBroadcast(intent);
		mLocalTradeId = null;
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and a view lookup with 0 gives null, which is
	 * why many lookups are null-checked.
	 */
	public int getResId(String type, String name) {

		return this.getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * Spends coins equal to the undiscounted request price; the result's price is also taken from
	 * pay, not from the server reply.
	 */
	private void qfbExchange(String gameorder) {

		QFExchange exchange = new QFExchange();

		exchange.productId = pay.productId;
		exchange.requiredCoins = pay.price;
		exchange.gameOrder = gameorder;

		QFSDK.exchange(exchange, new QFExchangeCallback() {

			@Override
			public void onCallback(QFExchangeResult result, QFExchange request) {
				if (result.isSuccess()) {
					Toast.makeText(QFCashier.this, "同聚币支付成功",
							Toast.LENGTH_LONG).show();

					LoadingView.dismiss(getFragmentManager());
					QFPayResult qfbresult = new QFPayResult();
					qfbresult.userId = result.userId;
					qfbresult.orderId = result.orderId;
					qfbresult.productId = result.productId;
					qfbresult.price = pay.price;
					// 增加透传
					if (mPayingOrder.transactionExtra != null) {
						qfbresult.gameOrder = mPayingOrder.transactionExtra;
					}
					qfbresult.statusCode = 0;
					finishPaymentOrder(qfbresult);
					finish();
				} else {
					// A user cancel (-2) only hides the loading view and leaves the screen open;
					// every other failure shows a toast, then broadcasts and closes through
					// qfb_finishPaymentOrder.
					if (-2 == result.statusCode) { // 用户取消支付
						Toast.makeText(QFCashier.this, "用户取消同聚币支付",
								Toast.LENGTH_LONG).show();
						LoadingView.dismiss(getFragmentManager());
					} else if (-305 == result.statusCode) { // 无法连接网络
						Toast.makeText(QFCashier.this, "无法连接网络",
								Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);
					} else if (-202 == result.statusCode) { // 同聚币不足
						Toast.makeText(QFCashier.this, "同聚币不足",
								Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);
					} else if (-302 == result.statusCode) { // 无效应用
						Toast.makeText(QFCashier.this, "无效应用", Toast.LENGTH_LONG)
								.show();
						qfb_finishPaymentOrder(result);
					} else if (-301 == result.statusCode) { // 无效用户
						Toast.makeText(QFCashier.this, "用户错误", Toast.LENGTH_LONG)
								.show();
						qfb_finishPaymentOrder(result);
					} else {
						Toast.makeText(QFCashier.this, "同聚币支付失败",
								Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);
					}

				}
			}

			// Builds the failure result from the exchange reply and keeps the game order; then it
			// broadcasts and closes the screen.
			private void qfb_finishPaymentOrder(QFExchangeResult result) {
				LoadingView.dismiss(getFragmentManager());
				QFPayResult qfbresult = new QFPayResult();
				qfbresult.userId = result.userId;
				qfbresult.orderId = result.orderId;
				qfbresult.productId = result.productId;
				qfbresult.price = pay.price;
				// 增加透传
				if (mPayingOrder.transactionExtra != null) {
					qfbresult.gameOrder = mPayingOrder.transactionExtra;
				}
				qfbresult.statusCode = result.statusCode;
				// Only these codes add a second toast; other codes such as -305 show just the
				// toast already shown by the caller.
				if (qfbresult.statusCode == -300) {
					Toast.makeText(QFCashier.this, "无法连接网络或者服务器发生错误，请检查网络！",
							Toast.LENGTH_LONG).show();
				} else if (qfbresult.statusCode == -203) {
					Toast.makeText(QFCashier.this, "生成订单失败！", Toast.LENGTH_LONG)
							.show();
				} else if (qfbresult.statusCode == -201) {
					Toast.makeText(QFCashier.this, "对单超时,交易未确认！",
							Toast.LENGTH_LONG).show();
				}
				finishPaymentOrder(qfbresult);
				finish();
			}

		});

	}

	/**
	 * 支付前从服务器获取打折信息，默认不打折
	 */
	private void getDiscountFromServer(int appId, int goodsId) {
		// 请求参数
		Logger.e("从服务器获取打折信息，服务器地址：");
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("appId", appId);
			requestJson.put("goodsId", goodsId);
			requestJson.put("price", 0);
		} catch (JSONException e) {
		}

		Logger.e("服务器地址：http://pay-api.example:30002/get_discount");

		QFNetwork.getInstance().performRequestAsync("http://pay-api.example:30002/get_discount",
				requestJson.toString(), new QFNetwork.Callback() {

					@Override
					public void onSuccess(JSONObject response) {
						// Starting at 0 means a reply missing "result" goes to the default branch;
						// getInt throws at the first missing key, and fields read before it keep
						// their values.
						int result = 0;
						int isdiscount = 0;
						int discountPrice = 0;

						try {
							result = response.getInt("result");
							isdiscount = response.getInt("isDiscount");
							discountPrice = response.getInt("discountPrice");
							Logger.e("收到服务器获消息result=" + result);
							Logger.e("收到服务器获消息isDiscount=" + isdiscount);
							Logger.e("收到服务器获消息discountPrice=" + discountPrice);
						} catch (JSONException e) {
						}

						switch (result) {

						case 1: // 获取成功
							isDiscount = isdiscount;
							DiscountPrice = discountPrice;

							if (priceAfterFolding != null) {
								priceAfterFolding.setText(ChangePrice(DiscountPrice));
							}

							if (isDiscount == 1) {
								// Unlike the other views, ll_dazhe is used without a null check.
								ll_dazhe.setVisibility(View.VISIBLE);
							} else {
								ll_dazhe.setVisibility(View.GONE);
							}
							QFPaymentWayManager pwm = QFPaymentWayManager
									.getInstance(QFCashier.this,
											"qf_payment_ways");
							SparseArray<QFPaymentWayInfo> infos = null;
							// The configured list of ways is tried first; any exception, a
							// malformed list included, falls back to the list chosen by price
							// alone.
							if (mSDKConfigs != null
									&& mSDKConfigs.containsKey("payment-ways")) {
								try {
									infos = pwm
											.getPaymentWayInfos(
													mSDKConfigs.get(
															"payment-ways")
															.split(","),
													pay.price);
								} catch (Exception e) {
									infos = pwm.getPaymentWayInfos(pay.price);
								}
							} else {
								infos = pwm.getPaymentWayInfos(pay.price);
							}
							initPaymentTypes(infos);
							break;
						default:
							Logger.e("获取打折信息发生错误！result=" + result);
							// The grid is not built here, so no payment way is shown.
							isDiscount = 0;
							if (tx_afterfolding != null) {
								tx_afterfolding.setVisibility(View.GONE);
							}
							if (priceAfterFolding != null) {
								priceAfterFolding.setVisibility(View.GONE);
							}

							break;
						}

					}

					@Override
					public void onError() {

						isDiscount = 0;
					}
				});
	}

	/**
	 * Shows hundredths as a decimal string and adds "0" when the last digit is 0: 1250 becomes
	 * "12.5" then "12.50", 1200 becomes "12.00", and 1234 becomes "12.34".
	 */
	private String ChangePrice(int discountPrice) {
		String changPrice;
		if (discountPrice % 10 == 0) {
			changPrice = String.valueOf(discountPrice / 100.0) + "0";
		} else {
			changPrice = String.valueOf(discountPrice / 100.0);
		}
		return changPrice;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
