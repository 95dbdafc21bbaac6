/*
 * Builds a rounded white card in code: title, message, a divider line and a row of two buttons,
 * with every tap routed through onButton. The title and message setters change their views in
 * place. Each button setter and setSingleButton calls build, which picks the visible buttons and
 * divider from the button texts. Both buttons start hidden, so a dialog whose button texts were
 * never set shows no buttons.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.DensityUtils;

/**
 * Confirm dialog: an optional title, a message and up to two buttons. A button calls its
 * DialogClickListener with this dialog and R.id.rc_dialog_bottom_ok or DialogInterface.BUTTON_NEGATIVE; a
 * button without a listener just closes the dialog. The views are built here, not inflated.
 */
public class ConfirmDialog extends ConfirmDialog2 {

	private final TextView titleView;
	private final TextView messageView;
	private final Button negativeButton;
	private final Button positiveButton;
	private final View buttonDivider;

	private DialogHelper.DialogClickListener negativeListener;
	private DialogHelper.DialogClickListener positiveListener;
	private boolean singleButton;

	public ConfirmDialog(Context context) {
		super(context, R.style.dialog);
		// Must come before setContentView below; Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 20dp in pixels, used for both title and message padding.
		int pad = DensityUtils.dpToPxLegacy(context, 20);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DensityUtils.dpToPxLegacy(context, 6));
		root.setBackground(bg);
		// The card is at least 280dp wide, even for a short message.
		root.setMinimumWidth(DensityUtils.dpToPxLegacy(context, 280));

		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, 0);
		// Stays hidden until setTitle gets non-empty text, so a message-only dialog has no empty
		// gap at the top.
		titleView.setVisibility(View.GONE);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setPadding(pad, pad, pad, pad);
		root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.LTGRAY);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int buttonHeight = DensityUtils.dpToPxLegacy(context, 48);
		negativeButton = newButton(context, Color.DKGRAY);
		// Zero width with weight 1 on both buttons splits the row evenly; when one button is GONE
		// the other takes the whole width.
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, buttonHeight, 1));
		buttonDivider = new View(context);
		buttonDivider.setBackgroundColor(Color.LTGRAY);
		buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		positiveButton = newButton(context, Color.rgb(0xF0, 0x6E, 0x1E));
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, buttonHeight, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button passes BUTTON_NEGATIVE and the positive one passes a view
				// id, so one shared listener can tell them apart by this value.
				onButton(negativeListener, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButton(positiveListener, R.id.rc_dialog_bottom_ok);
			}
		});
		setContentView(root);
	}

	private static Button newButton(Context context, int textColor) {
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setAllCaps(false);
		button.setVisibility(View.GONE);
		return button;
	}

	/**
	 * When a listener is set, this method does not dismiss; closing the dialog is then up to the
	 * listener.
	 */
	private void onButton(DialogHelper.DialogClickListener listener, int which) {
		if (listener != null) {
			listener.onClick(this, which);
		} else {
			dismiss();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// A null or empty title hides the view again.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		// Goes through setTitle(CharSequence) so a resource title also toggles visibility.
		setTitle(getContext().getString(titleId));
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setMessage(int messageId) {
		messageView.setText(messageId);
	}

	/**
	 * Gravity of the message text, e.g. Gravity.CENTER.
	 */
	public void setGravity(int gravity) {
		messageView.setGravity(gravity);
	}

	public TextView getMessageView() {
		return messageView;
	}

	public void setPositiveButton(String text, DialogHelper.DialogClickListener listener) {
		positiveButton.setText(text);
		positiveListener = listener;
		build();
	}

	public void setNegativeButton(String text, DialogHelper.DialogClickListener listener) {
		negativeButton.setText(text);
		negativeListener = listener;
		build();
	}

	/**
	 * Only the positive button is shown from now on.
	 */
	public void setSingleButton() {
		singleButton = true;
		// singleButton is never reset, so a negative text set later is stored but stays hidden.
		build();
	}

	/**
	 * Shows the buttons that have a text; the divider only between two of them.
	 */
	public void build() {
		// Example: positive "OK" and negative "Cancel" show both buttons and the divider; after
		// setSingleButton only OK shows and the divider hides.
		boolean hasPositive = !TextUtils.isEmpty(positiveButton.getText());
		boolean hasNegative = !singleButton && !TextUtils.isEmpty(negativeButton.getText());
		positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
		negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
	}
}
