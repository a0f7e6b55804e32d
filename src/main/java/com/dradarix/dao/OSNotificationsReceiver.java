package com.dradarix.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradarix.dao.OSNotificationsManager.OSNotification;

/**
 * Receives the alarms that OSNotificationsManager.ScheduleNotification sets, each carrying its
 * notification as JSON under INTENT_EXTRA_KEY.
 */
public class OSNotificationsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		OSNotification notification = OSNotification.FromJSON( intent.getStringExtra( OSNotificationsManager.INTENT_EXTRA_KEY ) );
		if( notification == null )
		{
			return;
		}
		
		// The manager also drops a due one-shot from storage and tells the engine; without one
		// (the game is not running) the notification is only shown.
		OSNotificationsManager manager = OSNotificationsManager.GetInstance();
		if( manager != null )
		{
			manager.PresentNotification( notification );
		}
		else
		{
			notification.Present( context );
		}
	}
}
