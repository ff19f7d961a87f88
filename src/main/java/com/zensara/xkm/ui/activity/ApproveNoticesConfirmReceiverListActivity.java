/*
 * Shows who has and has not approved a notice, as two swipeable pages in a ViewPager with a
 * matching pair of radio tabs and a sliding indicator bar. initData reads the receiver list,
 * notice type and notice id from the launching Intent, and initViews then counts the list into
 * unconfirmed and confirmed totals for the tab labels. Both pages are DeptNoticesJoinerFragment
 * instances given the same list with different mode numbers. Tab clicks, radio checks and page
 * swipes all keep the page, the checked tab and the indicator in step. For PATIENT notices, a
 * right title-bar reminder is shown only on the first page while someone is still unconfirmed, and
 * tapping it asks the server to remind the unconfirmed receivers.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.fragment.DeptNoticesJoinerFragment;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NotifyUnConfirmPatientVo;
import com.zensara.xkm.vo.SureVo;

import java.util.List;

import retrofit.Call;

/**
 * 公告已确认和未确认人员
 */
public class ApproveNoticesConfirmReceiverListActivity extends XkmBasicTemplateActivity2 {
    private static final String TAG = ApproveNoticesConfirmReceiverListActivity.class.getSimpleName();
    private RadioGroup radioGroup;
    private RadioButton rbTab1, rbTab2;
    private View indicator;
    private ViewPager viewPager;
    /**
     * Display width in pixels, read in initViews; it sizes the indicator to half the screen and
     * gives the indicator's offset on the second page.
     */
    private int screentWidth;
    private List<SureVo> noticesJoiner;
    private String dataType;
    /**
     * Both counters are filled once from noticesJoiner in initViews; unConfirmNum also decides
     * whether the reminder may appear.
     */
    private int confirmNum = 0;
    private int unConfirmNum = 0;
    private String noticeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_depart_notices_confirm_peaple_list);
        // initData must run first because initViews loops over noticesJoiner; if the "data" extra
        // is missing the list is null and the loop throws NullPointerException.
        initData();
        initViews();

    }

    private void initViews() {
        setNavBarTitle("查看审批人");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(changeListener);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbTab1 = (RadioButton) radioGroup.findViewById(R.id.rb_tab1);
        rbTab2 = (RadioButton) radioGroup.findViewById(R.id.rb_tab2);
        // Example: five receivers, three with isSure true, label the first tab "(2)" and the
        // second "(3)".
        for (SureVo sureVo : noticesJoiner) {
            if (sureVo.isSure()) {
                confirmNum++;
            } else {
                unConfirmNum++;
            }
        }
        rbTab1.setText("未审批人(" + unConfirmNum + ")");
        rbTab2.setText("已审批人(" + confirmNum + ")");
        rbTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0, true);
                    // The reminder applies only to PATIENT notices on the first page with at least
                    // one unconfirmed receiver; the second tab always hides it for PATIENT
                    // notices.
                    if (dataType != null && dataType.equals(NoticeType.PATIENT.toString()) && unConfirmNum != 0) {
                        rightNavTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        rbTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1, true);
                    if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
                        rightNavTv.setVisibility(View.GONE);
                    }
                }
            }
        });
        indicator = findViewById(R.id.indicator);
        // Page 0 gets mode 2 and page 1 gets mode 1, and both share one list reference; which
        // receivers each page shows is decided inside the fragment.
        DeptNoticesJoinerFragment deptManagerFragment1 = new DeptNoticesJoinerFragment();
        deptManagerFragment1.setNoticesJoiner(noticesJoiner, 2);
        DeptNoticesJoinerFragment deptManagerFragment2 = new DeptNoticesJoinerFragment();
        deptManagerFragment2.setNoticesJoiner(noticesJoiner, 1);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), deptManagerFragment1, deptManagerFragment2));
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screentWidth = outMetrics.widthPixels;
        // The cast requires the indicator's parent to be a FrameLayout, otherwise it throws
        // ClassCastException; half the width matches the two tabs.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        params.width = screentWidth / 2;
        indicator.setLayoutParams(params);
        viewPager.setCurrentItem(0);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab1:
                        viewPager.setCurrentItem(0, true);
                        // Same rule as the tab click handlers, so a check made from a swipe and
                        // one made from a click show the same button state.
                        if (dataType != null && dataType.equals(NoticeType.PATIENT.toString()) && unConfirmNum != 0) {
                            rightNavTv.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rb_tab2:
                        viewPager.setCurrentItem(1, true);
                        if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
                            rightNavTv.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        // The reminder label is only set here, when the screen opens on page 0 with unconfirmed
        // PATIENT receivers; later handlers only change its visibility.
        if (dataType != null && dataType.equals(NoticeType.PATIENT.toString()) && (viewPager.getCurrentItem() == 0) && unConfirmNum != 0) {
            super.setRightNavBarText("提醒");
        }

    }


    private void initData() {
        // Unchecked cast of the Serializable extra; "type" is compared with NoticeType.PATIENT's
        // string form and "noticeId" is sent with the reminder request.
        noticesJoiner = (List<SureVo>) getIntent().getSerializableExtra("data");
        dataType = getIntent().getStringExtra("type");
        noticeId = getIntent().getStringExtra("noticeId");
    }

    /**
     * Serves a fixed array of fragments by page index; the page count is simply how many were
     * passed in, two here.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        public MyPagerAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments[arg0];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }


    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        //当页面被选中的时候回调此函数
        @Override
        public void onPageSelected(int position) {
            // Checking a tab here also fires the radio group listener, so swiping and tapping end
            // in the same state.
            if (position == 0) {
                rbTab1.setChecked(true);
            } else if (position == 1) {
                rbTab2.setChecked(true);
            }
        }

        //当页面滑动过程中回调此函数
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            LogUtil.i(TAG, "onPageScrolled: "+positionOffset+", "+positionOffsetPixels);
            if(position == 0) {
                // The margin tracks the swipe at half speed, because the bar moves half a screen
                // while the page moves a full screen. Example on a 1080 px screen: halfway from
                // page 0 gives offset 540 and a margin of 270.
                lp.leftMargin  = positionOffsetPixels / 2 ;
                if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
                    if (unConfirmNum != 0) rightNavTv.setVisibility(View.VISIBLE);
                }
            }else if(position == 1){
                // Page 1 is the last page, so the offset here is normally 0 and the bar rests at
                // screentWidth/2, for example 540 on a 1080 px screen.
                lp.leftMargin  = positionOffsetPixels/2 + screentWidth/2 ;
                if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())){
                    rightNavTv.setVisibility(View.GONE);
                }
            }
            indicator.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleRightNavClick() {
        // The request carries only the notice id. A response message of "1" counts as success; any
        // other message is shown to the user as it stands.
        NotifyUnConfirmPatientVo notifyUnConfirmPatientVo= new NotifyUnConfirmPatientVo();
        notifyUnConfirmPatientVo.setId(noticeId);
        Call<BaseVo> confirmNoticesVoCall = getWebService().notifyUnConfirmPatient(notifyUnConfirmPatientVo);
        requestNetwork(confirmNoticesVoCall, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if (body.getResponseMsg().equals("1")) {
                    ToastUtils.toast(ApproveNoticesConfirmReceiverListActivity.this, "已经提醒,请稍后");
                } else {
                    ToastUtils.toast(ApproveNoticesConfirmReceiverListActivity.this, body.getResponseMsg());
                }
            }
        });

    }

}
