/*
 * Contract for objects that fill their own fields from a JSONObject and may throw on bad data.
 */
package com.rentadex.android.data.interfaces;

import org.json.JSONObject;

public interface IJSONData
{
	public void fillDataFromJSON(JSONObject oJSON) throws Exception;
}
