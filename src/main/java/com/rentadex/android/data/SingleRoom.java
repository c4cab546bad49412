/*
 * Holds one room type of a hotel, parsed from one entry of the hotel's room array, with prices,
 * capacity and amenity flags read as plain values and the stock count and message id taken from a
 * nested room message list.
 */
package com.rentadex.android.data;

import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.interfaces.IJSONData;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleRoom implements Serializable, IJSONData {

	private static final long serialVersionUID = 4540040431406181042L;

	public int roomId;

	public String roomName;

	public String bedType;

	public float roomPrice;

	public float roomRetailPrice;

	public int guestNum;

	public int hasBreakfast;

	public int hasWifi;

	public int hasParking;
	
	public int roomNum;
	
	public int roomMsgId;

	public SingleRoom() {
		roomId = 0;
		roomName = "";
		bedType = "";
		roomPrice = 0;
		roomRetailPrice = 0;
		guestNum = 0;
		hasBreakfast = 0;
		hasWifi = 0;
		hasParking = 0;
		roomNum = 0;
		roomMsgId = 0;
	}

	

	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
		roomId = JSONToolkit.getIntFromJSON(obj, "id", 0);
		roomName = JSONToolkit.getStringFromJSON(obj, "name", "");
		bedType = JSONToolkit.getStringFromJSON(obj, "bedtype", "");
		// roomPrice is the discounted price and roomRetailPrice the online price; HotelInfo
		// compares both exactly against its listed prices to pick its default room.
		roomPrice = JSONToolkit.getFloatFromJSON(obj, "discountPrices", 0);
		roomRetailPrice = JSONToolkit.getFloatFromJSON(obj, "onlinePrices", 0);
		guestNum = JSONToolkit.getIntFromJSON(obj, "admittedNumber", 0);
		hasBreakfast = JSONToolkit.getIntFromJSON(obj, "breakfast", 0);
		hasWifi = JSONToolkit.getIntFromJSON(obj, "haswifi", 0);
		hasParking = JSONToolkit.getIntFromJSON(obj, "haspark", 0);
		
		// A missing roomMessage array or a bad entry is swallowed, so roomMsgId and roomNum keep 0
		// or the values from the last entry read before the failure.
		try{
			// only the last entry of the room message list is kept
			JSONArray arr = obj.getJSONArray("roomMessage");
			int cnt = arr.length();
			for (int i = 0; i < cnt; i++){
				roomMsgId = JSONToolkit.getIntFromJSON(arr.getJSONObject(i), "id", 0);
				roomNum = JSONToolkit.getIntFromJSON(arr.getJSONObject(i), "roomNum", 0);
				
			}
			
		}catch(Exception e){}
	}

}
