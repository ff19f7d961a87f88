package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import cynodex.com.tools.image.widget.SquareImageView;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class  NewDeptNotAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> urls;
    /**
     * Default cap of 9; setMaxSize() takes effect at the next getCount().
     */
    private int maxSize = 9;

    public NewDeptNotAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        if (urls == null){
            this.urls = new ArrayList<>();
        }else {
            // The caller's list is stored as is, so getList() and later edits all work on that
            // same object.
            this.urls = urls;
        }
    }

    public ArrayList<String> getList(){
        return urls;
    }

    /**
     * Paths without the fixed substring; getContainList() returns the rest, and together the two
     * split urls.
     */
    public List<String> getUploadList(){
        ArrayList<String> uploadList = new ArrayList<>();
        for (String url : urls){
            if (!url.contains("media.images.example")){
                uploadList.add(url);
            }
        }
        return uploadList;
    }

    public List<String> getContainList(){
        ArrayList<String> containList = new ArrayList<>();
        for (String url : urls){
            if (url.contains("media.images.example")){
                containList.add(url);
            }
        }
        return containList;
    }

    public void update(String url) {
        // A null or already-present path is ignored.
        if (url == null || urls.contains(url)) {
            return;
        }
        urls.add(url);
        notifyDataSetChanged();
    }

    public void replace(List<String> url) {
        // Clears in place, which also empties the list passed to the constructor.
        urls.clear();
        if (url != null){
            urls.addAll(url);
        }
        notifyDataSetChanged();
    }

    public void update(List<String> url) {
        if (url == null) {
            return;
        }

        // Only new paths are added, so [a, b] plus [b, c] gives [a, b, c].
        for (String str : url){
            if (!urls.contains(str)){
                urls.add(str);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // One extra cell for the camera button unless the list is at or above maxSize, e.g. 4 urls
        // give 5 cells and 9 give 9.
        return urls.size() >= maxSize ? urls.size() : urls== null ? 1 : urls.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The camera cell has no path, so it gets a placeholder object.
        return position == urls.size() ? new Object() : urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dept_notice_new, parent, false);
            holder.draweeView = (SquareImageView) convertView.findViewById(R.id.sdv_icon);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.ivDelete.setVisibility(View.GONE);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The camera cell sits at index urls.size(); getCount() leaves it out once maxSize is
        // reached.
        if (position == urls.size()){
            Glide.with(context)
                    .load(R.drawable.icon_camera_l)
                    .into(holder.draweeView);
            holder.ivDelete.setVisibility(View.GONE);
        }else {
            String path = urls.get(position);
            if (path.startsWith("http://") || path.startsWith("https://")){
                // Remote images get a thumbnail URL from CommonUtil.pickImageUrl(path, 100) that
                // shows while the full image loads.
                String thumbnial = CommonUtil.pickImageUrl(path,100);
                Glide.with(context)
                        .load(path)
                        .error(R.drawable.place_holder_image)
                        .thumbnail(Glide.with(context).load(thumbnial))
                        .into(holder.draweeView);
            }else {
                path = "file:///"+path;
                Glide.with(context)
                        .load(path)
                        .error(R.drawable.place_holder_image)
                        .into(holder.draweeView);
            }
        }
        return convertView;
    }

    private class ViewHolder{
        SquareImageView draweeView;
        ImageView ivDelete;
    }
}
