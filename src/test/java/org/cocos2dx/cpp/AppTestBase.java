/*
 * Boots AppActivity under Robolectric on a faked device for each test and gives tests ways to
 * drive the payment SDK and watch the results. startApp runs first: it starts the local HTTP
 * server, copies System.out into a buffer that gameOutput reads, sets the SIM and device values,
 * clears QFSDK's static token, and only then builds the activity, so the app sees all of them at
 * start-up. Server replies come on other threads, so every helper that waits pumps the main looper
 * through waitFor. stopApp destroys the activity and restores System.out.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmetix.qfsdk.QFCashier;
import com.selmetix.qfsdk.QFSDK;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoCallback;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoRequest;
import com.selmetix.qfsdk.transaction.QFGetAccountInfoResult;
import com.selmetix.qfsdk.transaction.QFPay;
import com.selmetix.qfsdk.transaction.QFPayCallback;
import com.selmetix.qfsdk.transaction.QFPayResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * Starts the app as a device would (a Unicom SIM, the stand-in servers behind the proxy setting)
 * and keeps what the game's native stand-in prints.
 */
public abstract class AppTestBase {
	/**
	 * Kept so that stopApp destroys the same activity that startApp built.
	 */
	protected ActivityController<AppActivity> controller;
	protected AppActivity app;
	protected TelephonyManager telephony;
	/**
	 * Every byte printed through System.out during the test. JUnit makes a new instance per test,
	 * so this starts empty and only grows.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream systemOut;

	@Before
	public void startApp() throws Exception {
		// Returns at once when the server already runs, so users and orders it holds carry over
		// between tests in one JVM.
		StubServer.start();
		systemOut = System.out;
		// Auto-flush makes each println reach the buffer at once, and UTF-8 matches the decoding
		// in gameOutput; the console still gets everything.
		System.setOut(new PrintStream(new TeeStream(systemOut, printed), true, "UTF-8"));
		telephony = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set before the activity is built so the app reads them at start-up;
		// deviceInfoComesFromTheDevice checks the device and subscriber ids.
		shadowOf(telephony).setSimOperator("46001");
		shadowOf(telephony).setSubscriberId("460011234567890");
		shadowOf(telephony).setDeviceId("860000000000001");
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// as in a new process, the SDK has no signed-in user yet
		ReflectionHelpers.setStaticField(QFSDK.class, "sToken", "-1");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		app = controller.get();
	}

	/** Signs a new device's user in through the SDK, as the game's account call does. */
	protected QFGetAccountInfoResult signIn() {
		// a device of its own, so the server gives a new user
		shadowOf(telephony).setDeviceId(String.valueOf(860000000000000L + (++devices)));
		return accountInfo();
	}

	/** QFSDK.getAccountInfo's result. */
	protected static QFGetAccountInfoResult accountInfo() {
		// A one-element array, since the anonymous callback cannot assign a local; waitFor polls
		// it until it is filled.
		final QFGetAccountInfoResult[] result = new QFGetAccountInfoResult[1];
		QFSDK.getAccountInfo(new QFGetAccountInfoCallback() {
			@Override
			public void onCallback(QFGetAccountInfoResult r, QFGetAccountInfoRequest request) {
				result[0] = r;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Starts QFSDK.pay for one item and opens the cashier it starts; the result lands in payResults. */
	protected QFCashier openCashier(int price, boolean needValidate) {
		QFPay pay = new QFPay();
		pay.productId = "7";
		pay.productName = "金币";
		pay.price = price;
		pay.needValidateOrder = needValidate;
		pay.gameOrder = "G1";
		pay(pay);
		// Takes the activity that the pay call started from app, and fails if none was started.
		QFCashier cashier = openStarted(app);
		// The payment ways appear only after the server answers, so this waits for at least one
		// row.
		waitFor(() -> ((LinearLayout) cashier.findViewById(cashier.getResId("id", "qf_payment_types"))).getChildCount() > 0);
		return cashier;
	}

	/** Runs the steps with the stand-in servers out of reach, as with no network. */
	protected static void withoutNetwork(Runnable steps) {
		String port = System.getProperty("http.proxyPort");
		// Requests then go to port 9, not the port StubServer listens on; finally puts the old
		// port back for later steps and tests.
		System.setProperty("http.proxyPort", "9");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** QFSDK.pay; the result lands in payResults. */
	protected void pay(QFPay pay) {
		QFSDK.pay(pay, new QFPayCallback() {
			@Override
			public void onCallback(QFPayResult result, QFPay request) {
				payResults.add(result);
			}
		});
	}

	/** The SMS send report that the carrier gives the app. */
	protected void smsSent(int resultCode) {
		// Ordered, so receivers read resultCode as the broadcast's result code.
		app.sendOrderedBroadcast(new Intent("lab.example.sms.send"), null, null, null, resultCode, null, null);
	}

	private static long devices = 100;

	/**
	 * Filled by pay's callback in arrival order.
	 */
	protected final List<QFPayResult> payResults = new ArrayList<QFPayResult>();

	/** Clicks the index-th payment way shown by a cashier (three to a row). */
	protected static void clickWay(Activity cashier, int index) {
		int id = cashier.getResources().getIdentifier("qf_payment_types", "id", cashier.getPackageName());
		// Three ways to a row, so index 4 picks row 1, column 1.
		LinearLayout row = (LinearLayout) ((LinearLayout) cashier.findViewById(id)).getChildAt(index / 3);
		row.getChildAt(index % 3).performClick();
	}

	@After
	public void stopApp() {
		// Destroying before restoring System.out keeps teardown output in the buffer.
		controller.destroy();
		System.setOut(systemOut);
	}

	/** What the game received, as printed by its native stand-in. */
	protected String gameOutput() {
		// Decodes the whole buffer each call, so checks see all output since startApp, other lines
		// included.
		return new String(printed.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Runs the main thread until the condition holds (server replies arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Each round advances the main clock 50 ms, running messages due by then, checks the
		// condition, then sleeps 10 ms so server threads progress; after 30 s of real time fail
		// throws an AssertionError.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idleFor(50);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main thread for a while of real time without moving its clock. */
	protected static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// idle() runs only what is due now; messages delayed into the future stay queued,
			// unlike in waitFor.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Advances the main thread's clock, as delayed messages need. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the activity that the given one started, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openStarted(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null) {
			fail("no activity started");
		}
		// Consumes the start so the next call sees the following one.
		shadowOf(from).getNextStartedActivity();
		// A start for a result is also queued for results with the same Intent object; dropping it
		// keeps later peeks from finding it.
		if (shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().intent == intent) {
			shadowOf(from).getNextStartedActivityForResult();
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Built with the started intent, so the new activity's getIntent() carries its extras,
			// then taken to resumed.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** All texts shown by an activity, in order, each followed by '|'. */
	protected static String texts(Activity activity) {
		return texts(activity.findViewById(android.R.id.content));
	}

	private static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			// A view's own text comes before its children's; a Button is a TextView, so labels
			// count. A title A above a button B gives A|B|.
			all.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** Clicks the button of an activity that shows the text. */
	protected static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// Only the first Button is clicked; a plain TextView with the same words is skipped.
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		fail("no button " + text);
	}

	/**
	 * Copies every byte to the console, then to the buffer; synchronized so one write reaches both
	 * streams before another thread's write begins.
	 */
	private static final class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public synchronized void write(int c) throws java.io.IOException {
			a.write(c);
			b.write(c);
		}

		@Override
		public synchronized void write(byte[] bytes, int off, int len) throws java.io.IOException {
			a.write(bytes, off, len);
			b.write(bytes, off, len);
		}
	}
}
