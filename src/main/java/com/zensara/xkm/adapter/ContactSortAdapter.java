/*
 * Shows contacts sorted with ContactsComparator and highlights a search string inside each name
 * and phone number. Data arrives through the constructor, setDatas or updateListView. getView
 * reads filterStr each time a row is bound. Each row is an MFrameLayout that implements Checkable
 * through its radio button, so a list in choice mode can check rows directly. Section lookups scan
 * the list by each contact's sort letters.
 */
package com.zensara.xkm.adapter;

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

import com.zensara.xkm.R;
import cynodex.com.tools.contact.ContactBean;
import cynodex.com.tools.contact.ContactsComparator;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class ContactSortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Contacts on screen; this can be the very list a caller passed in, since no copy is made.
     */
    private LinkedList<ContactBean> list = null;

    private Context mContext;

    private Pattern p = Pattern.compile("[a-zA-z]*");

    private String filterStr;

    private Resources res;

    public ContactSortAdapter(Context mContext, LinkedList<ContactBean> list) {
        this.mContext = mContext;
        // Sorts the caller's list in place before keeping it.
        Collections.sort(list, new ContactsComparator());
        this.list = list;
        res = mContext.getResources();
    }

    public ContactSortAdapter(Context context) {
        this.mContext = context;
        this.list = new LinkedList<ContactBean>();
        res = mContext.getResources();
    }

    /**
     * Keeps the list unsorted and ignores empty input, so an empty list cannot clear the rows;
     * clearDatas does that.
     */
    public void setDatas(LinkedList<ContactBean> data) {
        if (!data.isEmpty()) {
            this.list = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new empty list when there is no data, otherwise the adapter's live list.
     */
    public LinkedList<ContactBean> getDatas() {
        return list.isEmpty() ? new LinkedList<ContactBean>() : list;
    }

    public void updateListView(LinkedList<ContactBean> list) {
        Collections.sort(list, new ContactsComparator());
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Only stores the string; since no refresh is requested here, it shows once rows are bound
     * again.
     */
    public void setFilterString(String filterStr) {
        this.filterStr = filterStr;
        LogUtil.i("setFilterString", "setFilterString");
    }

    /**
     * Clears in place, which also empties any caller list the adapter was given.
     */
    public void clearDatas() {
        if (!list.isEmpty()) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public void updateListView(LinkedList<ContactBean> list, String filterStr) {
        Collections.sort(list, new ContactsComparator());
        this.list = list;
        this.filterStr = filterStr;
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first contact whose phone equals the argument, or -1 when none
     * does.
     */
    public int getPositionByPhone(String phone) {
        for (int i = 0; i < list.size(); i++) {
            ContactBean contact = list.get(i);
            if (phone.equals(contact.getPhone())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return (list == null || list.isEmpty()) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFrameLayout view = null;
        if (convertView == null) {
            view = new MFrameLayout(mContext);
        } else {
            view = (MFrameLayout) convertView;
        }

        final ContactBean mContent = list.get(position);
        String name = mContent.getName();
        // The match is case-sensitive: the query "li" highlights "Anli" at index 2 but finds
        // nothing in "LI".
        if (!TextUtils.isEmpty(filterStr)) {
            int start = name.indexOf(filterStr);
            if (-1 != start) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1DBFB7"));
                SpannableString ss = new SpannableString(name);
                ss.setSpan(span, start, filterStr.length() + start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.tvName.setText(ss);
            } else {
                view.tvName.setText(name);
            }
        } else {
            view.tvName.setText(name);
        }

        String phone = mContent.getPhone();
        if (!TextUtils.isEmpty(filterStr)) {
            // The same query is applied to the phone number, so a digit search such as "138"
            // colours the matching digits.
            int start = phone.indexOf(filterStr);
            if (-1 != start) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1DBFB7"));
                SpannableString ss = new SpannableString(phone);
                ss.setSpan(span, start, filterStr.length() + start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.tvPhone.setText(ss);
            } else {
                view.tvPhone.setText(phone);
            }
        } else {
            view.tvPhone.setText(phone);
        }
        // The background cycles through seven circle icons by position (row 9 uses index 2); the
        // text is CommonUtil's display form of the name.
        int resId = CommonUtil.getCircleIconId(mContext, (position % 7));
        view.tvIcon.setBackgroundResource(resId);
        view.tvIcon.setText(CommonUtil.getIconShow(name));

        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Finds the first contact whose upper-cased first sort letter has the char code sectionIndex,
     * or returns -1.
     */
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

    /**
     * Returns the first sort letter's char code as stored, without upper-casing.
     */
    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * A row view that is its own Checkable and hands the checked state to rbSelect, so the list's
     * checked state drives the radio button.
     */
    private class MFrameLayout extends FrameLayout implements Checkable {
        TextView tvName;

        TextView tvIcon;

        TextView tvPhone;

        RadioButton rbSelect;

        public MFrameLayout(Context context) {
            super(context);
            // Inflates item_contact straight into this FrameLayout, so the layout's views become
            // its children.
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact, this);
            tvName = (TextView)view.findViewById(R.id.tv_name);
            tvIcon = (TextView)view.findViewById(R.id.tv_icon);
            tvPhone = (TextView)view.findViewById(R.id.tv_phone);
            rbSelect = (RadioButton)view.findViewById(R.id.rb_select);
            rbSelect.setSelected(false);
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
