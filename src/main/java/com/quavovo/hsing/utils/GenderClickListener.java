/*
 * Closes the shared gender dialog on a tap. Only when the tapped position differs from the current
 * gender does it show a saving indicator and run a UserInfoUpdateTask with that position as the
 * new "sex" value.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.km.kmusic.R;
import com.quavovo.hsing.cache.UserInfoUpdateTask;
import com.quavovo.hsing.views.LoadingDialog2;

final class GenderClickListener implements AdapterView.OnItemClickListener {
	final Context context;
	final Integer currentGender;

	GenderClickListener(Integer i,Context context) {
		this.currentGender=i;
		this.context=context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AvatarUtils.dismissDialog();
			// currentGender is unboxed here, so it must not be null.
			if (currentGender.intValue() != position) {
				LoadingDialog2.show(context, context.getString(R.string.saving), false);
				new UserInfoUpdateTask(2, "sex", position, null).execute();
			}
	}
}
