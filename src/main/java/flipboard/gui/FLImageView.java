/*
 * Shows a picture fetched by URL. setImage shows the placeholder, then either takes a bitmap from
 * a shared cache of 32 entries or fetches it on a background thread through load, and posts the
 * result back to the main thread. There it is shown only if the view still wants that URL. Every
 * bitmap goes through setImageBitmap, which crops it around an optional focus point and may fade
 * it in; onSizeChanged applies the crop again. setImageSize lets onMeasure give the view the
 * picture's shape before any drawable is set, and debug rectangles are drawn over the picture.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * An image view that loads its picture from a URL.
 */
public class FLImageView extends ImageView {
    /**
     * The URL last asked for; a load that finishes after another was asked for is dropped.
     */
    private volatile String url;

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the picture, then loads the one at the URL in the background through the
     * NetworkManager. A null URL leaves the view empty.
     */
    public void setImage(final String url) {
        // Set first, so that a load for an earlier URL that is still running sees a different
        // value when it finishes and is not shown.
        this.url = url;
        // Shows the placeholder, which may be null, so the old picture does not stay up while the
        // new one loads.
        setImageDrawable(placeholder);
        if (url == null) {
            return;
        }
        // A cache hit is shown at once on the calling thread, with no background work.
        Bitmap cached = loaded.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        // load runs off the main thread and also puts the bitmap into the cache, so a later
        // setImage of the same URL is a hit. A failed load returns null and leaves the placeholder
        // in place.
        FlipboardManager.instance.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local url is the one this load was started for. The field may since
                        // have changed through another setImage, or through clear, which sets it
                        // to null so this test fails. In that case the bitmap is dropped here,
                        // though it stays cached.
                        if (url.equals(FLImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Where a picture shown by setImage(url, focus) stays in view when it is cropped to fill the
     * view: a point of the picture, as fractions of its width and height. Null for the scale type.
     */
    private PointF focus;
    private boolean fadeIn;
    private static final long FADE_IN_MS = 250;
    /**
     * Rectangles drawn over the picture to show areas while debugging, with their paints.
     */
    private final Map<RectF, Paint> debugRects = new LinkedHashMap<>();

    /**
     * Loads the picture at the URL like setImage(url) and scales it to fill the view, cropping it
     * around focus.
     */
    public void setImage(String url, PointF focus) {
        // The focus must be set before setImage, because a cache hit calls setImageBitmap, and
        // through it applyFocus, before setImage returns. MATRIX makes the view draw with the
        // matrix that applyFocus sets.
        this.focus = focus;
        setScaleType(ScaleType.MATRIX);
        setImage(url);
    }

    /**
     * Whether a loaded picture fades in.
     */
    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Drops the picture, a load still running, and the debug rectangles.
     */
    public void clear() {
        // Null makes any load still running drop its result at the URL check in setImage.
        url = null;
        setImageDrawable(null);
        debugRects.clear();
        invalidate();
    }

    public void addDebugRect(RectF rect, Paint paint) {
        // A rectangle added again replaces its paint. The map keeps insertion order, which is the
        // order the rectangles are drawn in.
        debugRects.put(rect, paint);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The crop depends on the new picture's intrinsic size, so it is recomputed for every
        // bitmap; without a focus it does nothing.
        applyFocus();
        // A null bitmap never fades in. The fade runs over the whole view for FADE_IN_MS, from
        // transparent to opaque.
        if (fadeIn && bitmap != null) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(FADE_IN_MS);
            startAnimation(animation);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The crop depends on the view's size too. The first bitmap may arrive while width and
        // height are still 0, when applyFocus returns early, so it runs again here.
        applyFocus();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the picture, so the rectangles lie on top of it, in view coordinates.
        for (Map.Entry<RectF, Paint> debugRect : debugRects.entrySet()) {
            canvas.drawRect(debugRect.getKey(), debugRect.getValue());
        }
    }

    /**
     * Scales the picture to cover the view and moves it so that the focus point is as near the
     * view's centre as the picture's edges allow.
     */
    private void applyFocus() {
        Drawable drawable = getDrawable();
        // Without a focus, the scale type set elsewhere applies. With a zero view size there is
        // nothing to fit yet, and onSizeChanged calls again once there is a size.
        if (focus == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float pictureWidth = drawable.getIntrinsicWidth();
        float pictureHeight = drawable.getIntrinsicHeight();
        // The larger ratio makes the picture cover both dimensions, cropping the other one. For
        // example, a 400x300 view and an 800x400 picture give max(0.5, 0.75) = 0.75, so the
        // picture is drawn at 600x300.
        float scale = Math.max(getWidth() / pictureWidth, getHeight() / pictureHeight);
        // This is the offset that centres the focus, clamped between the right-edge limit (view
        // width minus scaled width) and 0. In the example with focus.x 0.9: 200 - 540 = -340,
        // which is clamped to 400 - 600 = -200, so the picture's right edge meets the view's right
        // edge.
        float dx = Math.min(0, Math.max(getWidth() - pictureWidth * scale, getWidth() / 2f - focus.x * pictureWidth * scale));
        // The same clamp for the vertical axis. In the example the scaled height equals the view's
        // height, so dy is 0 whatever focus.y is.
        float dy = Math.min(0, Math.max(getHeight() - pictureHeight * scale, getHeight() / 2f - focus.y * pictureHeight * scale));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Loads the picture the image info names (see setImage(String)); null leaves the view empty.
     */
    public void setImage(ImageInfo image) {
        setImage(image != null ? image.getUrl() : null);
    }

    /**
     * Loads the item's image (see setImage(String)); an item without one leaves the view empty.
     */
    public void setImageFromItem(FeedItem item) {
        setImage(item != null ? item.getImageUrl() : null);
    }

    /**
     * Width and height of the picture to come, in pixels, or 0 when not known.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * The size of the picture to come, so that the view has the picture's shape before the
     * picture is loaded.
     */
    public void setImageSize(int width, int height) {
        // A relayout is requested only when the size actually changes.
        if (width != imageWidth || height != imageHeight) {
            imageWidth = width;
            imageHeight = height;
            requestLayout();
        }
    }

    /**
     * A height the parent leaves open follows from the width and the picture's shape, e.g. a 400
     * px wide view of a 1600x900 picture is 225 px high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This applies only while the view has no drawable at all (a placeholder counts as one),
        // the picture's size is known, and the parent has not fixed the height.
        if (imageWidth > 0 && imageHeight > 0 && getDrawable() == null
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            // The long product keeps width times picture height from overflowing int for large
            // pictures before the division.
            int height = (int) ((long) width * imageHeight / imageWidth);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // AT_MOST caps the height at the parent's limit; UNSPECIFIED keeps it as computed.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * The pictures loaded last, by URL, so that a picture shown again (or prefetched) needs no new
     * load.
     */
    private static final LruCache<String, Bitmap> loaded = new LruCache<String, Bitmap>(32);
    /**
     * Null until setPlaceholder is called, in which case setImage clears the view while it loads.
     */
    private Drawable placeholder;

    /**
     * Shown while the picture loads, and when there is none.
     */
    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        // A picture already shown is kept; the new placeholder appears from the next setImage, or
        // now if nothing is shown.
        if (getDrawable() == null) {
            setImageDrawable(placeholder);
        }
    }

    /**
     * Loads the picture at the URL in the background, unless it is loaded already, so that a view
     * shows it at once later.
     */
    public static void prefetch(final String url) {
        // Only the cache is checked. The fetched bitmap goes into the cache and is shown by no
        // view.
        if (url != null && loaded.get(url) == null) {
            FlipboardManager.instance.runInBackground(new Runnable() {
                @Override
                public void run() {
                    load(url);
                }
            });
        }
    }

    /**
     * Loads the picture through the NetworkManager and keeps it; null when it can't be loaded.
     */
    static Bitmap load(String url) {
        // Both callers run this on a background thread. Any exception from the request, the stream
        // or decoding is logged and gives null, so callers only test for null.
        try {
            HttpGet request = new HttpGet(url);
            HttpResponse response = NetworkManager.instance.execute(request);
            InputStream in = NetworkManager.instance.getResponseStream(request, response);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even when decoding throws.
                in.close();
            }
            // decodeStream gives null for data it cannot decode. Such a result is not cached, so a
            // later request tries the URL again.
            if (bitmap != null) {
                loaded.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Log.main.warning(e);
            return null;
        }
    }
}
