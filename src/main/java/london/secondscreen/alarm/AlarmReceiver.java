package london.secondscreen.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/**
 * When the alarm fires, this WakefulBroadcastReceiver receives the broadcast Intent
 * and then starts the IntentService {@code AlarmService} to do some work.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * When the alarm fires, this WakefulBroadcastReceiver receives the broadcast Intent
     * and then starts the IntentService {@code AlarmService} to do some work.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The notification's delete intent arrives here with this action. Dismissal needs no work,
        // so no service or wake lock is started.
        if (intent.getAction() != null && intent.getAction().equals("notification_cancelled")) {
            return;
        }

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), AlarmService.class.getName())));
    }

    /**
     * These are the extras AlarmService reads. A null type or id is left out, and the service
     * reads it back as null.
     */
    public static Intent getIntent(final Context context, final int notificationId, final String message, final String shareableType, final String shareableId, final String mentionedBy, final Class<?> cls) {
        final Intent intent = new Intent(context, cls);
        intent.putExtra(AlarmService.EXTRA_PARAM_ID, notificationId);
        intent.putExtra(AlarmService.EXTRA_PARAM_MESSAGE, message);
        intent.putExtra(AlarmService.EXTRA_PARAM_USER_NAME, mentionedBy);

        if (shareableType != null)
            intent.putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_TYPE, shareableType);
        if (shareableId != null)
            intent.putExtra(AlarmService.EXTRA_PARAM_SHAREABLE_ID, shareableId);
        return (intent);
    }

    public static void notifyUser(final Context context, final int notificationId, final String message, final String shareableId, final String shareableType, final String mentionedBy) {
        final Intent service = getIntent(context, notificationId, message, shareableType, shareableId, mentionedBy, AlarmService.class);
        service.setComponent(new ComponentName(context.getPackageName(), AlarmService.class.getName()));
        startWakefulService(context, service);
    }

    public static void addReminder(final Context context, final int notificationId, final String message, final String shareableId, final String shareableType, final String mentionedBy, final Calendar calendar) {
        // PendingIntent matching ignores extras, so each reminder's request code is its
        // notificationId: a reminder replaces only an earlier one with the same id.
        // FLAG_UPDATE_CURRENT swaps in the new extras.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, getIntent(context, notificationId, message, shareableType, shareableId, mentionedBy, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
        // RTC_WAKEUP counts in wall-clock time and wakes the device, so the reminder fires even
        // while it sleeps.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

    public static void clearReminder(final Context context, final int notificationId) {
        // Matches the intent addReminder scheduled under this notificationId as request code; the
        // null extras play no part in the match.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, getIntent(context, notificationId, null, null, null, null, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
    }
}
