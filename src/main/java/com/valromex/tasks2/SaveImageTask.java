/*
 * Saves a post to the store, first writing its bitmap to app-specific external storage when one is
 * given. onPreExecute shows a non-cancelable progress dialog; the background step saves the PNG,
 * points the post's url at it, and then starts a PageLoadTask with this task and the post id.
 * finishSave adds the post to the store with any html and closes the dialog, so the store write
 * and the end of the dialog depend on finishSave being called, not on this task's own completion.
 */
package com.valromex.tasks2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.valromex.R;
import com.valromex.cache.ElementStore;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.tasks.PageLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {

    private Post post;
    private ElementStore cache;
    private Context context;
    private ProgressDialog progressDialog;
    private Bitmap bitmap;
    /**
     * Set by the constructor that is used; only a true value leads to a file being written.
     */
    private boolean hasBitmap;

    public SaveImageTask(Context context, Post post) {
        this.post = post;
        this.cache = new ElementStore(context);
        this.context = context;
        this.hasBitmap = false;
    }

    public SaveImageTask(Context context, Post post, Bitmap bitmap) {
        this.post = post;
        this.cache = new ElementStore(context);
        this.context = context;
        this.bitmap = bitmap;
        this.hasBitmap = true;
    }

    public File saveBitmap(Bitmap bitmap, String filename) throws IOException {
        File file = null;
        // Without mounted media no file is written and null is returned, so the post keeps its
        // previous url.
        if (isSdCardMounted()) {
            FileOutputStream out = null;
            try {
                // Files go in the app's own pictures directory, and a file with the same name is
                // overwritten.
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
                out = new FileOutputStream(file);
                // PNG is lossless, so the 100 quality setting does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // Removes a partly written file before passing the error on, so no broken image is
                // left behind.
                file.delete();
                throw e;
            } finally {
                if (out != null) {
                    // Closing in finally releases the stream on both the success and the failure
                    // path.
                    out.close();
                }
            }
        } else {
            Log.v("", "no sdcard");
        }
        return file;
    }

    protected Void saveInBackground(Void... urls) {
        if (hasBitmap) {
            // The cast assumes that a task built with a bitmap was given an ImagePost.
            ImagePost imagePost = (ImagePost) post;
            try {
                // The file name is the post's id with every "/" and "." removed, e.g. "a.es/view/1"
                // becomes "aesview1", with no extension, so posts sharing a picture keep their own
                // files. The url keeps the file as "file:///" plus its path, the prefix that
                // RemoveFavouriteTask strips.
                File file = saveBitmap(bitmap, imagePost.getId().replace("/", "").replace(".", ""));
                if (file != null) {
                    imagePost.setUrl("file:///" + file.getAbsolutePath());
                }
            } catch (Exception e) {
                // A failed write is only logged; the page load below still runs and the post can
                // still be stored, without a local url.
                e.printStackTrace();
            }
        }

        // Started on every save, with or without a bitmap; the task receives this object so that
        // it can reach finishSave.
        PageLoadTask pageLoadTask = new PageLoadTask(this, post.getId());
        pageLoadTask.execute();

        return null;
    }

    public void finishSave(String html) {
        // A null html leaves any existing saved html unchanged.
        if (html != null) {
            post.setSavedHtml(html);
        }
        // The post is added whether or not html arrived, so it is stored even if the page could
        // not be loaded.
        cache.add(post);
        // The dialog exists only once onPreExecute has run.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Nothing happens here, so the dialog stays open until finishSave dismisses it.
     */
    protected void onDone(Void result) {
    }

    public boolean isSdCardMounted() {
        // We can read and write on the media
        String state = Environment.getExternalStorageState();
        // Only full read-write mounting counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    protected Void doInBackground(Void... urls) {
        return saveInBackground(urls);
    }

    protected void onPostExecute(Void result) {
        onDone(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.pd_fav));
        // Non-cancelable, so the user has to wait until finishSave closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
