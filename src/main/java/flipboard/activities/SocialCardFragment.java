/*
 * Shows an item's social card as a fragment. onCreateView builds the title, counts row, comment
 * list and compose field, and showSocial fills the counts and comments from the item as it stands.
 * Between onStart and onStop the fragment is registered with the item, and each onSocialUpdate is
 * posted to the main thread to redraw. setItem must come before the fragment is shown, because the
 * view and lifecycle methods use item without a null check.
 */
package flipboard.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.CommentaryList;
import flipboard.gui.Dialogs;
import flipboard.gui.section.SectionListDialog;
import flipboard.json.JsonObject;
import flipboard.model.Category;
import flipboard.model.FeedItem;
import flipboard.model.ItemContainer;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Account;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Log;
import flipboard.util.StringUtil;

/**
 * An item's social card: its title, its likes, comments and shares, the list of its comments
 * (CommentaryList) and a field to add one. It follows the item's social state while it is
 * started, so what the server answers shows at once.
 */
public class SocialCardFragment extends DialogFragment implements ItemContainer {
    /**
     * Shared by every card; its messages go to the comments log.
     */
    static final Log log = Log.getLog("comments");

    private FeedItem item;
    private Section2 section;
    /**
     * The views are null until onCreateView, which is why showSocial checks countsView.
     */
    private TextView countsView;
    private CommentaryList commentaryList;
    private EditText composeView;

    public void setItem(FeedItem item) {
        this.item = item;
    }

    public void setSection(Section2 section) {
        this.section = section;
    }

    /**
     * Asks the server for the item's likes and comments; the card shows them when they come.
     */
    public void prepare() {
        FlipboardManager.instance.getFlap().getSocial(FlipboardManager.instance.getUser(), item, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // Only logs; the card redraws from onSocialUpdate or onStart, never from this
                // callback.
                log.info("comments of %s loaded", item.id);
            }

            @Override
            public void onFailure(String message) {
                log.warning("comments of %s not loaded: %s", item.id, message);
            }
        });
    }

    /**
     * The card is shown in the screen's fragment container (added with a fragment transaction)
     * instead of as a dialog window of its own.
     */
    public void finishSetup() {
        // Must be called before the fragment is added, or it would open a dialog window of its
        // own.
        setShowsDialog(false);
    }

    /**
     * The activity the card is shown in, or null once it is closed.
     */
    public FlipboardActivity getHostActivity() {
        return (FlipboardActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = inflater.inflate(R.layout.social_card, container, false);
        // Falls back from title to plain text to display name, so an item with no title but with
        // text shows its text.
        String title = item.getTitle() != null ? item.getTitle() : item.getPlainText();
        ((TextView) card.findViewById(R.id.social_card_title)).setText(title != null ? title : item.getDisplayName());
        countsView = (TextView) card.findViewById(R.id.social_card_counts);
        countsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The users who flipped the item, by the magazines they flipped it into.
                // Shown first: what the fetch answers comes after the dialog's view is made.
                SectionListDialog magazines = new SectionListDialog();
                magazines.show(getHostActivity().getSupportFragmentManager(), "section_list");
                magazines.setSection(item);
            }
        });
        commentaryList = (CommentaryList) card.findViewById(R.id.social_card_comments);
        // Bound once per view; the list reads the item's comments each time showComments is
        // called.
        commentaryList.bind(this, section, item);
        composeView = (EditText) card.findViewById(R.id.social_card_compose);
        card.findViewById(R.id.social_card_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        // Filled at once, so the card isn't empty before onStart.
        showSocial();
        return card;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so updates never reach a stopped card; onStop undoes
        // this.
        item.register(this);
        // Redraws because updates that came while the card was stopped were never received.
        showSocial();
    }

    @Override
    public void onStop() {
        super.onStop();
        item.unregister(this);
    }

    @Override
    public void onSocialUpdate(ItemEvent event) {
        // Posted because showSocial touches views, which Android allows only on the main thread.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                showSocial();
            }
        });
    }

    /**
     * Shows the item's counts and comments as the item holds them now.
     */
    void showSocial() {
        // countsView is null before onCreateView, and getActivity is null once the fragment is
        // detached, when getResources would throw.
        if (countsView == null || getActivity() == null) {
            return;
        }
        // Without socialCounts, the counts of a new Category are shown instead of failing on null.
        Category counts = item.socialCounts != null ? item.socialCounts : new Category();
        Resources res = getResources();
        // Each count picks its plural form and is also the format argument, giving for example 1
        // like, 3 comments and 0 shares joined by middle dots.
        countsView.setText(res.getQuantityString(R.plurals.social_card_likes, counts.likes, counts.likes)
                + " \u00b7 " + res.getQuantityString(R.plurals.social_card_comments, counts.comments, counts.comments)
                + " \u00b7 " + res.getQuantityString(R.plurals.social_card_shares, counts.shares, counts.shares));
        commentaryList.showComments();
    }

    /**
     * Sends what the user wrote as a comment; once the server has it, the list shows it and the
     * field is emptied.
     */
    void postComment() {
        String text = composeView.getText().toString().trim();
        // Blank text sends nothing.
        if (text.isEmpty()) {
            return;
        }
        User user = FlipboardManager.instance.getUser();
        // Without a flipboard account, the comment is sent with a null name.
        Account account = user.getAccountByService("flipboard");
        FlipboardManager.instance.getFlap().comment(user, item, text, account != null ? account.getName() : null, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is emptied only on success, so a comment that failed stays in
                        // it for another try.
                        if (composeView != null) {
                            composeView.setText("");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                log.warning("comment on %s failed: %s", item.id, message);
                // The host is null once the card is closed; the log alone then records the
                // failure.
                FlipboardActivity host = getHostActivity();
                if (host != null) {
                    Dialogs.showToast(host, StringUtil.format(host.getString(R.string.action_failed_format), host.getString(R.string.comment_button)));
                }
            }
        });
    }
}
