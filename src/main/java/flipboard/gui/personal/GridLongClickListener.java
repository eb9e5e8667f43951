/*
 * Stores a long-pressed cell as both the pressed and the selected grid position for the drag
 * listener to read on drop, and returns true to consume the press.
 */
package flipboard.gui.personal;

import android.view.View;
import android.widget.AdapterView;

final class GridLongClickListener implements AdapterView.OnItemLongClickListener {
    final SectionGridFragment fragment;

    GridLongClickListener(SectionGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView,
            View view, int position, long l) {

        fragment.pressedPosition = position;
        fragment.selectedPosition = position;

        return true;
    }
}
