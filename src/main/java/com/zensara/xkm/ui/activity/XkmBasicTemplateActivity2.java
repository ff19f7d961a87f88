/*
 * Base activity for logged-in screens. On create it reads the user's id, name, phone, icon, type
 * and department from shared preferences and lets a non-blank departId intent extra replace the
 * department. It then picks the matching DepartVo from the cached department list and registers
 * with the application and the broadcast notice manager. setContentView wraps every layout in a
 * container with an optional title bar: the left button finishes the activity, and the right
 * button calls the overridable handleRightNavClick. requestNetwork runs a Retrofit call with an
 * optional progress dialog and passes only 200 bodies to the listener, while mHandler carries the
 * soft-keyboard and dialog messages. onResume sends the user to login when no userId is stored,
 * and onDestroy cancels the last call and unregisters.
 */
package com.zensara.xkm.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.utils.ResFinder;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.entity.XkmUser;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.dialogs.ImageBrowser;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.ui.receiver.DataRefreshReceiver;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.NoticesPVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * activity使用模板
 * 提供统一的标题栏
 * 提供公共的titleBar点击事件
 */
public class XkmBasicTemplateActivity2 extends FragmentActivity implements DataRefreshReceiver.HandleNoticesInterface {

	private static final String TAG = "XkmBasicActivity";

	/**
	 * Not read anywhere in this class; it is there for subclasses.
	 */
	protected final String RESPONSE_OK = "1";

	protected WebService webService;

	private Call currentCall;

	public ProgressDialog progressDialog;

	protected String userId;

	protected String userName;

	protected String phone;

	protected String icon;

	protected int type;

	/**
	 * Starts as the stored preference, but initParams replaces it with a non-blank departId intent
	 * extra.
	 */
	protected String departId;

	protected List<DepartVo> departVoList;

	/**
	 * Stays null when the cache has no list or no entry whose id equals departId.
	 */
	protected DepartVo currentDepart;

	protected XkmUser currentUser;

	protected ViewGroup rootView;
	protected ViewGroup container;
	protected LinearLayout titleBarView;
	protected LinearLayout leftNavLl;
	protected LinearLayout rightNavLl;
	protected TextView leftNavTv;
	protected TextView rightNavTv;
	protected TextView navBarTitle;
	/**
	 * While this is false, titleBarView, leftNavLl, rightNavLl, leftNavTv, rightNavTv and
	 * navBarTitle all stay null.
	 */
	protected boolean isUseDefaultTitleBar = false;

	private InputMethodManager mInputMan;
	// 输入法消息
	private static final int SHOW_INPUT_METHOD = 0;
	private static final int HIDE_INPUT_METHOD = 1;
	/**
	 * Milliseconds already spent retrying showSoftInput. It is shared by all show requests and set
	 * back to 0 only when a show sequence ends in the focus branch.
	 */
	private int totalTime = 0;
	/**
	 * showInputMethod clears this flag and the handler sets it when a show sequence ends, so the
	 * focus request runs at most once per showInputMethod call.
	 */
	private boolean isFinish = false;
	private SystemBarTintManager tintManager;

	protected static final int SHOW_PROCESS_IDALOG = 100;
	protected static final int HIDDEN_PROCESS_IDALOG = 101;

	public ImageBrowser mImageBrowser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ResFinder.initContext(this);
		initParams();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// userId is read only once, in initParams during onCreate. An empty value starts the login
		// screen and finishes this activity.
		if (TextUtils.isEmpty(userId)) {
			// 重新退到登录页面
			Intent loginIntent = new Intent(this, LoginNewActivity.class);
			startActivity(loginIntent);
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initParams() {
		XKMApplication.getInstance().addActivity(this);
		mInputMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		progressDialog = new XkmProgressDialog(this, R.style.aligator_progressDialog);
		userId = SharedPrefenceUtil.getString("userId", "");
		userName = SharedPrefenceUtil.getString("name", "");
		phone = SharedPrefenceUtil.getString("user_phone", "");
		icon = SharedPrefenceUtil.getString("icon", "");
		departId = SharedPrefenceUtil.getString("departId", "");
		// -1 when no type has been stored.
		type = SharedPrefenceUtil.getInt("type", -1);

		String otherDepartId = getIntent().getStringExtra("departId");
		// Whitespace-only extras trim to empty and are ignored, so "  " keeps the stored
		// department.
		if (otherDepartId != null && !otherDepartId.trim().equals("")) {
			departId = otherDepartId;
		}
		departVoList = SimpleCacheManager.getInstance(this).getUserDepartments(userId);
		if (departVoList != null && departVoList.size() > 0) {
			for (DepartVo item : departVoList) {
				// The first match wins, and any later entries with the same id are ignored.
				if (item.getId().equals(departId)) {
					currentDepart = item;
					break;
				}
			}
		}

		currentUser = new XkmUser();
		currentUser.setIcon(icon);
		currentUser.setName(userName);
		currentUser.setPhone(phone);
		currentUser.setUserId(userId);
		mImageBrowser = new ImageBrowser(this);
		// Registers for handleNotices callbacks; handleLeftNavClick and onDestroy remove the
		// registration.
		BroadCastReceiverManager.getInstance().addCallBack(this);
	}

	/**
	 * Wraps every layout in a shared container under android.R.id.content. isUseDefaultTitleBar
	 * must be set before this call, because the title bar is added first so it sits above the
	 * content.
	 */
	@Override
	public void setContentView(int layoutResID) {
		rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		// Inflated without a parent, so its root layout attributes are not applied; addView gives
		// it rootView's default parameters instead.
		container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.xkm_activity_container_layout, null);
		rootView.addView(container);
		if (isUseDefaultTitleBar) {
			initTitleBar();
		}
		ViewGroup content = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);

		// The content is also inflated without a parent, so it gets explicit MATCH_PARENT
		// parameters here. It is added after the title bar, so it follows the title bar in the
		// container.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(contentLayoutParams);

		container.addView(content);
	}

	private void initTitleBar() {
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleBarView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_title_bar, null);
		titleBarView.setOrientation(LinearLayout.VERTICAL);
		titleBarView.setLayoutParams(titleLayoutParams);
		container.addView(titleBarView);
		leftNavLl = (LinearLayout) titleBarView.findViewById(R.id.left_nav_ll);
		leftNavTv = (TextView) titleBarView.findViewById(R.id.leftNavTv);
		navBarTitle = (TextView) titleBarView.findViewById(R.id.navBarTitle);
		rightNavTv = (TextView) titleBarView.findViewById(R.id.rightNavTv);
		rightNavLl = (LinearLayout) titleBarView.findViewById(R.id.right_nav_ll);
		// Both rightNavTv and right_nav_ll get this listener, so a tap on either one reaches
		// handleRightNavClick; onClick picks the action by view id.
		leftNavLl.setOnClickListener(titleBarOnClickLisener);
		rightNavTv.setOnClickListener(titleBarOnClickLisener);
		rightNavLl.setOnClickListener(titleBarOnClickLisener);
	}

	View.OnClickListener titleBarOnClickLisener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.left_nav_ll:
				handleLeftNavClick();
				break;
			case R.id.rightNavTv:
			case R.id.right_nav_ll:
				handleRightNavClick();
				break;
			}
		}
	};

	public WebService getWebService() {
		if (webService == null) {
			webService = RestService.getInstance().getCommonService(this, WebService.class);
		}

		return webService;
	}

	public <T> void requestNetwork(Call<T> call, boolean showDialog, final NetResponseListener<T> responseListener) {

		if (showDialog) {
			progressDialog.show();
		}

		// Only the most recent call is kept, so onDestroy cancels only the latest request.
		this.currentCall = call;

		call.enqueue(new Callback<T>() {

			@Override
			public void onFailure(Throwable t) {
				LogUtil.i("retrofit response", "response failed, " + t.getMessage());

				// Nothing is reported once the activity is finishing.
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				ToastUtils.toast(getBaseContext(), "连接不上服务器, 请检查网络.");
				// The base implementation is empty; subclasses override it to add failure handling
				// after the toast.
				handleHttpError(t);
			}

			@Override
			public void onResponse(Response<T> response, Retrofit arg1) {

				LogUtil.i("retrofit response", "response isSuccess: " + response.isSuccess() + ", 状态码: " + response.code() + ", 详细信息: " + response.message());
				if (!isFinishing()) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// Only status 200 counts as success. Any other code, such as 201 or 404, just
					// logs the error body: no toast, no listener call and no error hook.
					if (200 == response.code()) {
						LogUtil.i("retrofit response", "response dody: " + JSONUtil.toJson(response.body()));
						// 在主线程中处理数据
						responseListener.onResponse(response.body());

					} else {
						LogUtil.e("retrofit response", "response errorBody: " + JSONUtil.toJson(response.errorBody()));
					}

				}
			}
		});

	}

	@Override
	public void handleNotices(NoticesPVo item) {

	}

	public void handleHttpError(Throwable t) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (currentCall != null) {
			currentCall.cancel();
			currentCall = null;
		}

		// progressDialog is set to null only if it was showing at destroy time; otherwise the
		// reference is kept.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		XKMApplication.getInstance().removeActivity(this);
		BroadCastReceiverManager.getInstance().removeCallBack(this);
	}

	protected void handleLeftNavClick() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		finish();
		// The registration is removed right away here, and onDestroy removes it again later.
		BroadCastReceiverManager.getInstance().removeCallBack(this);
	}

	protected void handleRightNavClick() {

	}

	/**
	 * Title bar views exist only when isUseDefaultTitleBar was true in setContentView; otherwise
	 * this throws a NullPointerException.
	 */
	public void setRightNavBarText(String rightBarText) {
        rightNavTv.setVisibility(View.VISIBLE);
		rightNavTv.setText(rightBarText);
	}
	public void setNavBarTitle(String title) {
		navBarTitle.setText(title);
	}
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_INPUT_METHOD) {
				View v = (View) msg.obj;
				if (v != null) {
					boolean ok = mInputMan.showSoftInput(v, 0);
					// 未弹出时每50ms重试, 最多3秒
					if (!ok && totalTime < 3000) {
						totalTime += 50;
						Message mm = Message.obtain(msg);
						mHandler.sendMessageDelayed(mm, 50);
					} else if (!isFinish) {
						totalTime = 0;
						v.requestFocus();
						isFinish = true;
					}
				}
			} else if (msg.what == HIDE_INPUT_METHOD) {
				View v = (View) msg.obj;
				if (v != null) {
					mInputMan.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			} else if (msg.what == SHOW_PROCESS_IDALOG) {

				// These two message codes let callers change the dialog by posting to mHandler
				// instead of calling it directly.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}

			} else if (msg.what == HIDDEN_PROCESS_IDALOG) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		}
	};

	/**
	 * obtainMessage takes a pooled Message; the view travels in obj and handleMessage reads it
	 * back from there.
	 */
	private void sendInputMethodMessage(int what, View v) {
		Message msg = mHandler.obtainMessage(what);
		msg.obj = v;
		mHandler.sendMessage(msg);
	}

	public void showInputMethod(View v) {
		// Clearing the flag allows this new show sequence to reach the focus branch again.
		isFinish = false;
		sendInputMethodMessage(SHOW_INPUT_METHOD, v);
	}

	public void hideInputMethod(View v) {
		sendInputMethodMessage(HIDE_INPUT_METHOD, v);
	}

	protected void setEditTextViewAutoChangeLine(EditText editText) {
		// Sets only the multi-line flag with no text class bits, then top gravity and line
		// wrapping instead of horizontal scrolling.
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setGravity(Gravity.TOP);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled (repeat count 0); repeats from a held
		// key go to super. This calls finish() directly rather than handleLeftNavClick, so
		// removing the callback is left to onDestroy.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface NetResponseListener<T> {
		public void onResponse(T response);
	}
}
