/*
 * Shows one page in a WebView, picked by the int extra "type". Type 0 fetches a department intro's
 * HTML through the web service and loads it as data. Types 1, 3 and 4 load fixed pages under fixed
 * titles. Any other value loads the "data" extra as a URL. initViews must run first, because every
 * branch uses the views and the WebView setup it creates. Back steps through page history before
 * leaving the activity.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.ContentInfoVo;

import retrofit.Call;

public class AppWebViewActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
  private static final String TAG = AppWebViewActivity.class.getSimpleName();
  private ProgressBar progressBar;
  private WebView webView;
  private TextView tvTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dept_intro_detail);
    initViews();

    // A missing extra defaults to 0, which takes the department-content path; type 2 falls through
    // to the generic browser branch.
    int type = getIntent().getIntExtra("type", 0);
    if (type == 0) {
      String contentID = getIntent().getStringExtra("data");
      String departId = getIntent().getStringExtra("depart");
      Call<ContentInfoVo> call = getWebService().getDepartIntroContent(departId, contentID);
      requestNetwork(call, true, new NetResponseListener<ContentInfoVo>() {
        @Override
        public void onResponse(ContentInfoVo data) {

          // Content loads only when the message equals "1". The header title is replaced only by a
          // non-empty title.
          if ("1".equals(data.getResponseMsg())) {
            if (!TextUtils.isEmpty(data.getTitle()))
              tvTitle.setText(data.getTitle());

            // The HTML string is loaded directly, with no base URL, and decoded as UTF-8.
            webView.loadDataWithBaseURL(null, data.getContent(), "text/html; charset=utf-8", "utf-8", null);
          }
        }
      });

    } else if (type == 1) {
      tvTitle.setText("授权帮助");
      webView.loadUrl("https://docs.example:8443/portal/pages/authority/appAuthority.html");

    } else if (type == 3) {
      tvTitle.setText("用户协议");
      webView.loadUrl("https://docs.example:8443/portal/pages/protocol/appProtocol.html");
    } else if (type == 4) {
      tvTitle.setText("关于小科秘");
      webView.loadUrl(" https://docs.example:8443/portal/pages/about/doctors.html");
    } else {
      tvTitle.setText("网页浏览");
      String url = getIntent().getStringExtra("data");
      if(!url.startsWith("http://") && !url.startsWith("https://")){
        url = "http://" + url;
      }
      webView.loadUrl(url);
    }
  }

  @Override
  protected void onDestroy() {
    // The WebView is torn down before super.onDestroy, and destroy is called last on it.
    webView.removeAllViews();
    webView.removeCallbacks(null);
    webView.destroy();
    super.onDestroy();
  }

  private void initViews() {
    findViewById(R.id.iv_back).setOnClickListener(this);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    webView = (WebView) findViewById(R.id.web_view);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL in this view and returning true keeps link clicks inside this WebView.
        view.loadUrl(url);
        return true;
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Whenever a page reports a title, it overwrites the title set in onCreate.
        tvTitle.setText(title);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar is hidden once loading reaches 100 and is shown with the current value below
        // that.
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
          progressBar.setProgress(newProgress);
        }
        LogUtil.i(TAG, "onProgressChanged: " + newProgress);
      }

      @Override
      public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        LogUtil.i(TAG, "onReceivedTouchIconUrl: " + url);
        super.onReceivedTouchIconUrl(view, url, precomposed);
      }
    });

    WebSettings settings = webView.getSettings();
    // Lets pages set their own viewport and allows pinch zoom, while the on-screen zoom buttons
    // stay hidden.
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);
    settings.setDisplayZoomControls(false);
    settings.setAppCacheEnabled(true);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        onBackPressed();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back first walks the WebView's history and only closes the activity when there is no earlier
    // page.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
