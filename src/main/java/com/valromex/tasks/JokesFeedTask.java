/*
 * Downloads the jokes RSS feed in the background and shows the text posts in the jokes fragment,
 * mirroring the image task. A fresh load rewrites the TextCache and falls back to the cached texts
 * when the download is empty. A paged load appends the page number to the URL and adds the items
 * to the adapter. The task coordinates with the image task through the activity's jokesLoading,
 * imagesLoading and newContent flags, and through MainActivity.notifLoading. Unlike the image
 * task, it keeps the cache order as stored and does not reverse it.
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
import com.valromex.cache.TextCache;
import com.valromex.fragments.JokesFragment;
import com.valromex.model.Post;
import com.valromex.model.TextPost;
import com.valromex.utils.DialogUtils;
import com.valromex.utils.FeedConfig;
import com.valromex.utils.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.mcsoxford.rss.RSSConfig;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class JokesFeedTask extends AsyncTask<Void,Void,ArrayList<Post>>{
    
    private ProgressDialog progressDialog;
    /**
     * Cached texts read after the download, used when result is empty.
     */
    private ArrayList<Post> jokes;
	private Context context;
    private int page = 0;
    /**
     * Written in the background when the feed fails to load, and read on the UI thread for paged
     * loads.
     */
    private Boolean feedFailed = false;
	private Boolean paged;
	private Boolean silent = false;
	private MainActivity activity;
	private JokesFragment fragment;
	private ItemAdapter adapter;
	
	//Init fragment for fresh load
    public JokesFeedTask(MainActivity activity, JokesFragment fragment){
    	// The activity serves as the Context; adapter and page stay unset for fresh loads.
    	this.context = activity;
    	paged = false;
    	this.fragment = fragment;
    	this.activity = activity;
    }
    
  
    //Init fragment for fresh load
    public JokesFeedTask(MainActivity activity, JokesFragment fragment, Boolean silent){
    	this.context = activity;
    	paged = false;
    	this.fragment = fragment;
    	this.activity = activity;
    	this.silent = silent;
    }
    
    //Init fragment for pagination load
    public JokesFeedTask(JokesFragment fragment, ItemAdapter adapter, int page){
    	// The activity field stays null here, so every activity access on the paged path must stay
    	// guarded or skipped.
    	this.context = fragment.getActivity();
    	this.fragment = fragment;
    	this.paged = true;
    	this.adapter = adapter;
    	this.page = page;
    }

    protected ArrayList<Post> fetchJokes(Void ... params) {
    	
    	Log.v("","downloadjokes");
        ArrayList<Post> result = new ArrayList<Post>();

        HttpClient httpClient = new DefaultHttpClient();
	    RSSConfig config = new RSSConfig();
	    HttpParams httpParameters = httpClient.getParams();

	    // Both the connect and read timeouts are 4500 ms.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 4500);  
	    HttpConnectionParams.setSoTimeout(httpParameters, 4500);
	    RSSReader reader = new RSSReader(httpClient, config);
	    FeedConfig feedConfig = new FeedConfig(context);
        String feedUrl = feedConfig.getFeedText();
        RSSFeed feed = null;
        
        if(paged){
        	// For example, page 2 yields the text feed URL, then the feed parameter, then "2".
        	feedUrl = feedUrl + feedConfig.getFeedParam() + page;
        	Log.v("PAGNA DE RECARGA", page+"");
        }
		try {
			// A failure is logged and leaves feed null, which marks feedFailed below.
			feed = reader.load(feedUrl); 
		} catch (Exception e) {
			Log.v("","e" +e);
		}
		
		TextCache textCache = new TextCache(context);
		// The cache is cleared only after a successful fresh fetch, so old jokes survive a failed
		// one.
		if(!paged && feed != null)
			textCache.clearCache();
		
		if(feed != null){
        	for (RSSItem item : feed.getItems()) {
	            TextPost textPost = new TextPost();
	            textPost.setText(item.getDescription());
	            textPost.setTitle(item.getTitle());
	            textPost.setId(item.getLink().toString());
	            textPost.setDescription(item.getCompartir());
	            result.add(textPost);
				
				// Only fresh-load items are cached; paged items are shown only.
				if(!paged)
					textCache.addText(textPost);
        	}
        }else
        	feedFailed = true;
		   
		reader.close();
		try{
			jokes = new ArrayList<Post>();
			// If this throws, jokes keeps the empty list created just above, which is what the
			// catch appends to.
			jokes = new TextCache(context).getTexts();
		}catch(Exception e){
    		TextPost errorJoke = new TextPost();
    		errorJoke.setText("");
    		errorJoke.setTitle("Error de conexión. Prueba en minutos");
    		errorJoke.setId("");
    		errorJoke.setDescription("");
			// The error post goes into both lists, so a fresh load shows it even though result
			// would otherwise be empty.
			result.add(errorJoke);
			jokes.add(errorJoke);
		}
        return result;
    }

    protected void showJokes(ArrayList<Post> result) {
    
    	//Notification is visible
    	try{
	    	// Wrapped separately so a failure closing the notification dialog does not stop the
	    	// list update.
	    	if(activity != null && MainActivity.notifLoading){
	    		activity.progressDialog.dismiss();
	    		activity.newContent = false;
	    		MainActivity.notifLoading = false;
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	//load state to surface
    	try{
    		if(paged){
	    		//refresh layout
	            fragment.pullToRefreshLayout.setRefreshComplete();
	            
	            //paged and no internet connection handler
	            //in internet connection problem
				if(feedFailed 
						&& (adapter.getCount() == 0 || adapter.getCount() == 1)){
					// Shown only while the adapter has zero or one item, and scrolling stops
					// reacting once the listener is removed.
					DialogUtils.showProblemInternetDialog(context);
					fragment.listView.setOnScrollListener(null);
				}
    		
    			// On a failed page, result is empty and nothing is appended.
    			adapter.addItems(result);
    		}else{
    			activity.setSupportProgressBarIndeterminateVisibility(false);
    	    	// jokesLoading is true while this feed loads. Menu item 0 comes back only if the
    	    	// image feed is not still loading.
    	    	activity.jokesLoading = false;
    	    	
    	    	// Menu item 0 comes back only when the image task is not loading either.
    	    	if(activity.menu!=null)
    	    		if(!activity.imagesLoading)
    	    			activity.menu.getItem(0).setVisible(true);
    	    	
    	    	// Empty result: warn when offline or on a slow network, then show the cached
    	    	// jokes, or the empty view if there are none.
    	    	if(result != null && result.size() != 0)
    		    	fragment.showList(result);
    	    	else{
    	    		
    	    		NetworkUtils networkUtils = new NetworkUtils();
    	    		if(!networkUtils.isConnected(context) || !networkUtils.isConnectedToFastNetwork(context))
    	    			DialogUtils.showNoInternetDialog(context);
    	    		
    	    		if(jokes.size() != 0)
    	    			fragment.showList(jokes);
    	    		else{
    	    			fragment.listView.setVisibility(View.GONE);
    	    			fragment.emptyView.setVisibility(View.VISIBLE);
    	    		}
    	    	}
    		}
    	}catch(Exception e){
    		Log.v("","someting goes wrong");
    	}
    	
    	//if dialog appears
    	try {
			// Only the task that created the dialog dismisses it and frees newContent for later
			// loads.
			if (progressDialog != null){
				progressDialog.dismiss();
				activity.newContent = false;
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
        //if loading with silent 
        if(silent)
        	fragment.pullToRefreshLayout.setRefreshComplete();
    }

    @Override
    protected ArrayList<Post> doInBackground(Void... params) {
        // Runs on a background thread; its list is passed to onPostExecute.
        return fetchJokes(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Post> result) {
        showJokes(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
 
        // Silent and paged loads skip the menu, progress bar and dialog setup entirely.
        if(!silent && !paged){
	        if(activity.menu != null){
	        	activity.menu.getItem(0).setVisible(false);
	        	Log.v("","jokes progress");
	        	activity.setSupportProgressBarIndeterminateVisibility(true);
	        	activity.jokesLoading = true;
	        }
	        
	        // If the image task already set newContent, no second dialog is opened here.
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
