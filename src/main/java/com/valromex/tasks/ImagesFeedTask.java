/*
 * Downloads the image RSS feed in the background and shows the resulting posts in the images
 * fragment. A fresh load replaces the ImageCache with the new items and falls back to the cached
 * images when nothing arrives. A paged load appends the page number to the feed URL and adds the
 * items to the existing adapter without touching the cache. The task shares flags on MainActivity
 * with the jokes task. imagesLoading and jokesLoading decide when menu item 0 reappears,
 * newContent keeps a second progress dialog from opening, and the static notifLoading closes the
 * activity's own dialog.
 */
package com.valromex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.valromex.R;
import com.valromex.adapters.ItemAdapter;
import com.valromex.activities.MainActivity;
import com.valromex.cache.ImageCache;
import com.valromex.fragments.ImagesFragment;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.utils.DialogUtils;
import com.valromex.utils.FeedConfig;
import com.valromex.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.mcsoxford.rss.RSSConfig;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class ImagesFeedTask extends AsyncTask<Void,Void,ArrayList<Post>>{

	/**
	 * Created only by non-silent fresh loads in onPreExecute and dismissed at the end of
	 * showImages; it stays null otherwise.
	 */
	private ProgressDialog progressDialog;
    /**
     * Images read back from the cache after the download, used as the fallback list when the
     * download yields nothing.
     */
    private ArrayList<Post> images; 
	private Context context;
    /**
     * Set in the background when the feed could not be loaded, then read on the UI thread to
     * decide about the connection-problem dialog.
     */
    private Boolean feedFailed = false;
    private Boolean silent = false;
	/**
	 * True only for the page-load constructor; it selects between appending to the adapter and
	 * replacing the fragment's list.
	 */
	private Boolean paged;
	private MainActivity activity;
	private ImagesFragment fragment;
	private ItemAdapter adapter;
	private int page;
	
	//Init for fresh load
    public ImagesFeedTask(MainActivity activity, ImagesFragment fragment){
    	// The activity doubles as the Context; adapter and page stay unset, which is fine because
    	// fresh loads never use them.
    	this.context = activity;
    	paged = false;
    	this.fragment = fragment;
    	this.activity = activity;
    }
    
    //Init for fresh load
    public ImagesFeedTask(MainActivity activity, ImagesFragment fragment, Boolean silent){
    	this.context = activity;
    	paged = false;
    	this.fragment = fragment;
    	this.activity = activity;
    	this.silent = silent;
    }
    
    //Init for page load
    public ImagesFeedTask(ImagesFragment fragment, ItemAdapter adapter, int page){
    	// Context comes from the fragment's activity, while the activity field stays null;
    	// onPreExecute skips all activity work for paged loads, and showImages checks activity for
    	// null before the notification step.
    	this.context = fragment.getActivity();
    	this.fragment = fragment;
    	paged = true;
    	this.adapter = adapter;
    	this.page = page;
    }
    
    protected ArrayList<Post> fetchImages(Void ... params) {
    	Log.v("","downloadimages");
        ArrayList<Post> result = new ArrayList<Post>();
        HttpClient httpClient = new DefaultHttpClient();
	    RSSConfig config = new RSSConfig();
	    HttpParams httpParameters = httpClient.getParams();

	    // Connect and read timeouts are both 4500 ms, so a stalled server ends the attempt instead
	    // of hanging the task.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 4500);  
	    HttpConnectionParams.setSoTimeout(httpParameters, 4500);
	    RSSReader reader = new RSSReader(httpClient,config);
	    FeedConfig feedConfig = new FeedConfig(context);
        String feedUrl = feedConfig.getFeedImage();
        if(paged){
        	// For example, page 3 requests the image feed URL, then the feed parameter, then "3".
        	feedUrl = feedUrl + feedConfig.getFeedParam() + page;
        }
        
        RSSFeed feed = null;
		// Any failure is swallowed and leaves feed null, which becomes feedFailed below.
		try {
			feed = reader.load(feedUrl); 
		}catch(Exception e){
		}
		
		ImageCache imageCache = new ImageCache(context);
		// The cache is cleared only when a fresh load actually got a feed, so a failed fetch keeps
		// the previous images available as the fallback.
		if(!paged && feed != null)
			imageCache.clearCache();
		
		if(feed != null){
        	for (RSSItem item : feed.getItems()) {
	            ImagePost imagePost = new ImagePost();
	            imagePost.setImagePath(item.getMedia());
	            imagePost.setTitle(item.getTitle());
	            imagePost.setId(item.getLink().toString());
	            imagePost.setDescription(item.getCompartir());
	            result.add(imagePost);
	            
	            // Only fresh-load items are cached; paged items are shown but never stored.
	            if(!paged)
	            	imageCache.addImage(imagePost);
        	}
        }else
        	feedFailed = true;
		   
		reader.close();
		try{
			// If getImages throws, images keeps this empty list, and the catch adds one error
			// placeholder to it so the fallback is not empty.
			images = new ArrayList<Post>();
			images = new ImageCache(context).getImages();
			// Reversed the same way as in LocalImagesTask, so cached images appear in the same
			// order from both paths.
			Collections.reverse(images);
		}catch(Exception e){
			ImagePost errorImage = new ImagePost();
    		errorImage.setImagePath("");
    		errorImage.setTitle("Error de conexión. Prueba en minutos");
    		errorImage.setId("");
    		errorImage.setDescription("");
			images.add(errorImage);
		}
        // Holds only freshly downloaded posts, so it is empty whenever the feed failed.
        return result;
    }

    /**
     * Runs on the UI thread with the list from fetchImages.
     */
    protected void showImages(ArrayList<Post> result) {
    	
    	//Notification is visible
    	if(activity != null && MainActivity.notifLoading){
    		// A load started from a notification uses the activity's dialog; clearing the static
    		// flag stops later tasks from dismissing it again.
    		activity.progressDialog.dismiss();
    		activity.newContent = false;
    		MainActivity.notifLoading = false;
    	}
    	
    	//load state to surface
    	try{
    		// Any exception here is only logged, so the dialog dismissal and refresh completion
    		// below still run.
    		if(paged){
    			//refresh layout
                fragment.pullToRefreshLayout.setRefreshComplete();
                
                //paged and no internet connection handler
                //in internet connection problem
    			if(feedFailed 
    					&& (adapter.getCount() == 0 || adapter.getCount() == 1)){
    				// The problem dialog appears only while the adapter holds at most one item,
    				// and the scroll listener is removed so scrolling no longer reacts.
    				DialogUtils.showProblemInternetDialog(context);
    				fragment.listView.setOnScrollListener(null);
    			}

    			// On a failed page, result is empty and nothing is appended.
    			adapter.addItems(result);
    		}else{
    			//for fresh loads
    			activity.setSupportProgressBarIndeterminateVisibility(false);
    	    	// imagesLoading is true while this feed loads. Menu item 0 comes back only if the
    	    	// jokes feed is not still loading.
    	    	activity.imagesLoading = false;
    	    	
    	    	// Both feed tasks hide menu item 0 when they start, and it returns only once the
    	    	// jokes feed has finished as well.
    	    	if(activity.menu!=null)
    	    		if(!activity.jokesLoading)
    	    			activity.menu.getItem(0).setVisible(true);
    	    	
    	    	// Empty result: warn when offline or on a slow network, then show the cached
    	    	// images, or the empty view if the cache is empty too.
    	    	if(result.size() == 0){
    	    		NetworkUtils networkUtils = new NetworkUtils();
    	    		if(!networkUtils.isConnected(context) || !networkUtils.isConnectedToFastNetwork(context))
    	    			DialogUtils.showNoInternetDialog(context);
    	    		
    	    		if(images.size() != 0)
    	    			fragment.showList(images);
    	    		else {
    	    			fragment.listView.setVisibility(View.GONE);
    	    			fragment.emptyView.setVisibility(View.VISIBLE);
    	    		}
    	    	}else
    	    		fragment.showList(result);
    		}
    	}catch(Exception e){
    		Log.v("","someting goes wrong");
    	}
    	
    	//if dialog appears
        if (progressDialog != null){
        	// Resetting newContent lets the next fresh load show its own dialog.
        	progressDialog.dismiss();
        	activity.newContent = false;
        }
        
        //if loading with silent 
        if(silent)
        	fragment.pullToRefreshLayout.setRefreshComplete();
    }

    @Override
    protected ArrayList<Post> doInBackground(Void... params) {
        // Runs off the UI thread; its list reaches onPostExecute.
        return fetchImages(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Post> result) {
        showImages(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        // Only visible fresh loads touch the activity here, because silent and paged loads keep
        // their UI quiet until they finish.
        if(!silent && !paged){
        	if(activity.menu != null){
	        	activity.menu.getItem(0).setVisible(false);
	        	Log.v("","images progressss");
	        	activity.setSupportProgressBarIndeterminateVisibility(true);
	        	activity.imagesLoading = true;
        	}
	        // newContent is shared with the jokes task, so whichever task starts first shows the
	        // single progress dialog, and only that task dismisses it.
	        if(!activity.newContent){
	        	progressDialog = new ProgressDialog(context);
	            progressDialog.setMessage(context.getString(R.string.pd_get_jokes));
	            progressDialog.setCancelable(false);
	            progressDialog.show();
	            activity.newContent = true;
	        }
        }
    }
    
}
