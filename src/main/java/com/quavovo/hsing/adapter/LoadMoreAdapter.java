/*
 * Base RecyclerView adapter that appends a load-more footer row after its data items and any extra
 * rows. Subclasses supply item view holders, binding and view types through the three abstract
 * methods, and hand over their data with setItems; this class maps the last position to
 * TYPE_FOOTER and builds the footer itself. Binding the footer starts a spinner and, one second
 * later, asks the OnSimpleListener for more data through LoadMoreRunnable. After showLoadError the
 * footer shows a retry tip whose RetryClickListener clears the error and asks again, and
 * setLoadMoreEnabled(false) turns the footer into a no-more-data notice.
 */
package com.quavovo.hsing.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Subclass view types must differ from this value, or their rows would be built as footers.
     */
    public static final int TYPE_FOOTER = -100;

    /**
     * Package-private so LoadMoreRunnable and RetryClickListener can reach it; release sets it to
     * null, and both of them check for that.
     */
    OnSimpleListener listener;

    /**
     * Set by showLoadError and cleared by RetryClickListener; it decides whether the next footer
     * bind shows the retry tip or the spinner.
     */
    boolean hasLoadError = false;

    private List<T> items;

    /**
     * Controls whether the footer row exists at all; this is separate from footerEnabled, which
     * only adds one extra row to the count.
     */
    private boolean footerShown = true;

    private boolean loadMoreEnabled = true;

    /**
     * The most recently bound footer holder, kept so that a detach can stop its animation.
     */
    private FooterViewHolder footerHolder;

    /**
     * Drops the listener, footer and data so that a pending LoadMoreRunnable does nothing, and
     * getItemCount and getDataCount return 0 afterwards. items.clear also empties the list object
     * handed in through setItems, not just this reference.
     */
    public void release()
    {
        listener = null;
        footerHolder = null;
        if (items != null)
        {
            items.clear();
            items = null;
        }
        if (itemHeights != null)
        {
            itemHeights.clear();
            itemHeights = null;
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Example: with 10 items and footerEnabled true, the extra count is 1, so the footer sits
        // at position 11 and positions 0 to 10 go to getItemType.
        if (footerShown && position == items.size() + getExtraItemCount())
        {
            return TYPE_FOOTER;
        }

        return getItemType(position);
    }

    @Override
    public int getItemCount()
    {
        // A null or empty list shows nothing, not even the footer, so an empty list never binds
        // the footer or schedules a load.
        if (items == null || items.isEmpty())
        {
            return 0;
        }
        // Counts the items, plus the footer when shown, plus the extra rows; 10 items with the
        // footer shown and footerEnabled gives 12.
        return items.size() + (footerShown ? 1 : 0) + getExtraItemCount();
    }

    private boolean footerEnabled = false;

    public void setFooterEnabled(boolean enabled)
    {
        this.footerEnabled = enabled;
    }

    /**
     * Counts one extra row after setFooterEnabled(true); this row is part of getExtraItemCount and
     * is not the load-more footer.
     */
    public int getFooterCount()
    {
        return footerEnabled ? 1 : 0;
    }

    /**
     * Always zero here; a subclass can override it to reserve header rows in the count.
     */
    public int getHeaderCount()
    {
        return 0;
    }

    protected int getExtraItemCount()
    {
        return getFooterCount() + getHeaderCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        RecyclerView.ViewHolder holder;
        // Only TYPE_FOOTER is built here; every other type goes to the subclass.
        switch (type)
        {
            case TYPE_FOOTER:
                holder = new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_load_more, viewGroup, false));
                break;
            default:
                holder = createItemViewHolder(viewGroup, type);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof FooterViewHolder)
        {
            // Remembers the footer so onViewDetachedFromWindow can stop its animation.
            footerHolder = (FooterViewHolder) holder;
            updateFooter(footerHolder);
            // Resized on every bind, since the space left below the items changes as the recorded
            // heights change.
            adjustFooterHeight(footerHolder);
        } else
        {
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Stops the spinner of the last bound footer when a footer leaves the window, so the
        // animation does not keep running offscreen.
        if (holder instanceof FooterViewHolder && footerHolder != null)
        {
            footerHolder.loadingAnimation.stop();
        }
    }

    /**
     * Row heights keyed by Integer, summed by adjustFooterHeight.
     */
    private HashMap<Integer, Integer> itemHeights = new HashMap<Integer, Integer>();

    private int bottomOffset;

    // Stretches the footer so that it fills the screen space left below the items.
    public void adjustFooterHeight(FooterViewHolder footer)
    {
        ViewGroup.LayoutParams lp = footer.root.getLayoutParams();
        // With no recorded heights, the layout params are left as they are.
        if (itemHeights.size() != 0)
        {
            int footerHeight = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 60.0F);
            int totalHeight = 0;
            for (Integer height : itemHeights.values())
            {
                totalHeight += height;
            }
            int allItemsHeight = totalHeight + DensityUtils.getStatusBarHeight(HSingApplication.getInstance()) + DensityUtils.getActionBarHeight(HSingApplication
                                                                                                                                      .getInstance()) + bottomOffset;
            // Example with footerHeight at 120 px: a 1920 screen with items of 1000, a status bar
            // of 50, an action bar of 112 and an offset of 0 gives 1162 and a difference of 758.
            // The footer becomes 758 tall with 638 of bottom padding, so its content stays in the
            // top 120.
            int difference = DensityUtils.getScreenHeightLegacy(HSingApplication.getInstance()) - allItemsHeight;
            if (difference > footerHeight)
            {
                lp.height = difference;
                footer.root.setPadding(0, 0, 0, difference - footerHeight);
            } else
            {
                // When little or no space remains, the footer falls back to its fixed height with
                // no padding.
                lp.height = footerHeight;
                footer.root.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void updateFooter(FooterViewHolder footer)
    {
        ViewGroup.LayoutParams layoutParams = footer.root.getLayoutParams();
        // In a staggered grid the footer spans every column instead of sitting in one.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }
        // There are three states: an error shows a tappable retry, load-more enabled shows the
        // spinner and schedules a load, and disabled hides the icon and shows the no-more notice.
        if (loadMoreEnabled)
        {
            if (hasLoadError)
            {
                footer.loadingAnimation.stop();
                footer.loadingIcon.setVisibility(View.VISIBLE);
                footer.tipText.setText(R.string.load_more_reload);
                // A new listener is made on each bind, tied to this footer so it can restart the
                // footer's spinner.
                footer.root.setOnClickListener(new RetryClickListener(this, footer));
            } else
            {
                footer.loadingAnimation.start();
                footer.loadingIcon.setVisibility(View.VISIBLE);
                footer.tipText.setText(R.string.load_more);
                // Posts the load request one second later on the tip view; the runnable skips it
                // if release has cleared the listener by then.
                footer.tipText.postDelayed(new LoadMoreRunnable(this), 1000);
            }
        } else
        {
            footer.loadingAnimation.stop();
            footer.loadingIcon.setVisibility(View.GONE);

            footer.tipText.setText(R.string.load_no_more);
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled)
    {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void showLoadError()
    {
        // Turns load-more back on so the next footer bind reaches the error branch even if loading
        // had been disabled.
        this.loadMoreEnabled = true;
        this.hasLoadError = true;
    }

    protected void setItems(List<T> items)
    {
        this.items = items;
    }

    protected T getItem(int index)
    {
        return items.get(index);
    }

    protected int getDataCount()
    {
        // A null-safe count of the data rows only, without the footer or extra rows.
        return items == null ? 0 : items.size();
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract int getItemType(int position);

    public void setListener(OnSimpleListener listener)
    {
        this.listener = listener;
    }

    public void setFooterHidden(boolean hidden)
    {
        // This only flips the flag; no change notification is sent here.
        footerShown = !hidden;
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public final View root;
        public final ImageView loadingIcon;
        public final TextView tipText;
        public final AnimationDrawable loadingAnimation;

        public FooterViewHolder(View root)
        {
            super(root);
            this.root = root;
            loadingIcon = (ImageView) root.findViewById(R.id.footer_load_more_iv);
            tipText = (TextView) root.findViewById(R.id.footer_load_more_tip);
            // Expects the icon's background to be an AnimationDrawable; the cast throws otherwise.
            loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        }
    }
}
