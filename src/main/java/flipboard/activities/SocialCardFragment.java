package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * An item's social card, shown over the screen it is opened from: the item's title and text, and
 * the section it is seen in. Shown as a dialog, or, after finishSetup, in the screen's fragment
 * container.
 */
public class SocialCardFragment extends DialogFragment {
    private FeedItem item;
    private Section2 section;
    private CharSequence cardText;

    public void setItem(FeedItem item) {
        this.item = item;
    }

    public void setSection(Section2 section) {
        this.section = section;
    }

    /**
     * Makes the card's text from the item and the section (call after setting both).
     */
    public void prepare() {
        StringBuilder text = new StringBuilder();
        if (item.getTitle() != null) {
            text.append(item.getTitle()).append('\n');
        }
        if (item.text != null) {
            text.append(item.text).append('\n');
        }
        if (section != null && section.getTitle() != null) {
            text.append('\n').append(section.getTitle());
        }
        cardText = text.toString().trim();
    }

    /**
     * The card is shown in the screen's fragment container (added with a fragment transaction)
     * instead of as a dialog window of its own.
     */
    public void finishSetup() {
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLTextView card = new FLTextView(inflater.getContext());
        card.setBackgroundColor(getResources().getColor(R.color.white));
        int padding = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        card.setPadding(padding, padding, padding, padding);
        card.setText(cardText);
        card.setClickable(true);
        return card;
    }
}
