/*
 * Shows a department's nurse duty schedule one week at a time and, for users with schedule access,
 * lets them edit and publish it. onCreate sets up views and date formats, fetches the department's
 * shift types to build the colour map and the picker's parallel name and id lists, then calls
 * getRangeAndInit to fetch the list of available week start dates and choose the first week to
 * show. setDates draws the title and weekday header for one week and calls getNetDatas to load
 * that week's nurses into the adapter, while swipes move cursorPosition through the range. In edit
 * mode a tapped cell opens the PickerDialog, onCommit writes the choice into the adapter, and the
 * edit button uploads originJobPlan with the adapter's rows.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.JobPlanAdapter;
import com.zensara.xkm.entity.JobPlanEntity;
import com.zensara.xkm.entity.PlanItem;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.dialogs.PickerDialog;
import cynodex.com.tools.helper.DirectionTouchListener;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.JobPlanVo;
import com.zensara.xkm.vo.PlanItemsVo;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The activity is its own listener for clicks, swipe directions, adapter row selection and cell
 * taps, list scrolling and picker commits.
 */
public class NurseJobPlanActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
		DirectionTouchListener.OnDirctionListener, JobPlanAdapter.OnFirstSelectedListener, AbsListView.OnScrollListener,
		PickerDialog.OnCommitListener, JobPlanAdapter.OnPlanItemClickListener {
	
	private static final String TAG = NurseJobPlanActivity.class.getSimpleName();
	
	/**
	 * Week start strings in yyyyMMdd form, as parsed by mondayFormate; cursorPosition indexes into
	 * this list.
	 */
	private List<String> range;
	private TextView tvTitle, tvEdit;
	private TextView tvName, tvWorkTime, tvHistory, tvOvertime, tvAddup;
	private ListView listView;
	private TextView tvMon, tvTues, tvWed, tvThurs, tvSatday, tvFriday, tvSunday;
	private SimpleDateFormat mondayFormate;
	private SimpleDateFormat headerFormat;
	private SimpleDateFormat titleFormate;
	private String departId;
	/**
	 * Index of the shown week in range; onDirect moves it and moves it back when setDates rejects
	 * the new index.
	 */
	private int cursorPosition;
	private JobPlanAdapter planAdapter;
	private NormalNoteDialog noteDialog;
	/**
	 * The latest plan response, replaced by each week load; it supplies the note and is the body
	 * uploaded on publish.
	 */
	private JobPlanVo originJobPlan;
	private PickerDialog pickerDialog;
	/**
	 * values and ids are parallel lists of the used shift types' names and ids, so the picker
	 * position passed to onCommit indexes both.
	 */
	private List<String> values;
	/**
	 * Keyed by shift id and filled for every item returned, including unused ones.
	 */
	private Map<String, Integer> colorMap;
	private List<String> ids;
	private boolean editable;
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_job_plan);
		
		initViews();
		
		// Formats a header cell as two-digit month and day, a line break, then the weekday in
		// parentheses.
		headerFormat = new SimpleDateFormat("MM.dd\n(EE)", Locale.CHINA);
		DateFormatSymbols formatSymbols = new DateFormatSymbols(Locale.CHINA);
		// Index 0 is left empty because Calendar.SUNDAY is 1 and SATURDAY is 7, so the seven
		// characters line up with those constants.
		formatSymbols.setShortWeekdays(new String[] {"", "日", "一", "二", "三", "四", "五", "六"});
		headerFormat.setDateFormatSymbols(formatSymbols);
		
		titleFormate = new SimpleDateFormat("yyyy年第w周");
		
		mondayFormate = new SimpleDateFormat("yyyyMMdd");
		// Title and header show the current week before any network data arrives.
		setTitleShow(null);
		setHeaderWeekday(null);
		
		// Falls back to the stored department id; an empty id means the user has no department and
		// nothing is requested.
		if (departId == null) {
			departId = SharedPrefenceUtil.getString("departId", "");
		}
		if (TextUtils.isEmpty(departId)) {
			ToastUtils.toast(this, R.string.hint_user_no_department);
		} else {
			Call<PlanItemsVo> call = getWebService().getPlanItems(departId);
			requestNetwork(call, false, new NetResponseListener<PlanItemsVo>() {
				@Override
				public void onResponse(PlanItemsVo body) {
					if ("1".equals(body.getResponseMsg())) {
						List<PlanItem> items = body.getItems();
						if (items != null && !items.isEmpty()) {
							colorMap = new HashMap<String, Integer>(items.size());
							values = new ArrayList<String>(items.size());
							ids = new ArrayList<String>(items.size());
							Iterator<PlanItem> iterator = items.iterator();
							while (iterator.hasNext()) {
								PlanItem item = iterator.next();
								// Unused shift types are dropped from the picker lists, but their
								// colours are still mapped so existing cells using them keep their
								// colour.
								if (!item.isUsed()) {
									iterator.remove();
								} else {
									values.add(item.getName());
									ids.add(item.getId());
								}
								colorMap.put(item.getId(), (int) item.getColor());
							}
							LogUtil.i(TAG, "colorMap: " + JSONUtil.toJson(colorMap));
							planAdapter.setColorMap(colorMap);
							// Clearing the picker makes onPlanItemClick build a new one with the
							// real names instead of a placeholder or stale list.
							pickerDialog = null;
						}
					}
				}
			});
			
			getRangeAndInit();
		}
	}
	
	/**
	 * Opens the guidance screen only the first time: the "plan" flag defaults to true and is saved
	 * as false before the screen starts.
	 */
	private void checkFirst() {
		GuidanceShowManager showManager = GuidanceShowManager.getInstance(this);
		boolean value = showManager.getBoolean("plan", true);
		if (value) {
			showManager.saveBoolen("plan", false);
			Intent intent = new Intent(this, GuidanceActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			onBackPressed();
			break;
		case R.id.tv_note:
			if (noteDialog == null) {
				noteDialog = new NormalNoteDialog(this);
			}
			String note = null;
			if (originJobPlan != null) {
				note = originJobPlan.getNote();
			}
			// The note is null when no plan has been loaded yet.
			noteDialog.show("note", "排班备注", note, "当周并有没有排班备注");
			break;
		case R.id.tv_edit:
			// The edit button toggles: the first press enters edit mode and relabels it, the
			// second uploads the edited plan.
			if (editable) {
				List<JobPlanEntity> jobPlanEntities = planAdapter.getJobPlanEntities();
				if (jobPlanEntities != null && !jobPlanEntities.isEmpty()) {
					// The whole loaded plan is sent back with its nurses replaced by the adapter's
					// edited rows. This relies on originJobPlan having been loaded for the shown
					// week.
					originJobPlan.setNurses(jobPlanEntities);
					
					showLoadingDialog();
					
					LogUtil.i(TAG, JSONUtil.toJson(originJobPlan));
					
					Call<JobPlanVo> call = getWebService().updateNursesJobPlansNew(originJobPlan);
					call.enqueue(new Callback<JobPlanVo>() {

						@Override
						public void onResponse(Response<JobPlanVo> response, Retrofit retrofit) {
							dimissLoadingDialog();
							JobPlanVo body = response.body();
							LogUtil.i(TAG, "code:" + response.code() + ", " + JSONUtil.toJson(body));
							// Only an HTTP 200 with response message "1" counts as success; the
							// screen then returns to view mode and the adapter is reset.
							if (response.code() == 200 && "1".equals(body.getResponseMsg())) {
								ToastUtils.toast(NurseJobPlanActivity.this, "改班成功, 将通知相应护士...");
								editable = false;
								tvEdit.setText("改班");
								planAdapter.reset();
							} else {
								ToastUtils.toast(NurseJobPlanActivity.this,
										body != null ? body.getResponseMsg() : "编辑排班列表失败...");
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							dimissLoadingDialog();
							LogUtil.i(TAG, "onFailure: " + throwable.getLocalizedMessage());
							ToastUtils.toast(NurseJobPlanActivity.this, "编辑排班列表失败...");
						}
					});
				} else {
					ToastUtils.toast(this, "当前没有排班数据...");
				}
			} else {
				editable = true;
				tvEdit.setText("发布");
				planAdapter.setEditable(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before setTitleShow and setHeaderWeekday, which write into the views looked up
	 * here.
	 */
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setOnClickListener(this);
		findViewById(R.id.tv_note).setOnClickListener(this);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.lv_list);
		
		tvMon = (TextView) findViewById(R.id.tv_mon);
		tvTues = (TextView) findViewById(R.id.tv_tues);
		tvWed = (TextView) findViewById(R.id.tv_wed);
		tvThurs = (TextView) findViewById(R.id.tv_thurs);
		tvFriday = (TextView) findViewById(R.id.tv_fri);
		tvSatday = (TextView) findViewById(R.id.tv_sat);
		tvSunday = (TextView) findViewById(R.id.tv_sun);
		
		// Swipes on the list are turned into LEFT or RIGHT callbacks to onDirect, which changes
		// the week.
		DirectionTouchListener touchListener = new DirectionTouchListener(this);
		touchListener.setOnDirctionListener(this);
		listView.setOnTouchListener(touchListener);
		
		planAdapter = new JobPlanAdapter(this);
		planAdapter.setOnFirstSelectedListener(this);
		planAdapter.setOnPlanItemClickListener(this);
		listView.setAdapter(planAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 非编辑状态单击查看各种信息
				if (!editable) {
					view.setSelected(true);
					initBottomLayout(position);
				}
			}
		});
		listView.setOnScrollListener(this);
		
		// The edit button is shown only when the stored access value contains the schedule access
		// bit.
		int acs = SharedPrefenceUtil.getInt("access", 0);
    	if (AccessManager.hasAccess(AccessManager.ACCESS_SCHEDULE, acs)) {
    		tvEdit.setVisibility(View.VISIBLE);
    	} else {
    		tvEdit.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Only the loaded plan is saved; range and cursorPosition are rebuilt by the requests made in
	 * onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (originJobPlan != null) {
			outState.putSerializable("entity", originJobPlan);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// onRestoreInstanceState runs after onCreate, so this replaces the plan until one of
			// the pending requests answers and replaces it again.
			originJobPlan = (JobPlanVo) savedInstanceState.get("entity");
		}
	}
	
	/**
	 * Builds the bottom popup once and reuses it; each call fills it from the adapter item at the
	 * given row and shows it at the bottom of the list's window.
	 */
	private void initBottomLayout(int position) {
		if (popupWindow == null) {
			View contentView = getLayoutInflater().inflate(R.layout.job_plan_bottom, null);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// Not focusable, so the list behind keeps getting touches and swipes while the popup
			// is open.
			popupWindow.setFocusable(false);
			// A background drawable is set so that touches outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setAnimationStyle(R.style.aliwx_messageactivity_menu_animation);
			
			tvWorkTime = (TextView) contentView.findViewById(R.id.tv_work_time);
			tvHistory = (TextView) contentView.findViewById(R.id.tv_history);
			tvOvertime = (TextView) contentView.findViewById(R.id.tv_overtime);
			tvAddup = (TextView) contentView.findViewById(R.id.tv_add_up);
			tvName = (TextView) contentView.findViewById(R.id.tv_name);
		}
		
		JobPlanEntity item = (JobPlanEntity) planAdapter.getItem(position);
		tvHistory.setText("" + item.getHistory());
		tvOvertime.setText("" + item.getExtra());
		tvAddup.setText("" + item.getCollect());
		tvName.setText(item.getName());
		tvWorkTime.setText("" + item.getTotal());
		
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Sets the title from a week start string; an empty or unparsable string leaves the calendar
	 * at the current time.
	 */
	private void setTitleShow(String monday) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		try {
			if (!TextUtils.isEmpty(monday)) {
				Date date = mondayFormate.parse(monday);
				calendar.setTime(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A late-December week counted as week 1 would print the old year with "yyyy", so the year
		// is raised by one: week 1 in December of year N reads as year N+1, week 1.
		if (calendar.get(Calendar.WEEK_OF_YEAR) == 1) {
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			if (month == Calendar.DECEMBER) {
				tvTitle.setText((year + 1) + "年第1周护士排班表");
			} else {
				tvTitle.setText(titleFormate.format(calendar.getTime()) + "护士排班表");
			}
		} else {
			tvTitle.setText(titleFormate.format(calendar.getTime()) + "护士排班表");
		}
	}
	
	/**
	 * Fills the seven header cells starting from the given date, or from this week's Monday when
	 * none is given, adding one day per cell.
	 */
	private void setHeaderWeekday(String monday) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		try {
			if (!TextUtils.isEmpty(monday)) {
				Date date = mondayFormate.parse(monday);
				calendar.setTime(date);
			} else {
				// Monday is set as the first day of the week before moving to Monday, so on a
				// Sunday the calendar goes back six days instead of forward to the next day.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LogUtil.i(TAG, "monday: " + monday + ", " + calendar.get(Calendar.DAY_OF_MONTH));
		tvMon.setText(headerFormat.format(calendar.getTime()));
		// add rolls the month and year over, so a week that crosses the end of a month shows the
		// right dates.
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tvTues.setText(headerFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tvWed.setText(headerFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tvThurs.setText(headerFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tvFriday.setText(headerFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tvSatday.setText(headerFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tvSunday.setText(headerFormat.format(calendar.getTime()));
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		
	}
	/**
	 * Fetches the department's week range together with a plan, then picks the week to show: the
	 * intent's "monday" extra, or else the current Monday.
	 */
	private void getRangeAndInit() {
		progressDialog.show();
		if (departId == null) {
			departId = SharedPrefenceUtil.getString("departId", "");
		}
		
		if (!TextUtils.isEmpty(departId)) {
			Call<JobPlanVo> call = getWebService().getDeptJobPlans(departId);
			call.enqueue(new Callback<JobPlanVo>() {
				
				@Override
				public void onResponse(Response<JobPlanVo> response, Retrofit retrofit) {
					dimissLoadingDialog();
					LogUtil.i(TAG, "range code: " + response.code());
					
					JobPlanVo body = response.body();
					// The response is kept as originJobPlan even when its range turns out to be
					// empty.
					if (response.code() == 200 && "1".equals(body.getResponseMsg())) {
						LogUtil.i(TAG, "body: " + JSONUtil.toJson(body));
						
						JobPlanVo jobPlanVo = body;
						originJobPlan = jobPlanVo;
						
						range = jobPlanVo.getRange();
						if (range != null && !range.isEmpty()) {
							findViewById(R.id.tv_hint).setVisibility(View.GONE);
							String target = getIntent().getStringExtra("monday");
							if (target == null) {
								target = ExpectDatesUtils.getCurrentMonday();
							}
							
							int index = range.indexOf(target);
							LogUtil.i(TAG, "current: " + target + ", " + index);
							// If the target week is not in the range, the last week is shown using
							// the nurses from this response, with no further request; with a range
							// of three weeks, cursorPosition becomes 2.
							if (index < 0) {
								cursorPosition = range.size() - 1;
								String monday = range.get(cursorPosition);
								setTitleShow(monday);
								setHeaderWeekday(monday);
								planAdapter.update(jobPlanVo.getNurses());
							} else {
								cursorPosition = index;
								setDates(cursorPosition);
							}
							checkFirst();
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					dimissLoadingDialog();
					LogUtil.i(TAG, throwable.getLocalizedMessage());
				}
			});
		}
		
	}
	
	/**
	 * Returns true only when position is inside range and the week's load has started; otherwise
	 * it shows the hint dialog and returns false so onDirect can undo its cursor change.
	 */
	private boolean setDates(int position) {
		boolean result = false;
		if (range != null && !range.isEmpty()) {
			LogUtil.i(TAG, "rang: " + range.toString() + ", position: " + position);
			if (position >= 0 && position < range.size()) {
				String monday = range.get(position);
				setTitleShow(monday);
				setHeaderWeekday(monday);
				getNetDatas(monday);
				result = true;
			} else {
				showHint();
			}
		} else {
			showHint();
		}
		
		return result;
	}
	
	/**
	 * Loads one week's nurses for the department; a success replaces originJobPlan so the note and
	 * publish apply to the week on screen.
	 */
	private void getNetDatas(String monday) {
		showLoadingDialog();
		if (departId == null) {
			departId = SharedPrefenceUtil.getString("departId", "");
		}
		
		if (TextUtils.isEmpty(departId)) {
			ToastUtils.toast(this, R.string.hint_user_no_department);
		} else {
			Call<JobPlanVo> call = getWebService().getNursesJobPlans(departId, monday);
			call.enqueue(new Callback<JobPlanVo>() {
				
				@Override
				public void onResponse(Response<JobPlanVo> response, Retrofit retrofit) {
					dimissLoadingDialog();
					LogUtil.i(TAG, "code: " + response.code());
					LogUtil.i(TAG, "body: " + JSONUtil.toJson(response.body()));
					
					if (response.body() != null && "1".equals(response.body().getResponseMsg())) {
						JobPlanVo jobPlanVo = response.body();
						originJobPlan = jobPlanVo;
						
						planAdapter.update(jobPlanVo.getNurses());
					}
				}
				
				@Override
				public void onFailure(Throwable throwable) {
					dimissLoadingDialog();
					LogUtil.i(TAG, throwable.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * Any open popup is closed first because it belongs to a row of the week being left.
	 */
	@Override
	public void onDirect(DirectionTouchListener.Direction direction) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		
		switch (direction) {
		case LEFT:
			cursorPosition --;
			break;
		case RIGHT:
			cursorPosition ++;
			break;
		}
		// Example: at index 0 a LEFT swipe makes the index -1, setDates shows the hint and returns
		// false, and the index goes back to 0. Directions other than LEFT and RIGHT leave the
		// index unchanged.
		if (!setDates(cursorPosition)) {
			switch (direction) {
			case LEFT:
				cursorPosition ++;
				break;
			case RIGHT:
				cursorPosition --;
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed so its window is not left attached after the activity is
		// destroyed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Reuses the note dialog to say that no schedule was found for the requested week.
	 */
	private void showHint() {
		if (noteDialog == null) {
			noteDialog = new NormalNoteDialog(this);
		}
		noteDialog.show("hint", "温馨提示", "很抱歉, 没有找到排班数据...");
	}

	/**
	 * Called by the adapter with a row position; it opens the same detail popup as a row click.
	 */
	@Override
	public void onItemSelected(int position) {
		initBottomLayout(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The popup is closed once the list starts scrolling, since its row may move off screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	/**
	 * The tag comes from the adapter's cell; its first field is the row and its second an English
	 * day name mapped to a column from 0 for monday to 6 for sunday, or -1 if none matches. For
	 * the tag "3,wednesday,…" the cell is row 3, column 2.
	 */
	@Override
	public void onCommit(String tag, int pos, String value) {
		// The placeholder name has no matching entry in ids, so a commit of it is ignored.
		if (!value.equals("未获取到排班项")) {
			String[] split = tag.split(",");
			int position = Integer.parseInt(split[0]);
			String flag = split[1];
			int dayPosition = -1;
			if (flag.equals("monday")) {
				dayPosition = 0;
			} else if (flag.equals("tuesday")) {
				dayPosition = 1;
			} else if (flag.equals("wednesday")) {
				dayPosition = 2;
			} else if (flag.equals("thursday")) {
				dayPosition = 3;
			} else if (flag.equals("friday")) {
				dayPosition = 4;
			} else if (flag.equals("saturday")) {
				dayPosition = 5;
			} else if (flag.equals("sunday")) {
				dayPosition = 6;
			}
			String id = ids.get(pos);
			
			// The adapter is updated without a redraw; the edit is kept in its rows until the plan
			// is published.
			planAdapter.updateNoNotify(position, dayPosition, value, id);
		}
	}

	@Override
	public void onPlanItemClick(String tag) {
		if (editable) {
			if (pickerDialog == null) {
				// The picker is built on first use and again after items arrive. If items have not
				// arrived yet, it gets a one-entry placeholder list.
				if (values == null) {
					values = new ArrayList<String>();
					values.add("未获取到排班项");
				}
				pickerDialog = new PickerDialog(this, values);
				pickerDialog.setOnCommitListener(this);
			}
			
			pickerDialog.show(tag, tag.split(",")[2]);
		}
	}

}
