package flipboard.model;

import java.util.List;

public class UsageTarget extends ContentItem implements ListItem {
    public boolean locked;
    public boolean hidden;
    public String title;
    public String description;
    public String icon;
    public String url;
    public String feedUrl;
    public String sourceId;
    public String label;
    public String tag;
    public UsageItemBase itemBase;
    public UsageLayout layout;

    public String sectionId;
    public List<UsageTarget> children;

    /**
     * Takes sectionId from the magazine but leaves layout and itemBase unchanged.
     */
    public final void copyFromBlock(Magazine uBlock) {
        service = uBlock.service;
        remoteId = uBlock.remoteid;
        image = uBlock.getImage();
        feedType = uBlock.getFeedType();
        this.sectionId = uBlock.sectionId;
    }

    /**
     * Takes layout and itemBase from the state but leaves sectionId unchanged.
     */
    public final void copyFromState(TargetState theState) {
        service = theState.service;
        remoteId = theState.remoteId;
        image = theState.image;
        feedType = theState.feedType;
        layout = theState.layout;
        itemBase = theState.itemBase;
    }

    @Override
    public final int getType() {
        // Type code 4; UsageSectionPage returns 3.
        return 4;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * A target always stands for its section.
     */
    @Override
    public boolean isPlaceholder() {
        return false;
    }
}
