/*
 * Shows one department's details. It reads the department id from the launching intent's "data"
 * extra and fetches the department record once through the web service. On success it fills a grid
 * of leader avatars, a member count, three HTML sections and the phone, address and website lines.
 * The grid's adapter exists only after that response, so leader clicks made earlier do nothing.
 * Tapping a leader or the members row passes the same department id on to the next screen.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.widget.NoScrollGridView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.DepartmentVo;

import java.util.List;
import java.util.regex.Pattern;

import retrofit.Call;

import cynodex.com.tools.image.widget.CircleImageView;

public class DepartmentDetailActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

	private NoScrollGridView gridView;
	private TextView tvCount;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvWebsite;
	/**
	 * Stays null until a response with responseMsg "1" arrives; the grid click listener checks it
	 * before reading items.
	 */
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_detail);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_members).setOnClickListener(this);
		gridView = (NoScrollGridView) findViewById(R.id.gv_images);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvWebsite = (TextView) findViewById(R.id.tv_website);

		// 将网址自动识别为链接
		tvWebsite.setAutoLinkMask(Linkify.WEB_URLS);
		// The auto-link mask takes effect when setText is called, so it is set here before
		// setText() writes the website line; the movement method makes the resulting links respond
		// to taps.
		tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
		String departId = getIntent().getStringExtra("data");
		// A missing or empty id skips the request, so the grid stays empty and the text views keep
		// their layout text.
		if (!TextUtils.isEmpty(departId)) {
			LogUtil.i("detail_departId", departId);
			Call<DepartmentVo> call = getWebService().getDepartmentInfo(departId);
			requestNetwork(call, true, new NetResponseListener<DepartmentVo>() {
				@Override
				public void onResponse(DepartmentVo body) {
					// Only "1" fills the screen; any other message leaves it untouched without
					// feedback.
					if ("1".equals(body.getResponseMsg())) {
						adapter = new MyAdapter(body.getHead());
						gridView.setAdapter(adapter);
						tvCount.setText(body.getNumber() + "人");

						String intro = body.getIntro();
						WebView webView = (WebView) findViewById(R.id.web_view);
						// setWeb skips empty or literal "null" content, so that section's WebView
						// stays blank.
						setWeb(webView, intro);

						WebView wvHonour = (WebView) findViewById(R.id.wv_honour);
						WebView wvTechnology = (WebView) findViewById(R.id.wv_technology);
						setWeb(wvHonour, body.getHonor());
						setWeb(wvTechnology, body.getTech());

						// 设置科室联系方式
						String phone = body.getPhone();
						setText(tvPhone, "科室电话: ", phone);
						String address = body.getAddress();
						setText(tvAddress, "科室地址: ", address);
						String url = body.getUrl();
						setText(tvWebsite, "科室网址: ", url);
					}
				}
			});
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					DepartmentVo.Leader item = (DepartmentVo.Leader) adapter.getItem(position);
					Intent intent = new Intent(DepartmentDetailActivity.this, VCardPreviewActivity.class);
					intent.putExtra("data", item.id);
					// The leader's id goes out as "data" and the department id, read again from
					// this intent, goes out as "depart".
					String departId = getIntent().getStringExtra("data");
					intent.putExtra("depart", departId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 设置科室地址/联系电话/网址
	 */
	private void setText(TextView textView, String pre, String content) {
		// Missing content shows "暂无" after the prefix, e.g. a null phone gives "科室电话: 暂无".
		textView.setText(pre + (TextUtils.isEmpty(content) ? "暂无" : content));
		// Only the phone line is recognised, by a prefix containing "电话", and links are added to
		// tvPhone itself. The pattern takes an optional 3–4 digit area code with a hyphen, then
		// 5–11 digits at the end of the text. "科室电话: 010-12345678" becomes a tel: link, while "暂无"
		// gets none.
		if (pre.contains("电话")) {
			Pattern pattern = Pattern.compile("(\\d{3,4}-)?\\d{5,11}$");
			Linkify.addLinks(tvPhone, pattern, "tel:");
		}
	}

	/**
	 * 配置WebView并加载HTML内容
	 */
	private void setWeb(WebView webView, String content) {
		// Treats the literal string "null" the same as empty, so no page is loaded for it.
		if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
			WebSettings webSettings = webView.getSettings();
			// A wide viewport combined with overview mode scales the HTML to fit the view's width.
			// Pinch zoom stays available while the on-screen zoom buttons are hidden.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setAppCacheEnabled(true);
			// A null base URL is passed, and the content is loaded as UTF-8 HTML.
			webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_members:
			// No "type" extra is sent, so DeptGroupMembersActivity falls back to 0 and lists all
			// members in browsing mode.
			String departId = getIntent().getStringExtra("data");
			Intent intent = new Intent(this, DeptGroupMembersActivity.class);
			intent.putExtra("data", departId);
			startActivity(intent);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		private List<DepartmentVo.Leader> list;

		public MyAdapter(List<DepartmentVo.Leader> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null leader list counts as zero items, leaving the grid empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the ViewHolder stored in the row's tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.item_leader_icon, parent, false);
				holder = new ViewHolder();
				holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.sdv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DepartmentVo.Leader item = list.get(position);
			// Both branches set the visibility of both views, because a recycled row may still
			// show the other state. A non-empty, non-"null" URL is loaded by Glide, which falls
			// back to the default head image on error. Otherwise a text badge built from the name
			// is shown, with its background cycling through 7 colours by position; position 9
			// gives index 2.
			if (!TextUtils.isEmpty(item.icon) && !"null".equals(item.icon)) {
				holder.tvIcon.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.VISIBLE);
				Glide.with(DepartmentDetailActivity.this).load(item.icon)
						.error(R.drawable.aliwx_head_default).into(holder.ivIcon);
			} else {
				holder.tvIcon.setVisibility(View.VISIBLE);
				holder.tvIcon.setText(CommonUtil.getIconShow(item.name));
				holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(
						DepartmentDetailActivity.this, position % 7));
				holder.ivIcon.setVisibility(View.GONE);
			}
			holder.tvName.setText(item.name);
			return convertView;
		}

		private class ViewHolder {
			TextView tvIcon;
			TextView tvName;
			CircleImageView ivIcon;
		}

	}
}
