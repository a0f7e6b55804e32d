/*
 * Tests OSNotificationsManager's scheduling through Robolectric's alarm shadow and the manager's
 * SharedPreferences store, which keeps each notification as JSON under its id written as a string.
 * Scheduling assigns an id, stores the notification and sets an alarm. Firing the alarm shows the
 * notification and reaches the engine. Unscheduling and listing prune the store. Notifications are
 * built from the JSON template below, with the time and repeat flag filled in.
 */
package com.dradarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradarix.dao.OSNotificationsManager.NotificationRepeatInterval;
import com.dradarix.dao.OSNotificationsManager.OSNotification;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationsTest extends StartedGame
{
    /**
     * The template has one slot for the time (%d) and one for repeat (%b). Every other field is
     * fixed and complete, so FromJSON accepts the result.
     */
    private static final String JSON = "{\"id\":0,\"title\":\"Energy is full\",\"body\":\"Come back and play\","
                                     + "\"badge_number\":1,\"cmd\":\"open\",\"cmd_data\":\"shop\",\"time\":%d,\"repeat\":%b}";
    /**
     * Seconds since the epoch, taken once when the class loads. The manager is given seconds, and
     * the alarms come out in milliseconds.
     */
    private static final long IN_AN_HOUR = System.currentTimeMillis() / 1000 + 3600;

    private OSNotificationsManager _manager;
    private ShadowAlarmManager _alarms;
    private SharedPreferences _stored;

    @Before
    public void GetManager()
    {
        _manager = _activity.GetNotificationsManager();
        _alarms = shadowOf((AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE));
        _stored = _activity.getSharedPreferences(OSNotificationsManager.PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private static OSNotification Notification(long time, boolean repeat)
    {
        return OSNotification.FromJSON(String.format(JSON, time, repeat));
    }

    @Test
    public void ScheduledNotificationsAreStoredWithAnAlarmAtTheirTime()
    {
        // The template's own time and repeat don't count here; the time and interval arguments
        // decide the alarm and the stored repeat flag.
        _manager.ScheduleNotification(Notification(0, false), IN_AN_HOUR, NotificationRepeatInterval.Once);
        _manager.ScheduleNotification(Notification(0, false), IN_AN_HOUR + 60, NotificationRepeatInterval.EveryDay);

        List<ScheduledAlarm> alarms = _alarms.getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The trigger is the seconds times 1000. A one-shot has interval 0, and EveryDay has
        // 86,400,000 ms.
        assertEquals(IN_AN_HOUR * 1000, alarms.get(0).getTriggerAtMs());
        assertEquals(0, alarms.get(0).getIntervalMs());
        assertEquals((IN_AN_HOUR + 60) * 1000, alarms.get(1).getTriggerAtMs());
        assertEquals(24 * 60 * 60 * 1000, alarms.get(1).getIntervalMs());

        OSNotification[] scheduled = _manager.GetScheduledNotifications();
        assertEquals(2, scheduled.length);
        // In an empty store, ids start at 1, so the two notifications are stored under keys 1 and
        // 2.
        assertEquals(1, Stored(1).GetID());
        assertTrue(Stored(2).IsRepeat());
    }

    private OSNotification Stored(int id)
    {
        return OSNotification.FromJSON(_stored.getString(Integer.toString(id), null));
    }

    @Test
    public void FiredAlarmShowsTheNotificationAndTellsTheEngine() throws InterruptedException
    {
        // Scheduled for the present moment, so firing the alarm makes the notification due.
        _manager.ScheduleNotification(Notification(0, false), System.currentTimeMillis() / 1000, NotificationRepeatInterval.Once);
        _alarms.fireAlarm(_alarms.getScheduledAlarms().get(0));
        Idle();

        NotificationManager shown = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is shown under id 1, the id it was given when scheduled.
        Notification notification = shadowOf(shown).getNotification(1);
        assertEquals("Energy is full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        AwaitEngine("OSNotificationsManager.OnNotificationReceived(com.dradarix.dao.OSNotificationsManager$OSNotification@");
        // The store ends up empty because its only entry was this one-shot.
        assertTrue(_stored.getAll().isEmpty());
    }

    @Test
    public void UnschedulingOneOrAllCancelsAlarmsAndEmptiesTheStore()
    {
        // The third is a default OSNotification, and it still gets an id, so the ids run from 1 to
        // 3.
        for (int i = 0; i < 3; i++) { _manager.ScheduleNotification(i < 2 ? Notification(0, false) : new OSNotification(), IN_AN_HOUR, NotificationRepeatInterval.EveryHour); }
        // Removing id 2 cancels one of the three alarms and deletes its stored entry.
        _manager.UnscheduleNotification(Stored(2));
        assertEquals(2, _alarms.getScheduledAlarms().size());
        assertNull(Stored(2));
        assertEquals(2, _manager.GetScheduledNotifications().length);

        _manager.UnscheduleAllNotifications();
        assertTrue(_alarms.getScheduledAlarms().isEmpty());
        assertTrue(_stored.getAll().isEmpty());
    }

    @Test
    public void ListingDropsPastOneShotsOnly()
    {
        // Milliseconds here, unlike the seconds given to ScheduleNotification, because the stored
        // time field is compared in milliseconds.
        long past = System.currentTimeMillis() - 1000;
        Store(1, past, false);
        Store(2, past, true);
        Store(3, IN_AN_HOUR * 1000, false);

        assertEquals(2, _manager.GetScheduledNotifications().length);
        // Only the past one-shot under key 1 is removed, while the past repeating notification
        // stays listed.
        assertNull(_stored.getString("1", null));
    }

    private void Store(int id, long time, boolean repeat)
    {
        OSNotification notification = Notification(time, repeat);
        notification.SetID(id);
        // Writes straight to the store and bypasses the manager, so these entries have no alarms.
        _stored.edit().putString(notification.GetStrID(), notification.ToJSON()).commit();
    }

    @Test
    public void IdsGoOnePastTheHighestAndSkipOtherKeys()
    {
        // Only numeric keys count toward ids. "badge" is skipped, the empty values still count,
        // and the next id is one past 7, which gives 8.
        _stored.edit().putString("3", "").putString("7", "").putString("badge", "").commit();
        OSNotification notification = Notification(0, false);
        _manager.ScheduleNotification(notification, IN_AN_HOUR, NotificationRepeatInterval.Once);

        assertEquals(8, notification.GetID());
    }

    @Test
    public void FromJSONRejectsEmptyMalformedAndIncompleteJSONAndReadsToJSON()
    {
        // Empty, cut-off and incomplete JSON each give null instead of throwing.
        assertNull(OSNotification.FromJSON(""));
        assertNull(OSNotification.FromJSON("{\"id\":"));
        assertNull(OSNotification.FromJSON("{\"id\":4,\"title\":\"only a title\"}"));

        String json = Notification(1234, true).ToJSON();
        // A round trip through FromJSON must reproduce the same JSON string.
        assertEquals(json, OSNotification.FromJSON(json).ToJSON());
    }
}
