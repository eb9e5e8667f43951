/*
 * Shows a dialog that steps through hint pages read from a bundled JSON asset. The lightbox type,
 * set before the view is built or restored from saved state, selects one entry of the parsed set.
 * That entry's phone or tablet page list is inflated into a ViewFlipper, one child for each
 * non-share page. The next button (through NextClickListener) and horizontal swipes on the flipper
 * both change currentPage and update the title, the bold indicator dot and the button label
 * together. Reaching a share page hands off to ShareActivity and dismisses the dialog.
 */
package flipboard.gui.hints;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.CreateAccountActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonParser;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.model.Lightbox;
import flipboard.model.LightboxPage;
import flipboard.model.LightboxSet;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Displays a Lightbox hint series loaded from the bundled assets. Abstracts what is being
 * taught so it can be reused.
 */
public final class HintLightboxFragment extends FLDialogFragment implements View.OnTouchListener {


    // content views
    private FLTextView titleText;
    private FLButton nextButton;
    private ViewFlipper flipper;
    private TextView pageIndicator;
    private List<LightboxPage> pages;

    private View contentView;

    // indicator dots and the touch events are here
    private StringBuffer indicatorDots;
    private int pageCount;
    private int currentPage;
    /**
     * Raw screen X of the last down and up events, which onTouch compares against a 25-pixel swipe
     * threshold.
     */
    private int touchUpX;
    private int touchDownX;
    private LightboxType lightboxType;
    /**
     * Page restored from saved state; bindLightbox resets it to 0 when it lies past the end of the
     * loaded page list.
     */
    private int savedPageIndex;

    /**
     * Parsed set, cached so that loadLightboxes stops reading the asset once a read has succeeded.
     */
    private LightboxSet lightboxes;
    /**
     * Optional replacement for the default ActionClickListener on every page's action button; it
     * is read only while pages are being inflated.
     */
    private View.OnClickListener customClickListener;
    /**
     * Bundle keys that carry the type and the current page across recreation.
     */
    private final String extraTypeKey = "extra_lightbox_type";
    private final String extraPageIndexKey = "extra_lightbox_page_index";

    public HintLightboxFragment() {
        // Not cancelable, so back presses and outside taps leave it open; only the done, action
        // and share paths dismiss it.
        this.setCancelable(false);
    }

    /**
     * Call this before onCreateView when there is no saved state, because bindLightbox looks up
     * the page list by this type.
     */
    public final void setLightboxType(LightboxType lightboxType) {
        ensureArguments();
        this.lightboxType = lightboxType;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        this.setStyle(style, R.style.lightbox_dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the saved values replace anything set earlier; the type string is read
        // back with valueOf, so it must be the constant name written by toString in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            lightboxType = LightboxType.valueOf(savedInstanceState.getString(extraTypeKey));
            savedPageIndex = savedInstanceState.getInt(extraPageIndexKey);
        }

        View view = inflater.inflate(R.layout.hint_lightbox, container, true);
        flipper = (ViewFlipper) view.findViewById(R.id.lightbox_flipper);
        pageIndicator = (TextView) view.findViewById(R.id.lightbox_page_indicator);
        contentView = view.findViewById(R.id.lightbox_content);
        titleText = (FLTextView)view.findViewById(R.id.lightbox_title);
        nextButton = (FLButton)view.findViewById(R.id.lightbox_next_button);
        nextButton.setOnClickListener(new NextClickListener(this));


        // Routes flipper touches to onTouch, which turns horizontal swipes into page changes.
        flipper.setOnTouchListener(this);
        // If binding fails (no data, no entry for the type, missing platform pages or an image
        // that can't be resolved), the dialog dismisses itself and returns no view.
        if (!bindLightbox(inflater, lightboxType)) {
            view = null;
            dismiss();
        }

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saving currentPage lets bindLightbox reopen on the same page; lightboxType must be
        // non-null here, or toString throws.
        savedPageIndex = this.currentPage;
        outState.putString(extraTypeKey, lightboxType.toString());
        outState.putInt(extraPageIndexKey, this.savedPageIndex);
        super.onSaveInstanceState(outState);
    }

    private void showNextPage() {

        // Does nothing on the last page, where onNextClicked dismisses the dialog instead.
        if (currentPage + 1 >= pageCount) {
            return;
        }

        currentPage += 1;

        // Share pages have no flipper child, so arriving at one launches sharing and closes the
        // dialog rather than animating.
        if (pages.get(currentPage).share != null) {
            openShareActivity();
            return;
        }

        showContentViews();

        // The title name from the JSON is lowercased and resolved as a string resource in the app
        // package.
        titleText.setText(getResources().getString(
                getResources().getIdentifier(pages.get(currentPage).title.toLowerCase(Locale.US), "string",
                                             getActivity().getPackageName())));

        // Slides right to left for forward moves; onTouch uses the mirrored animations to go back.
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left));
        flipper.showNext();

        highlightPage(currentPage);

        // Example: with 3 pages, moving to index 1 keeps 'next' and moving to index 2 switches the
        // label to 'done'.
        if (currentPage + 1 < pageCount) {
            nextButton.setText(getResources().getString(R.string.next_button));
        }
        else {
            nextButton.setText(getResources().getString(R.string.done_button));
        }
    }

    /**
     * Returns the cached set when there is one, and otherwise reads lightboxes.json from the
     * build-specific asset folder. If the asset can't be opened or read, it logs the IOException
     * and returns null.
     */
    private LightboxSet loadLightboxes() {
        //avoid loading first run data from JSON over and over
        if (lightboxes != null) {
            return lightboxes;
        }
        String folderName;

        //load localized data from assets
        if (FlipboardManager.isChina) {
            // China builds read a separate localized asset folder.
            folderName = "chinabuild/";
        }
        else {
            folderName = "mainbuild/";
        }

        try {
            final String firstRunResourcePath = folderName + "lightboxes.json";
            InputStream is = getActivity().getAssets().open(firstRunResourcePath);
            try {
                JsonParser jp = new JsonParser(is);
                lightboxes = jp.parseLightboxSet();
            } finally {
                // Closing in finally releases the stream even when parsing throws.
                is.close();
            }
        } catch (IOException ex) {
            Log.main.warning("Exception loading first launch LightBoxes");
            Log.main.warning(ex);
        }

        return lightboxes;
    }

    /**
     * Returns false when anything needed is missing, so that onCreateView can dismiss. The failing
     * cases are: no set or type map, no entry for the type, either platform variant missing (both
     * are required even though only one is used), a null page list, or a non-share page whose
     * image can't be resolved. On success the flipper, title, indicator and button are all set up
     * for currentPage.
     */
    private boolean bindLightbox(LayoutInflater inflater, LightboxType lightboxType) {

        // We need lightboxes
        if (lightboxes == null || lightboxes.byType == null) {
            lightboxes = loadLightboxes();
            // still no lightboxes...
            if (lightboxes == null || lightboxes.byType == null) {
                return false;
            }
        }

        Lightbox lightbox = lightboxes.byType.get(lightboxType.getKey());
        //no lightbox
        if (lightbox == null || lightbox.tablet == null || lightbox.phone == null) {
            return false;
        }

        if (FlipboardApplication.instance.isTablet()) {
            pages = lightbox.tablet.pages;
        }
        else {
            pages = lightbox.phone.pages;
        }

        //no pages on the platform lightbox
        if (pages == null) {
            return false;
        }

        pageCount = pages.size();

        indicatorDots = new StringBuffer();

        // Example: a saved index of 4 with only 3 pages restarts at page 0.
        if (this.savedPageIndex >= this.pageCount) {
            this.savedPageIndex = 0;
        }
        this.currentPage = this.savedPageIndex;
        // The dots show only while there is a later page to go to; a single page, or a restored
        // last page, hides them and labels the button 'done'.
        if (pageCount > 1 && currentPage < pageCount - 1 ) {
            nextButton.setText(getResources().getString(R.string.next_button));
            pageIndicator.setVisibility(View.VISIBLE);
        }
        else {
            pageIndicator.setVisibility(View.GONE);
            nextButton.setText(getResources().getString(R.string.done_button));
        }

        String packageName = getActivity().getPackageName();

        // bring in localized strings
        LightboxPage page = pages.get(currentPage);
        if (page != null) {
            String title = getLocalizedString(packageName, page.title);
            titleText.setText(title);
        }

        //inflate a view for each page
        for (LightboxPage lightboxPage : pages) {

            // Share pages add a dot below but no flipper child.
            if (lightboxPage.share != null) {
                //we're delaying the share lightbox until the page is navigated to
            }
            else {
                // Inflated without a parent; addView below attaches it to the flipper.
                ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.hint_lightbox_page, null);
                ImageView image = (ImageView) pageView.findViewById(R.id.lightbox_page_image);
                FLButton actionButton = (FLButton) pageView.findViewById(R.id.lightbox_page_button);
                if (customClickListener != null) {
                    actionButton.setOnClickListener(customClickListener);
                }
                else {
                    actionButton.setOnClickListener(new ActionClickListener(this));
                }
                FLTextView description = (FLTextView) pageView.findViewById(R.id.lightbox_page_description);

                description.setText(getLocalizedString(packageName, lightboxPage.description));
                Drawable drawable = getLocalizedDrawable(packageName, lightboxPage.image);

                // One page image that can't be loaded makes the whole lightbox fail to bind.
                if (drawable == null) {
                    return false;
                }
                image.setImageDrawable(drawable);

                // The action button keeps its layout default unless the page supplies button text.
                if (lightboxPage.buttonText != null) {
                    actionButton = (FLButton) pageView.findViewById(R.id.lightbox_page_button);
                    actionButton.setText(getLocalizedString(packageName, lightboxPage.buttonText));
                    actionButton.setVisibility(View.VISIBLE);
                }

                flipper.addView(pageView);
            }
            indicatorDots.append(".");
        }

        highlightPage(currentPage);
        flipper.setDisplayedChild(currentPage);

        return true;
    }

    /**
     * Lowercases the name with Locale.US so that locale-specific case rules can't change it, then
     * looks it up as a string resource. getIdentifier returns 0 for unknown names, which makes
     * getString throw NotFoundException, so a null or unknown name gives null.
     */
    private String getLocalizedString(String packageName, String aString) {
        String ret = null;
        if (aString != null) {
            try {
                ret = getResources().getString(
                        getResources().getIdentifier(aString.toLowerCase(Locale.US), "string", packageName));
            }
            catch (Resources.NotFoundException nfe) {
                Log.main.warning(nfe);
            }
        }
        return ret;
    }

    /**
     * Same lookup for drawables. On OutOfMemoryError it asks for a collection and retries once. An
     * unknown name or a second out-of-memory error yields null, which bindLightbox treats as
     * failure.
     */
    private Drawable getLocalizedDrawable(String packageName, String aDrawableName) {
        Drawable ret = null;
        try {
            ret = getResources().getDrawable(
                    getResources().getIdentifier(aDrawableName.toLowerCase(Locale.US), "drawable", packageName));
        }
        catch (Resources.NotFoundException nfe) {
            Log.main.warning(nfe);
        }
        catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            System.gc();
            try {
                ret = getResources().getDrawable(
                        getResources().getIdentifier(aDrawableName.toLowerCase(Locale.US), "drawable", packageName));
            }
            catch (OutOfMemoryError oome2) {
                oome2.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Logged-out users go to account creation and logged-in users to the account area of the
     * content drawer. The dialog is dismissed in either case, even when the fragment is detached
     * and nothing is opened.
     */
    public final void openAccountAndDismiss() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!FlipboardManager.instance.getUser().isLoggedIn()) {
                Intent intent = new Intent(activity, CreateAccountActivity.class);
                startActivity(intent);
            }
            else {
                ContentDrawerActivity.openContentDrawerOnAccount(activity);
            }

        }

        dismiss();
    }

    /**
     * Affects only pages inflated after the call, so set it before the view is created.
     */
    public final void setOnButtonClickListener(View.OnClickListener clickListener) {
        customClickListener = clickListener;
    }

    /**
     * Passes the fragment arguments plus a create_magazine_object flag to ShareActivity, holds the
     * current screen in place with the hold animation, then closes the lightbox.
     */
    private void openShareActivity() {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        Bundle b = getArguments();
        b.putBoolean("create_magazine_object", true);
        intent.putExtras(b);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.hold, R.anim.hold);
        this.dismiss();
    }

    private void showContentViews() {
        contentView.setVisibility(View.VISIBLE);
        flipper.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Example: with dots '...' and page 1, only the middle dot (span 1 to 2) is bold.
     */
    private void highlightPage(int page) {
        SpannableString spanStr = new SpannableString(indicatorDots.toString());
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), page, page + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageIndicator.setText(spanStr);
    }

    /**
     * On the last page the button reads 'done', so a tap there closes the dialog.
     */
    public final void onNextClicked() {
        if (currentPage + 1 < pageCount) {
            showNextPage();
        }
        else {
            this.dismiss();
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits, so multi-touch down and up variants don't match
        // these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getRawX();
                break;

            case MotionEvent.ACTION_UP:
                touchUpX = (int) event.getRawX();

                // Only a horizontal move of more than 25 raw pixels counts as a swipe. A right
                // swipe goes back a page and a left swipe goes forward through showNextPage.
                boolean swipedRight = touchUpX - touchDownX > 25;
                boolean swipedLeft = touchDownX - touchUpX > 25;

                if (swipedRight) {
                    if (currentPage > 0) {
                        currentPage -= 1;

                        if (pages.get(currentPage).share != null) {
                            openShareActivity();
                            break;
                        }

                        showContentViews();
                        titleText.setText(getResources().getString(
                                getResources()
                                        .getIdentifier(pages.get(currentPage).title.toLowerCase(Locale.US), "string", getActivity().getPackageName())));
                        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                            R.anim.slide_in_from_left));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                                             R.anim.slide_out_to_right));
                        flipper.showPrevious();
                        highlightPage(currentPage);
                        // Going back can never land on the last page, so the label always returns
                        // to 'next'.
                        nextButton.setText(getResources().getString(R.string.next_button));
                    }
                }
                else if (swipedLeft) {
                    showNextPage();
                }

                break;
        }

        // Consuming every event keeps the gesture coming through to ACTION_UP.
        return true;
    }


}
