/*
 * Handles the search-history option menu. Position 0 hides the history title and list, writes an
 * empty string to local_search_history in the download directory through FileUtils.writeLine, and
 * closes the menu. Position 1 only closes the menu, and other positions do nothing.
 */
package com.quavovo.hsing.ui.recorded;

import android.view.View;
import android.widget.AdapterView;

import com.quavovo.hsing.utils.FileUtils;

import java.io.File;

class SearchHistoryMenuListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    SearchHistoryMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        switch (position) {
            case 0:
                activity.historyTitle.setVisibility(View.GONE);
                activity.historyList.setVisibility(View.GONE);
                String path = FileUtils.getDownloadDir()
                        + "/local_search_history";
                FileUtils.writeLine(new File(path), "", false);
                activity.optionDialog.dismiss();
                break;
            case 1:
                activity.optionDialog.dismiss();
                break;
        }
    }
}
