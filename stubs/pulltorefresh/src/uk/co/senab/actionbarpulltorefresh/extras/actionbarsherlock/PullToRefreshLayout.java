// Replacement for ActionBar-PullToRefresh (not served by any registry): a downward drag past a
// threshold on a pullable view that is at its top shows the header and starts one refresh.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.R;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
	private final DefaultHeaderTransformer headerTransformer;
	private final float threshold;
	private View[] pullableViews = new View[0];
	private OnRefreshListener listener;
	private View pulledView;
	private float startY;
	private boolean refreshing;

	public PullToRefreshLayout(Context context) {
		super(context);
		View header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		addView(header);
		headerTransformer = new DefaultHeaderTransformer(header);
		// Fixed at 64 dp; the library measures the pull as a share of the pulled view's height,
		// half by default.
		threshold = 64 * getResources().getDisplayMetrics().density;
	}

	public void setPullable(View[] views, OnRefreshListener listener) {
		this.pullableViews = views;
		this.listener = listener;
	}

	public DefaultHeaderTransformer getHeaderTransformer() {
		return headerTransformer;
	}

	public void setRefreshComplete() {
		refreshing = false;
		headerTransformer.getHeaderView().setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulledView = null;
			for (View view : pullableViews) {
				if (!refreshing && view.isShown() && !view.canScrollVertically(-1)) {
					pulledView = view;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulledView != null && event.getY() - startY > threshold) {
				refreshing = true;
				headerTransformer.getHeaderView().setVisibility(View.VISIBLE);
				View view = pulledView;
				pulledView = null;
				listener.onRefreshStarted(view);
			}
			break;
		}
		// Every event still goes to the children; the library intercepts them once a pull starts.
		return super.dispatchTouchEvent(event);
	}
}
