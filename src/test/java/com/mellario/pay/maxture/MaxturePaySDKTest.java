/*
 * Robolectric tests for MaxturePaySDK configured with UnicomWoPay, using the app and telephony
 * shadows from AppTestBase. The Handler only records each result's what code, so tests wait on the
 * list's size.
 */
package com.mellario.pay.maxture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.pay.maxture.interfaces.MaxturePayExit;
import com.mellario.pay.maxture.tools.PayXmlInfo;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxturePaySDKTest extends AppTestBase {
	private static final String UNICOM = "com.mellario.pay.maxture.UnicomWoPay";
	private final List<Integer> codes = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};

	@Test
	public void initAndAbilityComeFromTheConfiguredPayClass() {
		PayXmlInfo.appName = "";
		MaxturePaySDK.initMaxturePay(app, UNICOM);
		assertEquals("lybn", PayXmlInfo.appName);
		// The default test SIM makes the ability "1". Switching the operator to 46000 makes
		// getOperatorType return 0 and the ability "0".
		assertEquals("1", MaxturePaySDK.getMaxtureAbility(app));
		shadowOf(telephony).setSimOperator("46000");
		assertEquals("0", MaxturePaySDK.getMaxtureAbility(app));
	}

	@Test
	public void startPayPicksTheClassByOperatorOrByPayInfo() {
		MaxturePayEnv.getInstance(app).initEnv();
		assertNull(MaxturePayEnv.getInstance(app).getPayCls());
		assertEquals("org.cocos2dx.cpp.AppActivity", MaxturePayEnv.getInstance(app).getLanucherActivity());

		assertFalse(MaxturePaySDK.startPay(app, "", handler));
		// Six fields with the 0000# prefix strip to five, so the string is accepted. Without a
		// subscriber id the answer arrives as code 1004.
		assertTrue(MaxturePaySDK.startPay(app, "0000#CODE#10655000#4000000000#51#金币", handler));
		waitFor(() -> codes.size() == 1);
		assertEquals(1004, (int) codes.get(0));

		shadowOf(telephony).setSubscriberId("460001234567890");
		assertTrue(MaxturePaySDK.startPay(app, "0000#CODE#10655000#4000000000#51#金币", handler));
		waitFor(() -> codes.size() == 2);
		// Only two fields remain after the prefix, so checkPayInfo rejects the string.
		assertFalse(MaxturePaySDK.startPay(app, "0000#CODE#51", handler));
	}

	@Test
	public void exitAppCallsGameExitThroughTheClassOrDirectly() {
		final int[] exits = { 0 };
		MaxturePayExit exit = new MaxturePayExit() {
			@Override
			public void gameExit() {
				exits[0]++;
			}
		};
		MaxturePaySDK.exitApp(app, UNICOM, exit);
		MaxturePaySDK.exitApp(app, "no.such.PayClass", exit);
		// gameExit runs once through the configured class and once for an unknown class name.
		assertEquals(2, exits[0]);
	}
}
