package com.quavovo.hsing.data;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.views.BaseDialog;

/**
 * The daily sign-in reward popup of the Me tab: the beans won ("+ 5") over the run of days
 * ("Signed in 3 days in a row"). A tap anywhere closes it.
 */
public class DataLoader extends BaseDialog {

    private final TextView rewardView;
    private final TextView daysView;

    public DataLoader(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_sign_in_reward);
        setCanceledOnTouchOutside(true);
        rewardView = (TextView) findViewById(R.id.sign_in_reward_tv);
        daysView = (TextView) findViewById(R.id.sign_in_days_tv);
        findViewById(R.id.sign_in_reward_layout).setOnClickListener(new DismissListener());
    }

    public void show(String reward, String days) {
        rewardView.setText(reward);
        daysView.setText(days);
        show();
    }

    private class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
