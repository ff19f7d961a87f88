/*
 * Lists the people attached to a department notice; each row shows a name, a header icon and a
 * phone button. update() swaps the backing list and refreshes the view. getView binds each SureVo
 * and wires the phone button to the listener set through setOnItemClickListener, which receives
 * the phone number and the name.
 */
package com.zensara.xkm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.vo.SureVo;

import java.util.ArrayList;
import java.util.List;

public class DepartNoticeJoinersAdapter extends BaseAdapter {
    private Context context;

    private List<SureVo> list;

    /**
     * Optional; while it is unset, phone taps are ignored.
     */
    protected ItemClickListenerImpl onItemClickListener;

    public DepartNoticeJoinersAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<SureVo>();
    }

    /**
     * Keeps the given list itself, without copying it.
     */
    public DepartNoticeJoinersAdapter(Context context, List<SureVo> data) {
        this.context = context;
        this.list = data;
    }

    public void update(List<SureVo> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_dept_notice_joiners_member, parent, false);

            viewHolder = new ViewHolder(convertView);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SureVo info = list.get(position);
        final String name = info.getName();

        viewHolder.tvName.setText(name);
        // The context is cast to Activity here, so this adapter must be built with an Activity or
        // binding a row throws ClassCastException.
        CommonUtil.inflatHeaderIcon(info.getIcon(),
                info.getName(),
                viewHolder.tv_hname,
                viewHolder.tv_hicon,
                ImageLoaderManager.getInstance().getCurrentSDK(),
                (Activity) context,
                info.getType());

        // The phone number is stored on the button's tag because a recycled button is rebound to
        // another row; the click handler reads the tag when the tap happens.
        viewHolder.ivPhone.setTag(info.getPhone());

        // Each bind replaces the previous listener, so the captured name always belongs to the row
        // most recently bound to this view.
        viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = (String) v.getTag();

                if (onItemClickListener != null) {
                    onItemClickListener.onPhoneClick(phone, name);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView ivPhone;

        CircleImageView tv_hicon;

        TextView tv_hname;

        TextView tvName;

        public ViewHolder(View v) {
            ivPhone = (ImageView) v.findViewById(R.id.iv_phone);
            tv_hicon = (CircleImageView) v.findViewById(R.id.tv_hicon);
            tv_hname = (TextView) v.findViewById(R.id.tv_hname);
            tvName = (TextView) v.findViewById(R.id.tv_name);

            v.setTag(this);
        }

    }

    public void setOnItemClickListener(ItemClickListenerImpl onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
