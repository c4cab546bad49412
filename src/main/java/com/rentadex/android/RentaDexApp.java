package com.rentadex.android;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.rentadex.android.comm.CommToolkit;

public class RentaDexApp extends Application {
	/** The map SDK manager; the exit dialogs destroy it and set it to null. */
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		CommToolkit.setServerUrl(getString(R.string.server_url));
		mBMapMan = new BMapManager(this);
		mBMapMan.init(getString(R.string.map_key));
	}
}
