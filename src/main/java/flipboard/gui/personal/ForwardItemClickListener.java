/*
 * Forwards a row click to the adapter's fragment item-click handler, passing the clicked view with
 * position and id zero.
 */
package flipboard.gui.personal;

import android.view.View;

final class ForwardItemClickListener implements View.OnClickListener {
    final SectionListAdapter target;

    ForwardItemClickListener(SectionListAdapter adapter) {
        target = adapter;
    }

    @Override
    public final void onClick(View view) {
      target.fragment.onItemClick(null, view, 0, 0L);
    }
  }
