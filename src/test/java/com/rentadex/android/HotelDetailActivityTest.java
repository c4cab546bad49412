/*
 * Opens a hotel's detail from the list the app starts on and checks what it shows and where its
 * buttons lead. This covers the default room and the room picker, and the reserve button for
 * opening state and stock. It also covers the gallery dots and picture loading, distance, map and
 * dial intents, and the facilities page. Each test logs a fresh phone in first, so startApp lands
 * on the hotel list rather than registration.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.data.HotelInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HotelDetailActivityTest extends AppTestBase {

	/** Opens the detail of the list's hotel at position, from the app's start. */
	static HotelDetailActivity openDetail(int position) throws Exception {
		// A new phone each time keeps one test's server-side user apart from another's.
		login(newPhone());
		final HotelListActivity list = (HotelListActivity) startApp();
		final ListView lv = (ListView) list.findViewById(R.id.hotelList);
		// The adapter is set only after the list's request answers; clicking earlier would find no
		// row.
		waitFor(() -> lv.getAdapter() != null);
		lv.performItemClick(null, position, position);
		return (HotelDetailActivity) follow(list);
	}

	/**
	 * Reads from the activity's window, unlike the base helper that takes a View.
	 */
	private static String text(HotelDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resId(HotelDetailActivity a, int id) {
		// Robolectric records the resource a drawable was created from, so icons are compared by
		// resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailShowsTheDefaultRoomAndTheRoomPicked() throws Exception {
		HotelDetailActivity a = openDetail(0);
		assertEquals("闽江大酒店", text(a, R.id.tvHotelName));
		assertEquals("五星级", text(a, R.id.tvStar));
		assertEquals("临江五星级酒店，可远眺闽江夜景。", text(a, R.id.tvIntro));
		assertEquals("豪华大床房", text(a, R.id.tvRoomType));
		assertEquals("大床", text(a, R.id.tvBedType));
		assertEquals(R.drawable.breakfast_two, resId(a, R.id.iv_breakfast));
		assertEquals(R.drawable.wifi_have, resId(a, R.id.iv_wifi));
		assertEquals(R.drawable.parking_yes, resId(a, R.id.iv_check));
		CharSequence retail = ((TextView) a.findViewById(R.id.tvRetailPrice)).getText();
		assertEquals("￥888", retail.toString());
		// The retail price carries exactly one strikethrough span, so it shows crossed out beside
		// the discount price.
		assertEquals(1, ((Spanned) retail).getSpans(0, retail.length(), StrikethroughSpan.class).length);
		assertEquals("￥499/晚", text(a, R.id.tvDiscountPrice));

		// The room type opens a list dialog. Item 1 is the second room, and name, bed type and
		// nightly price all follow the pick.
		a.findViewById(R.id.tvRoomType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("江景双床房", text(a, R.id.tvRoomType));
		assertEquals("双床", text(a, R.id.tvBedType));
		assertEquals("￥599/晚", text(a, R.id.tvDiscountPrice));
	}

	@Test
	public void reserveButtonFollowsStockAndOpeningAndOpensTheForm() throws Exception {
		HotelDetailActivity a = openDetail(0);
		Button reserve = (Button) a.findViewById(R.id.bnReserve);
		// Closed state with a counter. The looper is idled so any posted update has run before the
		// button is read; while closed, the button shows not_open and is disabled.
		a.onTimerNotification(false, 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.not_open), reserve.getText().toString());
		assertFalse(reserve.isEnabled());
		a.onTimerNotification(true, 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.reserve), reserve.getText().toString());
		// Open and with rooms left, the click starts the reservation form carrying the shown room
		// in the hotel_room extra.
		reserve.performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ReservationActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("豪华大床房", ((com.rentadex.android.data.SingleRoom) it.getSerializableExtra("hotel_room")).roomName);

		// The list's third hotel has no rooms left, so even while open its button reads sold out.
		HotelDetailActivity soldOut = openDetail(2);
		soldOut.onTimerNotification(true, 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.btn_sold_out), ((Button) soldOut.findViewById(R.id.bnReserve)).getText().toString());
	}

	@Test
	public void galleryHasADotPerPictureAndLoadsThem() throws Exception {
		final HotelDetailActivity a = openDetail(0);
		// Idling 100 ms lets delayed work run. Three dots for this hotel, and only the first is
		// marked selected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ll_dots);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dot_selected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_unselected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		final Gallery g = (Gallery) a.findViewById(R.id.gal_hotel_images);
		// The first gallery view starts on the placeholder drawable and changes once its picture
		// has loaded from the server.
		waitFor(() -> shadowOf(((ImageView) g.getAdapter().getView(0, null, g)).getDrawable())
				.getCreatedFromResId() != R.drawable.noimg);
	}

	@Test
	public void distanceCallAndMapButtons() throws Exception {
		HotelDetailActivity a = openDetail(0);
		a.findViewById(R.id.bnMap).performClick();
		// With no fix yet, the map button starts a plain geo URI built from the hotel's
		// coordinates.
		assertEquals("geo:26.0536,119.3122", shadowOf(a).getNextStartedActivity().getData().toString());

		// The fix is 0.01 degrees of longitude east of the hotel. At latitude 26.05, 111.3 km ×
		// cos 26.05° × 0.01 ≈ 1.0 km, shown with one decimal.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.0536);
		fix.setLongitude(119.3222);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("距离 %.1f km", 1.0), text(a, R.id.tvDist));
		a.findViewById(R.id.bnMap).performClick();
		// With a fix, the map intent carries the start point as latitude and longitude separated
		// by an encoded space.
		assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().contains("saddr=26.0536%20119.3222"));

		// The support button opens the dialer, not a direct call, with the customer service
		// number.
		a.findViewById(R.id.bnCallSupport).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + a.getString(R.string.customer_service_phone), call.getData().toString());

		// A HotelInfo with only a name set is passed in directly; its map button then toasts
		// no_location instead of starting an intent.
		HotelInfo nowhere = new HotelInfo();
		nowhere.mDispName = "无坐标酒店";
		HotelDetailActivity b = start(HotelDetailActivity.class,
				new Intent(app(), HotelDetailActivity.class).putExtra("hotel_item", nowhere));
		b.findViewById(R.id.bnMap).performClick();
		assertEquals(b.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreInfoShowsTheFacilities() throws Exception {
		HotelDetailActivity a = openDetail(0);
		a.findViewById(R.id.rl_more_info).performClick();
		// The first four rows' tv_title texts must match the array in order; any later rows are
		// not checked.
		FacilityActivity f = (FacilityActivity) follow(a);
		ListView lv = (ListView) f.findViewById(R.id.facilityList);
		String[] expected = { "商务设施", "会议室、商务中心", "酒店服务", "叫醒服务、行李寄存、洗衣" };
		for (int i = 0; i < expected.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		}
	}
}
