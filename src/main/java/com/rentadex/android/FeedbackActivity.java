/*
 * Collects a written comment and a star rating and sends them to the server. The top bar's right
 * button reads the text; empty text only shows a toast. Otherwise the rating bar value is cut to
 * an int and sendComment starts an async request. CommTask removes the loading dialog, then either
 * thanks the user and finishes, or shows the retry dialog. Retry sends the same data again, and
 * cancel finishes the activity.
 */
package com.rentadex.android;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;

import java.util.ArrayList;

public class FeedbackActivity extends HActivity {
	private EditText etContent;
	private RatingBar rbRating;
	private Button btnSend;
	
	private String strComment = "";
	/**
	 * Overwritten from the rating bar before every send, so this default never reaches the
	 * request.
	 */
	private int rating = 4;         //默认好评
	
	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			strComment = etContent.getEditableText().toString();
			if (strComment == null || strComment.length() == 0) {
				Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_fill_comment), Toast.LENGTH_LONG).show();
			}
			else {	// 有效投诉内容
				// 得到打星
				rating = (int)rbRating.getRating();
				// The cast above drops any fraction, so a rating of 3.5 stars is sent as 3.
				sendComment();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback_activity);
		setMyState(DEV_PAGE_4);
		etContent = (EditText)findViewById(R.id.etComment);
		rbRating = (RatingBar)findViewById(R.id.ratingbar);
		
		loadBottomBar();
		setTitleBar();
	}
	
	private void setTitleBar() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_bar);
		// Clears the top bar's background on this screen only.
		rl.setBackgroundDrawable(null);
		TextView tvTitle = (TextView)rl.findViewById(R.id.tv_top);
		tvTitle.setText(R.string.advice_title);
		
		Button btnLeft = (Button)findViewById(R.id.bn_map);
		btnLeft.setVisibility(View.GONE);
		
		btnSend = (Button)findViewById(R.id.bn_city);
		btnSend.setBackgroundResource(R.drawable.general_top_button_background_n);
		btnSend.setText(R.string.send);
		btnSend.setOnClickListener(sendListener);
	}
	
	private void sendComment() {
		showDialog(DIALOG_LOADING);
		
		CommTask task = new CommTask();
		ArrayList<String> values = new ArrayList<String>();
		values.add(DataSingleton.getPhoneNum(this));
		values.add(DataSingleton.getCode(this));
		// The rating is sent as a decimal string, such as "4". The order is phone number, code,
		// rating, then comment.
		values.add("" + rating);
		values.add(strComment);
		task.commAsyncGet(this, CommToolkit.ActSendComment, values);
	}

	@Override
	protected void onRetry() {
		sendComment();
	}

	@Override
	protected void onRetryCancel() {
		finish();
	}
	
	private class CommTask extends CommToolkit {
		@Override
	    public boolean handleMessage(Message msg) {
			removeDialog(DIALOG_LOADING);
			
			if (msg.what == 1) {
				try {
					if (JSONToolkit.isSuccess(msg.getData().getString("result"))) {
						Toast.makeText(getApplication(), R.string.thank_comment, Toast.LENGTH_LONG).show();
						finish();
					}
					else {
						// A reply that is not a success shows a fixed access-failed text, not a
						// message taken from the reply.
						mRetryMsg = FeedbackActivity.this.getString(R.string.access_failed);
						showDialog(DIALOG_RETRY);
					}
				} catch (Exception e) {
					mRetryMsg = FeedbackActivity.this.getString(R.string.internal_error);
					showDialog(DIALOG_RETRY);
				}
			}
			else {
				mRetryMsg = FeedbackActivity.this.getString(R.string.network_error);
				showDialog(DIALOG_RETRY);
			}

			return false;
	    }
	}
}
