/*
 * Checks CommToolkit's asynchronous GET. The answer reaches handleMessage on the main thread with
 * what 1 and the response body under result. Failures, an unreachable host or an HTTP 404, arrive
 * with what 0.
 */
package com.rentadex.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;

import com.rentadex.android.AppTestBase;
import com.rentadex.android.data.CityInfo;

import java.util.ArrayList;

import org.junit.Test;

public class CommToolkitTest extends AppTestBase {
	/**
	 * Holds copies of every message handled, in arrival order, shared by all Task instances within
	 * one test.
	 */
	private final ArrayList<Message> mMessages = new ArrayList<Message>();

	private class Task extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			// A copy is kept because the framework may recycle the original once handling returns.
			mMessages.add(Message.obtain(msg));
			return false;
		}
	}

	@Test
	public void answerArrivesOnMainThreadAsWhat1WithTheBody() throws Exception {
		new Task().commAsyncGet(app(), CommToolkit.ActCityList, new ArrayList<String>());
		waitFor(() -> mMessages.size() == 1);
		assertEquals(1, mMessages.get(0).what);
		ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
		JSONToolkit.parseCityList(mMessages.get(0).getData().getString("result"), cities);
		// The test server's second city is 厦门市.
		assertEquals("厦门市", cities.get(1).mName);
	}

	@Test
	public void failuresArriveAsWhat0() throws Exception {
		CommToolkit.setServerUrl("http://127.0.0.1:1/");
		new Task().commAsyncGet(app(), CommToolkit.ActCityList, new ArrayList<String>());
		waitFor(() -> mMessages.size() == 1);
		assertEquals(0, mMessages.get(0).what);
		// A page the server does not know (HTTP 404) is a failure too.
		CommToolkit.setServerUrl(SERVER + "nothing/");
		new Task().commAsyncGet(app(), CommToolkit.ActCityList, new ArrayList<String>());
		waitFor(() -> mMessages.size() == 2);
		assertEquals(0, mMessages.get(1).what);
	}
}
