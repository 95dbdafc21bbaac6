/*
 * Stores the medal lists fetched by MeFragment.loadMedals on the fragment, where refreshUserInfo
 * and the medal row click read them, and shows the owned count.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.utils.MedalViews;

import java.util.ArrayList;

class MedalListCallback implements MedalViews.MedalListCallback {
    final MeFragment owner;

    MedalListCallback(MeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMedalsLoaded(ArrayList<Medal> ownedMedals, ArrayList<Medal> notOwnedMedals) {
        if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
            return;
        }
        // Both references are stored as given, null included; a null owned list shows "0" below.
        this.owner.ownedMedals = ownedMedals;
        this.owner.notOwnedMedals = notOwnedMedals;
        if (this.owner.medalCount != null) {
            if (ownedMedals != null) {
                this.owner.medalCount.setText(String.valueOf(ownedMedals.size()));
            } else {
                this.owner.medalCount.setText("0");
            }
        }
    }
}
