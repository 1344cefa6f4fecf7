/*
 * Lists image posts with pull-to-refresh and paging, and marks which of them are already saved.
 * Loading starts in onCreate (when autoLoad is set) or on a pull, choosing ImagesFeedTask on a
 * fast connection and LocalImagesTask otherwise. The loaded posts reach showList, which installs
 * an ItemAdapter and a scroll listener that asks the adapter for the next page at the end of the
 * list. It then starts LoadSavedIdsTask, whose result comes back through markSaved to set each
 * image's saved flag.
 */
package com.valromex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valromex.R;
import com.valromex.activities.MainActivity;
import com.valromex.adapters.ItemAdapter;
import com.valromex.tasks2.LoadSavedIdsTask;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.tasks.ImagesFeedTask;
import com.valromex.tasks.LocalImagesTask;
import com.valromex.utils.DialogUtils;
import com.valromex.utils.NetworkUtils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ImagesFragment extends SherlockFragment implements OnRefreshListener {

    /**
     * Static and written by newInstance, so the value from the latest call applies to every
     * instance; onCreate reads it only on a fresh start.
     */
    public static Boolean autoLoad;
    public ListView listView;
    public PullToRefreshLayout pullToRefreshLayout;
    public TextView emptyView;
    ItemAdapter adapter;

    public static ImagesFragment newInstance(int num, Boolean autoloadhandled) {
        ImagesFragment f = new ImagesFragment();
        autoLoad = autoloadhandled;
        return f;
    }

    @Override
    public void onRefreshStarted(View view) {
        NetworkUtils networkUtils = new NetworkUtils();
        // Both a connection and a fast one are required; a slow connection falls back to local
        // images the same way no connection does.
        if (networkUtils.isConnected(getActivity()) && networkUtils.isConnectedToFastNetwork(getActivity())) {
            // The third argument is passed only on a pull refresh, not on the first load in
            // onCreate.
            ImagesFeedTask task = new ImagesFeedTask((MainActivity) getActivity(), this, true);
            task.execute();
        } else { // No fast network
            DialogUtils.showNoInternetDialog(getActivity());
            LocalImagesTask task = new LocalImagesTask((MainActivity) getActivity(), this);
            task.execute();
            // Notify PullToRefreshLayout that the refresh has finished
            pullToRefreshLayout.setRefreshComplete();
        }
    }

    public void showList(ArrayList<Post> items) {
        // Views are touched only while the fragment is attached; if it is not, a fresh feed task
        // is started instead of showing these items.
        if (isAdded()) {
            adapter = new ItemAdapter(this, R.layout.jokes_list, items, false, false);
            listView.setAdapter(adapter);
            // The listener is replaced on each call, so it always refers to the adapter built just
            // above.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // True once the last row is on screen, e.g. first 20 plus 5 visible equals 25
                    // in total; onScroll fires repeatedly while the list stays at the end, so each
                    // of those calls reaches loadNextPage.
                    if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                        //do load more
                        adapter.loadNextPage(getActivity());
                    }
                }
            });

            // Runs after the new adapter is set, so markSaved has rows to flag.
            LoadSavedIdsTask task = new LoadSavedIdsTask(getActivity(), this);
            task.execute();
        } else {
            ImagesFeedTask task = new ImagesFeedTask((MainActivity) getActivity(), this);
            task.execute();
        }
    }

    /**
     * The ids come from the store's saved list, and each image row's flag is set to true or false
     * from that list, so flags for posts removed from the store are cleared too. Non-image rows
     * are left as they are, and with no adapter yet the call does nothing.
     */
    public void markSaved(ArrayList<String> ids) {
        if (adapter != null) {

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).isImage()) {
                    ImagePost item = (ImagePost) adapter.getItem(i);
                    // A linear search per row, so the cost grows with rows times saved ids.
                    if (ids.contains(item.getId())) {
                        item.setSaved(true);
                    } else {
                        item.setSaved(false);
                    }
                }
            }
            // Redraws the rows so the new saved flags show.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("", "onActivityCreated");
        /// Restore last scroll position.
        if (listView != null) {
            if (savedInstanceState != null) {
                listView.setSelection(savedInstanceState.getInt("lastPos"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment is being recreated, so no automatic load runs in that
        // case.
        if (savedInstanceState == null && autoLoad) {
            NetworkUtils networkUtils = new NetworkUtils();
            if (networkUtils.isConnected(getActivity()) && networkUtils.isConnectedToFastNetwork(getActivity())) {
                ImagesFeedTask task = new ImagesFeedTask((MainActivity) getActivity(), this);
                task.execute();
            } else { // No fast network
                // The dialog is shown and the local load still runs, so the list is filled from
                // local data.
                DialogUtils.showNoInternetDialog(getActivity());
                LocalImagesTask task = new LocalImagesTask((MainActivity) getActivity(), this);
                task.execute();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.jokes_list, container, false);

        //Init permanent views
        listView = (ListView) view.findViewById(R.id.list_of_jokes);
        emptyView = (TextView) view.findViewById(R.id.textlistvacia);
        // Overrides the layout's empty text with the images-specific message.
        emptyView.setText(R.string.no_elements_images);

        // Now find the PullToRefreshLayout
        ViewGroup ptrLayout = (ViewGroup) view.findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        pullToRefreshLayout = new PullToRefreshLayout(getActivity());
        // Wires the pull gesture on listView to onRefreshStarted through this fragment's listener.
        ActionBarPullToRefresh.from(getSherlockActivity())
                .insertLayoutInto(ptrLayout)
                        // Mark the list as pullable
                .theseChildrenArePullable(listView)
                        // Set the OnRefreshListener
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(pullToRefreshLayout);

        // The cast relies on the library's default header transformer being in use; the header
        // text is drawn white on the orangetitle colour, with a white progress bar.
        DefaultHeaderTransformer headerTransformer = (DefaultHeaderTransformer) pullToRefreshLayout.getHeaderTransformer();
        ((TextView) headerTransformer.getHeaderView().findViewById(R.id.ptr_text)).setTextColor(Color.parseColor("#FFFFFF"));
        headerTransformer.getHeaderView().findViewById(R.id.ptr_text).setBackgroundColor(getResources().getColor(R.color.orangetitle));
        headerTransformer.setProgressBarColor(Color.parseColor("#FFFFFF"));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the top visible row for onActivityCreated; listView must exist when this is
        // called.
        outState.putInt("lastPos", listView.getFirstVisiblePosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws rows so saved flags changed since the last stop are shown.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refreshes only the saved marks on becoming visible; the post list itself is not
            // reloaded.
            LoadSavedIdsTask task = new LoadSavedIdsTask(getActivity(), this);
            task.execute();
        }
    }
}
