/*
 * Checks DataSingleton's clock, its per-second tick and its saved names. updateTime derives
 * whether booking is open and how long until that changes. The tick notifies registered listeners.
 * Contact and guest names are saved to shared preferences.
 */
package com.rentadex.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentadex.android.AppTestBase;
import com.rentadex.android.interfaces.ITimeListener;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.junit.Test;

public class DataSingletonTest extends AppTestBase {

	/**
	 * Sets the clock to a time on a fixed day at UTC+8, then checks the open flag and the hours,
	 * minutes and seconds left. The time string doubles as the failure message.
	 */
	private static void assertAt(DataSingleton ds, String time, boolean open, int hour, int min, int sec) {
		ZonedDateTime t = ZonedDateTime.parse("2026-12-16T" + time + "+08:00");
		ds.updateTime(t.toInstant().toEpochMilli());
		assertEquals(time, open, ds.isOpen);
		assertEquals(time, hour, ds.leftHour);
		assertEquals(time, min, ds.leftMin);
		assertEquals(time, sec, ds.leftSec);
	}

	@Test
	public void openingHoursRunFrom18To02OnTheBeijingClock() {
		DataSingleton ds = DataSingleton.getInstance(app());
		assertAt(ds, "17:59:59", false, 0, 0, 1);
		assertAt(ds, "18:00:00", true, 8, 0, 0);
		// While open, the count runs to 02:00, so 23:30:15 leaves 2:29:45. While closed, it runs
		// to 18:00, so 12:00 leaves six hours.
		assertAt(ds, "23:30:15", true, 2, 29, 45);
		assertAt(ds, "01:59:59", true, 0, 0, 1);
		// At exactly 02:00 it is closed with 16 hours to wait, while 18:00 already counts as open.
		assertAt(ds, "02:00:00", false, 16, 0, 0);
		assertAt(ds, "12:00:00", false, 6, 0, 0);
	}

	@Test
	public void ticksReachListenersEachSecondAndOneMayLeaveInItsCall() {
		final DataSingleton ds = DataSingleton.getInstance(app());
		final ArrayList<String> calls = new ArrayList<String>();
		ITimeListener once = new ITimeListener() {
			public void onTimerNotification(boolean open, int h, int m, int s) {
				calls.add("once");
				// This listener leaves during its own notification, and the listener registered
				// after it must still be called on that same tick.
				ds.unregisterTimeListener(this);
			}
		};
		ITimeListener always = new ITimeListener() {
			public void onTimerNotification(boolean open, int h, int m, int s) {
				calls.add("always " + (open == ds.isOpen));
			}
		};
		ds.registerTimeListener(once);
		ds.registerTimeListener(always);
		// After one second each listener has been called once. The next two seconds reach only the
		// listener still registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[once, always true]", calls.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("[once, always true, always true, always true]", calls.toString());

		// Destruct stops the clock.
		ds.Destruct();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(4, calls.size());
		// Destruct also drops the shared instance, so getInstance then returns a different object.
		assertFalse(DataSingleton.getInstance() == ds);
	}

	@Test
	public void savedGuestNamesSplitBackInOrder() {
		ArrayList<String> guests = new ArrayList<String>();
		guests.add("张三");
		guests.add("李四");
		// The guest names are stored as one string, which splitStrings turns back into the same
		// list in the same order.
		DataSingleton.saveNames(app(), "王五", "13800138000", guests);
		String saved = app().getSharedPreferences(DataSingleton.prefName, 0).getString(DataSingleton.prefGuest, "");
		ArrayList<String> back = new ArrayList<String>();
		LocalToolkit.splitStrings(saved, back);
		assertEquals(guests, back);
		assertTrue(app().getSharedPreferences(DataSingleton.prefName, 0).getString(DataSingleton.prefContact, "").equals("王五"));
	}
}
