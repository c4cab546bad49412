/*
 * Shows one hotel, received as the serialized "hotel_item" extra. The shown room starts as the
 * hotel's default room, and picking a room type swaps it and redraws every field through
 * refreshContent. Pictures show in a gallery at once, using placeholders. A background thread then
 * downloads the missing images into a list indexed like the URLs and posts gallery refreshes to
 * the UI handler. Location and timer listeners, registered in onCreate and removed in onDestroy,
 * update the distance text and the reserve button. A successful reservation, reported back as
 * RESULT_OK, closes this screen.
 */
package com.rentadex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.LocalToolkit;
import com.rentadex.android.data.HotelInfo;
import com.rentadex.android.data.SingleRoom;
import com.rentadex.android.interfaces.ITimeListener;
import com.rentadex.android.managers.MLocationManager;

import java.util.ArrayList;

public class HotelDetailActivity extends HActivity implements MLocationManager.ILocationListener,ITimeListener{
	
	/**
	 * Both constants are 1, but one is a request code and the other a dialog id, so they never
	 * meet.
	 */
	private static final int REQUEST_RESERVE = 1;
	private static final int DIALOG_ROOM_SELECT = 1;
	private Gallery mGallery;
	private ArrayList<ImageView> mDots = new ArrayList<ImageView>();
	private ImageAdapter mAdapter;

	private HotelInfo mInfo;
	private SingleRoom mSr;
	
	private Button btnReserve;
	private Button bnCall;

	private String[] mRoomTypes;
	private Location myLoc;
	private TextView tvDist;

	private final Handler mHandler = new Handler();
	/**
	 * mPics always holds one entry per URL in mPicUrls, at the same index; a null entry is a
	 * picture not yet downloaded.
	 */
	private ArrayList<Drawable> mPics = new ArrayList<Drawable>();
	private ArrayList<String> mPicUrls = new ArrayList<String>();
	/**
	 * Set while a download pass runs, so getView does not start a second one until the pass ends.
	 */
	private boolean isIconThreadStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail_activity);
		setMyState(DEV_PAGE_1);
		// Callers must supply this extra, because the following lines use mInfo without a null
		// check.
		mInfo = (HotelInfo)getIntent().getSerializableExtra("hotel_item");
		
		mSr = mInfo.defRoom;
		mGallery = (Gallery)findViewById(R.id.gal_hotel_images);
		btnReserve = (Button)findViewById(R.id.bnReserve);
		bnCall = (Button)findViewById(R.id.bnCallSupport);
		
		// update button status
		updateButtonState(DataSingleton.getInstance(this).isOpen);

		btnReserve.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Intent it = new Intent(HotelDetailActivity.this, ReservationActivity.class);
				it.putExtra("hotel_item", mInfo);
				it.putExtra("hotel_room", mSr);
				startActivityForResult(it, REQUEST_RESERVE);
			}			
		});
		
		bnCall.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				
				String number = "tel:" + getString(R.string.customer_service_phone);
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL,	Uri.parse(number));
				startActivity(callIntent);
				
			}			
		});
		
		
		loadBottomBar();
		
		setTitleBar();
		
		// Room names are kept in the same order as mInfo.mRooms, so the index the dialog reports
		// selects the matching room. Null when there are no rooms, which makes a tap on the room
		// type do nothing.
		int roomCount = mInfo.mRooms.size();
		if(roomCount == 0){
			mRoomTypes = null;
		} else{
			mRoomTypes = new String[roomCount];
			for(int i=0; i<roomCount; i++){
				mRoomTypes[i] = mInfo.mRooms.get(i).roomName;
			}
		}
		// Runs before the listeners register, because refreshContent sets tvDist, which
		// OnLocationChanged writes to.
		refreshContent();
		
		mPics.clear();
		mPicUrls.clear();
		int cnt = mInfo.mPicUrls.size();
		// Example: three URLs give mPics [null, null, null], so every slot shows the placeholder
		// until its download lands at the same index.
		for(int i=0; i<cnt; i++){
			mPics.add(null);
			mPicUrls.add(mInfo.mPicUrls.get(i));
		}
		refreshGallery();
		
		DataSingleton.getInstance(this).locationManager.registerLocationUser(this, this, 0);
		DataSingleton.getInstance(this).registerTimeListener(this);

	}

	/**
	 * Hands the change to the handler created with this activity, so the timer callback can call
	 * it from any thread. If open and roomNum > 0, reserve is enabled; if open and roomNum is 0 or
	 * less, it shows sold out; if closed, it shows not open. In both latter cases the button is
	 * disabled.
	 */
	private void updateButtonState(boolean open) {
		final boolean isOpen = open;
		Runnable task = new Runnable(){

			@Override
			public void run() {
				try{
					if (isOpen){
						if(mSr.roomNum > 0 ){
							btnReserve.setText(R.string.reserve);
							btnReserve.setEnabled(true);
						} else{
							btnReserve.setText(R.string.btn_sold_out);
							btnReserve.setEnabled(false);
						}
						
					} else{
						btnReserve.setText(R.string.not_open);
						btnReserve.setEnabled(false);
					}

				} catch(Exception e){

				}

			}
		};
		mHandler.post(task);
	}
	
	protected void onDestroy(){
		// Each unregister has its own try, so one failure skips neither the other nor
		// super.onDestroy.
		try{
			DataSingleton.getInstance().locationManager.unRegisterLocationUser(this);
		} catch(Exception e){	}
		
		
		try{
			DataSingleton.getInstance().unregisterTimeListener(this);
		} catch(Exception e){	}
		
		super.onDestroy();
	}
	
	/**
	 * Called again after each room choice, so it rewrites every field and listener from the
	 * current mSr and mInfo.
	 */
	private void refreshContent(){
		((TextView)findViewById(R.id.tvRoomType)).setText(mSr.roomName);
		((TextView)findViewById(R.id.tvRoomType)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(mRoomTypes != null){
					showDialog(DIALOG_ROOM_SELECT);
				}
			}			
		});
		
		((TextView)findViewById(R.id.tvBedType)).setText(mSr.bedType);
		
		if(mSr.hasParking > 0){
			((ImageView)findViewById(R.id.iv_check)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_check)).setImageResource(R.drawable.parking_yes);
		} else {
			((ImageView)findViewById(R.id.iv_check)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_check)).setImageResource(R.drawable.parking_no);
		}
		if(mSr.hasWifi > 0 ){
			((ImageView)findViewById(R.id.iv_wifi)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_wifi)).setImageResource(R.drawable.wifi_have);
		} else {
			((ImageView)findViewById(R.id.iv_wifi)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_wifi)).setImageResource(R.drawable.wifi_no);
		}
		if(mSr.hasBreakfast > 0){
			((ImageView)findViewById(R.id.iv_breakfast)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_breakfast)).setImageResource(R.drawable.breakfast_two);
		} else {
			((ImageView)findViewById(R.id.iv_breakfast)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_breakfast)).setImageResource(R.drawable.breakfast_no);
		}
		
		String retailStr = HotelInfo.getPriceStr(mSr.roomRetailPrice);
		SpannableString ss = new SpannableString(retailStr); 
		// Strikes through the whole retail price, from index 0 to its length.
		ss.setSpan(new StrikethroughSpan(), 0, retailStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		((TextView)findViewById(R.id.tvRetailPrice)).setText(ss);
		
		String disStr = HotelInfo.getPriceStr(mSr.roomPrice);
		((TextView)findViewById(R.id.tvDiscountPrice)).setText(disStr + getString(R.string.per_night));
		
		((TextView)findViewById(R.id.tvStar)).setText(mInfo.getStarStr());
		((TextView)findViewById(R.id.tvIntro)).setText(mInfo.mIntro);
	
		((TextView)findViewById(R.id.tvHotelName)).setText(mInfo.mDispName);
		tvDist = ((TextView)findViewById(R.id.tvDist));
		
		((RelativeLayout)findViewById(R.id.rl_more_info)).setOnClickListener(
			new RelativeLayout.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(HotelDetailActivity.this, FacilityActivity.class);
					it.putExtra("hotel_item", mInfo);
					startActivityForResult(it, REQUEST_NORMAL);
				}
			}
		);
		
		((Button)findViewById(R.id.bnMap)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Coordinates of 0,0 mean the hotel has no location.
				if(mInfo.mLng == 0 && mInfo.mLat == 0){
					Toast.makeText(getApplication(), R.string.no_location, Toast.LENGTH_LONG).show();
					return;
				}
				
				// With a known fix, a directions page from the current position to the hotel
				// opens; otherwise a geo URI just shows the hotel.
				if(myLoc != null) { 
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + myLoc.getLatitude() + "%20" + myLoc.getLongitude() + 
							"&daddr=" + mInfo.mLat + "%20" + mInfo.mLng); 
					Intent it = new Intent(Intent.ACTION_VIEW, uri); 
					startActivity(it); 
				} else {
					Uri uri = Uri.parse("geo:" + mInfo.mLat + "," + mInfo.mLng);
					Intent it = new Intent(Intent.ACTION_VIEW, uri); 
					startActivity(it); 
				}
			}
		});
		// The new room may have a different roomNum, so the reserve state is worked out again.
		updateButtonState(DataSingleton.getInstance(this).isOpen);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {  
        Dialog dialog;  
        switch(id) {    
        // Built once from the name array and then reused; `which` indexes mInfo.mRooms directly.
        case DIALOG_ROOM_SELECT:
        	dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.select_room_type)
                .setItems(mRoomTypes, new DialogInterface.OnClickListener() {
       			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSr = mInfo.mRooms.get(which);
						refreshContent();
					}
				})
                .create();
        	break;
        default:  
            dialog = super.onCreateDialog(id);  
        }  
        return dialog;  
    }	
	
	
	
	/**
	 * Adds one unselected dot per picture. Gallery selection highlights the dot at the same
	 * position, and "nothing selected" highlights the first.
	 */
	private void refreshGallery(){
		mAdapter = new ImageAdapter(this);
		mGallery.setAdapter(mAdapter);
		mDots.clear();
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_dots);
		int cnt = mInfo.mPicUrls.size();
		for(int i=0; i<cnt; i++){
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.dot_unselected);
			mDots.add(imgView);
			ll.addView(imgView);
		}
		mGallery.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				onImageSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				onImageSelection(0);
			}
			
		});
	}
	
	
	
	private void setTitleBar(){
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_bar);
		// The title bar keeps only the hotel name, with no background and no map or city button.
		rl.setBackgroundDrawable(null);
		
		TextView tvTitle = (TextView)rl.findViewById(R.id.tv_top);
		tvTitle.setText(mInfo.mDispName);
		((Button)findViewById(R.id.bn_map)).setVisibility(View.GONE);
		((Button)findViewById(R.id.bn_city)).setVisibility(View.GONE);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if(REQUEST_RESERVE == requestCode) {
			if(RESULT_OK == resultCode) {
				this.finish();
			}
		}
		// Super still runs for every result, so inherited result handling applies as well.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRetry() {		
	}

	@Override
	protected void onRetryCancel() {
	}
	
	private void onImageSelection(int pos){
		int cnt = mDots.size();
		for(int i=0; i<cnt; i++){
			mDots.get(i).setImageResource(R.drawable.dot_unselected);
		}
		
		// Every dot is cleared first, so a position outside 0..cnt-1, such as 0 with no pictures,
		// leaves none selected.
		if(pos < 0 || pos >= cnt){
			return;
		}
		
		mDots.get(pos).setImageResource(R.drawable.dot_selected);
	}
	
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}
		 
		public int getCount() {
			return mInfo.mPicUrls.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		} 

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new view on every call; a picture not yet downloaded shows the placeholder
			// image.
			ImageView imageView = new ImageView(context);

			if (mPics.get(position) != null) {
				imageView.setImageDrawable(mPics.get(position));
			} else {
				imageView.setImageResource(R.drawable.noimg);
			}
			
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// The first getView starts the download pass. A later pass, started after the flag
			// clears, fetches only the entries that are still null.
			if(isIconThreadStarted == false) {
				isIconThreadStarted = true;
				try {
					new Thread(new updateIconRunnable()).start();
				} catch (Exception e) {
				}
			}
			return imageView;
		}
		
	}
	
	private class updateIconRunnable implements Runnable {
		@Override
		public void run() {
			Runnable task = new Runnable(){
				@Override
				public void run() {
					try{
						mAdapter.notifyDataSetChanged();
					} catch (Exception e){		
					}
				}
			};
			
			// Each successful download posts a redraw, so pictures appear one by one. A failed
			// download leaves null and the placeholder, and an exception ends the pass early.
			try {
				int count = mPicUrls.size();
				for (int pos=0; pos<count; ++pos) {
					if (mPics.get(pos) == null) {
						final String iconURL = mPicUrls.get(pos);
						Drawable drawable = LocalToolkit
								.GetDrawableFromURL(iconURL);
						if (drawable != null) {
							mPics.set(pos, drawable);
							mHandler.post(task);
						}
					}
				}
			} catch (Exception e) {
			}
			isIconThreadStarted = false;
		}
	}

	@Override
	protected void onResume() {
		try{
			// Seeds the last known position so the map button can offer directions before an
			// update arrives.
			myLoc = DataSingleton.getInstance().locationManager.currentLocation;
		} catch(Exception e) {
		}
		super.onResume();
	}

	@Override
	public void OnLocationChanged(Location location) {
		
		// Compares the new fix with the previous one before it is replaced.
		Location prevLoc = myLoc;
		myLoc = location;

		if(mInfo.mLat == 0 && mInfo.mLng == 0){
			return;
		}
		
		// myLoc is updated even when the distance text is not. The text is left unchanged when the
		// new fix is at most 10 away from the previous one, as getDistance measures it.
		if(prevLoc != null && (LocalToolkit.getDistance(prevLoc.getLatitude(), prevLoc.getLongitude(), location) <= 10)){
			return;
		}
		
		final String distStr = LocalToolkit.getDistanceStr(getApplication(), mInfo.mLat, mInfo.mLng, myLoc);

		Runnable task = new Runnable(){

			@Override
			public void run() {
				try{
					tvDist.setText(distStr);
				} catch(Exception e){
					
				}
				
			}
			
		};
		mHandler.post(task);
	}

	@Override
	public void OnLocationError(int errorMsgCode) {
		
	}

	@Override
	public void OnOldLocation(long duration, Location location) {
		
	}

	@Override
	public void onTimerNotification(boolean ison, int hour, int min, int sec) {
		// Only the open flag is used; the time fields are ignored.
		updateButtonState(ison);
	}
}
