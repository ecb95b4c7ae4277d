/*
 * Gives Java callers public static wrappers around private native methods bound from the
 * unicompurcore library. Most wrappers pass their argument straight through. Others decode Base64
 * arguments or encode native results with BASE64 and its '.' alphabet, or write a decoded payload
 * into the app's files directory. No state is kept on the Java side.
 */
package com.unicom.smspurchase;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class PurSecurityIF {
	
	
	static {

		// This runs once, when the class initializes. If the library cannot load, initialization
		// fails and none of the methods here can be used.
		System.loadLibrary("unicompurcore");
		
	}
	private static native String getNDKVer();	
	private static native String getDataFormat(String SMSmessage);
	private static native boolean createRSAKeys();
	
	private static native boolean checkServerCert(String localhost_cert);
	
	private static native String signByChannel(String message);
	private static native byte[] signByUserCert(byte[] message);	
	private static native byte[] decryptByUserCert(byte[] encryptedBinary);
	private static native byte[] decryptByRSAPrivateKey(byte[] encryptedBinary);	
	private static native byte[] encryptByServerPubKey(byte[] message);
	private static native String printFinger();
	private static native String getSmsVerCode(String appid,String notifyurl,String transid,String payamount);
	private static native boolean veriSignServer(byte[] message,byte[] signatureBase64Str);
	private static native byte[] getRSAPublicKey();
	
	private static native boolean SignMd5Check(String signatureBase64Str,String md5);
	
	
	public static String getKerVersion(){
		
		return PurSecurityIF.getNDKVer();
	}
	/**
	 * An empty string returns a fixed message without calling native code. A null argument throws
	 * NullPointerException at equals.
	 */
	public static String getRequestDataFormat(String SMSmessage){
		if(SMSmessage.equals("")){
			return "SMSmessage is null";
		}
		else{
		    String str = PurSecurityIF.getDataFormat(SMSmessage);
		    return str;
		}
	}
	public static boolean createNewKeys(){
		
		return PurSecurityIF.createRSAKeys();
			
	}	
	/**
	 * Null or empty input returns false without reaching native code.
	 */
	public static boolean checkHttpsServer(String strCertBase64){
		
		  if (strCertBase64==null||strCertBase64.equals(""))
		  	return false;
			return PurSecurityIF.checkServerCert(strCertBase64);
	}	
	
	public static String getSignByChannel(String message){
			
		return PurSecurityIF.signByChannel(message);
	}
	
	
	public static byte[] getsignByUserCert(byte[] message){
		
		return PurSecurityIF.signByUserCert( message);
		
		
	}
	
	/**
	 * The argument goes through BASE64.decode, so it must use that class's alphabet and contain
	 * complete four-character groups.
	 */
	public static byte[] getdecryptByUserCert(String encryptedBinaryBase64Str){
		
		return PurSecurityIF.decryptByUserCert(BASE64.decode(encryptedBinaryBase64Str));
		
	}
	
	public static String firstTimeRSAdecrypt(byte[] encryptedBinary){
		byte[] decryptedBinary = PurSecurityIF.decryptByRSAPrivateKey(encryptedBinary);
		System.out.println("publickey encrypt: "+decryptedBinary);
		// The bytes become a String using the platform default charset.
		String FirBinary = new String(decryptedBinary);
		
		return FirBinary;
		
	}
	
	public static String getprintFinger(){
		
		return PurSecurityIF.printFinger();
		
	}
	
	/**
	 * Null input returns null. Otherwise the native result is turned into text with BASE64.encode.
	 */
	public static String getEncryptDataByServerKey(byte[] message) {
		if(message != null && !message.equals("")){
		byte[] encryptedBinary = null;
		encryptedBinary = PurSecurityIF.encryptByServerPubKey(message);
		System.out.println("返回来byte了么"+encryptedBinary);
		String encryptedBinaryBase64Str = BASE64.encode(encryptedBinary);
		System.out.println("publickey encrypt: "+encryptedBinaryBase64Str);
			return encryptedBinaryBase64Str;
		}
			return null;
		
	}
	/**
	 * Returns 0 on success and 1 if any exception occurs while writing the file. Decoding runs
	 * before the try, so a malformed string throws instead of returning 1.
	 */
	public static int saveUserCertification(Context context,String UserCertBinStr){
		int type = 0; 
		byte[] UserCertBinStr_bin = BASE64.decode(UserCertBinStr);
		String path = context.getFilesDir().getPath();
		try {
			 File f = new File(path+"/uniuserfile.tmp");
			 // Deleting and then recreating the file means each save fully replaces the earlier
			 // content.
			 if(f.exists()){
				 f.delete();
			 }
			 f.createNewFile();
			 FileOutputStream out = new FileOutputStream(f);
			 // Writes in 1024-byte chunks: 2500 bytes go out as 1024, 1024 and then 452 when i =
			 // 2048. Exactly 1024 bytes go out in one write, and an empty array leaves an empty
			 // file.
			 for(int i = 0; i < UserCertBinStr_bin.length; ) {
				 if(i+1024 >= UserCertBinStr_bin.length){
					 out.write(UserCertBinStr_bin, i,UserCertBinStr_bin.length-i) ;
					 break;
				 }else{
					 out.write(UserCertBinStr_bin,i,1024) ; 
				 }
				 i=i+1024;
			 }
			 out.close();
		} catch (Exception e) {
			 
			e.printStackTrace();
			type = 1;
		}
		
		return type;
	}
	
	
	/**
	 * The native result must be at least 74 characters long. Characters 2–33 and 34–73 are logged
	 * separately, and the full result is returned unchanged.
	 */
	public static String SmsVerCode(String appid,String notifyurl,String transid,String payamount){
		String result = PurSecurityIF.getSmsVerCode(appid, notifyurl, transid, payamount);
		Log.e("result", result);
		Log.e("result", String.valueOf(result.length()));
		String UUIDstr = result.substring(2,34);
		Log.e("生成的UUUID", String.valueOf(UUIDstr));
		String sha1 = result.substring(34,74);
		Log.e("40位sha1的加密字符窜", String.valueOf(sha1));
		
		return result;
	}
	
	public static boolean getSignMd5Check(String signatureBase64Str,String md5){
		
		return PurSecurityIF.SignMd5Check(signatureBase64Str, md5);
	}
	
	public static boolean getveriSignServer(String message,String signatureBase64Str){
		boolean ret = false;
		try {
			// The message is passed as its UTF-8 bytes and the signature is decoded from Base64.
			// If the encoding lookup throws, the method returns false.
			ret = PurSecurityIF.veriSignServer(message.getBytes("utf-8"),BASE64.decode(signatureBase64Str));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret; 
	}
	
	public static String byte2HexString(byte []b)   
	 {   
	   // Gives two lowercase hex digits per byte, high nibble first. Masking with 0xF after the
	   // sign-extending shift turns byte -1 into "ff", and 0x0A becomes "0a".
	   StringBuilder sb = new StringBuilder(b.length << 1);   
	      
	     for (int i = 0; i < b.length; i++) {   
	         sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16));   
	         sb.append(Character.forDigit(b[i] & 0xF, 16));   
	     }   
	  return sb.toString();   
	 }
	
	public static byte[] RSAPublicKey(){
		
		// Returns the native bytes directly, without Base64 encoding.
		return PurSecurityIF.getRSAPublicKey();
	}
	
	
	
	
}
