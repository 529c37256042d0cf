/* Stand-in for the markupartist PullToRefreshListView widget (not available here): just enough for the app's code to compile and run; a plain ListView with a "Loading..." header row and a simple pull-down gesture. */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_THRESHOLD_DP = 50f;

    private OnRefreshListener onRefreshListener;
    private TextView loadingText;
    private float pullThresholdPx;
    private boolean tracking;
    private float startY;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The library's widget builds its header from an arrow image, a progress bar and a label that
     * switches between pull and release texts; this stub's header holds only a hidden "Loading..."
     * text, which touch release or prepareForRefresh makes visible.
     */
    private void init(Context context) {
        pullThresholdPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PULL_THRESHOLD_DP, context.getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, context.getResources().getDisplayMetrics());

        // The container stays in the list; only the inner text is toggled, so hidden it has no height.
        FrameLayout header = new FrameLayout(context);
        header.setLayoutParams(new ListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingText = new TextView(context);
        loadingText.setText("Loading...");
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setPadding(padding, padding, padding, padding);
        loadingText.setVisibility(View.GONE);
        header.addView(loadingText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Shows the "Loading..." header row at the top of the list. */
    public void prepareForRefresh() {
        loadingText.setVisibility(View.VISIBLE);
    }

    /** Hides the "Loading..." header row again. */
    public void onRefreshComplete() {
        loadingText.setVisibility(View.GONE);
    }

    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && ev.getY() - startY > pullThresholdPx) {
                    tracking = false;
                    prepareForRefresh();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
