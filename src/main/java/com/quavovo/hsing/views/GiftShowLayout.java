/*
 * Two-slot gift display fed from a queue. A worker thread loops every 30 ms and, when a slot is
 * marked pending (free), clears that flag and sends the next item to the handler with the slot
 * number 1 or 2. Each occupied slot then counts up in pulses. Its ticker shows the count and
 * increments it; shrink, bounce and settle animations chain through their listeners, and
 * CountdownListener reposts the ticker. Once the count passes its target, the ticker clears the
 * slot and slides it out, and SlideOutListener marks the slot pending again. Attaching decodes the
 * shared bitmaps and starts the worker; detaching stops it, clears the queue and key collections,
 * and recycles the bitmaps.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.kmusic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftShowLayout extends LinearLayout implements Runnable
{
    /**
     * Static, so every instance shares one array. Attach fills each entry from resIds, which
     * therefore needs at least 10 entries. Detach recycles and nulls each entry.
     */
    public static Bitmap[] bitmaps = new Bitmap[10];
    private int[] resIds;
    private Context context;

    /**
     * Current polling thread; run exits once it no longer matches, so each new attach retires the
     * previous thread.
     */
    private Thread worker;
    private boolean detached;

    // 礼物队列
    private ArrayList queue;

    /**
     * True when slot 1 (or slot 2) can take the next queued item. The worker clears it on
     * dispatch, and SlideOutListener sets it again when the slot empties.
     */
    private boolean firstPending;
    private boolean secondPending;

    private ImageView[] giftImages;
    View[] giftViews;
    private RoundImageView[] showerIcons;
    private TextView[] nameViews;
    private TextView[] contentViews;
    GiftNum[] numViews;
    LinearLayout[] giftLayouts;

    /**
     * Identity of the gift shown in each slot; the tickers reset these to -1 and null when the
     * slot empties.
     */
    int[] slotIds;
    String[] slotKeys;
    private HashMap<String, Integer> nameIds;
    private HashMap<String, Integer> contentIds;
    private List<String> pendingKeys;

    /**
     * Per-slot number being displayed and the number it counts up to; a slot ends once its count
     * exceeds its target.
     */
    int[] giftCounts;
    int[] giftTargets;

    /**
     * GiftTickerLeft drives slot 0 and GiftTickerRight slot 1; each is reposted after every
     * animation pulse.
     */
    Runnable[] tickers;

    /**
     * Receives slot assignments from the worker thread: arg1 is the slot number 1 or 2, and obj is
     * the dequeued item.
     */
    Handler handler;


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        detached = false;
        // Runs on every attach, and each run starts a new worker thread and replaces the slot
        // views.
        initGiftViews();
    }

    /**
     * Requires resIds, context and the view arrays to exist, and the layout's first two children
     * to be LinearLayouts. Slot 0 lives in child 0 and slot 1 in child 1.
     */
    private void initGiftViews()
    {

        for (int i = 0; i < bitmaps.length; i++)
        {
            bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resIds[i]);
        }
        // worker is assigned before start, so any older thread sees the mismatch on its next loop
        // check and exits.
        worker = new Thread(this);
        worker.start();

        ((LinearLayout) getChildAt(0)).removeView(giftViews[0]);
        ((LinearLayout) getChildAt(1)).removeView(giftViews[1]);

        // Inflated with attachToRoot false so each view can be added explicitly once the previous
        // slot view is removed; new slots start hidden.
        giftViews[0] = LayoutInflater.from(context).inflate(R.layout.item_showgift,
                (LinearLayout) getChildAt(0), false);
        giftViews[0].setVisibility(GONE);
        giftViews[1] = LayoutInflater.from(context).inflate(R.layout.item_showgift,
                (LinearLayout) getChildAt(1), false);
        giftViews[1].setVisibility(GONE);

        ((LinearLayout) getChildAt(0)).addView(giftViews[0]);
        ((LinearLayout) getChildAt(1)).addView(giftViews[1]);
        showerIcons[0] = (RoundImageView) giftViews[0].findViewById(R.id.item_showgift_showerIcon);
        showerIcons[0].setBorder(1.0f, -1);
        nameViews[0] = (TextView) giftViews[0].findViewById(R.id.item_showgift_name);
        contentViews[0] = (TextView) giftViews[0].findViewById(R.id.item_showgift_content);
        numViews[0] = (GiftNum) giftViews[0].findViewById(R.id.item_showgift_num);
        giftImages[0] = (ImageView) giftViews[0].findViewById(R.id.item_showgift_gift);
        giftLayouts[0] = (LinearLayout) giftViews[0].findViewById(R.id.item_showgift_ll);
        showerIcons[1] = (RoundImageView) giftViews[1].findViewById(R.id.item_showgift_showerIcon);
        showerIcons[1].setBorder(1.0f, -1);
        nameViews[1] = (TextView) giftViews[1].findViewById(R.id.item_showgift_name);
        contentViews[1] = (TextView) giftViews[1].findViewById(R.id.item_showgift_content);
        numViews[1] = (GiftNum) giftViews[1].findViewById(R.id.item_showgift_num);
        giftImages[1] = (ImageView) giftViews[1].findViewById(R.id.item_showgift_gift);
        giftLayouts[1] = (LinearLayout) giftViews[1].findViewById(R.id.item_showgift_ll);

        // Tickers are recreated on each attach and bound to this instance.
        this.tickers[0] = new GiftTickerLeft(this);
        this.tickers[1] = new GiftTickerRight(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        detached = true;
        // Clearing the queue and key collections drops any gifts not yet shown; the worker leaves
        // its loop on its next check of detached.
        queue.clear();
        nameIds.clear();
        contentIds.clear();
        pendingKeys.clear();
        for (int i = 0; i < bitmaps.length; i++)
        {
            if (bitmaps[i] != null)
            {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }

    @Override
    public void run()
    {
        // Hands the next queued item to a free slot until the view is detached or a newer worker
        // takes over
        while (!detached && worker == Thread.currentThread())
        {
            if (!queue.isEmpty())
            {
                // Slot 1 wins whenever both slots are free.
                int p = getPendingType();
                if (p != 0)
                {
                    // The flag is cleared before sending so the next 30 ms pass cannot hand a
                    // second item to the same slot.
                    setPending(p, false);
                    Message msg = Message.obtain();
                    msg.arg1 = p;
                    // Items leave from the head of the queue, in arrival order.
                    msg.obj = queue.remove(0);
                    handler.sendMessage(msg);
                }
            }
            try
            {
                // The 30 ms sleep sets the polling rate and the shortest gap between two
                // dispatches.
                Thread.sleep(30);
            }
            catch (InterruptedException e)
            {
                // An interrupt does not end the loop.
                e.printStackTrace();
            }
        }

    }

    // 1 or 2 for the first slot that is ready, 0 if neither is
    private int getPendingType()
    {
        return firstPending ? 1 : (secondPending ? 2 : 0);
    }

    /**
     * Only types 1 and 2 change state; any other value is ignored. Slot index 0 or 1 maps to type
     * 1 or 2.
     */
    synchronized void setPending(int type, boolean pending)
    {
        if (type == 1)
        {
            this.firstPending = pending;
        }
        if (type == 2)
        {
            this.secondPending = pending;
        }

    }

    /**
     * Moves the view left by one parent width while fading it out over 200 ms. fillAfter keeps it
     * hidden, and SlideOutListener then frees the slot.
     */
    void slideOutView(View v, int position)
    {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F);
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        AnimationSet ae = new AnimationSet(true);
        ae.addAnimation(ta);
        ae.addAnimation(aa);
        ae.setDuration(200);
        ae.setInterpolator(new LinearInterpolator());
        ae.setFillAfter(true);
        ae.setAnimationListener(new SlideOutListener(this, position));
        v.startAnimation(ae);
    }

    /**
     * First step of a count pulse: scales the view from 1.8 down to 0.8 about its center in 100
     * ms. ShrinkListener then calls bounceView.
     */
    final void shrinkView(View v, int position)
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.8f, 0.8f, 1.8f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new ShrinkListener(this, v, position));
        v.startAnimation(scaleAnimation);
    }

    /**
     * Second step: scales from 0.8 up to 1.3 in 50 ms. BounceListener then calls settleView.
     */
    final void bounceView(View v, int position)
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.3f, 0.8f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(50);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new BounceListener(this, v, position));
        v.startAnimation(scaleAnimation);
    }

    /**
     * Last step: scales from 1.3 to 1.0 in 100 ms, then CountdownListener reposts the ticker. One
     * pulse lasts 100 + 50 + 100 = 250 ms plus the 150 or 1000 ms delay.
     */
    final void settleView(View v, int position)
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new CountdownListener(this, position));
        v.startAnimation(scaleAnimation);
    }

    protected GiftShowLayout()
    {
        super(null);
    }

}
