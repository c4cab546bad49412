/*
 * Exercises the hotel list the app opens after login: row content, the sold-out marker, and the
 * countdown shown while closed. It also covers network failure, city choice, the sort and
 * star-filter dialogs, bottom tabs, the exit prompt, and distances after a location fix. Every
 * test except the server-down one reaches the list through startApp and waits for the adapter, so
 * the first page has loaded before assertions.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.data.HotelListItem;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HotelListActivityTest extends AppTestBase {

	private static ListView list(HotelListActivity a) {
		return (ListView) a.findViewById(R.id.hotelList);
	}

	/**
	 * Joins every adapter item's display name with commas, so one assertion checks both which
	 * hotels are listed and their order; an empty adapter gives an empty string.
	 */
	private static String names(HotelListActivity a) {
		String res = "";
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			res += (i == 0 ? "" : ",") + ((HotelListItem) list(a).getAdapter().getItem(i)).mInfo.mDispName;
		}
		return res;
	}

	/**
	 * A new phone is logged in so startApp lands on the list; the wait ensures the first server
	 * answer has filled the adapter.
	 */
	private static HotelListActivity openList() throws Exception {
		login(newPhone());
		final HotelListActivity a = (HotelListActivity) startApp();
		waitFor(() -> list(a).getAdapter() != null);
		return a;
	}

	@Test
	public void listShowsTheCitysHotelsWithPricesAndIcons() throws Exception {
		HotelListActivity a = openList();
		assertEquals("闽江大酒店,三坊七巷客栈,五一快捷酒店", names(a));
		// isOpen lives on the shared singleton and rows read it when built, so it is set before
		// each getView whose sold-out marker is checked.
		DataSingleton.getInstance().isOpen = true;
		View row = list(a).getAdapter().getView(0, null, list(a));
		assertEquals("闽江大酒店", text(row, R.id.tv_hotel_name));
		assertEquals("[台江]", text(row, R.id.tv_hotel_type));
		assertEquals("福州市台江区江滨路1号", text(row, R.id.tv_hotel_add));
		assertEquals("￥499", text(row, R.id.tv_discount_price));
		CharSequence retail = ((TextView) row.findViewById(R.id.tv_retail_price)).getText();
		assertEquals("￥888", retail.toString());
		assertEquals(1, ((Spanned) retail).getSpans(0, retail.length(), StrikethroughSpan.class).length);
		// No location fix has arrived, so the row shows the unknown-distance text.
		assertEquals(a.getString(R.string.distance_unknown), text(row, R.id.tv_hotel_dist));
		assertEquals(View.GONE, row.findViewById(R.id.iv_sold).getVisibility());
		// The third hotel has no rooms left: sold out while open, no marker while closed.
		assertEquals(View.VISIBLE, list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.iv_sold).getVisibility());
		DataSingleton.getInstance().isOpen = false;
		assertEquals(View.GONE, list(a).getAdapter().getView(2, null, list(a)).findViewById(R.id.iv_sold).getVisibility());
		// Icons come from the server's picture URLs.
		final HotelListItem first = (HotelListItem) list(a).getAdapter().getItem(0);
		// Icons are fetched in the background, so the test polls until the first item's icon is
		// set.
		waitFor(() -> first.mIcon != null);
	}

	@Test
	public void countdownShowsOnlyWhileClosed() throws Exception {
		HotelListActivity a = openList();
		// Closed with 1 h 2 min 3 s left, the bar is shown and units are zero-padded to two
		// digits: 1 becomes 01 and 3 becomes 03.
		a.onTimerNotification(false, 1, 2, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_count_bar).getVisibility());
		assertEquals("01", ((TextView) a.findViewById(R.id.tv_hour)).getText().toString());
		assertEquals("03", ((TextView) a.findViewById(R.id.tv_sec)).getText().toString());
		// Open state hides the bar whatever the counter values are.
		a.onTimerNotification(true, 5, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.top_count_bar).getVisibility());
	}

	@Test
	public void serverDownShowsRetryAndCancelClosesTheList() throws Exception {
		login(newPhone());
		// Nothing listens on port 1, so the list's first request fails and the retry/cancel dialog
		// appears; the list is started directly rather than through the splash.
		CommToolkit.setServerUrl("http://127.0.0.1:1/");
		final HotelListActivity a = start(HotelListActivity.class, null);
		waitForDialog(a.getString(R.string.network_error));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pickingAnotherCityReloadsAndTheSameCityDoesNothing() throws Exception {
		final HotelListActivity a = openList();
		a.findViewById(R.id.bn_city).performClick();
		// Item 1 of the city dialog is a different city. The list reloads with that city's hotels
		// and the city button takes its name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> names(a).startsWith("鹭岛海景酒店"));
		assertEquals("厦门市", ((TextView) a.findViewById(R.id.bn_city)).getText().toString());
		// Choosing the city already shown starts no reload, so the progress bar is still hidden
		// right after the click, with no waiting.
		a.findViewById(R.id.bn_city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void sortReordersAndLabelsTheButton() throws Exception {
		HotelListActivity a = openList();
		a.findViewById(R.id.btnSort).performClick();
		// Item 4 sorts by price ascending, which here reverses the server's order and relabels the
		// sort button. Item 0 later brings the server order back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("五一快捷酒店,三坊七巷客栈,闽江大酒店", names(a));
		assertEquals("价格从低到高", ((TextView) a.findViewById(R.id.btnSort)).getText().toString());
		a.findViewById(R.id.btnSort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("闽江大酒店,三坊七巷客栈,五一快捷酒店", names(a));
	}

	/**
	 * Opens the filter dialog and picks a star spinner position. It then idles so the spinner's
	 * selection callback runs before the given button is pressed.
	 */
	private static void filterStar(HotelListActivity a, int position, int button) {
		a.findViewById(R.id.btnFilter).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.spStar)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		clickDialog(button);
	}

	@Test
	public void filterKeepsMatchingHotelsAndClearOrCancelWork() throws Exception {
		HotelListActivity a = openList();
		// Cancelling with position 0 leaves all three hotels.
		filterStar(a, 0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, list(a).getAdapter().getCount());
		// Position 2 is three stars.
		filterStar(a, 2, AlertDialog.BUTTON_POSITIVE);
		// Only one hotel matches, and the filter button switches to the filtered label.
		assertEquals("三坊七巷客栈", names(a));
		assertEquals(a.getString(R.string.filtered), ((TextView) a.findViewById(R.id.btnFilter)).getText().toString());
		// Cancelling a new choice keeps the filter already applied.
		filterStar(a, 1, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("三坊七巷客栈", names(a));
		// The neutral button clears the filter whatever the spinner shows, bringing back all three
		// hotels and the unfiltered label.
		filterStar(a, 2, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals(a.getString(R.string.unfiltered), ((TextView) a.findViewById(R.id.btnFilter)).getText().toString());
	}

	@Test
	public void clearingAFilterUnderASortBringsBackEveryHotelSorted() throws Exception {
		HotelListActivity a = openList();
		a.findViewById(R.id.btnSort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		filterStar(a, 2, AlertDialog.BUTTON_POSITIVE);
		assertEquals("三坊七巷客栈", names(a));
		filterStar(a, 2, AlertDialog.BUTTON_NEUTRAL);
		// Clearing the filter restores every hotel in the price order chosen before filtering, not
		// in the server's order.
		assertEquals("五一快捷酒店,三坊七巷客栈,闽江大酒店", names(a));
	}

	@Test
	public void tabsOpenTheirPageAndBackAsksBeforeExit() throws Exception {
		HotelListActivity a = openList();
		// A tab starts its page and finishes the list instead of leaving it underneath.
		a.findViewById(R.id.main_tab_button_1).performClick();
		assertEquals(OrderListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());

		// A second list is opened because the first has finished.
		HotelListActivity b = openList();
		DataSingleton before = DataSingleton.getInstance();
		// Back goes through onKeyDown and asks for confirmation. Confirming finishes the list,
		// drops the singleton and clears the application's mBMapMan.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(b.getString(R.string.exit_confirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
		// Ended: a later list row may only start a new one.
		assertNotSame(before, DataSingleton.getInstance());
		assertNull(((RentaDexApp) b.getApplication()).mBMapMan);
	}

	@Test
	public void distancesFollowANewFix() throws Exception {
		HotelListActivity a = openList();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.0536);
		fix.setLongitude(119.3222);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Idling 100 ms lets the list lay out, so getChildAt(0) is a real on-screen row, still
		// showing the unknown distance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(a.getString(R.string.distance_unknown), text(list(a).getChildAt(0), R.id.tv_hotel_dist));
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The simulated fix is stored as the singleton's currentLocation. It is 0.01 degrees of
		// longitude from the first hotel, about 1.0 km at that latitude.
		assertEquals(fix, DataSingleton.getInstance().locationManager.currentLocation);
		// The rows on screen are drawn again with the distance.
		assertEquals(String.format("距离 %.1f km", 1.0), text(list(a).getChildAt(0), R.id.tv_hotel_dist));
	}
}
