/*
 * Base activity that adds itself to the application's activity list on create, removes itself on
 * destroy, and reports resume and pause to the analytics agent. Network requests go through
 * requestNetwork, which can show the shared progress dialog and remembers the call so onDestroy
 * can cancel it. When the call returns, the dialog is dismissed; a failure or a non-200 status
 * shows a toast and calls an overridable hook, and a 200 body goes to the listener. Neither
 * callback does anything once the activity is finishing.
 */
package com.zensara.xkm.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.listener.DialogController;

public class XkmBasicTemplateActivity extends FragmentActivity implements DialogController {

	private static final String TAG = "XkmBasicActivity";
	
	/**
	 * Not read anywhere in this class; it is there for subclasses.
	 */
	protected final String RESPONSE_OK = "1";

	private WebService webService;

	/**
	 * Only the most recent call is kept, so a second request replaces the first and onDestroy
	 * cancels only the latest one.
	 */
	private Call currentCall;
	
	//加载对话框
	public ProgressDialog progressDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		XKMApplication.getInstance().addActivity(this);
		// Creates the progress dialog, so showLoadingDialog works from the end of onCreate onward.
		initParams();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		
		
		MobclickAgent.onPause(this);
	}



	private void initParams() {
		progressDialog = new XkmProgressDialog(this, R.style.aligator_progressDialog);
		
	}


	/**
	 * Builds the service the first time it is asked for and reuses it for the rest of this
	 * activity's life.
	 */
	public WebService getWebService() {
		if (webService == null) {
			webService = RestService.getInstance().getCommonService(this, WebService.class);
		}

		return webService;
	}
	

	/**
	 * Success means HTTP status exactly 200. Any other code, even another 2xx such as 204, takes
	 * the toast and handleResponseError path, and the listener is not called.
	 */
	public <T>void requestNetwork(Call<T> call, boolean showDialog, final NetResponseListener<T> responseListener) {
		
		if (showDialog) {
			showLoadingDialog();
		}
		
		this.currentCall = call;
		
		call.enqueue(new Callback<T>() {

			@Override
			public void onFailure(Throwable t) {
				LogUtil.i("retrofit response", "response failed, " + t.getMessage());

				// This check stops a late callback from touching the dialog or showing a toast
				// after finish() has been called.
				if (!isFinishing()) {
					dimissLoadingDialog();

					ToastUtils.toast(getBaseContext(), "连接服务器出错, 请稍候再操作...");
					
					handleHttpError(t);
				}

			}

			@Override
			public void onResponse(Response<T> response, Retrofit arg1) {
				
				
				LogUtil.i("retrofit response", "response isSuccess: " + response.isSuccess() + ", 状态码: " + response.code() + ", 详细信息: " + response.message());
				if (!isFinishing()) {
					
					dimissLoadingDialog();
					
					if( 200 == response.code()){
						LogUtil.i("retrofit response", "response dody: " + JSONUtil.toJson(response.body()));
						
						//在主线程中处理数据
						responseListener.onResponse(response.body());
						
					}else {
						
						ToastUtils.toast(getBaseContext(), "操作失败, 请重新尝试或联系客服...");
						
						handleResponseError();
						
					}

				}
			}
		});

	}

	protected void handleHttpError(Throwable t) {
	}
	
	
	protected void handleResponseError() {
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (currentCall != null) {
			currentCall.cancel();
			currentCall = null;
		}

		dimissLoadingDialog();
		// With the dialog set to null, later showLoadingDialog and dimissLoadingDialog calls do
		// nothing because of their null checks.
		progressDialog = null;
		XKMApplication.getInstance().removeActivity(this);
	}


	@Override
	public void showLoadingDialog() {
		// The isShowing check means calling this twice shows the dialog only once.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		
	}


	@Override
	public void dimissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
	}
	


	/**
	 * Called only with the body of a 200 response.
	 */
	public interface NetResponseListener<T> {
		public void onResponse(T response);
	}

}
