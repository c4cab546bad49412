/*
 * Checks the order confirmation page: the detail rows it builds from a ReservationDetail, the
 * Alipay and UnionPay buttons, and cancelling an order. Most tests open the page from the first
 * row of the order list. The date test instead starts it directly with an order holding only an
 * order time. PayTask keeps a static paid flag for tests, which is reset after every test so a
 * paid answer does not carry into the next one.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rentadex.android.data.ReservationDetail;
import com.rentadex.android.unionpay.MyUnionPayHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class ReservationConfirmActivityTest extends AppTestBase {

	private static ReservationConfirmActivity openConfirm() throws Exception {
		// Clicking the first row of the order list starts the confirmation page for that order.
		OrderListActivity orders = OrderListActivityTest.openOrders();
		((ListView) orders.findViewById(R.id.orderList)).performItemClick(null, 0, 0);
		return (ReservationConfirmActivity) follow(orders);
	}

	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	@Test
	public void detailRowsAndAlipayAnswers() throws Exception {
		final ReservationConfirmActivity a = openConfirm();
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_order_detail);
		// There are ten label and value rows. Row 1 holds the hotel name and row 6 lists the
		// guests, one per line.
		assertEquals(10, rows.getChildCount());
		assertEquals(a.getString(R.string.rdetail_2_hname), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("中山路商务酒店", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_value)).getText().toString());
		assertEquals("A\nB", ((TextView) rows.getChildAt(6).findViewById(R.id.tv_value)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llSelPay).getVisibility());

		a.findViewById(R.id.bnAliPay).performClick();
		// The first Alipay answer is unpaid, so the page reports 支付未完成. After the flag is set, a
		// second press reports payment_success.
		waitForDialog("支付未完成");
		// Robolectric prepares a managed dialog only when it creates it: drop it, so the next
		// answer's text is read.
		a.removeDialog(HActivity.DIALOG_MESSAGE);
		PayTask.setPaidForTest(true);
		a.findViewById(R.id.bnAliPay).performClick();
		waitForDialog(a.getString(R.string.payment_success));
	}

	/** The arrival and departure rows of an order from the order list made at that time. */
	private static String dates(String ordertime) throws Exception {
		// The order is filled from JSON holding only ordertime and is passed as the
		// reservation_detail extra.
		ReservationDetail order = new ReservationDetail();
		order.fillDataFromJSON(new JSONObject().put("ordertime", ordertime));
		ReservationConfirmActivity a = start(ReservationConfirmActivity.class,
				new Intent(app(), ReservationConfirmActivity.class).putExtra("reservation_detail", order));
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_order_detail);
		// Rows 4 and 5 hold the arrival and departure dates, joined here with a space.
		return text(rows.getChildAt(4), R.id.tv_value) + " " + text(rows.getChildAt(5), R.id.tv_value);
	}

	@Test
	public void anOrderFromTheListTakesItsDatesFromTheOrderTime() throws Exception {
		// An order made at 01:30 arrives and leaves on the same day. One made at 20:15 on 31 March
		// leaves on 1 April.
		assertEquals("2026-03-31 2026-03-31", dates("2026-03-31T01:30:00"));
		assertEquals("2026-03-31 2026-04-01", dates("2026-03-31T20:15:00"));
	}

	@Test
	public void unionPayAlertsWhenAbsentAndStartsThePluginWhenPresent() throws Exception {
		ReservationConfirmActivity a = openConfirm();
		// Without the plugin package installed, the press only shows an alert.
		a.findViewById(R.id.bnUnionPay).performClick();
		assertEquals("获取支付控件失败，请先安装银联安全支付控件~", dialogMessage());

		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.unionpay.uppay";
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		// Installing the package and a launcher activity for it lets the package manager resolve
		// the plugin, so the next press starts it.
		shadowOf(a.getPackageManager()).installPackage(plugin);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(plugin.packageName);
		ActivityInfo info = new ActivityInfo();
		info.packageName = plugin.packageName;
		info.name = "com.unionpay.uppay.PayActivity";
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = info;
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
		a.findViewById(R.id.bnUnionPay).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("com.unionpay.uppay", it.getComponent().getPackageName());
		assertTrue(it.getStringExtra(MyUnionPayHelper.ORDER_ID).length() > 0);
		// The plugin receives a non-empty order id, and the amount as text: 478.0 for this order.
		assertEquals("478.0", it.getStringExtra(MyUnionPayHelper.TRANS_AMOUNT));
	}

	@Test
	public void cancellingAsksThenTheListShowsItCancelled() throws Exception {
		final ReservationConfirmActivity a = openConfirm();
		// bn_city acts as the cancel button here. It asks first; yes cancels the order and then
		// hides both the payment choice and the button itself.
		a.findViewById(R.id.bn_city).performClick();
		assertEquals(a.getString(R.string.cancel_confirm), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForDialog(a.getString(R.string.cancel_suc));
		assertEquals(View.GONE, a.findViewById(R.id.llSelPay).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bn_city).getVisibility());

		// A new order list fetches again and shows the first order as 已取消.
		final OrderListActivity orders = start(OrderListActivity.class, null);
		final ListView lv = (ListView) orders.findViewById(R.id.orderList);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("已取消", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_status)).getText().toString());

		// The support button still starts a dial intent after cancelling.
		a.findViewById(R.id.bnCallSupport).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
	}
}
