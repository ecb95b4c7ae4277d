/*
 * Each test starts a prepaid card payment with payWithValidation and then steers the server. Left
 * alone, the order ends with -201, and only after every delay in QFPaymentChannel.DELAY_TIMES has
 * passed. Marked paid, it ends with success; marked failed, it ends with -1. results records the
 * outcomes in the order they arrive.
 */
package com.selmetix.qfsdk.payment.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoResult;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.QFPayServer;

/** Order validation polling, run through the prepaid card channel with validation asked. */
@RunWith(RobolectricTestRunner.class)
public class QFPaymentChannelTest extends AppTestBase {
	private final List<Integer> results = new ArrayList<Integer>();

	/**
	 * Waits until the channel has assigned order.id, because the tests mark the order at
	 * QFPayServer by that id. The listener records 0 on success and the error code on failure,
	 * while cancels leave results untouched.
	 */
	private QFPaymentOrder payWithValidation(QFGetAccountInfoResult account) {
		QFPaymentOrder order = new QFPaymentOrder();
		order.userId = account.userId;
		order.accessToken = account.token;
		order.appId = "10001";
		order.productId = "7";
		order.price = 6;
		order.payChannelId = 4;
		order.cardCode = "12345678901234567";
		order.cardPwd = "123456789012345678";
		new QFPrepaidCard().pay(app, order, new QFPaymentListener() {
			public void onSuccess(QFPaymentOrder o) {
				results.add(0);
			}

			public void onFailed(int errorCode, QFPaymentOrder o) {
				results.add(errorCode);
			}

			public void onCancel() {
			}

			public void onCancel(QFPaymentOrder o) {
			}
		}, true, false, 0, 0);
		waitFor(() -> order.id != null);
		return order;
	}

	@Test
	public void unconfirmedOrderIsCheckedOnEachDelayThenTimesOut() {
		QFGetAccountInfoResult account = signIn();
		long start = SystemClock.uptimeMillis();
		payWithValidation(account);
		waitFor(() -> results.size() == 1);
		assertEquals(-201, (int) results.get(0));
		int total = 0;
		// The delays are summed, and the elapsed uptime must reach that sum, so the timeout can't
		// come before every delay has been waited out.
		for (int delay : QFPaymentChannel.DELAY_TIMES) {
			total += delay;
		}
		assertTrue(SystemClock.uptimeMillis() - start >= total);
	}

	@Test
	public void paidOrFailedOrderEndsTheChecks() {
		QFGetAccountInfoResult account = signIn();
		QFPayServer.markPaid(payWithValidation(account).id);
		waitFor(() -> results.size() == 1);
		assertEquals(0, (int) results.get(0));
		QFPayServer.markFailed(payWithValidation(account).id);
		waitFor(() -> results.size() == 2);
		assertEquals(-1, (int) results.get(1));
	}
}
