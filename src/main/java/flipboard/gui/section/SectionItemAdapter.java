/*
 * Feeds SectionListDialog's list with one row per loaded item, plus a trailing footer row while
 * more pages may follow. Positions below items.size() are item rows of view type 0; each is bound
 * to a title, description and image, and a click opens the item's first author. The position after
 * them is the footer, of type 1, which reuses the dialog's single footer view. The adapter reads
 * the dialog's items and hasMore directly, so setSection must set them before the list asks for
 * rows.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;
import flipboard.model.UsageItem;

final class SectionItemAdapter extends BaseAdapter {

    final SectionListDialog dialog;

    SectionItemAdapter(SectionListDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final Object getItem(int position) {
        // Returns null for the footer position.
        return getSectionItem(position);
    }

    @Override
    public final int getCount() {
        int count = dialog.items != null ? dialog.items.size() : 0;
        // With 12 items and hasMore true this returns 13, the last row being the footer.
        return dialog.hasMore ? count + 1 : count;
    }

    private UsageItem getSectionItem(int position) {
        return (position < dialog.items.size()) ? dialog.items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return position < dialog.items.size() ? 0 : 1;
    }

    @Override
    public final boolean isEnabled(int position) {
        // The footer row cannot be clicked or selected.
        return position < dialog.items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        UsageItem md = getSectionItem(position);
        View view = convertView;
        ItemViewHolder holder;
        if (view == null) {
            holder = new ItemViewHolder(dialog);
            // Type 0 builds an item row; anything else takes the footer, whose holder keeps null
            // views. That is harmless because md is null there and binding is skipped.
            if (getItemViewType(position) == 0) {
                view = View.inflate(parent.getContext(), R.layout.section_item_magazine, null);
                holder.titleView = (FLTextView2) view.findViewById(R.id.magazine_title);
                holder.subtitleView = (FLTextView2) view.findViewById(R.id.magazine_subtitle);
                holder.imageView = (FLImageView) view.findViewById(R.id.magazine_image);
                // The image is forced to a square whose side is the item image height dimension.
                int size = parent.getContext().getResources().getDimensionPixelSize(R.dimen.section_item_image_height);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                params.width = size;
                params.height = size;
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setPlaceholder(parent.getContext().getResources().getDrawable(R.drawable.avatar_default));
                View metaView = view.findViewById(R.id.magazine_data);
                // INVISIBLE hides the metadata but keeps its space in the row.
                metaView.setVisibility(View.INVISIBLE);
                final ViewGroup grp = (ViewGroup) view;
                grp.removeView(grp.findViewById(R.id.divider));
            }
            else {
                view = dialog.footerView;
            }
            view.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) view.getTag();
        }
        
        if (md != null) {
            // bound on every call so recycled rows open the item they currently show
            view.setOnClickListener(new MagazineItemClickListener(this, md));
            holder.titleView.setText(md.title);
            if (holder.subtitleView != null) {
                holder.subtitleView.setText(md.description);
            }

            if (holder.imageView != null) {
                // Cleared before the new image is set, so a recycled row drops the image of the
                // item it showed before.
                holder.imageView.clear();
                holder.imageView.setImage(md.image);
            }
        }
        return view;
    }

}
