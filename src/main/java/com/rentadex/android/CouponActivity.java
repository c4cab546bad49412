/*
 * Shows the user's coupon list fetched from the server and lets a coupon number be submitted to
 * add a coupon. Every resume calls startRefresh, which sends an async list request; CommTask then
 * parses the reply into mCoupons and rebuilds the adapter, or shows the base class retry dialog
 * with a message. Adding goes through the text-entry dialog, addCoupon and AddCommTask, which
 * reloads the list after a successful reply. commType records which request went out last, so the
 * shared retry hook repeats the same one.
 */
package com.rentadex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.SingleCoupon;

import java.util.ArrayList;

public class CouponActivity extends HActivity {
	private CouponListAdapter mAdapter;
	/**
	 * CommTask replaces the whole list on each reply, and refreshList reads it. It can become null
	 * after a failed parse, but refreshList only runs when it is not null.
	 */
	private ArrayList<SingleCoupon> mCoupons = new ArrayList<SingleCoupon>();
	
	private ListView mLv;
	
	protected static final int DIALOG_INPUT_COUPON = 1;
	
	/**
	 * Keeps the last text entered in the coupon dialog, so a retry of the add request sends the
	 * same coupon again.
	 */
	private String mNewCoupon = "";
	
	/**
	 * Set before each request so that onRetry knows which call to repeat. Any value other than
	 * TYPE_LIST makes onRetry call addCoupon.
	 */
	private int commType = -1;
	private static final int TYPE_LIST = 1;
	private static final int TYPE_ADD = 2;
	
	private View.OnClickListener couponListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(DIALOG_INPUT_COUPON);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coupon_list_activity);
		setMyState(DEV_PAGE_4);
		mLv = (ListView)findViewById(R.id.orderList);
		
		loadBottomBar();
		setTitleBar();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so the list reloads when the user comes back from another screen.
		// Exceptions are swallowed so that super.onResume still runs.
		try {
			startRefresh();
		} catch (Exception e) {
			
		}
		super.onResume();
	}
	
	private void addCoupon() {
		commType = TYPE_ADD;
		
		// The loading dialog stays up until AddCommTask's handler removes it.
		showDialog(DIALOG_LOADING);
		
		AddCommTask task = new AddCommTask();
		// The parameters go in by position: phone number, code, then the coupon text.
		ArrayList<String> values = new ArrayList<String>();
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		values.add(mNewCoupon);
		task.commAsyncGet(this, CommToolkit.ActAddCoupon, values);
	}
	
	private void startRefresh() {
		commType = TYPE_LIST;
		
		showDialog(DIALOG_LOADING);
		
		CommTask task = new CommTask();
		ArrayList<String> values = new ArrayList<String>();
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		task.commAsyncGet(this, CommToolkit.ActCouponList, values);
	}
	
	private void refreshList() {
		// A new adapter is built on each call instead of clearing the old one, so the rows always
		// match mCoupons. An empty list gives an empty ListView.
		mAdapter = new CouponListAdapter(this);
		int cnt = mCoupons.size();
		for (int i = 0; i < cnt; i++) {
			mAdapter.add(mCoupons.get(i));
		}
		
		mLv.setAdapter(mAdapter);
	}
	
	private void setTitleBar() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_bar);
		TextView tvTitle = (TextView)rl.findViewById(R.id.tv_top);
		tvTitle.setText(R.string.coupon_list_title);
		
		Button btnRight = (Button)rl.findViewById(R.id.bn_city);
		btnRight.setBackgroundResource(R.drawable.general_top_button_background_n);
		btnRight.setText(R.string.add_coupon);
		btnRight.setOnClickListener(couponListener);
		btnRight.setVisibility(View.GONE);
		
		Button btnLeft = (Button)rl.findViewById(R.id.bn_map);
		btnLeft.setVisibility(View.GONE);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		
		switch (id) {
		case DIALOG_INPUT_COUPON:
			LayoutInflater factory = LayoutInflater.from(this);
			// showDialog caches the dialog after its first creation, so this view and its EditText
			// are reused each time the dialog is shown, and earlier text can still be in the
			// field.
			final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
			result = new AlertDialog.Builder(this).setTitle(R.string.enter_coupon_num)
				.setView(textEntryView)
				.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						EditText et = (EditText)textEntryView.findViewById(R.id.coupon_edit);
						mNewCoupon = et.getEditableText().toString();
						// Empty input only shows a toast. The dialog closes either way, and no
						// request is sent.
						if (mNewCoupon == null || mNewCoupon.length() == 0) {
							Toast.makeText(getApplication(), R.string.input_correct_coupon, Toast.LENGTH_LONG).show();
						}
						else { // 调用异步接口增加优惠券
							addCoupon();
						}
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();
			break;
		default:
			// Other ids, including the loading and retry dialogs, are built by HActivity.
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	protected void onRetry() {
		// TYPE_LIST reloads the list. Otherwise the add request is sent again with the same
		// mNewCoupon.
		if (commType == TYPE_LIST) {
			startRefresh();
		}
		else {
			addCoupon();
		}
	}

	@Override
	protected void onRetryCancel() {
		
	}
	
	private class CommTask extends CommToolkit {
		@Override
	    public boolean handleMessage(Message msg) {
			try {
				// The loading dialog is removed rather than dismissed before any branch runs, so
				// the next showDialog builds it fresh.
				removeDialog(DIALOG_LOADING);
				
				// Only what == 1 is handled as a reply, with the body under "result". Any other
				// value is reported as a network error.
				if (msg.what == 1) {
					try {
						mCoupons = JSONToolkit.parseCouponList(msg.getData().getString("result"));
						// A null result from the parser is shown as an access failure. A parser
						// exception is shown as an internal error instead.
						if (mCoupons == null) {
							mRetryMsg = CouponActivity.this.getString(R.string.access_failed);
							showDialog(DIALOG_RETRY);
						}
						else {
							refreshList();
						}
					} catch (Exception e) {
						mRetryMsg = CouponActivity.this.getString(R.string.internal_error);
						showDialog(DIALOG_RETRY);
					}
				}
				else {
					mRetryMsg = CouponActivity.this.getString(R.string.network_error);
					showDialog(DIALOG_RETRY);
				}
			} catch (Exception e) {
				
			}
			
			return false;
	    }
	}
	private class AddCommTask extends CommToolkit {
		@Override
	    public boolean handleMessage(Message msg) {
			try {
				removeDialog(DIALOG_LOADING);
				
				if (msg.what == 1) {
					try {
						// On success the list is reloaded, which also sets commType back to
						// TYPE_LIST. On failure the server's own message from the reply becomes
						// the retry text.
						if (JSONToolkit.isSuccess(msg.getData().getString("result"))) {
							startRefresh();
						}
						else {
							mRetryMsg = JSONToolkit.getMessage(msg.getData().getString("result"));
							showDialog(DIALOG_RETRY);
						}
					} catch (Exception e) {
						mRetryMsg = CouponActivity.this.getString(R.string.internal_error);
						showDialog(DIALOG_RETRY);
					}
				}
				else {
					mRetryMsg = CouponActivity.this.getString(R.string.network_error);
					showDialog(DIALOG_RETRY);
				}
			} catch (Exception e) {
				
			}
			
			return false;
	    }
	}
	
	private static class CouponListAdapter extends ArrayAdapter<SingleCoupon>  {
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		
		public CouponListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleCoupon item = getItem(position);
			View currentRow = convertView;
			CouponListAdapter.ViewHolder holder;
			
			// A new row inflates the layout and stores a ViewHolder in its tag. A recycled row
			// reads the holder back, so findViewById runs only once per row view.
			if (currentRow == null) {
				currentRow = mInflater.inflate(R.layout.adapter_coupon_list, null);
				
				holder = new CouponListAdapter.ViewHolder();
				holder.tvName = (TextView)currentRow.findViewById(R.id.tv_hotel_name);
				holder.tvDate = (TextView)currentRow.findViewById(R.id.tv_date);
				holder.tvStatus = (TextView)currentRow.findViewById(R.id.tv_status);
				holder.tvPrice = (TextView)currentRow.findViewById(R.id.tv_amount);
				
				currentRow.setTag(holder);
			}
			else {
				holder = (CouponListAdapter.ViewHolder)currentRow.getTag();
			}
			
			holder.tvName.setText(item.mName);
			holder.tvDate.setText("有效期至：   " + item.mExpireDate);
			holder.tvStatus.setText(item.getStatusStr());
			holder.tvPrice.setText(item.getPriceStr());
			
			return currentRow;
		}
		
		static class ViewHolder {
			TextView tvName;
			TextView tvDate;
			TextView tvStatus;
			TextView tvPrice;
	    }
	}
}
