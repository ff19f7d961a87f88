/*
 * Lets the user pick colleagues one by one and whole groups, on two pages of a ViewPager, then
 * hands the combined choice back to the caller through setResult. ChooseMembersFragment and
 * ChooseDocGroupFragment report each tick and untick through the listener callbacks. Those
 * callbacks fill choosedMap and choosedGroupMap and refresh the summary line. The tabs and the
 * sliding indicator follow the pager, and the pager follows the tabs. On commit, resolveResult
 * expands each chosen group into its members using the group fragment's map, merges them with the
 * single picks and finishes.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.presenter.OnGroupChooseListener;
import com.zensara.xkm.presenter.OnItemChoosedListener;
import com.zensara.xkm.ui.fragment.ChooseDocGroupFragment;
import com.zensara.xkm.ui.fragment.ChooseMembersFragment;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cynodex.com.tools.adapter.CommonFragmentPagerAdapter;

/**
 * 选择成员的Activity
 */
public class MembersChooseActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
        OnItemChoosedListener<DoctorModel>, OnGroupChooseListener, OnNotifyCallListener {

    private static final String TAG = MembersChooseActivity.class.getSimpleName();

    /**
     * These values match the "groups" and "members" result extras, so a caller can pass a returned
     * selection straight back into goToChooseMembers.
     */
    public static final String KEY_ORIGIN_GROUPS = "groups";
    public static final String KEY_ORIGIN_MEMBERS = "members";
    /**
     * Result extra holding the summary text shown in tvChoose at commit time, for example "已选择:
     * 2个组、3个同事".
     */
    public static final String KEY_CHOOSE_RESULT = "choose_result";

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private View indicator;

    private ChooseDocGroupFragment groupFragment;

    private TextView tvChoose;

    /**
     * Doctors picked one by one, keyed by their list position in the members fragment. A second
     * pick at the same position replaces the first, and an untick removes by position.
     */
    private Map<Integer, DoctorModel> choosedMap;
    /**
     * Chosen groups, keyed by their position in the group fragment and kept the same way as
     * choosedMap.
     */
    private Map<Integer, GroupModel> choosedGroupMap;

    /**
     * Display width in pixels, read once in onCreate. The indicator's width and offset are both
     * derived from it.
     */
    private int screenWidth;

    /**
     * Each list goes into the Intent only when it is non-null; otherwise the extra is absent and
     * onCreate passes nothing for it to the fragment.
     */
    public static void goToChooseMembers(Activity context, int requestCode, @Nullable ArrayList<DoctorModel> membersHasChoosed, @Nullable ArrayList<GroupModel> groupsHasChoosed) {
        Intent intent = new Intent(context, MembersChooseActivity.class);
        if (membersHasChoosed != null) {
            intent.putExtra(KEY_ORIGIN_MEMBERS, membersHasChoosed);
        }
        if (groupsHasChoosed != null) {
            intent.putExtra(KEY_ORIGIN_GROUPS, groupsHasChoosed);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_choose);
        choosedMap = new HashMap<>();
        choosedGroupMap = new HashMap<>();

        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);

        tvChoose = (TextView) findViewById(R.id.tv_choose);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        indicator = findViewById(R.id.indicator);

        // 设置ViewPager的滚动监听
        viewPager.addOnPageChangeListener(changeListener);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)indicator.getLayoutParams();
        // Two tabs share the width, so the indicator covers one half; on a 1080-pixel screen it is
        // 540 pixels wide.
        params.width = screenWidth / 2;

        indicator.setLayoutParams(params);

        // 设置radioGroup的选中监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab2:
                        viewPager.setCurrentItem(1, true);
                        break;
                    case R.id.rb_tab1:
                        viewPager.setCurrentItem(0, true);
                        break;
                }
            }
        });

        boolean singleChoice = getIntent().getBooleanExtra("single", false);

        // 初始化ChooseDocGroupFragment和ChooseMembersFragment
        ChooseMembersFragment membersFragment = new ChooseMembersFragment();
        // This one Bundle object is given to both fragments, so "single" and "showSelf" reach each
        // of them. The origin lists are added to it around the two setArguments calls.
        Bundle args = new Bundle();
        args.putBoolean("single", singleChoice);
        groupFragment = new ChooseDocGroupFragment();
        // Page index 0 is the members page (rb_tab1) and index 1 is the groups page (rb_tab2).
        // onPageScrolled, onPageSelected and the radio listener all rely on this order.
        PagerAdapter pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(),
                                                      membersFragment, groupFragment);
        membersFragment.setOnItemChoosedListener(this);
        membersFragment.setOnNotifyCallListener(this);
        groupFragment.setOnGroupChooseListener(this);
        viewPager.setAdapter(pagerAdapter);

        // Extra "type" picks the first page shown: 0 for members, 1 for groups. It defaults to 0.
        int type = getIntent().getIntExtra("type", 0);
        viewPager.setCurrentItem(type);

        boolean showSelf = getIntent().getBooleanExtra("showSelf", true);
        args.putBoolean("showSelf", showSelf);

        ArrayList<GroupModel> groupModels = getIntent().getParcelableArrayListExtra(KEY_ORIGIN_GROUPS);

        if (groupModels != null) {
            args.putParcelableArrayList(KEY_ORIGIN_GROUPS, groupModels);
        }

        groupFragment.setArguments(args);

        ArrayList<DoctorModel> doctorModels = getIntent().getParcelableArrayListExtra(KEY_ORIGIN_MEMBERS);

        if (doctorModels != null) {
            args.putParcelableArrayList(KEY_ORIGIN_MEMBERS, doctorModels);
        }

        membersFragment.setArguments(args);
    }

    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();

            if (position == 0) {
                // positionOffsetPixels runs from 0 to one screen width during a swipe, and halving
                // it maps that onto the half-width track. Swiping from page 0 with 540 of 1080
                // pixels scrolled puts the indicator at 270.
                lp.leftMargin = positionOffsetPixels / 2;
            } else if (position == 1) {
                // On page 1 the indicator starts at half the screen width, so at rest it sits at
                // 540 on a 1080-pixel screen.
                lp.leftMargin = positionOffsetPixels / 2 + screenWidth / 2;
            }

            indicator.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {

            if (position == 0) {
                radioGroup.check(R.id.rb_tab1);
            } else if (position == 1) {
                radioGroup.check(R.id.rb_tab2);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:

                // Commit needs at least one doctor or group; with neither it only shows a toast
                // and the screen stays open.
                if (choosedMap.isEmpty() && choosedGroupMap.isEmpty()) {
                    ToastUtils.toast(this, "请选择您要选择的同事...");
                } else {
                    resolveResult();
                }

                break;
        }
    }

    /**
     * Builds the result Intent. "data" holds the union of single picks and chosen groups' members,
     * "members" holds only the single picks, "groups" holds the chosen groups and
     * KEY_CHOOSE_RESULT holds the summary.
     */
    private void resolveResult() {

        Collection<DoctorModel> mValues = choosedMap.values();
        Set<DoctorModel> modelSet;

        if (mValues != null) {
            modelSet = new HashSet<>(mValues);
        } else {
            modelSet = new HashSet<>();
        }

        Collection<GroupModel> gValues = choosedGroupMap.values();
        Intent data = new Intent();

        if (gValues != null) {
            Iterator<GroupModel> it = gValues.iterator();
            // Members are looked up by group id in the group fragment's map. If that map is null,
            // no group members are added, though the groups themselves are still returned.
            Map<String, List<DoctorModel>> groupMap = groupFragment.getGroupMap();

            if (groupMap != null) {
                while (it.hasNext()) {
                    GroupModel groupModel = it.next();
                    List<DoctorModel> list = groupMap.get(groupModel.getGroupId());
                    modelSet.addAll(list); // 这里直接将每个新选择的组加入到Set中, 来自动解决重复(hash set)
                }
            }

            ArrayList<GroupModel> group = new ArrayList<>(gValues);
            data.putExtra("groups", group);
        }

        ArrayList<DoctorModel> result = new ArrayList<>(modelSet);
        LogUtil.i(TAG, "result: " + JSONUtil.toJson(result));

        // When "showSelf" is false, entries whose doctor id equals the stored "userId" are dropped
        // from "data". Matches are gathered first and removed after the loop, so the index walk
        // over result is not disturbed.
        boolean showSelf = getIntent().getBooleanExtra("showSelf", true);

        if (!showSelf) {
            String userId = SharedPrefenceUtil.getString("userId", "");
            ArrayList<DoctorModel> deleteDoctors = new ArrayList<>();
            for(int i = 0; i < result.size(); i++) {
                DoctorModel doctorModel = result.get(i);

                if (doctorModel.getDoctorId().equals(userId)) {
                    deleteDoctors.add(doctorModel);
                }
            }

            result.removeAll(deleteDoctors);
        }

        data.putExtra("data", result);

        // "members" is built from choosedMap alone, so it leaves out members brought in through
        // groups and is not filtered by showSelf.
        ArrayList<DoctorModel> members = new ArrayList<>(mValues);
        data.putExtra("members", members);

        if (tvChoose != null) {
            data.putExtra(KEY_CHOOSE_RESULT, tvChoose.getText().toString());
        }

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemChoosed(String tag, int position, DoctorModel doctorModel) {
        choosedMap.put(position, doctorModel);

        updateChooseText();
    }

    @Override
    public void onItemNoChoosed(String tag, int position, DoctorModel doctorModel) {
        if (choosedMap.containsKey(position)) {
            choosedMap.remove(position);
        }

        updateChooseText();
    }

    @Override
    public void onGroupChoosed(int position, GroupModel groupModel) {

        choosedGroupMap.put(position, groupModel);

        updateChooseText();
    }

    @Override
    public void onGroupNotChoosed(int position, GroupModel groupModel) {
        if (choosedGroupMap.containsKey(position)) {
            choosedGroupMap.remove(position);
        }

        updateChooseText();
    }

    /**
     * One chosen group or doctor is shown by name, more than one by count. The group part ends
     * with "、". For example, 2 groups and 3 doctors give "2个组、3个同事".
     */
    private void updateChooseText() {

        if (choosedGroupMap.isEmpty() && choosedMap.isEmpty()) {
            tvChoose.setVisibility(View.GONE);
        } else {
            tvChoose.setVisibility(View.VISIBLE);

            Collection<GroupModel> groupValues = choosedGroupMap.values();
            StringBuilder stringBuilder = new StringBuilder();

            int gSize = groupValues.size();

            if (gSize > 1) {
                stringBuilder.append(gSize + "个组");
                stringBuilder.append("、");
            } else if (gSize == 1) {
                Iterator<GroupModel> it = groupValues.iterator();
                stringBuilder.append(it.next().getName());
                stringBuilder.append("、");
            }

            Collection<DoctorModel> mValues = choosedMap.values();
            int mSize = mValues.size();

            if (mSize > 1) {
                stringBuilder.append(mSize + "个同事");
            } else if (mSize == 1) {
                Iterator<DoctorModel> it = mValues.iterator();
                stringBuilder.append(it.next().getName());
            } else {
                // Reached only after a group part was appended, because the outer branch hides the
                // view when both maps are empty. The builder therefore ends with the separator,
                // and dropping its last character leaves, say, "2个组".
                int len = stringBuilder.length();
                stringBuilder.delete(len - 1, len);
            }

            tvChoose.setText("已选择: " + stringBuilder.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        choosedGroupMap = null;
        groupFragment = null;
    }

    @Override
    public void onNotifyCall(String tag) {
        // A notification from the members fragment is passed on to the group fragment through its
        // getGroups.
        groupFragment.getGroups();
    }
}
