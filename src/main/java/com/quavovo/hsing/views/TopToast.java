/*
 * Shows one shared banner message as a popup window below an anchor view and hides it after 2
 * seconds. The popup and its text view are created lazily on first use and kept in static fields.
 * A message that arrives while the banner is showing is dropped. The auto-dismiss runs on the main
 * looper, and the dismiss listener removes it when the popup closes any other way.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.kmusic.R;

public class TopToast {

	private static PopupWindow toast = null;
	
	private static TextView toastText = null;
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	static DismissToastTask dismissTask = new DismissToastTask();
	
	private static void createToast(Context context)
	{
		LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.top_toast, null);
		toastText = (TextView) rootView.findViewById(R.id.top_toast_tv);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner spans the width and wraps its
		// text height; true makes it focusable.
		toast = new PopupWindow(rootView, -1, -2, true);
		toast.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_red_95a));
		toast.setOutsideTouchable(false);
		toast.setAnimationStyle(R.style.AnimationMessage);
		toast.setOnDismissListener(new ToastDismissListener());
 	}
	static class DismissToastTask implements Runnable
	{
		@Override
		public void run()
		{
			if (toast != null)
			{
				if (toast.isShowing())
				{
					try
					{
						toast.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}				
			}
		}
	}


	public static void showToast(Context context, View parentView, int resId)
	{
		showToast(context, parentView, context.getResources().getString(resId));
	}
	public static void showToast(Context context, View parentView, String message)
	{
		if (toast == null)
		{
			// The first caller's context inflates and styles the popup, and later calls reuse it.
			createToast(context);
		}
		if (!toast.isShowing())
		{
			toastText.setText(message);
			toast.showAsDropDown(parentView, 0, 0);
			// The timer is posted only when a show starts, so later calls never extend the 2000 ms
			// countdown.
			mainHandler.postDelayed(dismissTask, 2000);	
		}
	}
}
