/*
 * Checks the data classes' JSON filling and display strings. It covers HotelInfo's default room,
 * price and star text, SingleRoom's room message, ReservationDetail's state, time and text, and
 * SingleCoupon's state and price.
 */
package com.rentadex.android.data;

import static org.junit.Assert.assertEquals;

import com.rentadex.android.AppTestBase;

import java.time.ZonedDateTime;

import org.json.JSONObject;
import org.junit.Test;

public class DataClassesTest extends AppTestBase {

	private static HotelInfo hotel(String rooms) throws Exception {
		HotelInfo h = new HotelInfo();
		// Each hotel built here has a discount of 200, which decides its default room.
		h.fillDataFromJSON(new JSONObject("{\"lowPrice\":300,\"discount\":200,\"room\":[" + rooms + "]}"));
		return h;
	}

	private static String room(String name, int price, int retail) {
		return "{\"name\":\"" + name + "\",\"discountPrices\":" + price + ",\"onlinePrices\":" + retail + "}";
	}

	@Test
	public void hotelDefaultRoomPricesAndStars() throws Exception {
		// b is chosen because its discount price of 200 equals the hotel's discount.
		assertEquals("b", hotel(room("a", 250, 300) + "," + room("b", 200, 300)).defRoom.roomName);
		// The last room that matches wins.
		assertEquals("c", hotel(room("b", 200, 300) + "," + room("c", 200, 300)).defRoom.roomName);
		// With no matching room, the default room has an empty name and takes the hotel's
		// discount, 200, as its price.
		HotelInfo none = hotel(room("a", 250, 300));
		assertEquals("", none.defRoom.roomName);
		assertEquals(200f, none.defRoom.roomPrice, 0);

		// Prices are cut rather than rounded, so 199.9 shows as ￥199. Zero shows as 未知.
		assertEquals("￥199", HotelInfo.getPriceStr(199.9f));
		assertEquals("未知", HotelInfo.getPriceStr(0));
		// Stars 2 to 5 get their own names. Values 0, 1 and 6 all fall back to 经济型.
		String[] stars = { "经济型", "经济型", "二星级", "三星级", "四星级", "五星级", "经济型" };
		for (int i = 0; i < stars.length; i++) {
			none.mStar = i;
			assertEquals(stars[i], none.getStarStr());
		}
	}

	@Test
	public void roomKeepsTheLastRoomMessage() throws Exception {
		SingleRoom r = new SingleRoom();
		r.fillDataFromJSON(new JSONObject("{\"roomMessage\":[{\"id\":1,\"roomNum\":5},{\"id\":2,\"roomNum\":0}]}"));
		// The last room message wins, even with a room count of 0. A value that is not an array
		// leaves the id at 0.
		assertEquals(2, r.roomMsgId);
		assertEquals(0, r.roomNum);
		SingleRoom bare = new SingleRoom();
		bare.fillDataFromJSON(new JSONObject("{\"roomMessage\":\"none\"}"));
		assertEquals(0, bare.roomMsgId);
	}

	@Test
	public void reservationStatesTimeAndStrings() throws Exception {
		int[] states = { ReservationDetail.STATUS_UNPAIED, ReservationDetail.STATUS_PAIED,
				ReservationDetail.STATUS_CANCELED, ReservationDetail.STATUS_CONSUMED, -1 };
		String[] texts = { "等待支付", "已支付", "已取消", "已消费", "无效" };
		for (int i = 0; i < states.length; i++) {
			ReservationDetail r = new ReservationDetail();
			// Order states 0 to 3 map to the four statuses. State 4 gives -1 and 无效.
			r.fillDataFromJSON(new JSONObject("{\"orderState\":" + i + "}"));
			assertEquals(states[i], r.mStatus);
			assertEquals(texts[i], r.getStatusStr());
		}

		ReservationDetail r = new ReservationDetail();
		r.fillDataFromJSON(new JSONObject("{\"ordertime\":\"2026-12-16T20:30:05.123\",\"roomName\":\"标准间\","
				+ "\"roomNum\":2,\"stayPeopleName\":\"张三|李四\",\"totalPrice\":120}"));
		// The order time is read as UTC+8 and kept in milliseconds, so dividing by 1000 gives the
		// epoch second.
		assertEquals(ZonedDateTime.parse("2026-12-16T20:30:05+08:00").toEpochSecond(), r.mCreateTime / 1000);
		assertEquals("2026-12-16 20:30:05", r.getOrderTime());
		// Two rooms of 标准间 read as 标准间 2 间. Names split on | are joined with line breaks for
		// display.
		assertEquals("标准间 2 间", r.getTypeStr());
		assertEquals("张三\n李四", r.getGuestStr());
		assertEquals("张三|李四", r.getGuestNameStr());
		assertEquals("120.0", r.getTotalPrice());
		assertEquals(String.format("￥ %.2f", 120f), r.getTotalPriceStr());
		// A time that cannot be parsed sets mCreateTime back to 0.
		r.fillDataFromJSON(new JSONObject("{\"ordertime\":\"yesterday\"}"));
		assertEquals(0, r.mCreateTime);
	}

	@Test
	public void couponStatusAndPrice() throws Exception {
		String[] texts = { "可用", "已用", "已过期", "无效" };
		for (int i = 0; i < texts.length; i++) {
			SingleCoupon c = new SingleCoupon();
			c.fillDataFromJSON(new JSONObject("{\"name\":\"周末\",\"state\":" + i + ",\"discounted_prices\":12.9}"));
			assertEquals(texts[i], c.getStatusStr());
			// 12.9 shows as ￥12 whatever the coupon's state.
			assertEquals("￥12", c.getPriceStr());
			assertEquals("周末 - ￥12", c.getDescription());
		}
	}
}
