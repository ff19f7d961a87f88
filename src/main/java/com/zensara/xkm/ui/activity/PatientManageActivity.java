/*
 * Hosts the patient management screen: a three-page pager of patient list fragments, a tab row
 * kept in step with it, and a floating action menu that opens other patient workflows. initViews
 * wires the pager, sizes the sliding indicator to a third of the screen width and then calls
 * initActionMenu. The page listener and the tab listener drive each other, so choosing a tab moves
 * the pager and a settled page checks its tab. A mask view is shown while the menu is open and
 * closes it on tap. Each menu button carries its position, which FabClickListener maps to the
 * activity it starts.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.listener.OnCountsCallListener;
import com.zensara.xkm.ui.fragment.DeptPatientsFragment;
import com.zensara.xkm.ui.fragment.MyPatientsFragment;
import com.zensara.xkm.ui.fragment.SubPatientsFragment;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;

import floatingactionbutton.FloatingActionButton;
import floatingactionbutton.FloatingActionMenu;

import retrofit.Call;

import cynodex.com.tools.adapter.CommonFragmentPagerAdapter;

/**
 * 病人管理主界面
 */
public class PatientManageActivity extends XkmBasicTemplateActivity implements View.OnClickListener
        ,OnCountsCallListener {
    private static final String TAG = PatientManageActivity.class.getSimpleName();
    //下方菜单
    private FloatingActionMenu actionMenu;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton rbTab1;
    private View indicator;
    /**
     * Width of the display in pixels, read once in initViews; the indicator is one third of it,
     * and onPageScrolled adds that third as the starting offset of the second tab.
     */
    private int screenWidth;
    /**
     * Add-patient icon, visible only while page 0 is selected.
     */
    private View addView;
    /**
     * Shown only while the action menu is open; a tap on it closes the menu.
     */
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_manage);
        initViews();
    }
    //初始化布局控件
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        addView = findViewById(R.id.iv_add);
        addView.setOnClickListener(this);
        actionMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbTab1 = (RadioButton) radioGroup.findViewById(R.id.rb_tab1);
        indicator = findViewById(R.id.indicator);

        MyPatientsFragment myPatientsFragment = new MyPatientsFragment();
        DeptPatientsFragment deptPatientsFragment = new DeptPatientsFragment();
        SubPatientsFragment subPatientsFragment = new SubPatientsFragment();

        // The fragments are passed in the order that the tab switch and onPageSelected assume for
        // pages 0, 1 and 2.
        CommonFragmentPagerAdapter pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), myPatientsFragment, deptPatientsFragment, subPatientsFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(changeListener);

        DisplayMetrics outMetrics =  new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)indicator.getLayoutParams();
        // One tab width, since three tabs share the screen: for example, 1080 px gives a 360 px
        // indicator.
        params.width = screenWidth/3;
        indicator.setLayoutParams(params);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_tab2 to rb_tab4 map to pages 0 to 2, and rb_tab1 has no case, so checking it
                // does not move the pager. onPageSelected checks these same ids back, and
                // RadioGroup.check does nothing for an id that is already checked, so the two
                // listeners do not loop.
                switch (checkedId) {
                    case R.id.rb_tab2:
                        viewPager.setCurrentItem(0,true);
                        break;
                    case R.id.rb_tab3:
                        viewPager.setCurrentItem(1,true);
                        break;
                    case R.id.rb_tab4:
                        viewPager.setCurrentItem(2,true);
                        break;

                }
            }
        });

        // The caller's "type" extra is used directly as the page index; without it, page 1
        // (DeptPatientsFragment) opens.
        int type = getIntent().getIntExtra("type",1);
        viewPager.setCurrentItem(type);
        initActionMenu();
    }

    //初始化添加按钮
    private void initActionMenu() {
        // Tapping the main button flips the menu between open and closed.
        actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.toggle(true);
            }
        });
        // Keeps the mask's visibility in step with the menu state, whichever way the menu was
        // opened or closed.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    maskView.setVisibility(View.VISIBLE);
                }else {
                    maskView.setVisibility(View.GONE);
                }
            }
        });
        actionMenu.setClosedOnTouchOutside(true);
        // icons and fabIds are parallel arrays indexed by button position. The label array chosen
        // below must have at most seven entries, or the loop indexes past their end.
        int[] icons = {R.drawable.icon_tongzhi,R.drawable.icon_bingchengjilu,R.drawable.icon_bingqinghutong,R.drawable.icon_zixunshezhi,
        R.drawable.icon_luruhuanzhe,R.drawable.icon_banlichuyuan,R.drawable.icon_zhuanchuang};
        int[] fabIds = {R.id.fab_notice,R.id.fab_record,R.id.fab_interflow,R.id.fab_consult,R.id.fab_in,R.id.fab_out,R.id.fab_trun_bed};

        Resources res = getResources();
        int normalColor = res.getColor(R.color.floating_button_normal);
        int pressedColor = res.getColor(R.color.floating_button_pressed);
        int rippleColor = res.getColor(R.color.floating_button_ripple);

        // With nothing stored, type 33 and access 0 fail the check below, so the normal label set
        // is used; only the stored pair 34 and 64 selects the office set.
        int type = SharedPrefenceUtil.getInt("type",33);
        int access = SharedPrefenceUtil.getInt("access",0);

        String[] labels;
        if (type == 34 && access == 64) {
            labels = res.getStringArray(R.array.manage_menu_office);
        }else {
            labels = res.getStringArray(R.array.manage_menu_normal);
        }
        // The label count decides how many buttons are built. A shorter array drops the trailing
        // positions, and position i is also the value FabClickListener switches on.
        for (int i = 0 ; i < labels.length;i++) {

            FloatingActionButton fab = new FloatingActionButton(this);
            fab.setColorNormal(normalColor);
            fab.setColorPressed(pressedColor);
            fab.setColorRipple(rippleColor);
            fab.setImageResource(icons[i]);
            fab.setLabelText(labels[i]);
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setId(fabIds[i]);
            fab.setOnClickListener(new FabClickListener(i));
            actionMenu.addMenuButton(fab);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                startActivity(new Intent(this,AddMyPatientActivity.class));
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.mask:
                if (actionMenu.isOpened()) {
                    actionMenu.close(true);
                }
                break;
        }

    }
    //设置关注病人

    public void onPatientFocus(PatientInfo patient, int position) {
        // Sends a request naming the given patient as the friend, together with the signed-in
        // user's id and department read from preferences; both default to empty strings when
        // unset.
        String friendId = patient.getId();
        FriendVo request = new FriendVo();
        request.setFriendId(friendId);
        String departId = SharedPrefenceUtil.getString("departId","");
        request.setDepartId(departId);
        String userId = SharedPrefenceUtil.getString("userId","");
        request.setId(userId);
        Call<BaseVo> call = getWebService().addMyPatient(request);
        requestNetwork(call, false, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                }
            }
        });
    }

    @Override
    public void onCountCall(String tag, int count) {

    }

    //ViewPager的页面渲染监听
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only pages 0 and 1 move the indicator, because position 1 already covers the last
            // swipe range; on page 2 the margin keeps its last value. The offset is divided by 3
            // so the indicator travels a third as far as the page. On a 1080 px pager, halfway
            // from page 0 to 1 gives offsetPixels 540 and leftMargin 180; halfway from 1 to 2
            // gives 180 + 360 = 540.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            if (position == 0) {
                lp.leftMargin = positionOffsetPixels / 3;
            } else if (position == 1) {
                lp.leftMargin = positionOffsetPixels / 3 + screenWidth / 3;
            }
            indicator.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // Checks the matching tab for the settled page and shows the add icon only on page 0
            // (MyPatientsFragment).
            if (position == 0) {
                radioGroup.check(R.id.rb_tab2);
                addView.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                radioGroup.check(R.id.rb_tab3);
                addView.setVisibility(View.GONE);
            } else if (position == 2) {
                radioGroup.check(R.id.rb_tab4);
                addView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //设置悬浮按钮点击事件
    private class FabClickListener implements View.OnClickListener {
        /**
         * Menu position this button was built with, 0 to 6.
         */
        private int index ;
        private FabClickListener(int index) {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            // The menu is closed first so it is not left open behind the started activity.
            if (actionMenu.isOpened()) {
                actionMenu.close(true);
            }
            Intent intent = new Intent();
            // This index-to-screen mapping must match the order of icons, fabIds and the label
            // arrays; any other index starts nothing.
            switch (index) {
                case 0://病人通知记录管理
                    intent.setClass(PatientManageActivity.this,NotifyPatientListActivity.class);
                    startActivity(intent);
                    break;
                case 1://病历录入
                    intent.setClass(PatientManageActivity.this,MedicalNoteActivity.class);
                    startActivity(intent);
                    break;
                case 2://病情互通-病人选择
                    intent.setClass(PatientManageActivity.this,PatientInfoCommunicationActivity.class);
                    startActivity(intent);
                    break;
                case 3://会诊申请
                    intent.setClass(PatientManageActivity.this,ConsultActivity.class);
                    startActivity(intent);
                    break;
                case 4://入院登记
                    intent.setClass(PatientManageActivity.this,HospitalInActivity.class);
                    startActivity(intent);
                    break;
                case 5://出院登记
                    intent.setClass(PatientManageActivity.this,HospitalOutActivity.class);
                    startActivity(intent);
                    break;
                case 6://转床申请
                    intent.setClass(PatientManageActivity.this,TurnBedActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }
}
