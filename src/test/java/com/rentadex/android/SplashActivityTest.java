/*
 * Checks where the splash screen leads. It loads the city list, then finishes and starts
 * registration when no user code is saved, or the hotel list when one is. A failed server call
 * shows a retry dialog, and a server offering a newer version shows an update dialog first. Each
 * test waits for the splash to finish because its work completes asynchronously.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestBase {

	/** Also the README's start command: prints the first screens. */
	@Test
	public void startWithoutCodeLoadsCitiesAndOpensRegistration() throws Exception {
		final SplashActivity a = start(SplashActivity.class, null);
		printScreen(a);
		waitFor(() -> a.isFinishing());
		Intent next = nextStarted(a);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The test server offers two cities, the first being 福州市.
		assertEquals(2, DataSingleton.getInstance().mCities.size());
		assertEquals("福州市", DataSingleton.getInstance().mCities.get(0).mName);
		printScreen(start(RegisterActivity.class, next));
	}

	@Test
	public void savedCodeOpensHotelList() throws Exception {
		// With a code of 1 saved, the splash goes to the hotel list instead of registration.
		DataSingleton.setCode(app(), "1");
		final SplashActivity a = start(SplashActivity.class, null);
		waitFor(() -> a.isFinishing());
		assertEquals(HotelListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void serverDownShowsRetryDialog() throws Exception {
		// Nothing listens on port 1 of loopback, so the first request fails.
		CommToolkit.setServerUrl("http://127.0.0.1:1/");
		final SplashActivity a = start(SplashActivity.class, null);
		waitForDialog(a.getString(R.string.network_error));
		// Retry asks again, and after the server is back the start goes on.
		CommToolkit.setServerUrl(SERVER);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> a.isFinishing());
		assertEquals(RegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		// The server offers app_no 1: an installed versionCode 0 is older.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		final SplashActivity a = start(SplashActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.update_avail), shadowOf(d).getTitle().toString());
		// Declining the update finishes the splash at once and carries on to registration, as no
		// code is saved.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertEquals(RegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
