/*
 * Drives the booking form end to end. Each test reaches the form the way a user does, from a
 * hotel's detail page. It fills the form and follows the intent it starts to the confirmation
 * page, whose serialized ReservationDetail carries the order's total and guest names. Coupon tests
 * first add coupons for the current user on the test server and then pick them through the picker
 * dialog, so server state built up across calls decides what the picker lists. Validation is
 * checked one field at a time, because each submit stops at the first missing or bad field and
 * shows a toast for it.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.data.ReservationDetail;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReservationActivityTest extends AppTestBase {

	/** The form for the second hotel's standard room (199 a night), from the app's start. */
	static ReservationActivity openForm() throws Exception {
		// Index 1 is the second hotel. The timer call reports booking as open with one hour left.
		// Idling the main looper runs any queued work before the reserve button is pressed.
		HotelDetailActivity detail = HotelDetailActivityTest.openDetail(1);
		detail.onTimerNotification(true, 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		detail.findViewById(R.id.bnReserve).performClick();
		return (ReservationActivity) follow(detail);
	}

	private static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	/** Confirms the hint dialog and returns the order that the confirmation page gets. */
	private static ReservationDetail confirm(final ReservationActivity a) throws Exception {
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The positive button does not start the confirmation page at once, so the test waits
		// until a started activity is recorded before following it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return (ReservationDetail) follow(a).getIntent().getSerializableExtra("reservation_detail");
	}

	@Test
	public void formChecksInOrderThenOrdersAfterTheHint() throws Exception {
		ReservationActivity a = openForm();
		// The form shows the hotel's name and an arrival date of ten characters, such as
		// 2026-03-31.
		assertEquals("三坊七巷客栈", ((TextView) a.findViewById(R.id.tvHotelName)).getText().toString());
		assertEquals(10, ((TextView) a.findViewById(R.id.tvArrDate)).getText().length());
		View submit = a.findViewById(R.id.bnSubmit);
		View guest1 = a.findViewById(R.id.ll_guest_1);
		View guest2 = a.findViewById(R.id.ll_guest_2);

		// Each submit stops at the first problem. With nothing typed it asks for the contact name.
		// Next, 12345 is refused as a phone number. Then a guest name is missing.
		submit.performClick();
		assertEquals(a.getString(R.string.input_contact_name), ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.et_name, "王五");
		type(a.getWindow().getDecorView(), R.id.et_phone, "12345");
		submit.performClick();
		assertEquals(a.getString(R.string.input_contact_phone), ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), R.id.et_phone, "13800138000");
		submit.performClick();
		assertEquals(a.getString(R.string.input_guest_name), ShadowToast.getTextOfLatestToast());
		type(guest1, R.id.et_content, "张三");
		// The plus button shows a second guest row, and that row, still empty, fails the guest
		// check again.
		guest1.findViewById(R.id.bn_plus).performClick();
		assertEquals(View.VISIBLE, guest2.getVisibility());
		submit.performClick();
		assertEquals(a.getString(R.string.input_guest_name), ShadowToast.getTextOfLatestToast());
		type(guest2, R.id.et_content, "李四");
		// After bnTwo the total becomes 398, twice the nightly price of 199.
		a.findViewById(R.id.bnTwo).performClick();
		submit.performClick();
		// A complete form does not order yet: it shows the hint dialog, and only that dialog's
		// positive button goes on.
		assertEquals(a.getString(R.string.hint_res_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ReservationDetail order = confirm(a);
		assertEquals(398f, order.mTotalPrice, 0.001f);
		assertEquals(Arrays.asList("张三", "李四"), order.mGuestNames);

		// The next form is filled with the names saved this time.
		ReservationActivity next = openForm();
		assertEquals("王五", ((EditText) next.findViewById(R.id.et_name)).getText().toString());
		assertEquals("13800138000", ((EditText) next.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("李四", ((EditText) next.findViewById(R.id.ll_guest_2).findViewById(R.id.et_content)).getText().toString());
	}

	@Test
	public void theFormShowsThePriceOfTheRoomPickedOnTheDetailPage() throws Exception {
		// On the first hotel, choosing item 1 in the room-type dialog changes the room. The form
		// then shows that room's price, 599.
		HotelDetailActivity detail = HotelDetailActivityTest.openDetail(0);
		detail.findViewById(R.id.tvRoomType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		detail.onTimerNotification(true, 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		detail.findViewById(R.id.bnReserve).performClick();
		ReservationActivity a = (ReservationActivity) follow(detail);
		assertEquals("￥599", ((TextView) a.findViewById(R.id.tvDiscountPrice)).getText().toString());
	}

	private static void fill(ReservationActivity a) {
		type(a.getWindow().getDecorView(), R.id.et_name, "王五");
		type(a.getWindow().getDecorView(), R.id.et_phone, "13800138000");
		type(a.findViewById(R.id.ll_guest_1), R.id.et_content, "张三");
	}

	/** Picks the first coupon once the picker shows. */
	private static void pickCoupon() throws Exception {
		// The picker appears only after the coupon list arrives, so this waits for a dialog titled
		// select_coupon.
		waitFor(() -> app().getString(R.string.select_coupon).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void aChosenCouponIsTakenOffTheTotal() throws Exception {
		final ReservationActivity a = openForm();
		a.findViewById(R.id.bnSelCoupon).performClick();
		// With no coupon on the account, the button only shows the no_coupon toast.
		waitFor(() -> a.getString(R.string.no_coupon).equals(ShadowToast.getTextOfLatestToast()));

		// Gives the current user coupon RD20 on the test server, so the next press opens the
		// picker.
		serverGet("coupon/add?phone=" + DataSingleton.getPhoneNum(a) + "&code=" + DataSingleton.getCode(a) + "&coupon=RD20");
		a.findViewById(R.id.bnSelCoupon).performClick();
		pickCoupon();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llCoupon).getVisibility());
		assertEquals("新用户立减 - ￥20", ((TextView) a.findViewById(R.id.tvCouponName)).getText().toString());
		fill(a);
		a.findViewById(R.id.bnSubmit).performClick();
		// One room at 199 less the 20 coupon gives 179.
		assertEquals(179f, confirm(a).mTotalPrice, 0.001f);
	}

	@Test
	public void thePickerListsTheCouponsOfTheLatestFetch() throws Exception {
		final ReservationActivity a = openForm();
		// Both server calls below name the user by the phone number and code the app has stored.
		String user = "phone=" + DataSingleton.getPhoneNum(a) + "&code=" + DataSingleton.getCode(a);
		serverGet("coupon/add?" + user + "&coupon=RD20");
		serverGet("coupon/add?" + user + "&coupon=RD50");
		a.findViewById(R.id.bnSelCoupon).performClick();
		pickCoupon();
		// An order uses the first coupon; the next fetch has only the second.
		serverGet("order/new?" + user + "&roomId=1021&roomMsgId=5021&roomNum=1&contactName=A"
				+ "&contactPhone=13800138000&guestNames=A&couponId=1");
		a.findViewById(R.id.bnSelCoupon).performClick();
		pickCoupon();
		// The used coupon is gone from the new fetch. Item 0 is now the 50 coupon, which replaces
		// the earlier pick on the form.
		assertEquals(Arrays.asList("周末特惠"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		assertEquals("周末特惠 - ￥50", ((TextView) a.findViewById(R.id.tvCouponName)).getText().toString());
	}

	@Test
	public void removedCouponIsNotUsedAndRetryRepeatsTheOrder() throws Exception {
		final ReservationActivity a = openForm();
		serverGet("coupon/add?phone=" + DataSingleton.getPhoneNum(a) + "&code=" + DataSingleton.getCode(a) + "&coupon=RD50");
		a.findViewById(R.id.bnSelCoupon).performClick();
		pickCoupon();
		// Removing the picked coupon hides its row, and the order later goes through at the full
		// price.
		a.findViewById(R.id.btnRemove).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.llCoupon).getVisibility());
		fill(a);
		a.findViewById(R.id.bnSubmit).performClick();

		// Nothing accepts connections on port 1 of the loopback address, so the order request
		// fails and network_error is shown. The address is restored before the retry.
		CommToolkit.setServerUrl("http://127.0.0.1:1/");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForDialog(a.getString(R.string.network_error));
		CommToolkit.setServerUrl(SERVER);
		// The positive button of the error dialog repeats the order against the restored server.
		// The total is 199 because the removed coupon is not used.
		assertEquals(199f, confirm(a).mTotalPrice, 0.001f);
	}
}
