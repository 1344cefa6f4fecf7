/*
 * Reads the cached joke posts on a background thread and shows them unchanged in the jokes
 * fragment, with no network access and no reordering.
 */
package com.valromex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valromex.activities.MainActivity;
import com.valromex.cache.TextCache;
import com.valromex.fragments.JokesFragment;
import com.valromex.model.Post;

import java.util.ArrayList;

public class LocalJokesTask extends AsyncTask<Void,Void,ArrayList<Post>>{
    
	private Context context;
	private JokesFragment fragment;
	private MainActivity activity;

    public LocalJokesTask(MainActivity activity, JokesFragment fragment){
    	this.context = activity;
    	this.fragment = fragment;
    	this.activity = activity;
    }

    protected ArrayList<Post> loadLocalJokes(Void ... params) {
    	Log.v("","localjokes");
        // Holds whatever the last successful fresh jokes load stored, in cache order.
        ArrayList<Post> result = new TextCache(context).getTexts();
        
        return result;
    }

    protected void showJokes(ArrayList<Post> result) {
    	// Called on the UI thread; the list goes to the fragment as is, even when empty.
    	fragment.showList(result);
    }

    @Override
    protected ArrayList<Post> doInBackground(Void... params) {
        return loadLocalJokes(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Post> result) {
        showJokes(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
}
