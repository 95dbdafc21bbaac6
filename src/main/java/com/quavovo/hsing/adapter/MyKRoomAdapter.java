/*
 * Shows a mixed list of header tips, K rooms and footer tips in a RecyclerView. Each row's type
 * comes from the object at that position in items: a TipString of type 0 is a header, a TipString
 * of type 1 is a footer, and anything else is treated as a room. Room rows report taps to the
 * OnIntPairListener as the clicked view's id together with the row position stored in the view's
 * tag.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.TipString;

import java.util.ArrayList;

public class MyKRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * Stored as passed; getItemCount, getItemViewType and onBindViewHolder all read this list
     * directly, in display order.
     */
    private ArrayList<Object> items = null;
    private OnIntPairListener listener;

    /**
     * The application context from HSingApplication, used to inflate every row layout.
     */
    private Context context;

    public MyKRoomAdapter(ArrayList<Object> items,OnIntPairListener listener) {
        super();
        this.items = items;
        this.listener = listener;
        context = HSingApplication.getInstance();
    }

    /**
     * Footer tips (type 3) use the blank-room layout; a type outside 1 to 3 leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType){
//            1-head
//            2-kroom
//            3-foot
            case 1:
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_my_kroom_header,parent,false);
                HeaderHolder headHolder = new HeaderHolder(headerView);
                holder = headHolder;
                break;
            case 2:
                View kroomView = LayoutInflater.from(context).inflate(R.layout.item_my_kroom,parent,false);
                KRoomHolder kroomHolder = new KRoomHolder(kroomView);
                holder = kroomHolder;
                break;
            case 3:
                View blankView = LayoutInflater.from(context).inflate(R.layout.item_my_kroom_blank,parent,false);
                BlankKRoomHolder blankKRoomHolder = new BlankKRoomHolder(blankView);
                holder = blankKRoomHolder;
                break;
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only TipString types 0 and 1 map to header (1) and footer (3); KRoom objects and every other
     * case fall through to 2. Example: the items [TipString type 0, KRoom, TipString type 1] give
     * the types 1, 2, 3.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);

        if(obj instanceof TipString){
            TipString tipString = (TipString) obj;
            if(tipString.type == 0){
//                head
                return 1;
            }else if(tipString.type == 1){
//                foot
                return 3;
            }
        }else if(obj instanceof KRoom){
            return  2;
        }
        return 2;
    }

    /**
     * Each case casts the item to match the type from getItemViewType: header and footer rows
     * expect a TipString, and room rows expect a KRoom.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        Object obj = items.get(position);
        switch (type){
//            1-head
//            2-kroom
//            3-foot
            case 1:
                TipString tipString = (TipString) obj;
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.titleText.setText(tipString.desc);
                break;
            case 2:
                KRoom mKroom = (KRoom) obj;
                KRoomHolder kRoomHolder = (KRoomHolder) holder;

                // The adapter itself listens for taps. The position is stored under the
                // container's own id as the tag key, and onClick reads it back with that same key.
                kRoomHolder.container.setOnClickListener(this);
                kRoomHolder.container.setTag(R.id.item_kroom_total_rlayout,position);
                ImageLoader.getInstance().displayImage(mKroom.getPic_url(),kRoomHolder.avatarView, HSingApplication.listBgOptions);

                // Room type 1 hides kockIcon and type 2 shows it; any other type keeps whatever
                // visibility the recycled holder already had.
                if(mKroom.getType() == 1){
                    kRoomHolder.kockIcon.setVisibility(View.GONE);
                }else if(mKroom.getType() == 2){
                    kRoomHolder.kockIcon.setVisibility(View.VISIBLE);
                }

                kRoomHolder.nameText.setText(mKroom.getRname());
                kRoomHolder.onlineNumText.setText(String.format(HSingApplication.getInstance().getResources()
                                .getString(R.string.online_num_d), mKroom.getUsers()));
                kRoomHolder.kroomNumText.setText(String.format(HSingApplication.getInstance().getResources()
                                .getString(R.string.kroom_num_d), mKroom.getRid()));
                // TextUtils.isEmpty covers both null and empty intros, and either case shows the
                // no-description string.
                if(TextUtils.isEmpty(mKroom.getIntro())){
                    kRoomHolder.descText.setText(HSingApplication.getInstance().getResources()
                            .getString(R.string.no_kroom_desc));
                }else{
                    kRoomHolder.descText.setText(mKroom.getIntro());
                }

                break;
            case 3:
                TipString tipString_sub = (TipString) obj;
                BlankKRoomHolder blankKRoomHolder = (BlankKRoomHolder) holder;
                blankKRoomHolder.emptyText.setText(tipString_sub.desc);
                break;
        }
    }

    /**
     * Sends the view id and a position to the listener. Room containers hold the position under
     * their keyed tag, while any other view must carry an Integer as its plain tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_kroom_total_rlayout:
                listener.onIntPair(v.getId(),(Integer)v.getTag(R.id.item_kroom_total_rlayout));
                break;
            default:
                listener.onIntPair(v.getId(),(Integer)v.getTag());
                break;
        }
    }

    private static class BlankKRoomHolder extends RecyclerView.ViewHolder{
        private TextView emptyText;

        public BlankKRoomHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.blank_kroom_tv);
        }
    }

    private static class KRoomHolder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        ImageView kockIcon,avatarView;
        TextView nameText,onlineNumText,kroomNumText,descText;
        public KRoomHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.item_kroom_total_rlayout);
            kockIcon = (ImageView) itemView.findViewById(R.id.item_kroom_kock_iv);
            avatarView = (ImageView) itemView.findViewById(R.id.item_kroom_avatar_iv);
            nameText = (TextView) itemView.findViewById(R.id.item_kroom_name_tv);
            onlineNumText = (TextView) itemView.findViewById(R.id.item_online_num_tv);
            kroomNumText = (TextView) itemView.findViewById(R.id.item_kroom_num_tv);
            descText = (TextView) itemView.findViewById(R.id.item_kroom_desc_tv);
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder{
        private TextView titleText;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.header_kroom_type_tv);
        }
    }
}
