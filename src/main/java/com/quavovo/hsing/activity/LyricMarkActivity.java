/*
 * Lets the user mark parsed lyric lines with a type before recording, then returns the lines to
 * the caller as the "extra_lyric" result. setupViews parses the song's lyrics, gives every line a
 * starting type from the mode and applies marks from a file. For mode 1 or a read-only request it
 * finishes at once with the result. Otherwise, tapping a row toggles its selection through
 * onViewPosition, which keeps selectedLyrics in step with each line's mIsSelected flag; the three
 * mark buttons then stamp a type onto every selected line and clear the selection.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LyricMarkAdapter;
import com.quavovo.hsing.listener.OnViewPositionListener;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.FileUtils;
import com.quavovo.hsing.utils.LyricParser;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LyricRenderer;

import java.io.File;
import java.util.LinkedList;

public class LyricMarkActivity extends BasicActivity implements View.OnClickListener, OnViewPositionListener {
    private RecyclerView recyclerView;
    private LyricMarkAdapter lyricAdapter;
    /**
     * The parsed lines shown by LyricMarkAdapter and returned as the result; the header line, if
     * any, stays out of it until finishWithResult.
     */
    private LinkedList<LyricObject> lyricList;
    private TextView markMineButton;
    private TextView markOursButton;
    private TextView cancelMarkButton;
    private Button startRecordingButton;

    private LinearLayout contentLayout;
    private Bitmap backgroundBitmap;
    /**
     * The first parsed line when it equals the three-character marker checked in setupViews; it is
     * held here so it is neither shown nor marked.
     */
    private LyricObject headerLyric;

    private ForegroundColorSpan spanRed = new ForegroundColorSpan(0xFFFF5858);
    private ForegroundColorSpan spanBlue = new ForegroundColorSpan(0xFF26C096);
    private ForegroundColorSpan spanWhite = new ForegroundColorSpan(0xFFFFFFFF);
    private ForegroundColorSpan spanWhiteAlt = new ForegroundColorSpan(0xFFFFFFFF);
    private ForegroundColorSpan spanWhiteAlt2 = new ForegroundColorSpan(0xFFFFFFFF);
    private ForegroundColorSpan spanPurple = new ForegroundColorSpan(0xFFB091FF);

    private int songId;
    private int mode;

    private ConfirmDialog exitDialog;
    private ConfirmDialog confirmDialog;

    /**
     * The lines currently selected, kept in step with each line's mIsSelected flag; its size alone
     * decides whether the mark buttons are visible.
     */
    private LinkedList<LyricObject> selectedLyrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric_mark);
        ToolbarUtils.setTitleWithBackIconAndStyle(getToolbar(), this, getString(R.string.lyric_mark), getResources().getDrawable(
                R.drawable.selector_back_btn_write), backListener, R.style.WhiteTitleStyle);
        getToolbar().setBackgroundColor(0x00FFFFFF);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentLayout != null) {
            // The background is detached from the layout before the bitmap is recycled, so the
            // view no longer refers to a recycled bitmap.
            contentLayout.setBackgroundDrawable(null);
            contentLayout = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (lyricList != null) {
            lyricList.clear();
            lyricList = null;
        }
        if (selectedLyrics != null) {
            selectedLyrics.clear();
            selectedLyrics = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void setupViews() {
        selectedLyrics = new LinkedList<LyricObject>();
        lyricList = new LinkedList<>();

        TextView tipTV = (TextView) findViewById(R.id.lyric_mark_tip_tv);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(HSingApplication.getInstance().getResources().getString(R.string.lyric_mark_tip));
        spannableStringBuilder.setSpan(new TextAppearanceSpan(this, R.style.RedText),
                getResources().getInteger(R.integer.activity_lyric_mark_1_start),
                getResources().getInteger(R.integer.activity_lyric_mark_1_end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(this, R.style.Multipe_Text),
                getResources().getInteger(R.integer.activity_lyric_mark_2_start),
                getResources().getInteger(R.integer.activity_lyric_mark_2_end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTV.setText(spannableStringBuilder);

        // The intent must carry a Song under "song", or the getSongId call below throws. The mode
        // defaults to 1 when the extra is absent.
        Song song = (Song) getIntent().getSerializableExtra("song");
        mode = getIntent().getIntExtra("extra_mode", 1);
        boolean readLyricOnly = getIntent().getBooleanExtra("extra_read_lyric_only",false);

        songId = song.getSongId();
        // The last argument is true only for mode 1.
        lyricList = LyricParser.parseLyric(LyricRenderer.normalTextSize, song.getSongId(), false, mode == 1);
        // Only the first line is checked, so the marker string anywhere else stays in the list.
        if (lyricList.size() > 0) {
            LyricObject lyricObject = lyricList.get(0);
            if ("\u25CF\u25CF\u25CF".equals(lyricObject.lrc)) {
                headerLyric = lyricObject;
                lyricList.remove(headerLyric);
            }
        }
        // Sets a starting type on every line: 1 for mode 1 and 2 for mode 2. Any other mode leaves
        // the parsed types untouched before saveLyricFile applies the file's marks.
        if (mode == 1) {
            for (LyricObject lyric : lyricList) {
                lyric.mType = 1;
            }
        } else if(mode == 2) {
            for (LyricObject lyric : lyricList) {
                lyric.mType = 2;
            }
        }

        startRecordingButton = (Button) findViewById(R.id.activity_lyric_mark_start_recording_btn);
        startRecordingButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        backgroundBitmap = BitmapUtils.decodeResourceStream(getResources(), R.drawable.bg_record, null);
        contentLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));

        markMineButton = (TextView) findViewById(R.id.activity_lyric_mark_mark_mine_btn);
        markOursButton = (TextView) findViewById(R.id.activity_lyric_mark_mark_ours_btn);
        markOursButton.setBackgroundResource(R.drawable.shape_bg_multiple);
        cancelMarkButton = (TextView) findViewById(R.id.activity_lyric_mark_cancel_mark_btn);
        cancelMarkButton.setBackgroundResource(R.drawable.shape_bg_multiple2);
        markMineButton.setOnClickListener(this);
        markOursButton.setOnClickListener(this);
        cancelMarkButton.setOnClickListener(this);

        lyricAdapter = new LyricMarkAdapter(getApplicationContext(), lyricList, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setAdapter(lyricAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Mode 1 reads from the accompaniment directory under the bare song id; other modes read
        // from the lyric directory. For example, song 42 in mode 2 uses the file lyric_mark_42.
        File lyricFile;
        if( mode ==1){
            lyricFile = new File(ApiUrls.accompanyDir,String.valueOf(songId));
        }else{
            lyricFile = new File(FileUtils.getLyricDir(),"lyric_mark_" + songId);
        }
        // Applies marks from the chosen file to lyricList through LyricParser.applyLyricMarks,
        // then refreshes the adapter.
        saveLyricFile(lyricFile);
        // Mode 1 or a read-only request never shows the editing screen: the result is set and the
        // activity finishes from within onCreate.
        if(mode==1||readLyricOnly){
            finishWithResult();
        }
    }

    private void saveLyricFile(File file) {
        LyricParser.applyLyricMarks(file,lyricList,mode);
        lyricAdapter.notifyDataSetChanged();
    }

    /**
     * Persists the current marks under the song id, then returns the same list as the result.
     */
    final void saveLyrics() {
        LyricParser.saveLyricMarks(songId,lyricList);
        finishWithResult();
    }

    private void finishWithResult() {
        // Reinserting the held header at index 0 restores the parsed order, so the caller receives
        // the header first and the marked lines after it.
        if (headerLyric != null) {
            lyricList.add(0, headerLyric);
        }
        Intent intent = new Intent();
        // The LinkedList is put in as a Serializable extra, so its LyricObject elements must be
        // serializable too.
        intent.putExtra("extra_lyric", lyricList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The back key and the toolbar home button both go through the exit dialog instead of leaving
     * directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onViewPosition(View view, int position) {
        // position indexes lyricList directly, and pre and next stay null at either end of the
        // list.
        LyricObject current = lyricList.get(position);
        LyricObject pre = null;
        LyricObject next = null;
        if (position - 1 >= 0) {
            pre = lyricList.get(position - 1);
        }
        if (position + 1 <= lyricList.size() - 1) {
            next = lyricList.get(position + 1);
        }
        current.mIsSelected = !current.mIsSelected;
        if(current.mIsSelected){
            selectedLyrics.add(current);
        }else {
            selectedLyrics.remove(current);
        }
        lyricAdapter.notifyItemChanged(position);
        // Only one neighbour follows the tapped line: when the tapped line is mIsPart, the line
        // after it is not checked.
        if (pre != null && current.mIsPart) {
            pre.mIsSelected = current.mIsSelected;
            if(pre.mIsSelected){
                selectedLyrics.add(pre);
            }else {
                selectedLyrics.remove(pre);
            }
            lyricAdapter.notifyItemChanged(position - 1);
        } else if (next != null && next.mIsPart) {
            next.mIsSelected = current.mIsSelected;
            if(next.mIsSelected){
                selectedLyrics.add(next);
            }else {
                selectedLyrics.remove(next);
            }
            lyricAdapter.notifyItemChanged(position + 1);
        }
        // The buttons show while at least one line is selected and hide once the last one is
        // deselected.
        setMarkButtonsVisible(selectedLyrics.size() != 0);

    }

    private void setMarkButtonsVisible(boolean visible) {
        if (visible) {
            markMineButton.setVisibility(View.VISIBLE);
            markOursButton.setVisibility(View.VISIBLE);
            cancelMarkButton.setVisibility(View.VISIBLE);
        } else {
            markMineButton.setVisibility(View.GONE);
            markOursButton.setVisibility(View.GONE);
            cancelMarkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each mark button sets one type on all selected lines (mine 1, ours 3, cancel 2). It
            // then clears their selection flags and the list, and hides the buttons again.
            case R.id.activity_lyric_mark_mark_mine_btn:
                for(LyricObject lyricObject:selectedLyrics){
                    lyricObject.mType = 1;
                    lyricObject.mIsSelected = false;
                }
                lyricAdapter.notifyDataSetChanged();
                setMarkButtonsVisible(false);
                selectedLyrics.clear();
                break;
            case R.id.activity_lyric_mark_mark_ours_btn:
                for(LyricObject lyricObject:selectedLyrics){
                    lyricObject.mType = 3 ;
                    lyricObject.mIsSelected = false;
                }
                lyricAdapter.notifyDataSetChanged();
                setMarkButtonsVisible(false);
                selectedLyrics.clear();
                break;
            case R.id.activity_lyric_mark_cancel_mark_btn:
                for(LyricObject lyricObject:selectedLyrics){
                    lyricObject.mType = 2;
                    lyricObject.mIsSelected = false;
                }
                lyricAdapter.notifyDataSetChanged();
                setMarkButtonsVisible(false);
                selectedLyrics.clear();
                break;
            // Recording starts only through the confirm dialog, whose buttons use listener classes
            // bound to this activity.
            case R.id.activity_lyric_mark_start_recording_btn:
                showConfirmDialog();
                break;
        }
    }

    private void showConfirmDialog() {
        // Dialogs are created on first use and then reused; onDestroy dismisses them.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setGravity(Gravity.CENTER);
            confirmDialog.setMessage(R.string.confirm_finish_lyric_mark_tip);
            confirmDialog.setNegativeButton(getString(R.string.no), new LyricMarkKeepEditingListener(this));
            confirmDialog.setPositiveButton(getString(R.string.yes), new LyricMarkDiscardListener(this));
        }
        confirmDialog.show();
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this);
            exitDialog.setGravity(Gravity.CENTER);
            exitDialog.setMessage(R.string.confirm_exists_lyric_mark_tip);
            exitDialog.setNegativeButton(getString(R.string.no), new LyricMarkCancelListener(this));
            exitDialog.setPositiveButton(getString(R.string.yes), new LyricMarkExitListener(this));
        }
        exitDialog.show();
    }

}
