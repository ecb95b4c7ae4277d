/*
 * Tests the cashier's coin payment way against QFPayServer: a balance that covers the price pays
 * at once, a short balance is topped up through the recharge screen and then pays, and a lookup
 * without network leaves the payment open. coinsDialog is the shared entry: it clicks way 5 and
 * waits for the balance before any test presses a button. Two more tests check the recharge
 * screen's amount cells and how QfbPaymentWayManager enables ways on each call.
 */
package com.selmetix.qfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selmetix.qfsdk.payment.way.QFPaymentWayInfo;
import com.selmetix.qfsdk.payment.way.QfbPaymentWayManager;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.QFPayServer;

@RunWith(RobolectricTestRunner.class)
public class QFCoinsTest extends AppTestBase {

	/**
	 * PayTask's result status is static, and one test sets it to "9000", so it is reset after
	 * every test to keep that value out of the next one.
	 */
	@After
	public void unpaid() {
		PayTask.setResultStatus("4000");
	}

	private static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/**
	 * The remain field is awaited rather than read at once, so a balance filled in after the
	 * dialog shows is still caught; product and price are fixed here because every caller opens
	 * the cashier for 6.
	 */
	private static Dialog coinsDialog(QFCashier cashier, String remain) {
		clickWay(cashier, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		int id = cashier.getResId("id", "textView_remain");
		waitFor(() -> remain.equals(((TextView) dialog.findViewById(id)).getText().toString()));
		assertEquals("金币", ((TextView) dialog.findViewById(cashier.getResId("id", "textView_product"))).getText());
		assertEquals("6同聚币", ((TextView) dialog.findViewById(cashier.getResId("id", "textView_price"))).getText());
		return dialog;
	}

	@Test
	public void enoughCoinsPayForTheItem() {
		// With 10 coins credited and a price of 6, the button reads as a plain pay and the account
		// keeps 10 - 6 = 4.
		QFPayServer.creditCoins(signIn().userId, 10);
		QFCashier cashier = openCashier(6, false);
		Dialog dialog = coinsDialog(cashier, "10同聚币");
		assertEquals("支付", ((TextView) dialog.findViewById(cashier.getResId("id", "text_query"))).getText());
		dialog.findViewById(cashier.getResId("id", "rl_query")).performClick();
		waitFor(() -> payResults.size() == 1);
		assertEquals(0, payResults.get(0).statusCode);
		assertTrue(payResults.get(0).orderId.startsWith("S"));
		assertEquals(4, accountInfo().qfCoinCount);
	}

	@Test
	public void tooFewCoinsRechargeThenPay() {
		// With 2 coins against a price of 6, the dialog offers recharge and pay, and the recharge
		// screen asks for the missing 6 - 2 = 4.
		QFPayServer.creditCoins(signIn().userId, 2);
		QFCashier cashier = openCashier(6, true);
		Dialog dialog = coinsDialog(cashier, "2同聚币");
		assertEquals("充值并支付", ((TextView) dialog.findViewById(cashier.getResId("id", "text_query"))).getText());
		dialog.findViewById(cashier.getResId("id", "rl_query")).performClick();
		QFCashier_qfb recharge = openStarted(cashier);
		assertEquals("4元", text(recharge, "textview_requirecoins"));
		waitFor(() -> ((android.view.ViewGroup) view(recharge, "qf_payment_types")).getChildCount() > 0);
		PayTask.setResultStatus("9000");
		// The previous order id is kept so that the wait below can tell the recharge's new order
		// apart from it.
		String before = QFPayServer.lastOrderId;
		clickWay(recharge, 0);
		pump(50);
		LoadingView loading = (LoadingView) recharge.getFragmentManager().findFragmentByTag("LOADING_DIALOG");
		assertTrue(((android.view.ViewGroup) loading.getView()).getChildAt(0) instanceof ProgressBar);
		waitFor(() -> QFPayServer.lastOrderId != null && !QFPayServer.lastOrderId.equals(before));
		// Marking the recharge order paid completes the coin payment too, spending 2 + 4 = 6 coins
		// and leaving 0.
		QFPayServer.markPaid(QFPayServer.lastOrderId);
		waitFor(() -> payResults.size() == 1);
		assertEquals(0, payResults.get(0).statusCode);
		assertEquals(0, accountInfo().qfCoinCount);
	}

	@Test
	public void coinsDialogLooksUpAnUnknownUserAndKeepsThePayOnAFailure() {
		// There is no signIn here, so the server doesn't know the user and the dialog shows 0
		// coins.
		QFCashier cashier = openCashier(6, false);
		coinsDialog(cashier, "0同聚币").dismiss();
		// Without network the loading fragment must close and no pay result may be delivered, so
		// the payment stays open.
		withoutNetwork(() -> {
			clickWay(cashier, 5);
			pump(50);
			waitFor(() -> app.getFragmentManager().findFragmentByTag("LOADING_DIALOG") == null);
		});
		assertTrue(payResults.isEmpty());
	}

	@Test
	public void rechargeScreenAmountCells() {
		// The screen is started directly with a price of 6 and 1 coin in hand, so its first amount
		// is 6 - 1 = 5.
		Intent intent = new Intent(app, QFCashier_qfb.class);
		intent.putExtra("request", "{\"productId\":\"7\",\"productName\":\"金币\",\"price\":6}");
		intent.putExtra("appid", "10001");
		intent.putExtra("remaincoins", 1);
		QFCashier_qfb recharge = Robolectric.buildActivity(QFCashier_qfb.class, intent).setup().get();
		assertEquals("5元", text(recharge, "textview_requirecoins"));
		waitFor(() -> ((android.view.ViewGroup) view(recharge, "qf_payment_types")).getChildCount() > 0);
		view(recharge, "rl_20").performClick();
		assertEquals("20元", text(recharge, "textview_requirecoins"));
		assertTrue(view(recharge, "rl_20").isSelected());
		waitFor(() -> view(recharge, "ll_dazhe").getVisibility() == View.VISIBLE);
		assertEquals("18.0元", text(recharge, "textview_AfterFoldingcoins"));
		assertTrue(text(recharge, "textview_zengsongzs").startsWith("赠送2钻石"));
		// The 500 cell swaps text_61 for the edit_62 field, and the amount reads 0 until digits
		// are typed.
		view(recharge, "rl_500").performClick();
		assertEquals(View.VISIBLE, view(recharge, "edit_62").getVisibility());
		assertEquals(View.GONE, view(recharge, "text_61").getVisibility());
		assertEquals("0元", text(recharge, "textview_requirecoins"));
		((EditText) view(recharge, "edit_62")).setText("15");
		assertEquals("15元", text(recharge, "textview_requirecoins"));
	}

	@Test
	public void coinRechargeWaysAreEnabledForTheIdsOfEachCallOnlyAndDisposeFreesThem() {
		QfbPaymentWayManager qfbWays = QfbPaymentWayManager.getInstance(app, "qfb_payment_ways");
		// A way is enabled only if its id is in the array of that call: 3 is on with {"0","3"} and
		// off again on the next call with {"0"}. After dispose, getInstance builds a new manager
		// instead of handing back the old one.
		assertTrue(qfbWays.getPaymentWayInfos(new String[] {"0", "3"}, 6).get(3).isEnable());
		assertFalse(qfbWays.getPaymentWayInfos(new String[] {"0"}, 6).get(3).isEnable());
		qfbWays.add(9, new QFPaymentWayInfo());
		QfbPaymentWayManager.dispose();
		assertNotSame(qfbWays, QfbPaymentWayManager.getInstance(app, "qfb_payment_ways"));
	}
}
