/*
 * Shows a phone contact list in a RecyclerView as three kinds of rows, chosen by each
 * ContactsUser's type: section headers (1), contacts who use the app (2) and plain phone contacts
 * (3). onCreateViewHolder inflates the layout for the type, and onBindViewHolder fills it.
 * App-user rows are filled by bindHsingContact, or blanked by clearHsingContact when userInfo is
 * null. The adapter is the click listener for every view it wires: each bind stores the row
 * position as the view's tag, and onClick reads it back and routes by view id to one of three
 * optional callbacks. A callback set after rows are bound reaches only rows bound afterward.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class ContactsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Backing list held by reference from the constructor; the adapter reads it but never adds or
     * removes, so changes made by the owner need a RecyclerView notify call to show.
     */
    private ArrayList<ContactsUser> contacts;
    private ContactItemClickListener itemClickListener;
    private ContactFocusClickListener focusClickListener;
    private ContactActionListener actionListener;

    /**
     * The application object supplies the context, so inflation and resource lookups never use a
     * caller's Context.
     */
    private Context context = HSingApplication.getInstance();
    private LayoutInflater inflater = LayoutInflater.from(context);

    public ContactsAdapter2(ArrayList<ContactsUser> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type field is used directly as the view type, so it must be 1, 2 or 3 to
        // match a case in onCreateViewHolder.
        return contacts.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 2: // registered app user
                View encoreView = inflater.inflate(R.layout.list_item_contacts_encore, parent, false);
                holder = new HsingContactHolder(encoreView);
                break;
            case 3: // plain phone contact
                View contactView = inflater.inflate(R.layout.list_item_contacts, parent, false);
                holder = new ContactHolder(contactView);
                break;
            case 1: // section header
                View sectionView = inflater.inflate(R.layout.section, parent, false);
                holder = new SectionHolder(sectionView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactsUser user = contacts.get(position);
        switch (getItemViewType(position)) {
            case 3:
                ContactHolder hold = (ContactHolder) holder;
                hold.nameText.setText(user.name);
                // The tag and this listener are attached only when an action callback exists at
                // bind time; onClick casts the tag to Integer, so a view must be tagged before it
                // gets this listener.
                if (actionListener != null) {
                    hold.actionText.setTag(position);
                    hold.actionText.setOnClickListener(this);
                }
                // Only the action text reacts to taps on a plain contact row; the row itself is
                // marked not clickable.
                hold.itemView.setClickable(false);
                break;
            case 2:
                HsingContactHolder hsHold = (HsingContactHolder) holder;
                // A type-2 row without userInfo is shown blank, with its button hidden, instead of
                // keeping the previous occupant's data.
                if(user.userInfo != null) {
                    bindHsingContact(hsHold, user, position);
                } else {
                    clearHsingContact(hsHold);
                }
                break;
            case 1:
                SectionHolder sectionHold = (SectionHolder) holder;
                sectionHold.sectionTitle.setText(user.section);
                sectionHold.itemView.setClickable(false);
                break;
        }
    }

    /**
     * Fills an app-user row: the nick with its VIP state, a gender icon after the nick (sex 0
     * picks the man icon, any other value the woman icon), the contact's name through a format
     * string, the avatar through ImageLoader, and the follow button in one of two styles.
     */
    private void bindHsingContact(HsingContactHolder hsHold, ContactsUser user, int position) {
        UserInfo userInfo = user.userInfo;
        hsHold.nick.setNickText(userInfo.nick, userInfo.isVip());
        Drawable drawable;
        if (userInfo.sex == 0) {
            drawable = context.getResources().getDrawable(R.drawable.ic_man_42);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_woman_42);
        }
        // setCompoundDrawables uses the drawable's bounds as its drawn size, so the icon is given
        // a 14dp square here before it is attached.
        drawable.setBounds(0, 0
                , DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 14), DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 14));
        hsHold.nick.setCompoundDrawables(null, null, drawable, null);
        hsHold.nick.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(context, 4));
        hsHold.name.setText(String.format(context.getString(R.string.contacts_friend), user.name));
        // Visibility is restored because clearHsingContact may have set GONE on this recycled
        // holder.
        hsHold.action.setVisibility(View.VISIBLE);
        // Already followed: a centered gray label with no icon. Not followed: the orange button
        // with the add_focus_white icon, sized 11.67dp square, to the left of the text.
        if (user.isFocus) {
            hsHold.action.setGravity(Gravity.CENTER);
            hsHold.action.setCompoundDrawables(null, null, null, null);
            hsHold.action.setText(R.string.already_focus);
            hsHold.action.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
            hsHold.action.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            hsHold.action.setGravity(Gravity.CENTER_VERTICAL);
            Drawable addFocus = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
            addFocus.setBounds(new Rect(0, 0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 11.67f), DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 11.67f)));
            hsHold.action.setCompoundDrawables(addFocus, null, null, null);
            hsHold.action.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 4));
            hsHold.action.setText(R.string.add_focus);
            hsHold.action.setBackgroundResource(R.drawable.selector_orange_click_btn);
            hsHold.action.setTextColor(context.getResources().getColor(R.color.pure_white));
        }
        ImageLoader.getInstance().displayImage(userInfo.headImg, hsHold.avatar, HSingApplication.loginOptions);
        if (itemClickListener != null) {
            // setOnClickListener also makes the view clickable again, which undoes the
            // setClickable(false) from clearHsingContact on an earlier occupant.
            hsHold.itemView.setTag(position);
            hsHold.itemView.setOnClickListener(this);
        }
        if (focusClickListener != null) {
            hsHold.action.setTag(position);
            hsHold.action.setOnClickListener(this);
        }
    }

    private void clearHsingContact(HsingContactHolder hsHold) {
        hsHold.avatar.setImageDrawable(null);
        hsHold.nick.setText("");
        hsHold.name.setText("");
        hsHold.action.setVisibility(View.GONE);
        hsHold.itemView.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position at the time of the last bind, not a position looked up at
        // click time.
        int position = (Integer) v.getTag();
        // The plain contact's action text and the app user's follow button are matched by id; the
        // only other view given this listener is the app-user item view, which falls to default.
        switch (v.getId()) {
            case R.id.list_item_contacts_action_tv:
                if (actionListener != null) {
                    actionListener.onActionClick(v, position);
                }
                break;
            case R.id.list_item_contacts_hsing_action_tv:
                if (focusClickListener != null) {
                    focusClickListener.onFocusClick(v, position);
                }
                break;
            default:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
                break;
        }
    }

    public void setItemClickListener(ContactItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFocusClickListener(ContactFocusClickListener focusClickListener) {
        this.focusClickListener = focusClickListener;
    }

    public void setActionListener(ContactActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;

        public SectionHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.section_tv);
        }
    }

    /**
     * Caches the app-user row's views once per inflation; the casts require the layout to use
     * these view classes at these ids.
     */
    public static class HsingContactHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        UserNickTextView nick;
        TextView name;
        DrawableCenterTextView action;

        public HsingContactHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.list_item_contacts_hsing_portrait_iv);
            nick = (UserNickTextView) itemView.findViewById(R.id.list_item_contacts_hsing_nick_tv);
            name = (TextView) itemView.findViewById(R.id.list_item_contacts_hsing_name_tv);
            action = (DrawableCenterTextView) itemView.findViewById(R.id.list_item_contacts_hsing_action_tv);
        }
    }

    public static class ContactHolder extends RecyclerView.ViewHolder {
        TextView nameText, actionText;

        public ContactHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.list_item_contacts_name_tv);
            actionText = (TextView) itemView.findViewById(R.id.list_item_contacts_action_tv);
        }
    }

    /**
     * Receives taps on an app-user row, with its position taken from the view's tag.
     */
    public interface ContactItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Receives taps on an app-user row's follow button.
     */
    public interface ContactFocusClickListener {
        void onFocusClick(View v, int position);
    }

    /**
     * Receives taps on a plain contact's action text.
     */
    public interface ContactActionListener {
        void onActionClick(View v, int position);
    }
}
