/*
 * Shows the user's sections in a reorderable grid and keeps a thumbnail URL for each. The fragment
 * registers as the activity's drawer callback and as an observer of the user. onCreateView builds
 * the grid, the adapter and the listeners, which all reach back into this fragment's package
 * fields. A long press records positions, the drop handler reads them to move or delete, and the
 * click listener opens sections. URLs land in imageUrls from batched fetches and from
 * selectSection, each followed by a main-thread adapter refresh. Section-change events from the
 * user replace the adapter's list on the main thread.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.activities.DrawerCallback;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.askerov.dynamicgid.DynamicGridView;

public final class SectionGridFragment extends Fragment implements DrawerCallback, Observer {

    SectionGridAdapter adapter;
    DynamicGridView gridView;
    /**
     * Grid position set on long press; the drop handler subtracts one to index user.sections.
     */
    int selectedPosition;
    int pressedPosition;
    /**
     * elapsedRealtime when the last fetch started; 0 means none yet, and
     * ImageFetchCallback.onFailure backdates it.
     */
    long lastFetchTime;
    /**
     * Section id to thumbnail URL, written by ImageFetchCallback and selectSection.
     */
    Map<String, String> imageUrls = new ConcurrentHashMap<>();

    @Override
    public void onEvent(Object instance, Object arg, Object param) {
        final User user = (User) instance;
        // Events that arrive before onCreateView has built the adapter are dropped.
        if ((FlipboardEvent) arg == FlipboardEvent.SECTIONS_CHANGED && adapter != null) {
            FlipboardManager.instance.postOnMainThread(new UpdateSectionsRunnable(this, user));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.instance.getUser().addObserver(this);
        SectionTabletActivity sectionActivity = (SectionTabletActivity) getActivity();
        if (sectionActivity != null) {
            sectionActivity.setDrawerCallback(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = View.inflate(context, R.layout.section_grid, null);
        ImageButton trashButton = (ImageButton) view.findViewById(R.id.trash_button);
        gridView = (DynamicGridView) view.findViewById(R.id.section_grid_view);
        // The adapter starts from the sections as they are now; later changes arrive through
        // UpdateSectionsRunnable.
        adapter = new SectionGridAdapter(this, context, FlipboardManager.instance.getUser().sections);
        gridView.setAdapter(adapter);
        gridView.setOnDropListener(new GridDragListener(this, trashButton));
        // Runs on every view creation, but the ten-minute gate skips repeat fetches.
        loadSectionImages();
        gridView.setOnItemLongClickListener(new GridLongClickListener(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this));

        FlipboardManager.instance.getUser().addObserver(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observer removal happens even when the activity is gone; the drawer callback is cleared
        // only while attached.
        FlipboardManager.instance.getUser().removeObserver(this);
        SectionTabletActivity sectionActivity = (SectionTabletActivity) getActivity();
        if (sectionActivity != null) {
            sectionActivity.setDrawerCallback(null);
        }
    }

    /**
     * Fetches the images at first, then at most once per ten minutes (10 * 60 * 1000 = 600000 ms).
     * It asks for at most 50 ids per request.
     */
    private void loadSectionImages() {
        long now = SystemClock.elapsedRealtime();
        // lastFetchTime is 0 before the first fetch, whenever since boot that is.
        if (lastFetchTime == 0 || now - lastFetchTime > 10 * 60 * 1000) {
            // Stamped before the requests go out, so a second call within ten minutes does nothing
            // even while these are pending, and zero sections still stamp it.
            lastFetchTime = SystemClock.elapsedRealtime();
            List<String> sectionIds = new ArrayList<>();
            for (Section2 section : FlipboardManager.instance.getUser().sections) {
                sectionIds.add(section.getSectionId());
            }
            int maxIds = 50; // section ids are requested in batches of this size
            for (int i = 0; i < sectionIds.size(); i += maxIds) {
                // For 120 ids this gives [0,50), [50,100) and [100,120): three requests, each with
                // its own callback.
                List<String> sublist = sectionIds.subList(i, Math.min(i + maxIds, sectionIds.size()));
                FlipboardManager.instance.requestImages(FlipboardManager.instance.getUser(), sublist, new ImageFetchCallback(this));
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh goes through the same ten-minute gate, so it may fetch nothing.
        loadSectionImages();
    }

    @Override
    public void selectSection(String sectionIdentifier) {
        Section2 section = FlipboardManager.instance.getUser().findSection(sectionIdentifier);
        // Unknown ids and sections without an image URL return with no change.
        if (section != null && section.getImageUrl() != null) {
            String newUrl = section.getImageUrl();
            String oldUrl = imageUrls.get(sectionIdentifier);
            // Stores and refreshes only when the URL differs from the stored one, including when
            // none was stored.
            if (newUrl != null && !newUrl.equals(oldUrl)) {
                imageUrls.put(sectionIdentifier, newUrl);
                FlipboardManager.instance.postOnMainThread(new NotifySectionChangedRunnable(this));
            }
        }
    }
}
