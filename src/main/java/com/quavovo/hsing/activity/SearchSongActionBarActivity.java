package com.quavovo.hsing.activity;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.km.kmusic.R;
import com.quavovo.hsing.ui.recorded.SearchActivity;
import com.quavovo.hsing.utils.ActivityNavigator;

/**
 * Base of the song screens whose action bar carries a search item; the item opens the song
 * search, as the search bar of HotMusicActivity does.
 */
public abstract class SearchSongActionBarActivity extends BasicActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(Menu.NONE, R.id.search_id, Menu.NONE, R.string.title_search);
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_id) {
            ActivityNavigator.startActivitySafely(this, new Intent(this, SearchActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
