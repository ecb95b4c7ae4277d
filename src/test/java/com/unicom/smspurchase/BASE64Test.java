/*
 * Checks a Base64 variant whose alphabet ends in '.' and '/'. Bytes 0xfb 0xff 0xbf give the groups
 * 62, 63, 62, 63, which encode to "././" and decode back. '=' padding matches the standard, and
 * '+' makes decode throw.
 */
package com.unicom.smspurchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BASE64Test {

	@Test
	public void alphabetUsesDotAndSlashAndPadsLikeStandard() {
		byte[] bytes = { (byte) 0xfb, (byte) 0xff, (byte) 0xbf };
		assertEquals("././", BASE64.encode(bytes));
		assertArrayEquals(bytes, BASE64.decode("././"));
		assertEquals("TQ==", BASE64.encode(new byte[] { 0x4d }));
		assertArrayEquals("Ma".getBytes(), BASE64.decode("TWE="));
	}

	@Test(expected = RuntimeException.class)
	public void decodeRejectsPlus() {
		BASE64.decode("ab+c");
	}
}
