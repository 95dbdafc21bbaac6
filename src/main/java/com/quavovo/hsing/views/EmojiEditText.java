/*
 * Replaces the standard paste action so clipboard text is run through EmojiUtils.replaceSmileys
 * and goes into the field as emoji spans instead of plain text.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavovo.hsing.utils.EmojiUtils;

/**
 * 类描述: 可以输入表情的EditText
 */
public class EmojiEditText extends EditText {
    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context) {
        super(context);
    }

    /**
     * Only the paste id is taken over, and only when the clipboard holds text. The converted text
     * is built with the same size argument, 24, that EmojiLayout uses for its inserted emoji
     * spans.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        //noinspection deprecation
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence s = clipboard.getText();
            if (s != null) {
                CharSequence newText =
                        EmojiUtils.replaceSmileys(getContext(), s.toString(), 24);
                // After a backwards selection, the selection start can be greater than the end, so
                // min and max put the two ends in order for replace.
                int selStart = Math.min(getSelectionStart(), getSelectionEnd());
                int selEnd = Math.max(getSelectionStart(), getSelectionEnd());
                // The text replaces the selected text, or goes in at the cursor when nothing is selected.
                getEditableText().replace(selStart, selEnd, newText);
                return true;
            }
        }
        // Other menu items, and a paste with an empty clipboard, get the default EditText
        // handling.
        return super.onTextContextMenuItem(id);
    }
}
