/*
 * Builds a GET URL from an action number by looking up its path and parameter names and
 * URL-encoding the caller's values in that order, then fetches it on a new thread. Subclasses
 * override handleMessage to receive the outcome. A Handler bound to the main looper, with the
 * subclass as its callback, carries the message back, so the callback can touch views. The base
 * URL is static and shared by every request; setServerUrl replaces it.
 */
package com.rentadex.android.comm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends one GET request to the server on its own thread and hands the answer to handleMessage on
 * the main thread: what=1 with the body under "result" on HTTP 200, what=0 on any failure.
 */
public class CommToolkit implements Handler.Callback {
	/**
	 * Action numbers double as indexes into PATHS and PARAMS, so all three must stay aligned.
	 */
	public static final int ActCityList = 0;
	public static final int ActCheckUpdate = 1;
	public static final int ActReg = 2;
	public static final int ActVerify = 3;
	public static final int ActHotelList = 4;
	public static final int ActCouponList = 5;
	public static final int ActAddCoupon = 6;
	public static final int ActNewOrder = 7;
	public static final int ActOrderList = 8;
	public static final int ActCancelOrder = 9;
	public static final int ActSendComment = 10;

	// Path and parameter names of each action, indexed by the constants above. Callers add their
	// values in this order.
	private static final String[] PATHS = { "city/list", "app/update", "user/reg", "user/verify",
			"hotel/list", "coupon/list", "coupon/add", "order/new", "order/list", "order/cancel",
			"feedback" };
	/**
	 * For example, action 9 with three values builds order/cancel?phone=...&code=...&orderId=....
	 */
	private static final String[][] PARAMS = { {}, {}, { "phone" }, { "id", "phone", "code" },
			{ "page", "phone", "code", "cityId" }, { "phone", "code" }, { "phone", "code", "coupon" },
			{ "phone", "code", "roomId", "roomMsgId", "roomNum", "contactName", "contactPhone",
					"guestNames", "couponId" },
			{ "phone", "code" }, { "phone", "code", "orderId" }, { "phone", "code", "rating", "comment" } };

	/**
	 * This base URL is used until setServerUrl replaces it.
	 */
	private static String mServerUrl = "http://127.0.0.1:18080/";

	public static void setServerUrl(String url) {
		mServerUrl = url;
	}

	/**
	 * Every parameter is URL-encoded before being appended to the confirmation path.
	 */
	public static String getAlipayConfirmUrl(String orderId, String phone, String code, String sign) {
		return mServerUrl + "order/alipay?orderId=" + encode(orderId) + "&phone=" + encode(phone)
				+ "&code=" + encode(code) + "&sign=" + encode(sign);
	}

	/**
	 * Encodes as UTF-8, so a space becomes + and & becomes %26. A null value makes URLEncoder
	 * throw, and the catch then sends it as an empty string.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public void commAsyncGet(Context context, int action, ArrayList<String> values) {
		// values must hold at least as many entries as the action has parameter names; any extra
		// entries are ignored.
		String url = mServerUrl + PATHS[action];
		String[] names = PARAMS[action];
		for (int i = 0; i < names.length; i++) {
			// The first name is preceded by ? and each later one by &.
			url += (i == 0 ? "?" : "&") + names[i] + "=" + encode(values.get(i));
		}
		final String strUrl = url;
		final Handler handler = new Handler(Looper.getMainLooper(), this);
		new Thread(new Runnable() {
			public void run() {
				// The message starts with what=0, so any path that misses the success branch
				// reports failure.
				Message msg = handler.obtainMessage(0);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(strUrl).openConnection();
					// Timeouts of 10 seconds to connect and 20 seconds to read bound how long a
					// request can hang before it fails.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// A non-200 answer leaves what at 0, and no body is read or sent.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buff = new byte[4096];
						int l;
						while ((l = in.read(buff)) != -1)
							out.write(buff, 0, l);
						in.close();
						Bundle data = new Bundle();
						data.putString("result", out.toString("UTF-8"));
						msg.setData(data);
						msg.what = 1;
					}
				} catch (Exception e) {
				} finally {
					// Also after a failed read, so no connection is left open.
					if (conn != null)
						conn.disconnect();
				}
				// The message is sent exactly once on every path, after the connection is closed.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The default ignores the answer; the activities override this method with their own
		// handling.
		return false;
	}
}
