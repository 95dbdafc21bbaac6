/*
 * Builds one page of an emoji picker as an eight-column grid. The constructor picks the page's
 * SmileTag indices, and an inner adapter turns each tag into an ImageView whose background is
 * looked up by name. Item clicks go to the listener passed in. getEmojis exposes the same list the
 * adapter reads, so click positions match list indices.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.utils.EmojiUtils.SmileTag;

import java.util.ArrayList;

public class EmojiGridView extends GridView {

	// the last page holds fewer emojis
	private static final int LAST_PAGE = 4;

	private int page;
	private ArrayList<SmileTag> emojis;
	public int pageSize = 0;

	public EmojiGridView(Context context, int page,
			AdapterView.OnItemClickListener listener) {
		super(context);
		this.page = page;

		// Page 4 gets 17 tags plus the trailing extra one, and every other page gets 31 plus it;
		// the list capacity adds one for that extra tag.
		pageSize = (this.page == LAST_PAGE) ? 17 : 31;
		emojis = new ArrayList<SmileTag>(pageSize+1);
		fillEmojis();

		setPadding(8, 0, 8, 0);

		/** Setting the number of columns and spacing */
		setNumColumns(8);
		// Columns are 32 dp wide, and STRETCH_SPACING spreads any leftover width into the 14 dp
		// gaps instead of widening the cells.
		setColumnWidth(DensityUtils.dpToPxLegacy(context, 32));
		setVerticalSpacing(DensityUtils.dpToPxLegacy(context, 14));
		setHorizontalSpacing(DensityUtils.dpToPxLegacy(context, 14));
		setStretchMode(GridView.STRETCH_SPACING);
		setAdapter(new EmojiAdapter());
		setOnItemClickListener(listener);
		setBackgroundColor(HSingApplication.getInstance().getResources().getColor(R.color.bg_color));
	}

	private void fillEmojis() {
		// Page p covers indices p*31 to p*31+30, so page 2 gives 62..92; on page 4 the loop stops
		// at 141, leaving 124..140, which is 17 tags.
		for (int index = (page * 31); index < ((page + 1) * 31); index++) {
			if (page == LAST_PAGE && index >= 141) {
				break;
			}
			EmojiUtils.SmileTag tag = new EmojiUtils.SmileTag(index);
			emojis.add(tag);
		}
		// Index 141 is appended to every page, so full pages hold 32 items and the last page 18.
		EmojiUtils.SmileTag tag = new EmojiUtils.SmileTag(141);
		emojis.add(tag);
	}

	private final class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return emojis.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return (emojis != null && emojis.size() > position) ? emojis.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * Most important method which gives the view to display in a grid
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New cells are plain 32 dp square ImageViews; recycled cells reuse the holder stored
			// in their tag.
			if (convertView == null) {
				convertView = new ImageView(getContext());

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						DensityUtils.dpToPxLegacy(getContext(), 32), DensityUtils.dpToPxLegacy(
								getContext(), 32)));

				viewHolder = new ViewHolder();
				viewHolder.imageView = convertView;
				convertView.setTag(viewHolder); // Store the holder on the view
												// for later reuse
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			SmileTag emojiTag = emojis.get(position);
			
			// The drawable is resolved by name at runtime, so tag index 7 looks up emoji_7 among
			// this package's drawables.
			int emojiResourceId = getContext().getResources().getIdentifier("emoji_"+emojiTag.index, "drawable", getContext().getPackageName());
			viewHolder.imageView.setBackgroundResource(emojiResourceId);
				
			return convertView;
		}

		private class ViewHolder {
			View imageView;
		}
	}

	public ArrayList<SmileTag> getEmojis() {
		return emojis;
	}
}
