/*
 * Holds one process-wide instance, created by the first getInstance(Context) call. Creating it
 * starts a once-a-second tick on the main thread that recomputes whether booking is open and
 * pushes the countdown to registered listeners. Destruct stops the tick and the location manager
 * and drops the instance, so a later getInstance(Context) builds a fresh one. Login and contact
 * details are not kept on the instance; static methods read and write them in private shared
 * preferences.
 */
package com.rentadex.android.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rentadex.android.data.CityInfo;
import com.rentadex.android.interfaces.ITimeListener;
import com.rentadex.android.managers.MLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared state of the running app: the city list, the location manager, the opening-hours clock
 * and the saved login and contact details.
 */
public class DataSingleton {
	public static final String prefName = "rentadex";
	public static final String prefContact = "contact";
	public static final String prefContactPhone = "contact_phone";
	public static final String prefGuest = "guest";
	private static final String prefPhone = "phone";
	private static final String prefCode = "code";

	// Open daily from 18:00 to 02:00 on the GMT+08:00 clock, as seconds of the day.
	private static final int OPEN_TIME = 18 * 3600;
	/**
	 * Closing time falls after midnight, so the open window wraps across the day boundary.
	 */
	private static final int CLOSE_TIME = 2 * 3600;
	private static final int DAY = 24 * 3600;

	private static DataSingleton mInstance = null;

	public MLocationManager locationManager = new MLocationManager();
	/**
	 * The splash screen sets this after a successful city-list load.
	 */
	public ArrayList<CityInfo> mCities = null;

	/** Whether booking is open now, and the time left until that changes. */
	public boolean isOpen = false;
	public int leftHour = 0;
	public int leftMin = 0;
	public int leftSec = 0;

	/**
	 * On each tick, listeners receive the countdown in registration order.
	 */
	private final ArrayList<ITimeListener> mTimeListeners = new ArrayList<ITimeListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		public void run() {
			updateTime(System.currentTimeMillis());
			// A copy, so a listener may unregister itself inside its call.
			ArrayList<ITimeListener> listeners = new ArrayList<ITimeListener>(mTimeListeners);
			for (ITimeListener l : listeners) {
				l.onTimerNotification(isOpen, leftHour, leftMin, leftSec);
			}
			// Re-posting itself keeps the tick running until Destruct removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	private DataSingleton() {
		// Computed once here so the fields are valid before the first tick, one second later.
		updateTime(System.currentTimeMillis());
		mHandler.postDelayed(mTick, 1000);
	}

	/**
	 * Synchronized so that two threads cannot create two instances.
	 */
	public static synchronized DataSingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataSingleton();
		}
		return mInstance;
	}

	/**
	 * Returns null before the first getInstance(Context) call and after Destruct.
	 */
	public static DataSingleton getInstance() {
		return mInstance;
	}

	public void Destruct() {
		mHandler.removeCallbacks(mTick);
		locationManager.Destruct();
		mInstance = null;
	}

	void updateTime(long millis) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		cal.setTimeInMillis(millis);
		int now = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60
				+ cal.get(Calendar.SECOND);
		// Open at or after 18:00, or before 02:00.
		isOpen = now >= OPEN_TIME || now < CLOSE_TIME;
		int left;
		// At 01:00 (3600 s), 7200 - 3600 = 3600 s remain until closing. At 12:00 (43200 s), 21600
		// s remain until opening. At 20:00 (72000 s), 86400 - 72000 + 7200 = 21600 s remain until
		// the next 02:00.
		if (now < CLOSE_TIME) {
			left = CLOSE_TIME - now;
		} else if (now < OPEN_TIME) {
			left = OPEN_TIME - now;
		} else {
			left = DAY - now + CLOSE_TIME;
		}
		// For example, 3725 s splits into 1 h, then 62 % 60 = 2 min, then 5 s.
		leftHour = left / 3600;
		leftMin = left / 60 % 60;
		leftSec = left % 60;
	}

	public void registerTimeListener(ITimeListener listener) {
		// A listener already in the list is not added a second time.
		if (!mTimeListeners.contains(listener)) {
			mTimeListeners.add(listener);
		}
	}

	public void unregisterTimeListener(ITimeListener listener) {
		mTimeListeners.remove(listener);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static String getPhoneNum(Context context) {
		return getPrefs(context).getString(prefPhone, "");
	}

	public static void setPhoneNum(Context context, String phone) {
		// commit writes synchronously and returns only after the value is stored.
		getPrefs(context).edit().putString(prefPhone, phone).commit();
	}

	/** The code saved is the user id that verification returned. */
	public static String getCode(Context context) {
		return getPrefs(context).getString(prefCode, "");
	}

	public static void setCode(Context context, String code) {
		getPrefs(context).edit().putString(prefCode, code).commit();
	}

	/** Guest names are joined by "|", as ReservationActivity splits them back. */
	public static void saveNames(Context context, String contactName, String contactPhone,
			ArrayList<String> guestNames) {
		// All three values are written in a single commit.
		getPrefs(context).edit().putString(prefContact, contactName)
				.putString(prefContactPhone, contactPhone)
				.putString(prefGuest, TextUtils.join("|", guestNames)).commit();
	}
}
