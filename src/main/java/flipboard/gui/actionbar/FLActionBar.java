package flipboard.gui.actionbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLButton;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.dialog.ActionBarHost;
import flipboard.model.Author;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.io.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.DateUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

public class FLActionBar extends ViewGroup {

    /**
     * Items shown in the overflow popup. Each onMeasure pass clears and refills this list, first
     * with visible SHOW_AS_ACTION_NEVER items and then with collapsible items that did not fit.
     */
    List<ActionBarItem> overflowItems;

    /**
     * Source of the items, set by setMenu, which also points the builder's bar field back at this
     * view; while it is null, onMeasure sorts no items.
     */
    protected ActionBarBuilder menu;

    /**
     * Set by the first successful addTextButton, so later calls add nothing.
     */
    private boolean bottomButtonAdded;
    /**
     * Right padding that onMeasure gives to the home button or to the first pinned item; it starts
     * as the sum of the two spacing dimensions.
     */
    private int actionItemPadding;
    /**
     * Style from the last updateBackButton call, including calls that hide the button;
     * addTextButton picks its layout from it.
     */
    private ButtonStyle buttonStyle;
    protected View backButton;
    private ImageButton homeButton;
    protected View footerView;
    /**
     * The last non-GONE child with CENTER gravity found by the latest onMeasure, or null.
     */
    View centerView;
    /**
     * Once setCenterHidden sets this, nothing here clears it, so every later measure pass sets the
     * center view GONE and skips measuring it.
     */
    private boolean centerHidden;

    FlipboardActivity activity;

    boolean menuDisplayed;

    /**
     * Visible items whose showAsAction includes the ALWAYS flag; they are always shown and never
     * moved to the overflow.
     */
    private final ArrayList<ActionBarItem> pinnedItems;
    /**
     * Visible items that are neither NEVER nor ALWAYS. They are shown from first to last while
     * they fit, and the rest go to overflowItems.
     */
    private final ArrayList<ActionBarItem> collapsibleItems;

    // Laid out from the right edge.
    final List<View> leadingViews;
    // Laid out from the left edge.
    final List<View> trailingViews;

    public FLActionBar(Context context) {
        this(context, null);
    }

    /**
     * Takes the context as the activity when it is an Activity. The home button is created up
     * front on API 11 to 13, on later versions when the device has no permanent menu key, or
     * whenever the always_show_overflow preference is set; otherwise setMenu may add it later for
     * bars that are not the toolbar. Each of the two padding dimensions is truncated to int before
     * they are added.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof Activity) {
            activity = (FlipboardActivity) this.getContext();
        }

        overflowItems = new ArrayList<ActionBarItem>();

        boolean showOverflowSetting = FlipboardManager.instance.prefs.getBoolean("always_show_overflow", false);
        boolean showHomeButton = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewConfiguration config = ViewConfiguration.get(context);
            showHomeButton = !config.hasPermanentMenuKey();
        }
        if (showOverflowSetting || showHomeButton) {
            addHomeButton(context);
        }

        pinnedItems = new ArrayList<ActionBarItem>();
        collapsibleItems = new ArrayList<ActionBarItem>();

        leadingViews = new ArrayList<View>();
        trailingViews = new ArrayList<View>();

        actionItemPadding = (int) getResources().getDimension(R.dimen.action_bar_spacing)
            + (int) getResources().getDimension(R.dimen.action_item_extra_padding);
    }

    /**
     * User observer that keeps the author footer's follow button current; it is replaced each time
     * showFooterWithDetails shows a followable author.
     */
    private Observer subscriber;

    /**
     * Unregisters the follow observer added by showFooterWithDetails from the current user when
     * the bar leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscriber != null) {
            FlipboardManager.instance.getUser().removeObserver(subscriber);
        }
    }

    /**
     * Inflates the home button without a parent, so addView gives it default FrameLayout params
     * with unspecified gravity. For that reason onMeasure never sorts it by gravity and places it
     * itself only when overflow items exist. In RTL the image is mirrored through a scaleX value
     * read from a resource.
     */
    @SuppressLint("NewApi")
    private void addHomeButton(Context context) {
        homeButton = (ImageButton) View.inflate(context, R.layout.action_bar_home_button, null);
        if (AndroidUtil.isRtl()) {
            homeButton.setScaleX(this.getResources().getInteger(R.integer.rtl_scale_x));
        }
        homeButton.setImageResource(R.drawable.home_button);
        homeButton.setOnClickListener(new HomeButtonClickListener(this));
        addView(homeButton);
    }

    public final void setActionItemPadding(int padding) {
        actionItemPadding = padding;
    }

    /**
     * One-way switch; see centerHidden.
     */
    public final void setCenterHidden() {
        centerHidden = true;
    }

    /**
     * The open popup, or null when none is shown.
     */
    OverflowMenuPopup overflowPopup;

    /**
     * Opens the popup only when there are overflow items and none is open; in every other case it
     * closes any open popup, so a second call closes the first. The items are the ones sorted by
     * the last measure pass.
     */
    public final void toggleOverflowMenu() {
        if (overflowItems.size() > 0 && overflowPopup == null) {
            overflowPopup = new OverflowMenuPopup(activity, this, null, overflowItems);
            overflowPopup.show();
        } else {
            dismissOverflowMenu();
        }
    }

    ActionBarHost listener;
    /**
     * Sets the activity used for inflation and for the popup, replacing the one taken from the
     * context, and stores the host listener.
     */
    public final void attach(FlipboardActivity activity, ActionBarHost actionBarPopupListener) {
        this.activity = activity;
        this.listener = actionBarPopupListener;

    }

    /**
     * Returns true only if a popup was open and has now been dismissed.
     */
    public final boolean dismissOverflowMenu() {
        if (overflowPopup != null) {
            overflowPopup.dismiss();
            overflowPopup = null;
            return true;
        }
        return false;
    }

    /**
     * Afterwards onMeasure reserves no room for an overflow button. Items that do not fit are
     * still moved to overflowItems, but no button is placed for them.
     */
    public final void removeHomeButton() {
        if (homeButton != null) {
            removeView(homeButton);
            homeButton = null;
        }
    }

    /**
     * Returns the live list, which the next measure pass clears and refills.
     */
    public final List<ActionBarItem> getOverflowItems() {
        return overflowItems;
    }


    private int getBarColor(boolean darkBackground) {
        int barColor;
        if (darkBackground) {
            barColor = getResources().getColor(R.color.bar_color_dark);
        } else {
            barColor = getResources().getColor(R.color.bar_color_light);
        }
        return barColor;
    }

    public final void setButtonLabel(final FLButton fbFollowButton, boolean following) {
        if (following) {
            fbFollowButton.setText(getResources().getString(R.string.follow_button_following));
        } else {
            fbFollowButton.setText(getResources().getString(R.string.follow_button_follow));
        }
    }

    /**
     * Passes no author, so this always uses the plain footer or hides the footer.
     */
    public final void showFooter(final boolean show, boolean darkBackground) {
        showFooterWithDetails(show, darkBackground, null, null);
    }

    /**
     * Passing show as false removes whichever footer is present. While a footer is shown the bar's
     * bottom padding is zero; when no footer is shown it is action_bar_spacing. The two footers
     * are told apart by their root id, so switching variants removes the old view before inflating
     * the new one.
     */
    public final void showFooterWithDetails(final boolean show, boolean darkBackground, String sectionAuthor, final Author authorService) {
        // Without a note the plain footer is used, otherwise the author footer.
        if (DateUtil.isBlank(sectionAuthor)) {
            if (show) {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);

                // An existing plain footer is reused rather than inflated again; an author footer
                // is replaced.
                if (footerView == null || footerView.getId() != R.id.footer) {
                    removeView(footerView);
                    // Inflating with this view as root adds the footer as a child, and
                    // findViewById then picks it up by its id.
                    View.inflate(this.getContext(), R.layout.action_bar_footer, this);
                    footerView = findViewById(R.id.footer);
                }

                int barColor = getBarColor(darkBackground);
                footerView.setBackgroundColor(barColor);

            } else {
                // Restores the bottom spacing that a shown footer had set to zero.
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) getResources().getDimension(R.dimen.action_bar_spacing));
                if (footerView != null) {
                    removeView(footerView);
                }
                footerView = null;
            }

        } else if (show) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);

            if (footerView == null || footerView.getId() != R.id.author_footer) {
                removeView(footerView);
                View.inflate(this.getContext(), R.layout.action_bar_author_footer, this);
                footerView = findViewById(R.id.author_footer);
            }

            final FLButton fbFollowButton = (FLButton) footerView.findViewById(R.id.follow_button);
            // The follow button is shown only for a followable author, and its first label comes
            // from a Section2 built for that author.
            if (authorService != null && authorService.followable) {
                fbFollowButton.setVisibility(VISIBLE);
                final User user = FlipboardManager.instance.getUser();
                final Section2 section = new Section2(authorService);
                setButtonLabel(fbFollowButton, section.isFollowing());

                fbFollowButton.setOnClickListener(new FollowButtonClickListener(this, section, user));

                // The observer of an earlier author is replaced. The last one is removed in
                // onDetachedFromWindow.
                if (subscriber != null) {
                    user.removeObserver(subscriber);
                }
                subscriber = new FollowStateObserver(this, section, fbFollowButton);
                user.addObserver(subscriber);
            } else {
                fbFollowButton.setVisibility(GONE);
            }

            int textColor;
            int barColor = getBarColor(darkBackground);

            // Dark backgrounds get white text and the dark button background, light ones a grey
            // text color; the dividers always take the bar color.
            if (darkBackground) {
                fbFollowButton.setBackgroundResource(R.drawable.follow_button_background_dark);
                textColor = Color.WHITE;
            } else {
                textColor = Color.parseColor("#999999");
                fbFollowButton.setBackgroundResource(R.drawable.follow_button_background_light);
            }

            View divider1 = footerView.findViewById(R.id.footer_divider_1);
            View divider2 = footerView.findViewById(R.id.footer_divider_2);
            FLStaticTextView feedAuthor = (FLStaticTextView) footerView.findViewById(R.id.footer_author_name);

            divider1.setBackgroundColor(barColor);
            divider2.setBackgroundColor(barColor);
            feedAuthor.setTextColor(textColor);
            fbFollowButton.setTextColor(textColor);

            if (sectionAuthor != null && sectionAuthor.length() > 0) {
                feedAuthor.setVisibility(VISIBLE);
                feedAuthor.setText(sectionAuthor);
            } else {
                feedAuthor.setVisibility(GONE);
            }

        } else {
            // Hiding either footer variant resets the bottom padding and drops the reference, so
            // the next show inflates a fresh footer.
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) getResources().getDimension(R.dimen.action_bar_spacing));
            if (footerView != null) {
                removeView(footerView);
            }
            footerView = null;
        }
    }

    /**
     * Shows or removes the back button in the regular or inverted style, never full width.
     */
    public final View addBackButton(boolean show, boolean inverted) {
        return updateBackButton(show, inverted ? ButtonStyle.INVERTED : ButtonStyle.REGULAR, false);
    }

    /**
     * Always shows the button; fullWidth selects the full-width images for the regular and
     * inverted styles.
     */
    public final View addActionButton(boolean inverted, boolean fullWidth) {
        return updateBackButton(true, inverted ? ButtonStyle.INVERTED : ButtonStyle.REGULAR, fullWidth);
    }

    /**
     * Shows the back button in any ButtonStyle, including OVERLAY, never full width.
     */
    @SuppressLint("NewApi")
    public final View addNavigationButton(ButtonStyle buttonStyle) {
        return updateBackButton(true, buttonStyle, false);
    }

    /**
     * Every call with show true discards any existing back button and inflates a new one, so
     * listeners or state set on an earlier returned view are not carried over. The button goes to
     * index 0 of the left-edge list (the right-edge list in RTL), making it the outermost view
     * there. onMeasure never clears that list, so the button stays until it is hidden or replaced.
     * Returns the new button, or null when hidden.
     */
    @SuppressLint("NewApi")
    private View updateBackButton(boolean show, ButtonStyle buttonStyle, boolean fullWidth) {
        this.buttonStyle = buttonStyle;
        if (show) {
            if (backButton != null) {
                if (AndroidUtil.isRtl()) {
                    leadingViews.remove(backButton);
                } else {
                    trailingViews.remove(backButton);
                }
                removeView(backButton);
            }
            // Inflated without a parent, so addView gives it the default params.
            ImageButton backButtonImage = (ImageButton) View.inflate(this.getContext(), R.layout.action_bar_back_button, null);
            backButton = backButtonImage;
            if (AndroidUtil.isRtl()) {
                leadingViews.add(0, backButton);
            } else {
                trailingViews.add(0, backButton);
            }
            addView(backButton);
            // OVERLAY drops the layout's padding; INVERTED and the default style use their
            // full-width images when fullWidth is set.
            if (buttonStyle == ButtonStyle.OVERLAY) {
                backButtonImage.setImageResource(R.drawable.back_button_overlay);
                backButton.setPadding(0, 0, 0, 0);
            } else if (buttonStyle == ButtonStyle.INVERTED) {
                if (fullWidth) {
                    backButtonImage.setImageResource(R.drawable.back_button_inverted_full);
                } else {
                    backButtonImage.setImageResource(R.drawable.back_button_inverted);
                }
            } else if (fullWidth) {
                backButtonImage.setImageResource(R.drawable.back_button_full);
            } else {
                backButtonImage.setImageResource(R.drawable.back_button);
            }
            // In RTL the image is mirrored, as the home button's is.
            if (AndroidUtil.isRtl()) {
                backButton.setScaleX(this.getResources().getInteger(R.integer.rtl_scale_x));
            }
            backButton.setOnClickListener(new BackButtonClickListener(this));
        } else {
            if (backButton != null) {
                if (AndroidUtil.isRtl()) {
                    leadingViews.remove(backButton);
                } else {
                    trailingViews.remove(backButton);
                }
                removeView(backButton);
            }
            backButton = null;
        }

        return backButton;
    }

    public final void setHomeButtonInverted(boolean inverted) {
        setHomeButtonStyle(inverted ? HomeButtonStyle.INVERTED : HomeButtonStyle.NORMAL);
    }

    /**
     * Does nothing when there is no home button. GREY zeroes the button's left padding (right in
     * RTL) and copies the bar's own padding to the other sides. SMALL_GRAY pads all four sides by
     * action_bar_spacing in pixels. INVERTED and NORMAL only change the image and keep any padding
     * set earlier.
     */
    public final void setHomeButtonStyle(HomeButtonStyle style) {
        if (homeButton != null) {
            int idRes = R.drawable.home_button;
            if (style == HomeButtonStyle.INVERTED) {
                idRes = R.drawable.home_button_inverted;
            } else if (style == HomeButtonStyle.GREY) {
                idRes = R.drawable.home_button_grey;
                if (AndroidUtil.isRtl()) {
                    homeButton.setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
                } else {
                    homeButton.setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                }
            } else if (style == HomeButtonStyle.SMALL_GRAY) {
                idRes = R.drawable.home_button_small_gray;
                int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_spacing);
                homeButton.setPadding(padding, padding, padding, padding);
            }
            homeButton.setImageResource(idRes);
        }
    }

    public final void setHomeButtonPadding(int left, int top, int right, int bottom) {
        if (homeButton != null) {
            homeButton.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Only FrameLayout params are accepted, so every child has the gravity and margins that
     * onMeasure and onLayout read; other params are converted by generateLayoutParams when the
     * child is added.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params, such as the home, back and menu views, get wrap-content
        // size and unspecified gravity.
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Works in stages. It sorts the menu items and sorts the children by gravity, then measures
     * the back-button side and the pinned items. It reserves room, measures the center view into
     * what is left and fits collapsible items into the remaining width. It adds the home button,
     * footer and padding to the height, and finally forces the menu side and the back button to
     * the full bar height.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int maxHeight = 0;
        int totalWidth = 0;

        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        centerView = null;
        pinnedItems.clear();
        collapsibleItems.clear();
        // Only the list that receives menu items is rebuilt. The other side keeps the back and
        // text buttons, which are added outside this method, and the contains checks below keep
        // gravity children from being added twice.
        if (AndroidUtil.isRtl()) {
            trailingViews.clear();
        } else {
            leadingViews.clear();
        }
        overflowItems.clear();

        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                ActionBarItem item = menu.getItem(i);
                if (item.visible) {
                    // NEVER must match exactly, while ALWAYS is tested as a flag, so ALWAYS
                    // combined with other flags still pins the item; anything else, such as
                    // IF_ROOM, is collapsible.
                    if (item.showAsAction == MenuItem.SHOW_AS_ACTION_NEVER) {
                        overflowItems.add(item);
                    } else if ((item.showAsAction & MenuItem.SHOW_AS_ACTION_ALWAYS) == MenuItem.SHOW_AS_ACTION_ALWAYS) {
                        pinnedItems.add(item);
                    } else {
                        collapsibleItems.add(item);
                    }
                } else {
                    // Hide the views of items that are not visible.
                    if (item.view != null) {
                        item.view.setVisibility(View.GONE);
                    }
                }
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // The back button is already in its list and the footer is measured separately, so
            // both are skipped here, as are GONE children.
            if (v.getVisibility() != View.GONE && v != backButton && v != footerView) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

                // If several children have CENTER gravity, the last one wins.
                if (lp.gravity == Gravity.CENTER) {
                    centerView = v;
                    if (centerHidden) {
                        centerView.setVisibility(GONE);
                    }
                }

                // In RTL, START children go to the right edge and LEFT children stay on the left;
                // otherwise both LEFT and START go to the left edge. Children with any other
                // gravity, including the menu views, are placed only through the item lists below.
                if (AndroidUtil.isRtl()) {
                    if (lp.gravity == Gravity.START) {
                        if (!leadingViews.contains(v)) {
                            leadingViews.add(v);
                        }
                    } else if (lp.gravity == Gravity.LEFT) {
                        if (!trailingViews.contains(v)) {
                            trailingViews.add(v);
                        }
                    }
                } else {
                    if (lp.gravity == Gravity.LEFT || lp.gravity == Gravity.START) {
                        if (!trailingViews.contains(v)) {
                            trailingViews.add(v);
                        }
                    }
                }
            }
        }

        // paddingWidths becomes the side padding plus the full width, margins included, of every
        // child on the back-button side; the center view and the items cannot use this part of the
        // width.
        int paddingWidths = 0;
        if (AndroidUtil.isRtl()) {
            paddingWidths = getPaddingRight();
        } else {
            paddingWidths = getPaddingLeft();
        }

        List<View> leadingChildren;

        if (AndroidUtil.isRtl()) {
            leadingChildren = leadingViews;
        } else {
            leadingChildren = trailingViews;
        }
        if (leadingChildren.size() > 0) {
            for (View child : leadingChildren) {
                if (child.getVisibility() != View.GONE) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                    // Each of these children is measured against the full width spec, not against
                    // what is left.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    paddingWidths += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }
            }
        }

        // The outermost view on the menu side gets actionItemPadding as its right padding. That is
        // the home button when overflowItems already holds NEVER items, otherwise the first pinned
        // item. Collapsible items moved to the overflow later in this pass do not change this
        // choice.
        View pinnedItemView = null;
        if (homeButton != null && overflowItems.size() > 0) {
            pinnedItemView = homeButton;
        } else if (pinnedItems.size() > 0) {
            pinnedItemView = pinnedItems.get(0).getActionView();
        }

        if (pinnedItemView != null) {
            pinnedItemView.setPadding(pinnedItemView.getPaddingLeft(), pinnedItemView.getPaddingTop(), actionItemPadding, pinnedItemView.getPaddingBottom());
        }

        if (pinnedItems.size() > 0) {
            ActionBarItem pinnedLast = pinnedItems.get(pinnedItems.size() - 1);
            // Add spacing after the last pinned item.
            ViewGroup.MarginLayoutParams lastLeft = (ViewGroup.MarginLayoutParams) pinnedLast.getActionView().getLayoutParams();
            // The spacing goes on the side that faces the collapsible items, which are placed
            // after the pinned ones.
            if (AndroidUtil.isRtl()) {
                lastLeft.rightMargin = (int) getResources().getDimension(R.dimen.action_bar_spacing);
            } else {
                lastLeft.leftMargin = (int) getResources().getDimension(R.dimen.action_bar_spacing);
            }
        }

        // Pinned items are always shown. Only their measured widths, without margins, go into
        // totalWidth, and the collapsible loop keeps adding to that total.
        for (final ActionBarItem childActionMenuItem : pinnedItems) {
            View child = childActionMenuItem.getActionView();
            child.setVisibility(View.VISIBLE);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            totalWidth += child.getMeasuredWidth();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int height = child.getMeasuredHeight() + lp.topMargin;
            maxHeight = Math.max(maxHeight, height + lp.bottomMargin);
            if (AndroidUtil.isRtl()) {
                if (!trailingViews.contains(child)) {
                    trailingViews.add(child);
                }
            } else {
                if (!leadingViews.contains(child)) {
                    leadingViews.add(child);
                }
            }
        }

        // Reserve room for the overflow button, or for a single collapsible item.
        int reservedWidth;
        // The home button is measured while visible to get its width and is then set GONE again;
        // it is shown later only if items end up in the overflow. Example: pinned widths of 96 and
        // a home button of 48 reserve 144.
        if (homeButton != null && (collapsibleItems.size() > 1 || overflowItems.size() > 0)) {
            homeButton.setVisibility(View.VISIBLE);
            measureChildWithMargins(homeButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            homeButton.setVisibility(GONE);
            reservedWidth = homeButton.getMeasuredWidth() + totalWidth;
        } else if (collapsibleItems.size() == 1) {
            View child = collapsibleItems.get(0).getActionView();
            child.setVisibility(View.VISIBLE);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            reservedWidth = child.getMeasuredWidth() + totalWidth;
        } else {
            reservedWidth = totalWidth;
        }

        // Example: specSize 720, paddingWidths 100 and 144 reserved measure the center view at
        // most 476 wide. If it takes 300, maxWidth is 720 - 100 - 300 = 320 for the pinned and
        // collapsible items together. Without a shown center view, everything except paddingWidths
        // is available.
        int maxWidth;
        if (centerView != null && !centerHidden) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) centerView.getLayoutParams();
            // Measure the center view within the remaining width.
            centerView.measure(MeasureSpec.makeMeasureSpec(specSize - paddingWidths - reservedWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            int height = centerView.getMeasuredHeight() + lp.topMargin;
            maxHeight = Math.max(maxHeight, height + lp.bottomMargin);
            maxWidth = Math.max(0, specSize - paddingWidths - centerView.getMeasuredWidth());
        } else {
            maxWidth = specSize - paddingWidths;
        }

        boolean layoutOverflow = false;
        int newTotal = 0;

        // Once one item does not fit, it and every later item go to the overflow, even if a later
        // one is narrower; with a home button, its width is counted too. Example: maxWidth 320,
        // home 48, pinned 96 and three items of 80 each. 48 + 176 and 48 + 256 fit, but 48 + 336 =
        // 384 does not, so the third item overflows and newTotal is 256.
        for (final ActionBarItem childActionMenuItem : collapsibleItems) {
            View child = childActionMenuItem.getActionView();
            if (layoutOverflow) {
                child.setVisibility(View.GONE);
                overflowItems.add(childActionMenuItem);
                continue;
            }
            child.setVisibility(View.VISIBLE);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            totalWidth += child.getMeasuredWidth();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int height = child.getMeasuredHeight() + lp.topMargin;
            maxHeight = Math.max(maxHeight, height + lp.bottomMargin);
            if (homeButton != null && homeButton.getMeasuredWidth() + totalWidth > maxWidth) {
                child.setVisibility(View.GONE);
                overflowItems.add(childActionMenuItem);
                layoutOverflow = true;
                newTotal = totalWidth - child.getMeasuredWidth();

            } else if (totalWidth > maxWidth) {
                child.setVisibility(View.GONE);
                overflowItems.add(childActionMenuItem);
                layoutOverflow = true;
                newTotal = totalWidth - child.getMeasuredWidth();
            } else {
                if (AndroidUtil.isRtl()) {
                    trailingViews.add(child);
                } else {
                    leadingViews.add(child);
                }
                newTotal = totalWidth;
            }
        }

        // The home button is placed only when the overflow is non-empty. It goes at index 0, so it
        // is the outermost view on the menu side, and its height counts toward the bar height.
        if (homeButton != null && overflowItems.size() > 0) {
            if (AndroidUtil.isRtl()) {
                trailingViews.add(0, homeButton);
            } else {
                leadingViews.add(0, homeButton);
            }
            homeButton.setVisibility(VISIBLE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) homeButton.getLayoutParams();
            int height = homeButton.getMeasuredHeight() + lp.topMargin;
            maxHeight = Math.max(maxHeight, height + lp.bottomMargin);
        }

        // The footer is measured with the height used so far, and its full height with margins is
        // added below the row.
        if (footerView != null && footerView.getVisibility() != GONE) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
            measureChildWithMargins(footerView, widthMeasureSpec, 0, heightMeasureSpec, maxHeight);
            maxHeight += footerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }

        maxHeight += getPaddingTop() + getPaddingBottom();

        // On tablets without trailing views, the bar is only as wide as its action items.
        int adjustedWidth = specSize;
        // Example: with 256 of items kept and a shown home button of 48, newTotal becomes 304;
        // against a reservedWidth of 144 the bar is 304 wide.
        if (FlipboardApplication.instance.isTablet() && trailingViews.size() == 0) {
            if (homeButton != null && overflowItems.size() > 0) {
                // If the button is showing, the width is even bigger than the action buttons.
                newTotal = newTotal + homeButton.getMeasuredWidth();
            }
            adjustedWidth = Math.max(newTotal, reservedWidth);
        }

        int barHeight = Math.max(this.getSuggestedMinimumHeight(), maxHeight);

        boolean rtl = AndroidUtil.isRtl();
        // Second pass at the final height. Each child on the menu side, and the back button, is
        // re-measured at exactly its own width and the full bar height, so these views fill the
        // row. In RTL the right-edge children other than the back button keep the height from
        // measureChildWithMargins. In LTR the left-edge children other than the back button are
        // not re-measured here.
        for (View child : leadingViews) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, maxHeight);
            if (!rtl || child == backButton) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            }
        }

        for (View child : trailingViews) {
            if (rtl || child == backButton) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            }
        }

        setMeasuredDimension(Math.max(this.getSuggestedMinimumWidth(), adjustedWidth), barHeight);
    }

    /**
     * Uses the sizes from onMeasure. It pins the footer to the bottom, places trailingViews
     * rightward from the left padding and leadingViews leftward from the right padding, and
     * centers each child vertically in the height above the footer. The center view is placed
     * last.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int availableWidth = r - l;
        int totalHeight = b - t - getPaddingTop() - getPaddingBottom();

        if (footerView != null && footerView.getVisibility() != GONE) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
            int width = footerView.getMeasuredWidth();
            int height = footerView.getMeasuredHeight();
            // The footer's bottom rests on the bottom padding. Its height and margins are taken
            // out of totalHeight so that the row above is centered without it.
            int y = b - t - getPaddingBottom() - lp.bottomMargin;
            int x = getPaddingLeft() + lp.leftMargin;
            footerView.layout(x, y - height, x + width, y);
            totalHeight -= lp.topMargin + lp.bottomMargin + height;
        }

        int leftMostChildPos = this.getPaddingLeft();
        for (View v : trailingViews) {
            if (v.getVisibility() != View.GONE) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();
                // Example: a totalHeight of 56 and a child 48 high give a top of paddingTop + 4.
                int childTop = getPaddingTop() + (totalHeight - h) / 2;
                v.layout(leftMostChildPos + lp.leftMargin, childTop, leftMostChildPos + lp.leftMargin + w, childTop + h);
                leftMostChildPos += lp.leftMargin + w + lp.rightMargin;
            }
        }

        int rightMostChildPos = availableWidth - this.getPaddingRight();
        // The first view in the list sits closest to the right edge, and each later one goes
        // further left.
        for (int i=0; i<leadingViews.size(); i++) {
            View v = leadingViews.get(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            int childTop = getPaddingTop() + (totalHeight - h) / 2;
            v.layout(rightMostChildPos - lp.rightMargin - w, childTop, rightMostChildPos - lp.rightMargin, childTop + h);
            rightMostChildPos -= (lp.leftMargin + w + lp.rightMargin);
        }

        // Center title over whatever children are showing.
        if (centerView != null && centerView.getMeasuredWidth() > 0) {
            int centerOfBoundsX = availableWidth / 2;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) centerView.getLayoutParams();
            int w = centerView.getMeasuredWidth();
            int h = centerView.getMeasuredHeight();
            // A MATCH_PARENT center view is stretched to the row height here at layout time, not
            // during measure.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                h = totalHeight;
            }
            int childLeft;

            // Overlap on the right is checked first. Example: availableWidth 720 and w 300 center
            // the view at 210 to 510. If rightMostChildPos is 480 it starts at 180; otherwise, if
            // leftMostChildPos is 250, it starts at 250 instead of 210.
            if (centerOfBoundsX + w / 2 > rightMostChildPos) {
                // Keep the center item right aligned with the first thing to the right
                childLeft = rightMostChildPos - w;
            } else if (leftMostChildPos <= centerOfBoundsX - w / 2) {
                childLeft = centerOfBoundsX - w / 2;
            } else {
                // Keep the center item left aligned with the first thing to the left
                childLeft = leftMostChildPos;
            }

            int childTop = getPaddingTop() + (totalHeight - h) / 2;
            centerView.layout(childLeft, childTop, childLeft + w, childTop + h);
        }
    }

    /**
     * Only the first call customizes the menu. On the toolbar bar with sharing enabled, the
     * sharing menu is inflated into the given builder through the activity's inflater, so the
     * activity must already be set. Like and comment go to the overflow; flip does too when
     * flipping is enabled, and is otherwise made unavailable. Bars other than the toolbar get a
     * home button if they lack one. Every call then adds the action view of each non-NEVER item as
     * a child with a click listener.
     */
    public final void setMenu(ActionBarBuilder menu) {
        // Don't automatically add the overflow if we're re-setting it
        if (this.menu == null) {
            boolean isToolbar = getId() == R.id.ab_toolbar;
            if (FlipboardManager.instance.sharingMenuEnabled && isToolbar) {
                MenuInflater inflater = activity.getMenuInflater();
                inflater.inflate(R.menu.sharing_menu, menu);
                // Move these items into the overflow.
                menu.findItem(R.id.menu_item_like).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.menu_item_comment).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                if (FlipboardApplication.instance.isFlipEnabled()) {
                    menu.findItem(R.id.menu_item_flip).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    menu.findItem(R.id.menu_item_flip).setAvailable(false);
                }
            }
            if (!isToolbar && homeButton == null) {
                addHomeButton(this.getContext());
            }
        }
        this.menu = menu;
        menu.bar = this;
        for (int i=0; i<menu.size(); i++) {
            final ActionBarItem item = menu.getItem(i);
            if (item.showAsAction != MenuItem.SHOW_AS_ACTION_NEVER) {
                item.getActionView().setOnClickListener(new MenuItemClickListener(this, item));
                addView(item.getActionView());
            }
        }
    }

    public final ActionBarBuilder getMenu() {
        return menu;
    }

    /**
     * Brings the bar up to date after the menu's items were shown, hidden or added: items that
     * have become action items since setMenu get their views, and the bar is measured again, which
     * sorts the visible items into buttons and the overflow.
     */
    public final void updateMenu() {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                final ActionBarItem item = menu.getItem(i);
                // A null parent marks a view that was never added, so items already added by
                // setMenu or an earlier call are not added twice.
                if (item.showAsAction != MenuItem.SHOW_AS_ACTION_NEVER && item.getActionView().getParent() == null) {
                    item.getActionView().setOnClickListener(new MenuItemClickListener(this, item));
                    addView(item.getActionView());
                }
            }
        }
        requestLayout();
    }

    public final boolean isMenuDisplayed() {
        return menuDisplayed;
    }

    /**
     * Registers with UsageTracker the action view of each item found under the ids 1 to 5, each
     * under its own label, and also the back button when present; items that are missing are
     * skipped.
     */
    public final void trackActionButtons() {
        if (menu != null) {
            ActionBarItem likeItem = menu.findItem(1);
            if (likeItem != null) {
                UsageTracker.instance.trackView(likeItem.getActionView(), "likeButton");
            }
            ActionBarItem shareItem = menu.findItem(2);
            if (shareItem != null) {
                UsageTracker.instance.trackView(shareItem.getActionView(), "shareButton");
            }
            ActionBarItem commentItem = menu.findItem(3);
            if(commentItem != null) {
                UsageTracker.instance.trackView(commentItem.getActionView(), "commentButton");
            }
            ActionBarItem actionItem = menu.findItem(4);
            if (actionItem != null) {
                UsageTracker.instance.trackView(actionItem.getActionView(), "actionButton");
            }
            ActionBarItem humanoidItem = menu.findItem(5);
            if (humanoidItem != null) {
                UsageTracker.instance.trackView(humanoidItem.getActionView(), "humanoidButton");
            }
        }
        if (backButton != null) {
            UsageTracker.instance.trackView(backButton, "detailViewBackButton");
        }
    }

    @SuppressLint("InlinedApi")
    public final void addTextButton(final Section2 section, final Bundle args, String buttonText) {
        if (!bottomButtonAdded && AndroidUtil.isTextButtonSupported()) {
            bottomButtonAdded = true;

            // If the back button is visible, the text button goes right after it; otherwise it goes first.
            Button bottomButton = null;
            if (buttonStyle == ButtonStyle.INVERTED) {
                bottomButton = (Button) View.inflate(activity, R.layout.action_bar_text_button_inverted, null);
            } else {
                bottomButton = (Button) View.inflate(activity, R.layout.action_bar_text_button, null);
            }

            if (buttonText == null) {
                buttonText = section.getTitle();
            }
            if (buttonText != null) {
                bottomButton.setText(buttonText);
            } else {
                bottomButton.setText(section.getTitle());
            }
            // Top and bottom padding are cleared, while the side padding from the layout is kept.
            bottomButton.setPadding(bottomButton.getPaddingLeft(), 0, bottomButton.getPaddingRight(), 0);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_spacing);
            lp.gravity = 8388615;

            // A back button counts only if it is attached and not GONE. insertAt is used both as
            // the list position and as the child index in addView.
            int insertAt = 0;
            if (backButton != null && backButton.getParent() != null && backButton.getVisibility() != GONE) {
                insertAt = 1;
            }

            if (AndroidUtil.isRtl()) {
                leadingViews.add(insertAt, bottomButton);
            } else {
                trailingViews.add(insertAt, bottomButton);
            }
            addView(bottomButton, insertAt, lp);
            bottomButton.setLayoutParams(lp);
            bottomButton.setOnClickListener(new TextButtonClickListener(this, section, args));
        }
    }
}
