package cynodex.com.tools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one list of items. The list may be null, which shows no rows; subclasses
 * build the rows in getView.
 */
public class CommonAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> list;

    public CommonAdapter(Context context) {
        this(context, null);
    }

    public CommonAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The adapter's own list (the one passed in), or null when there is none.
     */
    public List<T> getList() {
        return list;
    }

    /**
     * The item at the position, or null when there is none there (callers check for null).
     */
    public T getListItem(int position) {
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    /**
     * Appends one item; a missing list is created first.
     */
    public void add(T item) {
        if (list == null)
            list = new ArrayList<>();
        list.add(item);
        notifyDataSetChanged();
    }

    public T remove(int position) {
        T item = list.remove(position);
        notifyDataSetChanged();
        return item;
    }

    /**
     * Shows the given list in place of the current one; a null list is ignored.
     */
    public void replace(List<T> list) {
        if (list != null)
            replaceOrNull(list);
    }

    /**
     * Shows the given list in place of the current one; null clears the rows.
     */
    public void replaceOrNull(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
