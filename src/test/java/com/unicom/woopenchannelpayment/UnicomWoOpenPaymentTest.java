/*
 * Calls UnicomWoOpenPayment.pay without the screen and checks the code its listener gets on each
 * route: the checks before paying, a known number paying over the network, an SMS followed by a
 * query, an HTML page instead of a reply, and an SMS with no send report. Limits, totals and the
 * remembered number live in DataTool shared data, so the tests set those keys to steer each case.
 */
package com.unicom.woopenchannelpayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.unicom.woopenchannelpayment.utiltools.DataTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.UnicomPayServer;

@RunWith(RobolectricTestRunner.class)
public class UnicomWoOpenPaymentTest extends AppTestBase {
	private final List<Integer> codes = new ArrayList<Integer>();

	private void pay(String payMessage, String money) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("payMessage", payMessage);
		args.put("money", money);
		args.put("appName", "lybn");
		args.put("product", "金币");
		UnicomWoOpenPayment.pay(app, args, new UnicomWoOpenPaymentListener() {
			@Override
			public void pay(int resultCode, String resultDesc) {
				codes.add(resultCode);
			}
		});
	}

	private int result() {
		// Expects exactly one result and removes it, so the next pay in the same test starts again
		// from an empty list.
		waitFor(() -> codes.size() == 1);
		return codes.remove(0);
	}

	/** A phone number saved by an earlier payment, still valid, with the same SIM. */
	static void rememberPhoneNumber(Context context, String mobile) {
		DataTool.setShareData(context, "phone_number", mobile);
		DataTool.setShareData(context, "imsi", "460011234567890");
		DataTool.setIntShareData(context, "period_of_validity", 86400);
		DataTool.setLongShareData(context, "last_pay_date", System.currentTimeMillis());
	}

	/**
	 * Calendar.MONTH counts from 0 and isn't padded, so the key is built the same way for the
	 * stored totals to count for this month.
	 */
	private static String month() {
		Calendar c = Calendar.getInstance();
		return String.valueOf(c.get(Calendar.YEAR)) + c.get(Calendar.MONTH);
	}

	@Test
	public void checksBeforePaying() {
		// Each step changes one thing: two message parts give 1010 and an amount of 51 gives 1004.
		// A month total of 19500 plus 600 gives 1005, and a day total of 4500 plus 600 gives 1004
		// again. Another operator gives 1002, and no active network gives 1014.
		pay("CODE1#10655000", "6");
		assertEquals(1010, result());
		pay("CODE1#10655000#4000000000", "51");
		assertEquals(1004, result());
		DataTool.setShareData(app, "pay_month", month());
		DataTool.setIntShareData(app, "payed_month_money", 19500);
		pay("CODE1#10655000#4000000000", "6");
		assertEquals(1005, result());
		DataTool.setIntShareData(app, "payed_month_money", 0);
		DataTool.setShareData(app, "pay_day", month() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		DataTool.setIntShareData(app, "payed_day_money", 4500);
		pay("CODE1#10655000#4000000000", "6");
		assertEquals(1004, result());
		shadowOf(telephony).setSimOperator("46000");
		pay("CODE1#10655000#4000000000", "6");
		assertEquals(1002, result());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pay("CODE1#10655000#4000000000", "6");
		assertEquals(1014, result());
	}

	@Test
	public void knownPhoneNumberPaysOverTheNetwork() {
		rememberPhoneNumber(app, "13000000001");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		pay("NET1#10655000#4000000000", "6");
		// NET1 isn't paid yet, so the first try gets 2001. Once it is paid under the same number,
		// the result is 0, the 6 is added as 600 to both the day and month totals, and no SMS is
		// sent.
		assertEquals(2001, result());
		UnicomPayServer.markPaid("NET1", "13000000001");
		pay("NET1#10655000#4000000000", "6");
		assertEquals(0, result());
		assertEquals(600, DataTool.getIntShareData(app, "payed_day_money"));
		assertEquals(600, DataTool.getIntShareData(app, "payed_month_money"));
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void withoutPhoneNumberPaysBySmsAndQueriesTheResult() {
		// With no phone number the SMS goes to the second part. SMS1 has no paid record, so the
		// query after the send report gives 1013, while the paid SMS2 stores its number. An empty
		// phone_number takes the SMS route again, and a send report of 1 gives 1008.
		pay("SMS1#10655000#4000000000", "6");
		assertEquals("10655000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		smsSent(Activity.RESULT_OK);
		assertEquals(1013, result());

		UnicomPayServer.markPaid("SMS2", "13000000002");
		pay("SMS2#10655000#4000000000", "6");
		smsSent(Activity.RESULT_OK);
		assertEquals(0, result());
		assertEquals("13000000002", DataTool.getShareData(app, "phone_number"));

		DataTool.setShareData(app, "phone_number", "");
		pay("SMS3#10655000#4000000000", "6");
		smsSent(1);
		assertEquals(1008, result());
	}

	@Test
	public void pageInPlaceOfAReplyFallsBackToSmsOrFails() {
		try {
			rememberPhoneNumber(app, "13000000006");
			// A page at step 3002 with a remembered number gives 1012. Pages at 3001 and 3003
			// still lead to an SMS, but that payment also ends with 1012 after the send report.
			UnicomPayServer.answerWithPage("3002", "<html>portal</html>");
			pay("PG1#10655000#4000000000", "6");
			assertEquals(1012, result());
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
			UnicomPayServer.answerWithPage("3001", "<html>portal</html>");
			UnicomPayServer.answerWithPage("3003", "<html>portal</html>");
			pay("PG2#10655000#4000000000", "6");
			waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
			smsSent(Activity.RESULT_OK);
			assertEquals(1012, result());
		} finally {
			UnicomPayServer.reset();
		}
	}

	@Test
	public void smsWithoutSendReportTimesOut() {
		// No send report follows, so the payment runs into its own timeout and reports 1007.
		pay("SMS4#10655000#4000000000", "6");
		assertEquals(1007, result());
	}
}
