/*
 * Wraps a HotelInfo for a list row with a sort key and an icon; parsing fills only the HotelInfo,
 * and generateInfoPackage hands out that same object.
 */
package com.rentadex.android.data;

import android.graphics.drawable.Drawable;

import com.rentadex.android.data.interfaces.IJSONData;

import org.json.JSONObject;

public class HotelListItem implements IJSONData{
	

	public float key;

	public Drawable mIcon;

	public HotelInfo mInfo;

	public HotelListItem() {
		key = 0;
		mIcon = null;
		mInfo = new HotelInfo();
	}

	public HotelInfo generateInfoPackage() {
		return mInfo;
	}

	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
		mInfo = new HotelInfo();
		mInfo.fillDataFromJSON(obj);
	}

}
