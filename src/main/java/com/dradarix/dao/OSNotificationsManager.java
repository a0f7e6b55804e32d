/*
 * Schedules local notifications with AlarmManager and records each one as JSON in a private
 * SharedPreferences file, keyed by its numeric id. Scheduling picks a free id, stores the record,
 * then sets an alarm whose broadcast intent carries the same JSON for OSNotificationsReceiver.
 * PresentNotification shows the notification, drops the record if it will not fire again, and
 * informs native code. The stored records drive id allocation, listing and bulk cancellation. Past
 * one-shot records are pruned on construction and whenever the scheduled list is read. A static
 * instance points at the most recently constructed manager.
 */
package com.dradarix.dao;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.flyingbeaglegames.modularis.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationsManager
{
	/**
	 * Every key in this preferences file is read as a notification id.
	 */
	public static final String PREFERENCES_KEY = "NOTIFICATIONS";
	public static final String INTENT_EXTRA_KEY = "NOTIFICATION";

	/**
	 * Null until a manager is constructed, and afterwards the latest one.
	 */
	private static OSNotificationsManager _instance = null;
    private Context _context;
	
	public static class OSNotification
	{	
		public int GetID() 					{ return _id; }
		public void SetID( int id ) 		{ _id = id; }
		public String GetStrID()			{ return Integer.toString( _id ); }
		public long GetTime() 				{ return _time; }
		public void SetTime( long time ) 	{ _time = time; }
		public boolean IsRepeat()			{ return _repeat; }
		public void SetRepeat( boolean r ) 	{ _repeat = r; }
		
		/**
		 * Uses the same keys that FromJSON reads back. Returns an empty string if serialization
		 * fails.
		 */
		public String ToJSON()
		{
			JSONObject object = new JSONObject();
			try
			{
				object.put( "id", _id );
				object.put( "title", _title );
				object.put( "body", _body );
				object.put( "badge_number", _badge_number );
				object.put( "cmd", _cmd );
				object.put( "cmd_data", _cmd_data );
				object.put( "time", _time );
				object.put( "repeat", _repeat );
				return object.toString();
			}
			catch( JSONException e )
			{
				e.printStackTrace();
				return "";
			}
		}
		
		/**
		 * Returns null for null or empty input, and also when any key is missing or has the wrong
		 * type, because the getX calls then throw JSONException.
		 */
		public static OSNotification FromJSON( String str )
		{
			if( str == null || str.isEmpty() )
			{
				return null;
			}
			
			try
			{
				JSONObject object = new JSONObject( str );
				OSNotification notification = new OSNotification();
				notification._id = object.getInt( "id" );
				notification._title = object.getString( "title" );
				notification._body = object.getString( "body" );
				notification._badge_number = object.getInt( "badge_number" );
				notification._cmd = object.getString( "cmd" );
				notification._cmd_data = object.getString( "cmd_data" );	
				notification._time = object.getLong( "time" );
				notification._repeat = object.getBoolean( "repeat" );
				return notification;
			}
			catch( JSONException e )
			{
				e.printStackTrace();
				return null;
			}
		}
		
		public void Present( Context context )
		{
			Intent intent = new Intent( context, DaoActivity.class );
			// Brings back an existing DaoActivity at the top of the task instead of stacking a new
			// one.
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );			
			PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, 0 );
			
			// setDefaults(0) turns off the default sound, vibration and lights.
			NotificationCompat.Builder builder = new NotificationCompat.Builder( context )
					.setDefaults( 0 )
					.setContentTitle( _title )
					.setContentText( _body )
					.setNumber( _badge_number )
					.setSmallIcon( R.mipmap.ic_notification )
					.setLargeIcon( BitmapFactory.decodeResource( context.getResources(), R.mipmap.ic_launcher ) )
					.setTicker( _body )
					.setContentIntent( pendingIntent )
					.setAutoCancel( true );

			NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );			
			// Posting under _id replaces any notification already shown with that id.
			notificationManager.notify( _id, builder.build() );
		}
		
		// json keys
		private int _id;
		/**
		 * Strings default to empty so a notification built without them still serializes fully.
		 */
		private String _title = "";
		private String _body = "";
		private int _badge_number;
		private String _cmd = "";
		private String _cmd_data = "";
		private long _time;
		private boolean _repeat;
	}
	
	/**
	 * Converted to milliseconds by RepeatIntervalToAlarmManager.
	 */
	public static class NotificationRepeatInterval
	{
		public static final int Once = 0;
		public static final int EveryMinute = 1;
		public static final int EveryHour = 2;
		public static final int EveryDay = 3;
		public static final int EveryWeek = 4;
		public static final int EveryMonth = 5;
	}
	
	public OSNotificationsManager( Context context )
	{
		// The static instance is overwritten, and stale one-shot records are pruned at once.
		_instance = this;
		_context = context;
		UnregisterTimedoutNotifications();
	}
	
	public static OSNotificationsManager GetInstance()
	{
		return _instance;
	}
	
	public Context GetContext()
	{
		return _context;
	}
	
	public OSNotification[] GetScheduledNotifications()
	{
		// Reading the list also deletes timed-out one-shot records from storage.
		List<OSNotification> notifications = UnregisterTimedoutNotifications();
		return notifications.toArray( new OSNotification[notifications.size()] );
	}
		
	public void PresentNotification( OSNotification notification )
	{
		notification.Present( _context );
		Date now = new Date();
		// A one-shot whose time has passed is unregistered, while repeating ones keep their record
		// for the next firing.
		if( notification.GetTime() <= now.getTime() && !notification.IsRepeat() )
		{
			// it was scheduled in the past, and, it's not a repeating
			// notification, so, unregister it since it won't repeat
			UnregisterNotification( notification.GetID() );
		}
		// Native code is told after storage has been updated.
		OnNotificationReceived( notification );
	}
	
	public void ScheduleNotification( OSNotification notification, long seconds, int interval )
	{
		// The id must be chosen before storing, because it becomes the preferences key.
		notification.SetID( GetNotificationsFreeRegistrationID() );
		// seconds is an absolute time in seconds since the epoch, because RTC_WAKEUP and the
		// timeout check both compare against wall-clock milliseconds. For example, 5 becomes 5000.
		notification.SetTime( seconds * 1000 );
		long timerInterval = RepeatIntervalToAlarmManager( interval );
		// Once and any unknown interval map to 0, which makes the notification one-shot.
		notification.SetRepeat( timerInterval > 0 );
		RegisterNotification( notification );
		
		// Create an intent filtered by the id
		Intent intent = new Intent( _context, OSNotificationsReceiver.class );
		// Using the id as the action makes each notification's intent distinct, so each gets its
		// own PendingIntent even though all use request code 0. The extras do not count toward
		// that match.
		intent.setAction( notification.GetStrID() );
		intent.putExtra( INTENT_EXTRA_KEY, notification.ToJSON() );
		
		// FLAG_CANCEL_CURRENT replaces any PendingIntent with the same action, so the alarm
		// carries this new JSON.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( _context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
		if( notification.IsRepeat() )
		{
			GetAlarmManager().setRepeating(
					AlarmManager.RTC_WAKEUP, 
					notification.GetTime(), 			// when to first trigger
					timerInterval, 						// how often after that
					pendingIntent );					// this triggers this intent
		}
		else
		{
			GetAlarmManager().set(
					AlarmManager.RTC_WAKEUP, 
					notification.GetTime(), 			// when to trigger
					pendingIntent );					// this triggers this intent

		}
	}
	
	public void UnscheduleNotification( OSNotification notification )
	{
		UnregisterNotification( notification.GetID() );
		
		Intent intent = new Intent( _context, OSNotificationsReceiver.class );
		intent.setAction( notification.GetStrID() );
		// Rebuilding the intent with the same action matches the PendingIntent created at
		// scheduling, so cancel removes that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( _context, 0, intent, 0 );
		GetAlarmManager().cancel( pendingIntent );
	}
	
	public void UnscheduleAllNotifications()
	{
		// The list is read before the store is cleared, because afterwards no ids would remain to
		// cancel.
		List<OSNotification> notifications = GetRegisteredNotifications();
		UnregisterAllNotifications();
		
		for( OSNotification notification : notifications )
		{
			Intent intent = new Intent( _context, OSNotificationsReceiver.class );
			intent.setAction( notification.GetStrID() );
			PendingIntent pendingIntent = PendingIntent.getBroadcast( _context, 0, intent, 0 );
			GetAlarmManager().cancel( pendingIntent );
		}
	}
	
	private native void OnNotificationReceived( OSNotification notification );
	
	private int GetNotificationsFreeRegistrationID()
	{
		int id = 0;
		SharedPreferences prefs = GetPreferences();
		 // Takes the highest numeric key, so keys "1" and "4" give 5 and an empty store gives 1.
		 // Non-numeric keys are printed and skipped.
		 for( String item : prefs.getAll().keySet() )
		 {
			 try
			 {
				 int potential = Integer.parseInt( item );
				 if( potential > id )
				 {
					 id = potential; 
				 }
			 }
			 catch( NumberFormatException e )
			 {
				 e.printStackTrace();
			 }
		 }
		 
		 // one past the highest registered id
		 return ( id + 1 );
	}
	
	private List<OSNotification> UnregisterTimedoutNotifications()
	{
		List<OSNotification> registered = GetRegisteredNotifications();
		Date now = new Date();
		long nowTime = now.getTime();
		List<Integer> timedout = new ArrayList<Integer>();
		List<OSNotification> active = new ArrayList<OSNotification>();
		for( OSNotification notification : registered )
		{
			// A record is kept if it repeats or its time is now or later.
			if( notification.IsRepeat() || notification.GetTime() >= nowTime )
			{
				active.add( notification );
			}
			else
			{
				timedout.add( notification.GetID() );
			}
		}
		UnregisterNotifications( timedout );
		return active;
	}
	
	private List<OSNotification> GetRegisteredNotifications()
	{
		List<OSNotification> notifications = new ArrayList<OSNotification>();
		Map<String,?> all = GetPreferences().getAll();
		for( String key : all.keySet() )
		{
			// A value that fails to parse is skipped but stays in storage.
			OSNotification notification = OSNotification.FromJSON( all.get( key ).toString() );
			if( notification != null )
			{
				notifications.add( notification );
			}
		}
		return notifications;
	}
	
	private void RegisterNotification( OSNotification n )
	{
		SharedPreferences.Editor editor = GetPreferences().edit();
		editor.putString( Integer.toString( n.GetID() ), n.ToJSON() );
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}
	
	private void UnregisterNotification( int notificationID )
	{
		SharedPreferences.Editor editor = GetPreferences().edit();
		editor.remove( Integer.toString( notificationID ) );
		editor.apply();
	}

	private void UnregisterNotifications( List<Integer> notificationIDs )
	{
		// An empty list returns early, without opening an editor.
		if( notificationIDs.isEmpty() )
		{
			return;
		}
		
		SharedPreferences.Editor editor = GetPreferences().edit();
		for( Integer id : notificationIDs )
		{
			editor.remove( id.toString() );
		}
		editor.apply();
	}
	
	private void UnregisterAllNotifications()
	{
		SharedPreferences.Editor editor = GetPreferences().edit();
		editor.clear();
		editor.apply();
	}
	
	private SharedPreferences GetPreferences()
	{
		return _context.getSharedPreferences( PREFERENCES_KEY, Context.MODE_PRIVATE );
	}
	
	private NotificationManager GetNotificationManager()
	{
		return (NotificationManager) _context.getSystemService( Context.NOTIFICATION_SERVICE );
	} 
	
	private AlarmManager GetAlarmManager()
	{
		return (AlarmManager) _context.getSystemService( Context.ALARM_SERVICE ); 
	}
	
	private long RepeatIntervalToAlarmManager( int repeatIntervalValue )
	{
		// AlarmManager deals in milliseconds ( 1000 = 1sec )
		long interval = 0;
		// An unknown value leaves 0, which is treated as one-shot.
		switch( repeatIntervalValue )
		{
			case NotificationRepeatInterval.Once: 			interval = 0; break;
			// The 1000L literal forces long arithmetic. A 31-day month is 2,678,400,000 ms, which
			// exceeds the int maximum of 2,147,483,647.
			case NotificationRepeatInterval.EveryMinute: 	interval = 1000L * 60; break;
			case NotificationRepeatInterval.EveryHour: 		interval = 1000L * 60 * 60; break;
			case NotificationRepeatInterval.EveryDay: 		interval = 1000L * 60 * 60 * 24; break;
			case NotificationRepeatInterval.EveryWeek: 		interval = 1000L * 60 * 60 * 24 * 7; break;
			case NotificationRepeatInterval.EveryMonth: 	interval = 1000L * 60 * 60 * 24 * 31; break;
		}
		return interval;
	}
}
