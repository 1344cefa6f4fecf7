/*
 * Supplies the three pages of the main pager (images, jokes and favourites at positions 0, 1 and
 * 2), with tab titles read from string resources. Each fragment is built in getItem and also kept
 * in a field so the activity can reach it through the getters. A getter returns null until getItem
 * has built that position. The reload flag is read once from the activity and passed to every
 * fragment this adapter creates.
 */
package com.valromex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.valromex.R;
import com.valromex.activities.MainActivity;
import com.valromex.fragments.FavouritesFragment;
import com.valromex.fragments.ImagesFragment;
import com.valromex.fragments.JokesFragment;

/**
 * Adaptador de páginas del ViewPager principal.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private Boolean refreshPending;
	private ImagesFragment imagesFragment;
	private JokesFragment jokesFragment;
	private FavouritesFragment favouritesFragment;

	public MainPagerAdapter(FragmentManager fm, MainActivity act) {
		super(fm);
		this.titles = new String[]{"","",""};
		this.titles[0] = act.getString(R.string.tab_images);
		this.titles[1] = act.getString(R.string.tab_jokes);
		this.titles[2] = act.getString(R.string.tab_favs);
		// Read only here, so later changes to the activity's reloadFragments do not reach
		// fragments this adapter creates.
		refreshPending = act.reloadFragments;   
	}
	//Getters
	public ImagesFragment getImagesFragment(){
		return this.imagesFragment;
	}
	public JokesFragment getJokesFragment(){
		return this.jokesFragment;
	}
	public FavouritesFragment getFavouritesFragment(){
		return this.favouritesFragment;
	}
	//Métodos reimplementados.
	@Override
	public int getCount() {
		return this.titles.length;
	}
	@Override
	public Fragment getItem(int position) {
		SherlockFragment fragment = null;
		switch (position) {
		case 0:{
			this.imagesFragment = ImagesFragment.newInstance(position, refreshPending);
			fragment = this.imagesFragment;
			break;
		}
		case 1:{
			this.jokesFragment = JokesFragment.newInstance(position, refreshPending);
			fragment = this.jokesFragment;
			break;
		}
		case 2: {
			this.favouritesFragment = FavouritesFragment.newInstance(position, refreshPending);
			fragment = this.favouritesFragment;
			break;
		}
		}
		// Any position outside 0 to 2 returns null.
		return fragment;	
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles[position];
	}
}//Fin de MainPagerAdapter.
