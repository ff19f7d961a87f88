/*
 * Supplies the Fragment to show for a given position index.
 */
package cynodex.com.tools.listener;

import android.support.v4.app.Fragment;

public interface SwitchFragmentFactory {
    Fragment getFragment(int position);
}
