/*
 * Shows a department card. The department id comes from the "data" extra, and one request fetches
 * the department's primary content. The HTML content is rendered in a WebView, and the title,
 * department name, count, time and icon come from the same response. A single click handler routes
 * to department detail, the introduction list, sharing, and the QR code screen. The QR code screen
 * receives the id plus the department name captured from the response. The WebView is torn down in
 * onDestroy.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.manager.ShareManager;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.ContentInfoVo;

import retrofit.Call;

public class DeptVcardActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
	private static final String TAG = DeptVcardActivity.class.getSimpleName();
	private TextView tvTime;
	private TextView tvCount;
	private TextView tvInfo;
	private TextView tvContent;

	private View bottomView;
	private WebView webView;
	/**
	 * Assigned at the end of initViews, so onCreate's null check and request must come after
	 * initViews.
	 */
	private String departId;
	/**
	 * Holds the department name from the response; it stays null until that arrives, so an earlier
	 * QR tap passes null as the second array element.
	 */
	private String hospital;
	private ImageView ivIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_vcard);

		initViews();

		// Without an id no request is made and the card stays empty.
		if (departId == null) {
			LogUtil.i(TAG, "departId is null");
		} else {
			Call<ContentInfoVo> call = getWebService().getDepartPrimaryContent(departId);

			requestNetwork(call, true, new NetResponseListener<ContentInfoVo>() {
				@Override
				public void onResponse(ContentInfoVo body) {
					// Only a "1" response updates the screen; any other response leaves the views
					// as they are, with no message.
					if ("1".equals(body.getResponseMsg())) {
						String content = body.getContent();
						webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
						// The bottom bar holding time and count is hidden when the HTML is empty,
						// even though the count and time are still filled in.
						if (TextUtils.isEmpty(content)) {
							bottomView.setVisibility(View.GONE);
						}
						tvCount.setText(body.getNumber() + "");
						long time = body.getTime();
						// A zero timestamp from the server is replaced by the current time, so the
						// label never shows the epoch.
						if (time == 0L) time = System.currentTimeMillis();

						tvTime.setText(DateUtil.getDateString(time, 3));

						tvInfo.setText(body.getDepart());
						hospital = body.getDepart();
						tvContent.setText(body.getTitle());
						// The icon is loaded only when a URL is given; while loading and on
						// failure it shows the default department drawable.
						if (!TextUtils.isEmpty(body.getIcon())) {
							Glide.with(DeptVcardActivity.this).load(body.getIcon())
									.placeholder(R.drawable.depart_icon)
									.error(R.drawable.depart_icon)
									.into(ivIcon);
						}
					}
				}
			});
		}
	}

	private void initViews() {
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.tv_menu).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_detail).setOnClickListener(this);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvInfo.setOnClickListener(this);
		tvContent = (TextView) findViewById(R.id.tv_content);

		findViewById(R.id.rl_detail).setOnClickListener(this);
		findViewById(R.id.iv_qrcode).setOnClickListener(this);

		bottomView = findViewById(R.id.rl_anchor);
		tvTime = (TextView) bottomView.findViewById(R.id.tv_time);
		tvCount = (TextView) bottomView.findViewById(R.id.tv_count);

		webView = (WebView) findViewById(R.id.web_view);
		ivIcon = (ImageView) findViewById(R.id.sdv_icon);

		// The client only logs each stage and keeps the default handling of links and page loads.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "shouldOverrideUrlLoading: " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.i(TAG, "onPageFinished: " + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.i(TAG, "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}
		});

		WebSettings settings = webView.getSettings();
		// Wide viewport plus overview mode fits the page to the screen width; pinch zoom works
		// while the on-screen zoom buttons stay hidden.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDisplayZoomControls(false);
		settings.setAppCacheEnabled(true);

		departId = getIntent().getStringExtra("data");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_info:
			// All three views open the department detail screen with the same id.
			case R.id.tv_detail:
			case R.id.rl_detail:
				intent = new Intent(this, DepartmentDetailActivity.class);
				intent.putExtra("data", departId);
				startActivity(intent);
				break;
			case R.id.tv_menu:
				intent = new Intent(this, DepartIntroductionListActivity.class);
				intent.putExtra("data", departId);
				startActivity(intent);
				break;
			case R.id.iv_share:
				ShareManager.getInstance(this).showShare(OnekeyShareTheme.CLASSIC);
				break;
			case R.id.iv_qrcode:
				intent = new Intent(this, MyQRCodeActivity.class);
				// The QR screen receives a two-element array: department id, then department name.
				intent.putExtra("data", new String[]{departId, hospital});
				startActivity(intent);
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView is released after the activity's
		// own teardown.
		webView.removeAllViews();
		webView.removeCallbacks(null);
		webView.destroy();
	}
}
