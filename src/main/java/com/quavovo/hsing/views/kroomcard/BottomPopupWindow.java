/*
 * Shows a full-width popup that slides in from the bottom and, when built from an Activity, dims
 * that activity's window to half alpha while shown. The dimming happens only through
 * showAtLocation and is undone in onDismiss, which the popup registers as its own dismiss
 * listener, so a caller that sets another dismiss listener also stops the restore.
 */
package com.quavovo.hsing.views.kroomcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.km.kmusic.R;

public class BottomPopupWindow extends PopupWindow implements View.OnTouchListener,
		PopupWindow.OnDismissListener{
	private boolean dimBackground = true;
	protected View anchor;
	public  Activity activity;

	public BottomPopupWindow(Context context){
		super(context);

		if(context instanceof Activity){
			activity = (Activity)context;
		}

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		setAnimationStyle(R.style.showFromBottom);

		setBackgroundDrawable(new ColorDrawable(0));

		setOnDismissListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(anchor!=null){
			int y=anchor.getTop();
			// 判断是否点击了窗口外
			int eY=(int)event.getY();
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(eY<y ){
					this.dismiss();
				}
			}
			return true;
		}else{
			return false;
		}

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		if(dimBackground){
			setWindowAlpha(0.5f);
		}
	}

	protected void setWindowAlpha(float alpha) {
		if (activity != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alpha;
			activity.getWindow().setAttributes(lp);
		}
	}


	@Override
	public void onDismiss() {
		if(dimBackground){
			setWindowAlpha(1.0f);
		}
	}
}
