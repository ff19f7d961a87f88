/*
 * Lists a notice's recipients on two swipeable tabs: unconfirmed on page 0 and confirmed on page
 * 1. Both tabs are built from the SureVo list passed in the "data" extra. The "type" extra
 * switches between patient and colleague wording. For patients it also enables a right-nav
 * reminder button, which sends notifyUnConfirmPatient for the "noticeId" extra. The button appears
 * only on page 0 while unconfirmed patients remain. Radio buttons, ViewPager and a sliding
 * indicator are kept in step: tab clicks and checks move the pager, page selection checks the
 * matching radio, and scroll offsets move the indicator.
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

public class DeptNoticesConfirmReceiverListActivity extends XkmBasicTemplateActivity2 {

	private static final String TAG = DeptNoticesConfirmReceiverListActivity.class.getSimpleName();

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton rbTab1, rbTab2;
	private View indicator;
	/**
	 * One list shared by both fragments; only the int passed to each fragment differs.
	 */
	private List<SureVo> noticesJoiner;
	private String dataType;
	private String noticeId;

	/**
	 * Counted once in initViews from noticesJoiner. unConfirmNum also decides whether the reminder
	 * button may show.
	 */
	private int confirmNum = 0;
	private int unConfirmNum = 0;
	/**
	 * Set in initViews before the final setCurrentItem, so the indicator offset math in
	 * onPageScrolled has a real width.
	 */
	private int screentWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = true;
		setContentView(R.layout.activity_depart_notices_confirm_peaple_list);

		initData();
		initViews();
	}

	private void initViews() {

		if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
			setNavBarTitle("接收患者");
		} else {
			setNavBarTitle("接收同事");
		}

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The page listener is attached before the adapter is set, so the initial selection also
		// passes through it.
		viewPager.addOnPageChangeListener(changeListener);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rbTab1 = (RadioButton) radioGroup.findViewById(R.id.rb_tab1);
		rbTab2 = (RadioButton) radioGroup.findViewById(R.id.rb_tab2);

		// Example: five entries with two marked sure gives unConfirmNum 3 and confirmNum 2, shown
		// as the counts in the tab labels.
		for (SureVo sureVo : noticesJoiner) {

			if (sureVo.isSure()) {
				confirmNum = confirmNum + 1;
			} else {
				unConfirmNum = unConfirmNum + 1;
			}
		}

		if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
			rbTab1.setText("未确认(" + unConfirmNum + ")");
			rbTab2.setText("已确认(" + confirmNum + ")");
		} else {
			rbTab1.setText("未读(" + unConfirmNum + ")");
			rbTab2.setText("已读(" + confirmNum + ")");
		}

		rbTab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					viewPager.setCurrentItem(0, true);
					if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
						// The reminder button reappears on the unconfirmed tab only when someone
						// is still unconfirmed.
						if (unConfirmNum != 0) {
							rightNavTv.setVisibility(View.VISIBLE);
						}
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

		DeptNoticesJoinerFragment deptManagerFragment1 = new DeptNoticesJoinerFragment();
		// Page 0 (the unconfirmed tab) gets 2 and page 1 gets 1; the same list object goes to
		// both.
		deptManagerFragment1.setNoticesJoiner(noticesJoiner, 2);
		DeptNoticesJoinerFragment deptManagerFragment2 = new DeptNoticesJoinerFragment();
		deptManagerFragment2.setNoticesJoiner(noticesJoiner, 1);

		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), deptManagerFragment1, deptManagerFragment2));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screentWidth = metrics.widthPixels;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		// The indicator spans one tab, half the screen; on a 1080-pixel-wide screen it is 540
		// pixels.
		params.width = screentWidth / 2;
		indicator.setLayoutParams(params);

		viewPager.setCurrentItem(0);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				// Checking a radio, whether by tap or by onPageSelected, moves the pager and
				// updates the reminder button like the click handlers do.
				case R.id.rb_tab2:
					viewPager.setCurrentItem(1, true);
					if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
						rightNavTv.setVisibility(View.GONE);
					}
					break;
				case R.id.rb_tab1:
					viewPager.setCurrentItem(0, true);
					if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
						if (unConfirmNum != 0) {
							rightNavTv.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}

			}
		});

		// The reminder text is set only for patient notices, with page 0 current and at least one
		// unconfirmed recipient; otherwise the right nav keeps its default state.
		if (dataType != null && dataType.equals(NoticeType.PATIENT.toString()) && viewPager.getCurrentItem() == 0
				&& unConfirmNum != 0) {
			super.setRightNavBarText("提醒");
			rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
		}

	}

	private void initData() {
		// Unchecked cast: the extra is assumed to be a List of SureVo, as DeptNoticeDetailActivity
		// supplies it.
		noticesJoiner = (List<SureVo>) getIntent().getSerializableExtra("data");
		dataType = getIntent().getStringExtra("type");
		noticeId = getIntent().getStringExtra("noticeId");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleRightNavClick() {
		// Sends only the notice id. A response message of "1" shows a fixed reminder-sent toast;
		// anything else is shown as the toast text.
		NotifyUnConfirmPatientVo notifyUnConfirmPatientVo = new NotifyUnConfirmPatientVo();
		notifyUnConfirmPatientVo.setId(noticeId);
		Call<BaseVo> confirmNoticesVoCall = getWebService().notifyUnConfirmPatient(notifyUnConfirmPatientVo);
		requestNetwork(confirmNoticesVoCall, true, new NetResponseListener<BaseVo>() {

			@Override
			public void onResponse(BaseVo body) {
				if (body.getResponseMsg().equals("1")) {
					ToastUtils.toast(DeptNoticesConfirmReceiverListActivity.this, "已经提醒,请稍后");
				} else {
					ToastUtils.toast(DeptNoticesConfirmReceiverListActivity.this, body.getResponseMsg());
				}
			}

		});
	}

	/**
	 * Serves a fixed array of fragments; the page position indexes the array directly, so the
	 * count equals the number passed in (two here).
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

		@Override
		public void onPageSelected(int position) {
			// Keeps the radio group in step when the user swipes instead of tapping a tab.
			if (position == 0) {
				rbTab1.setChecked(true);
			} else if (position == 1) {
				rbTab2.setChecked(true);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
			LogUtil.i(TAG, "onPageScrolled: " + positionOffset + ", " + positionOffsetPixels);
			if (position == 0) {
				// positionOffsetPixels is how far the pager has scrolled past the page; halving it
				// matches the half-width indicator. On a 1080-pixel screen, a swipe halfway from
				// page 0 gives offset 540 and margin 270.
				lp.leftMargin = positionOffsetPixels / 2;
				if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
					if (unConfirmNum != 0) {
						rightNavTv.setVisibility(View.VISIBLE);
					}
				}
			} else if (position == 1) {
				// On page 1 the indicator starts half a screen in, e.g. 540 plus half of any
				// further offset.
				lp.leftMargin = positionOffsetPixels / 2 + screentWidth / 2;
				if (dataType != null && dataType.equals(NoticeType.PATIENT.toString())) {
					// Patients' reminder button is hidden whenever page 1 is in view, and shown
					// again on page 0 only if unConfirmNum is non-zero.
					rightNavTv.setVisibility(View.GONE);
				}
			}
			indicator.setLayoutParams(lp);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

}
