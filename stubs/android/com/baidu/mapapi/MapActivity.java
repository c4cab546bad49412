package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the Baidu map SDK's MapActivity (the map SDK is a renderer and map service that is
 * not rebuilt here): a plain Activity that screens holding a MapView extend.
 */
public class MapActivity extends Activity {
}
