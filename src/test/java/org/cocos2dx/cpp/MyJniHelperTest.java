/*
 * Checks the static MyJniHelper calls the native game makes: payment through the cashier and its
 * result broadcast, shares, analytics, device and network info, the IMEI fallback, file helpers
 * and WeChat registration. Each test watches effects through Robolectric shadows, through the Log
 * lines that the library classes write, and through the lines the game prints to System.out, which
 * AppTestBase captures. Pay tests depend on StubServer answering, so they use waitFor rather than
 * a single looper idle.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowLog.getLogsForTag;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.selmetix.lybn.wxapi.WXEntryActivity;
import com.selmetix.qfsdk.QFCashier;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyJniHelperTest extends AppTestBase {

	@Test
	public void gamePaysWithAlipayWithoutSigningIn() {
		// GAME-77 is the order id that must come back in the game's payResult.
		MyJniHelper.pay(3, "GAME-77", "钻石", 12);
		QFCashier cashier = openStarted(app);
		waitFor(() -> texts(cashier).contains("支付宝"));
		// PayTask's status is static, so it is set only around the click and reset in finally to
		// the default 4000, or later tests would inherit 9000.
		PayTask.setResultStatus("9000");
		try {
			// Index 1 is the second way in the first row.
			clickWay(cashier, 1);
			waitFor(() -> gameOutput().contains("payResult("));
		} finally {
			PayTask.setResultStatus("4000");
		}
		assertTrue(gameOutput().contains("payResult(1, GAME-77)"));
	}

	@Test
	public void payOpensCashierAndMapsEachStatusToThePayResultTheGameGets() {
		// Each pair is {statusCode in the cashier's broadcast, code the game receives}; for {-305,
		// 3} the game prints payResult(3, G3). Distinct order ids G1 to G5 keep each round's
		// output apart, since gameOutput keeps growing.
		int[][] codes = { { 0, 1 }, { -2, 2 }, { -305, 3 }, { -3, 4 }, { -1, 5 } };
		for (int[] code : codes) {
			MyJniHelper.pay(7, "G" + code[1], "金币", 6);
			// Consumes the start, so each round reads its own cashier intent.
			Intent cashier = shadowOf(app).getNextStartedActivity();
			assertEquals(QFCashier.class.getName(), cashier.getComponent().getClassName());
			Intent result = new Intent("com.selmetix.cashier.CASHIER_RESULT");
			result.putExtra("result", "{\"statusCode\":" + code[0] + "}");
			// The broadcast carries the tradeid the cashier was started with.
			result.putExtra("tradeid", cashier.getStringExtra("tradeid"));
			app.sendBroadcast(result);
			waitFor(() -> gameOutput().contains("payResult(" + code[1] + ", G" + code[1] + ")"));
		}
	}

	@Test
	public void emptyOrderIdOnlyToasts() {
		MyJniHelper.pay(7, "", "金币", 6);
		assertEquals("下单失败，请重新尝试！", ShadowToast.getTextOfLatestToast());
		// No activity was started after the toast.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		// Only the messages, in logging order.
		for (ShadowLog.LogItem item : getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void sharesReachTheShareServiceAndTheGameHearsOfEachSuccess() {
		MyJniHelper.directShareForWeChatCircle("ABC");
		MyJniHelper.directShareForWeChat("ABC");
		MyJniHelper.directShareForUnion(12);
		MyJniHelper.directShareForSMS("ABC");
		// Runs anything the share calls posted to the main thread before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shared = logs("ShareAction");
		// Each line is platform|title|text|target URL|image URL; the circle share uses
		// SHAREMSG_CICLE as both title and text.
		assertEquals("WEIXIN_CIRCLE|" + MyJniHelper.SHAREMSG_CICLE + "|" + MyJniHelper.SHAREMSG_CICLE + "|"
				+ MyJniHelper.SHAREURL + "ABC|" + MyJniHelper.SHARE_ICON, shared.get(0));
		assertEquals("WEIXIN|null|" + MyJniHelper.SHAREMSG_SMS + "ABC下载游戏免费领取！" + MyJniHelper.SHAREURL
				+ "点击下载。|" + MyJniHelper.SHAREURL + "ABC|" + MyJniHelper.SHARE_ICON, shared.get(1));
		assertTrue(shared.get(2).startsWith("WEIXIN|null|我在公会房间:12，大家来一起打终极BOSS|www.download.example|"));
		// The SMS share has no image, so its last field is null.
		assertEquals("SMS|null|" + MyJniHelper.SHAREMSG_SMS + "ABC下载游戏免费领取！www.download.example点击下载。|"
				+ MyJniHelper.SHAREURL + "ABC|null", shared.get(3));
		// After normalising line ends, only lines starting with game: remain. The union share also
		// goes out as WEIXIN, giving three successes; the SMS share prints nothing and sets
		// isSharedWithSMS instead.
		assertEquals("game: onShareSuccess(WeCharCircle)\ngame: onShareSuccess(WeChat)\ngame: onShareSuccess(WeChat)\n",
				gameOutput().replace(System.lineSeparator(), "\n").replaceAll("(?m)^(?!game:).*\\n", ""));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MyJniHelper.isSharedWithSMS);
		MyJniHelper.resetShareWithSMSState();
		assertFalse(MyJniHelper.isSharedWithSMS);
	}

	@Test
	public void analyticsEventsAndPagesReachTheAnalyticsService() {
		MyJniHelper.onUmengCountEvent("fire");
		MyJniHelper.onUmengCountEventWithParam("buy", "gold");
		MyJniHelper.onUmengPageStart("hall");
		MyJniHelper.onUmengPageEnd("hall");
		// One log line per call, in call order; a label is appended after the event id.
		assertEquals(List.of("event fire", "event buy gold", "pageStart hall", "pageEnd hall"), logs("MobclickAgent"));
	}

	@Test
	public void deviceInfoComesFromTheDevice() {
		String[] infos = MyJniHelper.getDeviceInfos();
		assertEquals(11, infos.length);
		assertEquals("860000000000001", infos[2]);
		// Index 3 is empty on this device.
		assertEquals("", infos[3]);
		assertEquals("460011234567890", infos[6]);
		// Package name, version name and version code joined by spaces.
		assertEquals("com.selmetix.lybn   1.0  1", infos[7]);
		assertEquals(android.os.Build.MODEL, infos[8]);
		assertTrue(infos[9].matches("\\d+x\\d+"));
		assertEquals("1.0", infos[10]);
		assertEquals("official", MyJniHelper.getUserChannel());
		assertEquals("com.selmetix.lybn", MyJniHelper.getPackageName());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives NoNet; Wifi is the only type named, every other type gives the
		// same text.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("NoNet", MyJniHelper.getNetTypeInString());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("Wifi", MyJniHelper.getNetTypeInString());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("others except Wifi", MyJniHelper.getNetTypeInString());
	}

	@Test
	public void imeiWithoutDeviceIdIsOneUuidKeptOnExternalStorage() {
		// A null device id makes getIMEI fall back to a UUID kept in a file, and a second call
		// returns the same value.
		shadowOf(telephony).setDeviceId(null);
		String first = MyJniHelper.getIMEI();
		assertTrue(first.matches("[0-9a-f-]{36}"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Qifan/uuid.txt").isFile());
		assertEquals(first, MyJniHelper.getIMEI());
	}

	@Test
	public void downloadHelpersCheckDeleteAndInstallFiles() throws Exception {
		File dir = new File(MyJniHelper.getExternalRootDir(), "dl/a");
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), MyJniHelper.getExternalRootDir());
		MyJniHelper.makeTargetDir(dir.getPath());
		assertTrue(dir.isDirectory());
		File apk = new File(dir, "game.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		// The digest is accepted in upper case; a wrong digest or a missing file gives false.
		assertTrue(MyJniHelper.validateFileWithMD5(apk.getPath(), "5D41402ABC4B2A76B9719D911017C592"));
		assertFalse(MyJniHelper.validateFileWithMD5(apk.getPath(), "00000000000000000000000000000000"));
		assertFalse(MyJniHelper.validateFileWithMD5(dir.getPath() + "/missing.apk", "5d41402abc4b2a76b9719d911017c592"));

		MyJniHelper.installApk(apk.getPath());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// FLAG_ACTIVITY_NEW_TASK is set on the install intent.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		MyJniHelper.deleteFile(apk.getPath());
		assertFalse(apk.exists());
		long before = System.currentTimeMillis();
		long now = MyJniHelper.getSystemTimeOfNow();
		// The time is bounded by two clock reads taken around the call.
		assertTrue(now >= before && now <= System.currentTimeMillis());
	}

	@Test
	public void weChatRegistrationAndCallbackScreen() {
		// Cleared first so the assertion sees only the registration that this broadcast causes.
		WXAPIFactory.registeredAppId = null;
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get() != null);
	}
}
