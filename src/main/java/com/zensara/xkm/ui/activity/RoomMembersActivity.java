/*
 * Shows two member pages in a ViewPager, a DeptManagerFragment and a DeptFriendFragment, kept in
 * step with a RadioGroup and a sliding indicator half the screen wide. The add icon's visibility
 * follows the stored "access" value for the current page. Its click opens a member screen or a
 * friend-department screen depending on the checked radio button. A floating action menu is built
 * with labels chosen by the stored "type" value, and each button launches a fixed activity by its
 * position. The fragments call back to update the tab counts and to hide or show the menu while
 * scrolling.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zensara.xkm.R;
import com.zensara.xkm.im.GroupChatNewActivity;
import com.zensara.xkm.listener.OnCountsCallListener;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.ui.fragment.DeptFriendFragment;
import com.zensara.xkm.ui.fragment.DeptManagerFragment;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import floatingactionbutton.FloatingActionButton;
import floatingactionbutton.FloatingActionMenu;

import cynodex.com.tools.adapter.CommonFragmentPagerAdapter;

public class RoomMembersActivity extends XkmBasicTemplateActivity implements
		View.OnClickListener, DeptManagerFragment.InScrollListener,
		OnCountsCallListener {

	private static final String TAG = "RoomMembersActivity";

	private FloatingActionMenu actionMenu;
	private View addView;
	private View maskView;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton rbTab2, rbTab3;
	private View indicator;

	/**
	 * Width of the display in pixels, set in initViews. The indicator is half this wide, and
	 * onPageScrolled uses it to offset the indicator on the second page.
	 */
	private int screenWidth;

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			LogUtil.i(TAG, "onPageSelected: " + position);
			// Keeps the radio button and add-icon permission in step with the page. Positions
			// other than 0 and 1 are ignored.
			if (position == 0) {
				radioGroup.check(R.id.rb_tab2);
				checkAccess(0);
			} else if (position == 1) {
				radioGroup.check(R.id.rb_tab3);
				checkAccess(1);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator
					.getLayoutParams();
			// The indicator moves at half the pager's pixel offset. Example: with screenWidth
			// 1080, dragging halfway from page 0 (540 px) gives leftMargin 270. Resting on page 1
			// gives 0/2 + 540 = 540, the start of the right half.
			if (position == 0) {
				lp.leftMargin = positionOffsetPixels / 2;
			} else if (position == 1) {
				lp.leftMargin = positionOffsetPixels / 2 + screenWidth / 2;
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
		setContentView(R.layout.activity_room_members);

		initViews();
		initActionMenu();
	}

	private void initViews() {

		View titleView = findViewById(R.id.tv_title);
		titleView.setOnClickListener(this);
		View searchView = findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);
		addView = findViewById(R.id.iv_add);
		addView.setOnClickListener(this);

		// Sets the add icon for the first page before the pager exists, so addView must already be
		// assigned here.
		checkAccess(0);

		maskView = findViewById(R.id.mask);
		maskView.setOnClickListener(this);
		actionMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rbTab2 = (RadioButton) radioGroup.findViewById(R.id.rb_tab2);
		rbTab3 = (RadioButton) radioGroup.findViewById(R.id.rb_tab3);
		indicator = findViewById(R.id.indicator);
		// The listener is attached before setCurrentItem below, so opening on page 1 goes through
		// onPageSelected and updates the radio button and access check.
		viewPager.addOnPageChangeListener(changeListener);
		DeptManagerFragment deptManagerFragment = new DeptManagerFragment();
		deptManagerFragment.setInScrollListener(this);
		DeptFriendFragment friendFragment = new DeptFriendFragment();
		friendFragment.setOnCountsCallListener(this);
		viewPager.setAdapter(new CommonFragmentPagerAdapter(
				getSupportFragmentManager(), deptManagerFragment,
				friendFragment));

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		screenWidth = outMetrics.widthPixels;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator
				.getLayoutParams();
		params.width = screenWidth / 2;
		indicator.setLayoutParams(params);

		// The "type" extra chooses the starting page: 0 for members, 1 for friend departments.
		int type = getIntent().getIntExtra("type", 0);
		viewPager.setCurrentItem(type);
		// Radio-to-page direction of the sync. It is registered after the initial setCurrentItem,
		// so that initial move does not pass through it.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				switch (id) {
				case R.id.rb_tab2:
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.rb_tab3:
					viewPager.setCurrentItem(1, true);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Both branches read the same stored "access" int but test different permissions: the group
	 * permission for index 0 and the friend-department permission for any other index. The icon is
	 * hidden when the test fails.
	 */
	private void checkAccess(int index) {
		if (index == 0) {
			int access = SharedPrefenceUtil.getInt("access", 0);
			if (AccessManager.hasAccess(AccessManager.ACCESS_GROUP, access)) {
				addView.setVisibility(View.VISIBLE);
			} else {
				addView.setVisibility(View.GONE);
			}
		} else {
			int access = SharedPrefenceUtil.getInt("access", 0);
			if (AccessManager
					.hasAccess(AccessManager.ACCESS_FRIEND_DEPT, access)) {
				addView.setOnClickListener(this);
				addView.setVisibility(View.VISIBLE);
			} else {
				addView.setVisibility(View.GONE);
			}
		}

	}

	private void initActionMenu() {
		actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionMenu.toggle(true);
			}
		});
		actionMenu
				.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
					@Override
					public void onMenuToggle(boolean isOpened) {
						if (isOpened) {
							maskView.setVisibility(View.VISIBLE);
						} else {
							maskView.setVisibility(View.GONE);
						}
					}
				});
		actionMenu.setClosedOnTouchOutside(true);

		// icons and menuIds are parallel to menuText by index. The loop indexes all three with i,
		// so each label array can use at most eight entries.
		int[] icons = new int[] { R.drawable.icon_shortcut_dynamic,
				R.drawable.icon_shortcut_notic,
				R.drawable.icon_shortcut_approve,
				R.drawable.icon_shortcut_talking,
				R.drawable.icon_shortcut_scheduling,
				R.drawable.icon_shortcut_expect, R.drawable.icon_shortcut_ot,
				R.drawable.icon_jiabanshenhe };

		int[] menuIds = new int[] { R.id.fab_dynamic, R.id.fab_notice,
				R.id.fab_approve, R.id.fab_group_chat, R.id.fab_plan,
				R.id.fab_hopes, R.id.fab_record, R.id.fab_overtime };

		Resources rs = getResources();
		int fabColorNormal = rs.getColor(R.color.floating_button_normal);
		int fabColorPressed = rs.getColor(R.color.floating_button_pressed);
		int fabColorRipple = rs.getColor(R.color.floating_button_ripple);

		// the menu labels depend on the user's role type
		int myType = SharedPrefenceUtil.getInt("type", 33);
		String[] menuText;
		// RegisterDeptActivity stores 31 or 32 under this key. When nothing is stored, the default
		// 33 falls through to the normal list.
		if (myType == 34) {
			menuText = rs.getStringArray(R.array.menu_list_nurse);
		} else if (myType == 32) {
			menuText = rs.getStringArray(R.array.menu_list_nurse_master);
		} else {
			menuText = rs.getStringArray(R.array.menu_list_normal);
		}
		int shadowColor = rs.getColor(R.color.title_shadow);
		for (int i = 0; i < menuText.length; i++) {
			FloatingActionButton fab = new FloatingActionButton(this);
			fab.setColorNormal(fabColorNormal);
			fab.setColorPressed(fabColorPressed);
			fab.setColorRipple(fabColorRipple);
			fab.setImageResource(icons[i]);
			fab.setLabelText(menuText[i]);
			fab.setButtonSize(FloatingActionButton.SIZE_MINI);
			fab.setId(menuIds[i]);
			// The action is bound to the button's position in the arrays, not to its label text.
			fab.setOnClickListener(new FabClickListener(i));
			fab.setShadowColor(shadowColor);
			actionMenu.addMenuButton(fab);
		}
	}

	/**
	 * Maps a menu button's index to the activity it opens, closing the open menu first.
	 */
	private class FabClickListener implements View.OnClickListener {

		private int index;

		public FabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			if (actionMenu.isOpened()) {
				actionMenu.close(true);
			}

			switch (index) {
			case 0:
				startActivity(new Intent(RoomMembersActivity.this,
						LookBoardActivity.class));
				break;
			case 1:
				startActivity(new Intent(RoomMembersActivity.this,
						DeptNoticeActivity.class));
				break;
			case 2:
				startActivity(new Intent(RoomMembersActivity.this,
						ApproveNoticeActivity.class));
				break;
			case 3:
				startActivity(new Intent(RoomMembersActivity.this,
						GroupChatNewActivity.class));
				break;
			case 4: {
				Intent intent = new Intent(RoomMembersActivity.this,
						NurseJobPlanActivity.class);
				startActivity(intent);
				break;
			}
			case 5: {
				Intent intent = new Intent(RoomMembersActivity.this,
						ExpectRecordActivity.class);
				startActivity(intent);
				break;
			}
			// Opens the same screen as index 5, adding the "type" extra 1.
			case 6: {
				Intent intent = new Intent(RoomMembersActivity.this,
						ExpectRecordActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			}
			case 7: {
				Intent intent = new Intent(RoomMembersActivity.this,
						OvertimeManageActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			onBackPressed();
			break;
		case R.id.mask:
			if (actionMenu.isOpened()) {
				actionMenu.close(true);
			}
			break;
		case R.id.iv_add: {
			// Chooses the target from the checked radio button, not the pager position. On the
			// member page, the stored "added" flag selects AddMasterActivity over
			// AddmemberActivity.
			if (radioGroup.getCheckedRadioButtonId() == R.id.rb_tab2) {
				Intent intent = new Intent();
				intent.putExtra("from", RoomMembersActivity.class.getName());
				if (SharedPrefenceUtil.getBoolean("added", false)) {
					intent.setClass(this, AddMasterActivity.class);
				} else {
					intent.setClass(this, AddmemberActivity.class);
				}
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, AddFriendDeptActivity.class);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void handleHttpError(Throwable t) {
		super.handleHttpError(t);
	}

	/**
	 * Called by the fragments with who set to "dept" or "friend"; any other value is ignored. The
	 * count is coloured from just after "(" up to, but not including, the final ")". Example:
	 * count 12 on the "dept" label gives indexOf("(") + 1 = 5 and length 8, so the span covers
	 * "12".
	 */
	@Override
	public void onCountCall(String who, int count) {
		int red = Color.parseColor("#F1730D");
		if (who.equals("dept")) {
			String txt = "科室成员(" + count + ")";
			int index = txt.indexOf("(") + 1;

			SpannableString str = new SpannableString(txt);
			ForegroundColorSpan span = new ForegroundColorSpan(red);
			str.setSpan(span, index, txt.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rbTab2.setText(str);
		} else if (who.equals("friend")) {
			String txt = "友好科室(" + count + ")";
			int index = txt.indexOf("(") + 1;

			SpannableString str = new SpannableString(txt);
			ForegroundColorSpan span = new ForegroundColorSpan(red);
			str.setSpan(span, index, txt.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rbTab3.setText(str);
		}
	}

	@Override
	public void inScroll() {
		LogUtil.i(TAG, "inScroll ");
		actionMenu.setVisibility(View.GONE);
	}

	@Override
	public void outScroll() {
		LogUtil.i(TAG, "outScroll ");
		actionMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void scrollBottom() {
		LogUtil.i(TAG, "scrollBottom ");
		actionMenu.setVisibility(View.GONE);
	}

	@Override
	public void onDBLoaded() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
