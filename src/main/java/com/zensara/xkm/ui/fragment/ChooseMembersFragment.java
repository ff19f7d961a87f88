/*
 * Shows a list of doctors to choose from, in single or multiple choice mode as set by the "single"
 * argument, and reports each choice or un-choice to an OnItemChoosedListener. onCreateView wires
 * the list, pull-to-refresh and letter side bar, and onActivityCreated then creates the adapter
 * and MembersPresenter and starts the first load. The presenter answers through onMembersCallBack,
 * which fills the adapter and pre-checks the doctors passed in the "members" argument. It also
 * closes the loading dialog and the refresh indicator. Scrolling keeps the side bar's highlighted
 * letter in step with the first visible row.
 */
package com.zensara.xkm.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MembersChooseAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.presenter.MembersCallBack;
import com.zensara.xkm.presenter.MembersPresenter;
import com.zensara.xkm.presenter.OnItemChoosedListener;
import com.zensara.xkm.ui.activity.MembersChooseActivity;
import cynodex.com.tools.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.helper.DialogShowingHelper;

public class ChooseMembersFragment extends Fragment implements
        View.OnClickListener, MembersCallBack, AbsListView.OnScrollListener {

    private static final String TAG = ChooseMembersFragment.class.getSimpleName();
    private DialogShowingHelper showingHelper;
    private MembersPresenter membersPresenter;
    private MembersChooseAdapter chooseAdapter;
    private ListView listView;
    /**
     * Stays -1 until a first choice is made in single mode, so that no previous row is un-chosen
     * on the first click.
     */
    private int prePosition = -1;//previously chosen position in single choice mode
    private MaterialRefreshLayout refreshLayout;

    private TextView tvDialog;
    private SideBar sideBar;

    /**
     * Receives both onItemChoosed and onItemNoChoosed, and may be null, in which case clicks still
     * update the list's checked state.
     */
    private OnItemChoosedListener<DoctorModel> onItemChoosedListener;
    private OnNotifyCallListener onNotifyCallListener;

    public void setOnNotifyCallListener(OnNotifyCallListener onNotifyCallListener) {
        this.onNotifyCallListener = onNotifyCallListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members_choose, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);

        // In a choice mode the ListView updates its checked state before calling this listener, so
        // setListener sees the state after the click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setListener(position);
            }
        });

        // A ColorDrawable built with no color is transparent, so rows show no visible divider
        // line.
        listView.setDivider(new ColorDrawable());


        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh passes true, while the first load in onActivityCreated passes
                // false; onMembersCallBack ends the refresh either way.
                membersPresenter.callTask(true);
            }
        });

        tvDialog = (TextView) view.findViewById(R.id.dialog);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        sideBar.setTextView(tvDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter is the section key; "#" is swapped for
                // a fixed substitute character before the adapter lookup.
                char sectionIndex = s.charAt(0);
                if ("#".equals(s)) {
                    sectionIndex = '\u00c8';
                }
                int pos = chooseAdapter.getPositionForSection(sectionIndex);
                // -1 means no row starts that section, so the list does not move.
                if (pos != -1) {
                    listView.setSelection(pos);
                }
            }
        });
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view references are dropped here; the adapter and presenter live until onDestroy,
        // and onCreateView rebinds these fields.
        this.listView = null;
        this.refreshLayout = null;
        this.tvDialog = null;
        this.sideBar = null;
    }


    /**
     * Single mode reports the new row first, then the previous row as un-chosen, and ignores a
     * repeated click on the current row. For example, clicking row 3 and then row 5 gives
     * onItemChoosed for 5, then onItemNoChoosed for 3, and leaves prePosition at 5.
     */
    private void setListener(int position) {
        boolean single = getArguments().getBoolean("single", false);
        ListAdapter listAdapter = listView.getAdapter();
        //实现条目的单选
        if (single) {
            if (prePosition != position) {
                DoctorModel doctorModel = (DoctorModel) listAdapter.getItem(position);

                //回调选择了条目的数据
                if (onItemChoosedListener != null) {
                    onItemChoosedListener.onItemChoosed("m", position, doctorModel);
                    if (prePosition != -1) {
                        doctorModel = (DoctorModel) listAdapter.getItem(prePosition);
                        onItemChoosedListener.onItemNoChoosed("m", prePosition, doctorModel);
                    }
                }

                // This is updated even when no listener is set, so a listener set later only hears
                // about rows clicked afterwards.
                prePosition = position;

            }

        } else {
            //实现条目的多选
            SparseBooleanArray sp = listView.getCheckedItemPositions();

            // A key can stay in the checked array with a false value after a row is unchecked, so
            // the key's presence only means the row was touched; sp.get gives the current state
            // that decides which callback fires.
            int index = sp.indexOfKey(position);
            if (index >= 0) {
                //回调选择了条目的数据
                if (onItemChoosedListener != null) {
                    DoctorModel doctorModel = (DoctorModel) listAdapter.getItem(position);

                    if (sp.get(position)) {
                        onItemChoosedListener.onItemChoosed("m", position, doctorModel);
                    } else {
                        onItemChoosedListener.onItemNoChoosed("m", position, doctorModel);
                    }

                }
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are required here, since getArguments() is dereferenced without a null check.
        boolean single = getArguments().getBoolean("single", false);
        //根据单选还是多选设置listview的属性
        if (single) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }


        // The host must be a MembersChooseActivity, or this cast throws.
        MembersChooseActivity chooseActivity = (MembersChooseActivity) getActivity();
        chooseAdapter = new MembersChooseAdapter(chooseActivity);
        listView.setAdapter(chooseAdapter);

        membersPresenter = new MembersPresenter(chooseActivity, false, chooseActivity);
        membersPresenter.setMembersCallBack(this);

        // When no "showSelf" argument is given, this defaults to true.
        boolean show = getArguments().getBoolean("showSelf", true);
        membersPresenter.setShowSelf(show);


        showingHelper = new DialogShowingHelper(chooseActivity);

        // The dialog opened by eventStart is closed by eventEnd in onMembersCallBack.
        membersPresenter.callTask(false);
        showingHelper.eventStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onScroll checks chooseAdapter for null because it is cleared here.
        chooseAdapter = null;
        membersPresenter = null;
        showingHelper = null;
    }

    public void setOnItemChoosedListener(OnItemChoosedListener<DoctorModel> onItemChoosedListener) {
        this.onItemChoosedListener = onItemChoosedListener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    public void onMembersCallBack(String tag, List<DoctorModel> doctorModels) {
        chooseAdapter.replaceOrNull(doctorModels);
        if (onNotifyCallListener != null) {
            onNotifyCallListener.onNotifyCall(null);
        }
        // The dialog is closed before the pre-check loop below, so it closes even if that loop
        // throws.
        showingHelper.eventEnd();

        //设置item状态,将已经添加的成员默认为选中状态
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<DoctorModel> originMembers = arguments.getParcelableArrayList("members");
            if (originMembers != null && doctorModels != null) {
                int size = doctorModels.size();
                for (int i = 0; i < size; i++) {
                    DoctorModel doctor = doctorModels.get(i);
                    for (DoctorModel d : originMembers) {
                        if (doctor.getDoctorId().equals(d.getDoctorId())) {
                            listView.setItemChecked(i, true);
                            setListener(i);
                            // The break stops at the first matching entry, so a duplicate in
                            // "members" does not report the same row twice.
                            break;
                        }
                    }
                }
            }
        }

        // This runs after both pull-to-refresh and the first load; it assumes the view, and so
        // refreshLayout, still exists.
        refreshLayout.finishRefresh();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (chooseAdapter != null) {
            // The section value is a character code, and -1 means none. It is turned into a
            // one-character string to highlight the matching side bar letter.
            int sectionForPosition = chooseAdapter.getSectionForPosition(firstVisibleItem);
            if (sectionForPosition != -1) {
                char c = (char) sectionForPosition;
                sideBar.setCurrent("" + c);
            }
        }
    }
}
