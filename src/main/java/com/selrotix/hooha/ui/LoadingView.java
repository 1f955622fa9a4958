package com.selrotix.hooha.ui;

/**
 * interface for views with loading, error and empty state.
 */
public interface LoadingView extends MessageView {

    /**
     * Paired with hideLoading.
     */
    void showLoading();

    void hideLoading();

    void showEmptyState();

    void showError();

    void refresh();

}
