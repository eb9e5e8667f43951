/*
 * Page model for a section: the items on one page, the template that lays them out, and extra
 * state such as franchise info, a pagebox and flags. The pool constructor fills the template's
 * areas in order from the front of a pool and sums the per-item fit scores from score. A caller
 * can therefore build one Group per template and keep the highest. Pages survive in a Parcel as
 * the template's name plus JSON bytes, and isValid tells whether a restored page still fits its
 * template.
 */
package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.app.FlipboardApplication;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonParser;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.model.GroupTemplate;
import flipboard.model.LayoutArea;
import flipboard.service.AdPage;
import flipboard.service.Section2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of a section: its items, in the order of the template's areas. A page built from a pool
 * of items gets a score that tells how well the items fit the areas; the page builder keeps the
 * template that scores best.
 */
public class Group implements Parcelable {
    /**
     * What a template whose areas can't all be filled scores: below any page that can be built.
     */
    static final int UNFIT_SCORE = Integer.MIN_VALUE / 2;
    /**
     * What placing a due pagebox adds, so that a template with a pagebox area wins while one is due.
     */
    static final int PAGEBOX_SCORE = 200;

    /**
     * For a page built from a pool, holds one entry per filled area in area order; a pagebox or
     * list area contributes one synthetic item that wraps its children.
     */
    public final List<FeedItem> items = new ArrayList<FeedItem>();
    public final GroupTemplate template;
    public PageInfo pageInfo;
    /**
     * The pagebox shown on the page, or null.
     */
    public FeedGroup feedGroup;
    /**
     * Sum of pagebox bonuses and best item scores; set to UNFIT_SCORE as soon as one area can't be
     * filled, which drops what was summed so far.
     */
    public int score;
    /**
     * On enumerated sections, the number of items on the pages before this one; -1 otherwise.
     */
    public int ordinalOffset = -1;
    public boolean isInterstitial;
    public boolean showsSectionHeader;
    public boolean hideActionBarCenter;

    /**
     * A page of one item.
     */
    public Group(Section2 section, GroupTemplate template, FeedItem item, boolean showsSectionHeader) {
        this.template = template;
        this.items.add(item);
        this.showsSectionHeader = showsSectionHeader;
    }

    /**
     * Fills the template's areas, in order, from the front of the pool: the pagebox goes in a
     * pagebox area, a list area takes the next items as one list, and any other area takes the
     * item of the next ones that scores best in it. The pool isn't changed.
     */
    public Group(Section2 section, GroupTemplate template, List<FeedItem> pool, FeedGroup pagebox, boolean portrait,
            int contentWidth, int contentHeight) {
        this.template = template;
        List<LayoutArea> areas = template.getAreas(portrait);
        // Only the first itemsNeeded items compete, and they are copied so the pool stays
        // unchanged. Example: a template with a list area of 3 and two plain areas takes at most
        // the first 5 items, even from a pool of 20.
        List<FeedItem> candidates = new ArrayList<FeedItem>(pool.subList(0, Math.min(pool.size(), itemsNeeded(areas))));
        for (LayoutArea area : areas) {
            if (area.pagebox) {
                // A pagebox area with no pagebox makes the whole template unfit.
                if (pagebox == null) {
                    score = UNFIT_SCORE;
                    return;
                }
                // The pagebox's items are wrapped in one synthetic item of type "pagebox", so the
                // page's items stay one per area.
                FeedItem pageboxItem = new FeedItem();
                pageboxItem.type = "pagebox";
                pageboxItem.items = pagebox.items;
                items.add(pageboxItem);
                feedGroup = pagebox;
                score += PAGEBOX_SCORE;
            } else if (area.list > 0) {
                // A list takes the next candidates in pool order. A short list is accepted, so an
                // area of 3 with 2 candidates left gets both; only an empty list fails.
                List<FeedItem> listed = new ArrayList<FeedItem>(candidates.subList(0, Math.min(area.list, candidates.size())));
                if (listed.isEmpty()) {
                    score = UNFIT_SCORE;
                    return;
                }
                candidates.removeAll(listed);
                FeedItem list = new FeedItem();
                list.type = "list";
                list.items = listed;
                items.add(list);
            } else {
                FeedItem best = null;
                // The first candidate is always taken as best, so bestScore's start value never
                // matters. A later candidate replaces it only with a strictly higher score, so
                // ties keep pool order.
                int bestScore = 0;
                for (FeedItem candidate : candidates) {
                    int itemScore = score(contentWidth, contentHeight, area, section, candidate, portrait);
                    if (best == null || itemScore > bestScore) {
                        best = candidate;
                        bestScore = itemScore;
                    }
                }
                if (best == null) {
                    score = UNFIT_SCORE;
                    return;
                }
                candidates.remove(best);
                items.add(best);
                score += bestScore;
            }
        }
    }

    Group(Parcel in) {
        // Null when no template of that name is known any more; isValid then rejects the page.
        template = FlipboardApplication.instance.getTemplate(in.readString());
        items.addAll(Arrays.asList(read(in, FeedItem[].class)));
        FeedItem parent = read(in, FeedItem.class);
        // Reads mirror writeToParcel field by field, and the four page fields exist only when a
        // parent item was written. The PageInfo constructor re-derives nextSection and the
        // franchise fields from the parent, since those aren't in the parcel.
        if (parent != null) {
            pageInfo = new PageInfo(parent);
            pageInfo.title = in.readString();
            pageInfo.imageUrl = in.readString();
            pageInfo.pageIndex = in.readInt();
            pageInfo.pageCount = in.readInt();
        }
        feedGroup = read(in, FeedGroup.class);
        score = in.readInt();
        ordinalOffset = in.readInt();
        // hideActionBarCenter isn't in the parcel, so it restores as false.
        isInterstitial = in.readInt() != 0;
        showsSectionHeader = in.readInt() != 0;
    }

    /**
     * How many items of the pool the areas take: one each, a list area its list's length, a
     * pagebox area none.
     */
    private static int itemsNeeded(List<LayoutArea> areas) {
        // Example: areas [pagebox, list of 3, plain] need 0 + 3 + 1 = 4 items; a plain area has
        // list 0, which still counts as 1.
        int needed = 0;
        for (LayoutArea area : areas) {
            needed += area.pagebox ? 0 : Math.max(area.list, 1);
        }
        return needed;
    }

    /**
     * How well the item fits the area of a page of the given size: a picture scores by how much
     * of the page its area takes, and more when its image is big enough for the area; a status
     * is best in a small area, any other text in an area near half the page.
     */
    public static int score(int contentWidth, int contentHeight, LayoutArea area, Section2 section, FeedItem item, boolean portrait) {
        // Width and height are scaled by the content size below, so they are fractions of the
        // page, and their product is the share of the page the area covers; a half-by-half area
        // gives 0.25.
        float fraction = area.getWidth(portrait) * area.getHeight(portrait);
        if ("status".equals(item.type)) {
            // Example: a fraction of 0.25 gives 75 for a status.
            return Math.round(100 * (1 - fraction));
        }
        if (item.image != null || "image".equals(item.type) || "video".equals(item.type) || "album".equals(item.type)) {
            int areaWidth = Math.round(area.getWidth(portrait) * contentWidth);
            int areaHeight = Math.round(area.getHeight(portrait) * contentHeight);
            // Example: a 0.5 by 0.5 area on a 1000 by 1600 page is 500 by 800 pixels. It scores
            // 25, plus 50 if the item's image fits that size, giving 75.
            return Math.round(100 * fraction) + (item.fitsImage(areaWidth, areaHeight) ? 50 : 0);
        }
        // Peaks at 100 for an area of half the page and falls linearly on both sides: 0.25 gives
        // 50, and a full page gives 0.
        return Math.round(100 * (1 - 2 * Math.abs(fraction - 0.5f)));
    }

    /**
     * A restored page is valid when its template is still known and its items fit it.
     */
    public boolean isValid() {
        return template != null && !items.isEmpty() && items.size() <= template.getMaxItems();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * True when both pages are pages of the same parent item.
     */
    public boolean isSameFranchise(Group other) {
        // Compares the parent items' ids; a parent without an id never matches, not even itself.
        return pageInfo != null && other.pageInfo != null && pageInfo.item.id != null
                && pageInfo.item.id.equals(other.pageInfo.item.id);
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public boolean containsType(String type) {
        for (FeedItem item : items) {
            if (type.equals(item.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as the template's name and the items, parent item and pagebox as JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match Group(Parcel); a null template writes a null name.
        dest.writeString(template != null ? template.name : null);
        write(dest, items);
        write(dest, pageInfo != null ? pageInfo.item : null);
        if (pageInfo != null) {
            dest.writeString(pageInfo.title);
            dest.writeString(pageInfo.imageUrl);
            dest.writeInt(pageInfo.pageIndex);
            dest.writeInt(pageInfo.pageCount);
        }
        write(dest, feedGroup);
        dest.writeInt(score);
        dest.writeInt(ordinalOffset);
        dest.writeInt(isInterstitial ? 1 : 0);
        dest.writeInt(showsSectionHeader ? 1 : 0);
    }

    private static void write(Parcel dest, Object value) {
        try {
            // A null value becomes a null byte array, which read turns back into null; JSON errors
            // become IllegalStateException in both directions.
            dest.writeByteArray(value != null ? ItemArchiveWriter.toBytes(value) : null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T read(Parcel in, Class<T> type) {
        byte[] json = in.createByteArray();
        try {
            return json != null ? new JsonParser(json).parse(type) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * A page that shows an ad.
     */
    public static class AdGroup extends Group {
        /**
         * The ad shown on this page, set once at construction.
         */
        public final AdPage adPage;

        public AdGroup(Section2 section, GroupTemplate template, FeedItem item, AdPage adPage) {
            // The ad item is the page's single item, and ad pages never show the section header.
            super(section, template, item, false);
            this.adPage = adPage;
        }
    }
}
