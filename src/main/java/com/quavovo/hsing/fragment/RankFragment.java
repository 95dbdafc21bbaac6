/*
 * Shows the rank tab on top of BaseSongListFragment: a song grid whose adapter also holds a banner
 * list, plus fixed entries that open the separate rank screens. The base list listens to event ids
 * 501/502 by default and to 505/506 once an area is picked in SelectZoneActivity. The picked area
 * name is stored in AppPrefs under "key_rank_area_name". onEvent uses that stored name to drop
 * song events meant for another area. Event 517 brings banners, requested on creation and on each
 * refresh. Banner auto-scroll starts and stops with user visibility and stops on onStop.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.CharmActivity2;
import com.quavovo.hsing.activity.ChorusRankActivity;
import com.quavovo.hsing.activity.GoodVoicePastRankActivity;
import com.quavovo.hsing.activity.NewSongRankActivity;
import com.quavovo.hsing.activity.OfficialRankActivity;
import com.quavovo.hsing.activity.SelectZoneActivity;
import com.quavovo.hsing.adapter.RecommendGridAdapter;
import com.quavovo.hsing.adapter.SongFriendsAdapter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ActivityListUtils;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ZoneNames;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class RankFragment extends BaseSongListFragment implements AdapterView.OnItemClickListener {

	/**
	 * The same object createAdapter returns, kept with its own type for the banner and title
	 * calls. It is null until createAdapter runs.
	 */
	private SongFriendsAdapter adapter2;
	/**
	 * Shared with the adapter and refilled in place, so the adapter sees new banners after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Banner> banners;
	private String areaName;
	private ConfirmDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both id pairs and 517 are subscribed up front, so onAreaSelected can switch pairs
		// through setEventIds without subscribing again.
		setEventIds(501, 502);
		EventDispatcher.getInstance().subscribe(this, 501, 502, 505, 506, 517);
		return inflater.inflate(R.layout.fragment_recommend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Moves the empty or failed view 115dp down from the top.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noDataView.getLayoutParams();
		params.topMargin = DensityUtils.dpToPx(115.0F);
		noDataView.requestLayout();
		// Asks for the banner data, which comes back through onEvent as event 517.
		ActivityListUtils.postActivityEvent(5, 4, 517);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive before createAdapter has run, so a null adapter is
		// skipped.
		if (adapter2 != null) {
			if (isVisibleToUser) {
				adapter2.startBannerScroll();
			} else {
				adapter2.stopBannerScroll();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adapter2 != null) {
			adapter2.stopBannerScroll();
		}
	}

	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.color_tv:
			// Stops any refresh in progress before leaving for zone selection.
			stopRefreshing();
			Intent intent = new Intent(getActivity(), SelectZoneActivity.class);
			// Passes the current area so the picker can show it; the answer returns under request
			// code 1.
			intent.putExtra("extra_type", 2);
			intent.putExtra("extra_name", areaName);
			startActivityForResult(intent, 1);
			break;
		default:
			super.onViewClick(v);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick arrives with null data, and onAreaSelected then does nothing.
		if (requestCode == 1) {
			onAreaSelected(data);
		}
	}

	public void onAreaSelected(Intent data) {
		if (data != null) {
			// A non-null name is saved and switches to 505/506 with an area title. A null name
			// returns to 501/502 with no title. Either way the first page reloads.
			areaName = data.getStringExtra("extra_name");
			if (areaName != null) {
				AppPrefs.getInstance().putString2("key_rank_area_name", areaName);
				setEventIds(505, 506);
				adapter2.setTitle(buildRankTitle(areaName));
			} else {
				setEventIds(501, 502);
				adapter2.setTitle((String) null);
			}
			loadFirstPage();
		}
	}

	/**
	 * 
	 * @param rankName
	 *            用户选择的地区名
	 */
	private String buildRankTitle(String rankName) {
		String title = rankName;
		// Strips one trailing 市 or 縣 and appends the rank-list string. For example, 新竹縣 becomes 新竹
		// plus the rank-list string plus the town string.
		if (rankName.endsWith("市") || rankName.endsWith("縣")) {
			title = rankName.substring(0, rankName.length() - 1);
		}
		title = title + getString(R.string.rank_list);
		// these names exist both as city and as county, so the suffix tells them apart
		if (rankName.equals("新竹市") || rankName.equals("嘉義市"))
			title = title + getString(R.string.city);
		else if (rankName.equals("新竹縣") || rankName.equals("嘉義縣"))
			title = title + getString(R.string.town);
		return title;
	}

	@Override
	public void onEvent(EventDispatcher.Event event) {
		// Events that arrive after the fragment has left its activity are ignored.
		if (getActivity() == null) {
			return;
		}
		switch (event.id) {
		case 517:
			// A cache hit replaces the banners. A miss only shows a toast, and only when the
			// network is flagged invalid.
			if (event.cacheHit) {
				banners.clear();
				banners.addAll((ArrayList<Banner>) event.response);
				adapter2.notifyDataSetChanged();
			} else {
				if (event.netInvalid) {
					ToastUtils.show(getActivity(), R.string.net_is_invalid_tip);
				}
			}
			break;
		default:
			// A song event reaches the base list only if its payload is null, matches the stored
			// area, or, with no stored area, matches the current zone. For example, with nothing
			// stored and current zone X, an event for X passes and one for Y is dropped.
			String areaName = AppPrefs.getInstance().getString2("key_rank_area_name", "");
			String name = (String) event.payload;
			if (name == null || areaName.equals(name) || (areaName.equals("") && ZoneNames.getCurrentZoneName().equals(name))) {
				super.onEvent(event);
			}
			break;
		}
	}

	@Override
	protected RecommendGridAdapter createAdapter() {
		// The list is made once and then reused, so later createAdapter calls share the same
		// banner list.
		if (banners == null) {
			banners = new ArrayList<Banner>();
		}
		adapter2 = new SongFriendsAdapter(getActivity(), songs, banners, this);
		return adapter2;
	}

	@Override
	protected SongGridItemDecoration createItemDecoration() {
		return new RankItemDecoration(getActivity());
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A refresh also asks for banners again.
		ActivityListUtils.postActivityEvent(5, 4, 517);
	}

	/**
	 * adjust item offsets for header
	 */
	public class RankItemDecoration extends SongGridItemDecoration {

		public RankItemDecoration(Context context) {
			super(context);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
			// This value is the layout position, not a view type; positions 0 and 1 get no offsets
			// at all.
			int viewType = params.getViewLayoutPosition();
			if (viewType == 0 || viewType == 1) {
				// do nothing
			} else {
				super.getItemOffsets(outRect, view, parent, state);
			}
		}

		@Override
		protected void setOffsets(int viewType, Rect outRect, int paddingHorizontal, int paddingVertical, int paddingTop, int paddingBottom) {
			// types 2 and 3 get no paddingVertical
			if (viewType != 2 && viewType != 3) {
				super.setOffsets(viewType, outRect, paddingHorizontal, paddingVertical, paddingTop, paddingBottom);
			} else {
				super.setOffsets(viewType, outRect, paddingHorizontal, 0, paddingTop, paddingBottom);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 1 to 6 open the rank screens, and any other position does nothing. Position 4
		// shows the offline toast but still opens its screen.
		switch (position) {
		case 1:
			startActivity(new Intent(getActivity(), GoodVoicePastRankActivity.class));
			break;
		case 2:
			Intent intent = new Intent(getActivity(), CharmActivity2.class);
			intent.putExtra("extra_view_type", 2);
			startActivity(intent);
			break;
		case 3:
			startActivity(new Intent(getActivity(), NewSongRankActivity.class));
			break;
		case 4:
			if (!NetworkUtils.isNetworkConnected()) {
				ToastUtils.show(HSingApplication.getInstance(), getResources().getString(R.string.net_is_invalid_tip));
			}
			intent = new Intent(getActivity(), CharmActivity2.class);
			intent.putExtra("extra_view_type", 1);
			startActivity(intent);
			break;
		case 5:
			startActivity(new Intent(getActivity(), OfficialRankActivity.class));
			break;
		case 6:
			startActivity(new Intent(getActivity(), ChorusRankActivity.class));
			break;
		}

	}
}
