package android.support.v4.app;

/**
 * The app's base activity on top of the support library's FragmentActivity.
 */
public class FlipboardFragmentActivity extends FragmentActivity {
}
