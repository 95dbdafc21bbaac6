/*
 * Generic single-field text editor driven by an EditParam read from the intent extra "edit_param",
 * which supplies the title, initial content, hint, byte-length bounds, event id and save listener.
 * Views are set up only once the options menu exists, because updateLimit enables or disables the
 * save item on every length check. Pressing save passes the trimmed text to the param's listener
 * and shows a loading dialog. The outcome arrives later as an EventDispatcher event with the
 * param's event id, which closes the dialog and either finishes the page or asks the user to
 * retry; the subscription is dropped in onDestroy.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtils;

import java.io.Serializable;

public class EditActivity extends BasicActivity implements EventDispatcher.EventListener
{
    private MenuItem doneMenuItem;
    private ConfirmDialog quitDialog;
    private EditText editText;
    private TextView limitText;
    /**
     * Read from "extra_allow_enter", defaulting to true; when false, initViews makes the field
     * single-line and installs a no-space input filter.
     */
    private boolean allowEnter;
    private EditParam param;
    /**
     * onBackPressed reads this to choose between the quit confirmation and an immediate finish;
     * updateLimit resets it when the text matches the original.
     */
    boolean contentChanged;

    /**
     * Starts true, so the "too long" toast appears the first time the text exceeds the maximum;
     * updateLimit then clears it, and later overflows only update the red label.
     */
    private boolean tooLongNotified = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_activity);

        param = (EditParam) getIntent().getSerializableExtra("edit_param");
        allowEnter = getIntent().getBooleanExtra("extra_allow_enter", true);

        ToolbarUtils.setBackTitle(getToolbar(), EditActivity.this, param.mTitle, backListener);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        doneMenuItem = menu.add(0, R.id.done_menu_id, 0, R.string.save);
        // 2 | 4 combines SHOW_AS_ACTION_ALWAYS with SHOW_AS_ACTION_WITH_TEXT.
        MenuItemCompat.setShowAsAction(doneMenuItem, 2 | 4);
        doneMenuItem.setEnabled(false);

        // This must run after doneMenuItem is assigned, because initViews calls updateLimit, which
        // toggles that item.
        initViews();

        EventDispatcher.getInstance().subscribe(this, param.mEventId);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }

            case R.id.done_menu_id:
            {
                // byteLength comes from the last updateLimit call on the trimmed text, so the
                // bounds are checked against what will actually be saved.
                if (byteLength > param.mMaxByteLength || byteLength < param.mMinByteLength)
                {
                    ToastUtils.show(getApplicationContext(), R.string.char_number_illegal);
                }
                else
                {
                    String content = editText.getText().toString().trim();
                    if (param.mContent.equals(content))  //当输入框内的名字没有改变时, 不需要发送保存请求
                    {
                        finish();
                    }
                    else
                    {
                        // The dialog stays up until onEvent receives the param's event id or the
                        // activity is destroyed.
                        LoadingDialog2.show(this, getString(R.string.saving), false);
                        param.mOnSaveListener.onSave(content);
                    }
                }

                break;
            }

            default:
            {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Byte length of the trimmed text as measured by TextFormatUtils.getGbkByteLength, refreshed
     * by updateLimit and compared against the param's minimum and maximum.
     */
    private int byteLength;

    private void initViews()
    {
        editText = (EditText) findViewById(R.id.edit_activity_et);
        limitText = (TextView) findViewById(R.id.edit_activity_limit_tv);

        if (param.mMinLines != 0) //显示行数
        {
            editText.setMinLines(param.mMinLines);
        }
        editText.setHint(param.mHint);
        editText.setText(param.mContent);

        if (!allowEnter) //是否允许回车
        {
            editText.setSingleLine();
            InputFilter filter = new NoSpaceInputFilter(this);
            editText.setFilters(new InputFilter[] {filter});
        }

        // Places the cursor after the initial text.
        editText.setSelection(param.mContent.length());

        // Computes the initial byteLength and label state before the watcher is attached, so the
        // save item starts in the matching state.
        updateLimit(param.mContent);
        editText.addTextChangedListener(new EditTextChangeWatcher(this,
                editText, Integer.MAX_VALUE, param.mFilterSpace));

        setupEditText(editText);
    }

    /**
     * Sorts the trimmed text into four cases: below the minimum, above the maximum, within range
     * but equal to the original, or within range and changed. Only the last case enables save. The
     * first two paint the label red with a count obtained by dividing bytes by the
     * char_len_multiple resource.
     */
    void updateLimit(String s)
    {
        byteLength = TextFormatUtils.getGbkByteLength(s.trim());
        int charLength; // byteLength / GBK下一个中文字符占的字节

        if (byteLength < param.mMinByteLength)
        {
            doneMenuItem.setEnabled(false);
            limitText.setTextColor(getResources().getColor(R.color.font_red));
            charLength = (int) Math.ceil(param.mMinByteLength / getResources().getInteger(R.integer.char_len_multiple));
            limitText.setText(String.format(getString(R.string.not_enough_word),
                    charLength));
        }
        else if (byteLength > param.mMaxByteLength)
        {
            doneMenuItem.setEnabled(false);
            limitText.setTextColor(getResources().getColor(R.color.font_red));

            charLength = (int) Math.ceil((byteLength - param.mMaxByteLength)
                    / getResources().getInteger(R.integer.char_len_multiple));
            limitText.setText(String.format(getString(R.string.more_than_word), charLength));

            if (tooLongNotified)
            {
                // The toast text is chosen by comparing the title with the nick string resource;
                // any other title gets the signature message.
                if (param.mTitle.equals(getString(R.string.nick)))
                {
                    ToastUtils.show(this, getString(R.string.nick_too_long));
                }
                else
                {
                    ToastUtils.show(this, getString(R.string.sign_too_long));
                }
                tooLongNotified = false;
            }
        }
        else if (editText.getText().toString().equals(param.mContent))
        {
            doneMenuItem.setEnabled(false);
            contentChanged = false;
        }
        else
        {
            doneMenuItem.setEnabled(true);
            limitText.setTextColor(getResources().getColor(R.color.gray));

            charLength = (int) Math.ceil((param.mMaxByteLength - byteLength)
                    / getResources().getInteger(R.integer.char_len_multiple));
            limitText.setText(String.format(getString(R.string.can_input_word), charLength));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unsubscribing first stops onEvent from running on a destroyed activity, and dismissing
        // the loading dialog keeps it from outliving the window.
        EventDispatcher.getInstance().unsubscribe(this);

        LoadingDialog2.dismiss();

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        if (contentChanged)
        {
            showQuitDialog();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onEvent(final EventDispatcher.Event event)
    {
        // Events that arrive while the activity is closing are ignored.
        if (isFinishing())
        {
            return;
        }

        if (event.id == param.mEventId)
        {
            LoadingDialog2.dismiss();

            // When showErrorIfAny reports true, the retry toast is shown and the page stays open.
            if (event.showErrorIfAny())
            {
                ToastUtils.show(this, R.string.modify_fail_retry);
                return;
            }
            if (event.cacheHit)
            {
                ToastUtils.show(this, R.string.modify_success);
                finish();
            }
            else
            {
                // Without a cache hit, the page closes only if the field still equals
                // param.mContent; otherwise the retry toast appears.
                String content = editText.getText().toString();
                if (content.equals(param.mContent))
                {
                    finish();
                }
                else
                {
                    ToastUtils.show(this, R.string.modify_fail_retry);
                }
            }
        }
    }

    private ConfirmDialog createQuitDialog()
    {
        // A new dialog is built on every call and stored in quitDialog; its buttons delegate to
        // ExitEditDialogListener and CancelEditDialogListener.
        quitDialog = new ConfirmDialog(this);
        quitDialog.setGravity(Gravity.CENTER);
        quitDialog.setMessage(R.string.quit_notify);
        String exitStr = HSingApplication.getInstance().getResources().getString(R.string.confirm);
        quitDialog.setPositiveButton(exitStr, new ExitEditDialogListener(this));
        String cancelStr = HSingApplication.getInstance().getResources().getString(R.string.cancel);
        quitDialog.setNegativeButton(cancelStr, new CancelEditDialogListener(this));
        return quitDialog;
    }

    public void showQuitDialog()
    {
        quitDialog = createQuitDialog();
        if (!quitDialog.isShowing())
        {
            quitDialog.show();
        }
    }

    /**
     * Serializable so that an instance can travel inside a serialized intent extra; the base
     * onSave does nothing.
     */
    public static class SaveListener implements Serializable //特定操作监听器
    {
        public void onSave(String content)
        {

        }
    }
}
