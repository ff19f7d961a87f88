/*
 * Screen that fetches one content item by department id and content id from the intent extras and
 * shows its HTML in a zoomable WebView, titled with the "contentTitle" extra.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.HealthLessonContentVo;

import retrofit.Call;

public class YHTZActivity extends XkmBasicTemplateActivity2 {
	private static final String TAG = YHTZActivity.class.getSimpleName();

	private WebView contentWebView;
	private String departmentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = true;
		setContentView(R.layout.activity_medic_notice);
		// Read before getData, which passes it to the request.
		departmentId = getIntent().getStringExtra("departmentId");
		initView();
		getData();
	}

	private void initView() {
		contentWebView = (WebView) findViewById(R.id.content_webview);
		WebSettings webViewSettings = contentWebView.getSettings();
		webViewSettings.setSupportZoom(true);
		webViewSettings.setBuiltInZoomControls(true);

		String contentTitle = getIntent().getStringExtra("contentTitle");
		navBarTitle.setText(contentTitle);
	}

	private void getData() {
		String contentId = getIntent().getStringExtra("contentIds");
		// Content id comes from the "contentIds" extra.
		Call<HealthLessonContentVo> contentCall = getWebService().getJKJTContent(departmentId, contentId);
		requestNetwork(contentCall, true, new NetResponseListener<HealthLessonContentVo>() {

			@Override
			public void onResponse(HealthLessonContentVo body) {
				// Loaded with no base URL. This runs before the null check, so null content still
				// loads and then the response message is shown as a toast.
				contentWebView.loadDataWithBaseURL(null, body.getContent(),"text/html; charset=utf-8", "utf-8", null);
				if (body.getContent() == null) {
					ToastUtils.toast(getApplicationContext(),
							body.getResponseMsg());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WebView cleanup runs after super.onDestroy; destroy comes last because the view cannot
		// be used after it.
		contentWebView.removeAllViews();
		contentWebView.removeCallbacks(null);
		contentWebView.destroy();
	}
}
