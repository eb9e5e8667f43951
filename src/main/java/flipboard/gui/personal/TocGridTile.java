/*
 * A grid tile frame whose child views are looked up after inflation and whose height follows its
 * width. A prominent tile measures twice the column width plus one rule. Other tiles take an exact
 * height of their width times heightRatio.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;

/**
 * Table of contents grid tile. It may have a smaller height compared to its width by a specified
 * height ratio.
 */
public class TocGridTile extends FrameLayout {
	public FLStaticTextView titleView;
	public FLImageView thumbView;
	public FLStaticTextView magazineTitleView;
	public boolean prominent;
	private int ruleSize;
	private float heightRatio = 1;

	public TocGridTile(Context context) {
		super(context);
	}

	public TocGridTile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TocGridTile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Child views and ruleSize are only set here, so tiles must be inflated from a layout for
		// them to exist.
		super.onFinishInflate();
		titleView = (FLStaticTextView) findViewById(R.id.toc_grid_tile_title);
		thumbView = (FLImageView) findViewById(R.id.toc_grid_tile_thumb);
		magazineTitleView = (FLStaticTextView) findViewById(R.id.toc_grid_tile_magazine_title);
		ruleSize = getContext().getResources().getDimensionPixelSize(R.dimen.horizontal_rule_size);
	}

	public final void setHalfWidth() {
		// With ratio 0.5, a tile 300 px wide measures 150 px tall.
		heightRatio = 0.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (prominent) {
			// Prominent item in the grid
			int height = widthMeasureSpec;
			// With a 200 px column and a 2 px rule the tile asks for 402 px, keeping the incoming
			// mode, while the height spec is the original width spec.
			int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 + ruleSize, MeasureSpec.getMode(widthMeasureSpec));
			super.onMeasure(width, height);
		} else {
			int width = widthMeasureSpec;
			int height = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * heightRatio), MeasureSpec.EXACTLY);
			super.onMeasure(width, height);
		}
	}
}
