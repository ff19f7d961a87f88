/*
 * Shows a read-only list of a group's members, built from intent extras. getTribeUsers reads the
 * group id, the department id and a parcelled WXTribeMember list, and hands them with a REST
 * WebService to NetTribeUsersManager. That manager's callback fills MyAdapter with DoctorTempModel
 * rows. onCreate shows the loading dialog before starting the request, so the dismissal in the
 * callback or in the fallback timer always follows a show. Tapping a row opens
 * VCardPreviewActivity for that member, and onDestroy clears the adapter so a late callback skips
 * the update.
 */
package com.zensara.xkm.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.bumptech.glide.Glide;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorTempModel;
import com.zensara.xkm.manager.NetTribeUsersManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;
import cynodex.com.tools.helper.DialogShowingHelper;
import cynodex.com.tools.image.widget.CircleImageView;

public class AllTribeMembersActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private DialogShowingHelper showingHelper;
    private MyAdapter adapter;

    private String departId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_allot_group);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle.setText("全部群成员");

        // The commit button from this layout is hidden, so no selection is ever submitted from
        // this screen.
        findViewById(R.id. tv_commit).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.lv_list);
        // Multiple-choice mode is set, but every row's RadioButton is hidden in ViewHolder and
        // item clicks open a card instead, so no selection is shown.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        // An empty ColorDrawable draws nothing, so rows get no visible divider line.
        listView.setDivider(new ColorDrawable());
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        showLoadingDialog();
        getTribeUsers();

        // Hide the loading dialog after a timeout in case the member list never arrives
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissLoadingDialog();
            }
        }, 20000);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With adapter null, the callback in getTribeUsers skips replaceOrNull when results arrive
        // after the screen is gone.
        showingHelper = null;
        adapter = null;
    }

    /**
     * Renders DoctorTempModel rows with the item_members_choose layout and recycles each row
     * through a ViewHolder kept in the row view's tag.
     */
    private static class MyAdapter extends CommonAdapter<DoctorTempModel> {

        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<DoctorTempModel> list) {
            super(context, list);
        }

        private class ViewHolder {
            TextView tvName, tvPosition, tvIcon;
            RadioButton radioButton;
            CircleImageView ivIcon;
            ImageView ivLeader;

            private ViewHolder(View v) {
                tvName = (TextView) v.findViewById(R.id.tv_name);
                radioButton = (RadioButton) v.findViewById(R.id.rb_select);
                tvIcon = (TextView) v.findViewById(R.id.tv_icon);
                ivIcon = (CircleImageView) v.findViewById(R.id.sdv_icon);
                tvPosition = (TextView) v.findViewById(R.id.tv_position);
                ivLeader = (ImageView) v.findViewById(R.id.iv_leader);

                // The selection radio and the leader badge are hidden once, when the row is
                // inflated; getView never shows them, so recycled rows stay the same.
                radioButton.setVisibility(View.GONE);
                ivLeader.setVisibility(View.GONE);
                v.setTag(this);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise its holder
            // comes back from the tag that ViewHolder set.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_members_choose, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DoctorTempModel mData = getListItem(position);
            String iconUrl = mData.getIcon();
            // Both image views are toggled on every bind because a recycled row may come from the
            // other branch. Members without an icon URL get a text avatar built by
            // CommonUtil.getIconShow from the name; the two nurse role types get the _f background
            // and every other type gets the _m one.
            if (TextUtils.isEmpty(iconUrl)) {
                holder.tvIcon.setVisibility(View.VISIBLE);
                holder.ivIcon.setVisibility(View.GONE);
                int type = mData.getType();
                if (type == RoleType.NURSE_MASTER || type == RoleType.NURSE) {
                    holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
                } else {
                    holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
                }
                holder.tvIcon.setText(CommonUtil.getIconShow(mData.getName()));
            } else {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvIcon.setVisibility(View.GONE);
                // Glide loads the full icon and shows the smaller URL from pickImageUrl as a
                // thumbnail until it arrives, or aliwx_head_default if the load fails.
                String smallUrl = CommonUtil.pickImageUrl(iconUrl, 60);
                Glide.with(getContext())
                        .load(iconUrl)
                        .error(R.drawable.aliwx_head_default)
                        .thumbnail(Glide.with(getContext()).load(smallUrl))
                        .into(holder.ivIcon);
            }
            holder.tvName.setText(mData.getName());
            holder.tvPosition.setText(RoleType.getTypeName(mData.getType(), 0));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to the adapter item because no header views are added to the
        // list.
        DoctorTempModel entity = (DoctorTempModel) adapter.getItem(position);
        Intent it = new Intent(this, VCardPreviewActivity.class);
        it.putExtra("data", entity.getUserId());
        it.putExtra("type", entity.getType());
        it.putExtra("name", entity.getName());
        it.putExtra("depart", entity.getDepartId());
        startActivity(it);
    }

    private void getTribeUsers() {
        // A missing tribe extra gives 0, and a missing departId or data extra gives null; these
        // values reach the manager unchanged.
        long tribeId = getIntent().getLongExtra("tribe", 0);
        String departId = getIntent().getStringExtra("departId");
        ArrayList<WXTribeMember> users = getIntent().getParcelableArrayListExtra("data");
        NetTribeUsersManager manager = new NetTribeUsersManager();
        manager.setOnTribeUserCallBack(new OnTribeUserCallBack() {
            @Override
            public void onTribeUserCallBack(List<DoctorTempModel> list) {
                // The dialog is dismissed on every callback, even one with an empty list; the null
                // check covers a callback that arrives after onDestroy.
                dimissLoadingDialog();
                if (adapter != null) {
                    adapter.replaceOrNull(list);
                }
            }
        });
        // The service is created with this activity as its context before execute receives the
        // members, the department, the tribe id and a false flag.
        WebService webService = RestService.getInstance().getCommonService(this, WebService.class);
        manager.execute(webService, users, departId, tribeId, false);
    }
}
