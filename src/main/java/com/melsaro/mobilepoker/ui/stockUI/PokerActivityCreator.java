/*
 * Builds intents that open an activity in a new task and, if the activity already runs there,
 * clear every activity above it.
 */
package com.melsaro.mobilepoker.ui.stockUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PokerActivityCreator {
  /** New task, so that a context outside an activity (notifications) can start it too. */
  public static Intent getIntent(Context context, Class<? extends Activity> activityClass) {
    return new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }
}
