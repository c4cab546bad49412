/*
 * Drives the coupon screen reached from the More tab against the local server. A coupon is added
 * at the server before the screen opens, so the first load already has a row to check. The input
 * dialog is then tried with an empty number, a new number, and the same number again.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rentadex.android.comm.DataSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponActivityTest extends AppTestBase {

	/**
	 * Opens the input dialog, types the number and presses OK. clickDialog idles the main looper,
	 * so the handler's toast or request has started before the caller checks anything.
	 */
	private static void enterCoupon(CouponActivity a, String number) {
		a.showDialog(CouponActivity.DIALOG_INPUT_COUPON);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.coupon_edit)).setText(number);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void couponsListAndOnesAddedThroughTheDialog() throws Exception {
		MoreActivity more = MoreActivityTest.openMore();
		// Uses the logged-in phone and code saved by login, so the coupon belongs to the same user
		// the screen will load.
		serverGet("coupon/add?phone=" + DataSingleton.getPhoneNum(more) + "&code=" + DataSingleton.getCode(more) + "&coupon=RD2025");
		((ListView) more.findViewById(R.id.moreList)).performItemClick(null, 1, 1);
		final CouponActivity a = (CouponActivity) follow(more);
		final ListView lv = (ListView) a.findViewById(R.id.orderList);
		waitFor(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("去年的优惠", text(row, R.id.tv_hotel_name));
		assertEquals("有效期至：   2025-12-31", text(row, R.id.tv_date));
		assertEquals("已过期", text(row, R.id.tv_status));
		assertEquals("￥30", text(row, R.id.tv_amount));

		enterCoupon(a, "");
		assertEquals(a.getString(R.string.input_correct_coupon), ShadowToast.getTextOfLatestToast());
		// A valid new number adds a second row, and that row shows the available status.
		enterCoupon(a, "RD20");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("可用", text(lv.getAdapter().getView(1, null, lv), R.id.tv_status));

		// Entering the same number again gives the duplicate message as a dialog, not a third row.
		enterCoupon(a, "RD20");
		waitForDialog("您已经拥有这张优惠券");
	}
}
