/*
 * Routes each request through handle, which is synchronized so the in-memory lists and the room
 * stock inside mData change one request at a time. Paths under img/ get a generated PNG. Any other
 * path goes to answer, whose JSON root wraps into a root object holding success, message and row;
 * a null answer becomes an empty 404. Paths past the first switch need a user found by findUser;
 * without one, the listed paths fail and any other gives 404. An order takes rooms out of the
 * first roomMessage stock of a room, and a cancel puts them back.
 */
package com.rentadex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the app's backend server (stubs/server): answers the app's GET requests from
 * server-data.json (cities, hotels with room stock, coupon numbers, the app version) and keeps
 * users, verification codes, coupons, orders and feedback in memory.
 */
public class RentaDexServer {
	private static final int ORDER_UNPAID = 0;
	private static final int ORDER_CANCELLED = 2;
	private static final int COUPON_USABLE = 0;
	private static final int COUPON_USED = 1;
	private static final int COUPON_EXPIRED = 2;

	private final JSONObject mData;
	private final ArrayList<JSONObject> mUsers = new ArrayList<JSONObject>();
	private final ArrayList<JSONObject> mOrders = new ArrayList<JSONObject>();
	private final ArrayList<JSONObject> mFeedback = new ArrayList<JSONObject>();
	private final Random mRandom = new Random();
	private int mNextOrderId = 1001;

	public RentaDexServer() throws Exception {
		InputStream in = RentaDexServer.class.getResourceAsStream("/server-data.json");
		mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
	}

	/** Starts the server on the port given as args[0] (default 18080) and returns once it listens. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		final RentaDexServer data = new RentaDexServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", data::handle);
		server.start();
		System.out.println("RentaDex server listening on http://127.0.0.1:" + port + "/");
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body;
			JSONObject answer = null;
			if (path.startsWith("img/")) {
				body = image(path);
				ex.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
				answer = answer(path, parseQuery(ex.getRequestURI().getRawQuery()), base);
				body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> res = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					res.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return res;
	}

	private static JSONObject root(boolean success, Object message, JSONArray rows) throws Exception {
		JSONObject root = new JSONObject();
		root.put("success", success ? "success" : "failure");
		root.put("message", message);
		root.put("row", rows);
		return new JSONObject().put("root", root);
	}

	private static JSONObject success(JSONArray rows) throws Exception {
		return root(true, "", rows);
	}

	private static JSONObject failure(String message) throws Exception {
		return root(false, message, new JSONArray());
	}

	private static int getInt(Map<String, String> q, String name) {
		try {
			return Integer.parseInt(q.get(name));
		} catch (Exception e) {
			return -1;
		}
	}

	/** The answer to one request, or null for an unknown path. */
	private JSONObject answer(String path, Map<String, String> q, String base) throws Exception {
		switch (path) {
		case "city/list":
			return success(mData.getJSONArray("cities"));
		case "app/update":
			return success(new JSONArray().put(mData.getJSONObject("app")));
		case "user/reg":
			return register(q.get("phone"));
		case "user/verify":
			JSONObject u = findUser(q.get("phone"), q.get("id"));
			if (u != null && u.optString("code").length() > 0 && u.optString("code").equals(q.get("code"))) {
				return success(new JSONArray());
			}
			return failure("验证码错误");
		case "hotel/list":
			return success(hotels(getInt(q, "cityId"), base));
		}
		JSONObject user = findUser(q.get("phone"), q.get("code"));
		if (user == null) {
			return path.matches("coupon/(list|add)|order/(new|list|cancel)|feedback") ? failure("请先注册并验证手机号码") : null;
		}
		switch (path) {
		case "coupon/list":
			return success(listCoupons(user));
		case "coupon/add":
			return addCoupon(user, q.get("coupon"));
		case "order/new":
			return newOrder(user, q);
		case "order/list":
			JSONArray rows = new JSONArray();
			for (int i = mOrders.size() - 1; i >= 0; i--) {
				if (mOrders.get(i).getString("userId").equals(user.getString("id"))) {
					rows.put(mOrders.get(i));
				}
			}
			return success(rows);
		case "order/cancel":
			return cancelOrder(user, getInt(q, "orderId"));
		case "feedback":
			mFeedback.add(new JSONObject().put("userId", user.getString("id"))
					.put("rating", getInt(q, "rating")).put("comment", q.get("comment")));
			return success(new JSONArray());
		}
		return null;
	}

	private JSONObject findUser(String phone, String id) throws Exception {
		for (JSONObject u : mUsers) {
			if (u.getString("id").equals(id) && u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Sends a new code to the phone: it goes into the answer and, in place of an SMS, to the console. */
	private JSONObject register(String phone) throws Exception {
		if (phone == null || phone.length() == 0) {
			return failure("请输入手机号码");
		}
		JSONObject user = null;
		for (JSONObject u : mUsers) {
			if (u.getString("phone").equals(phone)) {
				user = u;
			}
		}
		if (user == null) {
			user = new JSONObject().put("id", "" + (mUsers.size() + 1)).put("phone", phone)
					.put("coupons", new JSONArray());
			mUsers.add(user);
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		user.put("code", code);
		System.out.println("SMS to " + phone + ": verification code " + code);
		JSONObject res = root(true, code, new JSONArray());
		res.getJSONObject("root").put("id", user.getString("id"));
		return res;
	}

	private JSONArray hotels(int cityId, String base) throws Exception {
		JSONArray res = new JSONArray();
		JSONArray all = mData.getJSONArray("hotels");
		for (int i = 0; i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			if (h.getInt("cityId") != cityId) {
				continue;
			}
			JSONObject out = new JSONObject(h.toString());
			int left = 0;
			JSONArray rooms = h.getJSONArray("room");
			for (int r = 0; r < rooms.length(); r++) {
				left += rooms.getJSONObject(r).getJSONArray("roomMessage").getJSONObject(0).getInt("roomNum");
			}
			out.put("restroom", left);
			out.put("hotelImg", base + h.getString("hotelImg"));
			out.put("hotelImglibrary", base + h.getString("hotelImglibrary").replace("|", "|" + base));
			res.put(out);
		}
		return res;
	}

	private static boolean isExpired(JSONObject coupon) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return coupon.getString("stoptime").compareTo(today) < 0;
	}

	private JSONArray listCoupons(JSONObject user) throws Exception {
		JSONArray held = user.getJSONArray("coupons");
		for (int i = 0; i < held.length(); i++) {
			JSONObject c = held.getJSONObject(i);
			if (c.getInt("state") == COUPON_USABLE && isExpired(c)) {
				c.put("state", COUPON_EXPIRED);
			}
		}
		return held;
	}

	private JSONObject addCoupon(JSONObject user, String number) throws Exception {
		JSONArray all = mData.getJSONArray("coupons");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (!c.getString("coupon").equals(number)) {
				continue;
			}
			JSONArray held = user.getJSONArray("coupons");
			for (int k = 0; k < held.length(); k++) {
				if (held.getJSONObject(k).getInt("id") == c.getInt("id")) {
					return failure("您已经拥有这张优惠券");
				}
			}
			JSONObject mine = new JSONObject(c.toString());
			mine.remove("coupon");
			held.put(mine.put("state", COUPON_USABLE));
			return success(new JSONArray());
		}
		return failure("优惠券号码无效");
	}

	private JSONObject newOrder(JSONObject user, Map<String, String> q) throws Exception {
		int roomNum = getInt(q, "roomNum");
		JSONArray hotels = mData.getJSONArray("hotels");
		for (int i = 0; i < hotels.length(); i++) {
			JSONObject h = hotels.getJSONObject(i);
			JSONArray rooms = h.getJSONArray("room");
			for (int r = 0; r < rooms.length(); r++) {
				JSONObject room = rooms.getJSONObject(r);
				JSONObject stock = room.getJSONArray("roomMessage").getJSONObject(0);
				if (room.getInt("id") != getInt(q, "roomId") || stock.getInt("id") != getInt(q, "roomMsgId")) {
					continue;
				}
				if (roomNum < 1 || stock.getInt("roomNum") < roomNum) {
					return failure("房间已售完");
				}
				double total = room.getDouble("discountPrices") * roomNum;
				int couponId = getInt(q, "couponId");
				if (couponId > 0) {
					JSONObject coupon = null;
					JSONArray held = listCoupons(user);
					for (int k = 0; k < held.length(); k++) {
						JSONObject c = held.getJSONObject(k);
						if (c.getInt("id") == couponId && c.getInt("state") == COUPON_USABLE) {
							coupon = c;
						}
					}
					if (coupon == null) {
						return failure("优惠券不可用");
					}
					coupon.put("state", COUPON_USED);
					total -= coupon.getDouble("discounted_prices");
				}
				stock.put("roomNum", stock.getInt("roomNum") - roomNum);
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				fmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				JSONObject order = new JSONObject().put("id", mNextOrderId++).put("userId", user.getString("id"))
						.put("hotelid", h.getInt("id")).put("hotelname", h.getString("hotelName"))
						.put("hotelAddress", h.getString("address")).put("x_GPS", h.getDouble("x_GPS"))
						.put("y_GPS", h.getDouble("y_GPS")).put("roomName", room.getString("name"))
						.put("roomMsgId", stock.getInt("id")).put("roomNum", roomNum)
						.put("stayPeopleName", q.get("guestNames")).put("contactName", q.get("contactName"))
						.put("contactPhone", q.get("contactPhone")).put("ordertime", fmt.format(new Date()))
						.put("orderState", ORDER_UNPAID).put("hotelPrice", room.getDouble("discountPrices"))
						.put("totalPrice", total);
				mOrders.add(order);
				return root(true, order.getInt("id"), new JSONArray().put(new JSONObject().put("totalPrice", "" + total)));
			}
		}
		return failure("房型不存在");
	}

	private JSONObject cancelOrder(JSONObject user, int orderId) throws Exception {
		for (JSONObject order : mOrders) {
			if (order.getInt("id") != orderId || !order.getString("userId").equals(user.getString("id"))) {
				continue;
			}
			if (order.getInt("orderState") != ORDER_UNPAID) {
				return failure("该订单不能取消");
			}
			order.put("orderState", ORDER_CANCELLED);
			JSONArray hotels = mData.getJSONArray("hotels");
			for (int i = 0; i < hotels.length(); i++) {
				JSONArray rooms = hotels.getJSONObject(i).getJSONArray("room");
				for (int r = 0; r < rooms.length(); r++) {
					JSONObject stock = rooms.getJSONObject(r).getJSONArray("roomMessage").getJSONObject(0);
					if (stock.getInt("id") == order.getInt("roomMsgId")) {
						stock.put("roomNum", stock.getInt("roomNum") + order.getInt("roomNum"));
					}
				}
			}
			return success(new JSONArray());
		}
		return failure("订单不存在");
	}

	/** A small plain picture, one colour for each name. */
	private static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 72; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
