/*
 * Builds five EmojiGridView pages and hands them to the BaseViewPage pager. Clicks on any grid
 * arrive in onItemClick, which either inserts an emoji span into the bound EditText or sends it a
 * delete key. Clicks do nothing until setEditText has supplied a target.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.quavovo.hsing.utils.EmojiUtils;

import java.util.ArrayList;

/**
 * 类描述：表情选择View
 */
public class EmojiLayout extends BaseViewPage {
    private EditText editText;

    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateDots();
    }

    /**
     * 创建表情分页
     */
    private void updateDots() {
        // The inherited pageCount and gridViews fields must be filled before setupPager runs,
        // because the pager is built from them.
        pageCount = 5;
        gridViews = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            gridViews.add(new EmojiGridView(getContext(), i, this));
        }
        super.setupPager();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (editText != null) {
            int current = viewPager.getCurrentItem();
            EmojiGridView gridView = (EmojiGridView) gridViews.get(current);
            // Cells at or past the page's pageSize are handled as the delete cell, not as an
            // emoji.
            if (position < gridView.pageSize) {
                EmojiUtils.SmileTag smileTag = (EmojiUtils.SmileTag) gridView.getEmojis().get(position);
                // The span goes in at the selection start, so a selected range is not replaced.
                int selection = editText.getSelectionStart();
                editText.getText().insert(selection,
                        EmojiUtils.buildEmojiSpan(getContext(), smileTag.tag, smileTag.index, 24));
            } else {
                // The delete is sent as a simulated KEYCODE_DEL key press, so the EditText removes
                // text as a backspace would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        }
    }
}
