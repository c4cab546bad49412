/*
 * Base class for the app's screens. It provides a four-button bottom tab bar, an exit confirmation
 * on the back key, and shared loading, retry, message and exit dialogs. Subclasses call setMyState
 * with a page constant, where values below 100 mark top-level pages, and call loadBottomBar once
 * their layout holds the tab buttons. A tab tap starts the matching top-level activity and
 * finishes the current one with RESULT_FINISH, which onActivityResult passes on. Subclasses set
 * mRetryMsg before showing DIALOG_RETRY and implement the two retry hooks that its buttons call.
 */
package com.rentadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.rentadex.android.comm.DataSingleton;

public abstract class HActivity extends Activity implements View.OnClickListener {
	// 定义主Tab栏的大类标识
	protected static final int SPLASH = 0;
	
	protected static final int BASE_PAGE_1 = 1;
	protected static final int BASE_PAGE_2 = 2;
	protected static final int BASE_PAGE_3 = 3;
	protected static final int BASE_PAGE_4 = 4;
	
	protected static final int DEV_PAGE_1 = 101;
	protected static final int DEV_PAGE_2 = 102;
	protected static final int DEV_PAGE_3 = 103;
	protected static final int DEV_PAGE_4 = 104;

	protected static final int DIALOG_LOADING = 10001;
	private static final int DIALOG_EXIT_CONFIRM = 10002;
	protected static final int DIALOG_MESSAGE = 10003;
	protected static final int DIALOG_RETRY = 10004;
	
	/**
	 * Read again in onPrepareDialog each time the retry dialog appears, so a cached dialog still
	 * shows the latest text.
	 */
	protected String mRetryMsg = "";
	protected String mMsg = "";
	
	/*底部Tab栏按钮*/
	private ImageButton btnList, btnOrder, btnShare, btnMore;
	
	// 当前页面状态，小于100为一级页面
	private int myPageState = -1;
	
	/**
	 * Result code that tells the activity receiving it to finish as well; see onActivityResult.
	 */
	public static final int RESULT_FINISH = 10001;
	public static final int REQUEST_NORMAL = 20001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView. Subclasses call super.onCreate first, so the no-title
		// feature is requested in time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void loadBottomBar() {
		// The layout must contain all four tab button ids, or the setOnClickListener calls below
		// throw on null.
		btnList = (ImageButton) findViewById(R.id.main_tab_button_0);	
		btnOrder = (ImageButton) findViewById(R.id.main_tab_button_1);
		btnShare = (ImageButton) findViewById(R.id.main_tab_button_2);		
		btnMore = (ImageButton) findViewById(R.id.main_tab_button_3);
		
		// 监听Button
		btnList.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnMore.setOnClickListener(this);
	}
	
	/**
	 * The default page state is -1, which is below 100, so a screen that never calls this is
	 * handled as a top-level page.
	 */
	protected void setMyState(int s) {
		myPageState = s;
	}
	
	/*捕捉返回键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// On a top-level page, back opens the exit confirmation and the key is consumed. On pages
		// at 100 or above, the default back handling runs.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (myPageState < 100)){
			showDialog(DIALOG_EXIT_CONFIRM);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A top-level page simply finishes. A nested page also sets RESULT_FINISH, so the activity
		// that started it for a result gets the same code and closes in turn.
		if (resultCode == RESULT_FINISH) {
			if (myPageState < 100) {
				finish();
			}
			else {
				setResult(RESULT_FINISH);
				finish();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialogs are cached after creation, so their messages are refreshed here on every
		// showing, not only in onCreateDialog.
		switch (id) {
		case DIALOG_RETRY:
			((AlertDialog)dialog).setMessage(mRetryMsg);
			break;
		case DIALOG_MESSAGE:
			((AlertDialog)dialog).setMessage(mMsg);
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		
		switch (id) {
		case DIALOG_RETRY:
			// Not cancelable, so the user has to pick retry or cancel, and each button calls its
			// subclass hook.
			result = new AlertDialog.Builder(this)
				.setIcon(R.drawable.infoicon)
				.setTitle(R.string.error_occured)
				.setMessage(mRetryMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						onRetry();
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						onRetryCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onRetryCancel();
					}
				})
				.create();
			break;
		case DIALOG_LOADING:
			LayoutInflater factory = LayoutInflater.from(this);
		    final View loadingView = factory.inflate(R.layout.loading_dialog, null);
			result = new AlertDialog.Builder(this)
				.setView(loadingView)
				.create();
			break;
		case DIALOG_EXIT_CONFIRM :	//退出
			result = new AlertDialog.Builder(this)
				.setIcon(R.drawable.infoicon)
				.setTitle(R.string.confirm_title)
				.setMessage(R.string.exit_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Each cleanup step has its own try, so a failure in one step does not
						// skip releasing the map manager or finishing.
						try {
							DataSingleton.getInstance().Destruct();
						} catch (Exception e) {
							
						}
						try {
							RentaDexApp app = (RentaDexApp)HActivity.this.getApplication();
							// The field is set to null after destroy so the map manager is not
							// destroyed twice.
							if (app.mBMapMan != null) {
				        		app.mBMapMan.destroy();
				        		app.mBMapMan = null;
				        	}
						} catch (Exception e) {
							
						}
						HActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
			break;
		case DIALOG_MESSAGE:
			result = new AlertDialog.Builder(this)
				.setIcon(R.drawable.infoicon)
				.setTitle(R.string.message)
				.setMessage(mMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_button_0:
			// Tapping the tab of the current page does nothing. Any other tab starts that page,
			// then finishes this one with RESULT_FINISH.
			if (myPageState != BASE_PAGE_1) {
				Intent it = new Intent(HActivity.this, HotelListActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		case R.id.main_tab_button_1:
			if (myPageState != BASE_PAGE_2) {
				Intent it = new Intent(HActivity.this, OrderListActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		case R.id.main_tab_button_2:
			if (myPageState != BASE_PAGE_3) {
				Intent it = new Intent(HActivity.this,	ShareActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		case R.id.main_tab_button_3:
			if (myPageState != BASE_PAGE_4) {
				Intent it = new Intent(HActivity.this,	MoreActivity.class);	
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		}
	}
	
	/**
	 * Called by the retry dialog's positive button. The subclass repeats its last request here.
	 */
	protected abstract void onRetry();
	/**
	 * Called by the retry dialog's negative button and by its cancel listener.
	 */
	protected abstract void onRetryCancel();
}
