/*
 * Shows one department notice read from the local database, with the row id taken from the
 * "noticesId" intent extra. initData loads the row through the notice DAO and turns it into a
 * DepartMentNoticesVo. It does this by serializing it to JSON and parsing it back as a NoticesPVo,
 * then converting that. initViews then fills the screen from that object, so the two must run in
 * that order. A reader who does not own the notice triggers confirm, whose success callback marks
 * the cached row read and writes it back. The owner instead sees read statistics, and tapping them
 * opens the receiver list.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.FeedImageAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.ConfirmNoticesVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.NoticesPVo;

import java.io.Serializable;

import retrofit.Call;

public class DeptNoticeDetailActivity extends XkmBasicTemplateActivity2 {

	/**
	 * Built once in initData; initViews, the image click handler and the read-count click listener
	 * all read it afterwards.
	 */
	private DepartMentNoticesVo mNoticesItem;

	private ViewStub msgImagesGvViewstub;
	private WrapperGridView mImageGv;
	private TextView noticesContent;

	private TextView noticeTitle;
	private TextView personName;
	private TextView createTime;
	private TextView readNumberStateTv;

	private String noticesId;
	/**
	 * Kept after loading so confirm's asynchronous callback can flip its read flag and save the
	 * same object through xkmCommonDAO.
	 */
	private NoticesPo noticesPo;
	private NoticesDao xkmCommonDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = true;
		setContentView(R.layout.activity_deptment_notice_detail);

		// initData must come first: initViews dereferences mNoticesItem, which is null until
		// initData assigns it.
		initData();
		initViews();

	}

	private void initViews() {

		setNavBarTitle("公告详情");
		rightNavTv.setBackgroundResource(R.color.main_color);
		rightNavTv.setVisibility(View.VISIBLE);

		noticeTitle = (TextView) findViewById(R.id.notice_title);
		personName = (TextView) findViewById(R.id.person_name);
		createTime = (TextView) findViewById(R.id.create_time);
		noticesContent = (TextView) findViewById(R.id.notices_content);
		msgImagesGvViewstub = (ViewStub) findViewById(R.id.msg_images_gv_viewstub);
		readNumberStateTv = (TextView) findViewById(R.id.read_number_state_tv);
		if (mNoticesItem != null) {
			noticeTitle.setText(mNoticesItem.title);
			if (mNoticesItem.owner.name != null) {
				personName.setText(mNoticesItem.owner.name);
			}
			createTime.setText(DateUtil.getDateString(mNoticesItem.createTime, 3));
			noticesContent.setText(mNoticesItem.content);
			// 多图列表
			if (mNoticesItem.imageItems != null) {
				// Making the ViewStub visible inflates it, and only after that can
				// umeng_comm_msg_gridview be found below; reversing these lines would make
				// mImageGv null.
				msgImagesGvViewstub.setVisibility(View.VISIBLE);
				mImageGv = (WrapperGridView) findViewById(R.id.umeng_comm_msg_gridview);
				mImageGv.setBackgroundColor(0);
				mImageGv.setVisibility(View.VISIBLE);
				FeedImageAdapter gridviewAdapter = new FeedImageAdapter(this);
				gridviewAdapter.addDatasOnly(mNoticesItem.imageItems);
				mImageGv.setAdapter(gridviewAdapter);
				mImageGv.updateColumns(3);
				mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// The browser gets the whole image list plus the tapped index, so it opens
						// on the tapped picture.
						mImageBrowser.setImageList(mNoticesItem.imageItems, pos);
						mImageBrowser.show();
					}
				});
			} else {
				msgImagesGvViewstub.setVisibility(View.GONE);
			}

			// Read statistics are shown only when the signed-in user's id equals the notice
			// owner's id.
			if (currentUser.getUserId().equals(mNoticesItem.owner.id)) {

				readNumberStateTv.setVisibility(View.VISIBLE);
				readNumberStateTv = (TextView) findViewById(R.id.read_number_state_tv);
				readNumberStateTv.setOnClickListener(clicklisteners);
				if (mNoticesItem.sure != null) {
					// Example: total 10, num 4 gives "6 unread, 4 read" text; num 10 gives the
					// all-read label; num 0 gives the nobody-read label. The all-read test runs
					// first, so total 0 with num 0 shows all read.
					int ureadNumber = mNoticesItem.sure.getTotal() - mNoticesItem.sure.getNum();
					int allreadReadNumber = mNoticesItem.sure.getNum();
					if (allreadReadNumber == mNoticesItem.sure.getTotal()) {
						readNumberStateTv.setText("全部已读");
					} else if (allreadReadNumber == 0) {
						readNumberStateTv.setText("暂无人阅读");
					} else {
						readNumberStateTv.setText(ureadNumber + "人未读, " + allreadReadNumber + "人已读");
					}
				} else {
					// Hiding the label when sure is null keeps the click listener, which calls
					// mNoticesItem.sure.getSures(), from being reachable.
					readNumberStateTv.setVisibility(View.GONE);
				}

			} else {
				readNumberStateTv.setVisibility(View.GONE);
			}
		}

	}

	private void initData() {

		noticesId = getIntent().getStringExtra("noticesId");
		xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
		noticesPo = xkmCommonDAO.queryItemById(noticesId);
		// The JSON round trip copies the database object into NoticesPVo by matching field names.
		NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(noticesPo), NoticesPVo.class);
		mNoticesItem = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(noticesPVo);
		// Only non-owners send a read confirmation; the owner opening their own notice does not.
		if (!userId.equals(mNoticesItem.owner.id)) {
			confirm();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleLeftNavClick() {
		super.handleLeftNavClick();
	}
	
	

	View.OnClickListener clicklisteners = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.read_number_state_tv:
				intent = new Intent(DeptNoticeDetailActivity.this, DeptNoticesConfirmReceiverListActivity.class);
				// The cast succeeds only if the runtime list implements Serializable. The receiver
				// reads it back from the same "data" key, with no "type" extra, so it uses its
				// colleague wording.
				intent.putExtra("data", (Serializable) mNoticesItem.sure.getSures());
				startActivity(intent);
				break;
			}
		}
	};

	public void confirm() {
		Call<ConfirmNoticesVo> confirmNoticesVoCall = getWebService().confirmNotices(noticesId, userId);
		requestNetwork(confirmNoticesVoCall, false, new NetResponseListener<ConfirmNoticesVo>() {

			@Override
			public void onResponse(ConfirmNoticesVo body) {
				// A response message of "1" counts as success. The local row is updated only if it
				// is not already read, which avoids a redundant write; any other message is shown
				// as a toast.
				if (body.getResponseMsg().equals("1")) {
					if (!noticesPo.isRead()) {
						noticesPo.setIsRead(true);
						xkmCommonDAO.update(noticesPo);
					}
				} else {
					ToastUtils.toast(DeptNoticeDetailActivity.this, body.getResponseMsg());
				}
			}

		});
	}

}
