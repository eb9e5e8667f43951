/*
 * Singleton that picks one topic per item source and caches the choice by sourceId. reset() must
 * run before pickTopic, because the cache starts unset.
 */
package flipboard.util;

import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

import java.util.HashMap;
import java.util.Iterator;

public final class TopicPicker {
    private static TopicPicker instance;
    private HashMap<String, Author> topicCache;

    private TopicPicker() {
    }

    public static TopicPicker getInstance() {
        if (instance == null) {
            instance = new TopicPicker();
        }
        return instance;
    }

    public final void reset() {
        this.topicCache = new HashMap();
    }

    public final Author pickTopic(FeedItem feedItem, Section2 section) {
        // A cached topic is reused unless the section already covers it.
        if (this.topicCache.containsKey(feedItem.sourceId) && !section.getTopicIds().contains(this.topicCache.get(feedItem.sourceId).remoteId)) {
            return this.topicCache.get(feedItem.sourceId);
        }
        Iterator it = feedItem.topics.iterator();
        while (it.hasNext()) {
            Author author = (Author) it.next();
            // A new topic must be of type "topic", not already in the section and not already
            // cached for another source; null is returned when none qualifies.
            if (author.type.equalsIgnoreCase("topic") && !section.getTopicIds().contains(author.remoteId) && !this.topicCache.containsValue(author)) {
                // Replaces any earlier choice cached for this source.
                this.topicCache.put(feedItem.sourceId, author);
                return author;
            }
        }
        return null;
    }
}
