/*
 * Collects booking details for one hotel room that arrives through the launching Intent, prefills
 * saved contact and guest names, checks the form, and sends a new-order request before opening a
 * confirmation screen. A ReservationDetail object gathers the dates, room count, guest names and
 * total price as the user works through the screen. Two asynchronous requests, one for the coupon
 * list and one for the order, share a single loading dialog and a single retry dialog. commType
 * records which request ran last, so onRetry repeats that same request. Pressing submit first
 * shows a hint dialog, and its confirm button is what actually starts the order request.
 */
package com.rentadex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.comm.LocalToolkit;
import com.rentadex.android.data.HotelInfo;
import com.rentadex.android.data.ReservationDetail;
import com.rentadex.android.data.SingleCoupon;
import com.rentadex.android.data.SingleRoom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ReservationActivity extends HActivity
{
	protected static final int DIALOG_SELECT_COUPON = 2;
	protected static final int DIALOG_HINT = 3;
	/**
	 * TYPE_LIST and TYPE_ORDER are the two values commType takes once a request has started.
	 */
	private static final int TYPE_LIST = 1;
	private static final int TYPE_ORDER = 2;
	private HotelInfo mInfo;
	private SingleRoom mSr;
	private ReservationDetail mReservation = new ReservationDetail();
	private LinearLayout llGuestName_1;

	private LinearLayout llGuestName_2;

	private EditText etContactName;

	private EditText etContactPhone;
	
	private Button bnSubmit;
	private ImageButton bnSelCou;
	private Button bnCall;
	
	private String contName = "";
	private String contPhone = "";
	private String guestOne = "";
	private String guestTwo = "";
	
	private LinearLayout llCoupon;
	private TextView tvCoupon;
	/**
	 * Decides whether submitOrder sends curCoupon's id or "0"; the remove button clears only this
	 * flag and leaves curCoupon set.
	 */
	private boolean useCoupon = false;
	
	/**
	 * Replaced by each coupon-list reply; the selection dialog picks coupons by their index in
	 * this list.
	 */
	private ArrayList<SingleCoupon> mCoupons = new ArrayList<SingleCoupon>();
	private SingleCoupon curCoupon;
	private Button btnRemove;
	/**
	 * Starts at -1, and onRetry treats any value other than TYPE_LIST as an order retry.
	 */
	private int commType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_activity);
		setMyState(DEV_PAGE_1);

		// Both extras are needed: fillFromInfoPackage and refreshContent read fields of mInfo and
		// mSr.
		mInfo = (HotelInfo) getIntent().getSerializableExtra("hotel_item");
		mSr = (SingleRoom) getIntent().getSerializableExtra("hotel_room");
		
		mReservation.fillFromInfoPackage(mInfo, mSr);
		
		llCoupon = (LinearLayout) findViewById(R.id.llCoupon);
		
		tvCoupon = (TextView) findViewById(R.id.tvCouponName);
		btnRemove = (Button) findViewById(R.id.btnRemove);
		// Hides the coupon row and turns coupon use off, so the next order sends "0" as the coupon
		// id.
		btnRemove.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				useCoupon = false;
				llCoupon.setVisibility(View.GONE);
			}});
		
		loadBottomBar();
		setTitleBar();
		refreshContent();
	}

	private View.OnClickListener couponListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if(v.equals(bnSelCou))
			{
				fetchCoupon();
			}
		}
	};
	/**
	 * Sets commType before the request starts so that a failed request retries with fetchCoupon;
	 * the CouponCommTask handler closes the loading dialog.
	 */
	protected void fetchCoupon()
	{
		commType = TYPE_LIST;
		// progress dialog while communicating
		showDialog(DIALOG_LOADING);
		
		CouponCommTask task = new CouponCommTask();
		ArrayList<String> values = new ArrayList<String>();
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		task.commAsyncGet(this, CommToolkit.ActCouponList, values);
	}

	private View.OnClickListener guestNameListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag tells the rows apart: 1 is the plus button on the first guest row, which
			// adds a second guest, and 2 is the minus button on the second row, which goes back to
			// one guest.
			int curId = ((Integer) v.getTag()).intValue();
			if (curId == 1)
			{
				mReservation.guestNum = 2;
				setNameEdit(2);
			} 
			else
			{
				mReservation.guestNum = 1;
				setNameEdit(1);
			}
		}
	};
	
	/**
	 * Reads the stored contact name, phone and guest names, splits each with
	 * LocalToolkit.splitStrings, and fills the form fields; it also wires every button on the
	 * page.
	 */
	private void refreshContent()
	{
		SharedPreferences sp = getSharedPreferences(DataSingleton.prefName, MODE_PRIVATE);
		String cns = sp.getString(DataSingleton.prefContact, "");
		String cps = sp.getString(DataSingleton.prefContactPhone, "");
		String gns = sp.getString(DataSingleton.prefGuest, "");
		
		ArrayList<String> tar = new ArrayList<String>();
		LocalToolkit.splitStrings(cns, tar);
		// Only the first split entry is used for the contact name and phone; for guests, the first
		// two entries fill the two name rows.
		if(tar.size() > 0)
		{
			contName = tar.get(0);
		}
		LocalToolkit.splitStrings(cps, tar);
		if(tar.size() > 0)
		{
			contPhone = tar.get(0);
		}
		LocalToolkit.splitStrings(gns, tar);
		if(tar.size() > 0)
		{
			guestOne = tar.get(0);
		}
		if(tar.size() > 1)
		{
			guestTwo = tar.get(1);
		}
		
		
		((TextView) findViewById(R.id.tvHotelName)).setText(mInfo.mDispName);
		((TextView) findViewById(R.id.tvDiscountPrice)).setText(HotelInfo.getPriceStr(mSr.roomPrice));
		
		Calendar cal = Calendar.getInstance();
		// The calendar is switched to GMT+08:00 before fillDates, so the arrival and departure
		// dates follow that zone rather than the device setting.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// Dates are computed on the GMT+08:00 clock, not the device's zone.
		mReservation.fillDates(cal);
		
		((TextView) findViewById(R.id.tvArrDate)).setText(mReservation.mArrDate);
		((TextView) findViewById(R.id.tvDepDate)).setText(mReservation.mDepDate);
		
		((ImageButton)findViewById(R.id.bnOne)).setOnClickListener(dayButtonListener);
		((ImageButton)findViewById(R.id.bnTwo)).setOnClickListener(dayButtonListener);

		llGuestName_1 = (LinearLayout) this.findViewById(R.id.ll_guest_1);
		llGuestName_2 = (LinearLayout) this.findViewById(R.id.ll_guest_2);
		Button gn_1 = ((Button) llGuestName_1.findViewById(R.id.bn_plus));
		gn_1.setTag(Integer.valueOf(1));
		gn_1.setOnClickListener(guestNameListener);
		Button gn_2 = ((Button) llGuestName_2.findViewById(R.id.bn_plus));
		gn_2.setTag(Integer.valueOf(2));
		gn_2.setOnClickListener(guestNameListener);
		// The second row's button is the same bn_plus view restyled as a minus, and its tag 2
		// makes guestNameListener drop back to one guest.
		gn_2.setBackgroundResource(R.drawable.button_selector_minus);

		// The page starts with one guest row showing, even when a second saved guest name was
		// loaded into the hidden row.
		setNameEdit(1);
		((EditText) llGuestName_1.findViewById(R.id.et_content)).setText(guestOne);
		((EditText) llGuestName_2.findViewById(R.id.et_content)).setText(guestTwo);
		
		etContactName = ((EditText) findViewById(R.id.et_name));
		etContactName.setText(contName);
		etContactPhone = ((EditText) findViewById(R.id.et_phone));
		etContactPhone.setText(contPhone);
		
		bnSelCou = (ImageButton) findViewById(R.id.bnSelCoupon);
		bnSelCou.setOnClickListener(couponListener);
		
		bnSubmit = (Button) findViewById(R.id.bnSubmit);
		bnSubmit.setOnClickListener(submitBnListener);
		
		bnCall = (Button) findViewById(R.id.bnCallSupport);
		bnCall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_DIAL only opens the dialer with the support number filled in; the user
				// still places the call.
				String number = "tel:" + ReservationActivity.this.getString(R.string.customer_service_phone);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
				startActivity(callIntent);
			}
		});
	}
	
	/**
	 * With 1, the second row is hidden and the first row's plus button shows. With any other
	 * value, the second row shows and the plus is made INVISIBLE, so it keeps its space in the
	 * layout.
	 */
	private void setNameEdit(int ipt)
	{
		if (ipt == 1)
		{
			((Button) llGuestName_1.findViewById(R.id.bn_plus)).setVisibility(View.VISIBLE);
			llGuestName_2.setVisibility(View.GONE);
		} 
		else
		{
			llGuestName_2.setVisibility(View.VISIBLE);
			((Button) llGuestName_1.findViewById(R.id.bn_plus)).setVisibility(View.INVISIBLE);
		}
	}

	private void setTitleBar()
	{
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_bar);
		rl.setBackgroundDrawable(null);
		((TextView) rl.findViewById(R.id.tv_top)).setText(R.string.submit_order);

		((Button) findViewById(R.id.bn_map)).setVisibility(View.GONE);
		((Button) findViewById(R.id.bn_city)).setVisibility(View.GONE);
	}
	
	/**
	 * Sets commType to TYPE_ORDER so a failed reply retries the order. The request values go in a
	 * fixed order: phone number, code, room id, room message id, room count, contact name, contact
	 * phone, joined guest names, then coupon id or "0".
	 */
	protected void submitOrder()
	{
		commType = TYPE_ORDER;
		showDialog(DIALOG_LOADING);
		
		CommTask task = new CommTask();
		ArrayList<String> values = new ArrayList<String>();
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		values.add("" + mSr.roomId);
		values.add("" + mSr.roomMsgId);
		values.add("" + mReservation.mRoomNum);
		values.add(mReservation.mContactName);
		values.add(mReservation.mContactPhone);
		values.add(mReservation.getGuestNameStr());
		
		if(useCoupon)
		{
			values.add(curCoupon.cID + "");
		}
		else
		{
			values.add("0");
		}
		
		// Passes the application context here, while fetchCoupon passes the activity itself.
		task.commAsyncGet(getApplication(), CommToolkit.ActNewOrder, values);
	}
	

	
	private View.OnClickListener submitBnListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			// The checks run in this order: non-empty contact name, valid phone, non-empty first
			// guest, then the second guest when guestNum is 2. Each failure shows a toast and
			// stops. Names are saved only after every check passes, and then the hint dialog is
			// shown.
			mReservation.mContactName = etContactName.getEditableText().toString();
			if(mReservation.mContactName != null && mReservation.mContactName.length() != 0)
			{
				mReservation.mContactPhone = etContactPhone.getEditableText().toString();
				if(!LocalToolkit.isValidPhoneNum(mReservation.mContactPhone))
				{
					Toast.makeText(getApplication(), R.string.input_contact_phone, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Cleared on each press so that repeated submits do not add the same names
					// again.
					mReservation.mGuestNames.clear();
					String guestName = ((EditText) llGuestName_1.findViewById(R.id.et_content)).getEditableText().toString();
					if(guestName != null && guestName.length() != 0)
					{
						mReservation.mGuestNames.add(guestName);
						if(mReservation.guestNum == 2)
						{
							guestName = ((EditText) llGuestName_2.findViewById(R.id.et_content)).getEditableText().toString();
							if(guestName == null || guestName.length() == 0)
							{
								Toast.makeText(getApplication(), R.string.input_guest_name, Toast.LENGTH_LONG).show();
								return;
							}
							mReservation.mGuestNames.add(guestName);
						}
						//Save names
						DataSingleton.saveNames(getApplication(), mReservation.mContactName, mReservation.mContactPhone, mReservation.mGuestNames);
						
						showDialog(DIALOG_HINT);
					}
					else
					{
						Toast.makeText(getApplication(), R.string.input_guest_name, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				Toast.makeText(getApplication(), R.string.input_contact_name, Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	private View.OnClickListener dayButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.bnOne:
				((ImageButton) findViewById(R.id.bnOne)).setBackgroundResource(R.drawable.room_1_s);
				((ImageButton) findViewById(R.id.bnTwo)).setBackgroundResource(R.drawable.room_2_u);
				// The room count is set only here, and each button also swaps the two images to
				// show which choice is selected.
				mReservation.mRoomNum = 1;
				break;
			case R.id.bnTwo:
				((ImageButton) findViewById(R.id.bnOne)).setBackgroundResource(R.drawable.room_1_u);
				((ImageButton) findViewById(R.id.bnTwo)).setBackgroundResource(R.drawable.room_2_s);
				mReservation.mRoomNum = 2;
				break;
			}
		}
	};

	/**
	 * Handles the order reply once the loading dialog is removed. what == 1 means a result string
	 * came back, and it is checked for success, the reservation id and the total price. A server
	 * failure shows the server's message, a parse exception shows an internal error, and any other
	 * what shows a network error; each of these offers a retry.
	 */
	protected class CommTask extends CommToolkit
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The loading dialog opened by submitOrder is removed before any result is handled.
			removeDialog(DIALOG_LOADING);
			
			if(msg.what == 1)
			{
				try
				{
					boolean suc = JSONToolkit.isSuccess(msg.getData().getString("result"));
					if(suc)
					{
						mReservation.resID = JSONToolkit.getIntFromMessage(msg.getData().getString("result"));
						float price = JSONToolkit.getTotalPrice(msg.getData().getString("result"));
						// A price of zero or below is treated as an internal error instead of
						// opening the confirmation screen.
						if(price > 0)
						{
							onOrderSubmitted(price);
						}
						else
						{

							mRetryMsg = getString(R.string.internal_error);
							// retry dialog
							showDialog(DIALOG_RETRY);
						}
					}
					else
					{
						mRetryMsg = JSONToolkit.getMessage(msg.getData().getString("result"));
						showDialog(DIALOG_RETRY);
					}
				}
				catch (Exception e)
				{
					mRetryMsg = getString(R.string.internal_error);
					showDialog(DIALOG_RETRY);
				}
			}
			else
			{
				mRetryMsg = getString(R.string.network_error);
				showDialog(DIALOG_RETRY);
			}
			return false;
		}
	}
	
	/**
	 * Handles the coupon-list reply. A null list shows an access-failed retry, an empty list shows
	 * only a toast, and a non-empty list rebuilds and shows the selection dialog.
	 */
	private class CouponCommTask extends CommToolkit
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				removeDialog(DIALOG_LOADING);
				
				if(msg.what != 1)
				{
					mRetryMsg = getString(R.string.network_error);
					showDialog(DIALOG_RETRY);
					return false;
				}
			}
			catch (Exception e)
			{
				return false;
			}
			try
			{
				mCoupons = JSONToolkit.parseValidCouponList(msg.getData().getString("result"));
				if(mCoupons == null)
				{
					mRetryMsg = getString(R.string.access_failed);
					showDialog(DIALOG_RETRY);
				}
				else
				{
					if(mCoupons.size() == 0)
					{
						Toast.makeText(getApplication(), R.string.no_coupon, Toast.LENGTH_LONG).show();
						return true;
					}
					else
					{
						// Built again from this list, so the names match the coupons picked by index.
						removeDialog(DIALOG_SELECT_COUPON);
						showDialog(DIALOG_SELECT_COUPON);
					}
				}
			}
			catch (Exception e)
			{
				try
				{
					mRetryMsg = getString(R.string.internal_error);
					showDialog(DIALOG_RETRY);
				}
				catch (Exception e2)
				{
	
				}
			}
			return false;
		}
	}
	
	
	/***
	 * 转到确认页面
	 */
	private void onOrderSubmitted(float totalPrice)
	{
		// Stores the server's total price in mReservation before the reservation is put into the
		// Intent, so the confirmation screen receives it.
		mReservation.mTotalPrice = totalPrice;
		Intent it = new Intent(this, ReservationConfirmActivity.class);
		it.putExtra("hotel_item", mInfo);
		it.putExtra("reservation_detail", mReservation);
		startActivityForResult(it, REQUEST_NORMAL);
	}

	@Override
	protected void onRetry()
	{
		// Repeats whichever request commType says ran last.
		if(commType == TYPE_LIST)
		{
			fetchCoupon();
		}
		else
		{
			submitOrder();
		}
	}

	/**
	 * Cancelling a retry does nothing, so the form stays as the user left it.
	 */
	@Override
	protected void onRetryCancel() 
	{
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		default:
			dialog = super.onCreateDialog(id);
			break;
		case DIALOG_HINT:
			// The dialog cannot be cancelled and has only a confirm button, so closing it always
			// calls submitOrder.
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.infoicon).setTitle(R.string.hint).setMessage(R.string.hint_res_content)
			.setCancelable(false).setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					submitOrder();
				}
			}).setCancelable(false).create();
			break;
		case DIALOG_SELECT_COUPON:
			// With no coupons, this falls back to the base dialog; CouponCommTask never shows this
			// dialog for an empty list.
			int ccnt = mCoupons.size();
			if(ccnt >= 1)
			{
				String[] couponNames = new String[ccnt];
				for(int i = 0; i < ccnt; i++)
				{
					couponNames[i] = mCoupons.get(i).mName;
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.select_coupon).setItems(couponNames, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// which indexes mCoupons as it was when the dialog was built.
							curCoupon = mCoupons.get(which);
							setCouponName();
						}
						catch (Exception e)
						{	
						}
					}
				}).create();
			}
			else
			{
				dialog = super.onCreateDialog(id);
			}
			break;
		}
		return dialog;
	}
	
	/**
	 * Shows the coupon row with the chosen coupon's description and turns coupon use on for the
	 * next order.
	 */
	private void setCouponName()
	{
		llCoupon.setVisibility(View.VISIBLE);
		tvCoupon.setText(curCoupon.getDescription());
		useCoupon = true;
	}
}
