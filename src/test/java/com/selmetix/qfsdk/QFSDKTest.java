/*
 * Exercises the static QFSDK entry points against the QFPayServer and UnicomPayServer test
 * servers: coin exchange, account lookup, quick pay by SMS, and the cashier and Alipay entries up
 * to dispose. Results arrive through callbacks, so each test waits for them to land in a list
 * before asserting. exchange takes its single result out again, which leaves the list empty for
 * the next call.
 */
package com.selmetix.qfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.selmetix.qfsdk.transaction.QFExchange;
import com.selmetix.qfsdk.transaction.QFExchangeCallback;
import com.selmetix.qfsdk.transaction.QFExchangeResult;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoResult;
import com.selmetix.qfsdk.transaction.QFPay;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.QFPayServer;
import stub.UnicomPayServer;

@RunWith(RobolectricTestRunner.class)
public class QFSDKTest extends AppTestBase {
	private final List<QFExchangeResult> exchanges = new ArrayList<QFExchangeResult>();

	private QFExchangeResult exchange(int coins) {
		QFExchange request = new QFExchange();
		request.productId = "7";
		request.requiredCoins = coins;
		request.gameOrder = "G9";
		QFSDK.exchange(request, new QFExchangeCallback() {
			@Override
			public void onCallback(QFExchangeResult result, QFExchange req) {
				exchanges.add(result);
			}
		});
		waitFor(() -> exchanges.size() == 1);
		return exchanges.remove(0);
	}

	/**
	 * A quick pay for a price of 4; the test below decides its outcome through the SIM state set
	 * beforehand.
	 */
	private void quickPay() {
		QFPay pay = new QFPay();
		pay.isQuickPay = true;
		pay.productId = "7";
		pay.productName = "金币";
		pay.price = 4;
		pay.gameOrder = "G2";
		pay(pay);
	}

	@Test
	public void exchangeSpendsCoinsOnlyWhenThereAreEnoughAndTheUserIsKnown() {
		// With 10 coins, an exchange of 0 gets -306, and an exchange of 6 succeeds and leaves 10 -
		// 6 = 4. A second exchange of 6 then gets -202, since only 4 coins remain.
		QFPayServer.creditCoins(signIn().userId, 10);
		assertEquals(-306, exchange(0).statusCode);
		QFExchangeResult done = exchange(6);
		assertEquals(0, done.statusCode);
		assertEquals(6, done.costCoins);
		assertEquals(4, done.remainCoins);
		assertEquals("7", done.productId);
		assertEquals("G9", done.gameOrder);
		assertEquals(-202, exchange(6).statusCode);
		// After QFSDK.init again with "0" as its second argument, the same exchange gets -307.
		QFSDK.init(app, "0", "10001", "YOUR_QF_APP_KEY", true);
		assertEquals(-307, exchange(6).statusCode);
	}

	@Test
	public void accountInfoFindsTheUserByImeiThenReadsTheAccount() {
		QFGetAccountInfoResult account = signIn();
		assertEquals(0, account.statusCode);
		// A new account's nickname is "user" followed by its id, and it starts with 0 coins.
		assertEquals("user" + account.userId, account.nickname);
		assertEquals(0, account.qfCoinCount);
		QFPayServer.creditCoins(account.userId, 3);
		assertEquals(3, accountInfo().qfCoinCount);
		// Without network the lookup returns -300. After init with "-1", accountInfo still returns
		// 0.
		withoutNetwork(() -> assertEquals(-300, signIn().statusCode));
		QFSDK.init(app, String.valueOf(-1), "10001", "YOUR_QF_APP_KEY", true);
		assertEquals(0, accountInfo().statusCode);
	}

	@Test
	public void quickPayNeedsASimAndPaysBySmsInTheBackground() {
		// A missing SIM and an unrecognised operator both end with a toast and -213, each adding
		// one result. With "46001" and a signed-in user, the pay goes out as an SMS and no
		// activity is started.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		quickPay();
		assertEquals("无法识别SIM卡", ShadowToast.getTextOfLatestToast());
		assertEquals(-213, payResults.get(0).statusCode);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimOperator("31026");
		quickPay();
		assertEquals("无法识别的SIM卡", ShadowToast.getTextOfLatestToast());
		assertEquals(-213, payResults.get(1).statusCode);
		shadowOf(telephony).setSimOperator("46001");
		signIn();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		quickPay();
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertNull(shadowOf(app).peekNextStartedActivity());
		String orderId = QFPayServer.lastOrderId;
		// The order is marked paid under a phone number before the send report comes in, and the
		// third result then carries that same order id.
		UnicomPayServer.markPaid(orderId, "13000000003");
		smsSent(Activity.RESULT_OK);
		waitFor(() -> payResults.size() == 3);
		assertEquals(0, payResults.get(2).statusCode);
		assertEquals(orderId, payResults.get(2).orderId);
	}

	@Test
	public void alipayAndCashierEntriesThenDispose() {
		signIn();
		openCashier(6, false);
		// payByCashier starts QFCashier, while payByAlipay reports -1 here. One CASHIER_RESULT
		// receiver stays registered until dispose, which also clears the context; a pay made after
		// that adds no result, so the count stays at 1.
		QFSDK.payByCashier();
		assertEquals(QFCashier.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		QFSDK.payByAlipay();
		waitFor(() -> payResults.size() == 1);
		assertEquals(-1, payResults.get(0).statusCode);

		Intent result = new Intent("com.selmetix.cashier.CASHIER_RESULT");
		assertEquals(1, shadowOf(app.getApplication()).getReceiversForIntent(result).size());
		QFSDK.dispose();
		assertNull(QFSDK.getContext());
		assertEquals(0, shadowOf(app.getApplication()).getReceiversForIntent(result).size());
		pay(new QFPay());
		assertEquals(1, payResults.size());
	}
}
