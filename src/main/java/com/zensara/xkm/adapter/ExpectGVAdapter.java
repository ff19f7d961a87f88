/*
 * Feeds a calendar-style grid in which each ExpectPlanModel becomes one cell with a day label and
 * an optional plan text. Cells whose timeInMillis is 0 draw empty and are disabled. The rest are
 * styled as before-start or after-start by comparing their numeric time with the value from
 * setStartTime, and today's cell is marked separately. Plan texts reach the shared dates list from
 * two places: setNetList copies them from another list, and update(position, planItem) records
 * local edits in retainList so that update(dates) can reapply them to a replacement list.
 * setItemSize fixes the height of every cell.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.ExpectPlanModel;
import com.zensara.xkm.ui.widget.DayView;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpectGVAdapter extends BaseAdapter {
    
    /**
     * Backing list for the grid, held by reference; the merge methods change its items in place.
     */
    private List<ExpectPlanModel> dates;
    private List<ExpectPlanModel> netList;
    /**
     * Items edited through update(position, planItem), kept in order of latest edit; update(dates)
     * uses it to carry those edits over to a new list.
     */
    private List<ExpectPlanModel> retainList;
    private Context context;
    private AbsListView.LayoutParams mItemLayoutParams;
    /**
     * Cell height last passed to setItemSize; it stays 0 until then, and mItemLayoutParams keeps
     * MATCH_PARENT height.
     */
    private int mItemSize;
    /**
     * Null resets the start to 0, which getView treats as no start, so every cell draws as a
     * pre-day cell; a non-numeric string throws NumberFormatException.
     */
    public void setStartTime(String startTimeString) {
        if (startTimeString == null) {
            startTime = 0;
        } else {
            startTime = Integer.parseInt(startTimeString);
            notifyDataSetChanged();
        }
    }
    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setCommitted(boolean committed){
        if(this.committed != committed){
            this.committed = committed;
            notifyDataSetChanged();
        }
    }
    private int startTime;
    private boolean committed;
    
    public ExpectGVAdapter(Context context,List<ExpectPlanModel> dates) {
        super();
        this.dates = dates;
        this.context = context;
        retainList = new ArrayList<>();
        mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Copies the plan text onto each item in dates whose getTime() string equals an entry's; an
     * item matched by several entries keeps the last one's text. Null or empty input leaves
     * everything as it was, including the old netList.
     */
    public void setNetList(List<ExpectPlanModel> list){
        if(list == null || list.isEmpty()){
            return;
        }
        this.netList = list;
        for(ExpectPlanModel plan : dates){
            for(ExpectPlanModel p : netList){
                if(plan.getTime().equals(p.getTime())){
                    plan.setPlanItem(p.getPlanItem());
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the list, then reapplies retained local edits by matching time strings, so a plan
     * text chosen earlier survives the new list.
     */
    public void update(List<ExpectPlanModel> dates){
        if(dates == null || dates.isEmpty()){
            return;
        }
        this.dates = dates;
        if(retainList != null && !retainList.isEmpty()){
            for(ExpectPlanModel plan : this.dates){
                for(ExpectPlanModel p : retainList){
                    if(plan.getTime().equals(p.getTime())){
                        plan.setPlanItem(p.getPlanItem());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * planItem must hold at least two entries: index 0 is the text and index 1 the id. Positions
     * at or past the end of dates are ignored.
     */
    public void update(int position,String[] planItem){
        if(dates == null || dates.isEmpty() || dates.size() <= position){
            return;
        }
        ExpectPlanModel item = dates.get(position);
        item.setPlanItem(planItem[0]);
        item.setPlanItemId(planItem[1]);
        // Removing and re-adding moves an already retained item to the end, which keeps the list
        // in order of latest edit; membership follows ExpectPlanModel's equals.
        if(!retainList.contains(item)){
            retainList.add(item);
        }else{
            retainList.remove(item);
            retainList.add(item);
        }
        notifyDataSetChanged();
    }
    
    public List<ExpectPlanModel> getRetainList(){
        return retainList;
    }
    @Override
    public int getCount() {
        return dates == null ? 0 : dates.size();
    }
    @Override
    public boolean isEnabled(int position) {
        // Cells with timeInMillis 0 are placeholders; returning false keeps taps on them from
        // reaching the grid's item click listener.
        ExpectPlanModel item = dates.get(position);
        if(item.getTimeInMillis() == 0){
            return false;
        }
        return super.isEnabled(position);
    }
    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_gv_expect, parent,false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpectPlanModel entity = dates.get(position);
        // Placeholder cell: both texts are hidden so it draws empty. The else branch makes them
        // visible again because the view may be recycled from a placeholder.
        if(entity.getTimeInMillis() == 0){
            holder.tvDay.setVisibility(View.GONE);
            holder.tvExpect.setVisibility(View.GONE);
        }else{
            holder.tvDay.setVisibility(View.VISIBLE);
            holder.tvExpect.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(entity.getPlanItem())){
                holder.tvExpect.setVisibility(View.GONE);
            }else{
                holder.tvExpect.setVisibility(View.VISIBLE);
                holder.tvExpect.setText(entity.getPlanItem());
            }
            long timeInMillis = entity.getTimeInMillis();
            LogUtil.i("expectAdapter", entity.getTime() + " isAfterWeek: " + ExpectDatesUtils.isAfterWeek(timeInMillis) 
                    + ", isNextWeek: " + ExpectDatesUtils.isNextWeek(timeInMillis));
            // The time string must be numeric. With startTime 12, a cell "10" is drawn as pre-day
            // and not clickable, while "15" is after-day and clickable.
            int basic = Integer.parseInt(entity.getTime());
            if(startTime == 0 || basic < startTime){
                entity.setClickable(false);
                holder.tvDay.setPreDay(true);
                holder.tvDay.setAfterDay(false);
                holder.tvDay.setCurrent(false);
                holder.tvExpect.setAfterDay(false);
                holder.tvExpect.setPreDay(true);
            }else{
                entity.setClickable(true);
                holder.tvDay.setAfterDay(true);
                holder.tvDay.setPreDay(false);
                holder.tvDay.setCurrent(false);
                holder.tvExpect.setAfterDay(true);
                holder.tvExpect.setPreDay(false);
            }
            int now = 0;
            try{
                now = Integer.parseInt(ExpectDatesUtils.getCurrentDayString());
            }catch(NumberFormatException e){
                basic = 1;
            }
            // Today's cell gets the current style last, which overrides the pre or after style set
            // above.
            if(now == basic){
                holder.tvDay.setCurrent(true);
                holder.tvDay.setPreDay(false);
                holder.tvDay.setAfterDay(false);
            }
            holder.tvDay.setText(entity.getDayString());
        }
        // Reapplies the shared params only when the row's height differs from mItemSize, so a
        // recycled view picks up a new size after setItemSize.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (lp.height != mItemSize) {
            convertView.setLayoutParams(mItemLayoutParams);
        }
        return convertView;
    }
    
    /**
     * An unchanged height returns early; otherwise the shared params are rebuilt with the new
     * height and the grid redraws.
     */
    public void setItemSize(int columnHeight) {
        if (mItemSize == columnHeight) {
            return;
        }
        mItemSize = columnHeight;
        mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize);
        notifyDataSetChanged();
    }
    
    private class ViewHolder {

        DayView tvDay;
        DayView tvExpect;

        public ViewHolder(View view) {
            tvDay = (DayView)view.findViewById(R.id.tv_day);
            tvExpect = (DayView)view.findViewById(R.id.tv_expect);
            view.setTag(this);
        }
    }
    
}
