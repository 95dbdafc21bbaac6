/*
 * Compound item showing a gift sender's avatar, gift count and an optional VIP tag, inflated from
 * gift_sender_item. The setters fill in the avatar from a URL, resource or bitmap and choose its
 * rank style. onMeasure keeps the avatar square and scales the VIP tag to the view's width.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.TextFormatUtils;

/**
 * @description 礼物发送人
 */
public class GiftSenderView extends LinearLayout {
    private RoundImageView avatarView;
    private TextView countView;
    private TextView vipTagView;
    /**
     * Remembered so onMeasure knows whether the VIP tag needs resizing.
     */
    private boolean vip;

    /**
     * Views created in code never get onFinishInflate, so the children are inflated here.
     */
    public GiftSenderView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The child fields stay null until onFinishInflate, so no setter may be called before
     * inflation finishes.
     */
    public GiftSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // With this as root, the layout's views become children of this view, and the returned
        // view is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gift_sender_item, this);
        avatarView = (RoundImageView) view.findViewById(R.id.gift_sender_riv);
        countView = (TextView) view.findViewById(R.id.gift_count_tv);
        vipTagView = (TextView) view.findViewById(R.id.vip_tag);
    }

    public void setAvatarUrl(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            //头像地址为空时加载默认头像
            avatarView.setImageResource(R.drawable.login_ic_hp_nor);
        } else {
            // An empty or null URL shows the default avatar. Otherwise ImageLoader loads the image
            // into the view using the login display options.
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, HSingApplication.loginOptions);
        }
    }

    public void setAvatarWithAnchor(String avatarUrl, String anchorUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            //头像地址为空时加载默认头像
            avatarView.setImageResource(R.drawable.login_ic_hp_nor);
        } else {
            ImageLoader.getInstance().displayImage(avatarUrl, avatarView, HSingApplication.loginOptions);
        }
        // The anchor icon is set whatever the avatar URL was.
        avatarView.setAnchorIcon(anchorUrl);
    }

    /**
     * 设置头像
     *
     * @param avatarRes 头像资源
     */
    public void setAvatar(int avatarRes) {
        // Resource id 0 is ignored and leaves the avatar as it was. Otherwise the rank style is
        // reset to NONE along with the new image.
        if (avatarRes != 0) {
            avatarView.setImageResource(avatarRes);
            avatarView.setRank(true, RoundImageView.RankType.NONE);
        }
    }

    /**
     * 设置头像
     *
     * @param bitmap bitmap
     */
    public void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
            avatarView.setRank(true, RoundImageView.RankType.NONE);
        }
    }

    public void setVipTag(boolean isVip, int level) {
        this.vip = isVip;
        if (isVip) {
            vipTagView.setVisibility(View.VISIBLE);
            // The level is substituted into the vip_tag_s format string.
            vipTagView.setText(String.format(getContext().getString(R.string.vip_tag_s), level));
        } else {
            vipTagView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置礼物数
     *
     * @param count 礼物数
     */
    public void setCount(int count) {
        // The count view is made visible the first time a count is set.
        countView.setVisibility(View.VISIBLE);
        countView.setText(TextFormatUtils.formatCount(count));
    }

    /**
     * 设置头像标示
     *
     * @param rank 头像样式,1-3为特殊样式，其他为普通样式
     */
    public void setRankStyle(int rank) {
        // Every branch passes true to setRank. Only the RankType changes, so zero or negative
        // ranks also get NONE.
        switch (rank) {
            case 1:
                //排行头像样式1
                avatarView.setRank(true, RoundImageView.RankType.FIRST);
                break;
            case 2:
                //排行头像样式2
                avatarView.setRank(true, RoundImageView.RankType.SECOND);

                break;
            case 3:
                //排行头像样式3
                avatarView.setRank(true, RoundImageView.RankType.THIRD);
                break;
            default:
                //普通样式
                avatarView.setRank(true, RoundImageView.RankType.NONE);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast requires the avatar's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        //保持头像为等正方形
        params.height = params.width = getMeasuredWidth();
        avatarView.setLayoutParams(params);
        if (vip) {
            RelativeLayout.LayoutParams vipParams = (RelativeLayout.LayoutParams) vipTagView.getLayoutParams();
            // The tag width is 60% and its text size 20% of this view's width. For example, at
            // 100px wide, the tag is 60px wide with 20px text.
            vipParams.width = (int) (getMeasuredWidth() * 0.6);
            float size = (float) (getMeasuredWidth() * 0.2);
            vipTagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
