/*
 * Checks LocalNotification and its NotificationReceiver through Robolectric's shadows instead of
 * waiting for real time to pass. Each test first builds a UnityPlayerActivity, then reads the
 * scheduled alarms, the Intent saved inside each alarm's PendingIntent and the notifications the
 * manager holds. The tests together pin down the fixed channel id "ChannelID", the extras
 * "notification_id", "message" and "appname", and the rule that one id gives at most one alarm.
 */
package jp.co.zenrerix.unityplugin.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import jp.co.zenrerix.unityplugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh plug-in, and it is
     * constructed before startGame builds that test's activity.
     */
    private final LocalNotification plugin = new LocalNotification();
    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /**
     * This is the Intent the alarm would broadcast, so its target and extras can be checked
     * without firing it.
     */
    private static Intent broadcastOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void createChannelMakesALowImportanceChannelNamedForTheApp() {
        plugin.createChannel("Subaru");
        NotificationChannel channel = notifications.getNotificationChannel("ChannelID");
        assertEquals("Subaru", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    @Test
    public void addLocalNotificationSetsAWakeUpAlarmDelaySecondsAheadForTheReceiver() {
        long before = System.currentTimeMillis();
        plugin.addLocalNotification("Come back", "Subaru", 3600, 5);
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The delay is in seconds, so 3600 means 3,600,000 ms; because the clock is read before
        // and after the call, the trigger must fall in that window.
        assertTrue(alarm.triggerAtTime >= before + 3600_000 && alarm.triggerAtTime <= after + 3600_000);
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent broadcast = broadcastOf(alarm);
        assertEquals(NotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals(5, broadcast.getIntExtra("notification_id", -1));
        assertEquals("Come back", broadcast.getStringExtra("message"));
        assertEquals("Subaru", broadcast.getStringExtra("appname"));
    }

    /**
     * Scheduling id 1 twice must leave one alarm, carrying the later message; id 2 counts as a
     * separate alarm.
     */
    @Test
    public void anIdScheduledAgainKeepsOneAlarmWithTheNewerMessageAndAnotherIdAddsOne() {
        plugin.addLocalNotification("Old", "Subaru", 60, 1);
        plugin.addLocalNotification("New", "Subaru", 60, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("New", broadcastOf(alarms.getScheduledAlarms().get(0)).getStringExtra("message"));

        plugin.addLocalNotification("Other", "Subaru", 60, 2);
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelLocalNotificationRemovesThatAlarmOnly() {
        plugin.addLocalNotification("One", "Subaru", 60, 1);
        plugin.addLocalNotification("Two", "Subaru", 60, 2);
        // Only id 1 is cancelled; the check below reads the id extra to confirm that alarm 2 is
        // the one kept.
        plugin.cancelLocalNotification(1);

        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(2, broadcastOf(left.get(0)).getIntExtra("notification_id", -1));
    }

    @Test
    public void aDeliveredAlarmPostsTheNotificationThatOpensTheGame() {
        plugin.createChannel("Subaru");
        plugin.addLocalNotification("Come back", "Subaru", 60, 5);
        // The alarm is fired at once without moving the clock, and idling the main looper delivers
        // the broadcast to the receiver before the notification is looked up.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(5);
        assertEquals("Subaru", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Come back", notification.tickerText.toString());
        assertEquals("ChannelID", notification.getChannelId());
        // The small icon is the plug-in's drawable, and the large icon is a bitmap 48 pixels wide.
        assertEquals(R.drawable.ic_stat_notlfy, notification.getSmallIcon().getResId());
        assertEquals(48, notification.getLargeIcon().getBitmap().getWidth());
        // FLAG_AUTO_CANCEL removes the notification when it is tapped, and the content intent
        // reopens UnityPlayerActivity.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        ShadowPendingIntent content = shadowOf(notification.contentIntent);
        assertTrue(content.isActivity());
        assertEquals(UnityPlayerActivity.class.getName(), content.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anIntentWithoutAnIdPostsUnderZero() {
        // The receiver is called directly, with the activity as its Context and an Intent that has
        // no "notification_id" extra, so the post must fall back to id 0.
        new NotificationReceiver().onReceive(activity, new Intent().putExtra("message", "Hi"));
        assertNotNull(shadowOf(notifications).getNotification(0));
    }
}
