/*
 * Supplies a fixed number of pages to a FragmentManager-backed pager and has a
 * SwitchFragmentFactory build the fragment for each page position.
 */
package cynodex.com.tools.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cynodex.com.tools.listener.SwitchFragmentFactory;

public class CynodexFragmentPagerAdapter extends FragmentPagerAdapter {
    private int fragmentCount;
    private SwitchFragmentFactory fragmentFactory;

    public CynodexFragmentPagerAdapter(FragmentManager fm,SwitchFragmentFactory fragmentFactory,int fragmentCount) {
        super(fm);
        this.fragmentCount = fragmentCount;
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getItem(int position) {
        // The factory is checked on each page request rather than in the constructor, so a null
        // factory fails only when the first page is built.
        if (fragmentFactory==null)
            throw new RuntimeException("SwitchFragmentFactory can't be null");
        return fragmentFactory.getFragment(position);
    }

    @Override
    public int getCount() {
        return fragmentCount;
    }

}
