package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selmetix.qfsdk.QFCashier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyJniHelperTest extends AppTestBase {

	@Test
	public void payOpensCashierAndMapsEachStatusToThePayResultTheGameGets() {
		int[][] codes = { { 0, 1 }, { -2, 2 }, { -305, 3 }, { -3, 4 }, { -1, 5 } };
		for (int[] code : codes) {
			MyJniHelper.pay(7, "G" + code[1], "金币", 6);
			Intent cashier = shadowOf(app).getNextStartedActivity();
			assertEquals(QFCashier.class.getName(), cashier.getComponent().getClassName());
			Intent result = new Intent("com.selmetix.cashier.CASHIER_RESULT");
			result.putExtra("result", "{\"statusCode\":" + code[0] + "}");
			result.putExtra("tradeid", cashier.getStringExtra("tradeid"));
			app.sendBroadcast(result);
			waitFor(() -> gameOutput().contains("payResult(" + code[1] + ", G" + code[1] + ")"));
		}
	}

	@Test
	public void emptyOrderIdOnlyToasts() {
		MyJniHelper.pay(7, "", "金币", 6);
		assertEquals("下单失败，请重新尝试！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
