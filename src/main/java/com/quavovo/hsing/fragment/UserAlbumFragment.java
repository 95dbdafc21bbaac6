/*
 * Shows a user's album photos in a three-column grid inside UserSpaceActivity, taking the user
 * from that activity. Loading runs through EventDispatcher events 105 and 106. Becoming visible
 * with an empty list starts a PhotoLocalLoader. Event 105 for this uid shows any photos it carries
 * and then requests the first 18 from the server. Event 106 merges a page into photos. Pages hold
 * 18 photos and are tracked by pageIndex. Row height is set once, on the first layout.
 */
package com.quavovo.hsing.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AlbumDetailActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.PhotoGridAdapter;
import com.quavovo.hsing.cache.AlbumPhotoRequest;
import com.quavovo.hsing.cache.PhotoLocalLoader;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

/**
 * 用户空间-相册
 *
 */
public class UserAlbumFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, EventDispatcher.EventListener, OnIntPairListener, OnSimpleListener {

	private RecyclerView recyclerView;
	private ArrayList<Photo> photos;
	private PhotoGridAdapter adapter;
	NoDataView2 noDataView;
	UserInfo user;
	private int pageIndex; //从0开始
	private boolean noMoreData = false;
	private LoadingDialogView loadingView;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// user is checked first because user and photos are both set only in onActivityCreated,
		// and a null user stops the check before photos is read. noMoreData stops an album already
		// known to be empty from reloading.
		if (isVisibleToUser && user != null && photos.size() == 0 && !noMoreData) {
			TaskExecutors.getInstance().executeShort(new PhotoLocalLoader(user.uid));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_album, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This cast assumes the host is UserSpaceActivity.
		user = ((UserSpaceActivity) getActivity()).userInfo;
		initViews();
		// Subscribing after initViews ensures photos and adapter exist before any event arrives.
		// onDestroy unsubscribes.
		EventDispatcher.getInstance().subscribe(this, 105, 106);
	}

	private void initViews() {
		loadingView = (LoadingDialogView)getView().findViewById(R.id.album_loading_view);
		recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_user_album_album_gridView);

		photos = new ArrayList<>();
		adapter = new PhotoGridAdapter(getActivity(), photos, this);

		adapter.setListener(this);

		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		recyclerView.addItemDecoration(new AlbumGridSpacingDecoration(this));

		recyclerView.setAdapter(adapter);
		// This listener measures the grid width once so onGlobalLayout can set the item height.
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		noDataView = (NoDataView2) getView().findViewById(R.id.album_no_data);
		noDataView.setOnClickListener(new AlbumRetryClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		EventDispatcher.getInstance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onEvent(EventDispatcher.Event ev) {
		if (getActivity() == null) {
			return;
		}
		switch (ev.id) {
			case 105:
				// Events carry the uid as payload. Events for other users are ignored.
				if ((int) ev.payload == user.uid) {
					if (ev.cacheHit) {
						photos.clear();
						// Local photos replace the list and load-more stays off until a server
						// page decides otherwise. In both branches the first page is then
						// requested from offset 0.
						photos.addAll((ArrayList<Photo>) ev.response);
						adapter.notifyDataSetChanged();
						adapter.setLoadMoreEnabled(false);
					} else {
						showLoading();
					}
					AlbumPhotoRequest req = new AlbumPhotoRequest(user.uid, 0, 18);
					req.execute();
				}
				break;

			case 106:
				// The loading view is hidden before the uid check, so a 106 event for any user
				// hides it.
				hideLoading();
				if ((int) ev.payload == user.uid) {
					// When offline, a toast always appears. The failure view shows only if no
					// photos are listed.
					if (ev.netInvalid) {
						ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
						if (photos.size() == 0)
							noDataView.showLoadFailed();
					} else if (photos.size() == 0 && ev.showErrorIfAny()) {
					} else if (ev.cacheHit) {
						// Page 0 replaces the list and later pages append to it.
						if (pageIndex == 0) {
							photos.clear();
						}
						@SuppressWarnings("unchecked")
						ArrayList<Photo> morePhotos = (ArrayList<Photo>) ev.response;
						photos.addAll(morePhotos);
						// A full page of exactly 18 keeps load-more on. A shorter page, e.g. 12,
						// marks the end.
						if (morePhotos.size() < 18) {
							adapter.setLoadMoreEnabled(false);
						} else if (morePhotos.size() == 18) {
							adapter.setLoadMoreEnabled(true);
						}
						adapter.notifyDataSetChanged();
					} else if (ev.success) {
						// At page 0 an empty result marks the album empty, shows the no-photo text
						// and removes the retry click. On a later page it only turns load-more
						// off.
						if (pageIndex == 0) {
							noMoreData = true;
							photos.clear();
							adapter.notifyDataSetChanged();
							noDataView.setNoDataText(R.string.no_photo);
							noDataView.showNoData();
							noDataView.setOnClickListener(null);
						} else {
							adapter.setLoadMoreEnabled(false);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@TargetApi(16)
	@Override
	public void onGlobalLayout() {
		int pixelSpacing = getResources().getDimensionPixelSize(R.dimen._2px);
		// Three columns share the width minus two spacings. For example, a width of 903 with a
		// spacing of 3 gives (903 - 6) / 3 = 299.
		int itemHeight = (recyclerView.getWidth() - pixelSpacing * 2) / 3;
		adapter.setItemHeight(itemHeight);
		// The listener is removed so this runs only once. API 16 added
		// removeOnGlobalLayoutListener, and older versions use the older method name.
		if (Build.VERSION.SDK_INT >= 16) {
			recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	@Override
	public void onIntPair(int a, int b) {
		// Only the second argument is used, as the index into photos.
		int position = b;
		Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
		intent.putExtra("photo_list", photos);
		intent.putExtra("photo_position", position);
		ActivityNavigator.startActivitySafely(getActivity(), intent);
	}

	@Override
	public void onSimple() {
		// pageIndex moves forward before the connectivity check, and an offline attempt moves it
		// back, so the retry asks for the same page.
		pageIndex++;
		if (NetworkUtils.isNetworkConnected()) {
			showLoading();
			// The offset is pageIndex * 18. For example, pageIndex 2 asks for 18 photos starting
			// at offset 36.
			AlbumPhotoRequest req = new AlbumPhotoRequest(user.uid, pageIndex * 18,
					18);
			req.execute();
		} else {
			ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
			noDataView.showLoadFailed();
			pageIndex--;
		}
	}

	void showLoading() {
		if (loadingView != null) {
			loadingView.show();
		}
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.hide();
		}
	}

}
