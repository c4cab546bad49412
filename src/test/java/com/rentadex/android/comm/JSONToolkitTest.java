/*
 * Checks JSONToolkit against the server's envelope: a root object with success, message, id and a
 * row array. A success flag spelled in either case fills the result, while other values clear the
 * list or return null. A row that is not an object throws in the hotel parser but is skipped in
 * the order parser.
 */
package com.rentadex.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rentadex.android.AppTestBase;
import com.rentadex.android.data.CityInfo;
import com.rentadex.android.data.HotelListItem;
import com.rentadex.android.data.PageInfo;
import com.rentadex.android.data.ReservationDetail;
import com.rentadex.android.data.SingleCoupon;

import java.util.ArrayList;

import org.junit.Test;

public class JSONToolkitTest extends AppTestBase {

	private static String answer(String success, String rows) {
		// Builds an envelope whose message is 1001 and id is 7, holding the given rows.
		return "{\"root\":{\"success\":\"" + success + "\",\"message\":\"1001\",\"id\":\"7\",\"row\":[" + rows + "]}}";
	}

	@Test
	public void hotelListFillsFromSuccessAndIsClearedOtherwise() throws Exception {
		ArrayList<HotelListItem> hotels = new ArrayList<HotelListItem>();
		JSONToolkit.parseHotelList(answer("SUCCESS", "{\"hotelName\":\"甲\",\"star\":\"4\",\"x_GPS\":26.1,\"y_GPS\":119.3,"
				+ "\"hotelImglibrary\":\"a.png||b.png\"},{\"hotelName\":\"乙\"}"), hotels, new PageInfo());
		assertEquals(2, hotels.size());
		assertEquals("甲", hotels.get(0).mInfo.mDispName);
		assertEquals(4, hotels.get(0).mInfo.mStar);
		assertEquals(26.1, hotels.get(0).mInfo.mLat, 0);
		assertEquals("[a.png, b.png]", hotels.get(0).mInfo.mPicUrls.toString());

		// A failed answer empties the list that is passed in.
		JSONToolkit.parseHotelList(answer("failure", ""), hotels, new PageInfo());
		assertEquals(0, hotels.size());
		try {
			// The second row is not an object, so parsing throws after the first row has already
			// been added.
			JSONToolkit.parseHotelList(answer("success", "{\"hotelName\":\"甲\"},5"), hotels, new PageInfo());
			fail();
		} catch (Exception e) {
			assertEquals(1, hotels.size());
		}
	}

	@Test
	public void citiesAndUserAnswers() throws Exception {
		ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
		JSONToolkit.parseCityList(answer("success", "{\"id\":2,\"cityname\":\"厦门市\"},{}"), cities);
		assertEquals(2, cities.get(0).mID);
		assertEquals("厦门市", cities.get(0).mName);
		// A city without an id gets -1.
		assertEquals(-1, cities.get(1).mID);

		// The user id is read from id and the user code from message.
		assertEquals("7", JSONToolkit.parseUserID(answer("success", "")));
		assertEquals("1001", JSONToolkit.parseUserCode(answer("success", "")));
		assertNull(JSONToolkit.parseUserID(answer("failure", "")));
		assertNull(JSONToolkit.parseUserCode(answer("failure", "")));
	}

	@Test
	public void ordersCouponsAndTotal() throws Exception {
		ArrayList<ReservationDetail> orders = JSONToolkit.parseOrderList(answer("success",
				"{\"id\":1001,\"orderState\":1,\"stayPeopleName\":\"张三|李四\"},{\"id\":1002},7"));
		assertEquals(2, orders.size());
		assertEquals(ReservationDetail.STATUS_PAIED, orders.get(0).mStatus);
		assertEquals(2, orders.get(0).guestNum);
		assertNull(JSONToolkit.parseOrderList(answer("failure", "")));

		String coupons = answer("success", "{\"id\":1,\"state\":0,\"discounted_prices\":20.9},{\"id\":2,\"state\":1},{\"id\":3,\"state\":2}");
		assertEquals(3, JSONToolkit.parseCouponList(coupons).size());
		// Only state 0 counts as valid, and a price of 20.9 becomes 20.
		ArrayList<SingleCoupon> valid = JSONToolkit.parseValidCouponList(coupons);
		assertEquals(1, valid.size());
		assertEquals(20, valid.get(0).mPrice);
		assertNull(JSONToolkit.parseValidCouponList(answer("failure", "")));

		// The total is read from the first row's totalPrice, even when given as text. With no
		// rows, reading it throws.
		assertEquals(12.5f, JSONToolkit.getTotalPrice(answer("success", "{\"totalPrice\":\"12.5\"}")), 0);
		assertEquals(1001, JSONToolkit.getIntFromMessage(answer("success", "")));
		try {
			JSONToolkit.getTotalPrice(answer("success", ""));
			fail();
		} catch (Exception e) {
		}
	}
}
