/*
 * Hosts a ClanListFragment under a toolbar with a back title and a search action. The fragment is
 * added only on a fresh start, because after recreation the fragment manager restores the fragment
 * it already had. The search menu item opens SearchClanActivity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.ClanListFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

public class HotClanActivity extends BasicActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.hot_clan, backListener);
        // A non-null bundle means the fragment manager restores the earlier ClanListFragment, and
        // adding another would stack two lists in frame_layout.
        if (savedInstanceState == null) {
            onEmojiClick();
        }
        onStopped();
    }

    public void onEmojiClick() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ClanListFragment hotClanFragment = new ClanListFragment();
        // The "HotClanFragment" tag lets the fragment be found again with findFragmentByTag.
        ft.add(R.id.frame_layout, hotClanFragment, "HotClanFragment");
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        ft.commitAllowingStateLoss();
    }
    public void onStopped() { }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_clan, menu);
        // Returning the superclass result keeps any items that BasicActivity adds.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search_clan:
                Intent intent = new Intent(HotClanActivity.this, SearchClanActivity.class);
                startActivity(intent);
                break;
        }
        // After the search item is handled, the superclass still runs so its own items, such as
        // home, keep working.
        return super.onOptionsItemSelected(item);
    }
}
