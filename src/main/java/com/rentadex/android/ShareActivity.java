/*
 * Three share buttons all route to one onClick, which builds an intent for the pressed button and
 * starts it once at the end. Ids it does not know fall through to the base class. Mail and SMS use
 * SENDTO with an empty mailto or smsto address, so the user fills in the recipients. The third
 * button wraps a plain-text SEND in a chooser.
 */
package com.rentadex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Tab 3: tells friends about the app by mail, SMS or any app that takes plain text.
 */
public class ShareActivity extends HActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		setMyState(BASE_PAGE_3);
		loadBottomBar();

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_bar);
		((TextView) rl.findViewById(R.id.tv_top)).setText(R.string.tell_friends);
		((Button) rl.findViewById(R.id.bn_map)).setVisibility(View.GONE);
		((Button) rl.findViewById(R.id.bn_city)).setVisibility(View.GONE);

		// The activity is the listener through the click interface it inherits, so the share
		// buttons and the base class's tab bar share one onClick.
		findViewById(R.id.bnEmail).setOnClickListener(this);
		findViewById(R.id.bnSms).setOnClickListener(this);
		findViewById(R.id.bnOther).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.bnEmail:
			it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			it.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
			break;
		case R.id.bnSms:
			it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			// SMS apps read the message from the sms_body extra, not from EXTRA_TEXT.
			it.putExtra("sms_body", getString(R.string.share_content));
			break;
		case R.id.bnOther:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
			// The chooser lists every app that accepts plain text, under the given title.
			it = Intent.createChooser(send, getString(R.string.share_title_detail));
			break;
		default:
			// The bottom tab bar.
			super.onClick(v);
			// Returns early so that no intent is started for a tab click.
			return;
		}
		startActivity(it);
	}

	@Override
	protected void onRetry() {
	}

	@Override
	protected void onRetryCancel() {
	}
}
