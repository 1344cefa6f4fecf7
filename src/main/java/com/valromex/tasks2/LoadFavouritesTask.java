/*
 * Loads every stored post on a background thread and hands the list to
 * FavouritesFragment.showItems on the main thread. The store is opened in the constructor, and
 * each instance is run once with execute.
 */
package com.valromex.tasks2;

import android.content.Context;
import android.os.AsyncTask;

import com.valromex.cache.ElementStore;
import com.valromex.fragments.FavouritesFragment;
import com.valromex.model.Post;

import java.util.ArrayList;
import java.util.List;

public class LoadFavouritesTask extends AsyncTask<Void, Void, List<Post>> {

    private ElementStore cache;
    private Context context;

    private FavouritesFragment fragment;
    private Boolean refresh;

    public LoadFavouritesTask(Context context, FavouritesFragment fragment, Boolean refresh) {
        this.fragment = fragment;
        this.context = context;
        this.refresh = refresh;
        this.cache = new ElementStore(context);
    }

    protected List<Post> loadFavourites(Void... urls) {
        // Runs on the worker thread, so the store read does not block the UI.
        return cache.getAll();
    }

    protected void showFavourites(List<Post> result) {
        // The cast requires the store to return an ArrayList, because showItems takes that
        // concrete type.
        fragment.showItems((ArrayList<Post>) result);
    }

    protected List<Post> doInBackground(Void... urls) {
        return loadFavourites(urls);
    }

    protected void onPostExecute(List<Post> result) {
        showFavourites(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
