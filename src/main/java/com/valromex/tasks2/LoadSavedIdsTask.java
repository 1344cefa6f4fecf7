/*
 * Reads the saved ids from the store in the background and delivers them to either the images or
 * the jokes fragment. The constructor that is used decides the target: only the jokes constructor
 * sets isJokes, and applySavedIds calls markSaved on the matching fragment.
 */
package com.valromex.tasks2;

import android.content.Context;
import android.os.AsyncTask;

import com.valromex.cache.ElementStore;
import com.valromex.fragments.ImagesFragment;
import com.valromex.fragments.JokesFragment;

import java.util.ArrayList;
import java.util.List;

public class LoadSavedIdsTask extends AsyncTask<Void, Void, List<String>> {

    private ImagesFragment imagesFragment;
    private ElementStore cache;
    private Context context;
    /**
     * False by default, so the images constructor leaves it false and results go to
     * imagesFragment.
     */
    private boolean isJokes = false;
    private JokesFragment jokesFragment;

    public LoadSavedIdsTask(Context context, ImagesFragment fragment) {
        this.imagesFragment = fragment;
        this.context = context;
        this.cache = new ElementStore(context);
    }

    public LoadSavedIdsTask(Context context, JokesFragment fragment) {
        this.isJokes = true;
        this.jokesFragment = fragment;
        this.context = context;
        this.cache = new ElementStore(context);
    }

    protected List<String> loadSavedIds(Void... urls) {
        // The store's getUrls list is what the fragments compare against each post's getId.
        return cache.getUrls();
    }

    protected void applySavedIds(List<String> result) {
        if (isJokes) {
            // The cast requires the store to return an ArrayList, matching the markSaved parameter
            // type.
            jokesFragment.markSaved((ArrayList<String>) result);
        } else {
            imagesFragment.markSaved((ArrayList<String>) result);
        }
    }

    protected List<String> doInBackground(Void... urls) {
        return loadSavedIds(urls);
    }

    protected void onPostExecute(List<String> result) {
        applySavedIds(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
