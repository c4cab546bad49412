/*
 * Holds one coupon parsed from server JSON: a whole-unit discount amount used by the price and
 * description strings, and the raw state value that getStatusStr compares with the three status
 * constants.
 */
package com.rentadex.android.data;

import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.interfaces.IJSONData;

import org.json.JSONObject;

public class SingleCoupon implements IJSONData {
	public static final int COUPON_STATUS_NORMAL = 0;
	public static final int COUPON_STATUS_USED = 1;
	public static final int COUPON_STATUS_EXPIRED = 2;
	
	public int cID;
	
	public String mName;
	
	public String mStartDate;
	
	public String mExpireDate;
	
	public int mStatus;
	
	public int mPrice;
	
	public SingleCoupon()
	{
		cID = -1;
		mName = "";
		mStartDate = "";
		mExpireDate = "";
		mStatus = -1;
		mPrice = 0;
	}

	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
		cID = JSONToolkit.getIntFromJSON(obj, "id", -1);
		mName = JSONToolkit.getStringFromJSON(obj, "name", "");
		float price = JSONToolkit.getFloatFromJSON(obj, "discounted_prices", 0);
		// The cast truncates, so a discount of 15.8 is stored and shown as 15.
		mPrice = (int)price;
		mStartDate =  JSONToolkit.getStringFromJSON(obj, "starttime", "");
		mExpireDate =  JSONToolkit.getStringFromJSON(obj, "stoptime", "");
		mStatus =  JSONToolkit.getIntFromJSON(obj, "state", -1);
	}
	
	public String getPriceStr()
	{
		return String.format("￥%d", mPrice);
	}
	
	public CharSequence getStatusStr() {
		String res;
		switch (mStatus) {
		case COUPON_STATUS_NORMAL:
			res = "可用";
			break;
		case COUPON_STATUS_USED:
			res = "已用";
			break;
		case COUPON_STATUS_EXPIRED:
			res = "已过期";
			break;
		// Any state outside 0 to 2, including the -1 default, gives the invalid label.
		default:
			res = "无效";
			break;
		}
		return res;
	}
	
	public String getDescription()
	{ 
		// Gives the name and formatted amount joined by a dash, e.g. Welcome - ￥15.
		return String.format("%s - %s", mName, getPriceStr());
	}
}
