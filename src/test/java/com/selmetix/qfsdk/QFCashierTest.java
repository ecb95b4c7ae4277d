/*
 * Robolectric tests driving the QF cashier for each payment way, with stubbed alipay, bank-card,
 * WeChat and pay servers. Each test opens the cashier and picks a way by row index. It then plays
 * the external screens by hand and waits on payResults, where status 0 means paid, -1 failed and
 * -2 cancelled.
 */
package com.selmetix.qfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.QFPayServer;
import stub.UnicomPayServer;

@RunWith(RobolectricTestRunner.class)
public class QFCashierTest extends AppTestBase {

	@After
	public void unpaid() {
		// Restores the statuses the tests treat as unpaid, so a paid status set in one test can't
		// leak into the next.
		PayTask.setResultStatus("4000");
		PayecoPluginLoadingActivity.setStatus("01");
	}

	private static String text(Activity activity, String id) {
		// Finds a TextView by its id name in the host package.
		return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id",
				activity.getPackageName()))).getText().toString();
	}

	@Test
	public void cashierShowsItemAndConfiguredWaysAndBackCancels() {
		QFCashier cashier = openCashier(5, false);
		assertEquals("金币", text(cashier, "qf_productName"));
		assertEquals("5.00", text(cashier, "qf_price"));
		assertEquals("0.00", text(cashier, "qf_priceAfterFolding"));
		LinearLayout ways = cashier.findViewById(cashier.getResId("id", "qf_payment_types"));
		assertEquals(2, ways.getChildCount());
		LinearLayout first = (LinearLayout) ways.getChildAt(0);
		// SMS pay is not offered for 5, the others are
		assertEquals(View.GONE, first.getChildAt(0).getVisibility());
		assertEquals("支付宝", ((TextView) first.getChildAt(1).findViewById(cashier.getResId("id", "qf_name"))).getText());
		assertEquals(View.VISIBLE, ((LinearLayout) ways.getChildAt(1)).getChildAt(2).getVisibility());
		cashier.onBackClicked(null);
		waitFor(() -> payResults.size() == 1);
		assertEquals(-2, payResults.get(0).statusCode);
	}

	@Test
	public void alipayUnpaidFailsAndPaidSucceedsOnceTheServerSaysPaid() {
		signIn();
		clickWay(openCashier(6, false), 1);
		waitFor(() -> payResults.size() == 1);
		// With the stub's default status the payment fails with -1.
		assertEquals(-1, payResults.get(0).statusCode);

		PayTask.setResultStatus("9000");
		String before = QFPayServer.lastOrderId;
		QFCashier cashier = openCashier(6, true);
		clickWay(cashier, 1);
		pump(50);
		// While the paid order is being followed, a loading dialog stays shown.
		assertNotNull(cashier.getFragmentManager().findFragmentByTag("LOADING_DIALOG"));
		waitFor(() -> !QFPayServer.lastOrderId.equals(before));
		String orderId = QFPayServer.lastOrderId;
		// About 1.6 seconds of pumping and idling deliver nothing more, so the result waits for
		// the server and not for the alipay answer.
		pump(500);
		idleFor(600);
		pump(500);
		assertEquals(1, payResults.size());
		// Once the stub server marks the order paid, the next check delivers status 0 with that
		// order id and game order.
		QFPayServer.markPaid(orderId);
		waitFor(() -> payResults.size() == 2);
		assertEquals(0, payResults.get(1).statusCode);
		assertEquals(orderId, payResults.get(1).orderId);
		assertEquals("G1", payResults.get(1).gameOrder);
	}

	@Test
	public void weChatSendsTheServersRequestAndFollowsTheOrder() {
		signIn();
		clickWay(openCashier(6, false), 2);
		// The stub server puts "wx" plus the order id into serverExtraParams as prepayId, and
		// QFWXPay copies it into the PayReq it sends.
		waitFor(() -> WXAPIFactory.lastRequest != null && WXAPIFactory.lastRequest.prepayId.equals("wx" + QFPayServer.lastOrderId));
		assertEquals("Sign=WXPay", WXAPIFactory.lastRequest.packageValue);
		// As in QFWXPay.onPay, success comes only from the server check, so the result waits for
		// markPaid.
		QFPayServer.markPaid(QFPayServer.lastOrderId);
		waitFor(() -> payResults.size() == 1);
		assertEquals(0, payResults.get(0).statusCode);
	}

	@Test
	public void bankCardStatusDecidesTheResult() {
		signIn();
		QFCashier cashier = openCashier(6, false);
		clickWay(cashier, 3);
		// The bank-card way starts its plugin activity only after the order exists, so the test
		// waits for it.
		waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
		openStarted(cashier);
		waitFor(() -> payResults.size() == 1);
		assertEquals(-1, payResults.get(0).statusCode);

		PayecoPluginLoadingActivity.setStatus("02");
		QFCashier second = openCashier(6, false);
		clickWay(second, 3);
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		// The request carries the server's order id and the price 6 written with two decimals.
		assertEquals("Version=2.0.0&MerchOrderId=" + QFPayServer.lastOrderId + "&Amount=6.00",
				shadowOf(second).peekNextStartedActivity().getStringExtra("upPay.Req"));
		openStarted(second);
		waitFor(() -> payResults.size() == 2);
		assertEquals(0, payResults.get(1).statusCode);
	}

	@Test
	public void prepaidCardFormPaysWithTheCard() {
		signIn();
		QFCashier cashier = openCashier(6, false);
		clickWay(cashier, 4);
		Intent started = shadowOf(cashier).peekNextStartedActivity();
		QFPrepaidCardActivity form = openStarted(cashier);
		// the device's SIM is Unicom: 15-digit number, 19-digit password
		((EditText) form.findViewById(form.getResources().getIdentifier("qf_ppc_no", "id", form.getPackageName())))
				.setText("123456789012345");
		((EditText) form.findViewById(form.getResources().getIdentifier("qf_ppc_pwd", "id", form.getPackageName())))
				.setText("1234567890123456789");
		form.findViewById(form.getResources().getIdentifier("rl_2", "id", form.getPackageName())).performClick();
		form.onPayClicked(null);
		// Robolectric doesn't deliver activity results by itself, so the form's result intent is
		// handed to the cashier directly.
		shadowOf(cashier).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> payResults.size() == 1);
		assertEquals(0, payResults.get(0).statusCode);
		// The reported price is 30, not the 6 the cashier opened with.
		assertEquals(30, payResults.get(0).price);
	}

	@Test
	public void smsWayPaysOnTheUnicomScreenAndItsResultReachesTheCaller() {
		signIn();
		QFCashier cashier = openCashier(6, false);
		clickWay(cashier, 0);
		waitFor(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(cashier).peekNextStartedActivityForResult().intent;
		// payMessage starts with the server's order id, followed by the SMS number and
		// service-phone fields, joined as in UnicomWoPay.
		assertEquals(QFPayServer.lastOrderId + "#10655000#4000000000", started.getStringExtra("payMessage"));
		UnicomPayServer.markPaid(QFPayServer.lastOrderId, "13000000005");
		Activity screen = openStarted(cashier);
		click(screen, "确认支付");
		// Reports the SMS as sent, after which the pay screen starts the success screen for a
		// result.
		smsSent(Activity.RESULT_OK);
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent successIntent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		Activity success = openStarted(screen);
		click(success, "确定");
		// Results are relayed by hand at both hops, success screen to pay screen and then pay
		// screen to cashier, since Robolectric doesn't chain them.
		shadowOf(screen).receiveResult(successIntent, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
		shadowOf(cashier).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> payResults.size() == 1);
		assertEquals(0, payResults.get(0).statusCode);
	}
}
