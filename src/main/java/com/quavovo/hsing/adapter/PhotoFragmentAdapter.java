/*
 * Serves one image detail fragment per photo to a pager, built from the photo's path. The state
 * pager adapter can drop and recreate off-screen pages, so each call builds a new fragment.
 */
package com.quavovo.hsing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quavovo.hsing.fragment.ImageDetailFragment;
import com.quavovo.hsing.model.Photo;

import java.util.ArrayList;

public class PhotoFragmentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Photo> photos;

	public PhotoFragmentAdapter(FragmentManager fm, ArrayList<Photo> photos) {
		super(fm);
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Fragment getItem(int position) {
		return ImageDetailFragment.newInstance(photos.get(position).path);
	}

}
