/*
 * Shows one order as rows of labels and values. While the order is unpaid, it also shows the
 * payment buttons and a cancel button placed in the top bar's city slot. Alipay payment runs the
 * SDK's blocking pay call on a new thread and posts the parsed answer back to the UI thread as a
 * message dialog. UnionPay hands the order id, amount and description to the installed payment
 * app. Cancelling goes through a confirmation dialog and then the server; on success the order is
 * marked cancelled locally and the visible controls are recomputed.
 */
package com.rentadex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.comm.LocalToolkit;
import com.rentadex.android.data.ReservationDetail;
import com.rentadex.android.unionpay.MyUnionPayHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One order, passed as the "reservation_detail" extra: its details, and for an unpaid order the
 * payment choice and cancelling.
 */
public class ReservationConfirmActivity extends HActivity {
	/**
	 * This id is handled in onCreateDialog below; every other id goes to the base class.
	 */
	private static final int DIALOG_CANCEL_CONFIRM = 1;

	/**
	 * The order shown. Its dates may be filled in during onCreate, and its status is changed in
	 * place when a cancel succeeds.
	 */
	private ReservationDetail mRes;
	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_confirm_activity);
		setMyState(DEV_PAGE_2);
		mRes = (ReservationDetail) getIntent().getSerializableExtra("reservation_detail");
		loadBottomBar();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_bar);
		((TextView) rl.findViewById(R.id.tv_top)).setText(R.string.order_detail);
		((Button) rl.findViewById(R.id.bn_map)).setVisibility(View.GONE);
		// The top bar's city button is reused as the cancel button, and refreshPayState shows or
		// hides it together with the payment choice.
		btnCancel = (Button) rl.findViewById(R.id.bn_city);
		btnCancel.setText(R.string.cancel_order);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_CANCEL_CONFIRM);
			}
		});

		// An order from the order list has no dates: they follow from its order time on the
		// GMT+08:00 clock, by the rule ReservationActivity books with.
		if (mRes.mArrDate.length() == 0) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			cal.setTimeInMillis(mRes.mCreateTime);
			mRes.fillDates(cal);
		}

		// values and names are parallel arrays: entry i of each makes row i, so both must keep the
		// same length and order.
		String[] values = { "" + mRes.resID, mRes.hotelName, mRes.hotelAddr, mRes.getTypeStr(),
				mRes.mArrDate, mRes.mDepDate, mRes.getGuestStr(), mRes.getContactStr(),
				mRes.getPriceStr(), mRes.getTotalPriceStr() };
		int[] names = { R.string.rdetail_1_oid, R.string.rdetail_2_hname, R.string.rdetail_3_hadd,
				R.string.rdetail_4_rtype, R.string.rdetail_5_adate, R.string.rdetail_6_ddate,
				R.string.rdetail_7_gname, R.string.rdetail_8_contact, R.string.rdetail_9_price,
				R.string.rdetail_10_total };
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_order_detail);
		for (int i = 0; i < names.length; i++) {
			// Inflating against the container without attaching gives the row the container's
			// layout parameters before addView adds it.
			View row = LayoutInflater.from(this).inflate(R.layout.text_info_row, ll, false);
			((TextView) row.findViewById(R.id.tv_name)).setText(names[i]);
			((TextView) row.findViewById(R.id.tv_value)).setText(values[i]);
			ll.addView(row);
		}

		findViewById(R.id.bnAliPay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payByAlipay();
			}
		});
		findViewById(R.id.bnUnionPay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payByUnionPay();
			}
		});
		findViewById(R.id.bnCallSupport).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.customer_service_phone))));
			}
		});
		// This runs last, after btnCancel is assigned, because it sets that button's visibility.
		refreshPayState();
	}

	/** A new order from ReservationActivity has no state from the server yet, and is unpaid too. */
	private void refreshPayState() {
		// Any other status, including cancelled, hides the payment choice and the cancel button.
		boolean unpaid = mRes.mStatus == ReservationDetail.STATUS_UNPAIED || mRes.mStatus == -1;
		int visibility = unpaid ? View.VISIBLE : View.GONE;
		findViewById(R.id.tvSelPay).setVisibility(visibility);
		findViewById(R.id.llSelPay).setVisibility(visibility);
		btnCancel.setVisibility(visibility);
	}

	private void payByAlipay() {
		// The order string is the toolkit's order info with the sign type and charset appended as
		// further &-separated fields.
		final String orderInfo = LocalToolkit.getOrderInfo(this, mRes) + "&" + LocalToolkit.getSignType()
				+ "&" + LocalToolkit.getCharset();
		// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and only
		// the dialog work is posted back.
		new Thread(new Runnable() {
			public void run() {
				final String result = new PayTask(ReservationConfirmActivity.this).pay(orderInfo);
				runOnUiThread(new Runnable() {
					public void run() {
						// 9000 means paid; any other answer is shown to the user as it is.
						if ("9000".equals(getResultField(result, "resultStatus"))) {
							mMsg = getString(R.string.payment_success);
						} else {
							// On failure, the memo field's text becomes the message. An answer
							// without a memo gives an empty message.
							mMsg = getResultField(result, "memo");
						}
						showDialog(DIALOG_MESSAGE);
					}
				});
			}
		}).start();
	}

	/** Reads the value of key from an answer of the form key={value};key={value}. */
	private static String getResultField(String result, String key) {
		int start = result.indexOf(key + "={");
		// A missing key gives an empty string rather than null, so callers can compare the result
		// directly.
		if (start < 0) {
			return "";
		}
		// For the answer resultStatus={9000};memo={} and the key resultStatus, start is 0, then
		// skips 12 key characters plus the two of ={ to land on 9. The value runs up to the next
		// closing brace, giving 9000.
		start += key.length() + 2;
		return result.substring(start, result.indexOf("}", start));
	}

	private void payByUnionPay() {
		// Nothing is launched unless the helper's check returns true.
		if (MyUnionPayHelper.checkUPPay(this)) {
			Intent it = getPackageManager().getLaunchIntentForPackage("com.unionpay.uppay");
			it.putExtra(MyUnionPayHelper.ORDER_ID, "" + mRes.resID);
			it.putExtra(MyUnionPayHelper.TRANS_AMOUNT, mRes.getTotalPrice());
			it.putExtra(MyUnionPayHelper.ORDER_CONTENT, mRes.getBodyStr());
			it.putExtra(MyUnionPayHelper.MERCHANT_NAME, getString(R.string.app_name));
			startActivity(it);
		}
	}

	private void cancelOrder() {
		showDialog(DIALOG_LOADING);
		CommTask task = new CommTask();
		ArrayList<String> values = new ArrayList<String>();
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		// Parameters follow the cancel action's order in CommToolkit: phone, code, then the order
		// id.
		values.add("" + mRes.resID);
		task.commAsyncGet(this, CommToolkit.ActCancelOrder, values);
	}

	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			removeDialog(DIALOG_LOADING);
			if (msg.what == 1) {
				try {
					String result = msg.getData().getString("result");
					if (JSONToolkit.isSuccess(result)) {
						// The status is set locally instead of reloading the order, and
						// refreshPayState then hides the payment choice and the cancel button.
						mRes.mStatus = ReservationDetail.STATUS_CANCELED;
						refreshPayState();
						mMsg = getString(R.string.cancel_suc);
						showDialog(DIALOG_MESSAGE);
					} else {
						// The server's own message appears in the retry dialog, and retrying sends
						// the cancel again.
						mRetryMsg = JSONToolkit.getMessage(result);
						showDialog(DIALOG_RETRY);
					}
				} catch (Exception e) {
					mRetryMsg = getString(R.string.internal_error);
					showDialog(DIALOG_RETRY);
				}
			} else {
				mRetryMsg = getString(R.string.network_error);
				showDialog(DIALOG_RETRY);
			}
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id goes to the base class.
		if (id != DIALOG_CANCEL_CONFIRM) {
			return super.onCreateDialog(id);
		}
		// showDialog builds this dialog once and reuses it. Its text never changes, so nothing
		// needs resetting between uses.
		return new AlertDialog.Builder(this)
			.setIcon(R.drawable.infoicon)
			.setTitle(R.string.confirm_title)
			.setMessage(R.string.cancel_confirm)
			.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Only the positive button sends the request; the negative button just closes
					// the dialog.
					cancelOrder();
				}
			})
			.setNegativeButton(R.string.Cancel, null)
			.create();
	}

	@Override
	protected void onRetry() {
		// The cancel is the only request on this screen that opens the retry dialog, so retrying
		// repeats it.
		cancelOrder();
	}

	@Override
	protected void onRetryCancel() {
	}
}
