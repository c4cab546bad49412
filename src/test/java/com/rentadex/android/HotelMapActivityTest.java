/*
 * Opens the map from the hotel list's map button and checks the MapView's children: a bubble
 * first, then one marker per hotel. Markers sit at points in E6 units, and a tapped marker fills
 * the bubble, which leads on to the detail. It also checks centring on the current fix, and a
 * bottom tab closing the map with a result.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.data.HotelInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HotelMapActivityTest extends AppTestBase {

	private static HotelMapActivity openMap() throws Exception {
		login(newPhone());
		final HotelListActivity list = (HotelListActivity) startApp();
		waitFor(() -> ((ListView) list.findViewById(R.id.hotelList)).getAdapter() != null);
		list.findViewById(R.id.bn_map).performClick();
		return (HotelMapActivity) follow(list);
	}

	@Test
	public void markersShowTheBubbleWhichOpensTheDetail() throws Exception {
		HotelMapActivity a = openMap();
		MapView map = (MapView) a.findViewById(R.id.map);
		// The bubble, then one marker per hotel.
		assertEquals(4, map.getChildCount());
		GeoPoint p = ((MapView.LayoutParams) map.getChildAt(1).getLayoutParams()).point;
		// GeoPoint holds degrees times a million as ints, so 26.0536 and 119.3122 become 26053600
		// and 119312200; child 1 is the first hotel's marker.
		assertEquals(26053600, p.getLatitudeE6());
		assertEquals(119312200, p.getLongitudeE6());

		View bubble = map.getChildAt(0);
		assertEquals(View.GONE, bubble.getVisibility());
		// Child 2 is the second hotel's marker. Clicking it shows the bubble with that hotel's
		// room, price and address, placed at the hotel's point.
		map.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("三坊七巷客栈", text(bubble, R.id.tv_bubble_name));
		assertEquals("标准间", text(bubble, R.id.tv_bubble_room));
		assertEquals("￥199", text(bubble, R.id.tv_bubble_price));
		assertEquals("福州市鼓楼区南后街8号", text(bubble, R.id.tv_bubble_des));
		assertEquals(26084600, ((MapView.LayoutParams) bubble.getLayoutParams()).point.getLatitudeE6());

		// The bubble opens the detail for the hotel it shows, passed as the hotel_item extra.
		bubble.performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("三坊七巷客栈", ((HotelInfo) it.getSerializableExtra("hotel_item")).mDispName);
	}

	@Test
	public void myPositionCentresOnTheFixOrToasts() throws Exception {
		HotelMapActivity a = openMap();
		a.findViewById(R.id.btnMyPos).performClick();
		// No fix is known yet, so the button only toasts no_location.
		assertEquals(a.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());

		// A fix at the third hotel: its marker stands in the middle of the map.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.0765);
		fix.setLongitude(119.3089);
		// The fix is written straight to the singleton's location field, which the button then
		// centres on.
		DataSingleton.getInstance().locationManager.currentLocation = fix;
		a.findViewById(R.id.btnMyPos).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MapView map = (MapView) a.findViewById(R.id.map);
		View marker = map.getChildAt(3);
		// Child 3 is the third hotel's marker. Its horizontal centre and its bottom edge sit at
		// the map's centre, within one pixel.
		assertEquals(map.getWidth() / 2, (marker.getLeft() + marker.getRight()) / 2, 1);
		assertEquals(map.getHeight() / 2, marker.getBottom(), 1);
	}

	@Test
	public void bottomBarOpensATabAndClosesTheMap() throws Exception {
		HotelMapActivity a = openMap();
		a.findViewById(R.id.main_tab_button_2).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Before finishing, the map sets HMapActivity.RESULT_FINISH as its result code.
		assertEquals(HMapActivity.RESULT_FINISH, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
