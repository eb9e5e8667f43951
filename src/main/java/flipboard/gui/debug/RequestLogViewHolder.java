/*
 * Caches a request log row's title and detail labels so recycled rows skip findViewById.
 */
package flipboard.gui.debug;

import flipboard.gui.FLLabelTextView;

final class RequestLogViewHolder {
    FLLabelTextView detailView;
    FLLabelTextView titleView;

    RequestLogViewHolder() {
    }
}
