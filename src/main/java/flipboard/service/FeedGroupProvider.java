package flipboard.service;

/**
 * What a feed group's items come from.
 */
public interface FeedGroupProvider {
}
