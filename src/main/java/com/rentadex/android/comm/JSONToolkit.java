/*
 * Turns server JSON replies into app data objects and single values. Every reply is read through a
 * "root" object, and a reply counts as successful when root's "success" string equals "success",
 * ignoring case. The list parsers check that flag, walk the "root.row" array and hand each element
 * to the item's own fillDataFromJSON, so each item class decides its own field mapping. The
 * get*FromJSON helpers read one field and fall back to the caller's default. parseNeedUpdate
 * compares the first row's "app_no" with the installed package's versionCode.
 */
package com.rentadex.android.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rentadex.android.data.CityInfo;
import com.rentadex.android.data.HotelListItem;
import com.rentadex.android.data.PageInfo;
import com.rentadex.android.data.ReservationDetail;
import com.rentadex.android.data.SingleCoupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONToolkit 
{
	/**
	 * Fills lst in place rather than returning a new list; a null lst returns before any parsing.
	 * A bad element throws out of the loop after the earlier items were already added.
	 */
	public static void parseHotelList(String strJSON, ArrayList<HotelListItem> lst, PageInfo pi) throws Exception
	{
		if (lst == null)
			return;
		
		lst.clear();
		
		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// return if its not a success json
    	String strResult = jsonObjectAll.getJSONObject("root").getString("success");
    	// The list was cleared above, so on a non-success reply the caller sees an empty list and
    	// never stale content.
    	if(!strResult.equalsIgnoreCase("success"))
    		return;
    	
    	// get list
		JSONArray jsonArray = jsonObjectAll.getJSONObject("root").getJSONArray("row");
    	int count = jsonArray.length();
    	for (int i = 0; i < count; i++)
    	{
    		JSONObject jsonObject = jsonArray.getJSONObject(i);

    		HotelListItem hli = new HotelListItem();
    		hli.fillDataFromJSON(jsonObject);
    		lst.add(hli);
    	}
	}
	
	/**
	 * Splits on a literal '|' (the regex escapes it) and drops empty pieces, so "a||b|" gives [a,
	 * b]. tar is cleared first. src must be non-null because split is called on it directly.
	 */
	public static void fillStringArray(String src, ArrayList<String> tar)
	{
		if (tar != null)
		{
			tar.clear();
			String[] strs = src.split("\\|");
			for (int i=0; i<strs.length; i++)
			{
				if (strs[i] != null && strs[i].length() > 0)
					tar.add(strs[i]);
			}
		}
	}
	
	/**
	 * Any exception from getInt, such as a missing tag or a non-numeric value, leaves def as
	 * passed in. So getIntFromJSON(obj, "x", -1) returns -1 when "x" is absent.
	 */
	public static int getIntFromJSON(JSONObject jsonObject, String tag, int def)
	{
		try
		{
			def = jsonObject.getInt(tag);
    	}
    	catch (Exception e)
    	{
    	}
		return def;
	}
	
	public static String getStringFromJSON(JSONObject jsonObject, String tag, String def)
	{
		try
		{
			def = jsonObject.getString(tag);
    	}
    	catch (Exception e)
    	{
    	}
		return def;
	}
	
	public static double getDoubleFromJSON(JSONObject jsonObject, String tag, double def)
	{
		try
		{
			def = jsonObject.getDouble(tag);
    	}
    	catch (Exception e)
    	{
    	}
		return def;
	}
	
	/**
	 * Read as a double and narrowed, so digits beyond float precision are lost.
	 */
	public static float getFloatFromJSON(JSONObject jsonObject, String tag, float def)
	{
		try
		{
			def = (float)jsonObject.getDouble(tag);
    	}
    	catch (Exception e)
    	{
    	}
		return def;
	}

	/**
	 * Unlike parseHotelList, a non-success reply yields null rather than an empty list, so callers
	 * must check for null. A missing root or success field still throws to the caller.
	 */
	public static ArrayList<ReservationDetail> parseOrderList(String strJSON) throws Exception
	{
		ArrayList<ReservationDetail> lst = new ArrayList<ReservationDetail>();

		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// return if its not a success json
    	String strResult = jsonObjectAll.getJSONObject("root").getString("success");
    	if(!strResult.equalsIgnoreCase("success"))
    		return null;
    	
    	// get list; on a parse error the items read so far are returned
    	try
    	{
			JSONArray jsonArray = jsonObjectAll.getJSONObject("root").getJSONArray("row");
	    	int count = jsonArray.length();
	    	for (int i = 0; i < count; i++)
	    	{
	    		JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		ReservationDetail order = new ReservationDetail();
	    		order.fillDataFromJSON(jsonObject);
	    		lst.add(order);
	    	}
    	}
    	catch (Exception e)
    	{
    	}
    	
    	return lst;
	}

	/**
	 * Returns 0 when "message" is absent or not numeric, but throws if the text is not JSON or has
	 * no root object.
	 */
	public static int getIntFromMessage(String strJSON) throws Exception
	{
		JSONObject jsonObjectAll = new JSONObject(strJSON);
		JSONObject jsonObject = jsonObjectAll.getJSONObject("root");

		return getIntFromJSON(jsonObject, "message", 0);
	}

	/**
	 * Same flow as parseOrderList: null on a non-success reply, otherwise the coupons read before
	 * any element failed.
	 */
	public static ArrayList<SingleCoupon> parseCouponList(String strJSON) throws Exception
	{
		ArrayList<SingleCoupon> lst = new ArrayList<SingleCoupon>();

		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// return if its not a success json
    	String strResult = jsonObjectAll.getJSONObject("root").getString("success");
    	if(!strResult.equalsIgnoreCase("success"))
    		return null;
    	
    	// get list; on a parse error the items read so far are returned
    	try
    	{
			JSONArray jsonArray = jsonObjectAll.getJSONObject("root").getJSONArray("row");
	    	int count = jsonArray.length();
	    	for (int i = 0; i < count; i++)
	    	{
	    		JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		SingleCoupon coupon = new SingleCoupon();
	    		coupon.fillDataFromJSON(jsonObject);
	    		lst.add(coupon);
	    	}
    	}
    	catch (Exception e)
    	{
    	}
    	
    	return lst;
	}

	/**
	 * Like parseCouponList, except that only coupons whose mStatus is COUPON_STATUS_NORMAL are
	 * kept. The result can therefore be shorter than the row array, and empty even on success.
	 */
	public static ArrayList<SingleCoupon> parseValidCouponList(String strJSON) throws Exception
	{
		ArrayList<SingleCoupon> lst = new ArrayList<SingleCoupon>();

		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// return if its not a success json
    	String strResult = jsonObjectAll.getJSONObject("root").getString("success");
    	if(!strResult.equalsIgnoreCase("success"))
    		return null;
    	
    	// get list; on a parse error the items read so far are returned
    	try
    	{
			JSONArray jsonArray = jsonObjectAll.getJSONObject("root").getJSONArray("row");
	    	int count = jsonArray.length();
	    	for (int i = 0; i < count; i++)
	    	{
	    		JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		SingleCoupon coupon = new SingleCoupon();
	    		coupon.fillDataFromJSON(jsonObject);
	    		// Only usable coupons are kept.
	    		if (coupon.mStatus == SingleCoupon.COUPON_STATUS_NORMAL)
	    			lst.add(coupon);
	    	}
    	}
    	catch (Exception e)
    	{
    	}
    	
    	return lst;
	}

	/**
	 * No success check is made here. An empty row array throws from getJSONObject(0), and a
	 * totalPrice that is not a number throws NumberFormatException. Example: a first row with
	 * totalPrice "128.5" gives 128.5f.
	 */
	public static float getTotalPrice(String strJSON) throws Exception
	{
		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	JSONArray jsonArray = jsonObjectAll.getJSONObject("root").getJSONArray("row");
    	JSONObject jsonObject = jsonArray.getJSONObject(0);

    	return Float.parseFloat(jsonObject.getString("totalPrice"));
	}
	
	/**
	 * Unlike getIntFromMessage, a missing "message" field throws instead of falling back to a
	 * default.
	 */
	public static String getMessage(String strJSON) throws Exception
	{
		JSONObject jsonObjectAll = new JSONObject(strJSON);
		JSONObject jsonObject = jsonObjectAll.getJSONObject("root");

		return jsonObject.getString("message");
	}
	
	/**
	 * Is it a success message?
	 * @param strJSON
	 * @return
	 * @throws Exception
	 */
	public static boolean isSuccess(String strJSON) throws Exception
	{
		JSONObject jsonObjectAll = new JSONObject(strJSON);
		JSONObject jsonObject = jsonObjectAll.getJSONObject("root");
		
		return jsonObject.getString("success").equalsIgnoreCase("success");
	}
	
	/**
	 * Get user id from a json with success message.
	 * @param strJSON
	 * @return The user id. null if it is not a success message.
	 * @throws Exception
	 */
	public static String parseUserID(String strJSON) throws Exception
	{
		// On success the id field is required; if it is absent, getString throws rather than
		// returning null.
		String strUserID = null;
		
		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// check success
		JSONObject jsonObject = jsonObjectAll.getJSONObject("root");
		if(jsonObject.getString("success").equalsIgnoreCase("success"))
		{
			strUserID = jsonObject.getString("id");
		}
		else
		{
			return null;
		}
    	
    	return strUserID;
	}
	
	/**
	 * On success the code is carried in the "message" field; on failure null is returned.
	 */
	public static String parseUserCode(String strJSON) throws Exception
	{
		String strCode = null;
		
		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// check success
		JSONObject jsonObject = jsonObjectAll.getJSONObject("root");
		if(jsonObject.getString("success").equalsIgnoreCase("success"))
		{
			strCode = jsonObject.getString("message");
		}
		else
		{
			return null;
		}
    	
    	return strCode;
	}
	
	/**
	 * Follows the same clear-then-fill pattern as parseHotelList: cities stays empty on a
	 * non-success reply.
	 */
	public static void parseCityList(String strJSON, ArrayList<CityInfo> cities) throws Exception
	{
		if (cities == null)
			return;
		
		cities.clear();
		
		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// return if its not a success json
    	String strResult = jsonObjectAll.getJSONObject("root").getString("success");
    	if(!strResult.equalsIgnoreCase("success"))
    		return;
    	
    	// get city list
		JSONArray jsonCityArray = jsonObjectAll.getJSONObject("root").getJSONArray("row");
    	int count = jsonCityArray.length();
    	for (int i = 0; i < count; i++)
    	{
    		JSONObject jsonCityObject = jsonCityArray.getJSONObject(i);

    		CityInfo city = new CityInfo();
    		city.fillDataFromJSON(jsonCityObject);
    		cities.add(city);
    	}
		
	}
	
	/**
	 * Checks whether the server offers a newer version than the installed one.
	 * @param strJSON
	 * @param updateStr	The first is the update contact. The second is url of the new package.
	 * @return true-need update. false-no need for update.
	 * @throws Exception
	 */
	public static boolean parseNeedUpdate(Context context, String strJSON, ArrayList<String> updateStr) throws Exception
	{
		boolean hasUpdate = false;
		// Cleared first so that updateStr holds exactly two entries when true is returned and none
		// otherwise.
		updateStr.clear();
		
		JSONObject jsonObjectAll = new JSONObject(strJSON);
    	
		// need update?
    	JSONObject jsonobjUpdate = jsonObjectAll.getJSONObject("root");
    	if(jsonobjUpdate.getString("success").equalsIgnoreCase("success"))
    	{
    		JSONArray jsonArraychild = jsonobjUpdate.getJSONArray("row");
    		JSONObject jsonObject = jsonArraychild.getJSONObject(0);
    		
			// app_no is read with getString and then parsed, so both 12 and "12" in the reply give
			// 12; a non-integer throws NumberFormatException.
			int newVersion = Integer.parseInt(jsonObject.getString("app_no"));
			
			PackageManager pm = context.getPackageManager();
			// Looks up this app's own package; a lookup failure propagates through the throws
			// clause.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			int curVersion = pi.versionCode;
			
			// Only a strictly higher number counts: app_no 12 against versionCode 10 adds the
			// contact and then the URL and returns true, while an equal number returns false.
			if (newVersion > curVersion)
			{
				updateStr.add(jsonObject.getString("app_update_contact"));
		    	updateStr.add(jsonObject.getString("app_url"));
		    	hasUpdate = true;
			}
    	}
		
		return hasUpdate;
	}
}
