/*
 * Robolectric tests of MLocationManager that feed it fixes through the shadow of the system
 * LocationManager and check which listener callbacks fire, and in what order. Each Listener writes
 * one line per callback into the shared mCalls list, tagged with its name and the fix's latitude,
 * so a test can compare the whole call sequence as one string. Cached fixes are set with
 * setLastKnownLocation before a registration, and live fixes are sent with simulate. The tests
 * cover replay to late listeners, the choice between the GPS and network caches, the no-provider
 * error, and the stop once the last listener leaves.
 */
package com.rentadex.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rentadex.android.AppTestBase;

import java.util.ArrayList;

import org.junit.Test;

public class MLocationManagerTest extends AppTestBase {
	/**
	 * Shared by every Listener of a test, so its toString gives the order of calls across all
	 * listeners, e.g. "[a new 26.1]".
	 */
	private final ArrayList<String> mCalls = new ArrayList<String>();

	private class Listener implements MLocationManager.ILocationListener {
		private final String mName;

		Listener(String name) {
			mName = name;
		}

		public void OnLocationChanged(Location info) {
			mCalls.add(mName + " new " + info.getLatitude());
		}

		public void OnOldLocation(long duration, Location info) {
			mCalls.add(mName + " old " + info.getLatitude());
		}

		public void OnLocationError(int errorCode) {
			mCalls.add(mName + " error " + errorCode);
		}
	}

	/**
	 * Only the latitude shows up in the recorded calls, so the longitude is fixed. The provider is
	 * GPS unless a test sets the network provider afterwards.
	 */
	private static Location fix(double lat) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(119.3);
		// The time is now; tests copy or shift it to make one cached fix equal to or newer than
		// another.
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	private static void simulate(Location loc) {
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		// Idling the main looper runs the callbacks posted there, so the listeners have been
		// called before the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLateListenerGetsTheCurrentFixReplayed() {
		// Cached fixes of both providers: the GPS one, not older, is passed on as old.
		Location network = fix(25.0);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		Location gps = fix(26.0);
		gps.setTime(network.getTime());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		MLocationManager m = new MLocationManager();
		m.registerLocationUser(app(), new Listener("a"), 0);
		m.registerLocationUser(app(), new Listener("b"), 0);
		assertEquals("[a old 26.0, b old 26.0]", mCalls.toString());

		simulate(fix(26.5));
		// Unlike a and b at first, c registers after a live fix has arrived, so that fix is handed
		// to it at once as new rather than old.
		m.registerLocationUser(app(), new Listener("c"), 0);
		assertEquals("[a old 26.0, b old 26.0, a new 26.5, b new 26.5, c new 26.5]", mCalls.toString());
	}

	@Test
	public void theNewerCachedFixIsPassedOnAndNoProviderIsAnError() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location gps = fix(26.0);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// Each registration below uses a fresh MLocationManager, so only the cached fixes and
		// enabled providers carry over between a, b, c and d.
		new MLocationManager().registerLocationUser(app(), new Listener("a"), 0);
		Location network = fix(25.0);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		// One second newer than the GPS cache, so b gets the network fix 25.0 instead of GPS 26.0.
		network.setTime(gps.getTime() + 1000);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		new MLocationManager().registerLocationUser(app(), new Listener("b"), 0);
		// With GPS disabled, c still gets the network cache; with both disabled, d gets only
		// ERROR_NO_PROVIDER.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		new MLocationManager().registerLocationUser(app(), new Listener("c"), 0);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		new MLocationManager().registerLocationUser(app(), new Listener("d"), 0);
		assertEquals("[a old 26.0, b old 25.0, c old 25.0, d error " + MLocationManager.ERROR_NO_PROVIDER + "]",
				mCalls.toString());
	}

	@Test
	public void aListenerAfterTheLastLeftStartsOver() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MLocationManager m = new MLocationManager();
		Listener a = new Listener("a");
		m.registerLocationUser(app(), a, 0);
		simulate(fix(26.1));
		m.unRegisterLocationUser(a);
		// The fix from before is old now, and network fixes are passed on again.
		m.registerLocationUser(app(), new Listener("b"), 0);
		m.registerLocationUser(app(), new Listener("c"), 0);
		Location network = fix(25.5);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		simulate(network);
		assertEquals("[a new 26.1, b old 26.1, c old 26.1, b new 25.5, c new 25.5]", mCalls.toString());
	}

	@Test
	public void updatesStopWhenTheLastListenerLeaves() {
		MLocationManager m = new MLocationManager();
		Listener a = new Listener("a");
		Listener b = new Listener("b");
		m.registerLocationUser(app(), a, 0);
		m.registerLocationUser(app(), b, 0);
		// After a leaves, the fix at 26.1 reaches b alone.
		m.unRegisterLocationUser(a);
		simulate(fix(26.1));
		assertEquals("[b new 26.1]", mCalls.toString());

		m.unRegisterLocationUser(b);
		// Once b, the last listener, has left, a further fix must neither add a call (size stays
		// 1) nor replace currentLocation, which assertSame checks against the same object.
		Location before = m.currentLocation;
		simulate(fix(26.2));
		assertEquals(1, mCalls.size());
		assertSame(before, m.currentLocation);
	}
}
