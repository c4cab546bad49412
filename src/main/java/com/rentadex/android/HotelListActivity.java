/*
 * Shows tonight's hotels for one city, fetched from the server, then sorted, optionally filtered
 * and drawn with icons, distances and sold-out marks. onResume calls startRefresh, whose reply
 * reaches CommTask.handleMessage; that parses into mHotels, keeps a server-order copy in
 * mHotelsOri and calls refreshList, which rebuilds mHotels from that copy and builds a fresh
 * adapter. The adapter's getView starts a background pass that downloads missing icons into the
 * shared items and posts redraws through mHandler. Location fixes and timer ticks from
 * DataSingleton update distances, sold marks and the countdown bar, and the city, sort and filter
 * dialogs change the state refreshList reads.
 */
package com.rentadex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.comm.LocalToolkit;
import com.rentadex.android.data.CityInfo;
import com.rentadex.android.data.HotelInfo;
import com.rentadex.android.data.HotelListItem;
import com.rentadex.android.data.PageInfo;
import com.rentadex.android.interfaces.ITimeListener;
import com.rentadex.android.managers.MLocationManager;

import java.util.ArrayList;

public class HotelListActivity extends HActivity implements
		AdapterView.OnItemClickListener, MLocationManager.ILocationListener, ITimeListener {

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog; any other id is handed to the
	 * base class there.
	 */
	private final static int DIALOG_CITY = 1;
	private final static int DIALOG_SORT = 2;
	private final static int DIALOG_FILTER = 3;

	/**
	 * Built with the activity, so its posts run on the UI thread; the icon thread and
	 * refreshCountDown use it to touch views.
	 */
	private final Handler mHandler = new Handler();
	private ProgressBar mProBar;
	private ListView mLv;

	private HotelListAdapter mAdapter;
	/**
	 * The list currently shown; refreshList replaces it on each sort or filter, and the icon
	 * thread reads it.
	 */
	private ArrayList<HotelListItem> mHotels = new ArrayList<HotelListItem>();
	/**
	 * Null until the first successful reply; refreshList always starts from a copy of it.
	 */
	private ArrayList<HotelListItem> mHotelsOri;
	/**
	 * True from startRefresh until handleMessage runs; it blocks a second request and the map
	 * button.
	 */
	private boolean isRefreshing = false;
	private ArrayList<CityInfo> mCities;
	private Button btnCity;
	/**
	 * Name shown on the city button, paired with the id below that is sent in each request.
	 */
	private String mCurCity = "福州市";
	private int mCurCityId = 1;
	private PageInfo mPi = new PageInfo();
	private Location myLoc;
	private Button btnSort;
	private Button btnFilter;
	/**
	 * Stays -1 until the first list arrives and refreshList(0) sets it; filter changes reuse it so
	 * the sort is kept.
	 */
	private int curSort = -1;
	private boolean useFilter = false;
	/**
	 * Filter values are spinner positions, 0 when nothing is selected.
	 */
	private int filterStar = 0;
	private int filterBreakfast = 0;
	private int filterWifi = 0;

	private LinearLayout llCount;
	private TextView tvHour;
	private TextView tvMin;
	private TextView tvSec;
	/**
	 * Open state from the previous countdown call; a change of state forces a list redraw.
	 */
	private boolean prevOpen = false;

	/**
	 * setTitleBar must run before refreshCountDown, because the posted runnable writes to llCount
	 * and the time views it finds.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list_activity);
		setMyState(BASE_PAGE_1);
		loadBottomBar();
		setTitleBar();
		mProBar = (ProgressBar) findViewById(R.id.progressBar);
		mLv = (ListView) findViewById(R.id.hotelList);

		DataSingleton.getInstance(this).locationManager.registerLocationUser(
				this, this, 0);
		DataSingleton.getInstance(this).registerTimeListener(this);

		refreshCountDown(DataSingleton.getInstance(this).isOpen,
				DataSingleton.getInstance(this).leftHour,
				DataSingleton.getInstance(this).leftMin,
				DataSingleton.getInstance(this).leftSec);

	}

	/**
	 * Copies the values into finals for the runnable and posts it, so views change on the UI
	 * thread whichever thread calls this. isNotify is worked out before prevOpen is updated: going
	 * from closed to open gives prevOpen false and isopen true, so the list redraws and the bar is
	 * hidden.
	 */
	private void refreshCountDown(boolean isopen, int leftHour, int leftMin,
			int leftSec) {
		final boolean isOpen = isopen;
		final boolean isNotify = isopen != prevOpen;
		final int hour = leftHour;
		final int min = leftMin;
		final int sec = leftSec;
		Runnable r = new Runnable() {
			public void run() {
				try {
					if (isNotify) {
						// getView shows sold marks only while open, so a change of state needs a
						// redraw; before the first adapter exists the catch skips it.
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

				}
				try {
					if (isOpen) {
						llCount.setVisibility(View.GONE);
					} else {
						llCount.setVisibility(View.VISIBLE);
						// Two-digit fields, so 5 hours shows as "05".
						tvHour.setText(String.format("%02d", hour));
						tvMin.setText(String.format("%02d", min));
						tvSec.setText(String.format("%02d", sec));
					}
				} catch (Exception e) {

				}
			}
		};
		mHandler.post(r);
		prevOpen = isopen;
	}

	@Override
	protected void onResume() {
		try {
			// Takes the last known fix so the first sort and distances can use it before any new
			// fix arrives.
			myLoc = DataSingleton.getInstance().locationManager.currentLocation;
		} catch (Exception e) {

		}
		try {
			// Runs on every resume, so coming back from the detail or map screen loads the list
			// again.
			startRefresh();
		} catch (Exception e) {

		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			DataSingleton.getInstance().locationManager
					.unRegisterLocationUser(this);
		} catch (Exception e) {

		}
		try {
			DataSingleton.getInstance().unregisterTimeListener(this);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	private void setTitleBar() {

		btnSort = (Button) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SORT);
			}
		});
		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_FILTER);
			}
		});
		llCount = (LinearLayout) findViewById(R.id.top_count_bar);
		tvHour = (TextView) llCount.findViewById(R.id.tv_hour);
		tvMin = (TextView) llCount.findViewById(R.id.tv_min);
		tvSec = (TextView) llCount.findViewById(R.id.tv_sec);

		LinearLayout rl = (LinearLayout) findViewById(R.id.top_bar);
		TextView tv = (TextView) rl.findViewById(R.id.tv_top);
		tv.setText(R.string.hotel_list_title_tonight);

		btnCity = (Button) rl.findViewById(R.id.bn_city);
		btnCity.setText(mCurCity);
		btnCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCityList();
			}
		});

		Button btnMap = (Button) rl.findViewById(R.id.bn_map);
		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While a request is outstanding mHotels may still hold the previous city's
				// hotels, so the map is not opened.
				if (isRefreshing) {
					return;
				} else {
					// pop up interactive map window
					Intent it = new Intent(HotelListActivity.this,
							HotelMapActivity.class);
					// The map gets only the HotelInfo of each shown item, in the current sorted
					// and filtered order.
					ArrayList<HotelInfo> mInfos = new ArrayList<HotelInfo>();
					int cnt = mHotels.size();
					for (int i = 0; i < cnt; i++) {
						mInfos.add(mHotels.get(i).mInfo);
					}
					it.putExtra("hotel_infos", mInfos);
					startActivityForResult(it, REQUEST_NORMAL);
				}
			}
		});

	}

	private void showCityList() {
		// The city list comes from the shared singleton; while it is null the city button does
		// nothing.
		mCities = DataSingleton.getInstance().mCities;
		if (mCities != null) {
			showDialog(DIALOG_CITY);
		}
	}

	private void startRefresh() {

		// A request is sent only when none is pending; the progress bar replaces the list until
		// handleMessage calls refreshList.
		if (!isRefreshing) {
			isRefreshing = true;
			mProBar.setVisibility(View.VISIBLE);
			mLv.setVisibility(View.GONE);
			CommTask task = new CommTask();
			ArrayList<String> values = new ArrayList<String>();
			// Values go in a fixed order: "1", phone number, code and city id.
			values.add("1");
			values.add(DataSingleton.getPhoneNum(this));
			values.add(DataSingleton.getCode(this));
			values.add("" + mCurCityId);
			task.commAsyncGet(this, CommToolkit.ActHotelList, values);
		}

	}

	private class CommTask extends CommToolkit {
		/**
		 * msg.what 1 means the request returned a result; any other value shows the network-error
		 * retry dialog.
		 */
		public boolean handleMessage(Message msg) {
			try {
				// Cleared first so that onRetry can start a new request.
				isRefreshing = false;
				removeDialog(DIALOG_LOADING);
				if (msg.what == 1) {
					try {
						JSONToolkit.parseHotelList(msg.getData().getString(
								"result"), mHotels, mPi);
						if (mHotels == null) {
							mRetryMsg = getString(R.string.access_failed);
							showDialog(DIALOG_RETRY);
						} else {
							// Keeps the server order. Every sort rebuilds mHotels from this,
							// because sortHotels and filterHotels replace mHotels. The copy is
							// shallow, so icons loaded into items show in both lists.
							mHotelsOri = copyHotel(mHotels);
							// The sort label is reset to the first entry to match refreshList(0).
							String[] st = HotelListActivity.this
									.getResources()
									.getStringArray(R.array.items_sort);
							btnSort.setText(st[0]);
							refreshList(0);
						}
					} catch (Exception e) {
						mRetryMsg = getString(R.string.internal_error);
						showDialog(DIALOG_RETRY);
					}
				} else {
					mRetryMsg = getString(R.string.network_error);
					showDialog(DIALOG_RETRY);
				}
			} catch (Exception e) {

			}
			return false;
		}
	}

	/**
	 * For example, sort 2 with a filter on gives a copy of mHotelsOri sorted with myLoc, then
	 * filtered, then a new adapter holding the result in that order. Distances are used only here,
	 * so a later fix does not re-sort.
	 */
	private void refreshList(int sort) {
		curSort = sort;
		mProBar.setVisibility(View.GONE);
		mLv.setVisibility(View.VISIBLE);

		// Sorting a new list leaves mHotelsOri in server order, so every sort starts from the same
		// base.
		mHotels = LocalToolkit.sortHotels(copyHotel(mHotelsOri), sort, myLoc);
		if (useFilter) {
			btnFilter.setText(R.string.filtered);
			mHotels = LocalToolkit.filterHotels(mHotels, filterStar,
					filterBreakfast, filterWifi);
		} else {
			btnFilter.setText(R.string.unfiltered);
		}
		mAdapter = new HotelListAdapter(this);

		int cnt = mHotels.size();
		for (int i = 0; i < cnt; i++) {
			mAdapter.add(mHotels.get(i));
		}
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(this);

	}

	/**
	 * Only the list is new; the HotelListItem objects are shared.
	 */
	private ArrayList<HotelListItem> copyHotel(ArrayList<HotelListItem> hotels) {
		// An empty input gives an empty list.
		ArrayList<HotelListItem> res = new ArrayList<HotelListItem>();
		int cnt = hotels.size();
		for (int i = 0; i < cnt; i++) {
			res.add(hotels.get(i));
		}
		return res;
	}

	/** invoked when an item in the list is selected */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter holds mHotels in the same order, so position maps straight to the tapped
		// item.
		HotelListItem item = mAdapter.getItem(position);
		Intent it = new Intent(this, HotelDetailActivity.class);
		it.putExtra("hotel_item", item.generateInfoPackage());
		startActivityForResult(it, REQUEST_NORMAL);
	}

	/**
	 * Managed dialogs are built here on their first showDialog and then reused, so the city and
	 * sort dialogs keep the choices of their first build; the filter dialog is removed on each
	 * exit so it is rebuilt from current fields.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_CITY:// Select the city
			int ccnt = mCities.size();

			// With an empty city list the base class decides what dialog, if any, is shown.
			if (ccnt >= 1) {
				String[] cities = new String[ccnt];
				for (int i = 0; i < ccnt; i++) {
					cities[i] = mCities.get(i).mName;
				}
				dlg = new AlertDialog.Builder(this)
						.setTitle(R.string.select_city).setItems(cities,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// check if current city is requested
										// city
										// if not, start refresh
										try {
											CityInfo ci = mCities.get(which);
											// Picking the city already shown does nothing; another
											// city updates the button and loads its hotels.
											if (mCurCityId != ci.mID) {
												mCurCity = ci.mName;
												mCurCityId = ci.mID;
												btnCity.setText(mCurCity);
												startRefresh();
											}
										} catch (Exception e) {

										}
									}

								}).create();
			} else {
				dlg = super.onCreateDialog(id);
			}
			break;

		case DIALOG_SORT:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.select_sort).setItems(R.array.items_sort,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String[] st = HotelListActivity.this
											.getResources().getStringArray(
													R.array.items_sort);
									// The label and the list order both follow the picked index of
									// the same string array.
									btnSort.setText(st[which]);
									refreshList(which);
								}

							}).create();
			break;

		case DIALOG_FILTER:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_filter, null);

			Spinner spStar = (Spinner) textEntryView.findViewById(R.id.spStar);
			spStar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Spinner selection writes straight into the field, including the first
					// selection made when the dialog is laid out.
					filterStar = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
					filterStar = 0;
				}
			});
			// With a filter active the spinner reopens at the applied value; otherwise it starts
			// at its first entry.
			if (useFilter) {
				spStar.setSelection(filterStar);
			}

			Spinner spBreakfast = (Spinner) textEntryView
					.findViewById(R.id.spBreakfast);
			spBreakfast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					filterBreakfast = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
					filterBreakfast = 0;
				}
			});
			if (useFilter) {
				spBreakfast.setSelection(filterBreakfast);
			}
			Spinner spWifi = (Spinner) textEntryView.findViewById(R.id.spWifi);
			spWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					filterWifi = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
					filterWifi = 0;
				}
			});
			if (useFilter) {
				spWifi.setSelection(filterWifi);
			}

			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.blue_arrow_dark)
					.setTitle(R.string.filter_title).setView(textEntryView)
					.setPositiveButton(R.string.do_filter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Removing the dialog makes the next showDialog inflate a
									// fresh one that reads the fields again.
									removeDialog(DIALOG_FILTER);
									useFilter = true;
									// Keeps the current sort and applies the spinner values to a
									// fresh copy of the server list.
									refreshList(curSort);
								}
							})
					.setNeutralButton(R.string.clear_filter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(DIALOG_FILTER);
									// The spinner values stay in the fields, but refreshList skips
									// filtering while useFilter is false.
									useFilter = false;
									refreshList(curSort);
								}
								
							})
					.setNegativeButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(DIALOG_FILTER);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(DIALOG_FILTER);
						}
					}).create();
			break;
		default:
			dlg = super.onCreateDialog(id);

		}
		return dlg;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// show adapter - hotel list item

	private class HotelListAdapter extends ArrayAdapter<HotelListItem> {

		private LayoutInflater mInflater = null;
		private Context mContext = null;

		public HotelListAdapter(Context context) {
			// The layout given here is never inflated, because getView inflates its own row
			// layout.
			super(context, android.R.layout.simple_list_item_1);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		class ViewHolder {
			TextView tvName;
			TextView tvType;
			TextView tvDiscount;
			TextView tvRetail;
			ImageView ivIcon;
			TextView tvAddr;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HotelListItem item = getItem(position);

			ViewHolder holder;

			// A new row is inflated once and its views are kept in a tag; recycled rows reuse them
			// to skip repeated lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_hotel_list,
						null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_hotel_name);
				holder.tvType = (TextView) convertView
						.findViewById(R.id.tv_hotel_type);
				holder.tvRetail = (TextView) convertView
						.findViewById(R.id.tv_retail_price);
				holder.tvDiscount = (TextView) convertView
						.findViewById(R.id.tv_discount_price);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tvAddr = (TextView) convertView
						.findViewById(R.id.tv_hotel_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(item.mInfo.mDispName);
			holder.tvAddr.setText(item.mInfo.mAddr);
			holder.tvType.setText("[" + item.mInfo.mCircle + "]");
			holder.tvDiscount.setText(HotelInfo
					.getPriceStr(item.mInfo.mDiscountPriceNum));

			String retStr = HotelInfo.getPriceStr(item.mInfo.mRetailPriceNum);
			// The retail price is struck through along its whole length, next to the discount
			// price.
			SpannableString ss = new SpannableString(retStr);
			ss.setSpan(new StrikethroughSpan(), 0, retStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvRetail.setText(ss);

			// Only loaded icons are set; items still waiting on the icon thread get no image here.
			if (item.mIcon != null) {
				holder.ivIcon.setImageDrawable(item.mIcon);
			}
			// Sold marks show only while open; then roomNum 0 or below shows the mark and 1 or
			// more hides it.
			if (!DataSingleton.getInstance(getApplication()).isOpen) {
				ImageView iv = (ImageView) convertView.findViewById(R.id.iv_sold);
				iv.setVisibility(View.GONE);
			}else{
				if (item.mInfo.roomNum <= 0) {
					ImageView iv = (ImageView) convertView
							.findViewById(R.id.iv_sold);
					iv.setVisibility(View.VISIBLE);
				} else {
					ImageView iv = (ImageView) convertView
							.findViewById(R.id.iv_sold);
					iv.setVisibility(View.GONE);
				}
			}
			// Coordinates of exactly 0 and 0 count as unknown, as does having no fix yet.
			if((item.mInfo.mLat == 0 && item.mInfo.mLng == 0) || myLoc == null){
				TextView distance = (TextView) convertView
						.findViewById(R.id.tv_hotel_dist);
				distance.setText(R.string.distance_unknown);
			}else{
				TextView distance = (TextView) convertView
						.findViewById(R.id.tv_hotel_dist);
				distance.setText(LocalToolkit.getDistanceStr(getApplication(),
						item.mInfo.mLat, item.mInfo.mLng, myLoc));
			}

			// Only one icon pass runs at a time; once it ends the flag clears, so a later getView
			// can start another pass for items still without icons.
			if (!isIconThreadStarted) {
				isIconThreadStarted = true;
				try {
					new Thread(new updateIconRunnable()).start();
				} catch (Exception e) {

				}
			}
			return convertView;
		}

	}

	/**
	 * Shared between the adapter's getView and the icon thread, which clears it when done.
	 */
	private boolean isIconThreadStarted = false;

	private class updateIconRunnable implements Runnable {
		/**
		 * Downloads run one after another on this thread. With three items where only the second
		 * already has an icon, the first and third are fetched and two redraws are posted.
		 */
		public void run() {
			Runnable updateResults = new Runnable() {
				public void run() {
					try {
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}
			};
			// The pass keeps the list it started with, since a sort or filter replaces the field on
			// the UI thread. The items are shared, so their icons show in the new list too.
			ArrayList<HotelListItem> hotels = mHotels;
			try {
				for (int pos = 0, tar = hotels.size(); pos < tar; pos++) {
					if (hotels.get(pos).mIcon != null) {
						continue;
					} else {
						String iconURL = hotels.get(pos).mInfo.mIconUrl;
						Drawable drawable = LocalToolkit
								.GetDrawableFromURL(iconURL);
						if (drawable != null) {
							hotels.get(pos).mIcon = drawable;
							// The item change happens here, but the redraw is posted to the UI
							// thread.
							mHandler.post(updateResults);
						} else {
							continue;
						}
					}
				}
			} catch (Exception e) {

			}
			isIconThreadStarted = false;
		}
	}

	/**
	 * The list redraws on the first fix, or when the new fix is more than 10 away from the
	 * previous one as measured by getDistance.
	 */
	public void OnLocationChanged(Location location) {
		// Compares the new fix with the previous one before it is replaced.
		Location prevLoc = myLoc;
		myLoc = location;
		if (mAdapter != null) {
			if (prevLoc == null) {
				mAdapter.notifyDataSetChanged();
			} else if (LocalToolkit.getDistance(prevLoc.getLatitude(),
					prevLoc.getLongitude(), location) > 10) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void OnOldLocation(long duration, Location location) {

	}

	@Override
	public void OnLocationError(int errorMsgCode) {
	}

	@Override
	protected void onRetry() {
		// The retry dialog sends the same request again, with the current city.
		startRefresh();
	}

	@Override
	protected void onRetryCancel() {
		// Declining a retry closes the screen.
		finish();
	}

	@Override
	public void onTimerNotification(boolean ison, int hour, int min, int sec) {
		// Timer ticks go through refreshCountDown, which moves the view changes onto the UI
		// thread.
		refreshCountDown(ison, hour, min, sec);
	}

}
