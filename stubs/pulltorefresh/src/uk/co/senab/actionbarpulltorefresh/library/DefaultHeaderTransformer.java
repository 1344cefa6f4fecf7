// Replacement for ActionBar-PullToRefresh (not served by any registry): the header shown while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

public class DefaultHeaderTransformer {
	private final View headerView;

	public DefaultHeaderTransformer(View headerView) {
		this.headerView = headerView;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setProgressBarColor(int color) {
		ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.ptr_progress);
		progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
}
