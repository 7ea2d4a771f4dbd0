/*
 * Base activity that gives subclasses one way to show a dialog fragment by its class.
 */
package com.melsaro.mobilepoker.ui.stockUI;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class StockActivity extends FragmentActivity {
  public <T extends DialogFragment> void showPokerDialog(Class<T> dialogClass, Bundle bundle) {
    // The dialog is built through the fragment factory, the same path the system uses to recreate
    // it. Its simple class name serves as the tag.
    DialogFragment dialog = (DialogFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), dialogClass.getName());
    dialog.setArguments(bundle);
    dialog.show(getSupportFragmentManager(), dialogClass.getSimpleName());
  }
}
