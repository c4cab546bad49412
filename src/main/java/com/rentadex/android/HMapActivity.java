/*
 * Base for the map-based screens: it removes the title bar, wires a four-button bottom bar that
 * switches between four top-level tab pages, and supplies shared loading, exit, message and retry
 * dialogs. One page-state number, set by subclasses through setMyState, drives the behaviour:
 * values below 100 mark tab pages and larger values mark deeper pages. On a tab page, Back opens
 * the exit prompt. When a child returns RESULT_FINISH, a tab page just closes, while a deeper page
 * passes the code on so its own caller closes too. Subclasses must set a content view holding the
 * bottom-bar ids before calling loadBottomBar, and must implement onRetry and onRetryCancel for
 * the retry dialog.
 */
package com.rentadex.android;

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

import com.baidu.mapapi.MapActivity;
import com.rentadex.android.comm.DataSingleton;

public abstract class HMapActivity extends MapActivity  implements View.OnClickListener{

	/**
	 * Tab-page ids stay below 100, so the myPageState < 100 tests in onKeyDown and
	 * onActivityResult tell them apart from the deeper pages numbered from 101.
	 */
	protected static final int BASE_PAGE_1 = 1;
	protected static final int BASE_PAGE_2 = 2;
	protected static final int BASE_PAGE_3 = 3;
	protected static final int BASE_PAGE_4 = 4;
	
	protected static final int DEV_PAGE_1 = 101;
	protected static final int DEV_PAGE_2 = 102;
	protected static final int DEV_PAGE_3 = 103;
	protected static final int DEV_PAGE_4 = 104;
	
	public static final int REQUEST_NORMAL = 20001;
	/**
	 * A screen sets this result before finishing to ask the screen that started it to finish as
	 * well; onActivityResult acts on it.
	 */
	public static final int RESULT_FINISH = 10001;  	
	
	/**
	 * Starts at -1, which counts as a tab page because it is below 100, so a subclass that never
	 * calls setMyState gets the exit prompt on Back.
	 */
	private int myPageState = -1;
	protected String mRetryMsg = "";
	protected String mMsg = "";
	
	private ImageButton btnList;
	private ImageButton btnOrder;
	private ImageButton btnShare;
	private ImageButton btnMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal must be requested before any content view is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
	}
		
	private static final int DIALOG_EXIT_CONFIRM = 10002;
	protected static final int DIALOG_LOADING = 10001;
	protected static final int DIALOG_MESSAGE = 10003;
	protected static final int DIALOG_RETRY = 10004;
	
	
	protected abstract void onRetry();
	protected abstract void onRetryCancel();

	/**
	 * Looks the buttons up in the current content view, so it must run after setContentView; a
	 * missing id yields null and the listener call then fails.
	 */
	protected void loadBottomBar(){
		btnList = (ImageButton) findViewById(R.id.main_tab_button_0);
		btnOrder = (ImageButton) findViewById(R.id.main_tab_button_1);
		btnShare = (ImageButton) findViewById(R.id.main_tab_button_2);
		btnMore = (ImageButton) findViewById(R.id.main_tab_button_3);

		btnList.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnMore.setOnClickListener(this);
	}
	 
	protected void setMyState(int state){
		myPageState = state;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean result = false;  
    	// Example: with state 2, Back opens the exit prompt and the key counts as handled; with
    	// state 101 the default Back handling runs instead.
    	if(keyCode == KeyEvent.KEYCODE_BACK && (myPageState < 100)) {    		
    		showDialog(DIALOG_EXIT_CONFIRM);
			result = true;  
        } else { 
        	result = super.onKeyDown(keyCode, event);  
        } 
         return result;  
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if(resultCode == RESULT_FINISH) {  
			// A tab page ends the chain by just finishing, while a deeper page passes
			// RESULT_FINISH up, so the screens above it close one after another.
			if(myPageState < 100){
				this.finish();
			} else {
				setResult(RESULT_FINISH);
				this.finish();
			}
		} else {  
			super.onActivityResult(requestCode, resultCode, data);  
		}  
	}	
	  
	
	/**
	 * The framework builds each managed dialog id once and then reuses it, so mMsg and mRetryMsg
	 * are read only when their dialog is first built, not on every showDialog.
	 */
	protected Dialog onCreateDialog(int id) {  
        Dialog dialog;  
        switch(id) {    
        case DIALOG_LOADING:
        	LayoutInflater factory = LayoutInflater.from(this);  
            View vDialog = factory.inflate(R.layout.loading_dialog, null);  
            dialog = new AlertDialog.Builder(this)
                .setView(vDialog)
                .create();
            break;
        case DIALOG_EXIT_CONFIRM:  
            dialog = new AlertDialog.Builder(this)  
                .setIcon(R.drawable.infoicon)  
                .setTitle(R.string.confirm_title)  
                .setMessage(R.string.exit_confirm)  
                .setCancelable(false)  
                .setPositiveButton(R.string.exit_yes,  
                    new DialogInterface.OnClickListener() {    
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	try{
                        		// Teardown runs in order: shared data, then the application's map
                        		// manager, then finish. Each step swallows its own exception, so a
                        		// failure cannot block the exit.
                        		DataSingleton.getInstance().Destruct();
                        	} catch(Exception e) {}
                        	try{
                        		RentaDexApp app = (RentaDexApp) HMapActivity.this
                    			.getApplication();
                    			if (app.mBMapMan != null) {
                    				app.mBMapMan.destroy();
                    				app.mBMapMan = null;
                    			}
                        	} catch(Exception e) {}
                        	
                        	finish();
                        }    
                    }) 
                .setNegativeButton(R.string.exit_no,  
                    new DialogInterface.OnClickListener() {    
                        public void onClick(DialogInterface dialog, int whichButton) {    
                        }    
                    }) 
                .create();    
            break;  
        case DIALOG_MESSAGE:  
            dialog = new AlertDialog.Builder(this)  
                .setIcon(R.drawable.infoicon)  
                .setTitle(R.string.message)  
                .setMessage(mMsg)  
                .setCancelable(false)  
                .setPositiveButton(R.string.Ensure,  
                    new DialogInterface.OnClickListener() {    
                        public void onClick(DialogInterface dialog, int whichButton) {  
                        }    
                    })   
                .create();    
            break; 
        // Retry calls onRetry, and both the Cancel button and a dialog cancel route to
        // onRetryCancel, so the subclass handles both exits in one method.
        case DIALOG_RETRY:  
            dialog = new AlertDialog.Builder(this)  
                .setIcon(R.drawable.infoicon)  
                .setTitle(R.string.error_occured)  
                .setMessage(mRetryMsg)  
                .setCancelable(false)  
                .setPositiveButton(R.string.retry,  
                    new DialogInterface.OnClickListener() {    
                        public void onClick(DialogInterface dialog, int whichButton) {  
                        	onRetry();
                        }    
                    })   
                .setNegativeButton(R.string.Cancel,
                	new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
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
        default:  
            dialog = super.onCreateDialog(id);  
        }  
        return dialog;  
    }	
	
	/**
	 * Tapping the tab of the current page does nothing. Otherwise the target page starts and this
	 * screen finishes with RESULT_FINISH. Example: with state 101 and tab 0 tapped, 101 differs
	 * from 1, so the list page opens and a waiting caller built on this class receives
	 * RESULT_FINISH.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_button_0:
			if (myPageState != BASE_PAGE_1) {
				Intent it = new Intent(HMapActivity.this, HotelListActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		case R.id.main_tab_button_1:
			if (myPageState != BASE_PAGE_2) {
				Intent it = new Intent(HMapActivity.this, OrderListActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		case R.id.main_tab_button_2:
			if (myPageState != BASE_PAGE_3) {
				Intent it = new Intent(HMapActivity.this, ShareActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		case R.id.main_tab_button_3:
			if (myPageState != BASE_PAGE_4) {
				Intent it = new Intent(HMapActivity.this, MoreActivity.class);
				startActivity(it);
				setResult(RESULT_FINISH);
				finish();
			}
			break;
		}
	}
}
