// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (library not served by any registry).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * FrameLayout around a list. Pulling the list down while it is at its top starts a refresh: a
 * progress bar shows at the top and the listener's onRefreshStarted runs. setRefreshComplete ends
 * it. A disabled layout ignores pulls.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final float PULL_DISTANCE_DP = 64;

    private final ProgressBar progressBar;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last so it is drawn over the list.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refreshing state without telling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * Watches every gesture before the list gets it, since the list keeps the gesture once it
     * scrolls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled() && listener != null && !refreshing && getChildCount() > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    pulling = !getChildAt(0).canScrollVertically(-1);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A fixed 64 dp pull starts the refresh, whereas the library measures the
                    // needed pull as a share of the pulled view's height.
                    float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    if (pulling && ev.getY() - downY > distance) {
                        pulling = false;
                        setRefreshing(true);
                        listener.onRefreshStarted(getChildAt(0));
                    }
                    break;
                default:
                    pulling = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
