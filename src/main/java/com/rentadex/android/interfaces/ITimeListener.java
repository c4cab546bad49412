/*
 * Callback for timer ticks, giving hours, minutes, seconds and whether the timer finished.
 */
package com.rentadex.android.interfaces;

public interface ITimeListener 
{
	public void onTimerNotification(boolean bFinished, int hours, int minutes, int seconds);
}
