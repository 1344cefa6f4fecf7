/*
 * Downloads one page's HTML on a background thread and passes it to a SaveImageTask through
 * finishSave. download fetches the body and records a non-200 status in failed. deliver then hands
 * on the HTML with the logo element hidden, or null when the page failed or nothing was read. A
 * network exception yields a built-in offline page instead of null.
 */
package com.valromex.tasks;

import android.os.AsyncTask;

import com.valromex.activities.WebViewActivity;
import com.valromex.tasks2.SaveImageTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PageLoadTask extends AsyncTask<Void,Void,String> {

	private WebViewActivity activity;
    private SaveImageTask listener;
    private String url;
    /**
     * Set to true by the only constructor, so deliver always reports through the listener.
     */
    private Boolean useCallback;
    /**
     * Written by download on the background thread and read by deliver on the UI thread.
     */
    private Boolean failed = false;

    public PageLoadTask(SaveImageTask listener, String url) {
    	this.url = url;
    	useCallback = true;
        this.listener = listener;
    }

    /**
     * Reads line by line and re-adds "\n" after each line, so a non-empty body always ends with a
     * newline; the stream is closed in the finally block.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String hideLogo(String html) {
    	// offset is 12, the 11 letters of "logochistes" plus one.
    	int offset = "logochistes".length() + 1;
    	int logoIndex = html.indexOf("logochistes");
    	int replaceIndex = logoIndex + offset;
    	
    	if (logoIndex != -1)
    		return html.substring(0, replaceIndex) + "style=\"display:none;\"" + html.substring(replaceIndex + 1, html.length());
    	return html;
    }
    
    protected String loadContent(Void... params) {
        return download(this.url);
    }

    protected void deliver(String content) {
        // A null body and a failed status both give finishSave(null); only a successful body is
        // passed through hideLogo.
        if(content != null){
        	if(!failed)
        		if(useCallback)
        			listener.finishSave(hideLogo(content));
        		else
        			activity.webView.loadUrl(url);
        	else
        		if(useCallback)
    				listener.finishSave(null);
    			else
    				activity.webView.loadUrl(url);
        }else{
        	if(useCallback)
				listener.finishSave(null);
			else
				activity.webView.loadUrl(url);
        }
    }

    public String download(String url) {
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpParams httpParameters = httpClient.getParams();
	
	    // Timeouts of 1500 ms, shorter than the feed tasks, for both connect and read.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 1500);  
	    HttpConnectionParams.setSoTimeout(httpParameters, 1500);
	    
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response;
		HttpEntity resEntity;
		String result = null;
		try {
			response = httpClient.execute(httpGet);
			resEntity = response.getEntity();
			// A non-200 status sets failed but the body is still read; deliver then discards it.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				failed = true;
			if (resEntity != null) {
				InputStream instream = resEntity.getContent();

				result = readStream(instream);
				
				instream.close();
			}
		} catch (Exception e) {
			// On any exception failed stays false, so this offline page reaches the listener
			// through hideLogo unchanged, since it has no logo marker.
			result = "<html><head>" +
					 "<style>" +
					 "img{overflow: scroll; max-width: 100%;}"+
					 "@font-face {font-family : 'Impact';"+
					 "src:url('file:///android_asset/Impact.ttf');}"+
					 "</style></head><body style='font-family:Impact;" +
					 "color:#CCCCCC;'><h1>No dispones de conexión a internet</h1>" +
					 "<img src='file:///android_asset/ic_launcher-web.png'/>" +
					 "</body></html>";
		}
		return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs off the UI thread; the string goes to onPostExecute, which calls deliver.
        return loadContent(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliver(result);
    }    
}
