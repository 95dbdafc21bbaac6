/*
 * Full-screen pager over the photos passed in the "photo_list" extra, opened at the index given in
 * "photo_position". The toolbar title follows the current page as "current/total", and onClick
 * toggles the system bars between visible and low-profile.
 */
package com.quavovo.hsing.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.PhotoFragmentAdapter;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ViewPagerFixed;

import java.util.ArrayList;

public class AlbumDetailActivity extends BasicActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private PhotoFragmentAdapter photoAdapter;
    private ArrayList<Photo> photos;
    private ViewPagerFixed viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // The unchecked cast sits in a try, so a bad extra is only logged and photos stays null.
        try {
            photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photo_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photos == null) {
            finish();
        }

        photoAdapter = new PhotoFragmentAdapter(getSupportFragmentManager(), photos);
        viewPager = (ViewPagerFixed) findViewById(R.id.pager);
        viewPager.setAdapter(photoAdapter);
        int pageMargin = (int) getResources().getDimension(R.dimen.horizontal_page_margin);
        viewPager.setPageMargin(pageMargin);
        // Two pages on each side of the current one are kept alive, so nearby photos are not
        // rebuilt when swiping back and forth.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // -1 marks a missing extra; then the pager stays on page 0 and no title is set until the
        // first page change.
        int position = getIntent().getIntExtra("photo_position", -1);
        if (position != -1) {
            viewPager.setCurrentItem(position);
            // Pages are 0-based while the title is 1-based: position 2 in a list of 5 shows "3/5".
            ToolbarUtils.setBackTitle(getToolbar(), this,
                    String.valueOf(position + 1) + "/" + String.valueOf(photos.size()), super.backListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        // Only the LOW_PROFILE bit is tested, so other visibility flags on the view do not change
        // which way it toggles.
        if ((viewPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        ToolbarUtils.setBackTitle(getToolbar(), this, String.valueOf(arg0 + 1) + "/" + String.valueOf(photos.size()), backListener);
    }
}
