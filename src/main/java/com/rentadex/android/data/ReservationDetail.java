/*
 * Holds one hotel booking and formats it for display. A new booking is filled from a chosen hotel
 * and room by fillFromInfoPackage and given dates by fillDates, while an existing order is read
 * from server JSON by fillDataFromJSON, which also turns the order time into epoch milliseconds.
 * The server's order state is mapped to the local status codes, which getStatusStr turns into
 * labels, and the string helpers build guest, contact, price and summary text from the fields.
 */
package com.rentadex.android.data;

import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.interfaces.IJSONData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class ReservationDetail implements Serializable, IJSONData {

	private static final long serialVersionUID = -4037991715521043013L;

	public static final int STATUS_UNPAIED = 1;
	public static final int STATUS_PAIED = 100;
	public static final int STATUS_CANCELED = 2;
	public static final int STATUS_EXPIRED = 3;
	public static final int STATUS_ARRIVED = 101;
	public static final int STATUS_LEFT = 102;
	public static final int STATUS_CONSUMED = 103;
	
	public int resID;

	public int roomID;

	public String hotelName;

	public String hotelAddr;

	public float mPrice;

	public String roomType;

	public int mRoomNum;

	public ArrayList<String> mGuestNames;

	public int guestNum;

	public String mContactName;

	public String mContactPhone;

	public String mArrDate;

	public String mDepDate;

	public String mOrderTime;

	public long mCreateTime;

	public int mStatus;

	public float mTotalPrice;
	
	public double mLat;
	
	public double mLng;

	public ReservationDetail() {
		resID = 1021123110;
		roomID = -1;
		hotelName = "";
		
		hotelAddr = "";
		mPrice = -1;
		mLat = 0;
		mLng = 0;
		
		roomType = "";
		mRoomNum = 1;
		mGuestNames = new ArrayList<String>();
		guestNum = 1;
		mContactName = "";
		mContactPhone = "";
		mArrDate = "";
		mDepDate = "";
		mOrderTime = "";
		mCreateTime = 0;
		mStatus = -1;
		mTotalPrice = -1;
	}

	/**
	 * Copies the hotel name, address and coordinates from hi and the room id, name and discounted
	 * price from sr; dates, guests, contact details and totals stay as they were.
	 */
	public void fillFromInfoPackage(HotelInfo hi, SingleRoom sr) {
		roomID  = sr.roomId;
		hotelName = hi.mDispName;
		hotelAddr = hi.mAddr;
		mLat = hi.mLat;
		mLng = hi.mLng;
		mPrice = sr.roomPrice;
		roomType = sr.roomName;

	}

	/**
	 * Sets the arrival and departure dates of a stay booked at cal's time, read in cal's zone.
	 * Before 02:00 arrival and departure are both that day's date, so a stay booked at 01:30
	 * counts as the night already under way. From 02:00 on, departure is the next day.
	 */
	public void fillDates(Calendar cal) {
		boolean isPastMidnight  = (cal.get(Calendar.HOUR_OF_DAY) < 2);
		if(isPastMidnight)
		{
			mArrDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			mDepDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)); 
		}
		else
		{
			mArrDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			// This moves the caller's Calendar forward one day, so a caller that reuses cal
			// afterwards sees the departure date.
			cal.add(Calendar.DATE, 1);
			mDepDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		}
	}

	/**
	 * Joins guest names with newlines and no trailing separator, e.g. names A and B give A, a
	 * newline, then B; an empty list gives an empty string.
	 */
	public String getGuestStr() {
		String res = "";
		int cnt = mGuestNames.size();
		for (int i = 0; i < cnt; i++) {
			if (i == 0) {
				res = mGuestNames.get(i);
			} else {
				res += "\n" + mGuestNames.get(i);
			}
		}
		return res;
	}

	public String getContactStr() {
		return mContactName + "\n" + mContactPhone;

	}

	/**
	 * Prints the unit price with two decimals; the unset default of -1 shows as -1.00.
	 */
	public String getPriceStr() {
		return String.format("￥ %.2f", mPrice);
	}
	
	public String getTotalPriceStr() {
		return String.format("￥ %.2f", mTotalPrice);
	}

	public CharSequence getStatusStr() {
		String res = "";
		switch (mStatus) {
		case STATUS_UNPAIED:
			res = "等待支付";
			break;
		case STATUS_CANCELED:
			res = "已取消";
			break;
		case STATUS_EXPIRED:
			res = "已过期";
			break;
		case STATUS_PAIED:
			res = "已支付";
			break;
		case STATUS_ARRIVED:
			res = "已到店";
			break;
		case STATUS_LEFT:
			res = "已完成";
			break;
		case STATUS_CONSUMED:
			res = "已消费";
			break;
		default:
			res = "无效";
			break;
		}
		return res;
	}

	/**
	 * Builds e.g. "Deluxe 2 间" from room type Deluxe and a room count of 2.
	 */
	public String getTypeStr() {
		return String.format("%s %d 间", roomType, mRoomNum);
	}

	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
		resID = JSONToolkit.getIntFromJSON(obj, "id", -1);
		// Without roomNum the count defaults to one room, matching the constructor.
		mRoomNum = JSONToolkit.getIntFromJSON(obj, "roomNum", 1);
		roomID = JSONToolkit.getIntFromJSON(obj, "hotelid", 0);
		hotelName = JSONToolkit.getStringFromJSON(obj, "hotelname", "");
		hotelAddr = JSONToolkit.getStringFromJSON(obj, "hotelAddress", "");
		
		mLat = JSONToolkit.getDoubleFromJSON(obj, "x_GPS", 0.);
		mLng = JSONToolkit.getDoubleFromJSON(obj, "y_GPS", 0.);
		
		roomType = JSONToolkit.getStringFromJSON(obj, "roomName", "");
		String str = JSONToolkit.getStringFromJSON(obj, "stayPeopleName", "");
		JSONToolkit.fillStringArray(str, mGuestNames);
		// guestNum is derived from the parsed name list rather than read from the JSON.
		guestNum = mGuestNames.size();
		mContactName = JSONToolkit.getStringFromJSON(obj, "contactName", "");
		mContactPhone = JSONToolkit.getStringFromJSON(obj, "contactPhone", "");
		mOrderTime  = JSONToolkit.getStringFromJSON(obj, "ordertime", "");
		// getTimeLong gives 0 when the order time is missing or too short to parse.
		mCreateTime = getTimeLong(mOrderTime);
		// map the server's order state onto the local status codes
		int stat = JSONToolkit.getIntFromJSON(obj, "orderState", -1);
		switch (stat) {
		case 0:
			mStatus = STATUS_UNPAIED;
			break;
		case 1:
			mStatus = STATUS_PAIED;
			break;
		case 2:
			mStatus = STATUS_CANCELED;
			break;
		case 3:
			mStatus = STATUS_CONSUMED;
			break;
		// Any other state, including the -1 default for a missing key, leaves mStatus as it was,
		// which is -1 for a fresh object.
		default:
			break;
		}
		mPrice = JSONToolkit.getFloatFromJSON(obj, "hotelPrice", 0);
		mTotalPrice = JSONToolkit.getFloatFromJSON(obj, "totalPrice", -1);
		
		
		
	}

	public String getSubStr() {
		String res = "";
		res += hotelName + " " + getTypeStr();
		return res;
	}

	/**
	 * Combines the hotel and room summary with the arrival and departure dates and the formatted
	 * total, so both dates should be filled first.
	 */
	public String getBodyStr() {
		String res = getSubStr();
		res += "，时间：" + mArrDate + "-"
				+ mDepDate;
		
		res += "，共计：" + getTotalPriceStr();
		
		return res;
	}

	/**
	 * Joins guest names with a vertical bar, e.g. A and B give A|B; a single name has no bar and
	 * an empty list gives an empty string.
	 */
	public String getGuestNameStr() {
		String res = "";
		int cnt = mGuestNames.size();
		for (int i = 0; i < cnt; i++) {
			res += mGuestNames.get(i);
			if (i != cnt -1) {
				res += "|";
			}
		}
		return res;
	}

	/**
	 * Keeps the first 19 characters and swaps the T separator for a space, so yyyy-MM-ddTHH:mm:ss
	 * becomes yyyy-MM-dd HH:mm:ss; a shorter order time throws StringIndexOutOfBoundsException.
	 */
	public String getOrderTime() {
		return mOrderTime.substring(0, 19).replace("T", " ");
	}
	
	private int getStatus(String orderState, String payState){
		if (orderState.equals("已取消")){
			return STATUS_CANCELED;
		}
		if (orderState.equals("已消费")){
			return STATUS_LEFT;
		}
		if (payState.equals("未支付")){
			return STATUS_UNPAIED;
		}
		return STATUS_PAIED;
	}
	
	// parses "yyyy-MM-ddTHH:mm:ss" as GMT+8 time; returns 0 on failure
	private long getTimeLong(String str)
	{
		long l = 0;
		try{
			// Fixed offsets follow the yyyy-MM-ddTHH:mm:ss layout; a non-digit or a string under
			// 19 characters throws, leaving the result at 0.
			int year = Integer.parseInt(str.substring(0, 4));
			int month = Integer.parseInt(str.substring(5, 7));
			int day = Integer.parseInt(str.substring(8, 10));
			int hour = Integer.parseInt(str.substring(11, 13));
			int min = Integer.parseInt(str.substring(14, 16));
			int sec = Integer.parseInt(str.substring(17, 19));
			
			// The zone is set before the fields so they are read as GMT+8 wall-clock time, and
			// milliseconds are zeroed so the result does not keep those of the current instant.
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, sec);
			cal.set(Calendar.MILLISECOND, 0);
			
			l = cal.getTimeInMillis();
			
		}catch(Exception e){}
		return l;
	}

	/**
	 * Returns the raw float text, e.g. 128.0, rather than the two-decimal form of
	 * getTotalPriceStr.
	 */
	public String getTotalPrice() {
		return "" + mTotalPrice;
	}
	
}
