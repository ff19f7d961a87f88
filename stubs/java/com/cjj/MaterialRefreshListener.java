// Stand-in for com.cjj's MaterialRefreshListener: told when a MaterialRefreshLayout is pulled to refresh or to load more.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
