/*
 * Shows a fixed four-row menu filled from the ITEMS string resources. A row tap opens the matching
 * screen or the phone dialer. The tapped position indexes ITEMS directly, so rows must be added in
 * ITEMS order and nothing else may be added to the list.
 */
package com.rentadex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Tab 4: my account, my coupons, feedback and the customer service line.
 */
public class MoreActivity extends HActivity implements AdapterView.OnItemClickListener {
	// In list order.
	private static final int[] ITEMS = { R.string.my_account, R.string.my_coupon,
			R.string.advice_title, R.string.customer_service };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		setMyState(BASE_PAGE_4);
		loadBottomBar();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_bar);
		((TextView) rl.findViewById(R.id.tv_top)).setText(R.string.more_title);
		((Button) rl.findViewById(R.id.bn_map)).setVisibility(View.GONE);
		((Button) rl.findViewById(R.id.bn_city)).setVisibility(View.GONE);

		// Each row uses the big-text layout and shows its string in the tv_title view.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.adapter_big_text, R.id.tv_title);
		for (int item : ITEMS) {
			adapter.add(getString(item));
		}
		ListView lv = (ListView) findViewById(R.id.moreList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The switch is on the resource id behind the tapped row, not on its position, so
		// reordering ITEMS moves rows without changing their actions.
		switch (ITEMS[position]) {
		case R.string.my_account:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_NORMAL);
			break;
		case R.string.my_coupon:
			startActivityForResult(new Intent(this, CouponActivity.class), REQUEST_NORMAL);
			break;
		case R.string.advice_title:
			startActivityForResult(new Intent(this, FeedbackActivity.class), REQUEST_NORMAL);
			break;
		// Only customer_service reaches this branch. It opens the dialer with the number filled
		// in, and ACTION_DIAL needs no call permission.
		default:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.customer_service_phone))));
			break;
		}
	}

	@Override
	protected void onRetry() {
	}

	@Override
	protected void onRetryCancel() {
	}
}
