/*
 * Places a group's item views on one flip page according to a template's fractional areas, under
 * an action bar and above an optional franchise banner or scrubber strip. The constructor inflates
 * the action bar and builds its menu, callers add item views with addItemView in template order,
 * and bindSection then themes the bar, pads the views and sets the title. applyItems binds each
 * item to the view at the same index and needs bindSection to have set the section first.
 * onMeasure and onLayout turn each area's x, y, width and height fractions into pixels of the
 * space left after the bar, banner and scrubber, and dispatchDraw strokes dividers along inner
 * edges. The section observer added in bindSection and the user observer added in
 * onAttachedToWindow are both removed in onDetachedFromWindow.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.activities.LaunchActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.app.R;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ActionHandler;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView2;
import flipboard.gui.actionbar.ActionBarBuilder;
import flipboard.gui.actionbar.ActionBarItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.item.PageboxView;
import flipboard.gui.section.item.LayoutType;
import flipboard.gui.section.item.PostItem;
import flipboard.json.JsonObject;
import flipboard.model.Author;
import flipboard.model.EventType;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.LayoutArea;
import flipboard.model.GroupTemplate;
import flipboard.model.UsageAction;
import flipboard.model.UsageEvent;
import flipboard.service.BuildState;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;
import flipboard.io.UsageTracker;
import flipboard.service.User;
import flipboard.service.audio.AudioPlayer;
import flipboard.service.audio.AudioState;
import flipboard.util.DateUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Layout that arranges a group of items on a page according to a layout template.
 */
public class SectionLayout extends ViewGroup implements ActionHandler {
	Log log = Log.getLog("layouts");
	final FlipboardManager flipboardManager;
	/**
	 * Specified layout to use for item placement.
	 */
	final GroupTemplate layout;

	/**
	 * Group in which this layout belongs to.
	 */
	public final Group group;

	/**
	 * All items that go in this layout. Layout instances will be matched with items in this group by index.
	 */
	List<FeedItem> items;

	/**
	 * Views that have been created and added to this layout.
	 */
	List<View> pageViews;

	/**
	 * Action bar laid out at the top of the page.
	 */
	FLActionBar actionBar;

	/**
	 * Menu model handed to the action bar; items are looked up here by resource id in the
	 * constructor, bindSection, updateAddSectionButton and registerTargets.
	 */
	ActionBarBuilder menu;

	/**
	 * Whether the action bar's own back button is used instead of the back menu item.
	 */
	private final boolean showActionButtons;

	/**
	 * When set, applyItemPadding on the non-tablet path strips the first item view's side and
	 * bottom padding but keeps its top padding.
	 */
	boolean hasHeaderSpacing;

	/**
	 * Whether white icons and the dark title colors are used.
	 */
	boolean darkMode;

	/**
	 * Set by markActionBarReady; bindSection reads it so that a blank caption can hide the footer.
	 */
	private boolean isActionBarReady;

	/**
	 * True if the page uses the dark background.
	 */
	private boolean darkBackground;

	/**
	 * True if the page shows a cover item beneath the action bar.
	 */
	boolean hasCoverItem;

	/**
	 * Whether the action bar is tall
	 */
	boolean tallHeader;

	/**
	 * Whether the header is large
	 */
	boolean largeHeader;

	/**
	 * Whether a full-bleed header is used.
	 */
	boolean fullBleedHeader;

	/**
	 * Whether the layout is shown in a detail view.
	 */
	boolean isDetailView;

	/**
	 * Scrubber control for group. Null if no scrubbing is needed.
	 */
	SectionScrubber scrubber;

	boolean isExpanded;

	/**
	 * Section shown in this layout.
	 */
	Section2 section;

	/**
	 * Recorded only on the non-tablet path of applyItemPadding, from the values bindSection passes
	 * in.
	 */
	int horizontalPadding;
	int verticalPadding;

	/**
	 * Stroke paint for the dividers drawn in dispatchDraw; its colour and width are fixed in the
	 * constructor.
	 */
	private Paint dividerPaint;
	/**
	 * Set by disableDividers; while true, dispatchDraw draws only the children.
	 */
	boolean dividersDisabled;
	/**
	 * Created once in bindSection and added to the section; onDetachedFromWindow removes and
	 * clears it, so a later bindSection makes a new one.
	 */
	Observer<Section2, BuildState, Object> sectionListener;
	/**
	 * Inflated at most once, in bindSection, when hasNextPage holds; while present it takes the
	 * bottom strip, and the scrubber is neither reserved for nor drawn.
	 */
	ViewGroup bannerView;
	/**
	 * A new listener is made on every attach and removed from the user on detach.
	 */
	private Observer stateListener;
	/**
	 * Passed to the action bar's addActionButton in bindSection, so it only counts if set before
	 * binding.
	 */
	boolean isLoading;

	/**
	 * showActionBar chooses the back control: true uses the bar's own navigation button and hides
	 * the menu_back item, false pins menu_back and hides the navigation button in bindSection.
	 */
	public SectionLayout(Context context, Group group, boolean showActionBar) {
		super(context);
		flipboardManager = FlipboardManager.instance;

		this.layout = group.template;
		this.items = group.items;
		this.group = group;
		showActionButtons = showActionBar;

		pageViews = new ArrayList<>();

		// Clears the ViewGroup default that skips this view's own drawing pass.
		setWillNotDraw(false);

		// Inflated with no parent so that it can be added as an ordinary child below.
		actionBar = (FLActionBar) inflate(getContext(), R.layout.section_action_bar, null);
		menu = new ActionBarBuilder(getContext());
		flipboardManager.getUser();
		// Outside the launch flow the section menu is inflated and each item gets its placement
		// and starting visibility; in the launch flow the bar gets an empty builder.
		if (User.isNotInLaunchFlow()) {
			((Activity) getContext()).getMenuInflater().inflate(R.menu.section_menu, menu);
			menu.findItem(R.id.menu_compose).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			ActionBarItem searchItem = menu.findItem(R.id.menu_search);
			if (searchItem != null) {
				searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Search is shown in lite mode, or else only when the application reports search
				// as available.
				searchItem.setVisible(FlipboardManager.instance.isLiteMode() || FlipboardApplication.instance.isSearchAvailable());
			}
			ActionBarItem audioItem = menu.findItem(R.id.menu_audio);
			if (audioItem != null) {
				// The audio item is shown only while a player exists and is active.
				audioItem.setVisible(AudioPlayer.instance != null && AudioPlayer.instance.isActive());

			}
			ActionBarItem optionItem = menu.findItem(R.id.menu_back);
			if (showActionButtons) {
				optionItem.setVisible(false);
			} else {
				optionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			ActionBarItem addSectionItem = menu.findItem(R.id.menu_add_section);
			addSectionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.findItem(R.id.menu_share_section).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Share starts hidden; showShareItem reveals it, which configureSectionMenu does for
			// magazines.
			menu.findItem(R.id.menu_share_section).setVisible(false);
			menu.findItem(R.id.menu_edit_section).setVisible(false);
			menu.findItem(R.id.menu_section_settings).setVisible(false);
			menu.findItem(R.id.menu_remove_section).setVisible(false);
			menu.findItem(R.id.menu_edit_section).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.findItem(R.id.menu_invite_contributors).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.findItem(R.id.menu_overflow).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.findItem(R.id.menu_section_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.findItem(R.id.menu_remove_section).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			// Developer mode adds a label naming the template and an extra item under a fixed id.
			if (FlipboardManager.instance.developerMode) {
				menu.addLabel("Layout: " + layout.name);
				menu.add(Menu.NONE, 457891, Menu.NONE, "ContentDrawer search");
			}
		}
		actionBar.setMenu(menu);
		addView(actionBar);
		dividerPaint = new Paint();
		dividerPaint.setColor(getResources().getColor(R.color.divider_color));
		dividerPaint.setStyle(Paint.Style.STROKE);
		Float density = getResources().getDisplayMetrics().density;
		// Tablets get a 1.5 dp stroke, so density 2.0 gives 3 px; elsewhere the width is zero,
		// which Paint draws as a one-pixel hairline.
		dividerPaint.setStrokeWidth((FlipboardApplication.instance.isTablet() ? 1.5f : 0) * density);
	}

	/**
	 * Guarded like the constructor, since the share item only exists when the menu was inflated
	 * outside the launch flow.
	 */
	public final void showShareItem() {
		flipboardManager.getUser();
		if (User.isNotInLaunchFlow()) {
			menu.findItem(R.id.menu_share_section).setVisible(true);
		}
	}

	/**
	 * Swaps oldView for newView at the same index in pageViews, so index matching to items and
	 * template areas still holds; matching uses equals. The new view is appended as the last child
	 * of the ViewGroup, so child drawing order can differ from pageViews order.
	 */
	public final void replaceItemView(View oldView, View newView) {
		int viewCount = pageViews.size();
		for (int i = 0; i < viewCount; i++) {
			View itemView = pageViews.get(i);
			if (oldView.equals(itemView)) {
				pageViews.remove(i);
				this.removeView(oldView);
				pageViews.add(i, newView);
				addView(newView);
			}
		}
	}

	/**
	 * Owners of a magazine get edit, settings and, when allowed, invite items, and the menu is
	 * refreshed when metadata arrives. Other magazines fetch metadata with no callback. Every
	 * magazine can be shared. Restricted mode changes nothing.
	 */
	public final void configureSectionMenu(Section2 section) {
		if (!FlipboardManager.readOnly) {
			if (section.isMagazine() && section.isOwner(FlipboardManager.instance.getUser())) {
				menu.findItem(R.id.menu_edit_section).setVisible(true);
				if (section.canInviteContributors()) {
					menu.findItem(R.id.menu_invite_contributors).setVisible(true);
				}
				menu.findItem(R.id.menu_section_settings).setVisible(true);
				section.fetchMetadata(new SectionUpdateCallback(this, section));
			} else if (section.isMagazine()) {
				// The cast to ResultCallback picks the fetchMetadata overload for a null argument.
				section.fetchMetadata((ResultCallback) null);
			}
			if (section.isMagazine()) {
				showShareItem();
			}
		}
	}

	/**
	 * Hides the bar's center and records readiness; bindSection reads the flag when deciding
	 * whether a blank caption hides the footer, so call this before binding for it to take effect.
	 */
	public final void markActionBarReady() {
		actionBar.setCenterHidden();
		isActionBarReady = true;
	}

	/**
	 * Once set, onMeasure and onLayout reserve the scrubber's tallest child height at the bottom,
	 * and drawPage draws it, unless a banner exists.
	 */
	public final void setScrubber(SectionScrubber scrubber) {
		this.scrubber = scrubber;
	}

	/**
	 * Tablets add divider_padding on each side of a view that borders another area, and only when
	 * there is a cover item or the first item is an image or video; other devices set outer edges
	 * to horizontalPadding, inner edges to verticalPadding, and zero for bleeding media and
	 * profile items. Called from bindSection with header or regular item padding.
	 */
	private void applyItemPadding(int verticalPadding, int horizontalPadding) {
		// Despite its name this is true for portrait orientation, not for a device type; it picks
		// the template's portrait areas.
		boolean isPhone = getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_PORTRAIT;
		if (FlipboardApplication.instance.isTablet()) {
			boolean canDivide = items != null && items.size() > 1;
			// With no item list or a single item, tablet views keep whatever padding they already
			// had.
			if (!canDivide) {
				return;
			}
			int normalLineWidth = getResources().getDimensionPixelSize(R.dimen.divider_padding);
			boolean hasNextPage = hasNextPage();
			for (int i = 0; i < pageViews.size(); i++) {
				// The test always uses the first item, so on tablets either every view is padded
				// or none is.
				FeedItem first = items.get(0);
				String type = first.type;
				if (hasCoverItem || type.equals("image") || type.equals("video")) {
					LayoutArea l = layout.getAreas(isPhone).get(i);
					View pageView = pageViews.get(i);
					int topPadding = pageView.getPaddingTop();
					int bottomPadding = pageView.getPaddingBottom();
					int leftPadding = pageView.getPaddingLeft();
					int rightPadding = pageView.getPaddingRight();
					// An area with y above zero has a neighbour above, so its top gets
					// divider_padding; the same reasoning applies to x and the left side below.
					if (l.getY(isPhone) > 0) {
						topPadding = normalLineWidth;
					}
					// The 0.99 bound lets float sums count as reaching the bottom: y 0.5 with
					// height 0.5 sums to 1.0 and keeps its padding, while y 0 with height 0.5 sums
					// to 0.5 and is padded. The last page before a next section also pads the
					// bottom, where the banner sits.
					if (l.getY(isPhone) + l.getHeight(isPhone) < 0.99 || hasNextPage) {
						bottomPadding = normalLineWidth;
					}
					if (l.getX(isPhone) > 0) {
						leftPadding = normalLineWidth;
					}
					if (l.getX(isPhone) + l.getWidth(isPhone) < 0.99) {
						rightPadding = normalLineWidth;
					}
					pageView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				}
			}
		}
		else {
			this.verticalPadding = verticalPadding;
			this.horizontalPadding = horizontalPadding;

			for (int i = 0; i < pageViews.size(); i++) {
				View pageView = pageViews.get(i);
				LayoutArea cLayout = layout.getAreas(isPhone).get(i);
				FeedItem feedItem = items.get(i);
				int paddingLeft = horizontalPadding;
				int paddingRight = horizontalPadding;
				if (FlipboardApplication.instance.isTablet() && (feedItem.type == null || feedItem.type.equals("image"))) {
					pageView.setPadding(0, 0, 0, 0);
				} else if (cLayout.fullBleed || cLayout.borderless) {
					if (feedItem.type == null || feedItem.type.equals("image") || feedItem.type.equals("video")) {
						pageView.setPadding(0, 0, 0, 0);
					}
				} else if (feedItem.type == null || !(feedItem.type.equals("synthetic-client-profile-page") || feedItem.type.equals("synthetic-client-profile-summary-item"))) {
					// Outer edges take horizontalPadding and inner edges verticalPadding: with
					// horizontal 16 and vertical 8, an area at x 0 and width 0.5 gets left 16 and
					// right 8. The right test needs the sum to equal exactly 1.
					paddingLeft = (int) (cLayout.getX(isPhone) == 0 ? horizontalPadding : verticalPadding);

					paddingRight = (int) (cLayout.getX(isPhone) + cLayout.getWidth(isPhone) == 1 ? horizontalPadding : verticalPadding);

					int paddingTop = verticalPadding;
					int paddingBottom = verticalPadding;
					pageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				} else {
					// The two synthetic profile types get no padding so they fill their area.
					pageView.setPadding(0, 0, 0, 0);
				}
			}
			// A cover item that is not a post fills the top of the page edge to edge.
			if (hasCoverItem && items != null && items.size() > 0 && items.get(0).type != null && !items.get(0).type
				.equals("post")) {

				pageViews.get(0).setPadding(0, 0, 0, 0);
			}
			if (hasHeaderSpacing) {
				View pageView = pageViews.get(0);
				pageView.setPadding(0, pageView.getPaddingTop(), 0, 0);
			}
		}
	}

	/**
	 * Views must be added in template order, since area i and item i are matched to pageViews i;
	 * extra views are logged and dropped.
	 */
	public final void addItemView(View view) {
		if (pageViews.size() >= layout.getMaxItems()) {
			Log.main.warning("Too many items added to page, max allowed: %s", layout.getMaxItems());
			return;
		}
		pageViews.add(view);
		addView(view);
		if (pageViews.size() == layout.getMaxItems()) {
			// Moving the bar to the end of the child list makes it draw above a cover view that
			// reaches under it at y 0.
			bringChildToFront(actionBar);
		}
	}

	/**
	 * Registers usage-tracker targets for the first item of a known type, the add-section and
	 * search items when enabled, the navigation and search buttons, and the title button when its
	 * dropdown icon shows. onPageVisible calls this each time the page is shown.
	 */
	public final void registerTargets() {
		// Open item
		if (items != null) {
			for (FeedItem item : items) {
				String openTarget = null;
				String feedItemType = item.type;
				if (feedItemType == null) {
					continue;
				}
				if (feedItemType.equals("status")) {
					openTarget = "timelineItemView-status";
				} else if (feedItemType.equals("post")) {
					openTarget = "timelineItemView-post";
				} else if (feedItemType.equals("image")) {
					openTarget = "timelineItemView-image";
				} else if (feedItemType.equals("album")) {
					openTarget = "timelineItemView-album";
				}
				if (openTarget != null) {
					UsageTracker.instance.registerTarget(this, openTarget);
					// Only the first item with a recognised type gets an open target; untyped
					// items are skipped.
					break;
				}
			}
		}

		// Add item to section
		ActionBarItem addSectionItem = menu.findItem(R.id.menu_add_section);
		if (addSectionItem != null && addSectionItem.isEnabled()) {
			UsageTracker.instance.registerTarget(addSectionItem.getActionView(), "timelineViewAddSectionButton");
		}

		// Search
		ActionBarItem searchItem = menu.findItem(R.id.menu_search);
		if (searchItem != null && searchItem.isEnabled()) {
			UsageTracker.instance.registerTarget(searchItem.getActionView(), "CGSearch");
		}

		if (actionBar != null) {
			// navigation button
			View navigationButton = actionBar.findViewById(R.id.actionbar_nav_button);
			UsageTracker.instance.registerTarget(navigationButton, "menuButton");

			// The firstFlipDrawer target is added to the same navigation button only once the
			// preference is true.
			if (FlipboardManager.instance.prefs.getBoolean("hasFlippedIntoMagazine", false)) {
				UsageTracker.instance.registerTarget(navigationButton, "firstFlipDrawer");
			}

			// search button in the action bar
			View searchButton = actionBar.findViewById(R.id.menu_search);
			UsageTracker.instance.registerTarget(searchButton, "timelineSearch");
		}

		// Section title button
		ImageView titleIcon = (ImageView) findViewById(R.id.section_title_icon);
		// The dropdown icon is visible only when the section has subsections, as set by
		// updateTitleIconVisibility.
		if (titleIcon != null && titleIcon.getVisibility() == VISIBLE) {
			View sectionTitle = findViewById(R.id.section_title_button);
			UsageTracker.instance.registerTarget(sectionTitle, "timelineSectionTitleButton");
		}
	}

	/**
	 * Prepares the first PostItem in page order and stops; null entries are skipped.
	 */
	public final void prepareFirstPost() {
		for (int i = 0; i < pageViews.size(); ++i) {
			if (pageViews.get(i) != null) {
				View v = pageViews.get(i);
				if (v instanceof PostItem) {
					((PostItem) v).prepare();
					break;
				}
			}
		}
	}

	/**
	 * True only on the group's last page when a next section is named: with pageCount 3 only
	 * pageIndex 2 qualifies.
	 */
	private boolean hasNextPage() {
		return this.group.pageInfo != null && this.group.pageInfo.pageIndex == group.pageInfo.pageCount - 1 && this.group.pageInfo.nextSection != null;
	}

	/**
	 * Themes the page from the flags set beforehand: darkBackground, hasCoverItem and the header
	 * setters must be set before this call, and the item views added, since applyItemPadding
	 * indexes pageViews.
	 */
	void bindSection(Section2 section) {
		// Update any cover headers and action bar based on current section
		// Force dark theme if we have a cover image to render on top of
		darkMode = (darkBackground || (hasCoverItem && !isDetailView));

		// Stored before the action bar check, so applyItems can run even when no bar exists.
		this.section = section;

		if (this.actionBar == null) {
			return;
		}

		/*
		 *  Do coverpage header states
		 */
		if (darkMode && !isDetailView) {
			actionBar.setBackgroundResource(R.drawable.cover_action_bar_background);
		}
		// Any header variant uses header_item_padding on both axes; other pages use the separate
		// vertical and horizontal item paddings.
		if(tallHeader || largeHeader || fullBleedHeader) {
			applyItemPadding(getResources().getDimensionPixelSize(R.dimen.header_item_padding), getResources().getDimensionPixelSize(R.dimen.header_item_padding));
		} else {
			applyItemPadding(getResources().getDimensionPixelSize(R.dimen.item_padding_vertical), getResources().getDimensionPixelSize(R.dimen.item_padding_horizontal));
		}
		int titleColor;
		int shadowColor;
		if (darkMode) {
			titleColor = getResources().getColor(R.color.title_dark);
			// A translucent black shadow under the dark-theme title, a white one under the
			// light-theme title.
			shadowColor = 0x66000000;
		} else {
			titleColor = getResources().getColor(R.color.title_light);
			shadowColor = Color.WHITE;
		}

		if (actionBar != null && group.hideActionBarCenter) {
			actionBar.setCenterHidden();
		}
		final FlipboardManager flipboardManager = FlipboardManager.instance;
		FeedInfo feedInfo = flipboardManager.getServiceInfo(section.getService());
		FLTextView2 titleTextView = (FLTextView2) findViewById(R.id.section_title);
		Context context = getContext();
		int logoResId = section.getLogoResource(darkMode);
		// The logo replaces the title text only when the service wants logo titles, the section
		// shows a logo and a non-zero resource id exists for the current theme.
		if (feedInfo.useLogoTitle && section.showsLogo() && logoResId != 0) {
			ImageView imageView = (ImageView) findViewById(R.id.section_logo);
			imageView.setImageResource(logoResId);
			imageView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(GONE);
		} else {
			titleTextView.setText(section.getTitle(context));
			// The listener is created once per attachment, while addObserver runs on every bind.
			if (sectionListener == null) {
				sectionListener = new SectionTitleListener(this, titleTextView);
			}
			section.addObserver(sectionListener);
			titleTextView.setTextColor(titleColor);
			titleTextView.setShadowLayer(0.01F, 0, 2, shadowColor);
		}

		// The banner text fills the reading-now string with the page title, and its read-more box
		// gets a click listener holding this layout.
		if (hasNextPage() && bannerView == null) {
			bannerView = (ViewGroup) View.inflate(getContext(), R.layout.franchise_banner, null);
			((FLStaticTextView) bannerView.findViewById(R.id.banner_text)).setText(
				StringUtil.format(getResources().getString(R.string.reading_now_written_by), (
					(group.pageInfo.title))));
			this.addView(bannerView);
			LinearLayout franchiseBox =
				(LinearLayout) bannerView.findViewById(R.id.banner_read_more);
			franchiseBox.setOnClickListener(
				new FranchiseReadMoreListener(this));
		}
		ImageView titleIcon = (ImageView) findViewById(R.id.section_title_icon);
		updateTitleIconVisibility();
		titleIcon.setImageResource(darkMode ? R.drawable.pyle_title_section_dropdown_arrow_dark :
			R.drawable.pyle_title_section_dropdown_arrow);
		if (darkMode) {
			findViewById(R.id.section_title_button).setTag("use_white_icons");
		}

		// Also true without a cover item on a tall header, so those pages can hide the footer
		// without markActionBarReady.
		boolean showFollowAuthorMenu = isActionBarReady || (!hasCoverItem && tallHeader);
		String caption = null;
		Author author = null;

		if (group != null && group.pageInfo != null) {
			if (group.pageInfo.title != null) {
				// The caption is the page title in upper case; the author is the first primary
				// author of the page item.
				caption = group.pageInfo.title.toUpperCase();
			}
			FeedItem item = group.pageInfo.item;
			if (item != null) {
				if (item.authors != null) {
					for (Author auth : item.authors) {
						if (auth.primary) {
							author = auth;
							break;
						}
					}
				}
			}
		}
		// The non-short-circuit & evaluates both sides but gives the same result as &&: the footer
		// is hidden only when isBlank accepts the caption and showFollowAuthorMenu holds.
		boolean hideFooter = DateUtil.isBlank(caption) & showFollowAuthorMenu;
		actionBar.showFooterWithDetails(!hideFooter, darkMode, caption, author);

		if (!showActionButtons) {
			actionBar.addActionButton(darkMode, isLoading);
		}
		actionBar.setHomeButtonInverted(darkMode);

		// Icons and item visibility are themed only after the first launch.
		if (!LaunchActivity.isFirstLaunch()) {
			ActionBarItem composeItem = menu.findItem(R.id.menu_compose);
			// Compose appears only when the section info names a compose service, with an icon
			// matching darkMode.
			if (this.section.getSectionInfo().composeService != null) {
				composeItem.setVisible(true);
				int resId = darkMode ? R.drawable.ic_compose_dark : R.drawable.ic_compose;
				composeItem.getIconView().setImageResource(resId);
			} else {
				composeItem.setVisible(false);
			}

			ImageButton backLink = (ImageButton) actionBar.findViewById(R.id.actionbar_nav_button);
			int resId = darkMode ? R.drawable.navbar_icon_back_small_dark : R.drawable
				.navbar_icon_back_small;
			// With the bar's buttons in use, its navigation button becomes the themed back arrow;
			// otherwise it is hidden and the menu_back item carries the arrow, except in lite
			// mode.
			if (showActionButtons) {
				backLink.setImageResource(resId);
			} else {
				backLink.setVisibility(GONE);
				if (!FlipboardManager.instance.isLiteMode()) {
					menu.findItem(R.id.menu_back).getIconView().setImageResource(resId);
				}
			}
			ActionBarItem searchItem = menu.findItem(R.id.menu_search);
			if (searchItem != null) {
				int searchTabIconRes = darkMode ?
					R.drawable.nav_search_dark :
					R.drawable.nav_search;
				searchItem.getIconView().setImageResource(searchTabIconRes);
			}
			updateAddSectionButton();
		}

		// Adds the text-size item, its subtitle being the density label for this section's remote
		// id; developer mode adds one more debug item.
		menu.add(Menu.NONE, 34234, Menu.NONE,
			FlipboardApplication.instance.getString(R.string.debug_menu_item_title_temporarily_change_text_size))
			.setSubtitle(SettingsDensityActivity.getDensityLabel(this.section.getRemoteId(), true));
		if (FlipboardManager.instance.developerMode) {
			menu.add(Menu.NONE, 34235, Menu.NONE, "Fake refresh items");
		}
	}

	/**
	 * Hides and disables the add-section item when the section is not manageable, is private, or
	 * its first item is a profile page; registerTargets registers it only while it is enabled.
	 */
	final void updateAddSectionButton() {
		ActionBarItem item = this.menu.findItem(R.id.menu_add_section);
		boolean isManageable = this.section.isManageable();
		boolean isPrivate = this.section.isPrivate();
		boolean shouldHide = !isManageable || isPrivate;

		if (this.items != null && this.items.size() > 0) {
			FeedItem firstItem = this.items.get(0);
			if (firstItem.type != null && firstItem.type.equals("synthetic-client-profile-page")) {
				shouldHide = true;
			}
		}

		if (item != null) {
			if (shouldHide) {
				item.setVisible(false);
				item.setEnabled(false);
			} else {
				item.setVisible(true);
				item.setEnabled(true);
				int resId = this.darkMode ? R.drawable.add_section_dark : R.drawable.add_section;
				item.getIconView().setImageResource(resId);
			}
		}
	}

	final void hideAddSectionButton() {
		ActionBarItem addSectionItem = this.menu.findItem(R.id.menu_add_section);
		addSectionItem.setVisible(false);
		addSectionItem.collapseActionView();
	}

	/**
	 * Refreshes only the text; does nothing when no title view is found in this hierarchy.
	 */
	final void updateTitle() {
		FLTextView2 titleTextView = (FLTextView2) findViewById(R.id.section_title);
		if (titleTextView != null) {
			titleTextView.setText(section.getTitle(getContext()));
		}
	}

	/**
	 * Subtracts the scrubber or the banner from the bottom, measures the bar at exact width and
	 * unbounded height, then sizes items in what remains. For height 1000, a banner of 80 and a
	 * bar of 120, items get 800, which is also the height reported.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (scrubber != null && bannerView == null) {
			if (scrubber.getMeasuredHeight() == 0) {
				// The scrubber is measured only while its measured height is still zero.
				scrubber.measure(widthMeasureSpec, heightMeasureSpec);
			}
			height -= scrubber.getMaxChildHeight();
		}
		if (bannerView != null) {
			bannerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height -= bannerView.getMeasuredHeight();
		}

		int actionBarHeight = 0;
		if (actionBar != null) {
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			actionBar.measure(widthSpec, heightSpec);
			actionBarHeight = actionBar.getMeasuredHeight();
		}
		int itemHeight = height - actionBarHeight;
		measureItems(width, itemHeight, pageViews, 0);

		int imageRightFullScreenCount = 0;
		int totalHeight = 0;

		for (int i = 0; i < pageViews.size(); ++i) {
			// Orientation here compares width with item height, whereas applyItemPadding and
			// dispatchDraw read the device configuration.
			boolean usePortrait = width < itemHeight;
			View pageView = pageViews.get(i);
			LayoutArea cLayout = layout.getAreas(usePortrait).get(i);
			FeedItem item = items.get(i);

			if (isImageRightLayout(item, cLayout, pageView)) {
				// We need to sync the heights of these page views
				imageRightFullScreenCount++;
				// Only full-width image-right posts are counted; their preferred heights are
				// summed for averaging.
				totalHeight += ((PostItem) pageView).getContentView().getPreferredHeight();
			}
		}

		// With two such posts preferring 300 and 500 px, each is remeasured with a forced height
		// of 400; other views keep their first measurement.
		if (imageRightFullScreenCount > 1) {
			int avgHeight = totalHeight / imageRightFullScreenCount;
			measureItems(width, itemHeight, pageViews, avgHeight);
		}
		setMeasuredDimension(width, itemHeight);
	}

	/**
	 * True for a PostItem in an area whose base width is exactly 1.0, on a page with more than one
	 * item and a non-compact section, whose content uses either image-right layout.
	 */
	private boolean isImageRightLayout(FeedItem item, LayoutArea cLayout, View pageView) {
		if (item != null && pageView instanceof PostItem) {
			if (cLayout.baseWidth == 1.0f && items.size() > 1 && !section.getSectionInfo().compactLayout) {
				LayoutType layoutType = ((PostItem) pageView).getContentView().getLayoutType();
				if (layoutType != null && (layoutType == LayoutType.IMAGE_RIGHT_FULL_HEIGHT || layoutType == LayoutType.IMAGE_RIGHT)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Converts area fractions into exact pixel specs. With width 800 and height 800, an area at x
	 * 0.5 and y 0.25 with width 0.5 and height 0.75 gets 400 by 600. A non-zero forcedItemHeight
	 * skips every view but the image-right posts and forces that height on them.
	 */
	private void measureItems(int width, int height, List<View> pageViews,
		int forcedItemHeight) {
		boolean usePortrait = width < height;

		boolean forcedHeightAdjustment = forcedItemHeight != 0;

		// Measure each item view
		for (int i = 0; i < pageViews.size(); ++i) {
			View pageView = pageViews.get(i);
			LayoutArea cLayout = layout.getAreas(usePortrait).get(i);
			FeedItem item = items.get(i);
			if (forcedHeightAdjustment && !isImageRightLayout(item, cLayout, pageView)) {
				continue;
			}
			int countingWidth = (int) (cLayout.getWidth(usePortrait) * width);
			int measuredHeight = (int) (cLayout.getHeight(usePortrait) * height);
			int availableHeight = height;

			// A cover area at y 0 grows by the bar's height because it is laid out from the top of
			// the page under the bar; this relies on onMeasure measuring the bar first.
			if (this.hasCoverItem && cLayout.getY(usePortrait) == 0 && this.actionBar != null) {
				measuredHeight += actionBar.getMeasuredHeight();
				availableHeight = height + actionBar.getMeasuredHeight();
			}

			int countingLeft = (int) (cLayout.getX(usePortrait) * width);
			int countingTop = (int) (cLayout.getY(usePortrait) * height);

			int restrictionWidth = width - countingLeft;
			int restrictionHeight = availableHeight - countingTop;
			// Clips each view to the space right of and below its origin: at width 800, x 0.6 and
			// width 0.5 give 400, clipped to 320.
			countingWidth = Math.min(restrictionWidth, countingWidth);
			measuredHeight = Math.min(restrictionHeight, measuredHeight);
			if (forcedHeightAdjustment) {
				((PostItem) pageView).getContentView().setForcedHeight(forcedItemHeight);
			}
			pageView.measure(MeasureSpec.makeMeasureSpec(countingWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Reserves the bottom strip as onMeasure did and lays the banner into it, then places each
	 * area below the bar, in the height that remains; the bar is laid last across the top.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		if (scrubber != null && bannerView == null) {
			height -= scrubber.getMaxChildHeight();
		}
		if (bannerView != null) {
			bannerView.layout(0, height - bannerView.getMeasuredHeight(),
				width, height);
			height -= bannerView.getMeasuredHeight();
		}
		int actionBarHeight = 0;
		if (actionBar != null) {
			actionBarHeight = actionBar.getMeasuredHeight();
		}
		boolean usePortrait = width < height;
		for (int i = 0; i < pageViews.size(); ++i) {
			View pageView = pageViews.get(i);
			LayoutArea cLayout = layout.getAreas(usePortrait).get(i);

			int left = (int) (cLayout.getX(usePortrait) * width);
			int top;
			if (this.hasCoverItem && cLayout.getY(usePortrait) == 0) {
				top = 0;
			} else {
				// For height 900 and a bar of 100, an area at y 0.5 starts at 400 + 100 = 500;
				// cover areas at y 0 start at 0 instead.
				top = (int) (cLayout.getY(usePortrait) * (height - actionBarHeight)) + actionBarHeight;
			}

			pageView.layout(left, top, left + pageView.getMeasuredWidth(), top + pageView.getMeasuredHeight());
		}
		if (actionBar != null) {
			actionBar.layout(0, 0, width, actionBar.getMeasuredHeight());
		}
	}

	/**
	 * After the children draw, each area short of the right edge gets a vertical line on its right
	 * side and each short of the bottom gets a line along its bottom. Rounding to thousandths lets
	 * sums such as 0.3333 and 0.6667 count as a full edge.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!dividersDisabled) {
			boolean usePortrait = getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT;

			int smallPadding = getResources().getDimensionPixelSize(R.dimen.divider_padding);
			for (int i = 0; i < pageViews.size(); i++) {
				LayoutArea cLayout = layout.getAreas(usePortrait).get(i);
				View pageView = pageViews.get(i);
				float top = cLayout.getY(usePortrait);
				float left = cLayout.getX(usePortrait);
				float right = roundToThousandths(left + cLayout.getWidth(usePortrait));
				float bottom = roundToThousandths(top + cLayout.getHeight(usePortrait));
				// The variable named width holds the view's left edge x, not a width.
				float width = pageView.getLeft();
				float rightEdge = pageView.getRight();
				float topEdge = pageView.getTop();
				float bottomEdge = pageView.getBottom();

				if (right < 1) {
					canvas.drawLine(rightEdge, topEdge, rightEdge, bottomEdge, dividerPaint);
				}
				if (bottom < 1) {
					// A bottom line starts smallPadding in from the left when the area touches the
					// left edge, and stops smallPadding short of the right when the area touches
					// the right edge.
					canvas.drawLine(width + (left > 0 ? 0 : smallPadding), bottomEdge, rightEdge - (right <
						1 ? 0 : smallPadding), bottomEdge, dividerPaint);
				}
			}
		}
	}

	/**
	 * Draws the page into the given canvas and then the scrubber for the parent's current index;
	 * the parent must be a FlipContainer or the cast fails.
	 */
	public final void drawPage(Canvas canvas) {
		draw(canvas);
		FlipContainer parent = (FlipContainer) getParent();
		if (scrubber != null && bannerView == null) {
			scrubber.drawForPage(canvas, parent.getCurrentIndex());
		}
	}

	/**
	 * Rounds to three decimals: 0.99951 becomes round(999.51) / 1000 = 1.0.
	 */
	private static float roundToThousandths(float width) {
		int decimalPlace = 3;
		int multiplier = (int) Math.pow(10, decimalPlace);
		return ((float) Math.round(width * multiplier)) / multiplier;
	}

	final void setTallHeader() {
		tallHeader = true;
	}

	final void setLargeHeader() {
		largeHeader = true;
	}

	final void setFullBleedHeader() {
		fullBleedHeader = true;
	}

	final void disableDividers() {
		dividersDisabled = true;
	}

	/**
	 * The stored flag feeds darkMode in bindSection, so set it before binding; returns the value
	 * passed in.
	 */
	final boolean setDarkBackground(boolean darkBackground) {
		this.darkBackground = darkBackground;
		if (darkBackground) {
			setBackgroundResource(R.color.dark_background);
		} else {
			setBackgroundResource(R.color.light_background);
			darkBackground = false;
		}
		return darkBackground;
	}

	/**
	 * Call this when concerning a layout that has a load in progress
	 */
	final void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * Binds every item to its view and refreshes the audio state of the page.
	 */
	public final void applyItems() {
		if (section == null) {
			throw new IllegalStateException("Section must be set before applying items");
		}
		// Walks the items and reads the view at the same index, so pageViews must hold at least as
		// many views as there are items.
		for (int i = 0; i < items.size(); i++) {
			FeedItem item = items.get(i);
			View itemView = pageViews.get(i);
			if (itemView instanceof FeedItemHolder) {
				FeedItemHolder feedItemHolder = (FeedItemHolder) itemView;
				feedItemHolder.bind(section, item);
				// A pagebox view also gets the group's feed group after binding.
				if ("pagebox".equals(item.type)) {
					((PageboxView) feedItemHolder).setPagebox(group.feedGroup);
				}
			}
		}
		AudioPlayer player = AudioPlayer.instance;
		// Views bound while audio is playing or buffering get the current state and item at once.
		if (player != null && (player.isPlaying() || player.isBuffering())) {
			updateAudioState(player.isPlaying() ? AudioState.PLAYING : AudioState.BUFFERING, player.getCurrentItem());
		}
	}

	/**
	 * Forwards the state to every audio tablet view on the page; other views are left alone.
	 */
	public final void updateAudioState(AudioState state, FeedItem item) {
		for (View child : pageViews) {
			if (child instanceof AudioItemTablet) {
				((AudioItemTablet) child).setAudioState(state, item);
			}
		}
	}

	public final void updateTitleIconVisibility() {
		ImageView titleIcon = (ImageView) findViewById(R.id.section_title_icon);
		if (section.hasSubsections()) {
			titleIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
			titleIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onPageStateChanged(boolean isTablet, int scrollState) {
		// Logs only on tablets once the page is idle, with scrollState 0: one display_item event
		// per item, carrying section, item and source identifiers.
		if (isTablet && scrollState == 0) {
			for (FeedItem feedItem : items) {
				UsageEvent usageEvent = new UsageEvent(UsageAction.display_item, EventType.section);
				usageEvent.setValue("section_id", section.getSectionId());
				usageEvent.setValue("partner_id", section.getPartnerId());
				usageEvent.setValue("item_id", feedItem.id);
				usageEvent.setValue("item_type", feedItem.type);
				usageEvent.setValue("url", feedItem.sourceUrl);
				usageEvent.setValue("item_partner_id", feedItem.getPartnerId());

				// log the source item (aggregation)
				FeedItem firstItem = feedItem.getPrimaryItem();
				// The source logged is the item that the primary item refers to, with its id and
				// service.
				FeedItem deaggregatedItem = firstItem.getReferredItem();
				if (deaggregatedItem == firstItem) {
					deaggregatedItem = firstItem;
				}
				JsonObject source = new JsonObject();
				source.put("id", (Object) deaggregatedItem.id);
				source.put("serviceId", (Object) deaggregatedItem.service);
				usageEvent.setValue("source", source);
				usageEvent.register();
			}
		}
	}

	/**
	 * A page that stands for the section's refresh action, an interstitial, or an album alone on
	 * its page.
	 */
	public boolean isRefreshPage;
	public boolean isInterstitial;
	public boolean singleAlbum;

	/**
	 * Whether the page is drawn into an offscreen bitmap (a software layer) rather than straight to
	 * the screen; returns the mode set.
	 */
	public final boolean applyRenderMode(boolean renderToBitmap) {
		// LAYER_TYPE_NONE removes any layer, so drawing goes straight to the screen.
		setLayerType(renderToBitmap ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
		return renderToBitmap;
	}

	/**
	 * Pictures are shown on the dark background, without dividers.
	 */
	public final void setImagePage() {
		setDarkBackground(true);
		disableDividers();
	}

	/**
	 * Video pages are treated as image pages: dark background and no dividers.
	 */
	public final void setVideoPage() {
		setDarkBackground(true);
		disableDividers();
	}

	/**
	 * Section tiles and audio items bring their own frames, so the page draws no dividers.
	 */
	public final void setSectionPage() {
		disableDividers();
	}

	/**
	 * Audio pages only drop the dividers.
	 */
	public final void setAudioPage() {
		disableDividers();
	}

	/**
	 * The page fills the screen: its header bleeds under the action bar.
	 */
	public final void setFullScreen() {
		setFullBleedHeader();
	}

	/**
	 * A profile page shows the profile's own name, so the action bar's title is hidden.
	 */
	public final void setProfileMode() {
		// Stored on the group, so every later bindSection hides the center again.
		group.hideActionBarCenter = true;
		if (actionBar != null) {
			actionBar.setCenterHidden();
		}
	}

	/**
	 * The first page of a section shows the section's header: a tall one, and a large one when the
	 * section has subsections to pick from its title. Both take effect on the next bindSection.
	 */
	public final void addSectionHeader(Section2 section) {
		setTallHeader();
	}

	/**
	 * Sets largeHeader, which makes the next bindSection use header padding.
	 */
	public final void showSubsectionHeader() {
		setLargeHeader();
	}

	/**
	 * The interstitial's view shows its own pick of the section's items: the page's item is that
	 * one.
	 */
	public final void setInterstitialContent(FeedItem item) {
		// Replaces the items with a single-element list, so only pageViews index 0 is bound by
		// applyItems.
		items = Collections.singletonList(item);
	}

	/**
	 * Binds the page's items again, so that their views show the items' current state.
	 */
	public final void refreshItems() {
		if (section != null) {
			applyItems();
		}
	}

	/**
	 * The page is shown: its items count as displayed (as do the item views that act when shown)
	 * and its hint targets are registered.
	 */
	public final void onPageVisible() {
		// Always passes scrollState 0, so on tablets every item is logged as displayed, and each
		// item view that handles actions is told the page is idle.
		onPageStateChanged(FlipboardApplication.instance.isTablet(), 0);
		for (View itemView : pageViews) {
			if (itemView instanceof ActionHandler) {
				((ActionHandler) itemView).onPageStateChanged(true, 0);
			}
		}
		registerTargets();
	}

	/**
	 * The page is shown again after the screen was left: what its items show may have changed.
	 */
	public final void onPageResumed() {
		refreshItems();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Observes the user for as long as the view is attached.
		stateListener = new SectionsChangedListener(this);
		FlipboardManager.instance.getUser().addObserver(stateListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (sectionListener != null) {
			// section is non-null here, since bindSection stores it before creating the listener.
			section.removeObserver(sectionListener);
			sectionListener = null;
		}

		FlipboardManager.instance.getUser().removeObserver(stateListener);
	}
}
