/*
 * Shows a four-page swipeable introduction with a dot indicator and register and login buttons.
 * onCreate builds the pages in setupViews, then hands a KeyHashLogger to the short-task executor
 * of TaskExecutors. Each page's bottom image shows a bitmap decoded here, and onDestroy detaches
 * and recycles these bitmaps. Register goes through AccountKitLauncher, whose result comes back
 * through onActivityResult to a GuideRegisterCallback. Login opens AccountLoginActivity and closes
 * this screen.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.km.kmusic.R;
import com.quavovo.hsing.adapter.ViewPagerAdapter;
import com.quavovo.hsing.cache.KeyHashLogger;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.utils.AccountKitLauncher;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.SessionUtil;
import com.quavovo.hsing.views.CirclePageIndicator;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener{

    private static final String TAG = GuideActivity.class.getSimpleName();
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;
    private Button registerButton;
    private Button loginButton;
    /**
     * Bottom image of each guide page, kept as a field so onDestroy can detach its background
     * before the matching bitmap is recycled.
     */
    private ImageView guideBottom1;
    private ImageView guideBottom2;
    private ImageView guideBottom3;
    private ImageView guideBottom4;
    /**
     * Bitmaps decoded in setupViews and owned by this activity. onDestroy recycles each one and
     * sets it to null.
     */
    private Bitmap guideBitmap1;
    private Bitmap guideBitmap2;
    private Bitmap guideBitmap3;
    private Bitmap guideBitmap4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setupViews();
        TaskExecutors.getInstance().executeShort(new KeyHashLogger());
    }

    private void setupViews() {
        // Pages are inflated with no parent, because ViewPagerAdapter adds them to the pager
        // itself. The order of the list built below is the page order.
        View view1 = View.inflate(this, R.layout.guide_1, null);
        View view2 = View.inflate(this, R.layout.guide_2, null);
        View view3 = View.inflate(this, R.layout.guide_3, null);
        View view4 = View.inflate(this, R.layout.guide_4, null);
        guideBottom1 = (ImageView) view1.findViewById(R.id.guide_bottom);
        guideBottom2 = (ImageView) view2.findViewById(R.id.guide_bottom);
        guideBottom3 = (ImageView) view3.findViewById(R.id.guide_bottom);
        guideBottom4 = (ImageView) view4.findViewById(R.id.guide_bottom);
        guideBitmap1 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.guide1, null);
        guideBitmap2 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.guide2, null);
        guideBitmap3 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.guide3, null);
        guideBitmap4 = BitmapUtils.decodeResourceStream(getResources(), R.drawable.guide4, null);
        // Each bitmap is wrapped with the activity's Resources, so the drawable takes its density
        // from the current display.
        guideBottom1.setBackgroundDrawable(new BitmapDrawable(this.getResources(), guideBitmap1));
        guideBottom2.setBackgroundDrawable(new BitmapDrawable(this.getResources(), guideBitmap2));
        guideBottom3.setBackgroundDrawable(new BitmapDrawable(this.getResources(), guideBitmap3));
        guideBottom4.setBackgroundDrawable(new BitmapDrawable(this.getResources(), guideBitmap4));
        pageViews = new ArrayList<>();
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);
        viewPager = (ViewPager) findViewById(R.id.activity_guide_vp);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.activity_guide_vpi);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        registerButton = (Button) findViewById(R.id.activity_guide_register_btn);
        loginButton = (Button) findViewById(R.id.activity_guide_login_btn);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Backgrounds are cleared before the bitmaps are recycled, so no view is left holding a
        // recycled bitmap.
        guideBottom1.setBackgroundDrawable(null);
        guideBottom2.setBackgroundDrawable(null);
        guideBottom3.setBackgroundDrawable(null);
        guideBottom4.setBackgroundDrawable(null);
        // The null check skips a bitmap that is absent, so recycle is never called on null.
        if(guideBitmap1 != null) {
            guideBitmap1.recycle();
            guideBitmap1 = null;
        }
        if(guideBitmap2 != null) {
            guideBitmap2.recycle();
            guideBitmap2 = null;
        }
        if(guideBitmap3 != null) {
            guideBitmap3.recycle();
            guideBitmap3 = null;
        }
        if(guideBitmap4 != null) {
            guideBitmap4.recycle();
            guideBitmap4 = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guide_register_btn:
                // Registration result does not come back here. It arrives through onActivityResult
                // below.
                AccountKitLauncher.launch(this);
                break;
            case R.id.activity_guide_login_btn:
                Intent accountIntent = new Intent(this, AccountLoginActivity.class);
                startActivity(accountIntent);
                // finish removes the guide from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default handling has already finished this activity.
        SessionUtil.forceExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its requestCode, is forwarded to AccountKitLauncher.handleResult
        // with a new GuideRegisterCallback bound to this activity.
        AccountKitLauncher.handleResult(requestCode, resultCode, data, new GuideRegisterCallback(this));
    }
}
