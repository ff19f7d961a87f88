/*
 * Lists patients due for discharge in two sections, today and tomorrow, and shows a header on the
 * first row of each section. The constructor sorts the list and counts entries whose out value is
 * 1 (today) against all other entries (tomorrow). It also reads the user type and access bits from
 * shared preferences once to decide whether delete buttons show. getView relies on today's rows
 * coming first. remove() drops an entry and recounts so the headers stay right, and delete clicks
 * reach the OnRemoveListener as a position.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.Patiens4CountComparator;
import com.zensara.xkm.entity.Patient4Count;
import com.zensara.xkm.manager.AccessManager;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.Collections;
import java.util.List;

public class OutCountAdapter extends BaseAdapter {

    private Context context;
    private OnRemoveListener onRemoveListener;
    private List<Patient4Count> list;
    /**
     * Also the index where the tomorrow section begins, because today's rows fill positions 0 to
     * todayCount minus one.
     */
    private int todayCount;
    private int tomorrowCount;
    private boolean hasAccess;
    /**
     * Stored here but not read anywhere else in this adapter.
     */
    private long serverTime;

    /**
     * Collections.sort reorders the caller's list in place, and the same list object is kept
     * rather than copied, so both sides see later changes.
     */
    public OutCountAdapter(Context context, List<Patient4Count> list, long serverTime) {
        this.context = context;
        if (list != null) {
            // The comparator has to place every out==1 entry before the others, because getView
            // treats every index below todayCount as today's.
            Collections.sort(list, new Patiens4CountComparator());
        }
        this.list = list;
        int[] counts = getStateCounts();
        this.todayCount = counts[0];
        this.tomorrowCount = counts[1];
        LogUtil.i("OutCountAdapter", "today: " + todayCount + ",tomorrow: " + tomorrowCount);
        // When the keys are absent, the defaults 33 and -1 are used. Because hasAccess is worked
        // out only here, preference changes after construction do not change the delete buttons.
        int type = SharedPrefenceUtil.getInt("type", 33);
        int access = SharedPrefenceUtil.getInt("access", -1);
        this.hasAccess = type == 34 && AccessManager.hasAccess(AccessManager.ACCESS_PATIENT_IN_OUT, access);
        this.serverTime = serverTime;

    }

    public void remove(int position) {
        // Out-of-range positions are ignored. The counts are recomputed before the refresh so the
        // section headers and their numbers match the shorter list.
        if (position >= 0 && position < getCount()) {
            list.remove(position);
            int[] counts = getStateCounts();
            this.todayCount = counts[0];
            this.tomorrowCount = counts[1];
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an entry's id changes when an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_cn_out, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the title text and its visibility, which resets a recycled row.
        // Example: with todayCount 2 and tomorrowCount 3, row 0 shows the today header with 2, row
        // 1 hides it, row 2 shows the tomorrow header with 3, and rows 3 and 4 hide it.
        if (position < todayCount) {
            holder.tvTitle.setText("今日出院(" + todayCount + ")");
            if (position == 0) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

        }
        // With no today entries, todayCount is 0, so the tomorrow header appears on row 0.
        if (position >= todayCount) {
            holder.tvTitle.setText("明日出院(" + tomorrowCount + ")");
            if (position == todayCount) {
                holder.tvTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }
        }
        Patient4Count info = list.get(position);
        if (!TextUtils.isEmpty(info.getBed())) {
            holder.tvBed.setVisibility(View.VISIBLE);
            holder.tvBed.setText("床位号: " + info.getBed());
        } else {
            holder.tvBed.setVisibility(View.GONE);
        }
        holder.tvName.setText(info.getName());
        String icon = info.getIcon();
        // With no icon URL, a text avatar built from the name stands in for the image. Its enabled
        // state follows isLogon.
        if (TextUtils.isEmpty(icon)) {
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.ivHead.setVisibility(View.GONE);
            holder.tvIcon.setText(CommonUtil.getIconShow(info.getName()));
            holder.tvIcon.setEnabled(info.isLogon());
            // position % 7 cycles through seven circle backgrounds; for example, row 9 gets index
            // 2.
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position % 7));
        } else {
            holder.tvIcon.setVisibility(View.GONE);
            holder.ivHead.setVisibility(View.VISIBLE);
            // Glide loads the URL and falls back to the default head drawable if the load fails.
            Glide.with(context).load(icon).error(R.drawable.aliwx_head_default).into(holder.ivHead);
        }
        // The delete button (cancel the discharge) shows only to a nurse with the in/out access.
        holder.ivDelete.setVisibility(hasAccess ? View.VISIBLE : View.GONE);
        if (holder.ivDelete.getVisibility() == View.VISIBLE) {
            // The row position is stored in the tag and read back on click. The listener is set
            // again on every bind, so a recycled button reports its current row.
            holder.ivDelete.setTag(position);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if (onRemoveListener != null) {
                        onRemoveListener.onRemove(pos);
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvBed;
        private TextView tvIcon;
        private ImageView ivDelete;
        private CircleImageView ivHead;
        private TextView tvTitle;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvBed = (TextView) view.findViewById(R.id.tv_bed);
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            ivHead = (CircleImageView) view.findViewById(R.id.iv_head);
            // The button starts hidden until getView applies hasAccess.
            ivDelete.setVisibility(View.GONE);
            // Tagging the row view lets getView get the holder back when the view is reused.
            view.setTag(this);
        }
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public interface OnRemoveListener {
        void onRemove(int position);
    }

    /**
     * Returns {today, tomorrow}. Example: out values 1, 1, 2 give {2, 1}. A null or empty list
     * gives {0, 0}, because getCount returns 0.
     */
    private int[] getStateCounts() {
        int today = 0;
        int tomorrow = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Patient4Count info = list.get(i);
            int out = info.getOut();
            // Only the value 1 counts as today; any other value, including 0, counts as tomorrow.
            if (out == 1) {
                today++;
            } else {
                tomorrow++;
            }
        }
        return new int[]{today, tomorrow};
    }

}
