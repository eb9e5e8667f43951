/*
 * Draws a row of equal-width text tabs for a pager, one per adapter page. An orange indicator sits
 * under the current tab, an orange rule runs along the bottom, and gray separators divide the
 * tabs. setPager builds the tabs and must run before the view draws, since onDraw reads the
 * adapter and tab list. Tapping a tab switches the pager's page, and onPageScrolled moves the
 * indicator as the pager scrolls.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

public class TabStripStatic extends LinearLayout implements ViewPager.OnPageChangeListener {
	private int indicatorLeft;
	private int indicatorWidth;
	private int scrollOffset;
	FragmentPagerAdapter adapter;
	ViewPager pager;
	List<FLTextView> tabViews;
	private Paint separatorPaint;
	private float separatorInset;
	private Paint indicatorPaint;
	private int indicatorInset;
	private Paint dividerPaint;

	public TabStripStatic(Context context) {
		super(context);
	}

	public TabStripStatic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		// LinearLayout skips onDraw by default; this turns it on so the indicator and lines get
		// painted.
		setWillNotDraw(false);

		indicatorPaint = new Paint();
		// Stroke widths and insets scale by display density: at density 2, a width of 5 becomes 10
		// px.
		indicatorPaint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(getResources().getColor(R.color.orange));
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorInset = getResources().getDimensionPixelSize(R.dimen.toc_tab_padding);


		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
		dividerPaint.setColor(getResources().getColor(R.color.orange));
		dividerPaint.setStyle(Paint.Style.STROKE);

		separatorPaint = new Paint();
		separatorPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
		separatorInset = 8 * getResources().getDisplayMetrics().density;
		separatorPaint.setColor(Color.GRAY);
		separatorPaint.setStyle(Paint.Style.STROKE);
	}

	public TabStripStatic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setPager(final FragmentPagerAdapter adapter, ViewPager pager) {
		this.adapter = adapter;
		this.pager = pager;

		// Rebuilds from scratch, so calling setPager again replaces the old tabs.
		this.removeAllViews();
		tabViews = new ArrayList<FLTextView>();
		int padding = getResources().getDimensionPixelSize(R.dimen.toc_tab_padding);
		int tabCount = adapter.getCount();
		int tabFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tab_font_size_large);
		// More than two tabs switch to the medium font size; one or two tabs keep the large one.
		if (tabCount > 2) {
			tabFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tab_font_size_medium);
		}
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			FLTextView view = new FLTextView(getContext());
			view.setTypeface(FlipboardManager.instance.typeface);
			view.setGravity(Gravity.CENTER);
			view.setText(title);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX,tabFontSize);
			view.setPadding(padding, padding, padding, padding);
			view.setOnClickListener(new TabClickListener(i));
			tabViews.add(view);
			// Zero width with weight 1 gives each tab an equal share of the strip's width.
			LayoutParams params = new LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			this.addView(view, params);
		}
	}

	private class TabClickListener implements OnClickListener {
		int page;

		private TabClickListener(int page) {
			super();
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			TabStripStatic.this.pager.setCurrentItem(page);
		}
	}

	// page scrolled: moves the indicator under the tab at the given position
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		FLTextView v = tabViews.get(position);
		indicatorLeft = v.getLeft();
		indicatorWidth = v.getWidth();
		// The indicator slides by the current tab's width times the offset. With 300 px tabs at
		// position 0 and offset 0.5, it starts 150 px in, halfway to the next tab.
		scrollOffset = (int)(tabViews.get(position).getWidth() * positionOffset);
		invalidate();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageSelected(int position) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Places the stroke's centre half its width above the bottom, so the whole line stays
		// inside the view.
		float indicatorBar = getHeight() - indicatorPaint.getStrokeWidth() / 2;
		// With a single page no indicator is drawn.
		if (adapter.getCount() > 1) {
			canvas.drawLine(indicatorLeft + scrollOffset + indicatorInset, indicatorBar, indicatorLeft + indicatorWidth + scrollOffset - indicatorInset, indicatorBar, indicatorPaint);
		}

		float divider = getHeight() - dividerPaint.getStrokeWidth() / 2;
		canvas.drawLine(0, divider, getWidth(), divider, dividerPaint);

		int tabCount = tabViews.size();
		// Separators sit at each tab's right edge except the last, inset top and bottom by
		// separatorInset.
		for (int i = 0; i < tabCount - 1; i++) {
			View v = tabViews.get(i);
			int barX = v.getRight();
			canvas.drawLine(barX, separatorInset, barX, getHeight() - separatorInset, separatorPaint);
		}
	}
}
