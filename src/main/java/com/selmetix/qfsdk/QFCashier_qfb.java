/*
 * Runs a top-up screen for buying a product: the user recharges through a chosen payment channel
 * and the recharged coins are then exchanged for the product. `onCreate` and `onNewIntent` pass
 * the launching intent to `init`, which builds `mPayingOrder` with a default price of `pay.price`
 * minus `remaincoins` and requests discount data for that amount. The first successful discount
 * reply builds the payment-way buttons, and also lets `onTextChanged` start reacting to typed
 * amounts. Choosing a way sets `payChannelId` and calls `pay`. A successful recharge leads to
 * `qfbExchange`. Every final outcome is broadcast on `ACTION_CASHIER_RESULT`, tagged with
 * `mLocalTradeId`.
 */
package com.selmetix.qfsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.network.QFNetwork;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.selmetix.qfsdk.payment.channel.QFPaymentChannel;
import com.selmetix.qfsdk.payment.channel.QFPaymentChannelFactory;
import com.selmetix.qfsdk.payment.way.QFPaymentWayInfo;
import com.selmetix.qfsdk.payment.way.QfbPaymentWayManager;
import com.selmetix.qfsdk.transaction.QFExchange;
import com.selmetix.qfsdk.transaction.QFExchangeCallback;
import com.selmetix.qfsdk.transaction.QFExchangeResult;
import com.selmetix.qfsdk.transaction.QFPay;
import com.selmetix.qfsdk.transaction.QFPayResult;
import com.selmetix.qfsdk.transaction.QFTransactionResult;
import com.selmetix.qfsdk.utils.AppUtils;
import com.selmetix.qfsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QFCashier_qfb extends Activity implements View.OnClickListener, TextWatcher{
	private static final String TAG = QFCashier_qfb.class.getSimpleName();
	
	/**
	 * Action of the result broadcasts sent by `finishPaymentOrder` and `cancelPaymentOrder`; each
	 * broadcast carries the JSON result and the current trade id in its extras.
	 */
	private static final String ACTION_CASHIER_RESULT = "com.selmetix.cashier.CASHIER_RESULT";

	/**
	 * Request code for the prepaid-card screen; `onActivityResult` ignores results that carry any
	 * other code.
	 */
	private static final int REQCODE_PREPAID_CARD = 200;

	/**
	 * Channel picked in `pay`; it is kept in a field so the loading dialog's cancel listener can
	 * call `cancel` on the same channel.
	 */
	private QFPaymentChannel mPayChannel;
	/**
	 * Order shared by `init`, the amount tiles, the text watcher and the payment callbacks; every
	 * amount choice overwrites its price, so `pay` charges whatever was chosen last.
	 */
	private QFPaymentOrder mPayingOrder;
	/**
	 * Trade id from the launching intent. It is set to null after each result broadcast, so a
	 * prepaid-card result that arrives later no longer matches it.
	 */
	private String mLocalTradeId;
	
	private LinearLayout mPaymentTypeList;
	
	
	private boolean mIsPortrait;
	
	private LinearLayout ll_10;
	private LinearLayout ll_20;
	private LinearLayout ll_50;
	private LinearLayout ll_100;
	private LinearLayout ll_300;
	private LinearLayout ll_500;
	private TextView selType;
	private RelativeLayout rl_10;
	private RelativeLayout rl_20;
	private RelativeLayout rl_300;
	private RelativeLayout rl_500;
	private RelativeLayout rl_50;
	private RelativeLayout rl_100;
	/**
	 * Coins the user already holds. They are subtracted from the product price to get the default
	 * top-up, e.g. price 30 with remaincoins 12 gives 18.
	 */
	private int remaincoins = 0;
	private LinearLayout ll_dazhe;
	/**
	 * Set to 1 when the latest successful discount reply marks the amount as discounted. It
	 * decides the badge on the first three ways and is passed to the channel's pay call.
	 */
	private int isDiscount = 0;
	/**
	 * Discounted amount from the last successful reply; the screen shows it divided by 100.0, and
	 * it is passed unchanged to the channel's pay call.
	 */
	private int DiscountPrice = 0;
	private TextView textview_zengsongzs;
	private String gameorder;
	private int Giving = 0;
	/**
	 * True until the first successful discount reply builds the payment-way list; while true,
	 * `onTextChanged` does nothing.
	 */
	private Boolean FirstTime = true;
	private TextView textview_requirecoins;
	private EditText customPriceInput;
	private TextView priceLabel;
	private TextView AfterFoldingcoins;
	private TextView afterFoldingLabel;
	/**
	 * True only between tapping the custom-amount tile and typing a digit; while true, a discount
	 * reply does not show the discounted price.
	 */
	private Boolean FirstButton = false;
	/**
	 * Purchase request parsed from the "request" extra; its price sets both the default top-up and
	 * the coins required by the later exchange.
	 */
	private QFPay pay;
	
	private static final String HALL_ID = "99999";
	
	/**
	 * Optional configuration from the "config" extra; a "payment-ways" entry holds a
	 * comma-separated list that narrows the ways offered.
	 */
	private HashMap<String, String> mSDKConfigs;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
    	// The full-screen flag is added before `super.onCreate`, and `requestFeature` is called
    	// before `setContentView`, because Android rejects feature requests made after content is
    	// set.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Orientation comes from the "isportrait" extra and defaults to portrait;
		// `initPaymentTypes` later reads the requested orientation back to size its rows.
		mIsPortrait = getIntent().getBooleanExtra("isportrait", true);
		
		if (mIsPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// Layouts, ids and drawables are all looked up by name through `getResId`, so the layout
		// names used here must exist in the host package.
		setContentView(getResId("layout", "qf_payment_qfb"));

		mLocalTradeId = getIntent().getStringExtra("tradeid");
		
		
		init(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new launch intent reuses this activity and runs `init` again, which rebuilds the order
		// from the new extras.
		init(intent);
	}
    
	private void init(Intent intent) {
		// Without an intent there is no purchase request, so setup stops after logging.
		if (null == intent) {
			Log.e(TAG, "初始化同聚币充值界面失败，intent为null!");
			return;
		}

		// Every later price calculation and the exchange read `pay`, so the "request" extra must
		// hold a `QFPay` in JSON form.
		pay = JsonUtils.fromJson(intent.getStringExtra("request"), QFPay.class);
		mLocalTradeId = intent.getStringExtra("tradeid");
		String sdkversion = intent.getStringExtra("sdkversion");
		String hallversion = intent.getStringExtra("hallversion");
		final String userid = intent.getStringExtra("userId");
		final String username = intent.getStringExtra("userName");
		final String token = intent.getStringExtra("token");
		String gameversion = AppUtils.getVersionName(this);
		remaincoins = intent.getIntExtra("remaincoins", 0);
		int userchannelid = intent.getIntExtra("userchannelid", 20000);
		 gameorder = intent.getStringExtra("gameOrder");
		
		String imei = "";
		String imei2 = "";
		// Two IMEIs fill both fields and one fills only the first; with none, the single-IMEI
		// lookup is used instead.
		ArrayList<String> imeis = AppUtils.getIMEIs(this);
		if (imeis.size() == 2) {
			imei = imeis.get(0);
			imei2 = imeis.get(1);
		} else if (imeis.size() == 1) {
			imei = imeis.get(0);
			imei2 = "";
		} else {
			imei = AppUtils.getIMEI(this);
			imei2 = "";
		}
		
		String imsi = AppUtils.getIMSI(this);
		String appId = intent.getStringExtra("appid");
		String appKey = intent.getStringExtra("appkey");
		
		mSDKConfigs = (HashMap<String, String>)intent.getSerializableExtra("config");
		
		Log.i(TAG, "##############################");
		Log.i(TAG, "# <游戏币支付启动>");
		Log.i(TAG, "# 游戏版本为" + gameversion);
		Log.i(TAG, "# 大厅版本为" + hallversion);
		Log.i(TAG, "# SDK版本为" + sdkversion);
		Log.i(TAG, "##############################");
		 
		// 创建订单
		mPayingOrder = new QFPaymentOrder();
		mPayingOrder.userId = userid;
		mPayingOrder.accessToken = token;
		mPayingOrder.userName = username;
		// The order's appId is fixed to `HALL_ID`, while the caller's "appid" extra is stored in
		// `transactionExtra`, which the result builders later copy into `gameOrder`.
		mPayingOrder.appId = HALL_ID;
		mPayingOrder.appKey = appKey;
		mPayingOrder.hallVersion = hallversion;
		mPayingOrder.sdkVersion = sdkversion;
		mPayingOrder.gameVersion = gameversion;
		mPayingOrder.imei = imei;
		mPayingOrder.imei2 = imei2;
		mPayingOrder.imsi = imsi;
		mPayingOrder.needValidate = pay.needValidateOrder;
		// Default charge is the shortfall between the product price and the coins already held.
		mPayingOrder.price = pay.price - remaincoins;
		mPayingOrder.productId = pay.productId;
		mPayingOrder.productName = pay.productName;
		mPayingOrder.transactionExtra = appId;
		mPayingOrder.userChannelId = userchannelid;
		
		mPayingOrder.device = AppUtils.getDevice(this);
		mPayingOrder.osVersion = AppUtils.getOsVersion(this);
		
		
		priceLabel = (TextView) findViewById(getResId("id", "text_61"));
		customPriceInput = (EditText) findViewById(getResId("id", "edit_62"));
		// This activity is its own `TextWatcher`; `onTextChanged` is guarded by `FirstTime`, so
		// text set before the list is built changes nothing.
		customPriceInput.addTextChangedListener(this);
		
		AfterFoldingcoins = (TextView) findViewById(getResId("id", "textview_AfterFoldingcoins"));
		afterFoldingLabel = (TextView) findViewById(getResId("id", "text_AF"));
		
		mPaymentTypeList = (LinearLayout)findViewById(getResId("id", "qf_payment_types"));
		selType = (TextView) findViewById(getResId("id", "qf_selType"));
		
		ll_dazhe = (LinearLayout) findViewById(getResId("id", "ll_dazhe"));
		ll_10 = (LinearLayout) findViewById(getResId("id", "ll_10"));
		ll_20 = (LinearLayout) findViewById(getResId("id", "ll_20"));
		ll_50 = (LinearLayout) findViewById(getResId("id", "ll_50"));
		ll_100 = (LinearLayout) findViewById(getResId("id", "ll_100"));
		ll_300 = (LinearLayout) findViewById(getResId("id", "ll_300"));
		ll_500 = (LinearLayout) findViewById(getResId("id", "ll_500"));
		
		rl_10 = (RelativeLayout) findViewById(getResId("id", "rl_10"));
		rl_10.setOnClickListener(this);
		
		rl_20 = (RelativeLayout) findViewById(getResId("id", "rl_20"));
		rl_20.setOnClickListener(this);
		
		rl_50 = (RelativeLayout) findViewById(getResId("id", "rl_50"));
		rl_50.setOnClickListener(this);
		
		rl_100 = (RelativeLayout) findViewById(getResId("id", "rl_100"));
		rl_100.setOnClickListener(this);
		
		rl_300 = (RelativeLayout) findViewById(getResId("id", "rl_300"));
		rl_300.setOnClickListener(this);
		
		rl_500 = (RelativeLayout) findViewById(getResId("id", "rl_500"));
		rl_500.setOnClickListener(this);
		
		
		
		textview_requirecoins = (TextView) findViewById(getResId("id", "textview_requirecoins"));
		textview_requirecoins.setText(String.valueOf((pay.price - remaincoins)) + "元");
		Logger.e((pay.price - remaincoins) + "元");
		textview_zengsongzs = (TextView) findViewById(getResId("id", "textview_zengsongzs"));
		
		// The reply to this first request builds the payment-way buttons, so the list appears only
		// after a successful reply.
		getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), pay.price - remaincoins);
	}
	
	/**
	 * Lays out one inflated button per payment way, in rows of 3 in portrait or 6 in landscape;
	 * for example, 5 ways in portrait give rows starting at i=0 and i=3.
	 */
	private void initPaymentTypes(SparseArray<QFPaymentWayInfo> infos) {
		int itemInRow = 3;
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			itemInRow = 6;
		}
		
		LinearLayout row = null, list = mPaymentTypeList;
		
		for (int i = 0; i < infos.size(); i++) {
			// A new row starts at every multiple of `itemInRow`, so `row` is never null when a
			// button is added.
			if (i % itemInRow == 0) {
				row = new LinearLayout(this);
				row.setGravity(Gravity.CENTER_VERTICAL);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				list.addView(row, params);
			}
			

			View v = getLayoutInflater().inflate(getResId("layout", "qf_payment_way"), null);

			// Zero width with weight 1 makes every button in a row equally wide.
			LinearLayout.LayoutParams newparam = new LinearLayout.LayoutParams(
			          0, 
			          LinearLayout.LayoutParams.WRAP_CONTENT);
			newparam.weight = 1.0f;
			v.setLayoutParams(newparam);
			
			
			final TextView name = (TextView)v.findViewById(getResId("id", "qf_name"));
			ImageView icon = (ImageView)v.findViewById(getResId("id", "qf_icon"));
			ImageView discount = (ImageView)v.findViewById(getResId("id", "qf_discount"));
			LinearLayout ll = (LinearLayout)v.findViewById(getResId("id", "qf_btn_payment_way"));
            RelativeLayout ll_button = (RelativeLayout)v.findViewById(getResId("id", "qf_rl_button"));
			row.addView(v);
			
			// `valueAt(i)` walks the sparse array in ascending key order, so the order of buttons
			// follows the way ids.
			final QFPaymentWayInfo info = infos.valueAt(i);
			
			name.setText(info.getName());
			
			// Only ways that report local ability get the normal colours and a click listener; the
			// others are drawn with disabled colours and do nothing when tapped.
			if (info.isLocalAbility()) {
				name.setTextColor(Color.parseColor(info.getColor()));
                ll_button.setBackgroundDrawable(info.getBackground());
				icon.setImageBitmap(info.getIcon());
				
                // only the first three payment ways show the discount badge
                if(i==0||i==1||i==2)
                {
                	if(isDiscount==1)
                	{
                		discount.setImageResource(getResId("drawable", "qf_discount"));
    					discount.setVisibility(View.VISIBLE);
                	}else {
                    	discount.setVisibility(View.INVISIBLE);
					}
                }else {
                	discount.setVisibility(View.INVISIBLE);
				}
                
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPayChannelClicked(info);
					}
				});
			} else {
				name.setTextColor(Color.parseColor(info.getDisableColor()));
                ll_button.setBackgroundDrawable(info.getDisableBackground());
				icon.setImageBitmap(info.getIcon());
			}
			
			// Buttons at positions 4 and 5 are made invisible but keep their share of the row
			// width.
			if(i == 4 || i == 5){
				 v.setVisibility(View.INVISIBLE);
		   }
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Closes the screen without broadcasting any result.
	 */
	public void onBackClicked(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the prepaid-card screen is processed; cancelled or
		// unrelated results are dropped.
		if (REQCODE_PREPAID_CARD == requestCode
				&& RESULT_OK == resultCode) {
			int ppcType = data.getIntExtra("ppc_type", -1);
			int ppcPrice = data.getIntExtra("ppc_price", 0);
			String ppcNo = data.getStringExtra("ppc_no");
			String ppcPwd = data.getStringExtra("ppc_pwd");
			String tradeid = data.getStringExtra("tradeid");
			
			// The returned trade id must equal the current one; after a result has been broadcast
			// `mLocalTradeId` is null, so a late card result is ignored.
			if (null == tradeid || !tradeid.equals(mLocalTradeId)) {
				return;
			}
			
			// A missing "ppc_type" arrives as -1, which `payByPrepaidCard` maps to no channel and
			// answers with an invalid-operator toast.
			payByPrepaidCard(ppcType, ppcPrice, ppcNo, ppcPwd);
		}
	}
	
	/**
	 * Maps the way id to a payment action for ids 0 to 3; any other id does nothing. Each case
	 * resets appId and productId to `HALL_ID` before paying.
	 */
	public void onPayChannelClicked(QFPaymentWayInfo info) {
		final int payIndex = info.getId();
		
		switch (payIndex) {
		case 0:
			Log.i(TAG, "# <选择支付宝支付>");
			mPayingOrder.appId = HALL_ID;
			mPayingOrder.productId = HALL_ID;
			payByAliPay();
			break;
		case 1:
			Log.i(TAG, "# <选择微信支付>");
			mPayingOrder.appId = HALL_ID;
			mPayingOrder.productId = HALL_ID;
			payByWXPay();
			break;
		case 2:
			Log.i(TAG, "# <选择银行卡支付>");
			mPayingOrder.appId = HALL_ID;
			mPayingOrder.productId = HALL_ID;
			payByUnitPay();
			break;
		case 3:
			Log.i(TAG, "# <选择充值卡支付>");
			mPayingOrder.appId = HALL_ID;
			mPayingOrder.productId = HALL_ID;
			
			Intent intent = new Intent(QFCashier_qfb.this, QFPrepaidCardActivity.class);
			intent.putExtra("isPortrait", mIsPortrait);
			intent.putExtra("tradeid", mLocalTradeId);
			// The prepaid-card payment continues in `onActivityResult` once the card screen
			// returns its details.
			startActivityForResult(intent, REQCODE_PREPAID_CARD);
			break;
		}
		
	}

	/**
	 * 以充值卡支付方式支付
	 * 
	 * @param ppcType
	 * 			充值卡类型
	 * @param ppcPrice
	 * 			充值卡面值
	 * @param ppcNo
	 * 			充值卡卡号
	 * @param ppcPwd
	 * 			充值卡密码
	 */
	private void payByPrepaidCard(int ppcType, int ppcPrice, String ppcNo, String ppcPwd) {
		// The card's face value replaces the amount chosen on this screen.
		mPayingOrder.price = ppcPrice;
		mPayingOrder.cardCode = ppcNo;
		mPayingOrder.cardPwd = ppcPwd;

		
		int paymentChannelId = 0;
		// Card types 0, 1 and 2 map to channel ids 4, 5 and 6; any other type leaves 0, which is
		// treated as invalid below.
		switch (ppcType) {
		case 0: paymentChannelId = 4; break;
		case 1: paymentChannelId = 5; break;
		case 2: paymentChannelId = 6; break;
		}
		
		if (0 == paymentChannelId) {
			Toast.makeText(getApplicationContext(), 
					getResId("string", "qf_msg_invalid_operator"),
					Toast.LENGTH_SHORT).show();
		} else {
			mPayingOrder.payChannelId = paymentChannelId;
			pay(mPayingOrder);
		}
	}
	
	/**
	 * 以银联支付方式支付
	 */
	private void payByUnitPay() {
		// Channel id 8 is the one `QFPaymentChannelFactory` resolves for this way.
		mPayingOrder.payChannelId = 8;
		pay(mPayingOrder);
	}
	
	/**
	 * 以支付宝支付方式支付
	 */
	private void payByAliPay() {
		// Channel id 7 is the one `QFPaymentChannelFactory` resolves for this way.
		mPayingOrder.payChannelId = 7;
		pay(mPayingOrder);
	}

	/**
	 * Runs after a successful recharge and spends coins on the product. It asks for the full
	 * `pay.price`, not the recharged shortfall, so the recharge plus the coins already held must
	 * cover it.
	 */
	private void qfbExchange(String gameorder) {

			final QFExchange exchange = new QFExchange();
			exchange.productId = pay.productId;
			exchange.requiredCoins = pay.price;
			exchange.gameOrder = gameorder;
			
			QFSDK.exchange(exchange, new QFExchangeCallback() {
				@Override
				public void onCallback(QFExchangeResult result, QFExchange request) {
					// On success a result with status 0 and the full product price is broadcast
					// and the screen closes.
					if (result.isSuccess()) {
						
						Toast.makeText(QFCashier_qfb.this, "同聚币支付成功", Toast.LENGTH_LONG).show();
						LoadingView.dismiss(getFragmentManager());
						
						QFPayResult qfbresult = new QFPayResult();
						qfbresult.userId = result.userId;
						qfbresult.orderId = result.orderId;
						qfbresult.productId = result.productId;
						qfbresult.price = pay.price;
						if (mPayingOrder.transactionExtra != null) {
							qfbresult.gameOrder = mPayingOrder.transactionExtra;
						}

						qfbresult.statusCode = 0;
						finishPaymentOrder(qfbresult);
						finish();
					} else if (-2 == result.statusCode) {
						Toast.makeText(QFCashier_qfb.this, "用户取消同聚币支付", Toast.LENGTH_LONG).show();
						LoadingView.dismiss(getFragmentManager());
					}  else if (-305 == result.statusCode) {
						Toast.makeText(QFCashier_qfb.this, "无法连接网络", Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);	
					} else if (-202 == result.statusCode) {
						Toast.makeText(QFCashier_qfb.this, "同聚币不足", Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);	
					} else if (-302 == result.statusCode) {
						Toast.makeText(QFCashier_qfb.this, "无效应用", Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);	
					} else if (-301 == result.statusCode) {
						Toast.makeText(QFCashier_qfb.this, "用户错误", Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);
					} else {
						Toast.makeText(QFCashier_qfb.this, "同聚币支付失败", Toast.LENGTH_LONG).show();
						qfb_finishPaymentOrder(result);		
					} 
				}
				
				// Shared failure path for the exchange: it hides the loading view, broadcasts the
				// exchange result itself and closes the screen.
				private void qfb_finishPaymentOrder(QFExchangeResult result) {
					LoadingView.dismiss(getFragmentManager());
					
					QFPayResult qfbresult = new QFPayResult();
					qfbresult.userId = result.userId;
					qfbresult.orderId = result.orderId;
					qfbresult.productId = result.productId;
					qfbresult.price = pay.price;
					if (mPayingOrder.transactionExtra != null) {
						result.gameOrder = mPayingOrder.transactionExtra;
					}
					result.statusCode = result.statusCode;
					// Codes reaching this method through the outer final else branch can get a
					// second, more specific toast for -300, -203 or -201.
					if (result.statusCode == -300) {
						Toast.makeText(QFCashier_qfb.this, "无法连接网络或者服务器发生错误，请检查网络！", Toast.LENGTH_LONG).show();
					} else if (result.statusCode == -203) {
						Toast.makeText(QFCashier_qfb.this, "生成订单失败！", Toast.LENGTH_LONG).show();
					} else if (result.statusCode == -201) {
						Toast.makeText(QFCashier_qfb.this, "对单超时,交易未确认！", Toast.LENGTH_LONG).show();
					}
					finishPaymentOrder(result);
					finish();
				}
			});
	}
	
	/**
	 * 以微信支付方式支付
	 */
	private void payByWXPay() {
		// Channel id 10 is the one `QFPaymentChannelFactory` resolves for this way.
		mPayingOrder.payChannelId = 10;
		pay(mPayingOrder);
	}
	
	/**
	 * 支付
	 */
	void pay(QFPaymentOrder payingOrder) {
		if (null == payingOrder) {
			return;
		}
		
		// The channel is looked up from `mPayingOrder` rather than the argument; every caller
		// shown passes `mPayingOrder`, so the two agree.
		mPayChannel = QFPaymentChannelFactory.getPaymentChannelById(mPayingOrder.payChannelId);
		
		LoadingView dialog = LoadingView.make(this, getFragmentManager());
		// Cancelling the loading dialog forwards to the selected channel's `cancel`.
		dialog.setOnCancelListener(new LoadingView.OnCancelListener() {
			@Override
			public void onCancel() {
				mPayChannel.cancel();
			}
		});
		dialog.show(getFragmentManager());
		
		// The last two arguments pass the discount state from the most recent discount reply, so
		// the charge follows the latest amount the user chose.
		mPayChannel.pay(this, payingOrder, new QFPaymentListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSuccess(QFPaymentOrder order) {
				// A successful recharge is not broadcast here; the exchange that follows produces
				// the final result.
				LoadingView.dismiss(getFragmentManager());
				
				QFPayResult result = new QFPayResult();
				result.userId = order.userId;
				result.orderId = order.id;
				result.productId = order.productId;
				result.price = order.price;
				if (mPayingOrder.transactionExtra != null) {
					result.gameOrder = mPayingOrder.transactionExtra;
				}
				
				// after the recharge succeeds, exchange the coins for the product
				qfbExchange(gameorder);
			}
			
			@Override
			public void onFailed(int errorCode, QFPaymentOrder order) {
				LoadingView.dismiss(getFragmentManager());
				
				QFPayResult result = new QFPayResult();
				result.userId = order.userId;
				result.orderId = order.id;
				result.productId = order.productId;
				result.price = order.price;
				if (mPayingOrder.transactionExtra != null) {
					result.gameOrder = mPayingOrder.transactionExtra;
				}
				
				result.statusCode = errorCode;
				Log.e(TAG, "errorCode="+errorCode);
				
				if (result.statusCode == -300) {
					Toast.makeText(QFCashier_qfb.this, "无法连接网络或者服务器发生错误，请检查网络！", Toast.LENGTH_LONG).show();
				} else if (result.statusCode == -203) {
					Toast.makeText(QFCashier_qfb.this, "生成订单失败！", Toast.LENGTH_LONG).show();
				} else if (result.statusCode == -201) {
					Toast.makeText(QFCashier_qfb.this, "对单超时,交易未确认！", Toast.LENGTH_LONG).show();
				}
				
				finishPaymentOrder(result);
				finish();
			}
			
			@Override
			public void onCancel() {
				LoadingView.dismiss(getFragmentManager());
			}

			@Override
			public void onCancel(QFPaymentOrder order) {
				LoadingView.dismiss(getFragmentManager());
			}
		
		}, payingOrder.needValidate, false, isDiscount,DiscountPrice);
		
	}

	/**
	 * 取消支付
	 */
	void cancelPaymentOrder() {
		// Broadcasts a cancellation with status -2 and the extra "IsStartQfb", then clears the
		// trade id so no further result is sent for it.
		QFPayResult result = new QFPayResult();
		result.statusCode = -2;
		
		Intent intent = new Intent(ACTION_CASHIER_RESULT);
		intent.putExtra("result", JsonUtils.toJson(result));
		intent.putExtra("tradeid", mLocalTradeId);
		intent.putExtra("IsStartQfb", true);
		sendBroadcast(intent);
		
		mLocalTradeId = null;
	}
	
	/**
	 * 完成支付
	 */
	void finishPaymentOrder(QFTransactionResult result) {
		// Serialises the result to JSON and broadcasts it with the current trade id, then clears
		// the id so only one result goes out per trade.
		Intent intent = new Intent(ACTION_CASHIER_RESULT);
		intent.putExtra("result", JsonUtils.toJson(result));
		intent.putExtra("tradeid", mLocalTradeId);
		sendBroadcast(intent);
		
		mLocalTradeId = null;
	}
	
	public int getResId(String type, String name)
	{
		// `getIdentifier` returns 0 when no resource of that type and name exists in this package.
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// Tiles 10, 20, 50, 100 and 300 share one pattern: select the tapped pair, clear the
		// others, hide the input, set the fixed price, hide the keyboard, clear `FirstButton` and
		// request discount data for the new price.
		if (id == getResId("id", "rl_10")) {
			rl_10.setSelected(true);
			ll_10.setSelected(true);
			rl_20.setSelected(false);
			ll_20.setSelected(false);
			rl_50.setSelected(false);
			ll_50.setSelected(false);
			rl_100.setSelected(false);
			ll_100.setSelected(false);
			rl_300.setSelected(false);
			ll_300.setSelected(false);
			rl_500.setSelected(false);
			ll_500.setSelected(false);
			priceLabel.setVisibility(View.VISIBLE);
			customPriceInput.setVisibility(View.GONE);
			textview_requirecoins.setText("10元");
			mPayingOrder.price = 10;
			InputMethodManager imm = (InputMethodManager) customPriceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			FirstButton = false;
			getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), mPayingOrder.price);
		} else if (id == getResId("id", "rl_20")) {
			rl_20.setSelected(true);
			ll_20.setSelected(true);
			rl_10.setSelected(false);
			ll_10.setSelected(false);
			rl_50.setSelected(false);
			ll_50.setSelected(false);
			rl_100.setSelected(false);
			ll_100.setSelected(false);
			rl_300.setSelected(false);
			ll_300.setSelected(false);
			rl_500.setSelected(false);
			ll_500.setSelected(false);
			priceLabel.setVisibility(View.VISIBLE);
			customPriceInput.setVisibility(View.GONE);
			textview_requirecoins.setText("20元");
			mPayingOrder.price = 20;
			InputMethodManager imm = (InputMethodManager) customPriceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			FirstButton = false;
			getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), mPayingOrder.price);
		} else if (id == getResId("id", "rl_50")) {
			rl_50.setSelected(true);
			ll_50.setSelected(true);
			rl_10.setSelected(false);
			ll_10.setSelected(false);
			rl_20.setSelected(false);
			ll_20.setSelected(false);
			rl_100.setSelected(false);
			ll_100.setSelected(false);
			rl_300.setSelected(false);
			ll_300.setSelected(false);
			rl_500.setSelected(false);
			ll_500.setSelected(false);
			priceLabel.setVisibility(View.VISIBLE);
			customPriceInput.setVisibility(View.GONE);
			textview_requirecoins.setText("50元");
			mPayingOrder.price = 50;
			InputMethodManager imm = (InputMethodManager) customPriceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			FirstButton = false;
			getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), mPayingOrder.price);
		} else if (id == getResId("id", "rl_100")) {
			rl_100.setSelected(true);
			ll_100.setSelected(true);
			rl_10.setSelected(false);
			ll_10.setSelected(false);
			rl_20.setSelected(false);
			ll_20.setSelected(false);
			rl_50.setSelected(false);
			ll_50.setSelected(false);
			rl_300.setSelected(false);
			ll_300.setSelected(false);
			rl_500.setSelected(false);
			ll_500.setSelected(false);
			priceLabel.setVisibility(View.VISIBLE);
			customPriceInput.setVisibility(View.GONE);
			textview_requirecoins.setText("100元");
			mPayingOrder.price = 100;
			InputMethodManager imm = (InputMethodManager) customPriceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			FirstButton = false;
			getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), mPayingOrder.price);
		} else if (id == getResId("id", "rl_300")) {
			rl_300.setSelected(true);
			ll_300.setSelected(true);
			rl_10.setSelected(false);
			ll_10.setSelected(false);
			rl_20.setSelected(false);
			ll_20.setSelected(false);
			rl_50.setSelected(false);
			ll_50.setSelected(false);
			rl_100.setSelected(false);
			ll_100.setSelected(false);
			rl_500.setSelected(false);
			ll_500.setSelected(false);
			priceLabel.setVisibility(View.VISIBLE);
			customPriceInput.setVisibility(View.GONE);
			textview_requirecoins.setText("300元");
			mPayingOrder.price = 300;
			InputMethodManager imm = (InputMethodManager) customPriceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			FirstButton = false;
			getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), mPayingOrder.price);
		} else if (id == getResId("id", "rl_500")) {
			// custom amount: switch to the input field
			rl_500.setSelected(false);
			ll_500.setSelected(false);
			rl_10.setSelected(false);
			ll_10.setSelected(false);
			rl_20.setSelected(false);
			ll_20.setSelected(false);
			rl_50.setSelected(false);
			ll_50.setSelected(false);
			rl_100.setSelected(false);
			ll_100.setSelected(false);
			rl_300.setSelected(false);
			ll_300.setSelected(false);
			priceLabel.setVisibility(View.GONE);
			customPriceInput.setVisibility(View.VISIBLE);
			customPriceInput.setFocusable(true);
			customPriceInput.setFocusableInTouchMode(true);
			customPriceInput.requestFocus();
			customPriceInput.requestFocusFromTouch();
			customPriceInput.setSelection(0);
			// Clearing the text fires `onTextChanged` with an empty value; once the list is built
			// this briefly resets the price to the shortfall and requests a discount, before the
			// lines below set the price to 0.
			customPriceInput.setText("");
			Paint mPaint = new Paint();
			mPaint.setTextSize(24);
			// The width is three times the font spacing of 24-pixel text, enough for about three
			// digits.
			float FontSpace = mPaint.getFontSpacing();
			customPriceInput.setWidth((int) FontSpace * 3);
			InputMethodManager imm = (InputMethodManager) customPriceInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Shows the soft keyboard for the input that was just focused.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			textview_requirecoins.setText("0元");
			AfterFoldingcoins.setVisibility(View.GONE);
			afterFoldingLabel.setVisibility(View.GONE);
			mPayingOrder.price = 0;
			// While this is true, the pending discount reply will not show a discounted price for
			// the placeholder amount of 0.
			FirstButton = true;
		}
	}


	@Override
	public void afterTextChanged(Editable string) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing is ignored until the first successful discount reply has built the payment list.
		if (!FirstTime) {
			if(s.length()>0){
				// A non-empty entry becomes the new price, the cursor moves to the end, discount
				// data is requested and `FirstButton` is cleared, so the next reply can show the
				// discounted price.
				textview_requirecoins.setText(Integer.parseInt(s.toString())+ "元");
				mPayingOrder.price = Integer.parseInt(s.toString());
				customPriceInput.setSelection(s.length());
				getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), Integer.valueOf(s.toString()));
				FirstButton = false;
			}else {
				// Emptying the field goes back to the default shortfall of `pay.price` minus
				// `remaincoins`.
				textview_requirecoins.setText(String.valueOf((pay.price - remaincoins)) + "元");
				mPayingOrder.price = pay.price - remaincoins;
				getDiscountFromServer(Integer.parseInt(HALL_ID), Integer.parseInt(HALL_ID), mPayingOrder.price);
			}
		}
	}
	/**
	 * Sends `appId`, `goodsId` and `price` as JSON in an asynchronous request; `HALL_ID` is parsed
	 * and used for both ids, and the reply updates discount state and views.
	 */
	private void getDiscountFromServer(int appId, int goodsId, int price) {
		Logger.e("从服务器获取打折信息，服务器地址：");
		JSONObject object = new JSONObject();
		try {
			object.put("appId", appId);
			object.put("goodsId", goodsId);
			object.put("price", price);
		} catch (JSONException e) {
		}
		String url = "http://discount-server.example:30002/get_discount";
		Logger.e("服务器地址："+ url);
		QFNetwork network = QFNetwork.getInstance();
		network.performRequestAsync(url, object.toString(), new QFNetwork.Callback() {

			@Override
			public void onSuccess(final JSONObject response) {
				int result = 0;
				int isdiscount = 0;
				int discountPrice = 0;
				int giving = 0;
				// Reading stops at the first field that fails to parse, leaving later fields at 0;
				// if "result" itself cannot be read it stays 0 and the error branch runs.
				try {
					result = response.getInt("result");
					isdiscount = response.getInt("isDiscount");
					discountPrice = response.getInt("discountPrice");
					giving = response.getInt("giving");
					Logger.d("收到服务器获消息result="+result);
					Logger.d("收到服务器获消息isDiscount="+isdiscount);
					Logger.d("收到服务器获消息discountPrice="+discountPrice);
				} catch (JSONException e) {

				}
				// Only result 1 is taken as a valid discount reply; any other value clears the
				// discount.
				switch (result) {
				case 1:
					isDiscount = isdiscount;
					DiscountPrice = discountPrice;
					Giving = giving;
					if (textview_zengsongzs != null) {
						textview_zengsongzs.setText("赠送"+ Giving + "钻石，钻石可用于兑换棋牌中心商城内商品");
					}
					if (isDiscount == 1) {
						ll_dazhe.setVisibility(View.VISIBLE);
					} else {
						ll_dazhe.setVisibility(View.GONE);
					}
					// Skipped while `FirstButton` is true, i.e. while the custom input is waiting
					// for digits.
					if (AfterFoldingcoins != null && FirstButton!=true) {
						AfterFoldingcoins.setVisibility(View.VISIBLE);
						afterFoldingLabel.setVisibility(View.VISIBLE);
						// The server amount is divided by 100.0 for display, e.g. 850 is shown as
						// "8.5元".
						AfterFoldingcoins.setText(String.valueOf(DiscountPrice/100.0) + "元");
					}
					// the payment way list is built only once, after the first discount reply
					if (FirstTime) {
						QfbPaymentWayManager pwm = QfbPaymentWayManager.getInstance(QFCashier_qfb.this, "qfb_payment_ways");
						SparseArray<QFPaymentWayInfo> infos;
						// The "payment-ways" config is split on commas to choose ways. Without it,
						// or if that lookup throws, every way for the current price is used.
						if (mSDKConfigs == null || !mSDKConfigs.containsKey("payment-ways")) {
							infos = pwm.getPaymentWayInfos(mPayingOrder.price);
						} else {
							try {
								infos = pwm.getPaymentWayInfos(mSDKConfigs.get("payment-ways").split(","), mPayingOrder.price);
							} catch (Exception e) {
								infos = pwm.getPaymentWayInfos(mPayingOrder.price);
							}
						}
						
						initPaymentTypes(infos);
						// Clearing `FirstTime` also turns on `onTextChanged`.
						FirstTime = false;
					}
					break;
				default:
					Logger.e("获取游戏币打折信息发生错误！result=" + result);
					// Only `isDiscount` is cleared; `DiscountPrice` keeps its last value, and the
					// payment list is not built from this reply.
					isDiscount = 0;
					if (AfterFoldingcoins != null) {
						AfterFoldingcoins.setVisibility(View.GONE);
						afterFoldingLabel.setVisibility(View.GONE);
					}
					break;
				}
			}

			@Override
			public void onError() {
				// A failed request only clears `isDiscount`; if it is the first request, the
				// payment-way list stays empty.
				isDiscount = 0;
			}
		});
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	
}
