/*
 * Searches for departments by typed name and lets the user send a friendly-department request to a
 * result row. Text changes are debounced through a Handler: each non-empty edit replaces any
 * pending message, and 250 ms later getNetDatas queries the web service with the user's department
 * and the text. A "1" response replaces the adapter's list. The adapter reports a chosen row
 * through onFocus, which posts addFriend and marks that row only if no newer search has replaced
 * the list. The header menu opens a bottom popup, and commit opens InviteDepartmentActivity.
 */
package com.zensara.xkm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.AddFriendDeptAdapter;
import com.zensara.xkm.ui.fragment.BottomPopupMenu;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.FriendDepartVo;
import com.zensara.xkm.vo.FriendVo;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AddFriendDeptActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher,
                                                                               AddFriendDeptAdapter.OnFocusListener {
    private static final String TAG = AddFriendDeptActivity.class.getSimpleName();
    private ListView listView;
    private AddFriendDeptAdapter adapter;
    private BottomPopupMenu popupMenu;
    private String departId;
    /**
     * Set true when a friend request is sent and false when a search result replaces the list; the
     * request's success handler marks its row only while this is still true, since the position
     * may no longer point at the same department.
     */
    private boolean updatable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_dept);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.lv_list);
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        View header = getLayoutInflater().inflate(R.layout.header_add_friend_dept, null);
        header.findViewById(R.id.tv_menu).setOnClickListener(this);
        // The header is not selectable (false) and scrolls with the list.
        listView.addHeaderView(header, null, false);
        // Starts with no data; rows appear only after a successful search.
        adapter = new AddFriendDeptAdapter(this, null);
        adapter.setOnFocusListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending delayed search so it does not fire after the screen is gone.
        handler.removeMessages(1);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the search text that afterTextChanged attached to the message.
            getNetDatas(msg.obj.toString());
        }
    };

    private void getNetDatas(String name) {
        // Loaded once from shared preferences, with an empty string if unset; onFocus reuses it,
        // and rows exist only after this method has run.
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        Call<FriendDepartVo> call = getWebService().searchFriendDept(departId, name);
        call.enqueue(new retrofit.Callback<FriendDepartVo>() {
            @Override
            public void onResponse(Response<FriendDepartVo> response, Retrofit retrofit) {
                LogUtil.i(TAG, "code: " + response.code());
                // Only HTTP 200 with responseMsg "1" updates the list; other codes and messages
                // are ignored, and network failures are only logged.
                if (response.code() == 200) {
                    FriendDepartVo body = response.body();
                    if ("1".equals(body.getResponseMsg())) {
                        List<DepartVo> departs = body.getDeparts();
                        adapter.update(departs);
                        updatable = false;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtil.i(TAG, "onFailure: " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                onBackPressed();
                break;

            case R.id.tv_commit:
                startActivity(new Intent(this, InviteDepartmentActivity.class));
                break;

            case R.id.tv_menu:
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                // The soft keyboard is closed before the bottom popup is shown.
                if (im.isActive() && focus != null) {
                    im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The popup is built on the first tap and reused; each menu item and the last
                // entry only dismiss it.
                if (popupMenu == null) {
                    popupMenu = new BottomPopupMenu(this, true);
                    popupMenu.setLastMenuTextColor(Color.parseColor("#a94e60"));
                    popupMenu.setLastMenuText("取消");
                    popupMenu.setLastMenuOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupMenu.getPopupWindow().dismiss();
                        }
                    });
                    popupMenu.setMenuList("全部推荐", "同一医院", "同一地区", "同名科室");
                    popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            popupMenu.getPopupWindow().dismiss();
                        }
                    });
                }
                popupMenu.showAtLocation(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit removes the pending message and posts a new one, so only text left unchanged
        // for 250 ms is searched; typing "abc" quickly, for example, sends one search for "abc".
        // Clearing the field cancels the pending search but keeps the current results.
        if (s.length() > 0) {
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1, s.toString());
            handler.sendMessageDelayed(msg, 250);
        } else {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onFocus(final int position) {
        updatable = true;
        DepartVo departVo = (DepartVo)adapter.getItem(position);
        FriendVo request = new FriendVo();
        // departId is the field loaded in getNetDatas, and the chosen row's id becomes the friend
        // id.
        request.setId(departId);
        request.setFriendId(departVo.getId());
        Call<BaseVo> call = getWebService().addFriend(request);
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    if (updatable) {
                        adapter.updateFocus(position);
                    }
                    ToastUtils.toast(AddFriendDeptActivity.this, "发送友好科室请求成功...");
                }else{
                    ToastUtils.toast(AddFriendDeptActivity.this, "发送友好科室请求失败...");
                }
            }
        });
    }
}
