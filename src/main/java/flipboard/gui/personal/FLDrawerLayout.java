/*
 * A drawer layout that offers the back key to registered listeners before its own key handling, in
 * registration order. It also adds a static check for whether a layout's side drawers are closed.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

import flipboard.activities.BackPressedListener;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

public class FLDrawerLayout extends DrawerLayout {
	private List<BackPressedListener> backPressedListeners = new ArrayList<BackPressedListener>();

	public FLDrawerLayout(Context context) {
		super(context);
	}

	public FLDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FLDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Listeners are appended in order and this class never removes them.
	 */
	public final void registerOnBackPressedListener(BackPressedListener listener) {
		FlipboardManager.instance.logEvent("FlipboardActivity:registerOnBackPressedListener");
		backPressedListeners.add(listener);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// ret stays false for any other key, and also when no listener handles back, so the event
		// then falls through to DrawerLayout's own onKeyUp.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the first listener that handles the back key stops the rest
			for (BackPressedListener listener : backPressedListeners) {
				ret = listener.onBackPressed();
				if (ret) break;
			}
		}

		if (!ret)
			ret = super.onKeyUp(keyCode, event);

		return ret;
	}

	/**
	 * A null layout counts as closed; otherwise true only when neither the RIGHT nor the
	 * LEFT drawer is open.
	 */
	public static boolean isDrawerClosed(DrawerLayout drawerLayout) {
		return drawerLayout == null || (!drawerLayout.isDrawerOpen(Gravity.RIGHT) && !drawerLayout.isDrawerOpen(Gravity.LEFT));
	}
}
