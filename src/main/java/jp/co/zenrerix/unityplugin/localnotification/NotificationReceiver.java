/*
 * Builds and posts the notification when an alarm scheduled by LocalNotification delivers its
 * broadcast. It reads the id, message and app name extras, makes a tap open the app's launch
 * activity, and uses the app icon as the large image. The notification goes to the fixed channel
 * id created by LocalNotification.createChannel, and posting with an id that is already shown
 * replaces that notification.
 */
package jp.co.zenrerix.unityplugin.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import jp.co.zenrerix.unityplugin.R;

//NotificationReceiverクラスはNotificationを生成するクラス
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 保存しておいたNotificationIDの取得
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");

        Intent notificationIntent = new Intent(context, UnityPlayer.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PackageManager packageManager = context.getPackageManager();
        // A tap starts whatever activity the launcher would start for this package; request code 0
        // with FLAG_UPDATE_CURRENT means every notification shares one such PendingIntent.
        Intent startIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        //notificationに設定する遷移先
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //アイコンの設定でiconに文字列じゃないオブジエクトを渡したり、
        //setLargeIconでアイコン設定してるけど大丈夫なのかな

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without the application info there is no icon to show, so no notification is posted.
            return;
        }
        //ゲームアプリのアイコン取得
        int appIcon = applicationInfo.icon;
        //ico to bitmap
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIcon);

        //Builder作成
        String channelId = "ChannelID";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(intent.getStringExtra("appname"));
        builder.setContentText(message);
        //LollipopからSmallIconの形が変わった
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the small icon is drawn as a silhouette, so a dedicated status-bar
            // drawable is used; older versions reuse the app icon.
            builder.setSmallIcon(R.drawable.ic_stat_notlfy);
        }else{
            builder.setSmallIcon(applicationInfo.icon);
        }
        builder.setLargeIcon(largeIcon);
        builder.setTicker(message);
        builder.setAutoCancel(true);
        // DEFAULT_ALL applies the default sound, vibration and lights, and auto-cancel removes the
        // notification once it is tapped.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(contentIntent);



        // 通知マネージャクラスを生成
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
