package com.valromex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valromex.R;
import com.valromex.activities.WebViewActivity;
import com.valromex.fragments.ImagesFragment;
import com.valromex.fragments.JokesFragment;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.model.TextPost;
import com.valromex.tasks.ImagesFeedTask;
import com.valromex.tasks.JokesFeedTask;
import com.valromex.tasks2.SaveImageTask;
import com.valromex.utils.NetworkUtils;
import com.valromex.utils.ResizableImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the jokes and images lists: JokeItemHolder for text posts and ImageItemHolder for image
 * posts. A row tap opens the post's page, the share icon shares it and the favourite icon saves
 * it. With saved, the rows are stored favourites: their pages and pictures come from the device.
 */
public class ItemAdapter extends ArrayAdapter<Post> {
	protected Fragment fragment;
	private boolean jokes; // Next pages come from JokesFeedTask, else from ImagesFeedTask.
	private boolean saved;
	private int page = 1;
	private boolean loading = false;
	// Pictures by address; a null value is a picture still loading or that failed.
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public ItemAdapter(Fragment fragment, int resource, ArrayList<Post> items, boolean jokes, boolean saved){
		super(fragment.getActivity(), resource, items);
		this.fragment = fragment;
		this.jokes = jokes;
		this.saved = saved;
	}

	/**
	 * Starts the load of the next page, once until that page has arrived. An empty page ends the
	 * paging.
	 */
	public void loadNextPage(Activity activity){
		if(!loading){
			loading = true;
			if(jokes){
				new JokesFeedTask((JokesFragment) fragment, this, page + 1).execute();
			}
			else{
				new ImagesFeedTask((ImagesFragment) fragment, this, page + 1).execute();
			}
		}
	}

	public void addItems(ArrayList<Post> items){
		if(items.size() > 0){
			page++;
			loading = false;
			addAll(items);
		}
	}

	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public int getItemViewType(int position){
		return getItem(position).isImage() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Post post = getItem(position);
		View row = convertView;
		if(post.isImage()){
			ImageItemHolder holder;
			if(row == null){
				row = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
				holder = new ImageItemHolder();
				holder.container = (RelativeLayout) row;
				holder.photo = (ResizableImageView) row.findViewById(R.id.item_photo);
				holder.shareIcon = (ImageView) row.findViewById(R.id.item_share);
				holder.favouriteIcon = (ImageView) row.findViewById(R.id.item_favourite);
				holder.titleText = (TextView) row.findViewById(R.id.item_title);
				row.setTag(holder);
			}
			holder = (ImageItemHolder) row.getTag();
			ImagePost image = (ImagePost) post;
			holder.titleText.setText(image.getTitle());
			holder.photo.setImageBitmap(loadPicture(saved ? image.getUrl() : image.getImagePath()));
			bindActions(post, holder.container, holder.shareIcon, holder.favouriteIcon);
		}
		else{
			JokeItemHolder holder;
			if(row == null){
				row = LayoutInflater.from(getContext()).inflate(R.layout.item_joke, parent, false);
				holder = new JokeItemHolder();
				holder.container = (RelativeLayout) row;
				holder.shareIcon = (ImageView) row.findViewById(R.id.item_share);
				holder.favouriteIcon = (ImageView) row.findViewById(R.id.item_favourite);
				holder.titleText = (TextView) row.findViewById(R.id.item_title);
				holder.jokeText = (TextView) row.findViewById(R.id.item_text);
				row.setTag(holder);
			}
			holder = (JokeItemHolder) row.getTag();
			TextPost text = (TextPost) post;
			holder.titleText.setText(text.getTitle());
			holder.jokeText.setText(text.getText());
			bindActions(post, holder.container, holder.shareIcon, holder.favouriteIcon);
		}
		return row;
	}

	private void bindActions(final Post post, View container, ImageView shareIcon, ImageView favouriteIcon){
		favouriteIcon.setImageResource(saved || post.getSaved() ? R.drawable.ic_favourite_saved : R.drawable.ic_favourite);
		container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				open(post);
			}
		});
		shareIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				share(post);
			}
		});
		favouriteIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				favourite(post);
			}
		});
	}

	private void open(Post post){
		Intent intent = new Intent(getContext(), WebViewActivity.class);
		intent.putExtra("url", saved ? post.getSavedHtml() : post.getId());
		intent.putExtra("paramUrl", "");
		intent.putExtra("saved", saved);
		intent.putExtra("noInet", !saved && !new NetworkUtils().isConnected(getContext()));
		getContext().startActivity(intent);
	}

	private void share(Post post){
		String text = post.isImage() ? ((ImagePost) post).getTitle() + "\n" + post.getId() : ((TextPost) post).getText();
		String compartir = post.isImage() ? ((ImagePost) post).getDescription() : ((TextPost) post).getDescription();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + compartir);
		getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.share)));
	}

	/**
	 * Saves an unsaved post, an image with its picture, and shows it saved.
	 */
	protected void favourite(Post post){
		if(!post.getSaved()){
			if(post.isImage()){
				new SaveImageTask(getContext(), post, bitmaps.get(((ImagePost) post).getImagePath())).execute();
			}
			else{
				new SaveImageTask(getContext(), post).execute();
			}
			post.setSaved(true);
			notifyDataSetChanged();
		}
	}

	/**
	 * Gives the picture at address if it is loaded, else starts loading it off the UI thread (from
	 * the device's file for saved rows) and redraws the list when it arrives.
	 */
	private Bitmap loadPicture(final String address){
		if(address != null && !bitmaps.containsKey(address)){
			bitmaps.put(address, null);
			new AsyncTask<Void, Void, Bitmap>(){
				@Override
				protected Bitmap doInBackground(Void... params){
					try{
						if(saved){
							// Saved pictures are kept as "file:///" plus the file's path.
							return BitmapFactory.decodeFile(address.substring(8));
						}
						URLConnection connection = new URL(address).openConnection();
						connection.setConnectTimeout(4500);
						connection.setReadTimeout(4500);
						InputStream in = connection.getInputStream();
						try{
							return BitmapFactory.decodeStream(in);
						}finally{
							in.close();
						}
					}catch(Exception e){
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap){
					if(bitmap != null){
						bitmaps.put(address, bitmap);
						notifyDataSetChanged();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return bitmaps.get(address);
	}
}
