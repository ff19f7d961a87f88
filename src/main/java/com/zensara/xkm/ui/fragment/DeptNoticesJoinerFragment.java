/*
 * Lists either the confirmed or the unconfirmed entries of a notice's SureVo list, chosen by a
 * type set through setNoticesJoiner. setNoticesJoiner must be called before onActivityCreated,
 * because initData reads the list and type once there. For an empty result it shows one of two
 * empty-state panels. Tapping a row whose id does not contain "Patient" opens the contact card.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DepartNoticeJoinersAdapter;
import com.zensara.xkm.adapter.ItemClickListenerImpl;
import com.zensara.xkm.ui.activity.MembersByGroupActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.vo.SureVo;

import java.util.ArrayList;
import java.util.List;

public class DeptNoticesJoinerFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "DeptManagerFragment";

    private ListView listView;
    private DepartNoticeJoinersAdapter membersAdapter;

    /**
     * Full unfiltered list supplied by the caller; may be null, which yields an empty list.
     */
    List<SureVo> noticesJoiner;

    private List<SureVo> dataSource;

    private LinearLayout allPeopleConfirm;
    private LinearLayout noPeopleConfirm;

    /**
     * 1 selects confirmed entries; every other value selects unconfirmed ones.
     */
    private int dataType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dept_notices_confirm_list, container, false);
        listView = (ListView) root.findViewById(R.id.lv_list);
        allPeopleConfirm = (LinearLayout) root.findViewById(R.id.all_people_confirm);
        noPeopleConfirm = (LinearLayout) root.findViewById(R.id.no_people_confirm);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        membersAdapter = new DepartNoticeJoinersAdapter(getActivity());
        membersAdapter.setOnItemClickListener(new ItemClickListenerImpl(getActivity()));
        listView.setAdapter(membersAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SureVo vo = (SureVo) membersAdapter.getItem(i);
                // Rows with a null id, or an id containing "Patient", do nothing on tap.
                if (vo.getId() !=null && vo.getId().indexOf("Patient") == -1){
                    Intent intent = new Intent(getActivity(), VCardPreviewActivity.class);
                    intent.putExtra("data", vo.getId());
                    // Passes the literal text "null" rather than a null extra.
                    intent.putExtra("depart", "null");
                    startActivity(intent);
                }
            }
        });
        initData();
    }

    /**
     * Filters noticesJoiner by isSure against dataType into a new list and hands it to the
     * adapter. Empty-state panels change only for types 1 and 2; a non-empty result or any other
     * type leaves both panels at their layout visibility.
     */
    private void initData(){
        dataSource = new ArrayList<>();
        if (noticesJoiner!=null) {
            for (SureVo vo : noticesJoiner) {
                if (dataType == 1){
                    if (vo.isSure()){
                        dataSource.add(vo);
                    }
                }else{
                    if (!vo.isSure()){
                        dataSource.add(vo);
                    }
                }
            }
        }
        membersAdapter.update(dataSource);
        if (dataType == 1 && dataSource.size() == 0){
            noPeopleConfirm.setVisibility(View.VISIBLE);
            allPeopleConfirm.setVisibility(View.GONE);
        }
        if (dataType == 2 && dataSource.size() == 0){
            noPeopleConfirm.setVisibility(View.GONE);
            allPeopleConfirm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        allPeopleConfirm = null;
        noPeopleConfirm = null;
    }

    /**
     * Only stores the values, without refreshing the view, so a call after onActivityCreated has
     * no visible effect.
     */
    public void setNoticesJoiner(List<SureVo> noticesJoiner, int type) {
        this.noticesJoiner = noticesJoiner;
        this.dataType = type;
    }
}
