package com.quavovo.hsing.ui.session;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.km.kmusic.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.database.SessionStore;
import com.quavovo.hsing.fragment.SessionListFragment;
import com.quavovo.hsing.utils.ToolbarUtils;

public class SessionHiActivity extends BasicActivity {

	private FragmentManager fragmentManager = null;
	private FragmentTransaction transaction = null;
	
	private int sessionId = 0;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_hi);
		
		ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.say_hi, backListener);
		
		setupFragment();
		readSessionId();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setupFragment() {
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		
		final Bundle bundle = new Bundle();
		// session type 1: "say hi" sessions
		bundle.putInt("mSessionType", 1);
		final SessionListFragment sessionFragment = new SessionListFragment();
		sessionFragment.setArguments(bundle);
		
		transaction.add(R.id.main_layout, sessionFragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void readSessionId() {
		sessionId = getIntent().getIntExtra("extra_session_id", 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SessionStore.getInstance(
				getApplicationContext()).updateUnreadCount(sessionId, 0);
	}
}
