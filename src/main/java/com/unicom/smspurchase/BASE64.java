/*
 * Converts between bytes and Base64 text whose alphabet uses '.' for value 62 where the usual
 * alphabet has '+'. encode packs each three input bytes into four characters through the alphabet
 * table and pads a short tail with '='. decode gathers the bytes that decodeTo writes, and
 * decodeTo maps each character back through sixBitValue. No mutable state is shared, so the
 * methods can be called in any order.
 */
package com.unicom.smspurchase;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BASE64 {
	/**
	 * The index of each character is its six-bit value: 0–25 upper case, 26–51 lower case, 52–61
	 * digits, 62 '.', 63 '/'. sixBitValue must stay the exact inverse of this table.
	 */
	private static final char[] alphabet = 
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789./"
        .toCharArray();
	
	/**
	 * Worked values: 'a' gives 97-97+26 = 26 and '5' gives 53-48+52 = 57. '=' yields 0, so padding
	 * adds no bits.
	 */
	private static int sixBitValue(char c) {
        int code = c;
        if (code >= 65 && code <= 90) { // 'A' .. 'Z' //
            return (code - 65);
        } else if (code >= 97 && code <= 122) { // 'a' .. 'z' //
            return (code - 97) + 26;
        } else if (code >= 48 && code <= 57) { // '0' .. '9' //
            return (code - 48) + 26 + 26;
        } else {
            switch (code) {
                case 47:  // '/' //
                    return 63;
                case 46:  // '.' //
                    return 62;
                case 61:  // '=' //
                    return 0;
                default:
                    Log.e("unexpected code: ", c+"");
                    throw new RuntimeException ("unexpected code: " + c);
            }
        }
    }
	private static void 
		decodeTo (String s, OutputStream out) throws IOException 
	    {
	        int i = 0, len = s.length ();
	
	        for (;;) {
	            // Whitespace and control characters are skipped only between four-character
	            // groups; after skipping, a whole group must remain or charAt throws.
	            while (i < len && s.charAt (i) <= ' ')
		    	i++;
	            if (i == len)
		    	break;
	            // For "QQ==" each 'Q' is 16, so tri is (16<<18)+(16<<12) = 4259840. Its top byte,
	            // 65, is written, and then the '=' in the third position ends the loop.
	            int tri =
		    	(sixBitValue (s.charAt (i)) << 18)
		      + (sixBitValue (s.charAt (i+1)) << 12)
		      + (sixBitValue (s.charAt (i+2)) << 6)
		      + (sixBitValue (s.charAt (i+3)));
	            out.write ((tri >> 16) & 255);
	            if (s.charAt (i+2) == '=')
		    	break;
	            out.write ((tri >> 8) & 255);
	            if (s.charAt (i+3) == '=')
		    	break;
	            out.write (tri & 255);
	            i += 4;
	        }
	    }
		  /** BASE64 -> bytes */
	public static byte[] decode (String s) {
	        ByteArrayOutputStream bos =
		    new ByteArrayOutputStream ();
	        try {
		    decodeTo (s, bos);
	        } catch (IOException e) {
		    // Cannot happen //
		    throw new RuntimeException ();
	        }
	        byte[] decodedBytes = bos.toByteArray();
	        try {
		    bos.close();
	        } catch (IOException ex) {
		    System.err.println ("Error while decoding BASE64: " + ex.toString());
	        }
	        return decodedBytes;
	    }
	 /** bytes -> BASE64 */
	public static String encode (byte[] d) {
		int len = d.length;
	    int off = 0;
	    int end = len - 3;
	    int i = 0;
	    int chars = 0;
	    StringBuffer out = new StringBuffer((len*3)/2);

	    // Only full three-byte groups are handled here. With len = 5, end is 2, so the loop runs
	    // once and leaves i = 3 for the tail.
	    while (i <= end) {
	        int d0 = d[off++]&0xff;
	        int d1 = d[off++]&0xff;
	        int d2 = d[off++]&0xff;
	        int val = d0<<16|d1<<8|d2;
	        out.append(alphabet[val>>18&0x3f] );
	        out.append(alphabet[val>>12&0x3f] );
	        out.append(alphabet[val>>6&0x3f] );
	        out.append(alphabet[val&0x3f] );
	        i += 3;
	        if (chars++ >= 14) {
	            chars = 0;
	        }
	    }
	    // A two-byte remainder gives three characters plus '=', and a one-byte remainder gives two
	    // plus "=". An empty array matches neither branch and yields "".
	    if (i == len + 0 - 2) {
	        int d0 = d[off++]&0xff;
	        int d1 = d[off]&0xff;
	        int val = d0<<16 | d1<<8;
	        out.append( alphabet[val>>18&0x3f] );
	        out.append( alphabet[val>>12&0x3f] );
	        out.append( alphabet[val>>6&0x3f] );
	        out.append( '=' );
	    } else if (i == len + 0 - 1) {
	        int d0 = d[off]&0xff;
	        int val = d0<<16;
	        out.append( alphabet[val>>18&0x3f] );
	        out.append( alphabet[val>>12&0x3f] );
	        out.append("==");
	    }
	    return out.toString();
	}
}
