/*
 * Schedules and cancels delayed local notifications for a Unity game through the system alarm
 * service. Both addLocalNotification and cancelLocalNotification build their broadcast through
 * getPendingIntent, so a schedule and its cancellation match by the same integer tag, which is
 * used as the request code. When an alarm fires, the broadcast goes to NotificationReceiver, which
 * reads the extras put here. On Android 8.0 and later, createChannel should run before any alarm
 * fires, because the receiver posts to the same fixed channel id.
 */
package jp.co.zenrerix.unityplugin.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification {

    public void createChannel(String appname) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must equal the channel id used by NotificationReceiver, or notifications posted on
            // Android 8.0 and later are not shown.
            String channelId = "ChannelID";
            NotificationManager notificationManager = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId, appname, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void addLocalNotification(final String message, final String appname, final int delay, final int notificationToday) {
        Log.d("Unity", "通知: showLocalNotification");
        PendingIntent sender = getPendingIntent(message,appname,notificationToday);

        Calendar calendar = Calendar.getInstance();

        //現在の時刻をセット

        calendar.setTimeInMillis(System.currentTimeMillis());

        // delay is in seconds from now: for example, 3600 schedules the alarm one hour ahead, and
        // RTC_WAKEUP wakes the device at that wall-clock time.
        calendar.add(Calendar.SECOND, delay);

        //アラームマネージャのインスタンス生成
        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

        //アラームを設定
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    public void cancelLocalNotification(int notificationDay) {

        // Extras are not compared when PendingIntents are matched, so null text still finds the
        // alarm scheduled with the same tag.
        PendingIntent sender = getPendingIntent(null,null,notificationDay);

        //PendingIntentを破棄する
        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    private PendingIntent getPendingIntent(String message, String appName, int tag) {
        Activity activity = UnityPlayer.currentActivity;

        Log.d("Unity", "APPNAME :" + appName);

        // レシーバーのインテントを生成.
        Intent i = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
        i.putExtra("notification_id", tag);
        i.putExtra("message", message);
        i.putExtra("appname", appName);

        //PendingIntent.getBroadcast（コンテキスト、要求コード、インテント、フラグ）
        //コンテンツ：アプリケーションコンテキスト
        //要求コード：PendingIntentに渡されるインテントは以降で利用できるようにします
        //インテント:OSに指定するインテント
        //フラグ:同様のPendingIntentがすでに作成されていた場合の挙動を定義します.
        PendingIntent sender = PendingIntent.getBroadcast(
                activity,
                tag,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT); //PendingIntentを使いたい場所で取り出す場合

        return sender;
    }
}
