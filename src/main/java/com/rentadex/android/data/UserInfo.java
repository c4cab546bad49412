/*
 * Holds a user's id, phone and code as strings; parsing from JSON leaves every field unchanged.
 */
package com.rentadex.android.data;

import com.rentadex.android.data.interfaces.IJSONData;

import org.json.JSONObject;

public class UserInfo implements IJSONData {

	public String mID;

	public String mPhone;

	public String mCode;

	public UserInfo() {
		mID = "";
		mPhone = "";
		mCode = "";
	}

	@Override
	public void fillDataFromJSON(JSONObject obj) throws Exception {
	}

}
