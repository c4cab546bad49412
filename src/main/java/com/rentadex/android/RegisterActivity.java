/*
 * Runs the phone-number registration screen: the user enters a mobile number, requests a
 * verification code, then submits that code. Both requests run asynchronously through CommToolkit
 * subclasses whose handleMessage callbacks close the loading dialog and either move the flow
 * forward or show a retry dialog. The isReg flag records which request went out last, so onRetry
 * repeats that same request. Once a code arrives, the activity registers as a time listener and
 * counts down on the get-code button. Successful verification stores the phone number and returned
 * ID, opens the hotel list and finishes.
 */
package com.rentadex.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.comm.CommToolkit;
import com.rentadex.android.comm.DataSingleton;
import com.rentadex.android.comm.JSONToolkit;
import com.rentadex.android.comm.LocalToolkit;
import com.rentadex.android.interfaces.ITimeListener;

import java.util.ArrayList;

public class RegisterActivity extends HActivity implements ITimeListener{
	/**
	 * These are aliases of the base class's dialog ids, so the text shown comes from mMsg or
	 * mRetryMsg, which must be set before each showDialog call.
	 */
	final private int DLG_FETCH_CODE=DIALOG_LOADING;
	final private int DLG_MSG=DIALOG_MESSAGE;
	final private int DLG_ERROR=DIALOG_RETRY;
	
	private Button bnGetCode;
	private Button bnDone;
	
	private String mPhoneNum="";
	private String mCode="";
	private String entCode="";
	private String mID="";
	/**
	 * True when the last request sent was the code fetch and false after a verify; onRetry reads
	 * it to choose which request to resend.
	 */
	private boolean isReg=true;
	/**
	 * Remaining countdown ticks; while it is above zero the get-code button stays disabled.
	 */
	private int mCurCountDown=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		
		bnGetCode=(Button)findViewById(R.id.bn_get_code);
		bnGetCode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mPhoneNum=((EditText)findViewById(R.id.et_phone)).getEditableText().toString();
				if(!LocalToolkit.isValidPhoneNum(mPhoneNum))
					 Toast.makeText(getApplication(), R.string.please_enter_mobile, Toast.LENGTH_LONG).show();
				else{	
					// The number is saved whether or not the fetch later succeeds, and onCreate
					// uses it to prefill the field next time.
					fetchCode();	
					//记录用户的手机号码
					DataSingleton.setPhoneNum(getApplication(), mPhoneNum);
				}
			}
		});
		bnDone=(Button)findViewById(R.id.bn_done);
		bnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				entCode=((EditText)findViewById(R.id.et_code)).getEditableText().toString();
				if(entCode==null || entCode.length()==0)
					 Toast.makeText(getApplication(), R.string.please_enter_code, Toast.LENGTH_LONG).show();
				else{	
					veriCode();					
				}	
			}
		});
		
		//Set Title bar
		setTitleBar();
		
		//Get mobile
		String pStr=DataSingleton.getPhoneNum(getApplication());
		if(pStr!=null && pStr.length()>0)
			((EditText)findViewById(R.id.et_phone)).setText(pStr);
	}
	
	private void setTitleBar()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_bar);
		((TextView)rl.findViewById(R.id.tv_top)).setText(R.string.register_title);
		((Button)rl.findViewById(R.id.bn_map)).setVisibility(View.GONE);
		((Button)rl.findViewById(R.id.bn_city)).setVisibility(View.GONE);
	}
	
	private void onVerificationPass()
	{
		//Keep the login info
		DataSingleton.setPhoneNum(RegisterActivity.this, mPhoneNum);
		DataSingleton.setCode(RegisterActivity.this, mID);
		
		//Jump into hotel list activity
		Intent it=new Intent(this, HotelListActivity.class);
		startActivity(it);
		finish();
	}
	
	private void onCodeSent(String code)
	{
		mCode=code;
		mMsg=getString(R.string.code_sent);
		showDialog(DLG_MSG);
		
		//Start the timer
		mCurCountDown=10;	
		DataSingleton.getInstance(this).registerTimeListener(this);
	}
	
	private void fetchCode()
	{
		//Send asynchronous request to fetch code.
		isReg=true;
		showDialog(DLG_FETCH_CODE);
		CommTask task=new CommTask();
		ArrayList<String> values=new ArrayList<String>();
		values.add(mPhoneNum);
		task.commAsyncGet(getApplication(), CommToolkit.ActReg, values);
	}
	
	private void veriCode()
	{
		//Send asynchronous request to verify code.
		isReg=false;
		showDialog(DLG_FETCH_CODE);
		VeriTask task=new VeriTask();
		ArrayList<String> values=new ArrayList<String>();
		// mID is filled only by a code-fetch response; before any fetch in this activity it is
		// still the empty string.
		values.add(mID);
		values.add(mPhoneNum);
		values.add(entCode);
		task.commAsyncGet(getApplication(), CommToolkit.ActVerify, values);
	}
	
	@Override
	protected void onRetry()
	{
		if(isReg)
			fetchCode();
		else
			veriCode();
	}
	
	@Override
	protected void onRetryCancel()
	{
		finish();
	}
		
	protected class CommTask extends CommToolkit
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			removeDialog(DLG_FETCH_CODE);
			if(msg.what==1)
			{
				try
				{		
					mCode=JSONToolkit.parseUserCode(msg.getData().getString("result"));
					mID=JSONToolkit.parseUserID(msg.getData().getString("result"));
					// Only a null code counts as failure here; a missing ID is not checked.
					if(mCode==null)
					{
						mRetryMsg=getString(R.string.access_failed);
						showDialog(DLG_ERROR);
					}
					else
						onCodeSent(mCode);
				}
				catch(Exception e)
				{
					mRetryMsg=getString(R.string.internal_error);
					showDialog(DLG_ERROR);
				}
			}
			else
			{
				mRetryMsg=getString(R.string.network_error);
				showDialog(DLG_ERROR);
			}			
			return false;
		}		
	}
	
	protected class VeriTask extends CommToolkit
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			removeDialog(DLG_FETCH_CODE);
			if(msg.what==1)
			{
				try
				{
					if(JSONToolkit.isSuccess(msg.getData().getString("result")))
					{	
						// A rejected code only shows a toast, not the retry dialog, so the user
						// can correct the code and press done again.
						onVerificationPass();						
					}
					else
						Toast.makeText(getApplication(), R.string.code_error, Toast.LENGTH_LONG).show();
				}
				catch(Exception e)
				{
					mRetryMsg=getString(R.string.internal_error);
					showDialog(DLG_ERROR);
				}
			}
			else
			{
				mRetryMsg=getString(R.string.network_error);
				showDialog(DLG_ERROR);
			}		
			return false;
		}		
	}
	
	@Override
	public void onTimerNotification(boolean ison, int hour, int min, int sec) 
	{
		// This is called once per timer notification; the time arguments are ignored and only
		// mCurCountDown drives the button state.
		if(mCurCountDown>0)
		{
			bnGetCode.setEnabled(false);
			bnGetCode.setText(getString(R.string.get_verification_code)+"("+mCurCountDown+")");
			mCurCountDown--;
		}
		else
		{
			DataSingleton.getInstance(this).unregisterTimeListener(this);
			bnGetCode.setEnabled(true);
			bnGetCode.setText(getString(R.string.get_verification_code));
		}
	}
}
