/*
 * Shows a weekly schedule table in which each JobPlanEntity is a row with a group, a name and
 * seven JobPlanHope cells for Monday to Sunday. In edit mode the day cells are clickable and pass
 * a tag "position,day,hope" to OnPlanItemClickListener. The caller writes the chosen value back
 * through updateNoNotify, which marks that cell as modified so getView colours it. origin holds a
 * shallow copy of the row list, taken at the first edit; reset restores that row list, clears the
 * marks and leaves edit mode. The row whose id equals the stored user id is drawn selected and
 * reported to OnFirstSelectedListener.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.JobPlanEntity;
import com.zensara.xkm.entity.JobPlanHope;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobPlanAdapter extends BaseAdapter{

    private Context context;
    private List<JobPlanEntity> jobPlanEntities;
    private OnPlanItemClickListener onPlanItemClickListener;
    private boolean editable;
    /**
     * Null until the first updateNoNotify call after an update; reset does nothing while it is
     * null.
     */
    private List<JobPlanEntity> origin;
    /**
     * Colours are applied in the order normal, then red from colorMap, then modified, so a
     * modified cell always shows modifiedColor.
     */
    private int modifiedColor;
    private int normalColor;
    private int redColor;
    /**
     * Keyed by hope id; only a value of exactly 1 turns that cell red.
     */
    private Map<String,Integer> colorMap;
    /**
     * Read once when the adapter is built, so later changes to the stored id do not reach this
     * adapter.
     */
    private String ownerId;
    private OnFirstSelectedListener onFirstSelectedListener;


    /**
     * Null or empty maps are ignored, so an earlier map stays in effect and cannot be cleared this
     * way.
     */
    public void setColorMap(Map<String,Integer> map){
        if(map == null || map.isEmpty()){
            return;
        }
        this.colorMap = map;
        notifyDataSetChanged();
    }

    public interface OnFirstSelectedListener{
        public void onItemSelected(int itemPosition);
    }


    public JobPlanAdapter(Context context){
        this.context = context;
        modifiedColor = Color.parseColor("#A94E60");
        normalColor = Color.parseColor("#333333");
        redColor = Color.RED;
        ownerId = SharedPrefenceUtil.getString("userId",null);
    }
    /**
     * Dropping origin discards the edit snapshot, so a reset after update does nothing until
     * another cell is edited.
     */
    public void update(List<JobPlanEntity> list){
        this.jobPlanEntities = list;
        notifyDataSetChanged();
        origin = null;
    }
    /**
     * Acts only in edit mode and with a snapshot. Because origin is a shallow copy, clearing the
     * marks on its entities also clears them on the same objects shown in the table. The method
     * then swaps in a copy of the snapshot, leaves edit mode and drops the snapshot.
     */
    public void reset(){
        if(origin == null || !editable){
            return;
        }
        if(origin != null){
            for(JobPlanEntity entity:origin){
                entity.setModefiedPosition(null);
            }
            jobPlanEntities = new ArrayList<>(origin);
        }
        LogUtil.i("adapter",origin.toString());
        if(editable){
            editable = false;
        }
        notifyDataSetChanged();
        origin = null;

    }
    /**
     * The first call snapshots the current rows. It then writes name and Id into the hope at
     * childPosition, marks that index as modified, and gives the same new item list to both the
     * live entity and the snapshot entity. It ends with notifyDataSetChanged so the row redraws.
     * For example, childPosition 2 on an unmarked row gives the marks {2:true}, and Wednesday is
     * drawn in modifiedColor.
     */
    public void updateNoNotify(int position,int childPosition,String name,String Id){
        if(origin == null){
            origin =new ArrayList<>(jobPlanEntities);

        }
        JobPlanEntity entity = jobPlanEntities.get(position);
        JobPlanEntity originEntity = origin.get(position);
        LogUtil.i("adapter",entity.toString());
        LogUtil.i("adapter", originEntity.toString());
        
        SparseBooleanArray sparseBooleanArray = entity.getModefiedPosition();
        if(sparseBooleanArray == null){
            // The capacity of seven matches the seven day cells.
            sparseBooleanArray = new SparseBooleanArray(7);
        }

        List<JobPlanHope> citems = entity.getItems();
        // The new list holds the same hope objects, so the name and id written above are visible
        // through every list that refers to them.
        List<JobPlanHope> nitems = new ArrayList<>(citems.size());
        for(int i = 0;i<citems.size();i++){
            JobPlanHope hope = citems.get(i);
            if(i == childPosition){
                hope.setName(name);
                hope.setId(Id);
                // A cell that is already marked keeps its entry, so editing the same day twice
                // still leaves one mark.
                if(sparseBooleanArray.indexOfKey(i) < 0){
                    sparseBooleanArray.put(i,true);
                }
            }
            nitems.add(hope);
        }
        originEntity.setItems(nitems);
        entity.setItems(nitems);
        entity.setModefiedPosition(sparseBooleanArray);

        notifyDataSetChanged();
    }

    public List<JobPlanEntity> getJobPlanEntities(){
        return jobPlanEntities;
    }
    /**
     * Redraws only when the mode actually changes.
     */
    public void setEditable(boolean editable){
        if(this.editable != editable){
            this.editable = editable;
            notifyDataSetChanged();
        }

    }


    public interface OnPlanItemClickListener{
        public void onPlanItemClick(String tag);
    }

    @Override
    public int getCount() {
        return jobPlanEntities == null ? 0 : jobPlanEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return jobPlanEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_plan,parent,false);
            holder =new ViewHolder(convertView);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows alternate backgrounds: even positions such as 0 and 2 get the first drawable, odd
        // ones get the second.
        if(position % 2 == 0){
            convertView.setBackgroundResource(R.drawable.item_job_plan_bg);
        }else {
            convertView.setBackgroundResource(R.drawable.item_job_plan_bg2);
        }
        JobPlanEntity entity = jobPlanEntities.get(position);

        // Fires on every bind of the owner's row, so the listener can be called again each time
        // that row scrolls back into view.
        if(ownerId != null && ownerId.equals(entity.getId())){
            convertView.setSelected(true);
            if(onFirstSelectedListener != null){
                onFirstSelectedListener.onItemSelected(position);
            }
        }else {
            convertView.setSelected(false);
        }

        String group = entity.getGroup();
        if(TextUtils.isEmpty(group)){
            // A dash placeholder is shown instead of a blank cell when a row has no group.
            holder.tvGroup.setText("——");
        }else {
            holder.tvGroup.setText(group);
        }
        holder.tvname.setText(entity.getName());
        // Requires at least seven items, one per day from index 0 (Monday) to 6 (Sunday); a
        // shorter list throws on get.
        List<JobPlanHope> lst = entity.getItems();
        if(lst != null){
            holder.tvMonday.setText(lst.get(0).getName());
            holder.tvTuesday.setText(lst.get(1).getName());
            holder.tvWednesday.setText(lst.get(2).getName());
            holder.tvThursday.setText(lst.get(3).getName());
            holder.tvFriday.setText(lst.get(4).getName());
            holder.tvSaturday.setText(lst.get(5).getName());
            holder.tvSunday.setText(lst.get(6).getName());

            // Colours are reset on every bind because recycled views keep the previous row's
            // colours.
            holder.tvMonday.setTextColor(normalColor);
            holder.tvTuesday.setTextColor(normalColor);
            holder.tvWednesday.setTextColor(normalColor);
            holder.tvThursday.setTextColor(normalColor);
            holder.tvFriday.setTextColor(normalColor);
            holder.tvSaturday.setTextColor(normalColor);
            holder.tvSunday.setTextColor(normalColor);

            // For example, if Monday's hope id maps to 1, only tvMonday turns red, and the
            // modified pass below can still change it.
            if(colorMap != null){
                Integer r = colorMap.get(lst.get(0).getId());
                if(r != null && r == 1){
                    holder.tvMonday.setTextColor(redColor);
                }
                r = colorMap.get(lst.get(1).getId());
                if(r != null && r == 1){
                    holder.tvTuesday.setTextColor(redColor);
                }
                r = colorMap.get(lst.get(2).getId());
                if(r != null && r == 1){
                    holder.tvWednesday.setTextColor(redColor);
                }
                r = colorMap.get(lst.get(3).getId());
                if(r != null && r == 1){
                    holder.tvThursday.setTextColor(redColor);
                }
                r = colorMap.get(lst.get(4).getId());
                if(r != null && r == 1){
                    holder.tvFriday.setTextColor(redColor);
                }
                r = colorMap.get(lst.get(5).getId());
                if(r != null && r == 1){
                    holder.tvSaturday.setTextColor(redColor);
                }
                r = colorMap.get(lst.get(6).getId());
                if(r != null && r == 1){
                    holder.tvSunday.setTextColor(redColor);
                }
            }


            // Keys 0 to 6 map to Monday to Sunday; marks set to false and keys outside that range
            // change nothing.
            SparseBooleanArray sp = entity.getModefiedPosition();

            if(sp != null){
                for (int i = 0;i<sp.size();i++){
                    if(sp.valueAt(i)){
                        int po = sp.keyAt(i);
                        LogUtil.i("adapter","getview, true:"+po);
                        if(po == 0){
                            holder.tvMonday.setTextColor(modifiedColor);
                        }else if(po == 1){
                            holder.tvTuesday.setTextColor(modifiedColor);
                        }else if(po == 2){
                            holder.tvWednesday.setTextColor(modifiedColor);
                        }else if(po == 3){
                            holder.tvThursday.setTextColor(modifiedColor);
                        }else if(po == 4){
                            holder.tvFriday.setTextColor(modifiedColor);
                        }else if(po == 5 ){
                            holder.tvSaturday.setTextColor(modifiedColor);
                        }else if(po == 6){
                            holder.tvSunday.setTextColor(modifiedColor);
                        }
                    }
                }
            }
        }

        // Tags are built from the position, the day name and the hope's toString; for example, row
        // 4 Monday gives "4,monday," followed by that hope's text.
        if(editable){
            holder.tvMonday.setOnClickListener(onClickListener);
            holder.tvTuesday.setOnClickListener(onClickListener);
            holder.tvWednesday.setOnClickListener(onClickListener);
            holder.tvThursday.setOnClickListener(onClickListener);
            holder.tvFriday.setOnClickListener(onClickListener);
            holder.tvSaturday.setOnClickListener(onClickListener);
            holder.tvSunday.setOnClickListener(onClickListener);
            holder.tvMonday.setTag(position+","+"monday,"+lst.get(0));
            holder.tvTuesday.setTag(position+","+"tuesday,"+lst.get(1));
            holder.tvWednesday.setTag(position+","+"wednesday,"+lst.get(2));
            holder.tvThursday.setTag(position+","+"thursday,"+lst.get(3));
            holder.tvFriday.setTag(position+","+"friday,"+lst.get(4));
            holder.tvSaturday.setTag(position+","+"saturday,"+lst.get(5));
            holder.tvSunday.setTag(position+","+"sunday,"+lst.get(6));
        }else {
            // setClickable(false) stops clicks without removing listeners set in an earlier edit
            // mode; the edit branch's setOnClickListener makes the cells clickable again.
            holder.tvMonday.setClickable(false);
            holder.tvTuesday.setClickable(false);
            holder.tvWednesday.setClickable(false);
            holder.tvThursday.setClickable(false);
            holder.tvFriday.setClickable(false);
            holder.tvSaturday.setClickable(false);
            holder.tvSunday.setClickable(false);
        }

        return convertView;
    }
    /**
     * Passes the raw tag string on unchanged; when no listener is set, clicks do nothing.
     */
    private  View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onPlanItemClickListener != null){
                String tag = (String) v.getTag();
                onPlanItemClickListener.onPlanItemClick(tag);
            }
        }
    };

    public void setOnPlanItemClickListener(OnPlanItemClickListener onPlanItemClickListener) {
        this.onPlanItemClickListener = onPlanItemClickListener;
    }

    public void setOnFirstSelectedListener(OnFirstSelectedListener onFirstSelectedListener) {
        this.onFirstSelectedListener = onFirstSelectedListener;
    }

    private class ViewHolder{
        TextView tvGroup;
        TextView tvname;
        TextView tvMonday;
        TextView tvTuesday;
        TextView tvWednesday;
        TextView tvThursday;
        TextView tvFriday;
        TextView tvSaturday;
        TextView tvSunday;

        /**
         * Looks up all nine text views once and stores the holder in the view tag, which is how
         * getView gets it back for recycled rows.
         */
        public ViewHolder(View view){
            tvGroup = (TextView) view.findViewById(R.id.tv_group);
            tvname = (TextView) view.findViewById(R.id.tv_name);
            tvMonday = (TextView) view.findViewById(R.id.tv_mon);
            tvTuesday = (TextView) view.findViewById(R.id.tv_tues);
            tvWednesday = (TextView) view.findViewById(R.id.tv_wed);
            tvThursday = (TextView) view.findViewById(R.id.tv_thurs);
            tvFriday = (TextView) view.findViewById(R.id.tv_fri);
            tvSaturday = (TextView) view.findViewById(R.id.tv_sat);
            tvSunday = (TextView) view.findViewById(R.id.tv_sun);
            view.setTag(this);
        }
    }
}
