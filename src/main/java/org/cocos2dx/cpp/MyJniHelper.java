/*
 * Static bridge that lets native code reach Android services: social sharing, in-app payment,
 * analytics events, downloaded-file housekeeping (MD5 check, delete, APK install) and device and
 * network details. init stores an Activity and a Context in static fields that almost every other
 * method reads, so it must run before anything else. Share and payment outcomes go back to native
 * code through the two native static methods onShareSuccess and payResult. Device identity is
 * gathered by getDeviceInfos, which uses getDeviceIds, which in turn falls back to getIMEI and a
 * UUID kept in a file on external storage.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.selmetix.qfsdk.QFSDK;
import com.selmetix.qfsdk.transaction.QFPay;
import com.selmetix.qfsdk.transaction.QFPayCallback;
import com.selmetix.qfsdk.transaction.QFPayResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Every member is static, so the class holds one process-wide state that all callers share.
 */
public class MyJniHelper {
	/**
	 * Set only by init; toasts, analytics and system-service lookups read it, so those calls throw
	 * a NullPointerException until init has run.
	 */
	public static Context context = null;
	public static String TAG = MyJniHelper.class.getSimpleName();
	/**
	 * Gates the extra Log.e output in pay, getSystemTimeOfNow and the analytics wrappers.
	 */
	public static Boolean IS_DEBUG = false;

	/**
	 * Set only by init; the share, install, resolution, version and package methods read it and
	 * fail while it is still null.
	 */
	static Activity activity;

	public static void login() {
	}

	public static void logOut() {
	}

	/**
	 * 是否已分享过短信, 由 resetShareWithSMSState 重置
	 */
	public static boolean isSharedWithSMS = false;

	/**
	 * Leaves the flag false whatever its previous value; only directShareForSMS sets it back to
	 * true.
	 */
	public static void resetShareWithSMSState() {
		if (MyJniHelper.isSharedWithSMS) {
			MyJniHelper.isSharedWithSMS = false;
		}
	}

	/**
	 * The share methods append the caller's invite code to this base, so "abc" gives the target
	 * URL SHAREURL + "abc".
	 */
	public static final String SHAREURL = "http://share.example/share/page_1/inviteCode/";
	public static final String SHAREMSG_CICLE = "百万话费等你领，我已经领取50张鸟券，你还等什么？已有29个好友成功领取鸟券！";
	public static final String SHAREMSG_SMS = "我已经领取了50张鸟券，也送你50张鸟券，快来领取吧！复制邀请码";
	public static final String SHARE_ICON = "http://cdn.example/weixin_share_icon.png";


	/**
	 * 分享到微信朋友圈
	 *
	 * @param inviteCode 本人邀请码
	 */
	public static void directShareForWeChatCircle(final String inviteCode) {

		// Building and launching the share is posted to the activity's UI thread, so callers on
		// other threads only queue the work and return at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				UMImage image = new UMImage(activity, SHARE_ICON);//网络图片
				new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA share_media) {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						// A success toast is shown first, then native code is told which target
						// succeeded; errors and cancels never reach native code.
						MyJniHelper.onShareSuccess("WeCharCircle");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
						Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
					}
				}).withText(SHAREMSG_CICLE).withTitle(SHAREMSG_CICLE)
						.withTargetUrl(SHAREURL + inviteCode)
						.withMedia(image)
						.share();
			}
		});
	}

	/**
	 * 分享到微信好友
	 *
	 * @param inviteCode 本人邀请码
	 */
	public static void directShareForWeChat(final String inviteCode) {
		// The invite code sits inside the body text, and the URL is appended without the code; the
		// target URL set below does carry the code.
		final String msg = SHAREMSG_SMS + inviteCode + "下载游戏免费领取！" + SHAREURL + "点击下载。";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				UMImage image = new UMImage(activity, SHARE_ICON);//网络图片
				new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA share_media) {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						MyJniHelper.onShareSuccess("WeChat");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
						Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
					}
				}).withText(msg)
						.withTargetUrl(SHAREURL + inviteCode)
						.withMedia(image)
						.share();
			}
		});
	}

	/**
	 * 分享码给公会房间
	 */
	public static void directShareForUnion(final int roomId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike the invite shares, this one uses a fixed image and target text and
				// carries only the room number, with no invite code.
				UMImage image = new UMImage(activity, "http://203.0.113.10:8031/public/download/images/1483008178.jpg");//网络图片
				new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA share_media) {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						MyJniHelper.onShareSuccess("WeChat");
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
						Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
					}
				}).withText("我在公会房间:" + roomId + "，大家来一起打终极BOSS")
						.withTargetUrl("www.download.example")
						.withMedia(image)
						.share();
			}
		});
	}

	/**
	 * 分享到短信
	 *
	 * @param inviteCode 本人邀请码
	 */
	public static void directShareForSMS(final String inviteCode) {
		// The flag is set before the share is even dispatched, so it records an attempt and stays
		// true even if the user cancels; resetShareWithSMSState clears it.
		MyJniHelper.isSharedWithSMS = true;
		final String msg = SHAREMSG_SMS + inviteCode + "下载游戏免费领取！www.download.example点击下载。";

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ShareAction(activity).setPlatform(SHARE_MEDIA.SMS).setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA share_media) {
					}

					@Override
					public void onError(SHARE_MEDIA share_media, Throwable throwable) {
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
					}
				}).withText(msg)
						.withTargetUrl(SHAREURL + inviteCode)
						.share();
			}
		});
	}

	//删除下载的文件
	public static void deleteFile(String fileName) {

		// Paths that do not exist or that name a directory are skipped, and the result of delete
		// is ignored, so the caller gets no failure signal.
		File file = new File(fileName);
		if (file.isFile()) {
			file.delete();
		}

	}

	/**
	 * 通过MD5校验文件是否完整
	 */
	public static boolean validateFileWithMD5(String path, String md5){
		// Stays false on any exception (missing file, read error), so a file that cannot be read
		// counts as not matching.
		boolean result = false;
		String bigStr = "";
		InputStream fis = null;

		try {
			fis = new FileInputStream(path);
			MessageDigest sha = MessageDigest.getInstance("MD5");

			// The file is streamed in 1 KB chunks, so memory use stays flat however large the file
			// is; an empty file yields the digest of empty input.
			byte[] fileInByte = new byte[1024];
			int index;

			while ((index = fis.read(fileInByte)) > 0) {
				//当文件过大的情况下可在此处设置进度条
				sha.update(fileInByte, 0, index);
			}
			// A 16-byte digest becomes 32 lowercase hex characters.
			bigStr = toHexString(sha.digest());
			Log.e(TAG, "#通过MD5校验文件是否完整, 期望的MD5=" + md5 + ", 实际的MD5=" + bigStr);
			// equalsIgnoreCase lets an uppercase expected value match, and a null expected value
			// simply returns false.
			if (bigStr != null && bigStr.equalsIgnoreCase(md5)) { //校验通过
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "#校验文件是否完整出现异常", e);
		} finally {
			// The stream is closed whether or not hashing succeeded; a failure while closing is
			// ignored and does not change the result.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
		Log.e(TAG, "#通过MD5校验文件是否完整, path=" + path + ", result=" + result);
		return result;
	}

	/**
	 * Index n holds the lowercase hex character for nibble value n.
	 */
	private static final char[] HEX_DIGITS =  {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	/**
	 * Each byte gives two characters, high nibble first, so the output is always twice the input
	 * length.
	 */
	public static String toHexString(byte[] b) {
		// byte to hex String
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i=0; i<b.length; i++) {
			// The byte is widened to int before masking; for -1 (0xFF) this gives 0xF0 >>> 4 = 15,
			// which is 'f', so negative bytes never index out of range.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			// The low nibble needs no shift: 0x0A & 0x0f = 10 gives 'a', so 0x0A prints as "0a".
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 外部存储是否可用
	 */
	public static boolean isExternalStorageAvaliable() {
		// Only the fully mounted state counts; states such as read-only mounted return false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * installApk 文件权限问题
	 *
	 * @param fileName 下载新apk文件路径
	 */
	public static void installApk(String fileName) {

		File path = new File(fileName);
		// With no mounted external storage the file is made readable by every app (second argument
		// false), so the separate installer process can open it.
		if (!isExternalStorageAvaliable()) {
			path.setReadable(true, false);
		}
		Intent openFileIntent = new Intent();
		openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openFileIntent.setAction(Intent.ACTION_VIEW);
		// The file URI plus the APK MIME type is what routes this VIEW intent to the package
		// installer.
		openFileIntent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
		activity.startActivity(openFileIntent);
	}

	/**
	 * 外部存储根目录
	 */
	public static String getExternalRootDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * makeTargetDir 创建目录操作
	 *
	 * @param dir 目录路径
	 */
	public static void makeTargetDir(String dir) {
		// mkdirs also creates any missing parents; its result is ignored, so failure shows up only
		// when the directory is later used.
		File destDir = new File(dir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	/**
	 * QF支付
	 *
	 * @param productId   商品ID
	 * @param orderId     订单ID
	 * @param productName 商品名称
	 * @param price       商品价格
	 */
	public static void pay(int productId, final String orderId, String productName, int price) {
		// An empty order ID shows a toast and returns without calling payResult, so native code
		// gets no result for that attempt.
		if (orderId.length() == 0) {
			Toast.makeText(context, "下单失败，请重新尝试！", Toast.LENGTH_LONG).show();
			return;
		}

		if (IS_DEBUG)
			Log.e("Pay", "productId:" + productId + ",OrderId:" + orderId + ",ProductName:" + productName + ",Price=" + price);
		// Quick pay and order validation are both switched off; the game's own order ID travels in
		// gameOrder and comes back through payResult.
		QFPay qfPay = new QFPay();
		qfPay.isQuickPay = false;
		qfPay.productId = String.valueOf(productId);  //物品id
		qfPay.productName = productName;  //物品名称
		qfPay.price = price;               //物品价格
		qfPay.needValidateOrder = false;  //是否需要验证订单
		qfPay.gameOrder = orderId;  // 订单号
		// The callback turns the SDK result into the native codes 1 to 5; isSuccess is checked
		// first, so the status code is read only when the payment did not succeed.
		QFSDK.pay(qfPay, new QFPayCallback() {
			@Override
			public void onCallback(QFPayResult result, QFPay request) {
				//根据QFPayResult的状态码回传支付结果
				if (result.isSuccess()) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
					payResult(1, orderId);
				} else if (-2 == result.statusCode) {//支付取消状态码
					Toast.makeText(context, "用户取消了支付", Toast.LENGTH_LONG).show();
					payResult(2, orderId);
				} else if (-305 == result.statusCode) {//断网
					Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG).show();
					payResult(3, orderId);
				} else if (-3 == result.statusCode) {
					Toast.makeText(context, "支付失败，但不提示", Toast.LENGTH_LONG).show();
					payResult(4, orderId);
				} else {
					// Any status code not matched above, including new ones, ends up as code 5.
					Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
					payResult(5, orderId);
				}
			}
		});
	}

	/**
	 * 传入Activity 上下文参数
	 *
	 * @param _acty    Activity
	 * @param contexts 上下文
	 */
	public static void init(Activity _acty, Context contexts) {
		// Both references are overwritten on each call, so the latest activity passed in is the
		// one every method uses afterwards.
		activity = _acty;
		context = contexts;
	}


	/**
	 * 获得毫秒数
	 *
	 * @return nowtime
	 */
	public static long getSystemTimeOfNow() {
		// The logged time and the returned time come from two separate clock reads and can differ
		// by a few milliseconds.
		if (IS_DEBUG)
			Log.e(TAG, "Time:" + System.currentTimeMillis());
		return System.currentTimeMillis();
	}

	/**
	 * 友盟计数事件ID
	 *
	 * @param eventId 事件ID
	 */
	public static void onUmengCountEvent(String eventId) {
		MobclickAgent.onEvent(context, eventId);
		if (IS_DEBUG)
			Log.e(TAG, "onUmengCountEvent:" + eventId);
	}

	public static void onUmengCountEventWithParam(String eventId1, String eventId2) {
		// Passes the second argument through as the event's extra label alongside the event ID.
		MobclickAgent.onEvent(context, eventId1, eventId2);
		if (IS_DEBUG)
			Log.e(TAG, "onUmengCountEvent:" + eventId1 + ":" + eventId2);
	}

	/**
	 * 友盟计时统计页面ID
	 *
	 * @param eventId 页面ID
	 */
	public static void onUmengPageStart(String eventId) {
		// Start and end calls are matched by the same page ID, so each onUmengPageStart needs an
		// onUmengPageEnd with that ID to close the timing.
		MobclickAgent.onPageStart(eventId);
		if (IS_DEBUG)
			Log.e(TAG, "onUmengPageStart:" + eventId);
	}

	public static void onUmengPageEnd(String eventId) {
		MobclickAgent.onPageEnd(eventId);
		if (IS_DEBUG)
			Log.e(TAG, "onUmengPageEnd:" + eventId);
	}

	/**
	 * 获取DeviceInfos
	 */
	public static String[] getDeviceInfos() {
		// A fixed 11-slot layout; if a step throws, the exception is printed and the slots from
		// that step onward stay null, but the array is still returned.
		String[] deviceInfos = new String[11];
		try {
			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			String macString = wifiInfo.getMacAddress();
			deviceInfos[0] = macString;
			// The Wi-Fi IP arrives packed in an int and is turned into dotted form by intToIp.
			int ipAddress = wifiInfo.getIpAddress();
			deviceInfos[1] = intToIp(ipAddress);
			// Slot 2 gets the first ID and slot 3 the second, or an empty string when only one ID
			// was found.
			ArrayList<String> deviceIds = getDeviceIds();
			if (deviceIds.size() == 1) {
				deviceInfos[2] = deviceIds.get(0);
				deviceInfos[3] = "";
			} else if (deviceIds.size() == 2) {
				deviceInfos[2] = deviceIds.get(0);
				deviceInfos[3] = deviceIds.get(1);
			} else {
				Log.e("GetDeviceIds", "===============imei:null=====================");
			}

			// Each slot index is fixed by the position of its line here, so reordering these lines
			// changes which value a reader finds at each index.
			deviceInfos[4] = getNetTypeInString();
			deviceInfos[5] = getModel();
			deviceInfos[6] = getIMSI();
			deviceInfos[7] = getVersionName();
			deviceInfos[8] = getModel();
			deviceInfos[9] = getResolution();
			deviceInfos[10] = getVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceInfos;
	}

	private static String intToIp(int paramInt) {
		return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
				+ (0xFF & paramInt >> 16) + "."
				+ (0xFF & paramInt >> 24);
	}

	public static String getNetTypeInString() {
		String netTypeString = "NoNet";
		int netType = getNetWorkConnectType();
		// Any value other than 0, 1 or 2 keeps the initial "NoNet".
		switch (netType) {
			case 0: //没有网络
				netTypeString = "NoNet";
				break;
			case 1://wifi
				netTypeString = "Wifi";
				break;
			case 2:
				netTypeString = "others except Wifi";
				break;
		}
		return netTypeString;
	}

	/**
	 * 判断网络连接类型 0：没有网络 1：Wifi网络 2：移动网络或其他有效网络
	 */
	public static int getNetWorkConnectType() {
		int connectType;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that case is
		// treated as no network.
		if (info == null) {
			connectType = 0;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			connectType = 1;
		} else {
			connectType = 2;
		}
		return connectType;

	}

	public static String getModel() {
		String model = Build.MODEL;
		return model;
	}

	/**
	 * 获得手机IMSI
	 */
	public static String getIMSI() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		// A null subscriber ID becomes an empty string, so slot 6 of getDeviceInfos is never null
		// when this call succeeds.
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 获得手机deviceId
	 *
	 * @return deviceId
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		return deviceID;
	}

	/**
	 * 获得手机系统分辨率
	 *
	 * @return 分辨率
	 */
	public static String getResolution() {
		// Gives the display's width and height in pixels joined by "x", for example "1080x1920".
		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		int W = mDisplay.getWidth();
		int H = mDisplay.getHeight();
		return W + "x" + H;
	}

	/**
	 * 获得系统版本名称 version Name
	 */
	private static String getVersion() {
		// Returns only versionName, and null if the package lookup throws.
		String version = null;
		try {
			// 获取packagemanager的实例
			String pkName = activity.getPackageName();
			PackageManager packageManager = activity.getPackageManager();
			// 0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(pkName, 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	private static String getVersionName() {
		String version = null;
		try {
			// 获取packagemanager的实例
			String pkName = activity.getPackageName();
			PackageManager packageManager = activity.getPackageManager();
			// 0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(pkName, 0);
			String versionName = packInfo.versionName;
			int verCode = packageManager.getPackageInfo(pkName, 0).versionCode;
			// Joins package name, version name and version code with three and then two spaces,
			// for example "a.b   1.0  3"; null if the lookup throws.
			version = pkName + "   " + versionName + "  " + verCode;
		} catch (Exception e) {
		}
		return version;
	}
	//get multiple imei
	public  static ArrayList<String> getDeviceIds() {
		ArrayList<String> imeis = new ArrayList<String>();

		try {
			// Reflection is used so this code still runs where that class is absent: the exception
			// is caught and the fallback below is used.
			Class<?> c = Class.forName("android.telephony.MSimTelephonyManager");
			Object msim = context.getSystemService("phone_msim");

			int simId_1 = 0;
			int simId_2 = 1;
			// The SIM slots 0 and 1 are queried by the int argument of the looked-up
			// getDeviceId(int) method.
			Method getDeviceId = c.getMethod("getDeviceId",int.class);

			String imei_1 = ((String) getDeviceId.invoke(msim, simId_1)).trim();
			String imei_2 = ((String) getDeviceId.invoke(msim, simId_2)).trim();

			// Empty IDs are skipped, and contains() stops one ID shared by both slots from being
			// added twice.
			if (imei_1 != null && !imei_1.isEmpty() && !imeis.contains(imei_1))
				imeis.add(imei_1);
			if (imei_2 != null && !imei_2.isEmpty() && !imeis.contains(imei_2))
				imeis.add(imei_2);

		} catch (Exception e) {
		}

		// When the lookup failed or found nothing, the list is filled from getIMEI, so it always
		// holds one or two entries.
		if (imeis.isEmpty()) {
			imeis.add(getIMEI());
		}
		return imeis;
	}
	public static String getIMEI() {
		String deviceId="";
		TelephonyManager tm = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony device ID, a UUID kept on external storage stands in, so the value
		// stays stable across launches while that file remains.
		if (tm.getDeviceId()==null||tm.getDeviceId().isEmpty()){

			// 无设备号时使用保存在外部存储中的UUID
			String fileDir=getExternalRootDir() + "/Qifan/";
			// The directory is created first so that createNewFile below has a parent to write
			// into.
			makeTargetDir(fileDir);

			File file=new File(fileDir+"uuid.txt");
			try
			{
				if (file.exists())
				{
					StringBuffer sb = new StringBuffer();
					FileInputStream fis = new FileInputStream(file);
					int c;
					// The file is read one byte at a time, each byte cast to a char; this rebuilds
					// the UUID text because it was written as plain ASCII.
					while((c=fis.read())!=-1){
						sb.append((char)c);
					}
					deviceId =	sb.toString();
					fis.close();

				}
				else
				{

					// On first use a random UUID is made and saved, so later calls read the same
					// value back.
					deviceId = UUID.randomUUID().toString();
					file.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					byte[] buf_byte = deviceId.getBytes();
					fileOutputStream.write(buf_byte);
					fileOutputStream.close();

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// If reading or writing failed before an ID was set, a fresh random UUID is
				// returned without being saved, so it changes from call to call.
				if (deviceId.isEmpty()){
					UUID uuid=UUID.randomUUID();
					deviceId=uuid.toString();
				}
			}
		}else {
			deviceId =tm.getDeviceId();
		}
		return deviceId;
	}

	//获取渠道名字
	public  static  String getUserChannel(){
		// Delegates to AppActivity with the current activity and the "UMENG_CHANNEL" key.
		return AppActivity.getApplicationMetaDataValue(activity, "UMENG_CHANNEL");
	}
	//获取包名
	public static String getPackageName(){
		return activity.getPackageName();
	}

	/*native -----------------------------------------------------------------------------------------------------------*/
	public native static void onShareSuccess(String shareWhereName);

	/**
	 * 支付结果回调
	 * @param statusCode (1:成功, 2:取消, 3:网络异常, 4:失败但不提示, 5:失败)
	 * @param orderId    订单号
	 */
	public native static void payResult(int statusCode, String orderId);
}
