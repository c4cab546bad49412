/*
 * Walks the registration screen the app starts on when no login is saved. It covers phone
 * validation, sending a code, and the get-code button's countdown. It then checks that a wrong
 * code is refused and a right one saves the login and opens the hotel list.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.rentadex.android.comm.DataSingleton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	private static void type(RegisterActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registrationSendsACodeCountsDownAndVerifies() throws Exception {
		final RegisterActivity a = (RegisterActivity) startApp();
		Button getCode = (Button) a.findViewById(R.id.bn_get_code);
		String phone = newPhone();

		// Ten digits, and eleven characters with a letter, both get the same toast before any
		// request is made.
		type(a, R.id.et_phone, "1380013800");
		getCode.performClick();
		assertEquals(a.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phone, "1380013800a");
		getCode.performClick();
		assertEquals(a.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_phone, phone);
		getCode.performClick();
		waitForDialog(a.getString(R.string.code_sent));
		// The phone is saved as soon as the code is sent, before any verification.
		assertEquals(phone, DataSingleton.getPhoneNum(a));

		// The button counts down for 10 ticks, then works again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(getCode.isEnabled());
		// The remaining count is appended in parentheses, as in get_verification_code followed by
		// (10).
		assertEquals(a.getString(R.string.get_verification_code) + "(10)", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(getCode.isEnabled());
		assertEquals(a.getString(R.string.get_verification_code), getCode.getText().toString());

		a.findViewById(R.id.bn_done).performClick();
		assertEquals(a.getString(R.string.please_enter_code), ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_code, "x");
		a.findViewById(R.id.bn_done).performClick();
		// A wrong code is judged by the server, so the toast is awaited rather than read at once.
		waitFor(() -> a.getString(R.string.code_error).equals(ShadowToast.getTextOfLatestToast()));

		// The last code sent to the phone (as the SMS would bring it) verifies the user.
		String code = serverGet("user/reg?phone=" + phone).getString("message");
		type(a, R.id.et_code, code);
		a.findViewById(R.id.bn_done).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(HotelListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals(phone, DataSingleton.getPhoneNum(a));
		// The saved code is the user id that user/reg returns for this phone.
		assertEquals(serverGet("user/reg?phone=" + phone).getString("id"), DataSingleton.getCode(a));
	}
}
