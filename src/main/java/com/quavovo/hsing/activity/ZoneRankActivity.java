/*
 * Hosts a ZoneRankFragment below a toolbar with a back title, and offers a question menu item that
 * opens a dialog. The fragment is added only on a fresh start. The dialog is built once, reused on
 * later taps and dismissed on destroy.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.ZoneRankFragment;
import com.quavovo.hsing.utils.QuestionHelper;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;

public class ZoneRankActivity extends BasicActivity {

    private ZoneRankFragment zoneRankFragment;
    private ConfirmDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zone_rank);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.zone_list, backListener);
        // After a recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            onEmojiClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void onEmojiClick() {
        zoneRankFragment = new ZoneRankFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.activity_zone_rank_container, zoneRankFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Creates the question dialog with argument 2 on first use, then shows that same instance on
     * every later tap.
     */
    private void onStopped() {
        if (loadingDialog == null) {
            loadingDialog = QuestionHelper.showQuestionDialog(this, 2);
        }
        loadingDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_question:
                onStopped();
                break;
            default:
                break;
        }

        // Returns the superclass result even for the question item.
        return  super.onOptionsItemSelected(item);
    }
}
