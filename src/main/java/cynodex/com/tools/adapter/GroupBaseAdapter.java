package cynodex.com.tools.adapter;

import android.graphics.drawable.Drawable;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable group lists. Group rows show their open or closed state through the
 * indicator drawable's expanded state, as the list's own group indicator does.
 */
public abstract class GroupBaseAdapter extends BaseExpandableListAdapter {
    private static final int[] STATE_EXPANDED = {android.R.attr.state_expanded};
    private static final int[] STATE_COLLAPSED = {};

    public void setIndicatorState(Drawable indicator, int groupPosition, boolean isExpanded) {
        if (indicator != null) {
            indicator.setState(isExpanded ? STATE_EXPANDED : STATE_COLLAPSED);
            indicator.setLevel(isExpanded ? 1 : 0);
        }
    }
}
