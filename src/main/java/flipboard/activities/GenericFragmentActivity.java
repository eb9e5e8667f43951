/*
 * Hosts one of three fragments, chosen by an integer intent extra, under an optional title;
 * createIntent builds the matching intent. Types 1, 2 and 3 give PersonalListFragment,
 * ServicesFragment and RequestLogFragment, and any other value leaves the container empty.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.ButtonStyle;
import flipboard.gui.debug.RequestLogFragment;
import flipboard.gui.personal.PersonalListFragment;
import flipboard.gui.personal.ServicesFragment;

public class GenericFragmentActivity extends FlipboardActivity {
  // Creation

  private static final String EXTRA_FRAGMENT_TYPE = "fragment_type";
  private static final String EXTRA_FRAGMENT_TITLE = "fragment_title";

  public static Intent createIntent(Context context, String fragmentTitle, int fragmentType) {
    Intent i = new Intent(context, GenericFragmentActivity.class);
    i.putExtra(EXTRA_FRAGMENT_TITLE, fragmentTitle);
    i.putExtra(EXTRA_FRAGMENT_TYPE, fragmentType);
    return i;
  }

  // Lifecycle
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.generic_fragment_activity);

    // Action bar
    getFlipboardActionBar().addNavigationButton(ButtonStyle.REGULAR);

    // A missing extra reads as 0, which matches no case and adds no fragment.
    int fragmentType = getIntent().getIntExtra(EXTRA_FRAGMENT_TYPE, 0);
    String fragmentTitle = getIntent().getStringExtra(EXTRA_FRAGMENT_TITLE);
    // Without a title extra, the layout's own text for the title view is left in place.
    if (fragmentTitle != null) {
      ((FLTextView) findViewById(R.id.fragmentTitle)).setText(fragmentTitle);
    }

    Fragment frag = null;
    switch (fragmentType) {
      case 1:
        frag = new PersonalListFragment();
        break;
      case 2:
        frag = new ServicesFragment();
        break;
      case 3:
        frag = new RequestLogFragment();
        break;
    }

    // A recreated activity gets its fragment back from the fragment manager.
    if (frag != null && savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, frag).commit();
    }
  }

}
