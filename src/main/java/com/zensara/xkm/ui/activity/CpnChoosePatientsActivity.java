/*
 * Lets the user choose patients from two lists, the user's own and the department's, shown as two
 * swipeable pages with matching radio tabs. Each page is a fragment that gets the selection type
 * and patient list from the intent along with a reference to the other fragment. A page change
 * checks the matching tab, and checking a tab scrolls to its page. While the pager scrolls, an
 * indicator bar half the screen wide slides under the tabs. Confirming either opens a new medical
 * note for one checked patient, when the "note" extra is true, or returns both lists under the
 * same keys they were read from.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.fragment.ChooseDeptPatientsFragment;
import com.zensara.xkm.ui.fragment.ChooseMyPatientsFragment;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;

import java.io.Serializable;
import java.util.List;

import cynodex.com.tools.adapter.CommonFragmentPagerAdapter;

public class CpnChoosePatientsActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private static final String TAG = CpnChoosePatientsActivity.class.getSimpleName();
    private TextView navBackTv;
    private ImageView ivSearch;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton rbTab2, rbTab3;
    private LinearLayout confirmBtn;

    /**
     * Its left margin is rewritten on every scroll step to slide it under the active tab.
     */
    private View indicator;

    private ChooseMyPatientsFragment chooseMyPatientFragment;
    private ChooseDeptPatientsFragment chooseDeptPatientsFragment;

    /**
     * Screen width in pixels, read once in onCreate and used for the indicator's width and offset.
     */
    private int screentWidth;

    /**
     * Keeps tabs, pager and indicator in step: page selection checks the matching radio button and
     * scrolling moves the bar.
     */
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            LogUtil.i(TAG, "onPageSelected: " + position);
            if (position == 0) {
                radioGroup.check(R.id.rb_tab2);
            } else if (position == 1) {
                radioGroup.check(R.id.rb_tab3);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            if (position == 0) {
                // The bar is half the screen wide, so it moves half as far as the page: on a 1080
                // px screen, halfway from page 0 (offset 540) puts it at 270, and a full swipe
                // puts it at 540, under the second tab.
                lp.leftMargin = positionOffsetPixels / 2;
            } else if (position == 1) {
                // On page 1 the base offset is half the screen, so a settled second page (offset
                // 0) leaves the bar at 540 on a 1080 px screen.
                lp.leftMargin = positionOffsetPixels / 2 + screentWidth / 2;
            }
            indicator.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_patients_cmp);

        navBackTv = (TextView) findViewById(R.id.nav_back_tv);
        navBackTv.setOnClickListener(this);

        ivSearch = (ImageView) findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rbTab2 = (RadioButton) radioGroup.findViewById(R.id.rb_tab2);
        rbTab3 = (RadioButton) radioGroup.findViewById(R.id.rb_tab3);
        indicator = findViewById(R.id.indicator);

        viewPager.addOnPageChangeListener(changeListener);

        // Defaults to 2 when the caller sends no selection type; both fragments receive the same
        // value.
        int selectionType = getIntent().getIntExtra("CHOOSE_PATIENT_SELECTION_TYPE", 2);

        // The casts trust the caller to have put a List of PatientInfo under each key; a missing
        // key yields null and that fragment keeps its own list.
        @SuppressWarnings("unchecked")
        List<PatientInfo> myPatientModelList = (List<PatientInfo>) getIntent().getSerializableExtra("mypatient");
        @SuppressWarnings("unchecked")
        List<PatientInfo> patientModelList = (List<PatientInfo>) getIntent().getSerializableExtra("dptpatient");

        chooseMyPatientFragment = new ChooseMyPatientsFragment();
        chooseDeptPatientsFragment = new ChooseDeptPatientsFragment();

        chooseMyPatientFragment.setSelectionType(selectionType);
        // Each fragment gets a reference to the other before both are handed to the pager.
        chooseMyPatientFragment.setChooseDeptPatientsFragment(chooseDeptPatientsFragment);
        if (myPatientModelList != null)
            chooseMyPatientFragment.setPatientInfoList(myPatientModelList);

        chooseDeptPatientsFragment.setSelectionType(selectionType);
        chooseDeptPatientsFragment.setChooseMyPatientsFragment(chooseMyPatientFragment);
        if (patientModelList != null)
            chooseDeptPatientsFragment.setPatientInfoList(patientModelList);

        // Page order decides the mapping used everywhere else: index 0 is the my-patients fragment
        // (rb_tab2), index 1 the department fragment (rb_tab3).
        viewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(), chooseMyPatientFragment, chooseDeptPatientsFragment));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screentWidth = outMetrics.widthPixels;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        // Two tabs, so the indicator covers half the screen width.
        params.width = screentWidth / 2;
        indicator.setLayoutParams(params);

        viewPager.setCurrentItem(0);

        // Tab clicks scroll the pager with animation, which in turn drives the indicator through
        // changeListener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab2:
                        viewPager.setCurrentItem(0, true);
                        break;
                    case R.id.rb_tab3:
                        viewPager.setCurrentItem(1, true);
                        break;
                }
            }
        });

        confirmBtn = (LinearLayout) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_tv:
                onBackPressed();
                break;
            case R.id.iv_search:
                // Started without asking for a result, so nothing picked there comes back to this
                // screen.
                Intent searchActivity = new Intent(CpnChoosePatientsActivity.this, CpnSearchPatientsActivity.class);
                startActivity(searchActivity);
                break;
            case R.id.confirm_btn:
                boolean createNote = getIntent().getBooleanExtra("note", false);
                if (createNote) {
                    // The department fragment's checked patient wins when both have one; otherwise
                    // the my-patients fragment's is used.
                    PatientInfo dePt = chooseMyPatientFragment.getCurrentCheckedPatientModel();
                    PatientInfo myPt = chooseDeptPatientsFragment.getCurrentCheckedPatientModel();
                    // Neither fragment has a checked patient, so only a toast is shown and the
                    // screen stays open.
                    if (myPt == null && dePt == null) {
                        ToastUtils.toast(this, "请选择一个患者...");
                        return;
                    }
                    String id;
                    if (myPt == null) {
                        id = dePt.getId();
                    } else {
                        id = myPt.getId();
                    }
                    LogUtil.i(TAG, "patient: " + id + ", my: " + myPt + ",dept; " + dePt);
                    Intent intent = new Intent(CpnChoosePatientsActivity.this, NewMedicalNoteActivity.class);
                    intent.putExtra("patient", id);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    List<PatientInfo> myPatientModelList = chooseMyPatientFragment.getChooseMyPatientAdapter().getPatientModels();
                    List<PatientInfo> patientModelList = chooseDeptPatientsFragment.getChooseDptPatientAdapter().getPatientModels();
                    // The casts need the adapters' lists to be Serializable implementations such
                    // as ArrayList, or putExtra fails at runtime.
                    intent.putExtra("mypatient", (Serializable) myPatientModelList);
                    intent.putExtra("dptpatient", (Serializable) patientModelList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the fragment references so this activity no longer holds them after destruction.
        chooseDeptPatientsFragment = null;
        chooseMyPatientFragment = null;
    }
}
