/*
 * Backs the editable grid of the user's sections and magazines, keeping two placeholder entries in
 * its item list beside the real sections. Magazine tiles are coloured from the matching service
 * info. Other tiles take a cycling background drawable and any image URL cached in the fragment's
 * imageUrls map. Reordering updates the fragment's selectedPosition, and canReorder keeps the
 * first two entries and the last one in place.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.FeedInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;

import java.util.List;

/**
 * Adapter used to manage magazines and user sections in table of contents grid.
 */
final class SectionGridAdapter extends org.askerov.dynamicgid.BaseDynamicGridAdapter {

	final SectionGridFragment sectionFragment;

	/**
	 * Thumbnail drawables for non-magazine tiles, picked by position modulo the array length.
	 */
	public final int[] tileBackgrounds = new int[]{
			R.drawable.toc_item_bg_black,
			R.drawable.toc_item_bg_indigo,
			R.drawable.toc_item_bg_orange,
			R.drawable.toc_item_bg_teal,
			R.drawable.toc_item_bg_gray,
	};

	public SectionGridAdapter(SectionGridFragment sectionFragment, Context context2, List items) {
		super(context2, items);
		this.sectionFragment = sectionFragment;
		addPlaceholders();
	}

	/**
	 * Adds the two placeholder sections, "cs_placeholder" at position 1 (under the prominent first
	 * tile, which spans two columns) and "more_placeholder" at the end; runs at construction and
	 * after every set(items).
	 */
	private void addPlaceholders() {
		Section2 categoryPlaceholder = new Section2("cs_placeholder", null, null, null, false);
		super.add(1, categoryPlaceholder);

		Section2 morePlaceholder = new Section2("more_placeholder", null, null, null, false);
		super.add(morePlaceholder);
	}

	/**
	 * Re-adding the placeholders after super.set keeps the position rules in canReorder and
	 * isPlaceholderPosition true for the new list.
	 */
	@Override
	public final void set(List<?> items) {
		super.set(items);
		addPlaceholders();
	}

	@Override
	public final Object getItem(int position) {
		return getSection(position);
	}

	@Override
	public final int getViewTypeCount() {
		// Two view types, so a recycled placeholder view is never handed back for a section tile,
		// or the other way round.
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return isPlaceholderPosition(position) ? 1 : 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup container) {
		TocGridTile tile;

		if (isPlaceholderPosition(position)) {
			if (view == null) {
				tile = (TocGridTile) View.inflate(sectionFragment.getActivity(), R.layout.toc_grid_tile_widget_placeholder, null);
			} else {
				tile = (TocGridTile) view;
			}
		} else {
			Section2 section = getSection(position);
			if (view == null) {
				tile = (TocGridTile) View.inflate(sectionFragment.getActivity(), R.layout.toc_grid_tile_widget, null);
			} else {
				tile = (TocGridTile) view;
				// A recycled section tile's previous thumbnail is cleared before it is rebound.
				tile.thumbView.clear();
			}
			tile.prominent = position == 0;
			if (section.isMagazine()) {
				tile.thumbView.setImageDrawable(null);
				String sectionId = String.valueOf(section.getSectionId());
				FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(sectionId);

				int sectionBackground;
				// feedInfo.color is prefixed with '#' before parsing, so it is expected without
				// one.
				if (feedInfo.color != null) {
					sectionBackground = Color.parseColor("#" + feedInfo.color);
				} else {
					sectionBackground = sectionFragment.getResources().getColor(R.color.toc_magazine_tile_background);
				}
				tile.setBackgroundColor(sectionBackground);
				String feedTitle = feedInfo.getTitle();
				if (feedTitle == null) {
					feedTitle = getContext().getString(R.string.unknown);
				}
				tile.magazineTitleView.setText(feedTitle);
				tile.titleView.setText(section.getTitle());
			} else {
				// Cycles by position % 5 over the five entries: position 6 picks index 1.
				int index = position % tileBackgrounds.length;
				tile.thumbView.setImageDrawable(sectionFragment.getResources().getDrawable(tileBackgrounds[index]));
				tile.setBackgroundDrawable(null);
				tile.setTag(section);

				AndroidUtil.setViewState(tile, true, 0);

				tile.titleView.setText(section.getTitle());
				tile.magazineTitleView.setText(null);
				String imageUrl = sectionFragment.imageUrls.get(section.getSectionId());
				if (imageUrl != null) {
					tile.thumbView.setImage(imageUrl);
				}
			}
		}

		// Position 1 is always hidden but keeps its place in the layout. Other tiles are forced
		// visible only outside edit mode; in edit mode they keep whatever visibility they had.
		if (position == 1) {
			tile.setVisibility(View.INVISIBLE);
		} else if (!sectionFragment.gridView.isEditMode()) {
			tile.setVisibility(View.VISIBLE);
		}

		return tile;
	}

	public final Section2 getSection(int position) {
		return (Section2)super.getItem(position);
	}

	@Override
	public final void reorderItems(int from, int to) {
		super.reorderItems(from, to);
		// Records the drop target so the fragment follows the dragged tile to its new position.
		sectionFragment.selectedPosition = to;
	}

	/**
	 * Only the last entry counts as a placeholder here: with a count of 6 that is position 5.
	 */
	public final boolean isPlaceholderPosition(int position) {
		return super.getCount() == position + 1;
	}

	/**
	 * With a count of 6, only positions 2, 3 and 4 can be moved; 0, 1 and the last stay put.
	 */
	@Override
	public final boolean canReorder(int position) {
		return position > 1 && position != super.getCount() - 1;
	}

}
