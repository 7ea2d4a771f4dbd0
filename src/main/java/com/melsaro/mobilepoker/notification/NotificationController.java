/*
 * Builds and posts the app's notifications and schedules the alarm that later triggers the
 * tournament-start notification. One process-wide instance, made on the first getInstance call,
 * sets up notification channels through ChannelManager and then takes a channel id from it for
 * each notification. Tournament reminders go from scheduleTournamentNotification to the nested
 * PokerAlarmManager, which sets an alarm clock one minute before the start. When that alarm fires,
 * TournamentStartingReceiver calls back into createTournamentStartingNotification. The foreground
 * notification is only built and returned, so its caller posts it.
 */
package com.melsaro.mobilepoker.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melsaro.mobilepoker.R;
import com.melsaro.mobilepoker.receiver.TournamentStartingReceiver;
import com.melsaro.mobilepoker.service.FlavorGameService;
import com.melsaro.mobilepoker.ui.launcher.LauncherActivity;
import com.melsaro.mobilepoker.ui.lobby.LobbyActivity;
import com.melsaro.mobilepoker.ui.stockUI.PokerActivityCreator;
import com.melsaro.mobilepoker.util.PokerLog;
import com.melsaro.mobilepoker.util.TournamentUtil;

import java.util.Date;

public class NotificationController {

    /**
     * Created lazily, so the channel setup in the constructor runs only on the first getInstance
     * call; later callers' contexts are not used for it.
     */
    private static NotificationController notificationController;

    /**
     * Extra keys put on the lobby intent, so a tapped turn notification carries the table id and
     * type.
     */
    public static final String NOTIFICATION_TABLE_ID = "notification_table_id";
    public static final String NOTIFICATION_TABLE_TYPE = "notification_table_type";

    /**
     * Extra keys shared with TournamentStartingReceiver, which reads the id and name back from the
     * alarm broadcast.
     */
    public static final String TOURNAMENT_ID = "tournament_id";
    public static final String TOURNAMENT_NAME = "tournament_name";

    /**
     * These ids serve both as notification ids and as PendingIntent request codes; the
     * tournament-start id is also used as a base that each tournament id is added to.
     */
    private static final int PLAYER_TURN_CHANGE_NOTIFICATION_ID = 9001;
    public static final int TOURNAMENT_STARTING_NOTIFICATION_ID = 9999;

    public static final int FOREGROUND_NOTIFICATION_ID = 9002;
    public static final int KILL_ME_NOTIFICATION_ID = 9003;

    public static NotificationController getInstance(Context context) {
        if(notificationController == null) {
            notificationController = new NotificationController(context);
        }
        return notificationController;
    }

    private NotificationController(Context context) {
        ChannelManager.getInstance().applicationInit(context);
    }

    private NotificationManager getNotificationManger(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void handleLanguageChange(Context context) {
        ChannelManager.getInstance().languageChanged(context);
    }


    public void cancelScheduledTournamentNotification(Context context, int tournamentId, String tournamentName) {
        // A new PokerAlarmManager holds only the context and the system alarm service, so
        // cancelling works by rebuilding the matching intent and request code.
        PokerAlarmManager pokerAlarmManager = new PokerAlarmManager(context);
        pokerAlarmManager.cancelAlarm(tournamentId, tournamentName);
    }

    public void scheduleTournamentNotification(Context context, int tournamentId, String tournamentName, Date tournamentStartTime) {
        PokerAlarmManager pokerAlarmManager = new PokerAlarmManager(context);
        pokerAlarmManager.scheduleAlarm(tournamentId, tournamentName, tournamentStartTime);
    }


    @SuppressWarnings("ConstantConditions")
    public void createPlayerTurnChangeNotification(Context context, int tableId, int tableType, String playerName) {
        context = context.getApplicationContext();
        String channel_id = ChannelManager.getInstance().getChannelIdForPlayerTurnNotification();
        Intent notificationIntent = PokerActivityCreator.getIntent(context, LobbyActivity.class);
        notificationIntent.putExtra(NOTIFICATION_TABLE_ID, tableId);
        notificationIntent.putExtra(NOTIFICATION_TABLE_TYPE, tableType);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the latest table id and type. The fixed notification id 9001 replaces any
        // earlier turn notification, so only the newest turn is shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PLAYER_TURN_CHANGE_NOTIFICATION_ID, notificationIntent, getFlags());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle("AcmeCards")
                .setContentText(context.getResources().getString(R.string.player_turn_notification_text, playerName));
        getNotificationManger(context).notify(PLAYER_TURN_CHANGE_NOTIFICATION_ID, builder.build());
    }

    @SuppressWarnings("ConstantConditions")
    public void createTournamentStartingNotification(Context context, String tournamentName, int tournamentId) {
        context = context.getApplicationContext();
        String channel_id = ChannelManager.getInstance().getChannelIdForTournamentStartingNotification();
        Intent notificationIntent = PokerActivityCreator.getIntent(context, LobbyActivity.class);
        // All tournament notifications share request code 9999 and carry no extras, so tapping any
        // of them opens the lobby in the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, TOURNAMENT_STARTING_NOTIFICATION_ID, notificationIntent, getFlags());
        String notificationText = context.getResources().getString(R.string.tournament_starting_notification_text, tournamentName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle("AcmeCards")
                .setContentText(notificationText);
        // Adding the tournament id gives one notification per tournament: tournament 5 posts as
        // 10004 and tournament 6 as 10005, so two tournaments starting together do not replace
        // each other.
        getNotificationManger(context).notify(TOURNAMENT_STARTING_NOTIFICATION_ID + tournamentId, builder.build());
    }

    public void clearAllNotifications(Context context) {
        context = context.getApplicationContext();
        getNotificationManger(context).cancelAll();
    }

    public Notification getForegroundNotification(Context context) {
        context = context.getApplicationContext();
        String channel_id = ChannelManager.getInstance().getChannelIdForForegroundNotification();
        Resources resources = context.getResources();
        Intent notificationIntent = new Intent(context, LauncherActivity.class);
        Intent killIntent = new Intent(context, FlavorGameService.class);
        killIntent.setAction(FlavorGameService.LOCAL_KILL_APP_NOTIFICATION);
        // Separate request codes keep the tap intent and the kill action as distinct pending
        // intents; the kill action sends LOCAL_KILL_APP_NOTIFICATION to FlavorGameService.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, FOREGROUND_NOTIFICATION_ID, notificationIntent, getFlags());
        PendingIntent killPendingIntent = PendingIntent.getService(context, KILL_ME_NOTIFICATION_ID, killIntent, getFlags());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id);
        // Ongoing, so the user cannot swipe it away; the added kill action is how the user stops
        // the app from this notification.
        builder.setOngoing(true)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle("AcmeCards")
                .setContentText(resources.getString(R.string.foreground_notification_text, "AcmeCards"))
                .addAction(0, resources.getString(R.string.foreground_notification_action_kill), killPendingIntent);
        // Returned without posting; the caller decides when, and under which id, it is shown.
        return builder.build();
    }

    /**
     * From Android 12 (S) every PendingIntent must state its mutability, so FLAG_MUTABLE is added
     * there. FLAG_UPDATE_CURRENT makes a re-created pending intent with the same request code take
     * the new extras.
     */
    private int getFlags() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Schedules and cancels the per-tournament alarm that broadcasts to
     * TournamentStartingReceiver.
     */
    public static class PokerAlarmManager {
        private static final String TAG = PokerAlarmManager.class.getSimpleName();
        private final AlarmManager alarmManager;
        private final Context context;
        /**
         * The receiver checks this action and ignores broadcasts that carry any other action.
         */
        public static final String TOURNAMENT_STARTING_ACTION = "com.melsaro.smartchainpoker.com:TournamentStarting";

        private static final long MINUTE_IN_MILLIS = 60 * 1000;

        public PokerAlarmManager(Context context) {
            this.context = context;
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        /**
         * Below Android 12 exact alarms need no permission, so this reports true; from S on it
         * asks the system whether this app may schedule exact alarms.
         */
        public boolean isAllowedScheduling() {
            boolean isAllowed = true;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                isAllowed = alarmManager.canScheduleExactAlarms();
            }

            PokerLog.d(TAG, "isAllowedScheduling: " + isAllowed);
            return isAllowed;
        }

        private Intent getTournamentStartingIntent(int tournamentId, String tournamentName) {
            Intent intent = new Intent(context, TournamentStartingReceiver.class);
            intent.setAction(TOURNAMENT_STARTING_ACTION);
            intent.putExtra(TOURNAMENT_ID, tournamentId);
            intent.putExtra(TOURNAMENT_NAME, tournamentName);
            return intent;
        }

        /**
         * The tournament id is the request code, so each tournament has its own alarm. Android
         * matches pending intents by action, component and request code but not by extras, which
         * lets cancelAlarm find the scheduled one by rebuilding the intent.
         */
        private PendingIntent getTournamentStartingPendingIntent(Intent intent, int tournamentId) {
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(
                context,
                tournamentId,
                intent,
                flags
        );
    }

        public void cancelAlarm(int tournamentId, String tournamentName) {
            Intent intent = getTournamentStartingIntent(tournamentId, tournamentName);
            PendingIntent pendingIntent = getTournamentStartingPendingIntent(intent, tournamentId);
            if(pendingIntent != null) {
                // Cancelling both the pending intent and the alarm registration stops the
                // scheduled broadcast from being delivered.
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
                PokerLog.i(TAG, "Alarm canceled.");
            }
        }

        /**
         * Nothing is scheduled when exact alarms are not allowed, the start time is null, or the
         * reminder time has passed. For a start at 20:00:00 the reminder is 19:59:00: a call at
         * 19:59:30 returns early, a call at 19:58:00 schedules it. Scheduling the same tournament
         * id again replaces the earlier alarm, because the pending intent matches.
         */
        public void scheduleAlarm(int tournamentId, String tournamentName, Date tournamentStartTime) {
            if (isAllowedScheduling()) {
                if (tournamentStartTime == null) {
                    return;
                }
                long notificationTime = tournamentStartTime.getTime() - MINUTE_IN_MILLIS;
                if (System.currentTimeMillis() > notificationTime) {
                    return;
                }
                PokerLog.i(TAG, "Scheduling alarm at: " + TournamentUtil.millisToDateTime(notificationTime));
                Intent intent = getTournamentStartingIntent(tournamentId, tournamentName);
                PendingIntent pendingIntent = getTournamentStartingPendingIntent(intent, tournamentId);
                // setAlarmClock fires at the exact time even when the device is idle; the same
                // broadcast pending intent is also used as the alarm's show intent.
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(notificationTime, pendingIntent);
                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            }
        }

    }
}
