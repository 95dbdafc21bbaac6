/*
 * Chat input bar made of an EditItem text field, an action button, an emoji panel and a gift panel
 * that is inflated on first use. The action button either sends the text through ChatCallback
 * (type 101) or opens the gift panel (type 102). Typing switches the button to sending, and
 * emptying the field returns it to defaultActionType. Views are bound by initViews, called from
 * onFinishInflate for inflated layouts or directly from the context-only constructor. A
 * ChatCallback must be set before any click on the bar or touch on the field, because those call
 * it without a null check.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.ui.gift.GiftInputLayout;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.Refreshable;
import com.quavovo.hsing.utils.TextFormatUtils;

public class ChatInputLayout extends LinearLayout implements View.OnClickListener ,View.OnTouchListener ,EditItem.TextChangeListener{
	
	public static interface ChatCallback{
		public void onSend(String text);
		public void onEmojiClick();
	}
	
	/**
	 * The limit is measured with TextFormatUtils.getDisplayWidth, not by character count.
	 */
	private int maxWords = 5000;
	
	public EditItem editItem;
	public Button actionButton;
	public ImageView actionCover;
	public Button emojiButton;
	public EmojiLayout emojiLayout;
	
	private ChatCallback chatCallback;
	
	private int actionIconRes;
	// 101: send the text, 102: open the gift panel
	private int actionType = 101;
	public View giftPanel;
	/**
	 * Action type restored when the field becomes empty. It is only set here.
	 */
	private int defaultActionType = 101;
	
	private boolean emojiShown = false;
	/**
	 * The text as it was before the latest edit, used to roll back an edit that goes over the
	 * limit.
	 */
	private String lastText = "";
	
	
	

	public ChatInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ChatInputLayout(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Refreshes the gift panel only if the panel exists and implements Refreshable.
	 */
	public void refreshPanel() {
		if (giftPanel instanceof Refreshable) {
			((Refreshable) giftPanel).refresh();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	private void initViews() {
		editItem = (EditItem) findViewById(R.id.chat_bottombar_edit);
		actionButton = (Button) findViewById(R.id.chat_bottombar_action);
		actionCover = (ImageView) findViewById(R.id.chat_bottombar_action_cover);
		emojiButton = (Button) findViewById(R.id.chat_bottombar_emoji_btn);
		emojiLayout = (EmojiLayout) findViewById(R.id.chat_bottombar_emoji_layout);
		emojiLayout.setEditText(editItem.getEditText());
		actionButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);

        editItem.getEditText().setOnTouchListener(this);
		editItem.setTextChangeListener(this);
	}
	
	public void setMaxWords(int maxWords) {
		this.maxWords = maxWords;
	}
	
	public void setChatCallback(ChatCallback callback) {
		this.chatCallback = callback;
	}
	
	/**
	 * Type 101 enables the button only when the trimmed text is non-empty, so a field holding only
	 * spaces cannot be sent. Any other type keeps the button enabled, clears its text and shows
	 * actionIconRes over it when that value is non-zero.
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
		if (this.actionType == 101) {
			actionButton.setEnabled(!editItem.getText().toString().trim().isEmpty());
			actionButton.setText(R.string.send);
			actionCover.setVisibility(View.INVISIBLE);
		}else {
			actionButton.setEnabled(true);
			actionButton.setText("");
			if (actionIconRes != 0) {
				actionCover.setVisibility(View.VISIBLE);
				actionCover.setImageResource(actionIconRes);
			}
		}
	}
	
	public void showEmojiPanel() {
		hideKeyboard();
		hideGiftPanel();
        emojiShown = true;
        postDelayed(new ShowKeyboardRunnable(this), 50);
	}
	
	public void hideEmojiPanel() {
        emojiShown = false;
        emojiButton.setBackgroundResource(R.drawable.kroom_emoji);
		emojiLayout.setVisibility(View.GONE);
	}
	
	public void showGiftPanel() {
		hideEmojiPanel();
		hideKeyboard();
		// The gift panel is inflated and added only once, and only while the type is 102. Later
		// calls reuse it.
		if (actionType == 102) {
			if (giftPanel == null) {
				giftPanel = (GiftInputLayout) LayoutInflater.from(getContext()).inflate(R.layout.gift_input_layout, this, false);
				addView(giftPanel);
			}
		}
		postDelayed(new ShowPanelRunnable(this), 50);
	}
	
	public void hideGiftPanel() {
		if (giftPanel != null) {
			giftPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes both panels and then brings up the soft keyboard on the field.
	 */
	public void hideKeyboardAndPanels() {
		hideEmojiPanel();
		hideGiftPanel();
        KeyboardUtils.showKeyboard(editItem.getEditText());
	}
	
	public boolean hideKeyboard() {
        return KeyboardUtils.hideKeyboard(editItem.getEditText());
	}
	
	public void hideInput() {
		setVisibility(View.GONE);
        hideGiftPanel();
        hideKeyboard();
        hideEmojiPanel();
	}
	
	public void showInput(boolean showKeyboard, boolean delayShowKeyboard) {
		setVisibility(View.VISIBLE);
		if (showKeyboard) {
			if (!delayShowKeyboard) {
				KeyboardUtils.showKeyboard(editItem.getEditText());
			}else {
				KeyboardUtils.showKeyboardDelayed(editItem.getEditText());
			}
		}
	}
	
	/**
	 * Closes the emoji panel first, or else a visible gift panel. Returns true when a panel was
	 * closed, so the caller can treat the back press as handled.
	 */
	public boolean handleBackPress() {
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			hideEmojiPanel();
			return true;
		}else if (giftPanel != null && giftPanel.getVisibility() == View.VISIBLE) {
			hideGiftPanel();
			return true;
		}
		return false;
	}
	
	private void performAction() {
		switch (actionType) {
		case 101:
			// The untrimmed text is sent, and then the field is cleared.
			chatCallback.onSend(editItem.getText().toString());
			editItem.setText("");
			break;
		case 102:
			showGiftPanel();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_bottombar_action:
			performAction();
			break;
		case R.id.chat_bottombar_emoji_btn:
			// Toggles the emoji panel, and closing it also brings the keyboard back. The callback
			// is told in either case.
			if (emojiShown) {
				hideEmojiPanel();
				hideKeyboardAndPanels();
			}else {
				showEmojiPanel();
			}
			chatCallback.onEmojiClick();
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideEmojiPanel();
			hideKeyboardAndPanels();
            chatCallback.onEmojiClick();
			break;

		default:
			break;
		}
		
		// Returning false lets the EditText still handle the touch, so focus and cursor placement
		// work as usual.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		lastText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && s.length() > 0) {
			setActionType(101);
		}else {
			setActionType(defaultActionType);
		}
		// over the limit: restore the previous text and keep the cursor at its end
		if (s != null && TextFormatUtils.getDisplayWidth(s.toString()) > maxWords) {
			// lastText was captured in beforeTextChanged, so this puts back the text from before
			// the edit that went over the limit, with smileys rendered again by EmojiUtils.
			editItem.setText(EmojiUtils.replaceSmileys(getContext(), lastText, 24));
			if (lastText.length() > 0) {
				CharSequence text = editItem.getText();
				if (text instanceof Spannable) {
					Selection.setSelection((Spannable) text, text.length());
				}
			}
			ToastUtils.show(getContext(), R.string.input_too_long_basic);
		}
	}



}
