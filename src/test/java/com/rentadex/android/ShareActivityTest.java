/*
 * Checks the three share buttons. After logging in with a new phone and opening the share tab from
 * the hotel list, each button starts an intent carrying share_content: by mailto with a subject,
 * by smsto in the sms_body extra, or as plain text inside a chooser.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ShareActivityTest extends AppTestBase {

	@Test
	public void shareByMailSmsOrAnyTextApp() throws Exception {
		login(newPhone());
		HotelListActivity list = (HotelListActivity) startApp();
		list.findViewById(R.id.main_tab_button_2).performClick();
		ShareActivity a = (ShareActivity) follow(list);
		String content = a.getString(R.string.share_content);

		a.findViewById(R.id.bnEmail).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals("mailto:", mail.getDataString());
		assertEquals(a.getString(R.string.share_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(content, mail.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.bnSms).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(content, sms.getStringExtra("sms_body"));

		a.findViewById(R.id.bnOther).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real intent in EXTRA_INTENT, which carries text/plain and the same
		// content.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(content, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
