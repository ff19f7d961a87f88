/*
 * Shows two fragment pages in a ViewPager and keeps them in step with a two-button RadioGroup and
 * a sliding indicator bar. Checking a button moves the pager, and selecting a page checks the
 * matching button, so either control drives the other. onPageScrolled moves the indicator's left
 * margin as the pages scroll. onCreate wires the views, sizes the indicator to half the screen
 * width and installs MedicalNoteFragment at position 0 and SubMediNoteFragment at position 1; the
 * header icons go back, open MedicalSearchActivity or open CpnChoosePatientsActivity.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.zensara.xkm.R;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.ui.fragment.MedicalNoteFragment;
import com.zensara.xkm.ui.fragment.SubMediNoteFragment;
import com.zensara.xkm.util.LogUtil;

import cynodex.com.tools.adapter.CommonFragmentPagerAdapter;

/**
 * 病历本
 */
public class MedicalNoteActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private static final String TAG = "MedicalNoteActivity";
    private RadioGroup radioGroup;
    private View indicator;
    /**
     * Display width in pixels, read once in onCreate; it sets the indicator width and the base
     * offset of page 1 in onPageScrolled.
     */
    private int screenWidth;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_note);

        viewPager = ((ViewPager) findViewById(R.id.view_pager));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.i(TAG, "onCheckedChanged");
                // Button ids map to page indexes 0 and 1, and other ids are ignored. The page
                // change then calls radioGroup.check with the id that is already checked, which
                // RadioGroup does not report again, so the two listeners do not keep calling each
                // other.
                switch (checkedId) {
                    case R.id.rb_tab1:
                        viewPager.setCurrentItem(0, true);
                        break;
                    case R.id.rb_tab2:
                        viewPager.setCurrentItem(1, true);
                        break;
                }
            }
        });

        indicator = findViewById(R.id.indicator);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        // The indicator covers one of the two tabs: on a 1080 px wide display it is 540 px wide.
        params.width = screenWidth / 2;
        indicator.setLayoutParams(params);

        // With only two pages, a limit of 1 keeps both fragments created while the other one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(changeListener);

        MedicalNoteFragment noteFragment = new MedicalNoteFragment();
        SubMediNoteFragment subNoteFragment = new SubMediNoteFragment();

        CommonFragmentPagerAdapter pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(),
                noteFragment, subNoteFragment);
        viewPager.setAdapter(pagerAdapter);

        GuidanceShowManager showManager = GuidanceShowManager.getInstance(this);
        boolean value = showManager.getBoolean("note", true);
        // The flag defaults to true and is saved as false before GuidanceActivity starts with type
        // 6, so the guidance is launched only while the stored value is still true.
        if (value) {
            showManager.saveBoolen("note", false);
            Intent intent = new Intent(this, GuidanceActivity.class);
            intent.putExtra("type", 6);
            startActivity(intent);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            LogUtil.i(TAG, "onPageSelected: " + position);
            if (position == 0) {
                radioGroup.check(R.id.rb_tab1);
            } else if (position == 1) {
                radioGroup.check(R.id.rb_tab2);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator
                    .getLayoutParams();
            // positionOffsetPixels is how far the pager has moved past the page at position, and
            // halving it maps a full swipe onto the half-width indicator track. With a pager as
            // wide as a 1080 px display, half a swipe from page 0 (540 px) gives a margin of 270,
            // and page 1 starts at 540.
            if (position == 0) {
                lp.leftMargin = positionOffsetPixels / 2;
            }
            if (position == 1) {
                lp.leftMargin = positionOffsetPixels / 2 + screenWidth / 2;
            }
            indicator.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.i(TAG, "onPageScrollStateChanged:" + "state: " + state + ", 0, 1, 2");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_search:
                Intent intent = new Intent(this, MedicalSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_menu:
                Intent intentAdd = new Intent(this, CpnChoosePatientsActivity.class);
                // Opens the patient chooser with selection type 1 and the note flag set.
                intentAdd.putExtra("CHOOSE_PATIENT_SELECTION_TYPE", 1);
                intentAdd.putExtra("note", true);
                startActivity(intentAdd);
                break;
        }
    }
}
