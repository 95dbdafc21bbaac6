/*
 * Edits the current user's nickname. The field starts with the stored nick, and every text change
 * recomputes the trimmed byte length, enabling save only when that length is non-zero. Save checks
 * the 4 to 16 range, shows a loading dialog and starts a UserInfoUpdateTask with type 1 and key
 * "nick". The result returns as event 401, which the signature screen also uses, so onEvent checks
 * that the payload is 1 before reporting success or a network error.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.km.kmusic.R;
import com.quavovo.hsing.cache.UserInfoUpdateTask;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;
import com.quavovo.hsing.views.TopToast;

public class EditNickActivity extends BasicActivity implements EventDispatcher.EventListener, TextWatcher
{
    private EditText nickEdit;
    private View anchorView;
    private MenuItem doneMenuItem;

    /**
     * Trimmed byte length from TextFormatUtils.getGbkByteLength, updated in onTextChanged.
     */
    private int nickLength;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_nick);

        ToolbarUtils.setBackTitleRes(getToolbar(), EditNickActivity.this, R.string.nick, backListener);

        initViews();

        // Subscribed from onCreate, so save results are received until onDestroy unsubscribes.
        EventDispatcher.getInstance().subscribe(this, 401);
    }

    private void initViews()
    {
        anchorView = findViewById(R.id.activity_edit_nick_anchor_view);
        nickEdit = (EditText) findViewById(R.id.activity_edit_nick_et);
        String nick = com.quavovo.hsing.utils.UserInfoManager.getInstance().getCurrentUser().nick;
        nickEdit.setText(nick);
        nickEdit.setSelection(nick.length());
        // The listener is added after setText, so the initial nick does not trigger onTextChanged,
        // and save stays disabled until the first edit.
        nickEdit.addTextChangedListener(this);
        setupEditText(nickEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        doneMenuItem = menu.add(0, R.id.done_menu_id, 0, R.string.save);
        MenuItemCompat.setShowAsAction(doneMenuItem, 2 | 4);
        doneMenuItem.setEnabled(false);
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
                // There is no break here, so after finish() control falls into the default branch
                // and the superclass result is returned.
                finish();
            }

            default:
                res = super.onOptionsItemSelected(item);
                break;

            case R.id.done_menu_id:
            {
                // The bounds are byte counts: 17 or more is too long, 0 to 3 is too short, and 4
                // to 16 is sent to the server.
                if (nickLength > 16)
                {
                    TopToast.showToast(EditNickActivity.this, anchorView, R.string.nick_too_long);
                }
                else if (nickLength < 4)
                {
                    TopToast.showToast(EditNickActivity.this, anchorView, R.string.nick_too_short);
                }
                else
                {
                    LoadingDialog2.show(this, R.string.saving, false);
                    // Type 1 is the value onEvent expects in the payload of event 401.
                    new UserInfoUpdateTask(1, "nick",
                            nickEdit.getText().toString(), null).execute();
                }
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String content = s.toString().trim();
        nickLength = TextFormatUtils.getGbkByteLength(content);

        updateDoneState();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    private void updateDoneState()
    {
        // Only emptiness is checked here; the length limits are enforced when save is pressed.
        if (nickLength > 0)
        {
            doneMenuItem.setEnabled(true);
        }
        else
        {
            doneMenuItem.setEnabled(false);
        }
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
                    // Event 401 also carries other update types, such as 4 from the signature
                    // screen; only type 1 is handled here.
                    if ((Integer) event.payload == 1)
                    {
                        // Without a cache hit, the network-invalid tip is shown and the page stays
                        // open.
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
}
