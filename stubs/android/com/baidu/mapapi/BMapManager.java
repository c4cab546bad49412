package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's manager (the map SDK is a renderer and map service that is not
 * rebuilt here). No map service is contacted: init only checks that a key was given.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key) {
		return key != null && key.length() > 0;
	}

	public void destroy() {
	}
}
