/*
 * Sets up a room search screen: a number-only search box in the toolbar and a SearchKRoomFragment
 * placed in the layout's frame. On creation the layout is set first, then the search box, then the
 * fragment. The fragment is found by tag or added once. A Cancel action and the home button both
 * close the screen.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.SearchKRoomFragment;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ToolbarUtils;

public class SearchKRoomActivity extends BasicActivity {
    private EditText searchEdit;
    SearchKRoomFragment kRoomFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the fragment is added, because the fragment goes into
        // its frame_layout container.
        setContentView(R.layout.activity_base);

        setupSearchBox();
        onEmojiClick();
        onStopped();
    }

    public void onEmojiClick() {
        // Looking up the tag first reuses a fragment the manager restored after recreation,
        // instead of stacking a second copy.
        kRoomFragment = (SearchKRoomFragment) getSupportFragmentManager()
                .findFragmentByTag("SearchKRoomFragment");
        if (kRoomFragment != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        kRoomFragment = new SearchKRoomFragment();
        ft.add(R.id.frame_layout, kRoomFragment,
                "SearchKRoomFragment");
        // The add can go through even after state was saved, at the cost of losing it on a later
        // restore.
        ft.commitAllowingStateLoss();
    }

    private void setupSearchBox() {
        searchEdit = ToolbarUtils.addSearchBar(getToolbar(), this);
        searchEdit.setOnEditorActionListener(new SearchKRoomEditorActionListener(this));
        searchEdit.setHint(R.string.hint_search_kroom);
        // The search box accepts digits only.
        searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        KeyboardUtils.showKeyboardDelayed(searchEdit);
    }

    private MenuItem searchMenuItem;

    public void onStopped() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchMenuItem = menu.add(0, R.id.search_id, 0, R.string.cancel);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        searchMenuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search_id:
                finish();
                break;
        }
        // Returns true for every item, even ones matched by neither case.
        return true;
    }

    /**
     * Returns null until onCreate has run setupSearchBox.
     */
    public EditText getSearchInput() {
        return searchEdit;
    }
}
