/*
 * Robolectric tests of NotificationController, the tournament alarm receiver, the game service's
 * kill action and the channel names. Results are read from the shadow notification and alarm
 * managers. The controller is a singleton taken from the application, and each test checks only
 * the notifications, alarms, logs or channels that its own calls produce.
 */
package com.melsaro.mobilepoker.notification;

import static com.melsaro.mobilepoker.notification.NotificationController.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.melsaro.mobilepoker.receiver.TournamentStartingReceiver;
import com.melsaro.mobilepoker.service.FlavorGameService;
import com.melsaro.mobilepoker.ui.lobby.LobbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
  private final Application context = RuntimeEnvironment.getApplication();
  private final NotificationController controller = NotificationController.getInstance(context);
  private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
  private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

  private String text(int id) {
    return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  @Test
  public void playerTurnOpensTheLobbyAtItsTableAndReplacesTheLastTurn() {
    // Two turns in a row leave one notification, because both use id 9001. The later one carries
    // the second table's id and type in the intent that opens the lobby.
    controller.createPlayerTurnChangeNotification(context, 3, 1, "Bob");
    controller.createPlayerTurnChangeNotification(context, 7, 2, "Ann");
    assertEquals(1, notifications.size());
    assertEquals("Ann, it is your turn", text(9001));
    Intent intent = shadowOf(notifications.getNotification(9001).contentIntent).getSavedIntent();
    assertEquals(LobbyActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(7, intent.getIntExtra(NOTIFICATION_TABLE_ID, 0));
    assertEquals(2, intent.getIntExtra(NOTIFICATION_TABLE_TYPE, 0));
  }

  @Test
  public void tournamentReminderFiresAMinuteBeforeStart() {
    // Exact alarms must be permitted, or no reminder is scheduled, as the next test shows.
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    long start = System.currentTimeMillis() + 10 * 60_000;
    controller.scheduleTournamentNotification(context, 12, "Sunday", new Date(start));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    // With the start ten minutes away, the alarm is set 60000 ms before the start.
    assertEquals(start - 60_000, alarm.getTriggerAtMs());
    alarms.fireAlarm(alarm);
    shadowOf(Looper.getMainLooper()).idle();
    // Firing the alarm posts the notification; its id is 9999 plus the tournament id, here 10011.
    assertEquals("Tournament Sunday is starting", text(9999 + 12));
  }

  @Test
  public void noReminderTooLateOrWithoutExactAlarmsAndCancelRemovesIt() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    long now = System.currentTimeMillis();
    // With the start thirty seconds away, one minute before it is already past, so nothing is
    // scheduled.
    controller.scheduleTournamentNotification(context, 1, "Soon", new Date(now + 30_000));
    ShadowAlarmManager.setCanScheduleExactAlarms(false);
    // With exact alarms denied, nothing is scheduled either.
    controller.scheduleTournamentNotification(context, 2, "Denied", new Date(now + 600_000));
    assertNull(alarms.peekNextScheduledAlarm());
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    controller.scheduleTournamentNotification(context, 3, "Later", new Date(now + 600_000));
    // Cancel takes the same id and name as the scheduling call, and afterwards no alarm is left.
    controller.cancelScheduledTournamentNotification(context, 3, "Later");
    assertNull(alarms.peekNextScheduledAlarm());
  }

  @Test
  public void receiverRecordsMissingExtrasAndIgnoresOtherActions() {
    Intent alarm = new Intent(PokerAlarmManager.TOURNAMENT_STARTING_ACTION);
    TournamentStartingReceiver receiver = new TournamentStartingReceiver();
    // Three intents: one lacks the name, one lacks the id, and one has a different action. None of
    // them posts a notification, and only the two with missing extras are logged.
    receiver.onReceive(context, new Intent(alarm).putExtra(TOURNAMENT_ID, 5));
    receiver.onReceive(context, new Intent(alarm).putExtra(TOURNAMENT_NAME, "Sunday"));
    receiver.onReceive(context, new Intent("other").putExtra(TOURNAMENT_ID, 5).putExtra(TOURNAMENT_NAME, "Sunday"));
    assertEquals(0, notifications.size());
    assertEquals(2, ShadowLog.getLogsForTag("FirebaseCrashlytics").size());
  }

  @Test
  public void killActionOfTheGameServiceClearsAllAndEndsTheApp() {
    ServiceController<FlavorGameService> service = Robolectric.buildService(FlavorGameService.class).create().startCommand(0, 1);
    controller.createTournamentStartingNotification(context, "Sunday", 12);
    // The kill intent is the first action of the service's foreground notification, so the test
    // takes it from there instead of building it.
    Intent kill = shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
    service.withIntent(kill).startCommand(0, 2);
    // The service stops itself and the shadow process records the kill. The tournament
    // notification is gone as well.
    assertTrue(shadowOf(service.get()).isStoppedBySelf() && ShadowProcess.wasKilled(Process.myPid()));
    assertEquals(0, notifications.size());
  }

  @Test
  public void languageChangeRenamesTheChannels() {
    // Switching the resources to German before the language change makes the recreated channel
    // carry the German name.
    RuntimeEnvironment.setQualifiers("de");
    controller.handleLanguageChange(context);
    String channel = ChannelManager.getInstance().getChannelIdForTournamentStartingNotification();
    assertEquals("Turnier beginnt", context.getSystemService(NotificationManager.class).getNotificationChannel(channel).getName().toString());
  }
}
