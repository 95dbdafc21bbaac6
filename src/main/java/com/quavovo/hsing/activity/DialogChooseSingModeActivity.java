package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.ui.recorded.KMusicActivity;

/**
 * Dialog-styled screen that asks how to sing the song in extra "song": solo (mode 0) or starting
 * a duet (mode 2, whose lines the user marks before recording). Either choice opens
 * KMusicActivity; cancel only closes.
 */
public class DialogChooseSingModeActivity extends BasicActivity implements View.OnClickListener {

    private Song song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sing_mode);
        song = (Song) getIntent().getSerializableExtra("song");
        findViewById(R.id.choose_sing_mode_solo_tv).setOnClickListener(this);
        findViewById(R.id.choose_sing_mode_chorus_tv).setOnClickListener(this);
        findViewById(R.id.choose_sing_mode_cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_sing_mode_solo_tv:
                startSing(0);
                break;
            case R.id.choose_sing_mode_chorus_tv:
                startSing(2);
                break;
            default:
                break;
        }
        finish();
    }

    private void startSing(int mode) {
        Intent intent = new Intent(this, KMusicActivity.class);
        intent.putExtra("song", song);
        intent.putExtra("extra_mode", mode);
        startActivity(intent);
    }
}
