/*
 * Shows the detail of one recommended module by hosting ModuleDetailFragment in a container. The
 * module id and title both come from the launching intent: the title is set only when a name is
 * supplied, and a missing id falls back to 0.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.fragment.ModuleDetailFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

public class RecomModuleActivity extends BasicActivity {

	private ModuleDetailFragment songRankFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_song_rank);

		Intent intent = getIntent();

		String moduleName = intent.getStringExtra("recom_module_name");
		if (moduleName != null) {
			ToolbarUtils.setBackTitle(getToolbar(), this, moduleName, backListener);
		}
		int moduleId = intent.getIntExtra("recom_module_id", 0);
		songRankFragment = ModuleDetailFragment.newInstance(moduleId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.activity_new_song_rank_container, songRankFragment);
		// Allowing state loss lets the add go through even if the activity state has already been
		// saved.
		ft.commitAllowingStateLoss();
	}
}
