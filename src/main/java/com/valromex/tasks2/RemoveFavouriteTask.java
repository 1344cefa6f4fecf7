/*
 * Removes one saved post from the store on a background thread and, for an image post with a url,
 * deletes its local file. When the work is done, the adapter passed in is told to reload on the
 * main thread.
 */
package com.valromex.tasks2;

import android.content.Context;
import android.os.AsyncTask;

import com.valromex.adapters.FavouritesAdapter;
import com.valromex.cache.ElementStore;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;

import java.io.File;

public class RemoveFavouriteTask extends AsyncTask<Void, Void, Void> {

    private Post post;
    private ElementStore cache;
    private Context context;
    private FavouritesAdapter callback;

    public RemoveFavouriteTask(Context context, Post post, FavouritesAdapter callback) {
        this.post = post;
        this.cache = new ElementStore(context);
        this.context = context;
        this.callback = callback;
    }

    private void deleteFile(String filePath) {
        // Strip the URI prefix to get the file system path
        File file = new File(filePath.substring(8, filePath.length()));
        if (file.exists()) {
            // A file that is already gone is ignored rather than treated as an error.
            file.delete();
        }
    }

    protected Void removeFavourite(Void... urls) {
        // The store entry is removed first, so it is gone even if there is no file to delete.
        cache.remove(post.getId());
        if (post.isImage()) {
            ImagePost item = (ImagePost) post;
            // Image posts saved without a bitmap have no url, so there is nothing to delete for
            // them.
            if (item.getUrl() != null) {
                deleteFile(item.getUrl());
            }
        }
        return null;
    }

    protected void finish(Void result) {
        // Runs on the main thread after removal, letting the adapter rebuild from the store.
        callback.reload();
    }

    protected Void doInBackground(Void... urls) {
        return removeFavourite(urls);
    }

    protected void onPostExecute(Void result) {
        finish(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
