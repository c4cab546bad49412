/*
 * Checks LocalToolkit's helpers: sorting and filtering hotel lists, checking phone numbers and
 * building the Alipay order text. Three sample hotels cover the cases: A has 3 stars, price 300
 * and breakfast; B has 5 stars, price 100 and wifi; C has 2 stars, price 200, no rooms and
 * latitude 0.
 */
package com.rentadex.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.rentadex.android.AppTestBase;
import com.rentadex.android.data.HotelListItem;
import com.rentadex.android.data.ReservationDetail;
import com.rentadex.android.data.SingleRoom;

import java.util.ArrayList;

import org.junit.Test;

public class LocalToolkitTest extends AppTestBase {

	private static HotelListItem hotel(String name, int star, float price, double lat, double lng, int breakfast, int wifi) {
		HotelListItem h = new HotelListItem();
		h.mInfo.mDispName = name;
		h.mInfo.mStar = star;
		h.mInfo.mPrice = price;
		h.mInfo.mLat = lat;
		h.mInfo.mLng = lng;
		// A breakfast value below zero leaves the hotel without any room.
		if (breakfast >= 0) {
			SingleRoom r = new SingleRoom();
			r.hasBreakfast = breakfast;
			r.hasWifi = wifi;
			h.mInfo.mRooms.add(r);
		}
		return h;
	}

	private static ArrayList<HotelListItem> hotels() {
		ArrayList<HotelListItem> res = new ArrayList<HotelListItem>();
		res.add(hotel("A", 3, 300, 26.0, 119.3, 1, 0));
		res.add(hotel("B", 5, 100, 26.5, 119.3, 0, 1));
		res.add(hotel("C", 2, 200, 0, 119.3, -1, 0));
		return res;
	}

	private static String names(ArrayList<HotelListItem> list) {
		String res = "";
		for (HotelListItem h : list) {
			res += h.mInfo.mDispName;
		}
		return res;
	}

	@Test
	public void sortByDistanceStarAndPrice() {
		Location here = new Location("gps");
		here.setLatitude(26.6);
		here.setLongitude(119.3);
		// Mode 1 sorts by distance from latitude 26.6: B is 0.1 degrees away, A 0.6 and C far off.
		// With no location the order stays as given.
		assertEquals("BAC", names(LocalToolkit.sortHotels(hotels(), 1, here)));
		assertEquals("ABC", names(LocalToolkit.sortHotels(hotels(), 1, null)));
		// Mode 2 sorts by star, rising (2, 3, 5). Mode 3 sorts by price, falling (300, 200, 100).
		// Mode 4 sorts by price, rising.
		assertEquals("CAB", names(LocalToolkit.sortHotels(hotels(), 2, here)));
		assertEquals("ACB", names(LocalToolkit.sortHotels(hotels(), 3, here)));
		assertEquals("BCA", names(LocalToolkit.sortHotels(hotels(), 4, here)));
	}

	@Test
	public void filterByStarBreakfastAndWifi() {
		ArrayList<HotelListItem> all = hotels();
		// With every filter off, the same list object comes back.
		assertSame(all, LocalToolkit.filterHotels(all, 0, 0, 0));
		// Star position 2 means three stars.
		assertEquals("A", names(LocalToolkit.filterHotels(all, 2, 0, 0)));
		// C has no rooms, so it fails the breakfast filter.
		assertEquals("A", names(LocalToolkit.filterHotels(all, 0, 1, 0)));
		assertEquals("B", names(LocalToolkit.filterHotels(all, 0, 0, 1)));
		// Breakfast and wifi together match no hotel, since A lacks wifi and B lacks breakfast.
		assertEquals("", names(LocalToolkit.filterHotels(all, 0, 1, 1)));
	}

	@Test
	public void phoneNumbersNeedElevenDigitsOrSigns() {
		assertTrue(LocalToolkit.isValidPhoneNum("13800138000"));
		// Eleven characters are required, and +, - and digits all count. So +86-1380013 passes,
		// while ten digits or a letter fail.
		assertTrue(LocalToolkit.isValidPhoneNum("+86-1380013"));
		assertFalse(LocalToolkit.isValidPhoneNum("1380013800"));
		assertFalse(LocalToolkit.isValidPhoneNum("1380013800a"));
		assertFalse(LocalToolkit.isValidPhoneNum(""));
		assertFalse(LocalToolkit.isValidPhoneNum(null));
	}

	@Test
	public void alipayOrderInfoCarriesTheOrder() {
		DataSingleton.setPhoneNum(app(), "13800138000");
		DataSingleton.setCode(app(), "7");
		ReservationDetail order = new ReservationDetail();
		order.resID = 1001;
		order.hotelName = "甲";
		order.roomType = "标准间";
		order.mTotalPrice = 199;
		String info = LocalToolkit.getOrderInfo(app(), order);
		// The text quotes the order id as out_trade_no, names the hotel, the room and one room,
		// and gives the total as 199.0.
		assertTrue(info.contains("&out_trade_no=\"1001\"&subject=\"甲 标准间 1 间\"&"));
		assertTrue(info.contains("&total_fee=\"199.0\"&"));
		// The notify address points at the current server and carries the order id, phone and
		// code.
		assertTrue(info.endsWith("&notify_url=\"" + SERVER + "order/alipay?orderId=1001&phone=13800138000&code=7&sign=sign\""));
	}
}
