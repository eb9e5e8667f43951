/*
 * Holds a list row's title, panel and remove button, stored as the row's tag.
 */
package flipboard.gui.personal;

import android.view.View;

import flipboard.gui.FLLabelTextView;

final class SectionItemHolder {
	FLLabelTextView title;
	View panel;
	View removeButton;

	SectionItemHolder() {
	}
}
