/*
 * Runs both plug-in features end to end under Robolectric, in the order a game would use them, and
 * prints what Android records. The UnityPlayerActivity is built and set up before any plug-in
 * object is made; in the stub its onCreate sets UnityPlayer.currentActivity. The notification part
 * schedules an alarm, moves the paused main looper's clock to its trigger time, fires it and lists
 * the posted notifications. The picture part copies without the permission, which leads to a
 * request. It then simulates the player's grant, feeds the result back, and prints the toast and
 * each MediaStore insert.
 */
package jp.co.zenrerix.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import jp.co.zenrerix.unityplugin.localnotification.LocalNotification;
import jp.co.zenrerix.unityplugin.utility.PersistentPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Unity's part for the README's start command: the game's activity starts, and a game script
 * calls the plug-in. What it prints is read back from Android.
 * Inputs: -Dmessage, -Dappname, -Ddelay (seconds), -Did and -Dpicture (a file path).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Each input falls back to a default when its system property is absent.
        String message = System.getProperty("message", "Your stamina is full.");
        String appname = System.getProperty("appname", "Subaru");
        // Integer.getInteger also returns the default when the property is set but is not a valid
        // integer, so -Ddelay=abc schedules after 60 seconds.
        int delay = Integer.getInteger("delay", 60);
        int id = Integer.getInteger("id", 1);
        String picture = System.getProperty("picture");
        // The picture has no default, so the run stops here before any activity or alarm exists.
        if (picture == null) {
            throw new IllegalArgumentException("give a picture to save with -Dpicture=<file path>");
        }
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        LocalNotification localNotification = new LocalNotification();
        localNotification.createChannel(appname);
        localNotification.addLocalNotification(message, appname, delay, id);
        // Waits until the alarm falls due, then has Android send its broadcast.
        ShadowAlarmManager alarmManager = shadowOf(activity.getSystemService(AlarmManager.class));
        // This is the earliest scheduled alarm, which should be the one addLocalNotification just
        // set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        System.out.println("Alarm due at " + new Date(alarm.triggerAtTime));
        // The main looper's clock advances by the time still left before the trigger; with
        // -Ddelay=60 that is about 60000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.triggerAtTime - System.currentTimeMillis()));
        alarmManager.fireAlarm(alarm);
        // fireAlarm only queues the broadcast, so the looper must run before the receiver has
        // posted anything the loop below can read.
        shadowOf(Looper.getMainLooper()).idle();
        for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("Notification " + posted.getId() + " posted: "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        PersistentPicture persistentPicture = new PersistentPicture();
        persistentPicture.setSource(picture);
        persistentPicture.copyFileIntoPictureDirectory();
        // The permission request made by copyFileIntoPictureDirectory is read back to get the code
        // and the permission names that the result must echo.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Permission asked: " + String.join(", ", request.requestedPermissions) + "; the player allows it");
        // The grant is recorded with the application first, so later permission checks agree with
        // the result passed in.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The result array holds one PERMISSION_GRANTED for each requested permission; here that
        // is one entry.
        persistentPicture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            // The DATA column holds the saved file's path, so its size can be read from disk.
            File saved = new File(values.getAsString(MediaStore.Images.ImageColumns.DATA));
            System.out.println("Saved " + saved + " (" + values.getAsString(MediaStore.Images.Media.MIME_TYPE)
                    + ", " + saved.length() + " bytes)");
        }
    }
}
