// Replacement for ActionBar-PullToRefresh (not served by any registry): puts a PullToRefreshLayout
// around a group's children and hands it the pullable views and the listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	/**
	 * The activity is ignored here; the library keeps it so it can attach the refresh header to
	 * that activity's window.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private ViewGroup group;
		private View[] pullableViews;
		private OnRefreshListener listener;

		public SetupWizard insertLayoutInto(ViewGroup group) {
			this.group = group;
			return this;
		}

		public SetupWizard theseChildrenArePullable(View... views) {
			this.pullableViews = views;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			while (group.getChildCount() > 0) {
				View child = group.getChildAt(0);
				group.removeViewAt(0);
				layout.addView(child, layout.getChildCount() - 1);
			}
			group.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setPullable(pullableViews, listener);
		}
	}
}
