/*
 * Binds at most the first few past-rank items into a recycler list, each showing a portrait loaded
 * by the image loader, a sub-type label and a tag icon. Item clicks go through the adapter itself:
 * binding stores the position in the row's tag, and the shared onClick hands it to the registered
 * item listener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.model.GoodVoicePastRankItem;

import java.util.ArrayList;

public class GoodVoicePastRankAdapter2 extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	private LayoutInflater inflater;

	private Context context;
	private ArrayList<GoodVoicePastRankItem> items;
	public interface OnItemClickListener// 点击事件的接口
	{
		/**
		 * 点击事件
		 * @param position
		 */
		public void onItemClick(int position);
	}
	/**
	 * Checked during binding, so rows bound before setOnItemClickListener is called get no click
	 * handler until they are rebound.
	 */
	public OnItemClickListener listener;

	public GoodVoicePastRankAdapter2(Context context, ArrayList<GoodVoicePastRankItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public GoodVoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		GoodVoiceHolder holder = inflateHolder(parent, viewType);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		GoodVoiceHolder holder = (GoodVoiceHolder) viewHolder;
		GoodVoicePastRankItem item = items.get(position);
		holder.subTypeView.setText(item.mSubType);
		ImageLoader.getInstance().displayImage(item.mHeadUrl,
				holder.portraitView);
		// The tag icon is hidden only when the status is exactly 5; any other value shows it.
		if (item.mStatus != 5) {
			holder.tagView.setVisibility(View.VISIBLE);
		} else {
			holder.tagView.setVisibility(View.GONE);
		}
		if(listener!=null)
		{
			// The tag carries the adapter position that onClick later unboxes. onClick only runs
			// for views wired here, so the listener is non-null there.
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(this);
		}
	}

	public GoodVoiceHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_in_goodvoice, parent, false);
		GoodVoiceHolder holder = new GoodVoiceHolder(view);
		return holder;
	}

	/**
	 * Caps the count at three rows, so 7 items give 3 rows and 2 items give 2.
	 */
	@Override
	public int getItemCount() {
		//只显示前三名
		return items.size() > 3 ? 3 : items.size();
	}

	public static class GoodVoiceHolder extends RecyclerView.ViewHolder {

		ImageView portraitView;
		TextView subTypeView;
		ImageView tagView;

		public GoodVoiceHolder(View view) {
			super(view);
			portraitView = (ImageView) view
					.findViewById(R.id.item_in_goodvoice_portrait);
			subTypeView = (TextView) view
					.findViewById(R.id.item_in_goodvoice_text);
			tagView = (ImageView) view.findViewById(R.id.goodvoice_tag);
		}
	}
	/**
	 * 设置点击事件的回调接口
	 */
	public void setOnItemClickListener(OnItemClickListener listener)// 初始化点击接口
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		listener.onItemClick(position);
	}
}
