/*
 * Runs startup as two requests in a row. The city list is fetched and stored on DataSingleton, and
 * only then does the update check run. If an update is offered, a non-cancellable dialog either
 * opens the download page and closes the app or carries on; otherwise the app carries on at once.
 * Carrying on picks the next screen from whether a code is saved and then finishes this one.
 * commType records which request ran last so the shared retry dialog repeats that one, and
 * declining the retry closes the app.
 */
package com.rentadex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.CityInfo;

import java.util.ArrayList;

/**
 * Launcher: loads the city list, checks for an update, then opens registration when no code is
 * saved, else the hotel list.
 */
public class SplashActivity extends HActivity {
	private static final int DIALOG_UPDATE = 1;
	private static final int TYPE_CITY = 1;
	private static final int TYPE_UPDATE = 2;

	/**
	 * Set before each send, so onRetry knows which request to repeat.
	 */
	private int commType = -1;
	/**
	 * The update parser fills this list and the update dialog reads it.
	 */
	private ArrayList<String> mUpdateStr = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		setMyState(SPLASH);
		fetchCities();
	}

	private void fetchCities() {
		commType = TYPE_CITY;
		// The city-list action takes no parameters, so an empty value list is passed.
		new CityTask().commAsyncGet(this, CommToolkit.ActCityList, new ArrayList<String>());
	}

	private void checkUpdate() {
		commType = TYPE_UPDATE;
		new UpdateTask().commAsyncGet(this, CommToolkit.ActCheckUpdate, new ArrayList<String>());
	}

	private void goOn() {
		Intent it;
		// An empty saved code means the user has not verified yet.
		if (DataSingleton.getCode(this).length() == 0) {
			it = new Intent(this, RegisterActivity.class);
		} else {
			it = new Intent(this, HotelListActivity.class);
		}
		startActivity(it);
		// Finishing keeps the splash screen out of the back stack.
		finish();
	}

	private void showError(int resId) {
		mRetryMsg = getString(resId);
		showDialog(DIALOG_RETRY);
	}

	private class CityTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 1) {
				showError(R.string.network_error);
				return false;
			}
			try {
				ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
				JSONToolkit.parseCityList(msg.getData().getString("result"), cities);
				// An empty list is treated as a failed request and offered for retry, so the
				// update check never runs without cities.
				if (cities.size() == 0) {
					showError(R.string.access_failed);
				} else {
					DataSingleton.getInstance(SplashActivity.this).mCities = cities;
					// Chained here so that the update check only starts after the cities are
					// stored.
					checkUpdate();
				}
			} catch (Exception e) {
				showError(R.string.internal_error);
			}
			return false;
		}
	}

	private class UpdateTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 1) {
				showError(R.string.network_error);
				return false;
			}
			try {
				// The parser fills mUpdateStr and returns true when an update is offered.
				if (JSONToolkit.parseNeedUpdate(SplashActivity.this, msg.getData().getString("result"), mUpdateStr)) {
					showDialog(DIALOG_UPDATE);
				} else {
					goOn();
				}
			} catch (Exception e) {
				showError(R.string.internal_error);
			}
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_UPDATE) {
			return super.onCreateDialog(id);
		}
		// mUpdateStr holds the update contact, then the package url.
		return new AlertDialog.Builder(this)
			.setIcon(R.drawable.infoicon)
			.setTitle(R.string.update_avail)
			.setMessage(mUpdateStr.get(0))
			.setCancelable(false)
			.setPositiveButton(R.string.go_update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// After opening the download page, the app closes instead of carrying on.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateStr.get(1))));
					finish();
				}
			})
			.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					goOn();
				}
			})
			.create();
	}

	@Override
	protected void onRetry() {
		// Any type other than the city list repeats the update check.
		if (commType == TYPE_CITY) {
			fetchCities();
		} else {
			checkUpdate();
		}
	}

	@Override
	protected void onRetryCancel() {
		// Declining the retry finishes the splash screen without opening another screen.
		finish();
	}
}
