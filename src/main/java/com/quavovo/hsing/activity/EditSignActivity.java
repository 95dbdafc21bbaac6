/*
 * Edits the current user's signature. The field is filled from the stored sign, and an empty value
 * or the literal text "null" is shown as blank. After each change, a label shows the trimmed byte
 * length out of 60. Save rejects more than 60 bytes; otherwise it shows a loading dialog and
 * starts a UserInfoUpdateTask with type 4 and key "sign". The result arrives as event 401, which
 * the nickname screen also uses, and onEvent reacts only when the payload is 4.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.cache.UserInfoUpdateTask;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.TopToast;

public class EditSignActivity extends BasicActivity implements EventDispatcher.EventListener, TextWatcher
{
    private EditText signEdit;
    private View anchorView;
    private LinearLayout contentLayout;
    private TextView limitText;
    private MenuItem doneMenuItem;

    /**
     * Trimmed byte length, updated only by onTextChanged, so it stays 0 until the first edit.
     */
    private int signLength;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_sign);

        ToolbarUtils.setBackTitleRes(getToolbar(), EditSignActivity.this, R.string.sign, backListener);

        initViews();

        EventDispatcher.getInstance().subscribe(this, 401);
    }

    private void initViews()
    {
        anchorView = findViewById(R.id.activity_edit_sign_anchor_view);
        // The edit field and the label are looked up inside this container rather than the whole
        // window.
        contentLayout = (LinearLayout) findViewById(R.id.activity_edit_sign_view_1);

        signEdit = (EditText) contentLayout.findViewById(R.id.layout_edit_content_et);
        String sign = UserInfoManager.getInstance().getCurrentUser().sign;
        if (TextUtils.isEmpty(sign))
        {
            signEdit.setText("");
        }
        else if (sign.equals("null"))
        {
            signEdit.setText("");
        }
        else
        {
            signEdit.setText(sign);
            signEdit.setSelection(sign.length());
        }

        limitText = (TextView) contentLayout.findViewById(R.id.layout_edit_limit_tv);
        // Fixed starting label; the watcher is attached after setText, so the label follows the
        // text only from the first change onward.
        limitText.setText("0/60");

        signEdit.addTextChangedListener(this);

        setupEditText(signEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        doneMenuItem = menu.add(0, R.id.done_menu_id, 0, R.string.save);
        // 2 | 4 means always shown, with text; unlike in EditNickActivity, the item is never
        // disabled, so an empty signature can be submitted.
        MenuItemCompat.setShowAsAction(doneMenuItem, 2 | 4);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // There is no break here, so after finish() control falls into default and the
                // superclass result is returned.
                finish();
            }

            default:
                res = super.onOptionsItemSelected(item);
                break;

            case R.id.done_menu_id:
            {
                // For example, 61 bytes shows the too-long notice, while 60 or fewer, including 0,
                // is saved.
                if (signLength > 60)
                {
                    TopToast.showToast(EditSignActivity.this, anchorView, R.string.sign_too_long);
                }
                else
                {
                    LoadingDialog2.show(this, R.string.saving, false);
                    // Type 4 matches the payload that onEvent waits for.
                    new UserInfoUpdateTask(4, "sign",
                            signEdit.getText().toString(), null).execute();
                }
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    protected void onDestroy()
    {
        EventDispatcher.getInstance().unsubscribe(this);

        LoadingDialog2.dismiss();

        super.onDestroy();
    }

    @Override
    public void onEvent(EventDispatcher.Event event)
    {
        if (isFinishing())
        {
            return;
        }

        switch (event.id)
        {
            case 401:
            {
                LoadingDialog2.dismiss();

                if (!event.showErrorIfAny())
                {
                    // Payload 1 belongs to nickname updates; only 4 is handled here.
                    if ((Integer) event.payload == 4)
                    {
                        if (event.cacheHit)
                        {
                            ToastUtils.show(this, R.string.modify_success);
                            finish();
                        }
                        else
                        {
                            ToastUtils.show(this, R.string.net_is_invalid_tip);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String content = s.toString().trim();
        signLength = TextFormatUtils.getGbkByteLength(content);
        // The label reads byte count over 60, for example "12/60" for a 12-byte trimmed value.
        limitText.setText(signLength + "/60");
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
