/*
 * Checks the prepaid card form on its own. The operator cells swap the six price cells, and pay
 * refuses incomplete or wrong input with a toast. A complete card comes back as the activity
 * result, with the "T1" tradeid the form was started with.
 */
package com.selmetix.qfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QFPrepaidCardActivityTest {

	/**
	 * The form is built at field initialisation, and JUnit makes a new instance for each test, so
	 * every test gets a fresh form.
	 */
	private QFPrepaidCardActivity form = Robolectric.buildActivity(QFPrepaidCardActivity.class,
			new Intent().putExtra("tradeid", "T1")).setup().get();

	private View view(String id) {
		return form.findViewById(form.getResources().getIdentifier(id, "id", form.getPackageName()));
	}

	/**
	 * Joins text_1 to text_6, each followed by a comma, so empty cells show up as bare commas;
	 * four prices give "20,30,50,100,,,".
	 */
	private String prices() {
		StringBuilder all = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			all.append(((TextView) view("text_" + i)).getText()).append(',');
		}
		return all.toString();
	}

	@Test
	public void operatorCellsSwitchThePriceTable() {
		view("rl_cmcc").performClick();
		assertEquals("10,20,30,50,100,300,", prices());
		assertEquals(View.VISIBLE, view("text_yuan6").getVisibility());
		// Under rl_ctcc only four prices exist, so the yuan label of an empty cell is hidden and
		// rl_6 loses its click listener.
		view("rl_ctcc").performClick();
		assertTrue(view("rl_ctcc").isSelected());
		assertFalse(view("rl_cmcc").isSelected());
		assertEquals("20,30,50,100,,,", prices());
		assertEquals(View.INVISIBLE, view("text_yuan5").getVisibility());
		assertFalse(view("rl_6").hasOnClickListeners());
		view("rl_cucc").performClick();
		assertEquals("20,30,50,100,,,", prices());
	}

	@Test
	public void emptyOrWrongFieldsAreRefused() {
		// Each call fills in one more field, so the toasts follow the order of the checks: card
		// number present, its length, password, then denomination. None of them finishes the form
		// or sets a result.
		form.onPayClicked(null);
		assertEquals(form.getString(form.getResources().getIdentifier("qf_msg_empty_ppc_no", "string",
				form.getPackageName())), ShadowToast.getTextOfLatestToast());
		view("rl_cmcc").performClick();
		((EditText) view("qf_ppc_no")).setText("123");
		form.onPayClicked(null);
		assertEquals("充值卡卡号长度不正确", ShadowToast.getTextOfLatestToast());
		((EditText) view("qf_ppc_no")).setText("12345678901234567");
		form.onPayClicked(null);
		assertEquals("请输入充值卡密码", ShadowToast.getTextOfLatestToast());
		((EditText) view("qf_ppc_pwd")).setText("123456789012345678");
		form.onPayClicked(null);
		assertEquals("请选择充值卡面额", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getResultIntent());
	}

	@Test
	public void cardOfTheOperatorsLengthsIsReturned() {
		// The price picked under rl_ctcc is dropped by switching to rl_cmcc, hence the
		// denomination toast. rl_6 under rl_cmcc is the sixth price, 300.
		view("rl_ctcc").performClick();
		view("rl_4").performClick();
		view("rl_cmcc").performClick();
		((EditText) view("qf_ppc_no")).setText(" 12345678901234567 ");
		((EditText) view("qf_ppc_pwd")).setText("123456789012345678 ");
		form.onPayClicked(null);
		assertEquals("请选择充值卡面额", ShadowToast.getTextOfLatestToast());
		view("rl_6").performClick();
		form.onPayClicked(null);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Intent data = shadowOf(form).getResultIntent();
		assertEquals(0, data.getIntExtra("ppc_type", -1));
		assertEquals(300, data.getIntExtra("ppc_price", -1));
		assertEquals("12345678901234567", data.getStringExtra("ppc_no"));
		assertEquals("123456789012345678", data.getStringExtra("ppc_pwd"));
		assertEquals("T1", data.getStringExtra("tradeid"));
	}
}
