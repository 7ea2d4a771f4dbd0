/*
 * Dispatch is asynchronous: an answer arrives after the current main-thread work, and goes to
 * whatever callback is registered at that moment.
 */
package com.melsaro.mobilepoker.ui.service.controlers;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Base of the controllers: runs a request and hands its answer to the registered callback on the
 * main thread.
 */
public class DefaultController<T> {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private T callback;

  public void register(T callback) {
    this.callback = callback;
  }

  public void checkIfUserIsLoggedIn() {
    handleCheckIfUserIsLoggedIn();
  }

  /**
   * Empty hook; unless a subclass overrides it, checkIfUserIsLoggedIn dispatches nothing.
   */
  protected void handleCheckIfUserIsLoggedIn() {
  }

  protected void dispatchData(Consumer<T> consumer) {
    handler.post(() -> {
      if (callback != null) {
        consumer.accept(callback);
      }
    });
  }
}
