/*
 * Shares one Android LocationManager subscription among registered listeners and passes each fix
 * on to all of them. The first registration binds the service, and DealWithLocation subscribes to
 * the best enabled provider and, if enabled, the other of GPS and network. It then reports the
 * newer last-known fix as old. Live fixes come in through two private LocationListener objects and
 * go out through sendNewLocation, and once a GPS fix arrives, network fixes stop being forwarded.
 * The latest location is cached so later registrants get it replayed, and the last unregister or
 * Destruct stops updates.
 */
package com.rentadex.android.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.rentadex.android.managers.interfaces.IManager;

import java.util.ArrayList;

public class MLocationManager implements IManager {
	public int currentProvider = 0;

	/**
	 * Codes passed to OnLocationError.
	 */
	public static final int ERROR_NO_PROVIDER = 10000, ERROR_ILLEGAL_STATE = 10001,
			ERROR_LOCATION_UNAVAILABLE = 10002;
	public static final int PROVIDER_NETWORK = 0x01, PROVIDER_GPS = 0x02;
	public static final int DEFAULT_ACCURACY = 200;

	/**
	 * Registered listeners; mAccuracy holds each one's requested accuracy at the same index, so
	 * the two lists are added to and removed from together.
	 */
	private ArrayList<ILocationListener> mMyUsers = null;
	private ArrayList<Float> mAccuracy = null;
	private LocationManager mLocationManager = null;

	/**
	 * True once a live fix has arrived since the service was bound; decides whether a late
	 * registrant gets OnLocationChanged or OnOldLocation.
	 */
	public boolean hasNewLocation = false;
	/**
	 * Set by the first GPS fix; after that, network fixes are not forwarded until the last
	 * listener unregisters.
	 */
	private boolean hasGPSLocation = false;
	/**
	 * Fix time in milliseconds of the cached last-known location given to OnOldLocation, or 0
	 * after a live fix.
	 */
	private long oldDuration = 0;
	public Location currentLocation;

	public interface ILocationListener {
		public void OnLocationChanged(Location info);

		public void OnOldLocation(long duration, Location info);

		public void OnLocationError(int error_code);
	}

	public MLocationManager() {
		mMyUsers = new ArrayList<ILocationListener>();
		mAccuracy = new ArrayList<Float>();
		hasNewLocation = false;
	}

	/**
	 * Does nothing: the system service is bound lazily in registerLocationUser, using the Context
	 * passed there.
	 */
	@Override
	public void Initialize(Context ctx) {
		return;
	}

	/**
	 * Stops both providers and drops the service but keeps listeners and the cached location, so
	 * the next registration rebinds and reruns provider setup for every listener still listed.
	 */
	@Override
	public void Destruct() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListenerGPS);
			mLocationManager.removeUpdates(locationListenerNT);
		}
		mLocationManager = null;
		return;
	}

	@Override
	public void ParseFromLocalXML() {

	}

	@Override
	public void WriteToXML() {

	}

	public boolean registerLocationUser(Context context,
			ILocationListener user, float acc) {
		// A listener already present (by equals) is not added again and its new accuracy is
		// ignored; the call still reports success.
		int cnt = mMyUsers.size();
		for (int i = 0; i < cnt; i++) {
			if (mMyUsers.get(i).equals(user))
				return true;
		}
		mMyUsers.add(user);
		mAccuracy.add(acc);
		// The first registration, or the first after the last unregister, binds the system service
		// and starts updates, after the add, so this listener gets the cached fix or the error
		// found. A listener that registers later gets the current location replayed at once: as
		// new if a live fix has arrived, otherwise as old.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			DealWithLocation();
		} else if (hasNewLocation) {
			user.OnLocationChanged(currentLocation);
		} else if (currentLocation != null) {
			user.OnOldLocation(oldDuration, currentLocation);
		}
		return true;
	}

	/**
	 * Returns false when the listener is not in the list; on a match, both lists lose the same
	 * index.
	 */
	public boolean unRegisterLocationUser(ILocationListener user) {
		int cnt = mMyUsers.size();
		for (int i = 0; i < cnt; ++i) {
			try {
				if (mMyUsers.get(i).equals(user)) {
					mMyUsers.remove(i);
					mAccuracy.remove(i);
					// When the last listener leaves, both providers stop and the service is
					// dropped, so the next registration starts over. After Destruct nothing is left
					// to stop.
					if (mMyUsers.size() == 0 && mLocationManager != null) {
						mLocationManager.removeUpdates(locationListenerGPS);
						mLocationManager.removeUpdates(locationListenerNT);
						mLocationManager = null;
						hasNewLocation = false;
						hasGPSLocation = false;
					}
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Accepts only an enabled provider, preferring fine accuracy at medium power; returns null
	 * when none qualifies, and needs mLocationManager to be bound.
	 */
	String getTheBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		criteria.setAltitudeRequired(false);

		criteria.setBearingRequired(false);

		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

		return mLocationManager.getBestProvider(criteria, true);
	}

	private void DealWithLocation() {
		if (mLocationManager == null)
			sendLocationError(ERROR_ILLEGAL_STATE);
		String p = null;
		long duration = -1;
		Location location = null;
		if ((p = getTheBestProvider()) == null) {
			sendLocationError(ERROR_NO_PROVIDER);
			return;
		} else {
			Location oth_location = null;
			if (p.equals(LocationManager.GPS_PROVIDER)) {
				// Each subscription asks for updates at least 500 ms and 5 m apart, delivered on
				// the calling thread's Looper.
				mLocationManager.requestLocationUpdates(p, 500, 5,
						locationListenerGPS);
				if (mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 500, 5,
							locationListenerNT);
					oth_location = mLocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (oth_location != null)
						duration = oth_location.getTime();
				}
				// The newer of the two last-known fixes is sent as old. Example: GPS at time 1000
				// and network at 2000 give duration 2000, the test 1000 >= 2000 fails, and the
				// network fix goes out with 2000; with no network fix, duration stays -1 and the
				// GPS fix is sent with its own time.
				if ((location = mLocationManager.getLastKnownLocation(p)) != null) {
					if (duration == -1 || location.getTime() >= duration) {
						duration = location.getTime();
						sendOldLocation(duration, location);
					} else {
						sendOldLocation(duration, oth_location);
					}
				} else if (oth_location != null)
					sendOldLocation(duration, oth_location);
				return;
			} else if (p.equals(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(p, 500, 5,
						locationListenerNT);
				if (mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 500, 5,
							locationListenerGPS);
					oth_location = mLocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (oth_location != null)
						duration = oth_location.getTime();
				}
				if ((location = mLocationManager.getLastKnownLocation(p)) != null) {
					if (duration == -1 || location.getTime() >= duration) {
						duration = location.getTime();
						sendOldLocation(duration, location);
					} else {
						sendOldLocation(duration, oth_location);
					}
				} else if (oth_location != null)
					sendOldLocation(duration, oth_location);
				return;
			} else {
				sendLocationError(ERROR_NO_PROVIDER);
				return;
			}
		}
	}

	private final LocationListener locationListenerGPS = new LocationListener() {

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		// A GPS fix is always forwarded and from then on masks network fixes.
		public void onLocationChanged(Location location) {
			hasGPSLocation = true;
			hasNewLocation = true;
			sendNewLocation(location);
		}
	};

	private final LocationListener locationListenerNT = new LocationListener() {
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {

		}

		// A network fix counts as live but is forwarded only while no GPS fix has been seen.
		public void onLocationChanged(Location location) {
			hasNewLocation = true;
			if (!hasGPSLocation)
				sendNewLocation(location);
		}
	};

	/**
	 * Null entries are skipped; every other listener receives the same code.
	 */
	private void sendLocationError(int error_code) {
		int cnt = mMyUsers.size();
		for (int i = 0; i < cnt; i++) {
			if (mMyUsers.get(i) != null)
				mMyUsers.get(i).OnLocationError(error_code);
		}
	}

	private void sendOldLocation(long duration, Location location) {
		// A null fix is dropped; the cache and oldDuration stay as they were.
		if (location == null)
			return;
		// Cached so registerLocationUser can replay it to listeners that register later.
		oldDuration = duration;
		currentLocation = location;

		int cnt = mMyUsers.size();
		for (int i = 0; i < cnt; i++) {
			if (mMyUsers.get(i) != null)
				mMyUsers.get(i).OnOldLocation(duration, location);
		}
	}

	private void sendNewLocation(Location location) {
		if (location == null)
			return;
		// Zero marks the cached location as a live fix, not an old one.
		oldDuration = 0;
		currentLocation = location;
		int cnt = mMyUsers.size();
		for (int i = 0; i < cnt; i++) {
			if (mMyUsers.get(i) != null)
				mMyUsers.get(i).OnLocationChanged(location);
		}
	}

}
