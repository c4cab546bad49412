/*
 * Checks the More tab's list. Its first entry is the account label, entries 0 to 2 start the
 * register, coupon and feedback pages, and entry 3 opens the dialer with customer service.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class MoreActivityTest extends AppTestBase {

	/** The More tab, from the app's start. */
	static MoreActivity openMore() throws Exception {
		login(newPhone());
		HotelListActivity list = (HotelListActivity) startApp();
		list.findViewById(R.id.main_tab_button_3).performClick();
		return (MoreActivity) follow(list);
	}

	@Test
	public void eachEntryOpensItsPage() throws Exception {
		MoreActivity a = openMore();
		ListView lv = (ListView) a.findViewById(R.id.moreList);
		assertEquals(a.getString(R.string.my_account), lv.getAdapter().getItem(0));
		Class<?>[] pages = { RegisterActivity.class, CouponActivity.class, FeedbackActivity.class };
		for (int i = 0; i < pages.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each loop turn reads only
			// the intent its own click started.
			lv.performItemClick(null, i, i);
			assertEquals(pages[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		lv.performItemClick(null, 3, 3);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + a.getString(R.string.customer_service_phone), call.getDataString());
	}
}
