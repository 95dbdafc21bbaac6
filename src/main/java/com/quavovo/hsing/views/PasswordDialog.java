/*
 * Shows a four-digit numeric code entry. Typing goes into one EditText, and each change is copied
 * one character per box into four TextViews. When the text reaches four characters, a delayed
 * message to PasswordDialogHandler hands inputText to the OnStringListener. The close button and
 * the back key both dismiss the dialog and finish the host Activity. dismiss also clears every box
 * and the input.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.listener.OnStringListener;
import com.quavovo.hsing.utils.KeyboardUtils;

public class PasswordDialog extends BaseDialog implements android.text.TextWatcher,
		android.view.View.OnClickListener {
	private final String logTag;
	private TextView tipText;
	private LinearLayout digitsLayout;

	private RelativeLayout closeLayout;
	private EditText inputEdit;
	private TextView digit1, digit2, digit3, digit4;

	private Activity activity;

	public Context context;
	public Resources resources;

	OnStringListener passwordListener;

	String inputText;

	private String activityName;

	private Handler handler;

	public PasswordDialog(Context context) {
		this(context, R.style.dialog);
	}

	public PasswordDialog(Context context, int theme) {
		super(context, theme);
		this.logTag = "PwdDialog";
		// activity and activityName are set only when the context is an Activity; onClick and
		// onBackPressed both call activity.finish().
		if (context instanceof Activity) {
			this.activity = (Activity) context;
			this.activityName = activity.getClass().getCanonicalName();
		}
		// PasswordDialogHandler calls Handler's no-argument constructor, so it binds to the
		// constructing thread's Looper and delivers messages there.
		this.handler = new PasswordDialogHandler(this);
		this.context = context;
		this.resources = this.context.getResources();
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.kroom_pwd_dialog);

		// The views exist only after setContentView, so binding has to follow it.
		bindViews();
	}

	private void bindViews() {
		tipText = (TextView) findViewById(R.id.pwd_dialog_tip_tv);
		digitsLayout = (LinearLayout) findViewById(R.id.pwd_llayout);
		closeLayout = (RelativeLayout) findViewById(R.id.kroom_card_close_rlayout);
		inputEdit = (EditText) findViewById(R.id.temp_et);
		digit1 = (TextView) findViewById(R.id.pwd_first);
		digit2 = (TextView) findViewById(R.id.pwd_second);
		digit3 = (TextView) findViewById(R.id.pwd_third);
		digit4 = (TextView) findViewById(R.id.pwd_forth);

		inputEdit.addTextChangedListener(this);
		inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		digitsLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		KeyboardUtils.showKeyboardDelayed(inputEdit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kroom_card_close_rlayout:
			activity.finish();
			dismiss();
			break;
		case R.id.pwd_llayout:
			KeyboardUtils.showKeyboardDelayed(inputEdit);
			break;
		default:
			break;
		}
	}

	public void setPasswordListener(OnStringListener passwordListener) {
		this.passwordListener = passwordListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All four boxes are blanked first, so deleting a character also clears its box; going
		// from 123 to 12 leaves the third box empty.
		digit1.setText("");
		digit2.setText("");
		digit3.setText("");
		digit4.setText("");
		// The text is trimmed, so spaces at either end don't take a box, and the switch fills only
		// the first four boxes even when the text is longer.
		inputText = inputEdit.getText().toString().trim();
		int length = inputText.length();
		if (length > 0) {
			char digit = 0;
			for (int index = 0; index < length; index++) {
				switch (index) {
				case 0:
					digit = inputText.charAt(0);
					digit1.setText(String.valueOf(digit));
					break;
				case 1:
					digit = inputText.charAt(1);
					digit2.setText(String.valueOf(digit));
					break;
				case 2:
					digit = inputText.charAt(2);
					digit3.setText(String.valueOf(digit));
					break;
				case 3:
					digit = inputText.charAt(3);
					digit4.setText(String.valueOf(digit));
					// Every change that leaves four or more characters schedules another message.
					// The handler reads inputText 200 ms later, so it gets the text as it stands
					// at that moment.
					handler.sendMessageDelayed(Message.obtain(handler, 1), 200);
					break;
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void dismiss() {
		// Clearing inputEdit fires onTextChanged once more with empty text, which blanks the boxes
		// again and sends no message.
		super.dismiss();
		digit1.setText("");
		digit2.setText("");
		digit3.setText("");
		digit4.setText("");
		inputEdit.setText("");
	}

	@Override
	public void onBackPressed() {
		dismiss();
		activity.finish();
	}
}
