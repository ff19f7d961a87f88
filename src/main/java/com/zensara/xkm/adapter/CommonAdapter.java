package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensara.xkm.adapter.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are built by a ViewHolder subclass. Rows are reused unless multi type
 * is on; then every row gets a holder made for its own item.
 */
public abstract class CommonAdapter<T, VH extends ViewHolder> extends BaseAdapter {

    protected Context mContext;
    private final ArrayList<T> mData = new ArrayList<T>();
    private boolean mSupportMultiType;

    public CommonAdapter(Context context) {
        mContext = context;
    }

    protected abstract VH createViewHolder();

    /**
     * The holder for one item in multi type mode; the plain holder unless overridden.
     */
    protected VH createViewHolder(T item) {
        return createViewHolder();
    }

    protected abstract void setItemData(int position, VH viewHolder, View rootView);

    public void setIsSupportMultiType(boolean supportMultiType) {
        mSupportMultiType = supportMultiType;
    }

    /**
     * The adapter's own list: changes to it show after notifyDataSetChanged.
     */
    public List<T> getDataSource() {
        return mData;
    }

    /**
     * Replaces the items with a copy of data; null empties the list.
     */
    public void updateListViewData(List<T> data) {
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addToFirst(T item) {
        if (item != null) {
            mData.add(0, item);
        }
        notifyDataSetChanged();
    }

    public void addToFirst(List<T> data) {
        if (data != null) {
            mData.addAll(0, data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH viewHolder;
        if (mSupportMultiType || convertView == null || convertView.getTag() == null) {
            viewHolder = mSupportMultiType ? createViewHolder(getItem(position)) : createViewHolder();
            convertView = viewHolder.inflate(mContext, parent, false);
        } else {
            viewHolder = (VH) convertView.getTag();
        }
        setItemData(position, viewHolder, convertView);
        return convertView;
    }
}
