/*
 * Backs the personal magazine list with two row kinds, section rows and header rows. Both kinds
 * cache their views in a SectionViewHolder stored as the row's tag. PersonalSectionsFragment sets
 * items directly and then calls notifyDataSetChanged, and getCount treats a null list as empty.
 * The view-type methods keep recycled rows matched to their kind, so the tag cast in getView
 * always finds the holder that layout created. Disabled UsageTarget entries and headers drive
 * per-row click handling.
 */
package flipboard.gui.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;
import flipboard.model.FeedInfo;
import flipboard.model.HeaderItem;
import flipboard.model.ListItem;
import flipboard.model.UsageTarget;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.service.User;

import java.util.List;

final class PersonalAdapter extends BaseAdapter {
    final PersonalSectionsFragment fragment;
    /**
     * Assigned directly by the fragment, which may leave it null when the user or table of
     * contents is not ready; getCount then reports zero rows.
     */
    List<ListItem> items;

    private PersonalAdapter(PersonalSectionsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    PersonalAdapter(PersonalSectionsFragment f, byte b) {
        this(f);
    }

    @Override    public final Object getItem(int position) {
        return getSection(position);
    }

    @Override    public final int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final ListItem  getSection(int position) {
        return items.get(position);
    }

    @Override    public final long getItemId(int position) {
        return position;
    }

    @Override    public final View getView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder viewHolder =  null;
        ListItem section = getSection(position);
        // Section rows fill title, subtitle and image. Header rows fill only the title, because
        // their holder has no other views bound.
        if (section.getType() == ListItem.TYPE_SECTION) {
            if (convertView != null) {
                // Recycled section rows clear the old image first, so a stale picture never shows
                // while the new one loads.
                viewHolder = (SectionViewHolder)convertView.getTag();
                viewHolder.image.clear();
            } else {
                convertView = View.inflate(fragment.getActivity(), R.layout.section_list_item, null);
                viewHolder = new SectionViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.title = (FLTextView2)convertView.findViewById(R.id.title);
                viewHolder.subtitle = (FLTextView2)convertView.findViewById(R.id.subtitle);
                viewHolder.image = (FLImageView)convertView.findViewById(R.id.image);
                viewHolder.button = (ImageButton)convertView.findViewById(R.id.button);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
                // Forces the image to a square of the section_list_image_size dimension, once,
                // when the row is first inflated.
                ViewGroup.LayoutParams imageLayout = viewHolder.image.getLayoutParams();
                imageLayout.width = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_list_image_size);
                imageLayout.height = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_list_image_size);
            }
            viewHolder.title.setText(section.getTitle());
            // An empty or null description hides the subtitle, so the title sits alone in the row.
            if (section.getDescription() != null && !section.getDescription().equals("")) {
                viewHolder.subtitle.setVisibility(View.VISIBLE);
                viewHolder.subtitle.setText(section.getDescription());
            } else { 
                viewHolder.subtitle.setVisibility(View.GONE);
            }
            String imageUrl = section.getImageUrl();
            // The literal text "null" is treated like a missing URL. In that case a UsageTarget
            // falls back to the icon of the service named by its remoteId, or gets no image when
            // it has no remoteId.
            if (imageUrl != null && !imageUrl.equals("null")) {
                viewHolder.image.setImage(imageUrl);
            } else if (section instanceof UsageTarget) {
                UsageTarget usageTarget = (UsageTarget)section;
                if (usageTarget.remoteId != null) {
                    final FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(String.valueOf(usageTarget.remoteId));
                    viewHolder.image.setImage(feedInfo.iconUrl);
                } else { 
                    viewHolder.image.clear();
                }
            }
        }
        else if (section.getType() == ListItem.TYPE_HEADER) {
            if (convertView != null) {
                viewHolder = (SectionViewHolder)convertView.getTag();
            } else { 
                convertView = View.inflate(fragment.getActivity(), R.layout.section_list_header, null);
                viewHolder = new SectionViewHolder();
                viewHolder.title = (FLTextView2)convertView.findViewById(R.id.header_title);
                convertView.setTag(viewHolder);
            }
            // Shown again, as a recycled header may have hidden it.
            viewHolder.title.setVisibility(View.VISIBLE);
            // Headers whose identifier matches the account-header string show the user's own
            // account name instead of a fixed title.
            final String partitionIdentifier = ((HeaderItem)section).identifier;

            if (partitionIdentifier != null && partitionIdentifier.equalsIgnoreCase(FlipboardApplication.instance.getResources().getString(R.string.flipboard_account_header))) {
                User user = FlipboardManager.instance.getUser();
                final boolean connectedToFlipboard = user.hasAccountForService("flipboard");
                if (connectedToFlipboard) {
                    final Account account = user.getAccountByService("flipboard");
                    String sectionTitle = account.getName();
                    if (sectionTitle == null || sectionTitle.length() == 0) {
                        sectionTitle = account.getUserName();
                    }
                    viewHolder.title.setText(sectionTitle.toUpperCase());
                }
                else {
                    viewHolder.title.setVisibility(View.GONE);
                }
            }
            else {
                viewHolder.title.setText(((HeaderItem)section).title.toUpperCase());
            }
        }
        else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Example: items [magazine, CONTRIBUTOR MAGAZINES header, contributor magazine] give the types
     * 0, 1, 0. A recycled header view is then only reused for another header.
     */
    @Override    public final int getItemViewType(int position) {
        if (getSection(position).getType() != ListItem.TYPE_HEADER) {
            return 0;
        }
        return 1;
    }

    /**
     * A row takes taps when its item is enabled, so contributor magazines (NonEditableSectionItem)
     * can't be selected.
     */
    @Override    public final boolean isEnabled(int position) {
        ListItem item = getSection(position);
        return !(item instanceof UsageTarget) || ((UsageTarget) item).isEnabled();
    }

    /**
     * Returning false makes ListView ask isEnabled for each row; without it, contributor magazine
     * rows would stay tappable.
     */
    @Override    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Must match the two values getItemViewType can return, 0 and 1.
     */
    @Override    public final int getViewTypeCount() {
        return 2;
    }

}
