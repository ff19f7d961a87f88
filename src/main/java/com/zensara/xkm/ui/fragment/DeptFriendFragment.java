/*
 * Lists the friend departments of the user's department in an expandable list with
 * pull-to-refresh, and can show a header row for incoming friend-department requests with a badge
 * count. Each load runs on activity creation and on every pull. It sends two asynchronous Retrofit
 * requests with the stored department id: one fills the adapter and reports the count to an
 * optional listener, and the other sets the badge. Tapping a group's menu opens that department's
 * card, and tapping a child's menu opens an IM chat with that member.
 */
package com.zensara.xkm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.FriendDeptGroupAdapter;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.listener.OnCountsCallListener;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.AddFriendDeptActivity;
import com.zensara.xkm.ui.activity.DeptVcardActivity;
import com.zensara.xkm.ui.activity.NewFriendDeptActivity;
import com.zensara.xkm.ui.widget.BadgeView;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.FriendDepartVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DeptFriendFragment extends Fragment implements FriendDeptGroupAdapter.OnMenuClickListener,View.OnClickListener {
	private static final String TAG = DeptFriendFragment.class.getSimpleName();
	private TextView tvHint;
	private ExpandableListView expandableListView;
	private FriendDeptGroupAdapter groupAdapter;
	private XkmProgressDialog progressDialog;
	private WebService webService;
	private View headerView;
	private BadgeView badgeView;
	private String departId;
	private OnCountsCallListener onCountsCallListener;
	private MaterialRefreshLayout refreshLayout;
	

	
	/**
	 * The listener receives the tag "friend" and the number of departments after each successful
	 * list response, so it only sees counts from responses that arrive after it is set.
	 */
	public void setOnCountsCallListener(
			OnCountsCallListener onCountsCallListener) {
		this.onCountsCallListener = onCountsCallListener;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dept_firend, container, false);
		tvHint  = (TextView) view.findViewById(R.id.tv_hint);
		expandableListView = (ExpandableListView) view.findViewById(R.id.lv_list);
		
		refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				
				getNetDatas();
			}

		});

		// The header is inflated without a parent and is attached only in onActivityCreated, and
		// only when the access bit allows. Its tv_new row routes taps to onClick.
		headerView = inflater.inflate(R.layout.header_friend_department, null);
		TextView textView = (TextView) headerView.findViewById(R.id.tv_new);
		textView.setText("友好科室请求");
		textView.setOnClickListener(this);
		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The access value is a stored bitmask read with a default of 0; AccessManager decides
		// whether it contains the friend-department right.
		int access = SharedPrefenceUtil.getInt("access", 0);
		if(AccessManager.hasAccess(AccessManager.ACCESS_FRIEND_DEPT, access)){
			// This header is added before setAdapter, since older ListView versions reject headers
			// added after an adapter is set; passing false makes the header row itself
			// unselectable.
			expandableListView.addHeaderView(headerView,null,false);
		}
		expandableListView.setHeaderDividersEnabled(true);		
		groupAdapter = new FriendDeptGroupAdapter(getActivity());
		groupAdapter.setOnMenuClickListener(this);
		expandableListView.setAdapter(groupAdapter);
		getNetDatas();
	}
	
	/**
	 * The progress dialog, service and department id are created or read only on the first call
	 * and then reused by every refresh, so the department id is read from preferences once.
	 */
	private void getNetDatas(){
		if(progressDialog == null){
			progressDialog = new XkmProgressDialog(getActivity(), R.style.aligator_progressDialog);
		}
		
		if(webService == null){
			webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
		}
		
		if(departId == null){
			departId = SharedPrefenceUtil.getString("departId", "");
		}
		
		// Both requests are sent here, but only the list request's callbacks dismiss this dialog
		// and end the pull-to-refresh animation.
		progressDialog.show();
		
		Call<FriendDepartVo> call = webService.getFriendDeparts(departId);
		call.enqueue(new Callback<FriendDepartVo>() {

			@Override
			public void onResponse(Response<FriendDepartVo> response,
					Retrofit retrofit) {
				// The spinner and refresh animation stop before the status check, so they end on
				// any response, including error codes.
				progressDialog.dismiss();
				
				refreshLayout.finishRefresh();
				
				FriendDepartVo body = response.body();
				LogUtil.i(TAG,response.code()+"--code--");
				// Success needs both HTTP 200 and a responseMsg of "1". Any other response leaves
				// the hint, the adapter and the reported count unchanged.
				if(response.code() == 200 && body.getResponseMsg().equals("1")){
					
					LogUtil.i(TAG, "body--"+JSONUtil.toJson(body));
					
					List<DepartVo> departs = body.getDeparts();
					// A null or empty list shows the hint and clears the previous adapter data.
					// The count is still reported as 0.
					if(departs != null && !departs.isEmpty()){
						tvHint.setVisibility(View.GONE);
						groupAdapter.update(departs);
					} else {
						tvHint.setVisibility(View.VISIBLE);
						groupAdapter.update(new ArrayList<DepartVo>());
					}	
					
					if(onCountsCallListener != null){
						onCountsCallListener.onCountCall("friend", departs == null ? 0 : departs.size());
					}
				}
				
			}

			@Override
			public void onFailure(Throwable throwable) {
				LogUtil.i(TAG,"--onFailure--"+ throwable.getLocalizedMessage());
				progressDialog.dismiss();
				refreshLayout.finishRefresh();
			}
		});
		
		// The notice request runs in parallel with the list request and touches neither the
		// progress dialog nor the refresh layout.
		Call<NoticesResponse> countCall = webService.getNoticesByType(departId, NoticeType.DPMFRIEND, 0L);
		countCall.enqueue(new Callback<NoticesResponse>() {
			
			@Override
			public void onResponse(Response<NoticesResponse> response,
					Retrofit retrofit) {
				LogUtil.i(TAG, response.code()+"code , message: "+response.message());
				NoticesResponse body = response.body();
				if(response.code() == 200 &&  body.getResponseMsg().equals("1")){			
					// The badge is created once and then reused; the second check covers
					// getBadgeView returning null.
					if(badgeView == null){
						badgeView = DisplayUtil.getBadgeView(getActivity(), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					}			
					if(badgeView != null){
						
						badgeView.setBadgeMargin(0,0,32, 0);
						// The badge shows how many notices of the friend-department type came
						// back, and it is attached to the header's tv_new row.
						badgeView.setBadgeCount(body.getNotices().size());						
						View view = headerView.findViewById(R.id.tv_new);
						badgeView.setTargetView(view);
					}

				}

			}
			
			@Override
			public void onFailure(Throwable throwable) {
				// A failure only logs, so the badge keeps its previous count.
				LogUtil.i(TAG, throwable.getLocalizedMessage());
			}
		});
	}

	@Override
	public void onGroupmenuClick(int groupPosition) {
		LogUtil.i(TAG, "onGroupmenuClick: "+groupPosition);

		// The group at this position is a DepartVo, and only its id is passed to the card screen,
		// under the "data" extra.
		DepartVo depart = (DepartVo) groupAdapter.getGroup(groupPosition);

		Intent intent = new Intent(getActivity(),DeptVcardActivity.class);
		intent.putExtra("data", depart.getId());
		startActivity(intent);				
	}

	@Override
	public void onChildmenuClick(int groupPosition, int childPosition) {
		LogUtil.i(TAG, "onChildmenuClick: "+groupPosition+","+childPosition);
		DeptMembersInfo membersInfo = (DeptMembersInfo) groupAdapter.getChild(groupPosition, childPosition);
		YWIMKit imKit = XKMApplication.getInstance().getIMKit();
		// The chat screen comes from the IM kit, keyed by the member's IM id; the extra name and
		// doctor flag travel with it.
		Intent intent = imKit.getChattingActivityIntent(membersInfo.getImid());
		intent.putExtra("name", membersInfo.getName());				
		intent.putExtra("doctor", true);					
		startActivity(intent);			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			{
				Intent intent = new Intent(getActivity(),AddFriendDeptActivity.class);
				startActivity(intent);
			}

			break;
			// The header's request row opens the screen that lists incoming friend-department
			// requests.
			case R.id.tv_new:
			{
				Intent newIntent = new Intent(getActivity(),NewFriendDeptActivity.class);
				startActivity(newIntent);
			}
			break;
		}
		
	}
}
