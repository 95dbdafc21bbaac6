/*
 * Modal progress dialog built around a LoadingDialogView. The view is created in the constructor,
 * set as content in onCreate, started in onStart and stopped in dismiss. Touches outside the
 * dialog don't cancel it, but the back key does.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.km.kmusic.R;

public class LoadingDialog extends BaseDialog {

	private LoadingDialogView loadingView;
	private Context context;

	public LoadingDialog(Context context) {
		this(context,R.style.loading_dialog);
	}

	public LoadingDialog(Context context,int theme) {
		super(context,theme);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		loadingView = new LoadingDialogView(getContext());
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(loadingView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (loadingView != null) {
			loadingView.show();
		}
	}

	@Override
	public void dismiss() {
		if (loadingView != null) {
			loadingView.hide();
		}
		// When the host Activity is finishing, only the view is stopped and the window dismissal
		// is skipped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		super.dismiss();
	}

	public void setMessage(String message) {
		if (loadingView != null) {
			loadingView.setText(message);
		}
	}
}
