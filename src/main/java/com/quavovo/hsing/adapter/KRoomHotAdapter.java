/*
 * Feeds a staggered recycler grid with one header row followed by one row per room, mapping
 * adapter position p to room index p - 1. Room rows get fresh click and long-click listeners on
 * every bind, and both read the room index stored in the row tag. A long press records pendingRoom
 * and may open a lazily built confirm dialog. That dialog's positive button reports the room to
 * the registered OnDeleteListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.views.ConfirmDialog;

import java.util.ArrayList;

public class KRoomHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied: the count and each bind read this list directly, so changes to it only show
     * after a notify call.
     */
    ArrayList<KRoom> rooms;
    /**
     * Captured from the parent only when the header holder is created. Room holders, room clicks
     * and the dialog therefore rely on the header having been created first.
     */
    Context context;
    
    OnDeleteListener onDeleteListener;
	private ConfirmDialog deleteDialog;
	/**
	 * Room chosen by the latest long press; read when the delete is confirmed.
	 */
	KRoom pendingRoom;

    public KRoomHotAdapter(ArrayList<KRoom> rooms) {
    	this.rooms = rooms;
	}
    
    public void setOnDeleteListener(OnDeleteListener listener){
    	this.onDeleteListener = listener;
    }
    
    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:
                return 1001;
            default:
                return 1002;

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty room list still yields a count of 1.
        return rooms.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType){
            case 1001:
                context = parent.getContext();
                holder = new HeadHolder(LayoutInflater.from(context).inflate(R.layout.item_khot_head, parent, false));
                break;
            case 1002:
                holder = new RoomHolder(LayoutInflater.from(context).inflate(R.layout.item_khot_kroom, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)){
            case 1001:
            	HeadHolder headHolder = (HeadHolder) holder;
            	ViewGroup.LayoutParams lp1 = headHolder.headLayout.getLayoutParams();
				// The header is stretched across all spans only under a staggered grid layout
				// manager; other managers leave it as is.
				if (lp1 instanceof StaggeredGridLayoutManager.LayoutParams) {
					StaggeredGridLayoutManager.LayoutParams sglp1 = (StaggeredGridLayoutManager.LayoutParams) lp1;
					sglp1.setFullSpan(true);
				}
                break;
            case 1002:
                // Shifts past the header, so adapter position 3 binds rooms.get(2).
                bindRoom((RoomHolder) holder, position-1);
                break;
        }
    }

    private void bindRoom(RoomHolder holder, int position){

        KRoom room = rooms.get(position);
        if(null != room){
        	ImageLoader.getInstance().displayImage(
                    room.getPic_url(), holder.coverView);
            // Type 2 shows the lock icon. Other types use INVISIBLE, which keeps the icon's space
            // so the row layout stays the same.
            if(room.getType() == 2){
            	holder.lockIcon.setVisibility(View.VISIBLE);
            }else {
				holder.lockIcon.setVisibility(View.INVISIBLE);
			}
            holder.nameView.setText(room.getRname());
            holder.onlineCountView.setText(String.format(context.getString(R.string.online_num), room.getUsers()));
            if(room.getIntro() == null || room.getIntro().isEmpty()){
            	holder.descView.setText(R.string.no_kroom_desc);
            }else {
            	holder.descView.setText(room.getIntro());
			}
            
            // Stores the room index, not the adapter position. RoomClickListener and
            // RoomLongClickListener use this index to look up the room.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new RoomClickListener(this));
            holder.itemView.setOnLongClickListener(new RoomLongClickListener(this));
        }

    }

    public class HeadHolder extends RecyclerView.ViewHolder{
    	LinearLayout headLayout;
        public HeadHolder(View view) {
            super(view);
            headLayout = (LinearLayout) view.findViewById(R.id.head_layout);
        }
    }

    public class RoomHolder extends RecyclerView.ViewHolder{

        ImageView coverView;
        TextView nameView;
        TextView onlineCountView;
        TextView descView;

        View itemView;
        ImageView lockIcon;

        public RoomHolder(View view){
            super(view);

            itemView = view.findViewById(R.id.hot_layout);
            coverView = (ImageView) view.findViewById(R.id.hot_room_cover_iv);
            nameView = (TextView) view.findViewById(R.id.hot_room_name_tv);
            onlineCountView = (TextView) view.findViewById(R.id.room_online_count_tv);
            descView = (TextView) view.findViewById(R.id.hot_room_desc_tv);

            lockIcon = (ImageView) view.findViewById(R.id.hot_room_lock_iv);

        }


    }


	public interface OnDeleteListener{
		public void onRoomDelete(KRoom room);
	}
	
	private ConfirmDialog createDeleteDialog(){
		// Built once and reused, so the message and button listeners are set only on the first
		// call.
		if(null == deleteDialog){
			deleteDialog = new ConfirmDialog(context);
			deleteDialog.setGravity(Gravity.CENTER);
			deleteDialog.setMessage(R.string.delete_kroom_tip);
	        deleteDialog.setPositiveButton(HSingApplication.getInstance().getResources().getString(R.string.kroom_delete), new DeleteConfirmListener(this));
	        deleteDialog.setNegativeButton(HSingApplication.getInstance().getString(R.string.cancel), new CancelDeleteListener(this));
		}
		
		return deleteDialog;
	}
	public void showDeleteDialog(){
		deleteDialog = createDeleteDialog();
		// Skips show when the dialog is already visible, so repeated long presses do not stack it.
		if(!deleteDialog.isShowing()){
			deleteDialog.show();
		}
	}
    
    

}
