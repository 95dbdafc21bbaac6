/*
 * Posts and cancels system notifications through static helpers: new chat messages, a custom
 * playback-control notification, and a vibration throttle. Each kind uses a fixed id, so posting
 * again under that id replaces the earlier notification. Messages flow from showNewMessage or
 * showMessageNotification through buildMessageNotification to postNotification. The builder, nick,
 * body and extras are static fields that every build overwrites.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.service.MediaService;

public class NotificationHelper {

    public static int GENERAL_NOTIFY_ID = 4;
    public static int MESSAGE_NOTIFY_ID = 2;
    public static int EXTRA_NOTIFY_ID = 6;
    public static int MUSIC_NOTIFY_ID = 7;

    /**
     * Incremented for every message notification so each PendingIntent gets its own request code.
     * With flags 0, an equal intent with the same code would return the existing PendingIntent and
     * keep its old extras.
     */
    private static int requestCode = 100;

    private static String nickName = "";
    private static long lastNotifyTime = 0;
    private static String messageBody = "";
    private static String lastMessageBody = "";
    private static NotificationCompat.Builder notificationBuilder;
    private static Bundle launchExtras;
    private static String currentNick = "";

    public static void showMessageNotification(Context context, IMMessage imMessage, int chatType, int unreadNum) {
        Notification messageNotification = buildMessageNotification(context, imMessage, chatType, unreadNum);
        postNotification(MESSAGE_NOTIFY_ID, messageNotification);
    }


    /**
     * Vibrates only when the app is not in front, the vibrate preference is on, and more than 1000
     * ms have passed since the previous background call. lastNotifyTime is updated on every
     * background call, vibrating or not, so calls 500 ms apart keep resetting the window and only
     * the first one vibrates.
     */
    public static void throttledRefresh(boolean isFrontView) {
        if (!isFrontView) {
            long lastTime = lastNotifyTime;
            lastNotifyTime = System.currentTimeMillis();
            if (lastNotifyTime - lastTime > 1000) {
                if (AppPrefs.getInstance().isRemindVibrate())
                    Notifier.vibrateNotification();
            }
        }

    }

    /**
     * Uses the application context and chatType -1; the result replaces any message notification
     * already shown.
     */
    public static void showNewMessage(IMMessage imMessage, int unreadNum) {
        showMessageNotification(HSingApplication.getInstance(), imMessage, -1, unreadNum);
    }

    private static Notification buildMessageNotification(Context context, IMMessage imMessage, int chatType, int unreadNum) {
        notificationBuilder = new NotificationCompat.Builder(context);
        messageBody = imMessage.displayBody();
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        launchExtras = new Bundle();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // "Nick" is set before nickName is reassigned, so the extra carries the nick left by the
        // previous build ("" the first time). The title below uses the current user's nick.
        launchExtras.putString("Nick", nickName);
        currentNick = UserInfoManager.getInstance().getCurrentUser().nick;
        nickName = currentNick;
        lastMessageBody = messageBody;

        intent.putExtras(launchExtras);
        PendingIntent pendingIntent = PendingIntent.getActivity(HSingApplication.getInstance(),
                requestCode++, intent, 0);
        // The text is the tickerText1 resource, then the total unread count from SessionStore,
        // then tickerText2. It replaces the message's display body and is used as both ticker and
        // content text.
        int totalUnread = SessionStore.getInstance(context).getTotalUnread();
        messageBody = context.getResources().getString(R.string.tickerText1) + totalUnread + context.getResources().getString(R.string.tickerText2);
        notificationBuilder.setTicker(messageBody);
        notificationBuilder.setSmallIcon(R.drawable.small_logo);
        // The launcher icon, scaled to 72x72, is the large icon.
        Bitmap bmap = BitmapUtils.loadRawBitmap(R.drawable.ic_launcher);
        bmap = BitmapUtils.scaleBitmap(bmap, 72,72);
        notificationBuilder.setLargeIcon(bmap);

        notificationBuilder.setContentTitle(nickName);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setContentIntent(pendingIntent);
        // Removed when tapped, and played with the default sound only.
        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        Notification notify = notificationBuilder.build();
        return notify;
    }

    /**
     * Exceptions from notify are printed and swallowed; the cancel methods below do not catch.
     */
    private static void postNotification(int notifyId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) HSingApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            notificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification(int notifyId) {
        NotificationManager notificationManager = (NotificationManager) HSingApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    public static void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) HSingApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Does nothing unless ProtoInterface reports a login. Fills a custom RemoteViews layout with
     * singer and song text and the bitmap scaled to 96x96. The pause/resume image is replaced only
     * when iconId is nonzero.
     */
    public static void showMusicNotification(Bitmap bitmap, String title, String content, int iconId) {
        if (ProtoInterface.getInstance().isLogined()) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(HSingApplication.getInstance());

            RemoteViews views = new RemoteViews(HSingApplication.getInstance().getPackageName(), R.layout.notify_music_layout);
            views.setTextViewText(R.id.notify_music_singer_tv, title);
            views.setTextViewText(R.id.notify_music_song_tv, content);
            if (iconId != 0) {
                views.setImageViewResource(R.id.notify_music_pause_iv, iconId);
            }
            if (bitmap != null) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, 96, 96);
                views.setImageViewBitmap(R.id.notify_music_head_iv, bitmap);
            }

            // All three broadcast PendingIntents use request code 0, but their MusicReceiver
            // actions differ, so they stay distinct. A tap on the notification body also sends a
            // broadcast instead of starting an activity directly.
            Intent pauseIntent = new Intent(MediaService.MusicReceiver.ACTION_PAUSE_OR_RESUME);
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(HSingApplication.getInstance(), 0, pauseIntent, 0);
            views.setOnClickPendingIntent(R.id.notify_music_pause_iv, pausePendingIntent);

            Intent nextIntent = new Intent(MediaService.MusicReceiver.ACTION_NEXT);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(HSingApplication.getInstance(), 0, nextIntent, 0);
            views.setOnClickPendingIntent(R.id.notify_music_next_iv, nextPendingIntent);

            mBuilder.setContent(views);
            mBuilder.setOngoing(false);
            mBuilder.setSmallIcon(R.drawable.small_logo);

            Intent firstIntent = new Intent(MediaService.MusicReceiver.ACTION_START_ACTIVITY);
            PendingIntent piActivity = PendingIntent.getBroadcast(HSingApplication.getInstance(), 0, firstIntent, 0);
            mBuilder.setContentIntent(piActivity);

            Notification notify = mBuilder.build();
            postNotification(NotificationHelper.MUSIC_NOTIFY_ID, notify);
        }
    }
}
