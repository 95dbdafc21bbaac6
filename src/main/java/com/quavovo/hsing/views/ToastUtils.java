/*
 * Shows short toasts from any thread. Every show overload resolves its text, then wraps it with an
 * optional icon and title in a ShowTask bound to the application context and passes it to post,
 * which runs it at once on the main thread or queues it there through one shared Handler. The task
 * either makes a plain text toast or builds a custom centred view toast; makeText skips post and
 * returns its toast unshown.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.TextFormatUtils;

/**
 * Short toasts, shown through the application context. A call from another thread is posted to
 * the main thread.
 */
public class ToastUtils {

	private static Handler mainHandler;

	public static void show(Context context, int textId) {
		// The string resource is resolved on the caller's context before the task is made.
		show(context, context.getString(textId));
	}

	public static void show(Context context, String text) {
		// withView false selects a plain Toast.makeText, with no icon or title.
		post(new ShowTask(context.getApplicationContext(), null, null, text, false));
	}

	public static void show(Context context, Drawable icon, int textId) {
		show(context, icon, null, context.getString(textId));
	}

	public static void show(Context context, Drawable icon, String title, int textId) {
		show(context, icon, title, context.getString(textId));
	}

	/**
	 * Toast with an optional icon and title above the text; null leaves a part out.
	 */
	public static void show(Context context, Drawable icon, String title, String text) {
		// withView true selects the custom layout even when the icon and title are both null.
		post(new ShowTask(context.getApplicationContext(), icon, title, text, true));
	}

	/**
	 * Stacks the icon, then the title, then the text, by the order of the addView calls, on a
	 * rounded 12 dp padded panel whose ARGB colour 0xCC000000 is black at about 80% opacity.
	 */
	private static Toast makeViewToast(Context app, Drawable icon, String title, String text) {
		int pad = DensityUtils.dpToPxLegacy(app, 12);
		LinearLayout layout = new LinearLayout(app);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(DensityUtils.dpToPxLegacy(app, 6));
		layout.setBackground(bg);
		if (icon != null) {
			ImageView iconView = new ImageView(app);
			iconView.setImageDrawable(icon);
			layout.addView(iconView);
		}
		// A null or empty title adds no view, so no blank line is left above the text.
		if (!TextUtils.isEmpty(title)) {
			layout.addView(newText(app, title, true));
		}
		// The text view is added in every case, even for a null text.
		layout.addView(newText(app, text, false));
		Toast toast = new Toast(app);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	private static TextView newText(Context context, String text, boolean bold) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		if (bold) {
			// Fake bold thickens the strokes through the paint.
			view.getPaint().setFakeBoldText(true);
		}
		view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		return view;
	}

	/**
	 * Shows the message for a login or server error code, e.g. 401 or 603.
	 */
	public static void showError(Context context, int errorCode) {
		show(context, TextFormatUtils.getErrorMessage(errorCode));
	}

	/**
	 * A toast the caller shows itself.
	 */
	public static Toast makeText(Context context, int textId, int duration) {
		// Not routed through post, so the caller must show it on a thread with a Looper.
		return Toast.makeText(context.getApplicationContext(), textId, duration);
	}

	private static void post(ShowTask task) {
		// On the main thread the task runs synchronously, so the toast is shown before show
		// returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
			return;
		}
		// The Handler is made on the first call from another thread and reused after that.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(task);
	}

	/**
	 * Toasts are made on the main thread, which has the Looper they need.
	 */
	private static class ShowTask implements Runnable {
		final Context context;
		final Drawable icon;
		final String title;
		final String text;
		/**
		 * Chooses between the plain toast and makeViewToast in run.
		 */
		final boolean withView;

		ShowTask(Context context, Drawable icon, String title, String text, boolean withView) {
			this.context = context;
			this.icon = icon;
			this.title = title;
			this.text = text;
			this.withView = withView;
		}

		@Override
		public void run() {
			if (withView) {
				makeViewToast(context, icon, title, text).show();
			} else {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
