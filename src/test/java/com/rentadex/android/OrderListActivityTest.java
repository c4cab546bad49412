/*
 * Places an order directly at the server, opens the orders tab, and checks its single row and that
 * clicking it opens the reservation confirmation. A second test starts the list with no login and
 * expects the access-failed dialog.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.rentadex.android.data.ReservationDetail;

import org.junit.Test;

public class OrderListActivityTest extends AppTestBase {

	/** Logs in, places an order of two rooms at the server and opens the orders tab from the app's start. */
	static OrderListActivity openOrders() throws Exception {
		String phone = newPhone();
		String id = login(phone);
		// Two rooms are ordered, with the contact name and the bar-separated guest names
		// URL-encoded. The row below expects that count and a total of 478.00.
		serverGet("order/new?phone=" + phone + "&code=" + id + "&roomId=2021&roomMsgId=6021&roomNum=2"
				+ "&contactName=%E7%8E%8B%E4%BA%94&contactPhone=13800138000&guestNames=A%7CB&couponId=0");
		HotelListActivity list = (HotelListActivity) startApp();
		list.findViewById(R.id.main_tab_button_1).performClick();
		final OrderListActivity a = (OrderListActivity) follow(list);
		waitFor(() -> ((ListView) a.findViewById(R.id.orderList)).getAdapter() != null);
		return a;
	}

	@Test
	public void ordersShowAndOpenTheirConfirmation() throws Exception {
		OrderListActivity a = openOrders();
		ListView lv = (ListView) a.findViewById(R.id.orderList);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("中山路商务酒店 商务大床房 2 间", text(row, R.id.tv_hotel_name));
		// The date depends on when the order was placed, so only its 19-character length is
		// checked.
		assertEquals(19, text(row, R.id.tv_date).length());
		assertEquals("等待支付", text(row, R.id.tv_status));
		assertEquals(String.format("￥ %.2f", 478f), text(row, R.id.tv_amount));

		lv.performItemClick(row, 0, 0);
		ReservationConfirmActivity c = (ReservationConfirmActivity) follow(a);
		assertEquals("王五", ((ReservationDetail) c.getIntent().getSerializableExtra("reservation_detail")).mContactName);
	}

	@Test
	public void aFailureAnswerShowsAccessFailed() throws Exception {
		// Nothing logs in here, so the list's request gets a failure answer and the access_failed
		// dialog appears.
		final OrderListActivity a = start(OrderListActivity.class, null);
		waitForDialog(a.getString(R.string.access_failed));
	}
}
