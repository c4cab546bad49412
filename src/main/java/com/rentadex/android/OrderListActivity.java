/*
 * Lists the user's orders and fetches them again each time the screen resumes, so a change made on
 * an order's page, such as a cancellation, shows on return. A refresh shows the loading dialog and
 * sends the saved phone number and code to the order-list action. The CommTask callback runs on
 * the main thread. It either replaces the list's adapter with a new one or sets a message and
 * opens the retry dialog, whose retry runs the refresh again. Tapping a row passes that order to
 * the confirmation screen.
 */
package com.rentadex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.data.ReservationDetail;

import java.util.ArrayList;

/**
 * Tab 2: the user's orders from the server; a row opens the order's confirmation page.
 */
public class OrderListActivity extends HActivity implements AdapterView.OnItemClickListener {
	private ListView mLv;
	/**
	 * A new adapter replaces this on each successful refresh, and row taps read their order from
	 * it.
	 */
	private OrderListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		setMyState(BASE_PAGE_2);
		mLv = (ListView) findViewById(R.id.orderList);
		mLv.setOnItemClickListener(this);
		loadBottomBar();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_bar);
		((TextView) rl.findViewById(R.id.tv_top)).setText(R.string.order_list_title);
		((Button) rl.findViewById(R.id.bn_map)).setVisibility(View.GONE);
		((Button) rl.findViewById(R.id.bn_city)).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate also reloads the list after returning from an
		// order's page.
		startRefresh();
	}

	private void startRefresh() {
		showDialog(DIALOG_LOADING);
		CommTask task = new CommTask();
		ArrayList<String> values = new ArrayList<String>();
		// Values go in the order of the action's parameter names in CommToolkit: phone first, then
		// code.
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		task.commAsyncGet(this, CommToolkit.ActOrderList, values);
	}

	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			// The loading dialog is removed first, so success and every error path all leave it
			// closed.
			removeDialog(DIALOG_LOADING);
			if (msg.what == 1) {
				try {
					ArrayList<ReservationDetail> orders = JSONToolkit.parseOrderList(msg.getData().getString("result"));
					// A null result from the parser counts as a refused request. An empty list
					// still shows as an empty screen.
					if (orders == null) {
						mRetryMsg = getString(R.string.access_failed);
						showDialog(DIALOG_RETRY);
					} else {
						// A new adapter on each load means a refresh never appends to the old
						// rows.
						mAdapter = new OrderListAdapter(OrderListActivity.this);
						mAdapter.addAll(orders);
						mLv.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					// Any exception while parsing or filling the list becomes the internal-error
					// retry.
					mRetryMsg = getString(R.string.internal_error);
					showDialog(DIALOG_RETRY);
				}
			} else {
				mRetryMsg = getString(R.string.network_error);
				showDialog(DIALOG_RETRY);
			}
			// Returning false lets the Handler's own handleMessage run as well, and for the plain
			// Handler that CommToolkit creates, that does nothing.
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, ReservationConfirmActivity.class);
		// The order travels as a Serializable extra, which the confirmation screen reads back
		// under the same key.
		it.putExtra("reservation_detail", mAdapter.getItem(position));
		startActivityForResult(it, REQUEST_NORMAL);
	}

	@Override
	protected void onRetry() {
		startRefresh();
	}

	@Override
	protected void onRetryCancel() {
	}

	private static class OrderListAdapter extends ArrayAdapter<ReservationDetail> {
		public OrderListAdapter(Context context) {
			super(context, R.layout.adapter_order_list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReservationDetail item = getItem(position);
			// A recycled row is reused and only a missing one is inflated. All four fields are set
			// every time, so no text from a previous order remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_order_list, null);
			}
			((TextView) convertView.findViewById(R.id.tv_hotel_name)).setText(item.getSubStr());
			((TextView) convertView.findViewById(R.id.tv_date)).setText(item.getOrderTime());
			((TextView) convertView.findViewById(R.id.tv_status)).setText(item.getStatusStr());
			((TextView) convertView.findViewById(R.id.tv_amount)).setText(item.getTotalPriceStr());
			return convertView;
		}
	}
}
