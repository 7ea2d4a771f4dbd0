/*
 * Receives the tournament alarm broadcast. When the action matches and the broadcast carries both
 * a tournament name and an id, it posts the tournament-starting notification through
 * NotificationController. Any exception, including those thrown for missing extras, is recorded to
 * Firebase Crashlytics and does not leave onReceive.
 */
package com.melsaro.mobilepoker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melsaro.mobilepoker.notification.NotificationController;

public class TournamentStartingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null || intent == null) {
                return;
            }
            if (!intent.getAction().equals(NotificationController.PokerAlarmManager.TOURNAMENT_STARTING_ACTION)) {
                return;
            }
            if (intent.getStringExtra(NotificationController.TOURNAMENT_NAME) == null) {
                throw new IllegalStateException("Please provide tournament name!");
            }
            // Minus one is the default when the id extra is absent, so it marks a missing id; a
            // tournament whose real id is -1 is rejected too.
            if (intent.getIntExtra(NotificationController.TOURNAMENT_ID, -1) == -1) {
                throw new IllegalStateException("Please provide tournament id!");
            }
            String tournamentName = intent.getStringExtra(NotificationController.TOURNAMENT_NAME);
            int tournamentId = intent.getIntExtra(NotificationController.TOURNAMENT_ID, -1);
            NotificationController notificationController = NotificationController.getInstance(context);
            notificationController.createTournamentStartingNotification(context, tournamentName, tournamentId);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
