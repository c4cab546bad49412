/*
 * Holds one hotel's listing data parsed from a server JSON object, together with its rooms as
 * SingleRoom objects and a default room whose prices mirror the hotel's listed prices. Parsing
 * reads the scalar fields first and then the room array, so defRoom can be swapped for the parsed
 * room whose prices equal the listed ones. Two display helpers turn a price and the star rating
 * into labels.
 */
package com.rentadex.android.data;

import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.interfaces.IJSONData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelInfo implements Serializable, IJSONData {

	private static final long serialVersionUID = 206358204959941254L;

	public int mID;

	public String mDispName;

	public float mRetailPriceNum;
	
	public float mPrice;

	public float mDiscountPriceNum;

	public String mIconUrl;
	
	public ArrayList<String> mPicUrls;

	public String mCircle;

	public int mStar;

	public String mPhoneNum;

	public String mIntro;

	public String mAddr;
	
	public String bussinessFacility;
	
	public String serviceFacility;
	
	public String surroundingDistrict;
	
	public int roomNum;
	
	public ArrayList<SingleRoom> mRooms;
	
	public SingleRoom defRoom;

	public HotelInfo() {
		mID = -1;
		mDispName = "";
		mRetailPriceNum = 0;
		mPrice = -1;
		mDiscountPriceNum = 0;
		mIconUrl = "";
		mPicUrls = new ArrayList<String>();
		mCircle = "";
		mStar = 0;
		mPhoneNum = "";
		mIntro = "";
		mAddr = "";
		bussinessFacility = "";
		serviceFacility = "";
		surroundingDistrict = "";
		roomNum = 0;
		mRooms = new ArrayList<SingleRoom>();
		defRoom = new SingleRoom();
	}
	
	public double mLat;
	public double mLng;

	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
		
		mID = JSONToolkit.getIntFromJSON(obj, "id", -1);
		mDispName = JSONToolkit.getStringFromJSON(obj, "hotelName", "");
		mIntro = JSONToolkit.getStringFromJSON(obj, "situation", "");
		mStar = JSONToolkit.getIntFromJSON(obj, "star", 0);
		mAddr = JSONToolkit.getStringFromJSON(obj, "address", "");
		mPhoneNum = JSONToolkit.getStringFromJSON(obj, "servicePhoneNumber", "");
		mCircle = JSONToolkit.getStringFromJSON(obj, "businessCircle", "");
	
		bussinessFacility = JSONToolkit.getStringFromJSON(obj, "businessFacilities", "");
		serviceFacility = JSONToolkit.getStringFromJSON(obj, "hotelServices", "");
		surroundingDistrict = JSONToolkit.getStringFromJSON(obj, "surroundingBusinessCircle", "");
		roomNum = JSONToolkit.getIntFromJSON(obj, "restroom", 0);
		// The chained assignments give defRoom the hotel's listed prices, so it carries them even
		// when no room matches below; the discount value also feeds both mPrice and
		// mDiscountPriceNum.
		defRoom.roomRetailPrice = mRetailPriceNum = JSONToolkit.getFloatFromJSON(obj, "lowPrice", 0);
		defRoom.roomPrice = mDiscountPriceNum = mPrice = JSONToolkit.getFloatFromJSON(obj, "discount", 0);
		mIconUrl = JSONToolkit.getStringFromJSON(obj, "hotelImg", "");
	
		String pic = JSONToolkit.getStringFromJSON(obj, "hotelImglibrary", "");
		JSONToolkit.fillStringArray(pic, mPicUrls);
		
		mLat = JSONToolkit.getDoubleFromJSON(obj, "x_GPS", 0.);
		mLng = JSONToolkit.getDoubleFromJSON(obj, "y_GPS", 0.);
		
		// A missing room array or a bad entry ends the loop silently and keeps the rooms parsed so
		// far; mRooms is not cleared here, so parsing twice appends to it.
		try{
			JSONArray arr = obj.getJSONArray("room");
			int tot = arr.length();
			for (int i = 0; i < tot; i++){
				SingleRoom sr = new SingleRoom();
				sr.fillDataFromJSON(arr.getJSONObject(i));
				mRooms.add(sr);
				// the room matching the hotel's listed prices becomes the default room
				if (sr.roomPrice == mDiscountPriceNum&& sr.roomRetailPrice == mRetailPriceNum) {
					// Prices are compared exactly as floats and the loop does not stop on a match,
					// so the last matching room wins.
					defRoom = sr;
				}
				
			}
		}catch(Exception e){}
	}


	/**
	 * Truncates positive prices to whole units, e.g. 199.9 gives the currency sign followed by
	 * 199; zero or negative prices give the unknown label.
	 */
	static public String getPriceStr(float price) {
		return (price > 0) ? String.format("\uffe5%d", (int) (price)) : "未知";
	}
	
	
	public String getStarStr() {
		String res;
		// Only 2 to 5 have their own labels; 0, 1 and any other value fall to the economy label.
		switch (mStar) {
		case 2:
			res = "二星级";
			break;
		case 3:
			res = "三星级";
			break;
		case 4:
			res = "四星级";
			break;
		case 5:
			res = "五星级";
			break;

		default:
			res = "经济型";
			break;
		
		}
		return res;
	}

}
