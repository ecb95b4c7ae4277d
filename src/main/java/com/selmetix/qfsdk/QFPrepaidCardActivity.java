/*
 * Collects a prepaid card's operator, price, number and password and hands them back to the
 * starting activity as a result. onCreate marks the operator that AppUtils reports and fills the
 * six price labels for it. Clicking an operator cell swaps the label set and clears the price.
 * Clicking a price cell parses its label into ppc_price. onPayClicked checks the inputs against
 * per-operator lengths. Only if every check passes does it return them with RESULT_OK and finish,
 * while onBackClicked returns RESULT_CANCELED. All views, strings and colours are looked up by
 * name at run time through getResId.
 */
package com.selmetix.qfsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetix.qfsdk.utils.AppUtils;

public class QFPrepaidCardActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * The three operator cells, matching ppcTypeIndex 0, 1 and 2 in this order.
	 */
	private RelativeLayout rl_cmcc;
	private RelativeLayout rl_cucc;
	private RelativeLayout rl_ctcc;

	/**
	 * Inner panels of the operator cells. Only onClick changes their selected state; onCreate
	 * leaves them as laid out.
	 */
	private LinearLayout ll_cmcc;
	private LinearLayout ll_cucc;
	private LinearLayout ll_ctcc;

	/**
	 * Six price cells. Set_cutcc drops the listener of cells 5 and 6, and Set_cmcc puts it back.
	 */
	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private RelativeLayout rl_3;
	private RelativeLayout rl_4;
	private RelativeLayout rl_5;
	private RelativeLayout rl_6;

	/**
	 * Unit labels beside cells 5 and 6, hidden while those cells have no price.
	 */
	private TextView text_yuan5;
	private TextView text_yuan6;

	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	private LinearLayout ll_5;
	private LinearLayout ll_6;

	/**
	 * Price labels. onClick parses the chosen one with Integer.parseInt, so every clickable cell
	 * must hold digits only.
	 */
	private TextView text_1;
	private TextView text_2;
	private TextView text_3;
	private TextView text_4;
	private TextView text_5;
	private TextView text_6;

	private EditText ppcNo;
	private EditText ppcPwd;

	/**
	 * Operator index. It indexes ppc_no_lengths and ppc_pwd_lengths, so it must stay within 0 to
	 * 2.
	 */
	private int ppcTypeIndex = 0;
	private int priceIndex = 0;
	/**
	 * Stays 0 until a price cell is clicked. Switching operator resets it to 0.
	 */
	private int ppc_price = 0;

	private int[] cmccPrices = new int[]{10, 20, 30, 50, 100, 300};
	private int[] cucc_ctccPrices = new int[]{20, 30, 50, 100};
	private int SelectPrice;

	// expected card number / password lengths, indexed by ppcTypeIndex
	private int[] ppc_no_lengths = new int[]{17, 15, 19};
	private int[] ppc_pwd_lengths = new int[]{18, 19, 18};

	Spinner spinner1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen is flagged before super.onCreate. The no-title feature must be requested
		// before setContentView, or Android throws.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Orientation comes from the isPortrait extra and defaults to portrait when the extra is
		// absent.
		boolean isportrait = getIntent().getBooleanExtra("isPortrait", true);
		if (isportrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(getResId("layout", "qf_prepaid_card"));
		rl_cmcc = (RelativeLayout) findViewById(getResId("id", "rl_cmcc"));
		rl_cmcc.setOnClickListener(this);
		rl_cucc = (RelativeLayout) findViewById(getResId("id", "rl_cucc"));
		rl_cucc.setOnClickListener(this);
		rl_ctcc = (RelativeLayout) findViewById(getResId("id", "rl_ctcc"));
		rl_ctcc.setOnClickListener(this);

		ll_cmcc = (LinearLayout) findViewById(getResId("id", "ll_cmcc"));
		ll_cucc = (LinearLayout) findViewById(getResId("id", "ll_cucc"));
		ll_ctcc = (LinearLayout) findViewById(getResId("id", "ll_ctcc"));

		ll_1 = (LinearLayout) findViewById(getResId("id", "ll_1"));
		ll_2 = (LinearLayout) findViewById(getResId("id", "ll_2"));
		ll_3 = (LinearLayout) findViewById(getResId("id", "ll_3"));
		ll_4 = (LinearLayout) findViewById(getResId("id", "ll_4"));
		ll_5 = (LinearLayout) findViewById(getResId("id", "ll_5"));
		ll_6 = (LinearLayout) findViewById(getResId("id", "ll_6"));

		rl_1 = (RelativeLayout) findViewById(getResId("id", "rl_1"));
		rl_1.setOnClickListener(this);
		rl_2 = (RelativeLayout) findViewById(getResId("id", "rl_2"));
		rl_2.setOnClickListener(this);
		rl_3 = (RelativeLayout) findViewById(getResId("id", "rl_3"));
		rl_3.setOnClickListener(this);
		rl_4 = (RelativeLayout) findViewById(getResId("id", "rl_4"));
		rl_4.setOnClickListener(this);
		rl_5 = (RelativeLayout) findViewById(getResId("id", "rl_5"));
		rl_5.setOnClickListener(this);
		rl_6 = (RelativeLayout) findViewById(getResId("id", "rl_6"));
		rl_6.setOnClickListener(this);

		text_1 = (TextView) findViewById(getResId("id", "text_1"));
		text_2 = (TextView) findViewById(getResId("id", "text_2"));
		text_3 = (TextView) findViewById(getResId("id", "text_3"));
		text_4 = (TextView) findViewById(getResId("id", "text_4"));
		text_5 = (TextView) findViewById(getResId("id", "text_5"));
		text_6 = (TextView) findViewById(getResId("id", "text_6"));

		text_yuan5 = (TextView) findViewById(getResId("id", "text_yuan5"));
		text_yuan6 = (TextView) findViewById(getResId("id", "text_yuan6"));

		ppcNo = (EditText) findViewById(getResId("id", "qf_ppc_no"));
		// Both input fields also send clicks to onClick, where no branch matches them, so those
		// clicks change nothing.
		ppcNo.setOnClickListener(this);
		ppcNo.setOnEditorActionListener(this);
		ppcPwd = (EditText) findViewById(getResId("id", "qf_ppc_pwd"));
		ppcPwd.setOnClickListener(this);
		ppcPwd.setOnEditorActionListener(this);

		int optype = AppUtils.getOperatorType(this);
		getString(getResId("string", "qf_yuan"));

		// For a value outside 0 to 2 no case runs: no operator is marked, ppcTypeIndex stays 0,
		// and the labels keep their layout text.
		switch (optype) {
			case 0:
				rl_cmcc.setSelected(true);
				rl_cucc.setSelected(false);
				rl_ctcc.setSelected(false);
				ppcTypeIndex = optype;
				Set_cmcc();
				break;
			case 1:
				rl_cucc.setSelected(true);
				rl_cmcc.setSelected(false);
				rl_ctcc.setSelected(false);
				ppcTypeIndex = optype;
				Set_cutcc();
				break;
			case 2:
				rl_ctcc.setSelected(true);
				rl_cucc.setSelected(false);
				rl_cmcc.setSelected(false);
				ppcTypeIndex = optype;
				Set_cutcc();
				break;
		}
	}

	public void onPPCTypeClicked(View v) {
		openContextMenu(v);
	}

	public void onPPCPriceClicked(View v) {
		openContextMenu(v);
	}

	/**
	 * Finishes with no result data, so the caller sees only the cancel code.
	 */
	public void onBackClicked(View v) {
		setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	public void onPayClicked(View v) {
		// Checks run in this order and stop at the first failure: empty number, wrong number
		// length, empty password, wrong password length, no price. Lengths are taken after
		// trimming. For example, operator 1 needs a 15-character number and a 19-character password.
		if (ppcNo.getText().toString().trim().length() == 0) {
			ppcNo.requestFocus();
			Toast.makeText(this, getResId("string", "qf_msg_empty_ppc_no"), Toast.LENGTH_SHORT).show();
			return;
		} else if (ppcNo.getText().toString().trim().length() != ppc_no_lengths[ppcTypeIndex]) {
			ppcNo.requestFocus();
			Toast.makeText(this, getResId("string", "qf_msg_wrong_ppc_no"), Toast.LENGTH_SHORT).show();
			return;
		} else if (ppcPwd.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getResId("string", "qf_msg_empty_ppc_pwd"), Toast.LENGTH_SHORT).show();
			ppcPwd.requestFocus();
			return;
		} else if (ppcPwd.getText().toString().trim().length() != ppc_pwd_lengths[ppcTypeIndex]) {
			ppcPwd.requestFocus();
			Toast.makeText(this, getResId("string", "qf_msg_wrong_ppc_pwd"), Toast.LENGTH_SHORT).show();
			return;
		} else if (ppc_price == 0) {
			Toast.makeText(this, getResId("string", "qf_msg_empty_ppc_price"), Toast.LENGTH_SHORT).show();
			return;
		}

		// Number and password are sent trimmed, as their lengths were checked.
		Intent intent = new Intent();
		// ppc_type carries the operator index 0 to 2, and ppc_price the integer parsed from the
		// chosen label, such as 50.
		intent.putExtra("ppc_type", ppcTypeIndex);
		intent.putExtra("ppc_price", ppc_price);
		intent.putExtra("ppc_no", ppcNo.getText().toString().trim());
		intent.putExtra("ppc_pwd", ppcPwd.getText().toString().trim());
		// The trade id is copied unchanged from the starting intent, and it is null when that
		// extra was absent.
		intent.putExtra("tradeid", getIntent().getStringExtra("tradeid"));
		// The caller receives these extras only if it started this activity for a result.
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click. Operator cells swap the price table and clear
		// ppc_price, and price cells set ppc_price from their own label.
		int vid = v.getId();
		// Branches are tested in order and only the first match runs. A view whose id matches none
		// of them is ignored.
		if (vid == getResId("id", "rl_cmcc")) {
			rl_cmcc.setSelected(true);
			ll_cmcc.setSelected(true);
			rl_cucc.setSelected(false);
			ll_cucc.setSelected(false);
			rl_ctcc.setSelected(false);
			ll_ctcc.setSelected(false);
			ppcTypeIndex = 0;
			ppc_price = 0;
			Set_cmcc();
		} else if (vid == getResId("id", "rl_cucc")) {
			rl_cucc.setSelected(true);
			ll_cucc.setSelected(true);
			rl_cmcc.setSelected(false);
			ll_cmcc.setSelected(false);
			rl_ctcc.setSelected(false);
			ll_ctcc.setSelected(false);
			// Operators 1 and 2 share Set_cutcc, so both show the same four prices, 20 to 100.
			ppcTypeIndex = 1;
			ppc_price = 0;
			Set_cutcc();
		} else if (vid == getResId("id", "rl_ctcc")) {
			rl_ctcc.setSelected(true);
			ll_ctcc.setSelected(true);
			rl_cucc.setSelected(false);
			ll_cucc.setSelected(false);
			rl_cmcc.setSelected(false);
			ll_cmcc.setSelected(false);
			ppcTypeIndex = 2;
			ppc_price = 0;
			Set_cutcc();
		} else if (vid == getResId("id", "rl_1")) {
			rl_1.setSelected(true);
			ll_1.setSelected(true);
			rl_2.setSelected(false);
			ll_2.setSelected(false);
			rl_3.setSelected(false);
			ll_3.setSelected(false);
			rl_4.setSelected(false);
			ll_4.setSelected(false);
			rl_5.setSelected(false);
			ll_5.setSelected(false);
			rl_6.setSelected(false);
			ll_6.setSelected(false);
			// Example: under operator 1 text_1 reads 20, so this sets ppc_price to 20; under
			// operator 0 it reads 10 instead.
			ppc_price = Integer.parseInt(text_1.getText().toString());
		} else if (vid == getResId("id", "rl_2")) {
			rl_2.setSelected(true);
			ll_2.setSelected(true);
			rl_1.setSelected(false);
			ll_1.setSelected(false);
			rl_3.setSelected(false);
			ll_3.setSelected(false);
			rl_4.setSelected(false);
			ll_4.setSelected(false);
			rl_5.setSelected(false);
			ll_5.setSelected(false);
			rl_6.setSelected(false);
			ll_6.setSelected(false);
			ppc_price = Integer.parseInt(text_2.getText().toString());
		} else if (vid == getResId("id", "rl_3")) {
			rl_3.setSelected(true);
			ll_3.setSelected(true);
			rl_1.setSelected(false);
			ll_1.setSelected(false);
			rl_2.setSelected(false);
			ll_2.setSelected(false);
			rl_4.setSelected(false);
			ll_4.setSelected(false);
			rl_5.setSelected(false);
			ll_5.setSelected(false);
			rl_6.setSelected(false);
			ll_6.setSelected(false);
			ppc_price = Integer.parseInt(text_3.getText().toString());
		} else if (vid == getResId("id", "rl_4")) {
			rl_4.setSelected(true);
			ll_4.setSelected(true);
			rl_1.setSelected(false);
			ll_1.setSelected(false);
			rl_2.setSelected(false);
			ll_2.setSelected(false);
			rl_3.setSelected(false);
			ll_3.setSelected(false);
			rl_5.setSelected(false);
			ll_5.setSelected(false);
			rl_6.setSelected(false);
			ll_6.setSelected(false);
			ppc_price = Integer.parseInt(text_4.getText().toString());
		} else if (vid == getResId("id", "rl_5")) {
			rl_5.setSelected(true);
			ll_5.setSelected(true);
			rl_1.setSelected(false);
			ll_1.setSelected(false);
			rl_2.setSelected(false);
			ll_2.setSelected(false);
			rl_3.setSelected(false);
			ll_3.setSelected(false);
			rl_4.setSelected(false);
			ll_4.setSelected(false);
			rl_6.setSelected(false);
			ll_6.setSelected(false);
			// After Set_cutcc has run, this cell has no listener, so the emptied text_5 is not
			// parsed here.
			ppc_price = Integer.parseInt(text_5.getText().toString());
		} else if (vid == getResId("id", "rl_6")) {
			rl_6.setSelected(true);
			ll_6.setSelected(true);
			rl_1.setSelected(false);
			ll_1.setSelected(false);
			rl_2.setSelected(false);
			ll_2.setSelected(false);
			rl_3.setSelected(false);
			ll_3.setSelected(false);
			rl_4.setSelected(false);
			ll_4.setSelected(false);
			rl_5.setSelected(false);
			ll_5.setSelected(false);
			ppc_price = Integer.parseInt(text_6.getText().toString());
		}
	}

	/**
	 * Shows the four prices used by operators 1 and 2, and turns cells 5 and 6 into blank grey
	 * cells that take no clicks.
	 */
	private void Set_cutcc() {
		text_1.setText("20");
		text_2.setText("30");
		text_3.setText("50");
		text_4.setText("100");
		text_5.setText("");
		text_6.setText("");
		// Removing the listener keeps the empty label away from Integer.parseInt, which would
		// throw NumberFormatException on it.
		rl_5.setOnClickListener(null);
		// Plain colours replace the drawables that Set_cmcc sets, and they stay until Set_cmcc
		// runs again.
		ll_5.setBackgroundResource(getResId("color", "qf_ppc_back_grey"));
		rl_5.setBackgroundResource(getResId("color", "qf_ppc_white"));

		rl_6.setOnClickListener(null);
		ll_6.setBackgroundResource(getResId("color", "qf_ppc_back_grey"));
		rl_6.setBackgroundResource(getResId("color", "qf_ppc_white"));

		text_yuan5.setVisibility(TextView.INVISIBLE);
		text_yuan6.setVisibility(TextView.INVISIBLE);

	}

	/**
	 * Restores all six prices for operator 0 and undoes what Set_cutcc did to cells 5 and 6: their
	 * listener, backgrounds and unit labels.
	 */
	private void Set_cmcc() {
		text_1.setText("10");
		text_2.setText("20");
		text_3.setText("30");
		text_4.setText("50");
		text_5.setText("100");
		text_6.setText("300");
		// The listener has to be set again here, since an earlier switch to operator 1 or 2 may
		// have cleared it.
		rl_5.setOnClickListener(this);
		ll_5.setBackgroundResource(getResId("drawable", "qf_ppc_back_color2"));
		rl_5.setBackgroundResource(getResId("drawable", "qf_ppc_back_color"));

		rl_6.setOnClickListener(this);
		ll_6.setBackgroundResource(getResId("drawable", "qf_ppc_back_color2"));
		rl_6.setBackgroundResource(getResId("drawable", "qf_ppc_back_color"));

		text_yuan5.setVisibility(TextView.VISIBLE);
		text_yuan6.setVisibility(TextView.VISIBLE);

	}

	/**
	 * Looks up a resource by type and name in this app's package. getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private int getResId(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * Returns false for every action, so no editor action is consumed and the default handling
	 * goes on.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			default:
				return false;
		}
	}

}
