/*
 * Creates the app's three notification channels and supplies their fixed ids to the code that
 * posts notifications. One shared instance is used. applicationInit runs again on a language
 * change so the existing channels pick up the localized names.
 */
package com.melsaro.mobilepoker.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.melsaro.mobilepoker.R;

public class ChannelManager {

    private static final ChannelManager channelManager = new ChannelManager();

    public static ChannelManager getInstance() {
        return channelManager;
    }

    public void applicationInit(Context context) {
        // Channels exist only from API 26; earlier versions post notifications without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // High importance lets turn and tournament notifications show as heads-up alerts, while
        // the foreground service's ongoing notification stays low and quiet.
        manager.createNotificationChannel(new NotificationChannel(getChannelIdForPlayerTurnNotification(), context.getString(R.string.channel_player_turn), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(getChannelIdForTournamentStartingNotification(), context.getString(R.string.channel_tournament_starting), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(getChannelIdForForegroundNotification(), context.getString(R.string.channel_foreground), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Creating an existing channel again renames it, so the names follow the new locale.
     */
    public void languageChanged(Context context) {
        applicationInit(context);
    }

    /**
     * The system stores each channel, and the user's settings for it, under its id. Changing an id
     * creates a new channel instead of renaming the old one.
     */
    public String getChannelIdForPlayerTurnNotification() {
        return "player_turn";
    }

    public String getChannelIdForTournamentStartingNotification() {
        return "tournament_starting";
    }

    public String getChannelIdForForegroundNotification() {
        return "foreground";
    }
}
