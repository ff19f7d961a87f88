/*
 * Shows the members of one department as a sorted, letter-indexed list, read from the local
 * database through a CursorLoader whose query filters on the current department id. A network
 * refresh runs through NetMembersManager, both on lazy load and on pull-to-refresh. When the
 * helper created in onAttach reports all events ended, the refresh spinner stops. onAttach must
 * run before getNetDatas and onCreateViewPre before onActivityCreated, since each sets fields the
 * later step reads. A content-change callback can switch the department id, then refetch and rerun
 * the query.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MembersAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.listener.OnIconClickListenerImpl;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.MembersByGroupActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import cynodex.com.tools.widget.SideBar;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.LazyFragment;
import cynodex.com.tools.helper.DialogShowingHelper;
import cynodex.com.tools.listener.DialogController;
import cynodex.com.tools.listener.OnAllEventEndListener;
import cynodex.com.tools.listener.StringContentChangeResolver;

public class DeptManagerFragment extends LazyFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, StringContentChangeResolver, OnNotifyCallListener {
    private static final String TAG = "DeptManagerFragment";

    /**
     * Taken from the host activity in onAttach, which therefore must implement DialogController as
     * well as OnFragmentInteractionListener.
     */
    private DialogController dialogController;
    /**
     * Created in onAttach with a count of 2; getNetDatas calls eventStart and the network callback
     * and onLoadFinished call eventEnd, and its all-ended callback stops the refresh spinner.
     */
    private DialogShowingHelper dialogShowingHelper;

    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private MembersAdapter membersAdapter;
    private TextView tvCount;
    private View header;
    private SideBar sideBar;
    private TextView dialog;

    private OnFragmentInteractionListener mListener;
    /**
     * Created once on first use in getNetDatas and reused for every later refresh, so its notify
     * listener is installed only once.
     */
    private NetMembersManager getMembersManager;
    /**
     * Non-null once the loader has been set up; initOrResetLoader uses this to choose initLoader
     * or restartLoader.
     */
    private Loader<Cursor> membersLoader;
    /**
     * Null until onCreateLoader fills it from shared preferences; after that only
     * onContentChangeResolver replaces it, so the query keeps using the same department between
     * reloads.
     */
    private String departId;

    /**
     * Optional; every call on it is null-checked, so scroll and load events are simply dropped
     * when none is set.
     */
    private InScrollListener inScrollListener;

    @Override
    public View onCreateViewPre(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dept_manage, container, false);
        listView = (ListView) root.findViewById(R.id.lv_list);
        refreshLayout = (MaterialRefreshLayout) root.findViewById(R.id.refresh_layout);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getMembersManager.callNetAction(false);
            }
        });

        header = inflater.inflate(R.layout.header1_dept_manager, null);
        header.findViewById(R.id.tv_group).setOnClickListener(this);
        tvCount = (TextView) header.findViewById(R.id.tv_count);
        sideBar = (SideBar) root.findViewById(R.id.sidebar);
        dialog = (TextView) root.findViewById(R.id.dialog);

        sideBar.setTextView(dialog);
        // Jumps the list to the first member under the touched sidebar letter.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                char letter = s.charAt(0);
                // "#" is looked up under character code 200 instead of its own character.
                if ("#".equals(s)){
                    letter = (char)200;
                }
                int position = membersAdapter.getPositionForSection(letter);
                if (position != -1) {
                    // Adds 1 because the header view occupies list position 0 ahead of the
                    // adapter's rows.
                    listView.setSelection(position + 1);
                }
            }
        });
        listView.setHeaderDividersEnabled(true);
        // Added as non-selectable, so item clicks arrive only for member rows, which start at list
        // position 1.
        listView.addHeaderView(header, null, false);
        final FragmentActivity activity = getActivity();
        membersAdapter = new MembersAdapter(activity);
        membersAdapter.setOnIconClickListener(new OnIconClickListenerImpl(activity));
        listView.setAdapter(membersAdapter);
        return root;
    }

    @Override
    protected void lazyLoad() {
        getNetDatas();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Subtracts 1 to turn the list position into an adapter index, skipping the header
                // at position 0.
                DoctorModel model = (DoctorModel) membersAdapter.getItem(i - 1);
                LogUtil.i(TAG, "doctor: " + JSONUtil.toJson(model));
                Intent intent = new Intent(getActivity(), VCardPreviewActivity.class);
                intent.putExtra("data", model.getDoctorId());
                intent.putExtra("model", model);
                intent.putExtra("type", model.getType());
                intent.putExtra("name", model.getName());
                intent.putExtra("depart", model.getDepartId());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports scroll states only when the list holds more rows than the visible
                // children plus one. For example, with 10 children a count of 12 passes (11 < 12),
                // but a count of 11 does not.
                if (view.getChildCount() + 1 < view.getCount()){
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            if (inScrollListener != null){
                                inScrollListener.scrollBottom();
                            }
                        } else {
                            if (inScrollListener != null){
                                inScrollListener.outScroll();
                            }
                        }

                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                            || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if (inScrollListener != null){
                            inScrollListener.inScroll();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(membersAdapter!=null){
                    // firstVisibleItem - 1 turns the list position into an adapter index because
                    // of the header. A result of -1 leaves the sidebar's highlighted letter
                    // unchanged, and any other section is used as a character code.
                    int section = membersAdapter.getSectionForPosition(firstVisibleItem - 1);
                    if (section != -1){
                        char letter = (char) section;
                        sideBar.setCurrent("" + letter);
                    }
                }
            }
        });
        LogUtil.i(TAG, "onActivityCreated");
        initOrResetLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses loader id 32, the same id onDetach destroys. Restarting makes onCreateLoader run again,
     * so a changed departId takes effect in the query.
     */
    void initOrResetLoader() {
        if (membersLoader == null) {
            membersLoader = getLoaderManager().initLoader(32, null, this);
        } else {
            membersLoader = getLoaderManager().restartLoader(32, null, this);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws unless the activity implements the interaction interface, so a wrong host fails
        // at attach time, not later.
        if (context instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        dialogController = (DialogController) context;
        dialogShowingHelper = new DialogShowingHelper(dialogController, 2);
        dialogShowingHelper.setTag("members");
        dialogShowingHelper
                .setOnAllEventEndListener(new OnAllEventEndListener() {
                    @Override
                    public void onAllEventEnd() {
                        if (refreshLayout != null)
                            refreshLayout.finishRefresh();
                    }
                });
        LogUtil.i(TAG, "onAttach: " + context.toString());
        // Registered here and removed in onDetach, so content-change callbacks reach this fragment
        // only while it is attached.
        ContentChangeManager.getInstance().addContentChangeResolver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        dialogController = null;
        dialogShowingHelper = null;
        getLoaderManager().destroyLoader(32);
        ContentChangeManager.getInstance().removeContentChangeResolver(this);
    }

    /**
     * Starts a network fetch and counts it as a started event; the notify callback ends that event
     * and stops the spinner. Both are null-checked because the fetch can finish after onDetach or
     * onDestroyView has cleared the fields.
     */
    private void getNetDatas() {
        LogUtil.i(TAG, "getNetDatas");
        if (getMembersManager == null) {
            FragmentActivity activity = getActivity();
            getMembersManager = new NetMembersManager(activity, dialogController);
            getMembersManager.setOnNotifyCallListener(new OnNotifyCallListener() {
                @Override
                public void onNotifyCall(String tag) {
                    if (dialogShowingHelper != null)
                        dialogShowingHelper.eventEnd();
                    if (refreshLayout != null)
                        refreshLayout.finishRefresh();
                }
            });
        }
        getMembersManager.callNetAction(false);
        dialogShowingHelper.eventStart();
    }

    public interface InScrollListener{
        public void scrollBottom();
        public void outScroll();
        public void inScroll();
        public void onDBLoaded();
    }

    public void setInScrollListener(InScrollListener inScrollListener) {
        this.inScrollListener = inScrollListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtil.i(TAG, "onCreateLoader");
        if (departId == null) {
            // Falls back to an empty string when no department id is stored, so the selection
            // argument is never null.
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        Uri uri = Uri.EMPTY;
        try {
            uri = ContentProvider.createUri(DoctorModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String[] selectionArgs = new String[]{departId};
        String[] projective = new String[]{"name", "doctor_id", "icon", "type", "phone", "logon", "im_id", "_id","depart_id"};
        return new CursorLoader(getActivity(), uri, null, "depart_id = ?",
                selectionArgs, "_order asc, sort_order asc, name asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG, "onLoadFinished");
        if (data != null) {
            int count = data.getCount();
            List<DoctorModel> members = new ArrayList<DoctorModel>(count);
            // Rewinds before the loop, since a reused cursor may already sit past its first row.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                DoctorModel member = new DoctorModel();
                member.setName(data.getString(data.getColumnIndex("name")));
                member.setDoctorId(data.getString(data.getColumnIndex("doctor_id")));
                member.setIcon(data.getString(data.getColumnIndex("icon")));
                member.setType(data.getInt(data.getColumnIndex("type")));
                member.setPhone(data.getString(data.getColumnIndex("phone")));
                // Stored as an int column; only the value 1 counts as logged on.
                member.setLogon(data.getInt(data.getColumnIndex("logon")) == 1);
                member.setImid(data.getString(data.getColumnIndex("im_id")));
                member.setDepartId(data.getString(data.getColumnIndex("depart_id")));
                members.add(member);
            }
            membersAdapter.update(members);
            tvCount.setText(DisplayUtil.getCountText("全科", members.size()));
            // The guidance screen opens only when some members loaded and the "colleague" flag is
            // still true. The flag is cleared before launching, so it shows once at most.
            if (!members.isEmpty()){
                final GuidanceShowManager manager = GuidanceShowManager.getInstance(getActivity());
                boolean show = manager.getBoolean("colleague", true);
                if (show){
                    manager.saveBoolen("colleague", false);
                    Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
            if (inScrollListener != null){
                inScrollListener.onDBLoaded();
            }
        } else {
            tvCount.setText(DisplayUtil.getCountText("全科", 0));
        }
        // Runs on both branches, so the load counts as ended with argument 1 even when the cursor
        // is null.
        dialogShowingHelper.eventEnd(1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onContentChangeResolver(String id) {
        // A null id keeps the current department and just reloads it.
        if (id != null){
            departId = id;
        }
        getNetDatas();
        initOrResetLoader();
    }

    @Override
    public void onNotifyCall(String tag) {
        // Only this tag triggers a refetch; a null or any other tag is ignored.
        if (tag != null && tag.equals("xkm_colleagues_change")){
            getNetDatas();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_group:
                Intent intent = new Intent(getActivity(), MembersByGroupActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Releases the views and adapter; the asynchronous callbacks check refreshLayout and
     * membersAdapter for null because they can fire after this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        tvCount = null;
        header = null;
        sideBar = null;
        dialog = null;
        refreshLayout = null;
        membersAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
