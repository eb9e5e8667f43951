package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.InputStream;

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
        this.url = url;
        setImageDrawable(null);
        if (url == null) {
            return;
        }
        FlipboardManager.instance.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = NetworkManager.instance.execute(request);
                    InputStream in = NetworkManager.instance.getResponseStream(request, response);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.main.warning(e);
                    return;
                }
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(FLImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the picture the image describes; a null image leaves the view empty.
     */
    public void setImage(ImageInfo image) {
        setImage(image != null ? image.getUrl() : null);
    }

    /**
     * Loads the item's picture; an item without one leaves the view empty.
     */
    public void setImageFromItem(FeedItem item) {
        setImage(item.getImage());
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
        if (imageWidth > 0 && imageHeight > 0 && getDrawable() == null
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            int height = (int) ((long) width * imageHeight / imageWidth);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(width, height);
        }
    }
}
