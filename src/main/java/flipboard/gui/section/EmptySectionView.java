/*
 * A page for a section with nothing to show, whose loading state can be switched from any thread.
 * showLoading and hideLoading each post a runnable to the main thread that switches the
 * NoContentView's state. bindSection hands the bound section to that view so it can show its
 * message.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.NoContentView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EmptySectionView extends SectionLayout {
    NoContentView noContentView;
    private AtomicBoolean loadingFlag;

    public EmptySectionView(Context context, boolean mode) {
        // The base layout is built on a group made from the first loaded template and an empty
        // FeedItem.
        super(context, new Group(null, FlipboardApplication.instance.templates.get(0), new FeedItem(), false), mode);
        setBackgroundColor(getResources().getColor(R.color.grey_eb));
        noContentView = (NoContentView) View.inflate(context, R.layout.no_content_view, null);
        addItemView(noContentView);
        loadingFlag = new AtomicBoolean();
    }
    
    @Override
    final void bindSection(Section2 md) {
        super.bindSection(md);
        noContentView.setMessageSource(section);
    }

    final void showLoading() {
        FlipboardManager.instance.postOnMainThread(new ShowLoadingRunnable(this));
    }

    public final void hideLoading() {
        FlipboardManager.instance.postOnMainThread(new HideLoadingRunnable(this));
    }
    
}
