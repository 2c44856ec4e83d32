/*
 * Turns an intent carrying a message, an optional shared item (type and id) and an optional user
 * name into a posted notification, on the IntentService's worker thread. onHandleIntent reads the
 * extras, makes sure the notification channel exists, builds and posts the notification, then
 * releases the wake lock that startWakefulService took for the intent. A tap opens a post, the
 * lineup, a user profile or the splash screen, chosen from the extras. Dismissing the notification
 * broadcasts back to AlarmReceiver, which ignores it.
 */
package london.secondscreen.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import london.secondscreen.PostDetailActivity;
import london.secondscreen.R;
import london.secondscreen.SplashActivity;
import london.secondscreen.UserProfileActivity;
import london.secondscreen.lineup.LineupActivity;

/**
 * This {@code IntentService} does the actual handling of the notification.
 * It is started from {@code AlarmReceiver.onReceive()} and holds a partial
 * wake lock, so there is not additional handling in order to get one.
 */
public class AlarmService extends IntentService {
    public static final String TAG = "AlarmService";
    /**
     * Extra keys that AlarmReceiver.getIntent writes; AlarmReceiver.onReceive forwards its own
     * intent here, so the extras arrive intact.
     */
    public static final String EXTRA_PARAM_MESSAGE = "london.secondscreen.alarm.MESSAGE";
    public static final String EXTRA_PARAM_SHAREABLE_ID = "london.secondscreen.alarm.SHAREABLE_ID";
    public static final String EXTRA_PARAM_SHAREABLE_TYPE = "london.secondscreen.alarm.SHAREABLE_TYPE";
    public static final String EXTRA_PARAM_USER_NAME = "london.secondscreen.alarm.USER_NAME";
    public static final String EXTRA_PARAM_ID = "london.secondscreen.alarm.ID";
    /**
     * Used both to create the channel and to build every notification here; from Android 8.0 a
     * notification needs a channel.
     */
    public static final String ANDROID_CHANNEL_ID = "london.secondscreen.CHANNEL";
    /**
     * Fetched on the first send and reused for later intents handled by this service instance.
     */
    private NotificationManager mNotificationManager;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String message = intent.getStringExtra(EXTRA_PARAM_MESSAGE);
        String userName = intent.getStringExtra(EXTRA_PARAM_USER_NAME);
        String shareableId = intent.getStringExtra(EXTRA_PARAM_SHAREABLE_ID);
        String shareableType = intent.getStringExtra(EXTRA_PARAM_SHAREABLE_TYPE);
        // A missing id defaults to 100, so such notifications replace one another.
        int notificationId = intent.getIntExtra(EXTRA_PARAM_ID, 100);

        // The channel has to exist before a notification can be posted to it.
        initChannels(this);
        // Send the notification.
        sendNotification(notificationId, message, shareableType, shareableId, userName);
        // Runs last so the device stays awake until the notification has been posted.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    // Post a notification that opens the shared item, the user's profile or the app.
    private void sendNotification(final int notificationId, final String msg, final String shareableType, final String shareableId, final String userName) {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = null;

        // A shared item needs both type and id. With an unknown type a tap opens the splash
        // screen, and the user-name branch is then not reached.
        if (shareableType != null && shareableId != null) {
            if (shareableType.equalsIgnoreCase("post")) {
                final Intent intent = new Intent(this, PostDetailActivity.class);
                // shareableId must be a decimal long such as "42"; otherwise parseLong throws
                // NumberFormatException.
                intent.putExtra("postId", Long.parseLong(shareableId));
                intent.putExtra("title", getString(R.string.title_post));

                // The back stack includes the declared parent activities, so Back leads to them
                // instead of leaving the app. PendingIntent matching ignores extras, so the request
                // code is the notificationId: each notification keeps its own post.
                final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(PostDetailActivity.class);
                stackBuilder.addNextIntent(intent);
                contentIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (shareableType.equalsIgnoreCase("lineup")) {
                final Intent intent = new Intent(this, LineupActivity.class);
                final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(LineupActivity.class);
                stackBuilder.addNextIntent(intent);
                // All lineup notifications share request code 0; the intent has no extras, so
                // every one opens the same screen.
                contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (userName != null) {
            final Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("title", "@" + userName);
            intent.putExtra("userName", userName);
            // If a UserProfileActivity already runs in the task, CLEAR_TOP closes the activities
            // above it and reuses it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // As for a post, the request code keeps each notification's own profile.
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(UserProfileActivity.class);
            stackBuilder.addNextIntent(intent);
            contentIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // With no shared item and no user name, a tap just opens the splash screen.
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final NotificationCompat.Builder builder;
        // Below Android 8.0 the channel id is ignored, and the lights and sound set here apply;
        // from 8.0 the channel's settings govern.
        builder = new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 100);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setContentIntent(contentIntent);


        final Intent intent = new Intent(this, AlarmReceiver.class);
        // This action makes AlarmReceiver.onReceive return early, so dismissing a notification
        // does not start this service again.
        intent.setAction("notification_cancelled");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setDeleteIntent(pendingIntent);
        // Posting under an id already shown replaces that notification.
        mNotificationManager.notify(notificationId, builder.build());
    }

    public void initChannels(Context context) {
        // Channels exist only from Android 8.0 (API 26); older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                getString(R.string.app_name) + " channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists adds no second channel and keeps the user's
        // changes to it, so this can run for every intent.
        notificationManager.createNotificationChannel(channel);
    }
}
