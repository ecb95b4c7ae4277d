/*
 * Drives UnicomWoOpenPaymentMainActivity from its intent: building in both orientations, failing
 * on a bad pay message or SIM, paying by SMS or with a remembered number, and leaving with back.
 * assertResult checks every exit the same way. The success and failure screens are opened from the
 * intent the main screen started, and their result is handed back with receiveResult, because
 * Robolectric doesn't deliver it on its own.
 */
package com.unicom.woopenchannelpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import com.unicom.woopenchannelpayment.utiltools.DataTool;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnicomWoOpenPaymentMainActivityTest extends AppTestBase {

	/**
	 * In these tests the three '#'-separated parts of payMessage act as the order key at the
	 * server, the SMS destination and the service number shown on screen. A message with only two
	 * parts fails as a wrong pay code.
	 */
	private UnicomWoOpenPaymentMainActivity open(String payMessage) {
		Intent intent = new Intent(app, UnicomWoOpenPaymentMainActivity.class);
		intent.putExtra("money", "6");
		intent.putExtra("product", "金币");
		intent.putExtra("appName", "lybn");
		intent.putExtra("payMessage", payMessage);
		return Robolectric.buildActivity(UnicomWoOpenPaymentMainActivity.class, intent).setup().get();
	}

	/**
	 * Result code 1000 is the same for every outcome; success and failure differ only in the
	 * resultCode extra (0 or 1) and in resultStr.
	 */
	private static void assertResult(Activity activity, int resultCode, String resultStr) {
		assertTrue(activity.isFinishing());
		assertEquals(1000, shadowOf(activity).getResultCode());
		assertEquals(resultCode, shadowOf(activity).getResultIntent().getIntExtra("resultCode", -1));
		assertEquals(resultStr, shadowOf(activity).getResultIntent().getStringExtra("resultStr"));
	}

	private static void closeErrorDialog(AlertDialog before) {
		// Waits for an alert dialog other than the one seen before, so that a dialog left from an
		// earlier open isn't the one clicked.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(20);
	}

	@Test
	public void screenBuildsInBothOrientations() {
		String portrait = texts(open("CODE#10655000#4000000000"));
		assertTrue(portrait, portrait.contains("话费支付|应用名称：|lybn|开发商：||商品名称：|金币|支付金额：|6元|"));
		assertTrue(portrait.contains("联通客服：|4000000000|"));
		// The landscape qualifier reopens the screen with the other layout, and its joined texts
		// must equal the portrait ones.
		RuntimeEnvironment.setQualifiers("+land");
		String landscape = texts(open("CODE#10655000#4000000000"));
		assertEquals(portrait, landscape);
	}

	@Test
	public void wrongPayCodeOrSimEndsWithAFailedResult() {
		UnicomWoOpenPaymentMainActivity screen = open("CODE#10655000");
		closeErrorDialog(null);
		assertResult(screen, 1, "支付资源码错误");
		shadowOf(telephony).setSimOperator("46003");
		// The earlier error dialog is kept so that the next wait returns only on the new one.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		screen = open("CODE#10655000#4000000000");
		closeErrorDialog(first);
		assertResult(screen, 1, "非联通SIM卡，不能进行支付");
	}

	@Test
	public void payBySmsShowsTheSuccessScreenAndReturnsSuccess() {
		// SCR1 is already paid at the server under a phone number, so once the SMS is reported
		// sent the success screen opens and that number is saved as phone_number.
		stub.UnicomPayServer.markPaid("SCR1", "13000000003");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		UnicomWoOpenPaymentMainActivity screen = open("SCR1#10655000#4000000000");
		click(screen, "确认支付");
		assertEquals("10655000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		smsSent(Activity.RESULT_OK);
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
		UnicomSMSSuccessActivity success = openStarted(screen);
		assertTrue(texts(success).startsWith("支付成功 6元|"));
		// Both child screens return 3000, and the main screen turns that into 0 after success and
		// 1 after failure.
		success.confirmButton.performClick();
		assertEquals(3000, shadowOf(success).getResultCode());
		shadowOf(screen).receiveResult(started, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
		assertResult(screen, 0, "支付成功");
		assertEquals("13000000003", DataTool.getShareData(app, "phone_number"));
	}

	@Test
	public void payWithKnownNumberShowsTheFailureScreenAndReturnsFailure() {
		// With a remembered phone number no SMS is sent. SCR2 isn't paid at the server, so the
		// failure screen opens with error 2001.
		UnicomWoOpenPaymentTest.rememberPhoneNumber(app, "13000000004");
		UnicomWoOpenPaymentMainActivity screen = open("SCR2#10655000#4000000000");
		click(screen, "确认支付");
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
		UnicomSMSFaildActivity failed = openStarted(screen);
		assertTrue(texts(failed).startsWith("支付失败 错误代码：2001,话费支付未完成|"));
		failed.exitButton.performClick();
		assertEquals(3000, shadowOf(failed).getResultCode());
		shadowOf(screen).receiveResult(started, shadowOf(failed).getResultCode(), shadowOf(failed).getResultIntent());
		assertResult(screen, 1, "支付失败");
	}

	@Test
	public void pageInPlaceOfTheOrderReplyShowsTheNetworkFailure() {
		UnicomWoOpenPaymentTest.rememberPhoneNumber(app, "13000000007");
		// The server answers step "3002" with an HTML page instead of a reply, and the failure
		// screen reports the network; reset in finally keeps that answer away from other tests.
		stub.UnicomPayServer.answerWithPage("3002", "<html>portal</html>");
		try {
			UnicomWoOpenPaymentMainActivity screen = open("SCR3#10655000#4000000000");
			click(screen, "确认支付");
			waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
			assertTrue(texts(openStarted(screen)).startsWith("支付失败 支付失败，请检查网络|"));
		} finally {
			stub.UnicomPayServer.reset();
		}
	}

	@Test
	public void backReturnsNoPayment() {
		UnicomWoOpenPaymentMainActivity screen = open("CODE#10655000#4000000000");
		// Back goes through onKeyDown and ends the screen with 1 without any payment.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertResult(screen, 1, "未支付返回");
	}
}
