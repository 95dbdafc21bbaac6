/*
 * Holds two song tabs, hot recommendations and ordered accompaniment, and switches between their
 * child fragments inside song_frame by hiding one and showing the other rather than replacing
 * them. Each show method first looks up a fragment by tag in the child FragmentManager before
 * creating a new one, which reuses fragments the manager restored. Each also calls
 * setUserVisibleHint so the child knows when it is on screen. The hot tab is shown when the
 * activity is created.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.TabTitleProvider;
import com.quavovo.hsing.views.SpaceTabLayout2;

public class SongTabFragment extends Fragment implements SpaceTabLayout2.OnTabClickListener {
	
	private SpaceTabLayout2 tabLayout;
	private TabTitleProvider tabAdapter;

	private FragmentManager fragmentManager;
	private HotSongFragment hotSongFragment;
	private OrderSongFragment orderSongFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.fragment_song, container, false);
		return baseView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		tabLayout = (SpaceTabLayout2) getView().findViewById(R.id.song_tab_layout);
		tabLayout.setOnTabClickListener(this);
		tabAdapter = new TabTitleProvider(new String[] {getString(R.string.hot_recommand), getString(R.string.order_accompany)},
				R.dimen.line_170px);
		tabLayout.setAdapter(tabAdapter);

		// Child fragments go in the child manager so that they follow this fragment's lifecycle.
		fragmentManager = getChildFragmentManager();
		
		showHotSongTab();
	}


	private void showOrderSongTab() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if(hotSongFragment == null) {
			hotSongFragment = (HotSongFragment) fragmentManager.findFragmentByTag("hotSong");
		}
		if(hotSongFragment != null) {
			transaction.hide(hotSongFragment);
			hotSongFragment.setUserVisibleHint(false);
		}

		if(orderSongFragment== null) {
			orderSongFragment = (OrderSongFragment) fragmentManager.findFragmentByTag("orderSong");
			if(orderSongFragment == null) {
				orderSongFragment = new OrderSongFragment();
			}
		}
		
		// isAdded prevents the same fragment from being added a second time when its tab is
		// selected again.
		if(!orderSongFragment.isAdded()) {
			transaction.add(R.id.song_frame, orderSongFragment, "orderSong");
		}
		transaction.show(orderSongFragment);
		orderSongFragment.setUserVisibleHint(true);
		
		// commitAllowingStateLoss lets a tab switch commit even after state has been saved, though
		// that change can be lost if the state is restored.
		transaction.commitAllowingStateLoss();
	}
	
	private void showHotSongTab() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		if(orderSongFragment == null) {
			orderSongFragment = (OrderSongFragment) fragmentManager.findFragmentByTag("orderSong");
		}
		if(orderSongFragment != null) {
			transaction.hide(orderSongFragment);
			orderSongFragment.setUserVisibleHint(false);
		}
		
		if(hotSongFragment== null) {
			hotSongFragment = (HotSongFragment) fragmentManager.findFragmentByTag("hotSong");
			if(hotSongFragment == null) {
				hotSongFragment = new HotSongFragment();
			}
		}
		
		if(!hotSongFragment.isAdded()) {
			transaction.add(R.id.song_frame, hotSongFragment, "hotSong");
		}
		transaction.show(hotSongFragment);
		hotSongFragment.setUserVisibleHint(true);
		
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabSelected(int position) {
		// Position 0 is the hot tab and 1 the order tab, matching the title order given to
		// TabTitleProvider; other positions do nothing.
		switch (position) {
		case 0:
			showHotSongTab();
			break;
		case 1:
			showOrderSongTab();
			break;
		default:
			break;
		}
	}

}
