/*
 * Key listener that limits an input field to the digits 0 to 9 and asks for a numeric keyboard.
 * The Activity argument is ignored.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * 只接受数字的输入
 */
final class NumericKeyListener extends NumberKeyListener {
	private static final char[] DIGITS = "0123456789".toCharArray();

	NumericKeyListener(Activity activity) {
	}

	@Override
	protected char[] getAcceptedChars() {
		return DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
