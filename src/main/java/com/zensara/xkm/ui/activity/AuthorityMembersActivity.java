/*
 * Shows, as a grid, the members who hold one authority category, using the entity and member list
 * passed in by AuthorityManagerActivity. The title comes from the entity under "data", and an
 * empty hint is shown when the "list" extra is missing or empty. Each cell shows the member's
 * network avatar, or a coloured initial when there is no icon URL. Tapping a member opens the card
 * preview for that member id and the stored department id.
 */
package com.zensara.xkm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.AuthorityEntity;
import com.zensara.xkm.entity.AuthorityMember;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;

public class AuthorityMembersActivity extends XkmBasicTemplateActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_members);
        findViewById(R.id.iv_back).setOnClickListener(this);
        View emptyView = findViewById(R.id.tv_hint);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        GridView gridView = (GridView) findViewById(R.id.grid_view);

        // The caller must supply this extra, since its name is used immediately for the title.
        AuthorityEntity entity = getIntent().getParcelableExtra("data");
        tvTitle.setText(entity.getName());

        // Null when the caller had no cached member list for the category, which makes the empty
        // hint visible.
        ArrayList<AuthorityMember> list = getIntent().getParcelableArrayListExtra("list");
        if(list!=null && !list.isEmpty()){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyAdapter adapter = (MyAdapter) parent.getAdapter();
                AuthorityMember member = adapter.getListItem(position);
                Intent intent = new Intent(AuthorityMembersActivity.this, VCardPreviewActivity.class);
                intent.putExtra("data", member.getId());
                // Falls back to the literal text "null" when no department id is stored, and that
                // text is passed on as the depart extra.
                String departId = SharedPrefenceUtil.getString("departId", "null");
                intent.putExtra("depart",departId);
                startActivity(intent);
            }
        });

        MyAdapter adapter = new MyAdapter(this,list);
        gridView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private class MyAdapter extends CommonAdapter<AuthorityMember>{

        /**
         * Delegates with a null list.
         */
        public MyAdapter(Context context) {
            this(context,null);
        }

        public MyAdapter(Context context, List<AuthorityMember> list) {
            super(context, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // A fresh row gets its views looked up once and stored as the tag, and reused rows
            // read the holder back from the tag.
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.item_tribe_members, null, false);
                holder = new ViewHolder();
                holder.headView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            AuthorityMember member = getListItem(position);
            holder.tvName.setText(member.getName());
            String icon = member.getIcon();
            // A null or empty icon URL switches to a text placeholder: type 32 or 34 selects the
            // _f circle background and every other type the _m one, and the text comes from
            // CommonUtil.getIconShow applied to the name.
            if(TextUtils.isEmpty(icon)){
                int type = member.getType();
                if(type != 32 && type != 34){
                    holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
                }else{
                    holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
                }
                holder.tvIcon.setText(CommonUtil.getIconShow(member.getName()));
                holder.tvIcon.setVisibility(View.VISIBLE);
                holder.headView.setVisibility(View.GONE);
            }else{
                holder.headView.setVisibility(View.VISIBLE);
                holder.tvIcon.setVisibility(View.GONE);
                // Glide loads the full icon URL, shows the pickImageUrl(icon, 60) variant as a
                // thumbnail while loading, and falls back to the default head drawable on error.
                Glide.with(getContext()).load(icon).thumbnail(Glide.with(getContext())
                        .load(CommonUtil.pickImageUrl(icon,60))).error(R.drawable.aliwx_head_default).into(holder.headView);
            }
            return super.getView(position, convertView, parent);
        }

        private class ViewHolder{
            CircleImageView headView;
            TextView tvName, tvIcon;
            ImageView ivDelete;
        }

    }

}
