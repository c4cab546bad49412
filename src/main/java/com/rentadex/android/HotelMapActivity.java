/*
 * Builds a map screen from the hotel list in the launching intent. Each hotel with a location gets
 * a tappable marker, and one shared info bubble moves to whichever marker was tapped last. The
 * bubble keeps its hotel in a field so that its own click handler can pass that hotel to the
 * detail screen. A button pans the map to the device position held by the shared location manager,
 * or shows a toast when none is known. Map points are built from degrees scaled by one million.
 */
package com.rentadex.android;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.data.HotelInfo;

import java.util.ArrayList;

/**
 * Map of the listed hotels, passed as the "hotel_infos" extra: one marker per hotel with
 * coordinates; a marker shows the hotel's bubble, and the bubble opens the hotel's detail.
 */
public class HotelMapActivity extends HMapActivity {
	private MapView mMapView;
	private View mBubble;
	/**
	 * The hotel the bubble currently shows. showBubble sets it before the bubble becomes visible,
	 * and the bubble's click handler reads it.
	 */
	private HotelInfo mBubbleHotel;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		setMyState(DEV_PAGE_1);
		loadBottomBar();
		mMapView = (MapView) findViewById(R.id.map);

		// One bubble is inflated once and reused for every marker. It starts hidden and anchored
		// at point (0, 0) until showBubble moves it.
		mBubble = LayoutInflater.from(this).inflate(R.layout.bubble, null);
		mBubble.setVisibility(View.GONE);
		mBubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(HotelMapActivity.this, HotelDetailActivity.class);
				it.putExtra("hotel_item", mBubbleHotel);
				startActivityForResult(it, REQUEST_NORMAL);
			}
		});
		// The bubble is added before any marker, so it would be drawn beneath them, which is why
		// showBubble calls bringToFront.
		mMapView.addView(mBubble, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new GeoPoint(0, 0)));

		// The extra is read back as a serializable list; the annotation on onCreate silences the
		// unchecked cast.
		ArrayList<HotelInfo> hotels = (ArrayList<HotelInfo>) getIntent().getSerializableExtra("hotel_infos");
		// Only the first hotel with a location sets this, so later hotels do not move the centre
		// again.
		boolean centred = false;
		for (final HotelInfo hi : hotels) {
			// Latitude and longitude both 0 count as no known location.
			if (hi.mLat == 0 && hi.mLng == 0) {
				continue;
			}
			// Each marker gets its own listener that captures its hotel, which is why the loop
			// variable is final.
			ImageView marker = new ImageView(this);
			marker.setImageResource(R.drawable.red_tag);
			marker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showBubble(hi);
				}
			});
			mMapView.addView(marker, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, getPoint(hi.mLat, hi.mLng)));
			// The map opens on the first hotel.
			if (!centred) {
				centred = true;
				mMapView.getController().setCenter(getPoint(hi.mLat, hi.mLng));
			}
		}

		((Button) findViewById(R.id.btnMyPos)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The location is read on each click, so a fix that arrives after the screen
				// opened is still used.
				Location loc = DataSingleton.getInstance(HotelMapActivity.this).locationManager.currentLocation;
				if (loc == null) {
					Toast.makeText(getApplication(), R.string.no_location, Toast.LENGTH_LONG).show();
				} else {
					mMapView.getController().animateTo(getPoint(loc.getLatitude(), loc.getLongitude()));
				}
			}
		});
	}

	/**
	 * Converts degrees to the map's integer microdegrees, truncating toward zero; for example,
	 * 31.2304 becomes 31230400.
	 */
	private static GeoPoint getPoint(double lat, double lng) {
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}

	private void showBubble(HotelInfo hi) {
		mBubbleHotel = hi;
		((TextView) mBubble.findViewById(R.id.tv_bubble_name)).setText(hi.mDispName);
		((TextView) mBubble.findViewById(R.id.tv_bubble_room)).setText(hi.defRoom.roomName);
		((TextView) mBubble.findViewById(R.id.tv_bubble_price)).setText(HotelInfo.getPriceStr(hi.mDiscountPriceNum));
		((TextView) mBubble.findViewById(R.id.tv_bubble_des)).setText(hi.mAddr);
		((MapView.LayoutParams) mBubble.getLayoutParams()).point = getPoint(hi.mLat, hi.mLng);
		mBubble.setVisibility(View.VISIBLE);
		mBubble.bringToFront();
		mMapView.requestLayout();
	}

	/**
	 * This screen never opens the retry dialog itself, so both retry callbacks are empty.
	 */
	@Override
	protected void onRetry() {
	}

	@Override
	protected void onRetryCancel() {
	}
}
