/*
 * Serves a fixed array of fragments to a ViewPager. The page count is the array length, and
 * position i returns fragments[i].
 */
package cynodex.com.tools.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per fragment, in the order given.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        // The varargs array is stored as it is, so passing no fragments gives zero pages.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions come from the pager within 0 to getCount() - 1, so the index stays inside the
        // array.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
