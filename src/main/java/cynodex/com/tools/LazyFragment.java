/*
 * Fragment base class that waits until its view exists and it is marked visible, then runs
 * lazyLoad once, until the loaded flag is cleared.
 */
package cynodex.com.tools;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    protected boolean isPrepared;
    private boolean dataLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateViewPre(inflater, container, savedInstanceState);
        // Set after the subclass view is built, so a visibility hint that arrived earlier takes
        // effect here.
        isPrepared = true;
        loadData();
        return view;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        loadData();
    }

    /**
     * All three conditions must hold, so with the default visible hint of true a fragment outside
     * a pager loads as soon as its view is created; setDataLoaded(false) lets the next view
     * creation or visible hint load again.
     */
    protected void loadData() {
        if (isPrepared && getUserVisibleHint() && !dataLoaded) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    protected void onInvisible() {

    }

    protected abstract void lazyLoad();

    protected abstract View onCreateViewPre(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
