/*
 * Callback receiving the row position whose load-more button was tapped.
 */
package com.selrotix.hooha.ui.adapter;

public interface OnLoadMoreListener
{
    void onLoadMore(int position);
}
