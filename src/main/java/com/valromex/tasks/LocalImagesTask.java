/*
 * Reads the cached image posts on a background thread, reverses them to match the order used after
 * a network load, and shows them in the images fragment without any network access.
 */
package com.valromex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valromex.activities.MainActivity;
import com.valromex.cache.ImageCache;
import com.valromex.fragments.ImagesFragment;
import com.valromex.model.Post;

import java.util.ArrayList;
import java.util.Collections;

public class LocalImagesTask extends AsyncTask<Void,Void,ArrayList<Post>>{

	private Context context;
	private MainActivity activity;
	private ImagesFragment fragment;
	
    public LocalImagesTask(MainActivity activity, ImagesFragment fragment){
    	this.context = activity;
    	this.fragment = fragment;
    	this.activity = activity;
    }
    
    protected ArrayList<Post> loadLocalImages(Void ... params) {
    	Log.v("","localimages");
        // Reads only the cache, so the list is whatever the last fresh image load stored.
        ArrayList<Post> result = new ImageCache(context).getImages();
		Collections.reverse(result);
        
        return result;
    }

    protected void showImages(ArrayList<Post> result) {
    	// Runs on the UI thread after the cache read; no empty-list handling happens here.
    	fragment.showList(result);
    }

    @Override
    protected ArrayList<Post> doInBackground(Void... params) {
        return loadLocalImages(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Post> result) {
        showImages(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
}
