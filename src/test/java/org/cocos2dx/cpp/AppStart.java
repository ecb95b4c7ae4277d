/*
 * Follows one purchase from MyJniHelper.pay to the payResult line in the game output. The cashier
 * opened for ORDER-1 is left with back only after its ways have loaded, and the game must then get
 * status 2 for that order. The printed lines show the app class and the cashier's texts.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;

import com.selmetix.qfsdk.QFCashier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): the app starts, the game buys one item, the player looks at the
 * cashier and leaves it with back. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		System.out.println("app: started " + app.getClass().getName());
		MyJniHelper.pay(1, "ORDER-1", "金币", 6);
		QFCashier cashier = openStarted(app);
		waitFor(() -> texts(cashier).contains("支付宝"));
		System.out.println("cashier: " + texts(cashier));
		cashier.onBackPressed();
		waitFor(() -> gameOutput().contains("payResult("));
		assertTrue(gameOutput().contains("game: payResult(2, ORDER-1)"));
	}
}
