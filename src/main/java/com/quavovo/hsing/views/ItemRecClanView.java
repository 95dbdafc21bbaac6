/*
 * List item for a recommended clan. It inflates list_item_hot_clan into itself, and bindData fills
 * in the avatar, name, member and work counts, and signature. Both constructors inflate right
 * away, so bindData can be called as soon as the view exists. The child views are looked up again
 * on every bind.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

/**
 * 类描述: 推荐家族列表项
 */
public class ItemRecClanView extends RelativeLayout {

    //列表项布局
    private RelativeLayout contentView;

    /**
     * Kept so bindData can read the fallback signature string.
     */
    private Context context;

    public ItemRecClanView(Context context) {
        super(context);
        this.context = context;
        initLayout(context);
    }

    public ItemRecClanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(context);
    }

    public void initLayout(Context context) {
        // Inflating with this as root returns this view itself, so contentView is this layout, and
        // the cast holds because the class is a RelativeLayout.
        contentView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.list_item_hot_clan, this);
    }

    public void bindData(int position,String clanAvatarMiddleUrl, String clanName, int clanTitle,
                       String clanMemberNum,String clanWorkNum,String clanSign) {
        RoundImageView1 radioIV = (RoundImageView1) contentView.findViewById(R.id.item_clan_avatar_riv);
        TextView titleTv = (TextView) contentView.findViewById(R.id.item_clan_name_tv);
        TextView memberTv = (TextView) contentView.findViewById(R.id.item_member_num_tv);
        TextView workNumTv = (TextView) contentView.findViewById(R.id.item_work_num_tv);
        TextView signTv = (TextView) contentView.findViewById(R.id.item_clan_sign_tv);
        TextView clanTitleTv = (TextView) contentView.findViewById(R.id.item_clan_level_tv);

        View lineView = contentView.findViewById(R.id.line_view);
        // Set visible first, so a view bound earlier at position 3 shows its divider again when
        // bound for another position.
        lineView.setVisibility(VISIBLE);

        // The item at position 3 shows no divider line.
        if(position == 3){
            lineView.setVisibility(GONE);
        }

        titleTv.setText(clanName);
        // The counts arrive as strings and are formatted into the member_s and work_s resources
        // through the application's resources.
        memberTv.setText(
                String.format(
                        HSingApplication.getInstance().getResources().getString(R.string.member_s),
                        clanMemberNum));
        workNumTv.setText(
                String.format(
                        HSingApplication.getInstance().getResources().getString(R.string.work_s),
                        clanWorkNum));
        // A null or empty signature shows the no_clan_desc text.
        if(TextUtils.isEmpty(clanSign)) {
            signTv.setText(context.getResources().getString(R.string.no_clan_desc));
        }
        else{
            signTv.setText(clanSign);
        }

        // The avatar loads through ImageLoader using the clan display options.
        ImageLoader.getInstance().displayImage(clanAvatarMiddleUrl, radioIV, HSingApplication.clanOptions);
    }
}
