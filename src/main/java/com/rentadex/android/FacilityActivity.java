/*
 * Displays a hotel's business facilities and hotel services as a four-row list. onCreate reads a
 * serialized HotelInfo from the "hotel_item" intent extra and puts its display name in the title
 * bar. setListView then adds a title row and a content row for each of the two sections. The
 * adapter picks each row's layout from the item's type. The retry hooks are empty because this
 * screen sends no request.
 */
package com.rentadex.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentadex.android.data.HotelInfo;

public class FacilityActivity extends HActivity {
	private HotelInfo mInfo;
	private FacilityListAdapter mAdapter;
	
	private ListView mLv;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.facility_activity);
		setMyState(DEV_PAGE_1);
		// The extra must be present, because both setTitleBar and setListView dereference mInfo.
		mInfo = (HotelInfo)getIntent().getSerializableExtra("hotel_item");
		
		mLv = (ListView)findViewById(R.id.facilityList);
		
		loadBottomBar();
		setTitleBar();
		
		setListView();
	}
	
	/**
	 * The order of the adds fixes the row order: business title, its text, service title, its
	 * text.
	 */
	private void setListView() {
		mAdapter = new FacilityListAdapter(this);
		
		FacilityListItem mli = new FacilityListItem(FacilityListItem.TYPE_TITLE);
		mli.mName = "商务设施";
		mAdapter.add(mli);
		
		FacilityListItem mli1 = new FacilityListItem(FacilityListItem.TYPE_CONTENT);
		mli1.mName = mInfo.bussinessFacility;
		mAdapter.add(mli1);
		
		FacilityListItem mli2 = new FacilityListItem(FacilityListItem.TYPE_TITLE);
		mli2.mName = "酒店服务";
		mAdapter.add(mli2);
		
		FacilityListItem mli3 = new FacilityListItem(FacilityListItem.TYPE_CONTENT);
		mli3.mName = mInfo.serviceFacility;
		mAdapter.add(mli3);
		
		mLv.setAdapter(mAdapter);
	}
	
	private void setTitleBar() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_bar);
		TextView tvTitle = (TextView)rl.findViewById(R.id.tv_top);
		tvTitle.setText(mInfo.mDispName);
		
		Button btnRight = (Button)rl.findViewById(R.id.bn_city);
		btnRight.setVisibility(View.GONE);
		
		Button btnLeft = (Button)rl.findViewById(R.id.bn_map);
		btnLeft.setVisibility(View.GONE);
	}

	@Override
	protected void onRetry() {
		
	}

	@Override
	protected void onRetryCancel() {
		
	}
	
	private static class FacilityListAdapter extends ArrayAdapter<FacilityListItem>  {
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		
		public FacilityListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FacilityListItem item = getItem(position);
			View currentRow = convertView;
			
			// currentRow starts as convertView, but both known types replace it with a freshly
			// inflated view. Because of that, a title layout is never reused for a content row. An
			// item of any other type returns convertView unchanged.
			if (item.mType == FacilityListItem.TYPE_TITLE) {
				currentRow = mInflater.inflate(R.layout.adapter_big_text, null);
				TextView tvTitle = (TextView)currentRow.findViewById(R.id.tv_title);
				tvTitle.setText(item.mName);
			}
			else if (item.mType == FacilityListItem.TYPE_CONTENT) {
				currentRow = mInflater.inflate(R.layout.adapter_text_button, null);
				TextView tvTxt = (TextView)currentRow.findViewById(R.id.tv_title);
				tvTxt.setText(item.mName);
				
				Button btnAction = (Button)currentRow.findViewById(R.id.bn_action);
				// Content rows hide the action button and keep only the text.
				btnAction.setVisibility(View.GONE);
			}
			
			return currentRow;
		}
	}
	
	/**
	 * mType chooses the row layout in getView. mName holds either the section heading or that
	 * section's facility text.
	 */
	private static class FacilityListItem {
		public static final int TYPE_TITLE = 1;
		public static final int TYPE_CONTENT = 2;
		
		public String mName = "";
		public int mType;
		
		public FacilityListItem(int t) {
			mType = t;
		}
	}
}
