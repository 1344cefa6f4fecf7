package com.valromex.adapters;

import com.valromex.fragments.FavouritesFragment;
import com.valromex.model.Post;
import com.valromex.tasks2.LoadFavouritesTask;
import com.valromex.tasks2.RemoveFavouriteTask;

import java.util.ArrayList;

/**
 * Rows of the stored favourites: a tap opens the stored page and the favourite icon removes the
 * post.
 */
public class FavouritesAdapter extends ItemAdapter {

	public FavouritesAdapter(FavouritesFragment fragment, int resource, ArrayList<Post> items){
		super(fragment, resource, items, false, true);
	}

	@Override
	protected void favourite(Post post){
		new RemoveFavouriteTask(getContext(), post, this).execute();
	}

	/**
	 * Lists the stored favourites again.
	 */
	public void reload(){
		new LoadFavouritesTask(getContext(), (FavouritesFragment) fragment, true).execute();
	}
}
