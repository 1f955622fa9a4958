package com.selrotix.hooha.ui;

import android.view.View;

/**
 * interface that exposes show and hide for info, warn and progress messages, doesn't
 * enforce where the views are shown.
 */
public interface MessageView {

    /**
     * Show an info message.
     *
     * @param message to show
     */
    void showInfo(String message);

    /**
     * Show an info message that runs onClick when tapped.
     */
    void showInfoAction(String message, View.OnClickListener onClick);

    /**
     * Remove any info or warning messages still shown.
     */
    void dismissCroutons();

    /**
     * Show a warning message.
     *
     * @param message to show
     */
    void showWarning(String message);

    void hideProgress();

    void showProgress(String message);

    /**
     * Activity already provides this and runOnUiThread, so callers holding only a MessageView can
     * close the screen or post to the UI thread.
     */
    void finish();

    void runOnUiThread(Runnable action);

}
