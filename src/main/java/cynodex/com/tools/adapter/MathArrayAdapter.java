/*
 * Keeps its own reference to the item list plus the list of rows left by the last filter run.
 * getCount and getItem read that filtered list once a run has published one, and otherwise fall
 * back to ArrayAdapter's full list. Every change made through the superclass holds the lock on
 * objects, the same lock performFiltering holds while it reads objects on the filter thread, so a
 * filter run never sees a change half done. clear() also drops the filtered list, so the rows go
 * back to the full list.
 */
package cynodex.com.tools.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Suggestion adapter for an AutoCompleteTextView. Subclasses decide which items match the typed
 * text (isFilterCondition) and how an item reads (stringifyItem). The filter string, when set, is
 * shown in colour inside each row.
 */
public abstract class MathArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * The layout inflated for each row; getView casts it to TextView, so its root must be a
     * TextView.
     */
    private final int resource;
    /**
     * Both the lock for every change to the list and the source that performFiltering reads.
     */
    private final List<T> objects;
    /** The rows left by the last filter run; null shows every item. */
    private List<T> filtered;
    /**
     * Only changes which part of each row is coloured; it does not decide which rows are shown.
     */
    private String filterString;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private Filter filter;

    public MathArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.objects = objects;
    }

    protected abstract boolean isFilterCondition(T item, String constraint);

    protected abstract String stringifyItem(T item);

    public void setFilterString(String filterString) {
        this.filterString = filterString;
        // Redraws the visible rows so the new highlight appears without running a new filter.
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Cleared first so getCount falls back to the full list, which super.clear() then empties.
        filtered = null;
        synchronized (objects) {
            super.clear();
        }
    }

    @Override
    public void add(T object) {
        synchronized (objects) {
            super.add(object);
        }
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        synchronized (objects) {
            super.addAll(collection);
        }
    }

    @Override
    public void addAll(T... items) {
        synchronized (objects) {
            super.addAll(items);
        }
    }

    @Override
    public void insert(T object, int index) {
        synchronized (objects) {
            super.insert(object, index);
        }
    }

    @Override
    public void remove(T object) {
        synchronized (objects) {
            super.remove(object);
        }
    }

    @Override
    public void sort(Comparator<? super T> comparator) {
        synchronized (objects) {
            super.sort(comparator);
        }
    }

    @Override
    public int getCount() {
        // After a filter run, positions count only the matching rows.
        return filtered != null ? filtered.size() : super.getCount();
    }

    @Override
    public T getItem(int position) {
        // The position refers to the filtered list whenever one is set, so it must be below
        // getCount().
        return filtered != null ? filtered.get(position) : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row, which must be a TextView; otherwise a new row is inflated from
        // resource without attaching it to parent.
        TextView textView = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(getContext()).inflate(resource, parent, false);
        String text = stringifyItem(getItem(position));
        // The result is -1 when there is no filter string, the text is null, or the string does
        // not occur. For example, text "Zhang San" with filterString "San" gives start 6, and
        // characters 6 to 9 are coloured. Only the first occurrence is coloured.
        int start = TextUtils.isEmpty(filterString) || text == null ? -1 : text.indexOf(filterString);
        if (start != -1) {
            SpannableString ss = new SpannableString(text);
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span is not
            // coloured.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1DBFB7")), start,
                    start + filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        } else {
            textView.setText(text);
        }
        return textView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<T> values = new ArrayList<>();
                    synchronized (objects) {
                        // An empty or null constraint keeps every item.
                        if (constraint == null || constraint.length() == 0) {
                            values.addAll(objects);
                        } else {
                            String c = constraint.toString();
                            // Subclasses get the constraint as a String and decide, item by item,
                            // whether it stays.
                            for (T item : objects) {
                                if (isFilterCondition(item, c))
                                    values.add(item);
                            }
                        }
                    }
                    results.values = values;
                    results.count = values.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. Zero results invalidate the list so the dropdown
                    // closes, and any other count just redraws it.
                    filtered = (List<T>) results.values;
                    if (results.count > 0)
                        notifyDataSetChanged();
                    else
                        notifyDataSetInvalidated();
                }

                @SuppressWarnings("unchecked")
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // The text AutoCompleteTextView puts into the field when a suggestion is
                    // chosen.
                    return stringifyItem((T) resultValue);
                }
            };
        }
        return filter;
    }
}
