/*
 * Holds one feed's id, cursor, update time and state, and builds on that state. The copy
 * constructor gives a copy its own ids and items lists, and writeBlocks turns lists of JSON blocks
 * into typed blocks appended to the state.
 */
package flipboard.model;

import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsageFeedData extends BaseModel {
    public String feedId;
    public UsageFeedState feedState;
    public String cursor;
    public long lastUpdated;
    public boolean dirty;

    public UsageFeedData () {}

    /**
     * A null other gives an empty state; ids, items and sectionItems always end non-null, and
     * blocks always starts empty. filters, hiddenTags and title stay shared, and the copied map
     * still shares each group's list with other.
     */
    public UsageFeedData(UsageFeedData other) {
        feedState = new UsageFeedState();
        if (other != null) {
            feedId = other.feedId;
            lastUpdated = other.lastUpdated;
            cursor = other.cursor;
            if (other.feedState != null) {
                if (other.feedState.ids != null) {
                    feedState.ids = new ArrayList<>(other.feedState.ids);
                }
                if (other.feedState.items != null) {
                    feedState.items = new ArrayList<>(other.feedState.items);
                }
                if (other.feedState.sectionItems != null) {
                    feedState.sectionItems = new HashMap<>(other.feedState.sectionItems);
                }
                feedState.filters = other.feedState.filters;
                feedState.hiddenTags = other.feedState.hiddenTags;
                feedState.title = other.feedState.title;
                if (other.feedState.extras != null) {
                    feedState.extras = (JsonObject) other.feedState.extras.clone();
                }
            }
        }
        if (feedState.ids == null) {
            feedState.ids = new ArrayList<>();
        }
        if (feedState.items == null) {
            feedState.items = new ArrayList<>();
        }
        if (feedState.sectionItems == null) {
            feedState.sectionItems = new HashMap<>();
        }
        feedState.blocks = new ArrayList<>();
    }

    /**
     * Null input does nothing; otherwise feedState must be set. Each inner list is serialized and
     * parsed back by one reused JsonParser, and its blocks are appended in order; an IOException
     * stops the loop but keeps the blocks from earlier lists.
     */
    public final void writeBlocks(List<List<JsonObject>> blockLists) throws IOException {
        if (blockLists != null) {
            if (this.feedState.blocks == null) {
                this.feedState.blocks = new ArrayList<>();
            }
            JsonParser parser = null;
            for (List<JsonObject> blockList: blockLists) {
                byte[] bytes = ItemArchiveWriter.toBytes(blockList);
                if (parser == null) {
                    parser = new JsonParser(bytes);
                } else {
                    parser.setInput(bytes, 0, bytes.length);
                }
                this.feedState.blocks.addAll(parser.readFeedBlocks());
            }
        }
    }

}
