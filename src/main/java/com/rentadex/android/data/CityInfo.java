/*
 * Holds one city's numeric id and name read from a server JSON object, passing -1 and the empty
 * string as the defaults given to the JSONToolkit readers.
 */
package com.rentadex.android.data;

import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.interfaces.IJSONData;

import org.json.JSONObject;

public class CityInfo implements IJSONData {

	public String mName;
	
	public int mID;

	public CityInfo()
	{
		mName = "";
		mID = -1;
	}
	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
		
		mID = JSONToolkit.getIntFromJSON(obj, "id", -1);
		mName = JSONToolkit.getStringFromJSON(obj, "cityname", "");
		
	}

}
