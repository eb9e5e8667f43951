package flipboard.gui.section;

/**
 * Actions that can be taken on an item.
 */
public enum ItemAction {
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	comment, like, share, flip, author
}
