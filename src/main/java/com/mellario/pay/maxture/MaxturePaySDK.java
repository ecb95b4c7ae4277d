/*
 * Sends billing requests to MaxturePayInterface implementations listed in the asset
 * zmfiles/maxturepay.cfg. Each public entry point first loads that list into a static map keyed by
 * class name; each class is created by reflection and tagged with an operator number. startPay
 * picks an implementation in three stages: the fixed class from MaxturePayEnv, then an operator
 * match from the SIM's IMSI when payinfo starts with "0000#", then the first implementation whose
 * checkPayInfo accepts payinfo. The chosen startPay runs on the UI thread. getMaxtureAbility
 * merges every implementation's ability string, and exitApp hands off to a named implementation.
 */
package com.mellario.pay.maxture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.pay.maxture.interfaces.MaxturePayExit;
import com.mellario.pay.maxture.interfaces.MaxturePayInterface;
import com.mellario.pay.maxture.tools.PayXmlInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class MaxturePaySDK {

	private static final String tag = "[MaxturePaySDK]";
	/** 短代配置文件 **/
	public static final String Maxture_PAYCFGFILE = "zmfiles/maxturepay.cfg";
	/** 短代回调消息标识 **/
	public static final String Action_CallBack = "Maxture_CallBack_";

	// ---------------------------------------------------------------------------------------------
	// 是否已经加载计费方式Map,在首次使用时完成此工作.
	private static boolean inited_EntryMap = false;

	/**
	 * A repeated class name replaces the earlier instance. HashMap iteration order is unspecified,
	 * so when several entries match in startPay, the one used does not follow the file order.
	 */
	private static HashMap<String, MaxturePayInterface> entryMap = new HashMap<String, MaxturePayInterface>();

	/**
	 * 初始化支持的支付方式
	 */
	private static synchronized void initEntryMap(Context con) {
		// The flag is set even when reading fails, so a missing or broken config leaves the map
		// empty for the rest of the process.
		if (!inited_EntryMap) {
			Log.i(tag, "initEntryMap start -> " + con);
			InputStream is = null;
			try {
				is = con.getAssets().open(Maxture_PAYCFGFILE);
				if (is.available() > 0) {
					byte[] buf = new byte[is.available()];
					is.read(buf);
					String str = new String(buf);
					String[] arr = str.split("\n");
					for (String item : arr) {
						String str_item = item.trim();
						Log.i(tag, "initEntryMap str -> " + str_item);

						if (str_item.startsWith("/**")) {
							continue;
						}
						// 每行格式: 运营商#计费类名
						String[] ds = str_item.split("#");
						// For example, "2#com.x.Pay" gives operator 2 and the key com.x.Pay.
						if (ds.length > 1) {
							MaxturePayInterface cpti = getInterface(ds[1]);
							if (null != cpti) {
								// A non-numeric operator throws here, and the catch below ends
								// reading of every remaining line.
								cpti.operators = Integer.parseInt(ds[0]);
								entryMap.put(ds[1], cpti);

								Log.i(tag, "initEntryMap add -> " + ds[1]);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.w(tag, "initEntryMap err ", e);
			} finally {
				// 释放
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			Log.i(tag, "initEntryMap finish, size : " + entryMap.size());
			inited_EntryMap = true;
		}
	}

	/**
	 * 初始化计费
	 * 
	 * @param con
	 * @param clsName
	 *            需要初始化的计费类名
	 */
	public static void initMaxturePay(Context con, String clsName) {
		Log.i(tag, "startPay , initMaxturePay -> " + clsName);
		// ----------------初始化
		initEntryMap(con);

		PayXmlInfo.parseAppInfo(con);

		// 初始化对应的计费方式
		MaxturePayInterface mpi = entryMap.get(clsName);
		// A class name that is not in the map, including null, is skipped without any message.
		if (mpi != null) {
			mpi.initPay(con);
		}
	}

	/**
	 * 获取所有计费方式的能力标识，按位进行或运算合并
	 * 
	 * @param con
	 * @return
	 */
	public static String getMaxtureAbility(Context con) {
		Log.i(tag, "startPay , getMaxtureAbility -> " + con);
		initEntryMap(con);
		StringBuilder value = new StringBuilder();
		// Positions are OR-ed as digits: "101" and "011" give "111". A longer string adds its
		// extra characters, so "1" then "010" gives "110".
		for (String key : entryMap.keySet()) {
			MaxturePayInterface mpi = entryMap.get(key);
			if (mpi != null) {
				String status = mpi.getAbility(con);
				if (status != null) {
					char[] rs = status.toCharArray();
					for (int i = 0; i < rs.length; i++) {
						if (i >= value.length()) {
							value.append(rs[i]);
						} else {
							value.setCharAt(
									i,
									(char) ((value.charAt(i) - '0' | rs[i] - '0') + '0'));
						}
					}
				}
			}
		}
		Log.i(tag, "getMaxtureAbility : " + value.toString());
		return value.toString();
	}

	/**
	 * 启动计费<br>
	 * 
	 * @param con
	 *            上下文
	 * @param payinfo
	 *            计费信息<br>
	 * @param h
	 *            回调Handler
	 */
	public static boolean startPay(final Activity con, final String payinfo,
			final Handler h) {
		Log.i(tag, "startPay , payInfo -> " + payinfo);
		if (con == null || TextUtils.isEmpty(payinfo) || h == null) {
			Log.w(tag, "startPay , param = null");
			return false;
		}
		// ----------------初始化
		initEntryMap(con);

		PayXmlInfo.parseAppInfo(con);

		// ------------------------优先使用固定计费方式，当该方式计费失败时，不使用默认计费方式
		String fixPayCls = MaxturePayEnv.getInstance(con).getPayCls();
		// If the fixed class is configured but absent from the map, the code falls through to the
		// later stages.
		if (!TextUtils.isEmpty(fixPayCls)) {
			Log.i(tag, "startPay by LanucherCls : " + fixPayCls);
			final MaxturePayInterface cpti = entryMap.get(fixPayCls);
			if (cpti != null) {
				// Returns true once the call is posted; the payment result arrives later through
				// the Handler, not through this return value.
				con.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cpti.startPay(con, payinfo, h);
					}

				});
				return true;
			}
		}
		// -------------------------优先使用运营商方式
		if (payinfo.startsWith("0000#")) {
			final TelephonyManager telManager = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = telManager.getSubscriberId();
			int operators = -1;
			// A missing, non-15-digit or non-numeric IMSI skips the operator stage.
			if (imsi != null && imsi.length() == 15
					&& TextUtils.isDigitsOnly(imsi)) {
				// Digits 4–5 are the network code after the three-digit country code. For example,
				// "460011234567890" gives "01" and so operator 2; any code other than 01, 03, 05
				// or 06 gives 1.
				String optNum = imsi.substring(3, 5);
				if ("01".equals(optNum) || "06".equals(optNum)) {
					operators = 2;
				} else if ("03".equals(optNum) || "05".equals(optNum)) {
					operators = 3;
				} else {
					operators = 1;
				}
				for (String key : entryMap.keySet()) {
					final MaxturePayInterface cpti = entryMap.get(key);
					if (cpti != null && cpti.operators == operators) {
						Log.i(tag, "startPay , operators OK -> " + con);
						con.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cpti.startPay(con, payinfo, h);
							}

						});
						return true;
					}
				}
			}
		}
		// -------------------------按计费信息匹配计费方式
		for (String key : entryMap.keySet()) {
			final MaxturePayInterface cpti = entryMap.get(key);
			if (cpti != null && cpti.checkPayInfo(payinfo)) {
				Log.i(tag, "startPay , checkPayInfo OK -> " + con);
				con.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cpti.startPay(con, payinfo, h);
					}

				});
				return true;
			}
		}
		// False when no stage found an implementation, so nothing was started.
		return false;
	}

	/**
	 * 退出程序
	 * 
	 * @param con
	 */
	public static void exitApp(Activity con, String clsName, MaxturePayExit pe) {
		Log.i(tag, "exitApp -> " + clsName);
		initEntryMap(con);
		MaxturePayInterface mpi = entryMap.get(clsName);
		if (mpi != null) {
			mpi.exitApp(con, pe);
		} else if (pe != null) {
			pe.gameExit();
		}
	}

	/**
	 * 获取计费接口的实例
	 * 
	 * @param clsName
	 * @return
	 */
	private static MaxturePayInterface getInterface(String clsName) {
		Log.i(tag, "getInterface1 -> " + clsName);
		MaxturePayInterface icp;
		try {
			// The class needs an accessible no-argument constructor. Any failure, including a
			// class that is not a MaxturePayInterface, returns null, and the config line is
			// skipped.
			Class<?> contentClass = Class.forName(clsName);
			icp = (MaxturePayInterface) contentClass.newInstance();

		} catch (Exception e) {
			Log.w(tag, "getInterface err : ", e);
			icp = null;
		}
		return icp;
	}
}
