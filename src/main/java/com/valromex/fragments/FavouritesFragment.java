/*
 * Shows the saved posts as a list, or a text message when there are none. Whenever the fragment
 * becomes visible, setUserVisibleHint starts a LoadFavouritesTask, which reads the store in the
 * background and hands the result back to showItems. onCreateView must have run before showItems
 * is called, because showItems uses the list and empty views it finds. The first visible row is
 * kept across recreation under the "lastPos" bundle key.
 */
package com.valromex.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valromex.R;
import com.valromex.adapters.FavouritesAdapter;
import com.valromex.tasks2.LoadFavouritesTask;
import com.valromex.model.Post;

import java.util.ArrayList;

public class FavouritesFragment extends SherlockFragment {
    public ListView listView;
    /**
     * Static, so each newInstance call overwrites it for every instance of this class; the int
     * argument is not stored.
     */
    public static Boolean autoLoad;
    private TextView emptyView;
    private FavouritesAdapter adapter;

    public static FavouritesFragment newInstance(int num, Boolean autoloadhandled) {
        FavouritesFragment f = new FavouritesFragment();
        autoLoad = autoloadhandled;
        return f;
    }

    public void showItems(ArrayList<Post> items) {
        // A new adapter is built on every call, so the rows from the previous load are replaced,
        // not merged.
        adapter = new FavouritesAdapter(this, R.layout.jokes_list, items);
        listView.setAdapter(adapter);
        // Null and empty lists are treated the same: the list is hidden and the empty-state text
        // is shown instead.
        if (items == null || items.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The typeface is read from assets on every empty result, not cached between calls.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
            emptyView.setTypeface(typeface);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("", "onActivityCreated");
        /// Restore last scroll position.
        if (listView != null) {
            if (savedInstanceState != null) {
                // Restores the value written by onSaveInstanceState; onCreateView runs before this
                // callback, so listView is already set whenever a view was made.
                listView.setSelection(savedInstanceState.getInt("lastPos"));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // With no container there is no view, and listView stays null, which the null check in
            // onActivityCreated allows for.
            return null;
        }

        View view = inflater.inflate(R.layout.jokes_list, container, false);

        //Init permanent views
        listView = (ListView) view.findViewById(R.id.list_of_jokes);
        emptyView = (TextView) view.findViewById(R.id.textlistvacia);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the index of the top visible row, e.g. 12 when rows 12 to 18 are on screen, so
        // that scrolling can be restored later.
        outState.putInt("lastPos", listView.getFirstVisiblePosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the existing rows without reloading them.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The task reads the store off the main thread and calls showItems on completion, so
            // each time the fragment becomes visible the list is rebuilt.
            LoadFavouritesTask task = new LoadFavouritesTask(getActivity(), this, true);
            task.execute();
        }
    }
}
