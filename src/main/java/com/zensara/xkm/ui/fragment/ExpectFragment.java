/*
 * Shows a month grid of dates for entering expected plans; horizontal swipes on the grid shift a
 * month offset relative to the current month and reload both the local date list and the server's
 * plans for that month. On attach it asks the server for the department's committed flag and start
 * time, and hands them to the adapter if one exists. On activity creation it builds the adapter,
 * sizes its cells from screen metrics and fetches plans. Tapping a clickable date opens an editor
 * activity whose returned strings update that cell. Only the newest plan request takes effect,
 * because earlier calls are cancelled and their callbacks ignored.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ExpectGVAdapter;
import com.zensara.xkm.db.model.ExpectPlanModel;
import com.zensara.xkm.entity.CynodexToast;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.PlanItemActivity;
import cynodex.com.tools.helper.DirectionTouchListener;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.CommitStateVo;
import com.zensara.xkm.vo.ExpectPlanVo;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.listener.DialogController;

public class ExpectFragment extends Fragment implements DirectionTouchListener.OnDirctionListener {
	private static final String TAG = ExpectFragment.class.getSimpleName();
	private GridView gridView;
	private ExpectGVAdapter expectGVAdapter;
	private Call<ExpectPlanVo> mainCall;
	private String userId;
	/**
	 * Zero is the current month; each LEFT swipe subtracts one and each RIGHT swipe adds one, so
	 * two left swipes give -2.
	 */
	private int monthOffset;// 月份偏移量
	/**
	 * Remembered so onActivityResult knows which cell to update when the editor returns.
	 */
	private int clickPosition;// 点击的item的position
	private WebService webService;
	private CynodexToast cynodexToast;
	private OnExpectMonthChangeListenr onMonthChangeListenr;
	private DialogController dialogController;// 加载对话框的控制器
	private OnFragmentInteractionListener mListener;

	/**
	 * Stored from the start-time response in onAttach and forwarded to the adapter when it already
	 * exists.
	 */
	private boolean committed;

	/** 设置月份变化监听器 */
	public void setOnExpectMonthChangeListenr(
			OnExpectMonthChangeListenr onExpectMonthChangeListenr) {
		this.onMonthChangeListenr = onExpectMonthChangeListenr;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expect, container, false);
		gridView = (GridView) view.findViewById(R.id.gv_dates);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement both OnFragmentInteractionListener and
		// DialogController, or these casts throw ClassCastException at attach.
		mListener = (OnFragmentInteractionListener) activity;

		if (webService == null) {
			webService = RestService.getInstance().getCommonService(
					getActivity(), WebService.class);
		}
		dialogController = (DialogController) activity;

		String departId = SharedPrefenceUtil.getString("departId", "");
		// Sent at attach time, before onActivityCreated builds the adapter, so the start time
		// reaches the adapter only if the adapter exists when the response arrives.
		Call<CommitStateVo> call = webService.getExpectPlanStartTime(departId);
		call.enqueue(new Callback<CommitStateVo>() {
			@Override
			public void onResponse(Response<CommitStateVo> response,
					Retrofit retrofit) {
				LogUtil.i(TAG, "retrofit code: " + response.code()
						+ ", message: " + response.message());

				CommitStateVo body = response.body();
				// A response counts as success only with HTTP 200 and a response message of "1".
				if (response.code() == HttpURLConnection.HTTP_OK
						&& body.getResponseMsg().equals("1")) {
					committed = body.isAdd();
					if(expectGVAdapter != null){
						expectGVAdapter.setCommitted(committed);
						expectGVAdapter.setStartTime(body.getDate());
					}

					LogUtil.i(
							TAG,
							"startTime: " + body.getDate());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				ToastUtils.toast(getActivity(), "网络出错了...");
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling and nulling mainCall makes any late callback fail the call != mainCall check
		// and return.
		if (mainCall != null) {
			mainCall.cancel();
			mainCall = null;
		}
		dialogController = null;
		webService = null;
		mListener = null;
		expectGVAdapter = null;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化当月日期的数据列表
		List<ExpectPlanModel> planModels = ExpectDatesUtils
				.getExpectDates(monthOffset);
		// The adapter is created here, so methods that use it assume onActivityCreated has run.
		expectGVAdapter = new ExpectGVAdapter(getActivity(), planModels);
		gridView.setAdapter(expectGVAdapter);

		// The listener classifies swipes on the grid and reports them to onDirect.
		DirectionTouchListener touchListener = new DirectionTouchListener(
				getActivity());
		touchListener.setOnDirctionListener(this);
		gridView.setOnTouchListener(touchListener);

		// 计算itemSize
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Resources resources = getResources();
						int screenH = resources.getDisplayMetrics().heightPixels;
						int weekH = resources
								.getDimensionPixelSize(R.dimen.expect_week_text_height);
						int tabH = resources
								.getDimensionPixelSize(R.dimen.tab_height);
						int navH = resources
								.getDimensionPixelSize(R.dimen.nav_base_height);
						int dividerH = resources
								.getDimensionPixelSize(R.dimen.expect_divider);

						// The top of the visible window frame gives the status bar height.
						Rect frame = new Rect();
						getActivity().getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						int statusH = frame.top;

						// The grid gets the screen height minus the week header, tab, nav and
						// status bars and six dividers. For example, with 1920 - 60 - 150 - 144 -
						// 75 - 6*2, that is 1479, and 1479 / 6 rows gives an item size of 246
						// after integer division.
						int gridViewH = screenH - weekH - tabH - navH - statusH
								- 6 * dividerH;

						int itemSize = (gridViewH) / 6;
						expectGVAdapter.setItemSize(itemSize);

						// The listener removes itself after the first layout so the size is
						// computed once; the old method name is used below API 16, where
						// removeOnGlobalLayoutListener does not exist.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							gridView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						else
							gridView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
					}
				});

		// 注册GridItem点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ExpectPlanModel item = (ExpectPlanModel) expectGVAdapter
						.getItem(position);

				if (item.isClickable()) {
					clickPosition = position;
					Intent intent = new Intent(getActivity(),
							PlanItemActivity.class);
					intent.putExtra("time", item.getTimeInMillis());
					// Request code 22 is matched in onActivityResult to apply the edited plan.
					startActivityForResult(intent, 22);
				} else {
					if (cynodexToast == null) {
						cynodexToast = new CynodexToast(getActivity());
					}
					cynodexToast.toast("请选择黑色字体的日期");
				}
			}
		});

		getNetDatas();

		// 显示引导
		GuidanceShowManager manager = GuidanceShowManager
				.getInstance(getActivity());
		// The flag defaults to true and is set to false before launching, so the guide opens only
		// the first time.
		boolean show = manager.getBoolean("expect", true);
		if (show) {
			manager.saveBoolen("expect", false);
			Intent intent = new Intent(getActivity(), GuidanceActivity.class);
			intent.putExtra("type", 5);
			startActivity(intent);
		}
	}

	/** 服务器获取当月的期望计划 */
	private void getNetDatas() {

		// Both are created lazily because onDetach nulls webService; userId is read from
		// preferences once and then kept.
		if (webService == null) {
			webService = RestService.getInstance().getCommonService(
					getActivity(), WebService.class);
		}
		if (userId == null) {
			userId = SharedPrefenceUtil.getString("userId", null);
		}

		if (dialogController != null) {
			dialogController.showLoadingDialog();
		}

		String time = ExpectDatesUtils.getNetTimeString(monthOffset);
		if (mainCall != null) {
			mainCall.cancel();
		}
		// The local final call lets each callback compare itself with mainCall. A swipe before the
		// response replaces mainCall, so the older callback returns without touching the dialog,
		// and the newer call's callback dismisses it.
		final Call<ExpectPlanVo> call = webService.getPersonalExpectPlansByTime(userId, time);
		mainCall = call;
		mainCall.enqueue(new Callback<ExpectPlanVo>() {

			@Override
			public void onResponse(Response<ExpectPlanVo> response,
					Retrofit retrofit) {
				if (call != mainCall)
					return;
				if (dialogController != null)
					dialogController.dimissLoadingDialog();

				ExpectPlanVo body = response.body();
				// Server plans are merged into the current month's cells only on the same HTTP 200
				// and "1" success rule.
				if (response.code() == HttpURLConnection.HTTP_OK
						&& body.getResponseMsg().equals("1")) {
					if (expectGVAdapter != null) {
						expectGVAdapter.setNetList(body.getHopes());
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				if (call != mainCall)
					return;
				if (dialogController != null)
					dialogController.dimissLoadingDialog();
			}
		});
	}

	/** 获取需要保留的期望计划列表 */
	public List<ExpectPlanModel> getRetainList() {
		// Returns null before onActivityCreated or after onDetach.
		return expectGVAdapter != null ? expectGVAdapter.getRetainList() : null;
	}

	@Override
	public void onDirect(DirectionTouchListener.Direction direction) {
		// 更新月份
		switch (direction) {
		case LEFT:
			monthOffset--;
			break;
		case RIGHT:
			monthOffset++;
			break;
		// Other directions leave the offset unchanged, but the grid is still rebuilt and refetched
		// below.
		default:
			break;
		}

		// 按当前偏移月份更新列表
		List<ExpectPlanModel> planModels = ExpectDatesUtils
				.getExpectDates(monthOffset);
		expectGVAdapter.update(planModels);

		getNetDatas();

		if (onMonthChangeListenr != null) {
			onMonthChangeListenr.onExpectMonthChange(ExpectDatesUtils
					.getMonthString(monthOffset));
		}
	}

	/** 重置日历偏移月份 */
	public void resetMonthOffset() {
		// When the offset is already zero this does nothing, so no reload or request is made.
		if (monthOffset != 0) {
			monthOffset = 0;
			List<ExpectPlanModel> planModels = ExpectDatesUtils
					.getExpectDates(monthOffset);
			expectGVAdapter.update(planModels);

			getNetDatas();
		}
	}

	/**
	 * 获取当前月
	 */
	public String getCursorMonth() {
		return ExpectDatesUtils.getMonthString(monthOffset);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the editor started with code 22 are applied, and its "data" string
		// array updates the cell saved in clickPosition.
		if (resultCode == Activity.RESULT_OK && requestCode == 22) {
			// 接收修改后的活动内容
			String[] planItem = data.getStringArrayExtra("data");
			expectGVAdapter.update(clickPosition, planItem);
			
			if(mListener!= null){
				// The host is notified with a null argument after every accepted edit.
				mListener.onFragmentInteraction(null);
			}
		}
	}

	/** 月份变化监听 */
	public interface OnExpectMonthChangeListenr {
		/** 月份变化后的回调函数 */
		void onExpectMonthChange(String monthStr);
	}
}
