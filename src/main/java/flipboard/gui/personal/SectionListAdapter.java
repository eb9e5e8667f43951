/*
 * Lists the current user's sections by reading user.sections directly on every call, so positions
 * match that list's indices. The first row is a half-height grid tile with a thumbnail. Every
 * other row is a text row whose removal panel fades and slides in or out when setEditMode changes.
 * setEditMode rebinds all rows, and each removal button carries its row's section for
 * RemoveSectionClickListener.
 */
package flipboard.gui.personal;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.EditableAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;

import java.util.List;

final class SectionListAdapter extends BaseAdapter implements EditableAdapter {
	final SectionListFragment fragment;
	private boolean editMode;

	SectionListAdapter(SectionListFragment sectionListFragment) {
		this.fragment = sectionListFragment;
	}

	@Override
	public final Object getItem(int position) {
		return getSectionAt(position);
	}

	@Override
	public final int getCount() {
		User user = FlipboardManager.instance.getUser();
		return user.sections.size();
	}

	public static Section2 getSectionAt(int position) {
		User user = FlipboardManager.instance.getUser();
		return user.sections.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so it changes when sections move.
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		int viewType;
		if (position == 0) {
			// first item is shown as a grid tile
			viewType = 0;
		} else {
			viewType = 1;
		}
		return viewType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SectionItemHolder viewHolder;
		Section2 section = getSectionAt(position);
		if (getItemViewType(position) == 0) {
			TocGridTile tile;
			if (convertView == null) {
				tile = (TocGridTile) View.inflate(fragment.getActivity(), R.layout.toc_grid_tile_widget, null);

				// Tapping the tile runs ForwardItemClickListener, since a clickable row view
				// handles the tap itself.
				View.OnClickListener forwardClickListener = new ForwardItemClickListener(this);
				tile.setOnClickListener(forwardClickListener);

				// The gray gradient and half height are set only at inflate time; recycled tiles
				// keep them.
				GradientDrawable grayBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.GRAY, Color.LTGRAY});
				tile.thumbView.setImageDrawable(grayBackground);
				tile.setBackgroundDrawable(null);
				tile.setHalfWidth();
			} else {
				tile = (TocGridTile) convertView;
			}
			tile.titleView.setText(section.getTitle());

			// thumbnail from the first feed item that has an image
			List<FeedItem> items = section.getAllItems();
			String imageUrl = null;
			for (FeedItem item : items) {
				if (item.hasImage()) {
					imageUrl = item.getImage().getUrl();
					break;
				}
			}
			if (imageUrl != null) {
				tile.thumbView.setImage(imageUrl);
			} else {
				// Clearing keeps a recycled tile from showing an old image when this section has
				// none.
				tile.thumbView.clear();
			}
			// The tile row returns early, so the edit-mode code below only ever touches text rows.
			return tile;
		} else {
			if (convertView != null) {
				viewHolder = (SectionItemHolder) convertView.getTag();
			} else {
				convertView = View.inflate(fragment.getActivity(), R.layout.toc_list_item_section, null);
				viewHolder = new SectionItemHolder();
				convertView.setTag(viewHolder);
				viewHolder.title = (FLLabelTextView) convertView.findViewById(R.id.toc_user_section_title);
				viewHolder.panel = convertView.findViewById(R.id.toc_user_section_panel);
				viewHolder.removeButton = convertView.findViewById(R.id.toc_button_remove_section);
				viewHolder.removeButton.setOnClickListener(fragment.removeClickListener);
			}
			viewHolder.title.setText(section.getTitle());
		}

		viewHolder.panel.clearAnimation();
		// The negative label margin sets the offset: with a margin of 24 px the controls start or
		// end 24 px to the left.
		int translation = -FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.toc_user_section_label_margin);
		if (editMode) {
			// Only a row whose panel is not yet visible animates in, so rebinding an already open
			// row does not restart the fade.
			if (viewHolder.panel.getVisibility() != View.VISIBLE) {
				viewHolder.panel.setVisibility(View.VISIBLE);
				viewHolder.panel.setAlpha(0.0f);
				viewHolder.panel.animate().alpha(1.0f);
				viewHolder.removeButton.setVisibility(View.VISIBLE);
				viewHolder.removeButton.setTranslationX(translation);
				viewHolder.removeButton.animate().translationX(0.0f);
				viewHolder.title.setTranslationX(translation);
				viewHolder.title.animate().translationX(0.0f);
			}
			// Set on every bind because recycled rows move between sections.
			viewHolder.removeButton.setTag(section);
		} else if (viewHolder.panel.getVisibility() != View.GONE) {
			viewHolder.panel.animate().alpha(0.0f).withEndAction(new HideItemRunnable(this, viewHolder));
			viewHolder.removeButton.animate().translationX(translation);
			viewHolder.title.animate().translationX(translation);
		}
		return convertView;
	}

	@Override
	public final void setEditMode(boolean updatedValue) {
		// Ignoring an unchanged value avoids a needless rebind of every row.
		if (this.editMode != updatedValue) {
			this.editMode = updatedValue;
			notifyDataSetChanged();
		}
	}
}
