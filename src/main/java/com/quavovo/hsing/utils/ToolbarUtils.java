/*
 * Installs an AppCompat Toolbar as the activity's action bar and fills it with custom content.
 * That content is a centered title, a caller-supplied view, a two-line title, or a search field
 * with a clear button. Each entry point first blanks the Toolbar's own title and makes it the
 * support action bar. Titles carry the tag "tag_title_view" so the next call can find and remove
 * the previous one. setEllipsizedBackTitle instead removes every child.
 */
package com.quavovo.hsing.utils;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;

import java.util.Arrays;

public class ToolbarUtils {

    /**
     * Blanks the built-in title so only the added view shows text, then makes the Toolbar the
     * activity's support action bar.
     */
    private static void resetToolbar(Toolbar toolbar, AppCompatActivity appCompatActivity) {
        toolbar.setTitle("");
        appCompatActivity.setSupportActionBar(toolbar);
    }

    /**
     * Builds a single-line title centered in the Toolbar and cut with an ellipsis at its end. It
     * gets the id toolbar_title, which setTitleWithBackIconAndStyle looks up, and a textStyle of 0
     * falls back to TitleTextStyle.
     */
    public static TextView createTitleView(Toolbar toolbar, String title, int textStyle) {
        TextView titleView = new TextView(toolbar.getContext());
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        titleView.setLayoutParams(lp);
        titleView.setText(title);
        titleView.setId(R.id.toolbar_title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (textStyle != 0) {
            titleView.setTextAppearance(toolbar.getContext(), textStyle);
        } else {
            titleView.setTextAppearance(toolbar.getContext(), R.style.TitleTextStyle);
        }
        return titleView;
    }

    /**
     * Inflates without a parent, so the root's layout params are not applied; setCustomTitleView
     * gives it centered wrap-content params when it is added. Both lines are white.
     */
    public static View createTwoLineTitleView(Toolbar toolbar, String title, String subTitle) {
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(toolbar.getContext()).inflate(R.layout.actionbar_title_sub, null);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.actionbar_title);
        TextView tvSubTitle = (TextView) rootView.findViewById(R.id.actionbar_title_sub);
        tvTitle.setText(title);
        tvTitle.setTextColor(toolbar.getContext().getResources().getColor(R.color.pure_white));
        tvSubTitle.setText(subTitle);
        tvSubTitle.setTextColor(toolbar.getContext().getResources().getColor(R.color.pure_white));

        return rootView;
    }

    /**
     * Replaces whatever view carries the title tag with customView, centered and tagged so the
     * next title call removes it in turn.
     */
    public static void setCustomTitleView(Toolbar toolbar, AppCompatActivity appCompatActivity, View customView,
                                          Drawable navigationIcon, View.OnClickListener listener) {
        resetToolbar(toolbar, appCompatActivity);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        customView.setLayoutParams(lp);
        View v = toolbar.findViewWithTag("tag_title_view");
        toolbar.removeView(v);
        customView.setTag("tag_title_view");
        toolbar.addView(customView);

        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Resource-id form of setTitleWithBackIcon; both use the default title style.
     */
    public static void setTitleResWithBackIcon(Toolbar toolbar, AppCompatActivity appCompatActivity, int titleResId,
                                               Drawable navigationIcon, View.OnClickListener listener) {
        setTitleWithBackIconAndStyle(toolbar, appCompatActivity, toolbar.getContext().getString(titleResId),
                navigationIcon, listener, 0);
    }


    public static void setTitleWithBackIcon(Toolbar toolbar, AppCompatActivity appCompatActivity, String title,
                                            Drawable navigationIcon, View.OnClickListener listener) {
        setTitleWithBackIconAndStyle(toolbar, appCompatActivity, title, navigationIcon, listener, 0);
    }

    /**
     * A title this class added earlier carries both the tag and the id, so it is normally removed
     * first and a fresh one is built. Only a toolbar_title view without the tag is found here and
     * has its text replaced.
     */
    public static void setTitleWithBackIconAndStyle(Toolbar toolbar, AppCompatActivity appCompatActivity, String title,
                                                    Drawable navigationIcon, View.OnClickListener listener, int textStyle) {
        resetToolbar(toolbar, appCompatActivity);

        //移除可能有的customTitleView
        View v = toolbar.findViewWithTag("tag_title_view");
        toolbar.removeView(v);

        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (titleView == null) {
            titleView = createTitleView(toolbar, title, textStyle);
            titleView.setTag("tag_title_view");
            toolbar.addView(titleView);
        } else {
            titleView.setText(title);
        }

        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Always builds a new title in place of the tagged one and clears the navigation icon, so no
     * back button shows; returns the TextView.
     */
    public static View setPlainTitle(Toolbar toolbar, AppCompatActivity appCompatActivity, String title, int textStyle) {
        resetToolbar(toolbar, appCompatActivity);

        //移除可能有的customTitleView
        View v = toolbar.findViewWithTag("tag_title_view");
        toolbar.removeView(v);

        TextView titleView = createTitleView(toolbar, title, textStyle);
        titleView.setTag("tag_title_view");
        toolbar.addView(titleView);

        toolbar.setNavigationIcon(null);

        return titleView;
    }

    public static void setTitleRes(Toolbar toolbar, AppCompatActivity appCompatActivity, int titleResId) {
        setTitle(toolbar, appCompatActivity, toolbar.getContext().getString(titleResId));
    }

    public static void setTitle(Toolbar toolbar, AppCompatActivity appCompatActivity, String title) {
        setPlainTitle(toolbar, appCompatActivity, title, 0);
    }

    /**
     * Uses selector_ab_back_btn as the back icon; setBackTitle and setBackTitleRes call this with
     * style 0.
     */
    public static void setBackTitleWithStyle(Toolbar toolbar, AppCompatActivity appCompatActivity, String title,
                                             View.OnClickListener listener, int textStyle) {
        Drawable navigationIcon = toolbar.getContext().getResources().getDrawable(R.drawable.selector_ab_back_btn);
        setTitleWithBackIconAndStyle(toolbar, appCompatActivity, title, navigationIcon, listener, textStyle);
    }

    public static void setBackTitle(Toolbar toolbar, AppCompatActivity appCompatActivity, String title,
                                    View.OnClickListener listener) {
        setBackTitleWithStyle(toolbar, appCompatActivity, title, listener, 0);
    }

    public static void setBackTitleRes(Toolbar toolbar, AppCompatActivity appCompatActivity, int titleResId,
                                       View.OnClickListener listener) {
        setBackTitleWithStyle(toolbar, appCompatActivity, toolbar.getContext().getString(titleResId), listener, 0);
    }

    /**
     * 设置标题, 超过14个gbk字节时截断并加省略号
     */
    public static void setEllipsizedBackTitle(Toolbar toolbar, AppCompatActivity appCompatActivity,
                                              String title, View.OnClickListener listener) {
        resetToolbar(toolbar, appCompatActivity);

        TextView titleView = createTitleView(toolbar, title, 0);
        try {
            byte[] utf8bytes = title.getBytes("utf-8");
            byte[] gbkBytes = new String(utf8bytes, "utf-8").getBytes("gbk");
            // The first 14 GBK bytes are decoded back to a String and "..." is added: eight
            // ideographs take 16 bytes, so seven remain, followed by "...".
            if (gbkBytes.length > 14) {
                gbkBytes = Arrays.copyOf(gbkBytes, 14);
                byte[] utf8bytes2 = new String(gbkBytes, "gbk").getBytes("utf-8");
                title = new String(utf8bytes2, "utf-8");
                title = title + "...";
            }
            titleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding fails, the cut is by chars instead: more than 7 chars keeps the first 7
            // plus "...".
            if (title != null) {
                if (title.length() > 7) {
                    title = title.substring(0, 7) + "...";
                }

                titleView.setText(title);
            }
        }
        // Every child is removed, not just the tagged title, so a search bar or custom view goes
        // too; the back icon here is fixed rather than passed in.
        toolbar.removeAllViews();
        toolbar.addView(titleView);
        toolbar.setNavigationIcon(R.drawable.selector_ab_back_btn);
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Inflates the search layout and links its delete button and EditText both ways: a click
     * clears the text, and the watcher shows the button only while there is text. The layout is
     * added to fill the Toolbar from the left, and the EditText is returned so the caller can read
     * input.
     */
    public static EditText addSearchBar(Toolbar toolbar, AppCompatActivity appCompatActivity) {
        resetToolbar(toolbar, appCompatActivity);

        RelativeLayout searchLayout = (RelativeLayout) appCompatActivity.getLayoutInflater().inflate(R.layout.search_layout, null);
        EditText editText = (EditText) searchLayout.findViewById(R.id.editText);
        Button btnDelete = (Button) searchLayout.findViewById(R.id.delete_btn);

        btnDelete.setOnClickListener(new ClearTextClickListener(editText));
        editText.addTextChangedListener(new ClearButtonTextWatcher(btnDelete));

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;
        // A negative left margin of 10dp shifts the bar further left than the Toolbar would place
        // it.
        lp.leftMargin = -DensityUtils.dpToPx(10.0F);

        toolbar.addView(searchLayout, lp);
        return editText;
    }

    /**
     * Same as addSearchBar but without the negative left margin, using the Alt watcher and
     * ClearTextOnClickListener.
     */
    public static EditText addSearchBarNoMargin(Toolbar toolbar, AppCompatActivity appCompatActivity) {
        resetToolbar(toolbar, appCompatActivity);

        RelativeLayout searchLayout = (RelativeLayout) appCompatActivity.getLayoutInflater().inflate(R.layout.search_layout, null);
        EditText editText = (EditText) searchLayout.findViewById(R.id.editText);
        Button btnDelete = (Button) searchLayout.findViewById(R.id.delete_btn);

        btnDelete.setOnClickListener(new ClearTextOnClickListener(editText));
        editText.addTextChangedListener(new ClearButtonTextWatcherAlt(btnDelete));

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;

        toolbar.addView(searchLayout, lp);
        return editText;
    }
}
