/*
 * Posts two kinds of status-bar notifications. Mention notifications share ID 101 and build up
 * through a count and text stored in AppSettings, so each new one replaces the previous one with a
 * running summary. Plain status notifications share ID 102 and replace each other. The private
 * helpers build the PendingIntents and send the user to the welcome screen when no username is
 * stored; ringtone, vibration and light preferences are applied to mention notifications only.
 */
package com.selrotix.hooha.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.selrotix.hooha.App;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.model.NotificationModel;
import com.selrotix.hooha.ui.MainActivity;
import com.selrotix.hooha.ui.MentionsActivity;
import com.selrotix.hooha.ui.ThreadActivity;
import com.selrotix.hooha.ui.WelcomeActivity;
import com.selrotix.lib.util.Logger;

public class NotificationUtils {
  /** Used for logging. */
  private static final String TAG = Logger.makeTag("NotificationUtils");

  public static void showPostNotification(Context context, NotificationModel notification) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Resources r = context.getResources();
    int size = r.getDimensionPixelSize(R.dimen.post_icon_size);

    // increase count
    int count = AppSettings.getNotificationCount();
    // The count is saved before the branch, so the next call sees this mention included; a stored
    // 0 becomes 1 and takes the single-mention branch.
    count++;
    AppSettings.saveNotificationCount(count);

    Bitmap icon = null;
    String bigText;
    String subTitle;
    PendingIntent intent;
    String title;

    // For example, with one earlier mention stored, count becomes 2, the title reads "2 mentions",
    // and the expanded text is the saved earlier text, then CRLF, then this mention's text;
    // tapping it opens the mentions list.
    if (count > 1) {
      // multiple
      subTitle = notification.getText();
      title = count + " mentions";
      bigText = AppSettings.getNotificationText() + "\r\n" + notification.getText();
      intent = getMentionsIntent(context);
      icon = null;
    }
    else {
      // get image for notification
      if(!TextUtils.isEmpty(notification.getAvatar())) {
        // show icon of user
        String imageUrl = ImageUrls.withSizeParams(notification.getAvatar(), size);
        // The avatar URL gets square size parameters of post_icon_size pixels; if the cache
        // returns no bitmap, no large icon is set.
        icon = App.getCache().getBitmap(imageUrl);
      }
      title = notification.getTitle();
      subTitle = notification.getText();
      bigText = subTitle;
      intent = getThreadIntent(context, notification.getId(), notification.getThread());
    }

    // Saved so that a later mention can append to it; in the multi-mention branch this is the
    // growing list of every text shown so far.
    AppSettings.saveNotificationText(bigText);


    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setContentTitle(title)
        .setContentText(subTitle)
        .setSmallIcon(R.drawable.ic_stat_notification)
        .setWhen(System.currentTimeMillis())
        .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
        .setContentIntent(intent);

    if (icon != null) {
      builder.setLargeIcon(icon);
    }

    Notification n = builder.build();
    applyAlertSettings(context, n);
    // Auto-cancel removes the notification when the user taps it.
    n.flags |= Notification.FLAG_AUTO_CANCEL;
    // The fixed ID 101 makes each mention notification replace the previous one instead of
    // stacking.
    nm.notify(101, n);
  }

  public static void showPostFailedNotification(Context context) {
    showNotification(context, context.getString(R.string.post_send_failed), "");
  }

  public static void showPostSuccessfulNotification(Context context) {
    showNotification(context, context.getString(R.string.post_successful), "");
  }

  public static void showMessageFailedNotification(Context context) {
    showNotification(context, context.getString(R.string.msg_send_failed), "");
  }

  public static void showMessageSuccessfulNotification(Context context) {
    showNotification(context, context.getString(R.string.msg_successful), "");
  }

  public static void showNotification(Context context, String subject, String text) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    Notification n = new NotificationCompat.Builder(context)
        .setContentTitle(subject)
        .setSmallIcon(R.drawable.ic_stat_notification)
        .setWhen(System.currentTimeMillis())
        .setContentText(text)
        .setContentIntent(getMainIntent(context))
        .build();

    n.flags |= Notification.FLAG_AUTO_CANCEL;
    nm.notify(102, n);
  }

  /**
   * Only ID 102 is cancelled, so a mention notification posted under 101 stays.
   */
  public static void cancelNotification(Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(102);
  }

  private static void applyAlertSettings(Context context, Notification n) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // Preferences that are not set fall back to the system default tone, with vibration and lights
    // turned on.
    String ringtoneUri = sp.getString(context.getString(R.string.pref_key_notification_tone), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    boolean vibrate = sp.getBoolean(context.getString(R.string.pref_key_notification_vibrate), true);
    boolean led = sp.getBoolean(context.getString(R.string.pref_key_notification_led), true);

    // The sound always comes from the preference string, while vibration and lights are only ever
    // added to the defaults, never cleared.
    n.sound = Uri.parse(ringtoneUri);

    if (vibrate) {
      n.defaults |= Notification.DEFAULT_VIBRATE;
    }

    if (led) {
      n.defaults |= Notification.DEFAULT_LIGHTS;
      n.flags |= Notification.FLAG_SHOW_LIGHTS;
    }
  }

  private static PendingIntent getThreadIntent(Context context, String postId, String channelId) {
    Logger.debug(TAG, "getMentionThreadIntent post=%s", postId);
    Intent intent = new Intent(context, ThreadActivity.class);
    intent.putExtra("com.selrotix.jive.extra.POST_ID", postId);
    intent.putExtra("com.selrotix.jive.extra.THREAD_ID", channelId);
    intent.setAction("NotificationActionDumb");

    // Without a stored username the thread intent is replaced entirely, so the welcome screen
    // starts without the extras or action set above.
    if (AppSettings.getUsername() == null) {
      // login screen
      intent = new Intent(context, WelcomeActivity.class);
    }

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is reused
    // and its old extras are replaced by these.
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static PendingIntent getMentionsIntent(Context context) {
    Intent intent = new Intent(context, MentionsActivity.class);
    intent.setAction("NotificationActionDumb");
    intent.putExtra("com.selrotix.jive.extra.SCROLL_TOP", true);

    if (AppSettings.getUsername() == null) {
      // login screen
      intent = new Intent(context, WelcomeActivity.class);
    }

    // On a fresh intent, setFlags has the same effect as addFlags, so this intent also gets
    // CLEAR_TOP plus NEW_TASK like the thread intent.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static PendingIntent getMainIntent(Context context) {
    Intent intent = new Intent(context, (AppSettings.getUsername() == null) ? WelcomeActivity.class : MainActivity.class);

    // Flags are 0 here, so an existing matching PendingIntent is returned unchanged.
    return PendingIntent.getActivity(context, 0, intent, 0);
  }
}
