package com.valromex.utils;

import android.content.Context;

import com.valromex.R;

/**
 * Addresses of the joke site's feeds, from the string resources. The "feedHost" preference puts
 * another address in place of the site's own (R.string.feed_host).
 */
public class FeedConfig {
	private Context context;
	private String host;

	public FeedConfig(Context context){
		this.context = context;
		host = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE).getString("feedHost", null);
	}

	public String getFeedText(){
		return address(R.string.feed_text);
	}

	public String getFeedImage(){
		return address(R.string.feed_image);
	}

	public String getFeedParam(){
		return context.getString(R.string.feed_param);
	}

	private String address(int id){
		String url = context.getString(id);
		return host == null ? url : url.replace(context.getString(R.string.feed_host), host);
	}
}
