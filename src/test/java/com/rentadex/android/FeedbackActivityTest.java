/*
 * Checks that feedback is refused without a comment. A send to an unreachable server shows the
 * network-error dialog, and its positive button retries, which closes the screen with a thanks
 * toast.
 */
package com.rentadex.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.rentadex.android.comm.CommToolkit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTestBase {

	@Test
	public void feedbackNeedsACommentAndIsSent() throws Exception {
		MoreActivity more = MoreActivityTest.openMore();
		((ListView) more.findViewById(R.id.moreList)).performItemClick(null, 2, 2);
		final FeedbackActivity a = (FeedbackActivity) follow(more);
		a.findViewById(R.id.bn_city).performClick();
		assertEquals(a.getString(R.string.feedback_fill_comment), ShadowToast.getTextOfLatestToast());

		((RatingBar) a.findViewById(R.id.ratingbar)).setRating(5);
		((EditText) a.findViewById(R.id.etComment)).setText("房间很干净");
		// Nothing listens on port 1 of loopback, so this send fails.
		CommToolkit.setServerUrl("http://127.0.0.1:1/");
		a.findViewById(R.id.bn_city).performClick();
		waitForDialog(a.getString(R.string.network_error));

		// The URL is restored before the retry click, so the retry reaches the test server.
		CommToolkit.setServerUrl(SERVER);
		clickDialog(android.app.AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.thank_comment), ShadowToast.getTextOfLatestToast());
	}
}
