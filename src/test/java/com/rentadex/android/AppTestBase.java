package com.rentadex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.rentadex.android.comm.DataSingleton;
import com.rentadex.server.RentaDexServer;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the server replacement once and runs each test on a fresh DataSingleton. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String SERVER = "http://127.0.0.1:18080/";

	@Before
	public void startServer() throws Exception {
		try {
			RentaDexServer.main(new String[] { "18080" });
		} catch (BindException e) {
			// Already listening, started by an earlier test.
		}
	}

	@After
	public void endSingleton() {
		if (DataSingleton.getInstance() != null) {
			DataSingleton.getInstance().Destruct();
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the request threads answer. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Clicks a button of the dialog shown last and lets its handler run. */
	protected static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the TextView with the id inside v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Waits until the dialog shown last has the message. */
	protected static void waitForDialog(final String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(dialogMessage()));
	}

	protected static JSONObject serverGet(String pathAndQuery) throws Exception {
		InputStream in = new URL(SERVER + pathAndQuery).openStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(body).getJSONObject("root");
	}

	/** Registers and verifies a new phone with the server and saves the login as the app does. */
	protected static String login(String phone) throws Exception {
		JSONObject reg = serverGet("user/reg?phone=" + phone);
		String id = reg.getString("id");
		serverGet("user/verify?id=" + id + "&phone=" + phone + "&code=" + reg.getString("message"));
		DataSingleton.setPhoneNum(app(), phone);
		DataSingleton.setCode(app(), id);
		return id;
	}

	/** A phone number no other test uses. */
	protected static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the activity that a started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity a) throws Exception {
		Intent next = nextStarted(a);
		return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Starts the app from its launcher and returns the screen it goes on to. */
	protected static Activity startApp() throws Exception {
		final SplashActivity s = start(SplashActivity.class, null);
		waitFor(() -> s.isFinishing());
		return follow(s);
	}

	/** Prints every text shown on the screen, one line each. */
	protected static void printScreen(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		printTexts(a.getWindow().getDecorView());
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
