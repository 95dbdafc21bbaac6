/*
 * Area ranking grid using event ids 505 and 506. The chosen area name is kept in AppPrefs under
 * key_rank_area_name, falling back to the current zone name. It sets the title and is sent to
 * SelectZoneActivity when the area label is clicked. The picked name returns through
 * onActivityResult, is saved, and the first page is reloaded. onEvent passes an event on only when
 * its payload matches the stored area, or the current zone when none is stored.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.SelectZoneActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ZoneNames;

public class ZoneRankFragment extends BaseSongListFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView areaView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEventIds(505, 506);
        return inflater.inflate(R.layout.fragment_zone_rank_tab, container, false);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        titleView = (TextView) getView().findViewById(R.id.include_title_tv);
        areaView = (TextView) getView().findViewById(R.id.color_tv);

        String name = AppPrefs.getInstance().getString2("key_rank_area_name", ZoneNames.getCurrentZoneName());
        titleView.setText(buildTitle(name));
        areaView.setOnClickListener(this);
    }

    private CharSequence buildTitle(String name) {
        String spaceName = name;
        // Drops one trailing 市 or 縣 before the rank_list text is appended; for example, 新竹縣
        // becomes 新竹 plus rank_list.
        if (spaceName.endsWith("市") || spaceName.endsWith("縣")) {
            spaceName = spaceName.substring(0, spaceName.length() - 1);
        }

        spaceName += getString(R.string.rank_list);
        // 新竹 and 嘉義 exist with both suffixes, so those names also get a city or town text. The
        // original name is tested here because spaceName has already lost its suffix.
        if (name.equals("新竹市") || name.equals("嘉義市")) {
            spaceName += getString(R.string.city);
        } else if (name.equals("新竹縣") || name.equals("嘉義縣")) {
            spaceName += getString(R.string.town);
        }
        return spaceName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_tv:
                //打开选择地区窗口
                stopRefreshing();
                Intent intent = new Intent(getActivity(), SelectZoneActivity.class);
                intent.putExtra("extra_type", 2);
                String name = AppPrefs.getInstance().getString2("key_rank_area_name", ZoneNames.getCurrentZoneName());
                intent.putExtra("extra_name", name);
                startActivityForResult(intent, 1);
                break;
            default:
                // Any other id goes to the base onViewClick, which is empty.
                super.onViewClick(v);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles every result code; onAreaSelected ignores a null intent or a missing name, so a
        // cancelled picker changes nothing.
        if (requestCode == 1) {
            //选择了地区
            onAreaSelected(data);
        }
    }

    public void onAreaSelected(Intent data) {
        if (data == null) return;

        String name = data.getStringExtra("extra_name");
        if (name == null) return;

        AppPrefs.getInstance().putString2("key_rank_area_name", name);
        // The name is stored before the reload, so onEvent's filter already matches the new area's
        // events.
        loadFirstPage();
        if (titleView != null) {
            titleView.setText(buildTitle(name));
        }
    }

    @Override
    public void onEvent(EventDispatcher.Event event) {
        String name = AppPrefs.getInstance().getString2("key_rank_area_name", "");
        // The payload is cast to String; a null payload never equals the stored name, so that
        // event is dropped.
        String result = (String) event.payload;

        // 只相应与当前region或默认地区相同的区域榜
        if (name.equals(result) || (name.equals("") && ZoneNames.getCurrentZoneName().equals(result))) {
            super.onEvent(event);
        }
    }

}
