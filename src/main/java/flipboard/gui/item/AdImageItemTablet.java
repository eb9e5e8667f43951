/*
 * Shows a full-bleed image ad on tablets and turns taps on its hotspots into opened links and
 * click tracking. mapTapRegions must run first: it picks the image asset sized for the parent,
 * stores it on the AdPage and in ad, and maps each hotspot from image coordinates to view
 * coordinates. bind then loads that asset centered and, when ad debugging is on, outlines one
 * mapped region. onTouchEvent tracks a press from down to up and, on release, opens the URL of the
 * hotspot under the finger according to its scheme.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.model.AdAsset;
import flipboard.model.AdHotspot;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.AdPage;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.Section2;
import flipboard.util.AndroidUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdImageItemTablet extends FLRelativeLayout implements FeedItemHolder {

    FLImageView imageView;

    /**
     * Set on ACTION_DOWN and cleared on cancel or up, so only a completed press can trigger a
     * hotspot.
     */
    boolean pressed;

    AdAsset ad;
    FeedItem adItem;
    private Section2 section;

    /**
     * Hotspot rectangles in this view's coordinates, or null when the asset has no hotspots.
     */
    private Map<RectF, AdHotspot> tapRegions;
    private List<String> clickTrackingIds;
    /**
     * Translucent red, used only to draw debug hotspot outlines.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdImageItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setWillNotDraw(false);
        paint.setColor(Color.RED);
        paint.setAlpha(100);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * The scale is the larger of the two fit ratios, so the image covers the parent and is cropped
     * around its center. Example: a 1000x500 asset in an 800x600 parent has aspect 2.0 > 1.33, so
     * scale = 600/500 = 1.2. A 200x100 hotspot at (100,50) then maps to left 400+(100-500)*1.2 =
     * -80, top 300+(50-250)*1.2 = 60, right 160 and bottom 180.
     */
    public final void mapTapRegions(AdPage adResult, int parentWidth, int parentHeight) {
        clickTrackingIds = adResult.ad.clickTrackingIds;
        adResult.imageAsset = adResult.ad.bestAssetFor(parentWidth, parentHeight);
        ad = adResult.imageAsset;

        if (ad.hotspots != null) {
            float scale;

            if (1.0f * ad.width / ad.height > 1.0f * parentWidth / parentHeight) {
                scale = 1.0f * parentHeight / ad.height;
            }
            else {
                scale = 1.0f * parentWidth / ad.width;
            }

            tapRegions = new HashMap<RectF, AdHotspot>(ad.hotspots.size());

            for (AdHotspot region : ad.hotspots) {
                tapRegions.put(new RectF(parentWidth/2f + (region.x - ad.width/2f) * scale,
                        parentHeight/2f + (region.y - ad.height/2f) * scale,
                        parentWidth/2f + (region.x - ad.width/2f) * scale + region.width * scale,
                        parentHeight/2f + (region.y - ad.height/2f) * scale + region.height * scale),
                        region);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        imageView = (FLImageView) findViewById(R.id.ad_image);
        imageView.setForeground(getResources().getDrawable(R.drawable.ad_image_foreground));
        imageView.setFadeIn(true);
        FlipboardManager.instance.postOnMainThread(new AdImageItemSetup(this));
    }

    @Override
    public final void bind(Section2 feedSection, FeedItem adItem) {
        this.adItem = adItem;
        this.section = feedSection;

        // ad is set by mapTapRegions, so that call must come before bind.
        assert adItem != null;
        assert feedSection != null;
        assert ad != null;


        setTag(adItem);

        imageView.clear();
        // The centered focus point matches the centered crop that mapTapRegions assumes.
        imageView.setImage(ad.image, new PointF(0.5f, 0.5f));

        if (tapRegions != null && AdManager.isDebugEnabled()) {
            Iterator<Map.Entry<RectF, AdHotspot>> iterator = tapRegions.entrySet().iterator();

            // Only one region is outlined, and which one depends on HashMap iteration order.
            if (iterator.hasNext()) {
                Map.Entry<RectF, AdHotspot> interestingEntry = iterator.next();
                imageView.addDebugRect(interestingEntry.getKey(), paint);
            }
        }
    }

    @Override
    public final FeedItem getFeedItem() {
        return adItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (pressed) {
                    AdHotspot ad = null;

                    // Taps while the manager reports paused are ignored, but they still clear the
                    // press.
                    if (!FlipboardManager.instance.isPaused()) {
                        if (tapRegions != null) {
                            // getX and getY are view-relative, the same space as the mapped
                            // rectangles. The first containing region wins, so with overlapping
                            // regions the choice follows map order.
                            for (Map.Entry<RectF, AdHotspot> entry : tapRegions.entrySet()) {
                                if (entry.getKey().contains(event.getX(), event.getY())) {
                                    ad = entry.getValue();
                                    break;
                                }
                            }
                        }

                        if (ad != null && ad.url != null) {
                            String url = ad.url;
                            // market: links go to the system VIEW intent. flipboard: links go to
                            // the in-app handler with the ad source and section id, and fall back
                            // to opening the URL if unhandled. Any other URL opens directly with
                            // the section title.
                            if (url.startsWith("market:")) {
                                Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                getContext().startActivity(marketIntent);
                            }
                            else if (url.startsWith("flipboard:")) {
                                Bundle extras = new Bundle();
                                extras.putString("source", "advertisement");
                                extras.putString("originSectionIdentifier", section.getSectionId());
                                if (!FlipboardUrlHandler.handleUrl(getContext(), Uri.parse(url), extras, null)) {
                                    AndroidUtil.openUrl(getContext(), url, section.getTitle());
                                }
                            }
                            else {
                                AndroidUtil.openUrl(getContext(), url, section.getTitle());
                            }
                            // Tracking happens only when a hotspot with a URL was hit.
                            AdManager.trackClick(ad.clickValue, clickTrackingIds);
                            handled = true;
                        }
                    }

                    pressed = false;
                }
                break;

        }
        // Events this view did not handle fall through to the base class.
        if (handled || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }


}
