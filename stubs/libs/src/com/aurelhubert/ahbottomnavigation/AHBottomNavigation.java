// Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation) on AndroidX: a working bottom bar.
// Child 0 is a horizontal LinearLayout with one FrameLayout per item, each holding an AppCompatImageView icon,
// an AppCompatTextView title (id "bottom_navigation_item_title") and an AppCompatTextView badge (id
// "bottom_navigation_notification"); both ids are looked up by name in the app's resources. Keeps the items,
// colours, title state and size, current item, badges, and calls the OnTabSelectedListener on selection.
// Hiding the bar on scroll (behavior translation) is not done: the flag is only kept.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        /** @return true to accept the selection */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final LinearLayout itemsRow;
    private final int titleId;
    private final int notificationId;
    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
    private final ArrayList<AHNotification> notifications = new ArrayList<>();
    private final ArrayList<View[]> itemViews = new ArrayList<>(); // {icon, title, badge} per item

    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private Typeface titleTypeface;
    private float titleActiveTextSize;
    private float titleInactiveTextSize;
    private int accentColor = 0xFF000000;
    private int inactiveColor = 0xFF747474;
    private int defaultBackgroundColor = Color.WHITE;
    private int notificationTextColor = Color.WHITE;
    private int notificationBackgroundColor = 0xFFF63D2B;
    private Drawable notificationBackground;
    private int notificationActiveMarginLeft;
    private int notificationInactiveMarginLeft;
    private boolean colored;
    private boolean forceTint = true;
    private boolean behaviorTranslationEnabled = true;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleId = idNamed("bottom_navigation_item_title");
        notificationId = idNamed("bottom_navigation_notification");
        titleActiveTextSize = dp(14);
        titleInactiveTextSize = dp(12);
        itemsRow = new LinearLayout(context);
        itemsRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setUseElevation(true);
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        items.addAll(newItems);
        while (notifications.size() < items.size()) notifications.add(null);
        createItemViews();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item as a tap would: the listener is asked first (wasSelected when it is already current). */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) return;
        boolean wasSelected = position == currentItem;
        if (tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, wasSelected)) return;
        currentItem = position;
        refresh();
    }

    public void setNotification(String title, int itemPosition) {
        setNotification(new AHNotification.Builder().setText(title).build(), itemPosition);
    }

    /** A null or empty notification removes the badge. */
    public void setNotification(AHNotification notification, int itemPosition) {
        notifications.set(itemPosition, notification);
        refresh();
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        refresh();
    }

    /** Sizes in px. */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        titleActiveTextSize = activeSize;
        titleInactiveTextSize = inactiveSize;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setBehaviorTranslationEnabled(boolean behaviorTranslationEnabled) {
        this.behaviorTranslationEnabled = behaviorTranslationEnabled;
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        refresh();
    }

    public void setNotificationBackground(Drawable drawable) {
        notificationBackground = drawable;
        refresh();
    }

    /** Left margins (px) of the badge on the current item and on the others. */
    public void setNotificationMarginLeft(int activeMargin, int inactiveMargin) {
        notificationActiveMarginLeft = activeMargin;
        notificationInactiveMarginLeft = inactiveMargin;
        refresh();
    }

    public void setUseElevation(boolean useElevation) {
        setElevation(useElevation ? dp(8) : 0);
    }

    /** Coloured: the bar takes the current item's colour as background. */
    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    /** Force tint: icons are tinted with the accent / inactive colour. */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    private void createItemViews() {
        itemsRow.removeAllViews();
        itemViews.clear();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            FrameLayout cell = new FrameLayout(context);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });

            AppCompatImageView icon = new AppCompatImageView(context);
            LayoutParams iconLp = new LayoutParams((int) dp(24), (int) dp(24), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            iconLp.topMargin = (int) dp(8);
            cell.addView(icon, iconLp);

            AppCompatTextView title = new AppCompatTextView(context);
            title.setId(titleId);
            title.setSingleLine(true);
            LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            titleLp.bottomMargin = (int) dp(8);
            cell.addView(title, titleLp);

            AppCompatTextView badge = new AppCompatTextView(context);
            badge.setId(notificationId);
            badge.setGravity(Gravity.CENTER);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setMinWidth((int) dp(16));
            badge.setPadding((int) dp(4), 0, (int) dp(4), 0);
            LayoutParams badgeLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) dp(16), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            badgeLp.topMargin = (int) dp(4);
            cell.addView(badge, badgeLp);

            itemsRow.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            itemViews.add(new View[]{icon, title, badge});
        }
        refresh();
    }

    /** Applies the state to the item views; icon visibility and layout margins are left as they are. */
    private void refresh() {
        Context context = getContext();
        if (colored && currentItem < items.size()) {
            // Here the bar's background changes to the current item's colour at once; the
            // AHBottomNavigation library animates this change in coloured mode with a circular
            // reveal.
            setBackgroundColor(items.get(currentItem).getColor(context));
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }
        for (int i = 0; i < itemViews.size(); i++) {
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            AHBottomNavigationItem item = items.get(i);
            AppCompatImageView icon = (AppCompatImageView) itemViews.get(i)[0];
            AppCompatTextView title = (AppCompatTextView) itemViews.get(i)[1];
            AppCompatTextView badge = (AppCompatTextView) itemViews.get(i)[2];
            ((View) icon.getParent()).setSelected(selected);

            icon.setImageDrawable(item.getDrawable(context));
            if (forceTint) icon.setColorFilter(color);
            else icon.clearColorFilter();

            title.setText(item.getTitle(context));
            title.setTextColor(color);
            if (titleTypeface != null) title.setTypeface(titleTypeface);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? titleActiveTextSize : titleInactiveTextSize);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected) ? VISIBLE : GONE);

            AHNotification notification = notifications.get(i);
            if (notification == null || notification.isEmpty()) {
                badge.setVisibility(GONE);
                badge.setText("");
            } else {
                badge.setVisibility(VISIBLE);
                badge.setText(notification.getText());
                badge.setTextColor(notification.getTextColor() != 0 ? notification.getTextColor() : notificationTextColor);
                badge.setBackground(badgeBackground());
                ((MarginLayoutParams) badge.getLayoutParams()).leftMargin = selected ? notificationActiveMarginLeft : notificationInactiveMarginLeft;
                badge.requestLayout();
            }
        }
    }

    private Drawable badgeBackground() {
        if (notificationBackground != null) {
            Drawable.ConstantState state = notificationBackground.getConstantState();
            return state != null ? state.newDrawable(getResources()).mutate() : notificationBackground;
        }
        GradientDrawable pill = new GradientDrawable();
        pill.setCornerRadius(dp(8));
        pill.setColor(notificationBackgroundColor);
        return pill;
    }

    private int idNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
