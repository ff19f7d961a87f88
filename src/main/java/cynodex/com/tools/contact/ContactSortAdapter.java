/*
 * Backs the contact ListView with a LinkedList of ContactBean, renders each row as a checkable
 * item and colours the first occurrence of a filter string in the name and number. The list is
 * sorted with ContactsComparator only when it comes through the two-argument constructor or
 * updateListView; setDatas keeps the given order. Sorting is in place and the caller's list is
 * kept, so caller and adapter share one instance. SectionIndexer is implemented by letter: a
 * letter maps to the first row whose sort letters begin with it.
 */
package cynodex.com.tools.contact;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.regex.Pattern;

import cynodex.com.tools.R;

/**
 * 联系人列表适配器：
 * 1、 使用ContactsComparator把链表排序
 * 2、 getView中把匹配过滤字符串的部分用不同颜色显示
 *
 */
public class ContactSortAdapter extends BaseAdapter implements SectionIndexer {
    private LinkedList<ContactBean> list = null;
    private Context mContext;
    private Resources res;
    private Pattern pattern = Pattern.compile("[a-zA-z]*");
    /**
     * Null or empty means no highlighting; matching uses case-sensitive indexOf.
     */
    private String filterStr;

    public ContactSortAdapter(Context context) {
        mContext = context;
        list = new LinkedList<>();
        res = context.getResources();
    }

    public ContactSortAdapter(Context mContext, LinkedList<ContactBean> list) {
        this.mContext = mContext;
        // Sorts the caller's list in place before keeping it.
        Collections.sort(list, new ContactsComparator());
        this.list = list;
        res = mContext.getResources();
    }

    public void setDatas(LinkedList<ContactBean> contacts) {
        // An empty list is ignored and the old rows stay; clearDatas is the way to empty the
        // adapter.
        if (!contacts.isEmpty()) {
            this.list = contacts;
            notifyDataSetChanged();
        }
    }

    public LinkedList<ContactBean> getDatas() {
        // Returns the live list when it has rows, otherwise a fresh empty list.
        return list.isEmpty() ? new LinkedList<ContactBean>() : list;
    }

    /**
     * 当数据改变时,把数据加载到list中
     */
    public void updateListView(LinkedList<ContactBean> contacts) {
        Collections.sort(contacts, new ContactsComparator());
        this.list = contacts;
        notifyDataSetChanged();
    }

    public void setFilterString(String filterStr) {
        // Does not notify; the highlight takes effect at the next redraw.
        this.filterStr = filterStr;
    }

    public void clearDatas() {
        if (!list.isEmpty()) {
            // Clears the shared instance in place, so a caller holding the same list sees it
            // emptied too.
            list.clear();
            notifyDataSetChanged();
        }
    }

    public void updateListView(LinkedList<ContactBean> contacts, String filterStr) {
        Collections.sort(contacts, new ContactsComparator());
        this.list = contacts;
        this.filterStr = filterStr;
        notifyDataSetChanged();
    }

    public int getPositionByPhone(String phone) {
        for (int i = 0; i < list.size(); i++) {
            ContactBean bean = list.get(i);
            // phone must be non-null because equals is called on it; returns the first matching
            // index, or -1.
            if (phone.equals(bean.getPhone())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取list的数目
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null while empty; an out-of-range position on a non-empty list throws.
        if (list != null && !list.isEmpty())
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFrameLayout view;
        // Recycled views are always MFrameLayout because this adapter creates no other row type.
        if (convertView == null) {
            view = new MFrameLayout(mContext);
        } else {
            view = (MFrameLayout) convertView;
        }
        ContactBean contact = list.get(position);

        String name = contact.getName();
        if (!TextUtils.isEmpty(filterStr)) {
            // Only the first occurrence is coloured; e.g. filter "li" in "Alice" gives start 1 and
            // a span over indices 1 to 3.
            int start = name.indexOf(filterStr);
            if (-1 != start) {
                int color = Color.parseColor("#1DBFB7");
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                SpannableString ss = new SpannableString(name);
                ss.setSpan(span, start, start + filterStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.tvName.setText(ss);
            } else {
                view.tvName.setText(name);
            }
        } else {
            view.tvName.setText(name);
        }

        String number = contact.getPhone();
        if (!TextUtils.isEmpty(filterStr)) {
            // Same for the number; e.g. filter "138" in "13800001111" colours indices 0 to 3.
            int start = number.indexOf(filterStr);
            if (-1 != start) {
                int color = Color.parseColor("#1DBFB7");
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                SpannableString ss = new SpannableString(number);
                ss.setSpan(span, start, start + filterStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.tvPhone.setText(ss);
            } else {
                view.tvPhone.setText(number);
            }
        } else {
            view.tvPhone.setText(number);
        }
        int length = name.length();
        // The icon shows the last two characters of the name, e.g. "abcde" gives "de"; names of
        // two characters or fewer are shown whole.
        if (length > 2) {
            view.tvIcon.setText(name.substring(length - 2, length));
        } else {
            view.tvIcon.setText(name);
        }
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first sort-letter char as stored, without the upper-casing used in
        // getPositionForSection.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Implementing Checkable lets ListView's choice mode set the row's checked state, which is
     * forwarded to the radio button.
     */
    private class MFrameLayout extends FrameLayout implements Checkable {
        TextView tvIcon;
        RadioButton rbSelect;
        TextView tvName;
        TextView tvPhone;

        public MFrameLayout(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact, this);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            tvPhone = (TextView) view.findViewById(R.id.tv_phone);
            rbSelect = (RadioButton) view.findViewById(R.id.rb_select);
        }

        @Override
        public void setChecked(boolean checked) {
            rbSelect.setChecked(checked);
        }

        @Override
        public boolean isChecked() {
            return rbSelect.isChecked();
        }

        @Override
        public void toggle() {
            rbSelect.toggle();
        }
    }
}
