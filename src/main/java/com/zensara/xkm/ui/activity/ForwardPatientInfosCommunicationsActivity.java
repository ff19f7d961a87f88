/*
 * Lets the user forward a patient-info communication notice to chosen doctors. The notice arrives
 * as the "data" extra, and the screen shows the original sender's header and earlier forward
 * entries with the newest first. Tapping the recipients label opens MembersChooseActivity, whose
 * result fills two recipient sets. The right nav button refuses to send with no recipients.
 * Otherwise submit builds a SendMsgNotice whose message is the JSON of patientinfoContent with one
 * extra forward entry, sends it through the web service, stores a local read copy under the server
 * id, and closes the screen.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.ui.widget.ClearEditText;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.ForwardHistoryVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;
import com.zensara.xkm.vo.SendMsgNotice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

public class ForwardPatientInfosCommunicationsActivity extends XkmBasicTemplateActivity2 implements View.OnClickListener {

    /**
     * Extra keys shared by the chooser launch in onClick and the result read in onActivityResult,
     * so the chooser gets back the groups and members it last returned.
     */
    public static final String KEY_ORIGIN_GROUPS = "groups";
    public static final String KEY_ORIGIN_MEMBERS = "members";
    /**
     * Request code that onClick uses to start MembersChooseActivity and that onActivityResult
     * matches to take its result.
     */
    public static final int   REQUEST_CHOOSE_DEPT_MEMEBERS = 3;
    private static final String     TAG                   = CreateDeptNoticeActivity.class
                                                                  .getSimpleName();
    private ClearEditText clearEditText;
    private LinearLayout forwardHistroyContainer;
    /**
     * Notice passed in as the "data" extra; its patientinfoContent feeds the header, the history
     * cards and the JSON message body.
     */
    private PatientInfoCommunicationNoticesVo patientInfoCommunicationNoticesVo;
    private PatientInfo   mPatientInfo;
    private CircleImageView             item_name_img;
    private TextView                    item_name_tv;
    private TextView                    person_name;
    private TextView                    dept_name;
    private TextView                    patient_title;
    private TextView                    create_timeTv;
    private TextView selectedDoctorsResult;
    /**
     * Ids of the chosen doctors; they are sent as the notice recipients and checked for emptiness
     * before any send.
     */
    private HashSet<String>         toUserIdSet;
    private HashSet<String>         toUserInfoSet;
    /**
     * Last group and member lists returned by the chooser; null until the first result, then
     * passed back on each new chooser launch.
     */
    private ArrayList<GroupModel>   orginGroupModels;
    private ArrayList<DoctorModel>  orginDoctorModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_forward_patitentinfo_communication_notice);
        // initParams must run first because initViews reads the notice object and the history list
        // it loads.
        initParams();
        initViews();
    }

    private void initViews() {
        setNavBarTitle("转发病情互通");
        setRightNavBarText("转发");
        rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
        selectedDoctorsResult = (TextView) findViewById(R.id.selected_doctors_result);
        selectedDoctorsResult.setOnClickListener(this);
        clearEditText = (ClearEditText) findViewById(R.id.subobject_content_etv);
        forwardHistroyContainer = (LinearLayout) findViewById(R.id.forward_histroy_container);
        // The history cards are built once here; the container is not cleared first, so a further
        // call would append a second copy.
        inflatForwardHistoryViews();

        item_name_tv = (TextView) findViewById(R.id.item_name_tv);
        item_name_img = (CircleImageView) findViewById(R.id.item_name_img);
        person_name = (TextView) findViewById(R.id.person_name);
        dept_name = (TextView) findViewById(R.id.dept_name);
        patient_title = (TextView) findViewById(R.id.patient_title);
        create_timeTv = (TextView) findViewById(R.id.create_time);

        // The header shows the original sender: icon, name and doctor type go to the shared helper
        // together with the image loader currently selected in ImageLoaderManager.
        CommonUtil.inflatHeaderIcon(patientInfoCommunicationNoticesVo.patientinfoContent.getDoctorIcon()
                , patientInfoCommunicationNoticesVo.patientinfoContent.getDoctorName(),
                item_name_tv,
                item_name_img,
                ImageLoaderManager.getInstance().getCurrentSDK(),
                this,
                patientInfoCommunicationNoticesVo.patientinfoContent.getDoctorType());
        person_name.setText(patientInfoCommunicationNoticesVo.patientinfoContent.getDoctorName());
        // The department name is looked up from the sender's department id rather than carried in
        // the notice.
        dept_name.setText(CommonUtil.getDeptNameByDeptId(this,patientInfoCommunicationNoticesVo.patientinfoContent.getDoctorDeptId()));
        create_timeTv.setText(DateUtil.getDateString(patientInfoCommunicationNoticesVo.patientinfoContent.getSendtime(),
                3));
        patient_title.setText(patientInfoCommunicationNoticesVo.title);
    }


    public void initParams(){
        // The same object is reused by buildPatientCommunicationNotice, which adds to its
        // forward history only while building the outgoing message.
        patientInfoCommunicationNoticesVo = (PatientInfoCommunicationNoticesVo) getIntent().getSerializableExtra("data");
        if(patientInfoCommunicationNoticesVo!=null){
            // The patient is read only when the extra is present; the recipient sets below are
            // created either way, so later add and size calls always have a set.
            mPatientInfo = patientInfoCommunicationNoticesVo.patientinfoContent.getPatient();
        }
        toUserIdSet = new HashSet<String>();
        toUserInfoSet = new HashSet<String>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The keyboard is hidden for every returning result, before the result code is checked.
        hideInputMethod(clearEditText);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_DEPT_MEMEBERS:
                    // Each chooser result replaces the earlier selection instead of merging with
                    // it, e.g. choosing A and B, then only C, leaves just C.
                    toUserIdSet.clear();
                    toUserInfoSet.clear();
                    ArrayList<DoctorModel> doctorModels = (ArrayList<DoctorModel>) data
                            .getSerializableExtra("data");
                    String chooseResult = data.getStringExtra("choose_result");

                    // Kept so the next chooser launch in onClick can pass the same state back.
                    orginGroupModels = (ArrayList<GroupModel>) data
                            .getSerializableExtra(KEY_ORIGIN_GROUPS);
                    orginDoctorModels = (ArrayList<DoctorModel>) data
                            .getSerializableExtra(KEY_ORIGIN_MEMBERS);

                    for (DoctorModel doctorModel : doctorModels) {
                        toUserIdSet.add(doctorModel.getDoctorId());
                        toUserInfoSet
                                .add(doctorModel.getDoctorId() + "#@#" + doctorModel.getName()
                                        + "#@#" + doctorModel.getPhone()
                                        + "#@#" + doctorModel.getIcon());
                    }

                    // A null or blank summary leaves the label showing its previous text.
                    if (chooseResult != null && !chooseResult.trim().equals("")) {
                        selectedDoctorsResult.setText(chooseResult);
                    }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selected_doctors_result:
                Intent startActForReceiver = new Intent(this, MembersChooseActivity.class);
                // Previous chooser state is attached only after a result has come back, so the
                // first launch carries no group or member extras.
                if (orginGroupModels != null) {
                    startActForReceiver.putExtra(KEY_ORIGIN_GROUPS, orginGroupModels);
                }

                if (orginDoctorModels != null) {
                    startActForReceiver.putExtra(KEY_ORIGIN_MEMBERS, orginDoctorModels);
                }
                startActForReceiver.putExtra("showSelf", false);
                startActivityForResult(startActForReceiver, REQUEST_CHOOSE_DEPT_MEMEBERS);
                break;
        }
    }

    // 提交信息
    protected void submit() {
        // Message 100 is posted to mHandler before the request and 101 once a response arrives,
        // bracketing the send; the handler's handling of them is defined outside this class.
        mHandler.sendEmptyMessage(100);

        sumitNoticeMsg();
    }

    private void sumitNoticeMsg() {
       // The notice is built from the current recipient id set and edit-text contents, so both are
       // read at the moment of sending.
       final SendMsgNotice mNotice = buildPatientCommunicationNotice();
       mNotice.setType(NoticeType.MEDICALNOTE);
       mNotice.setDepartId(departId);
       Call<NoticeResponseBaseVo> call = getWebService().sendNotice(mNotice);
       requestNetwork(call, false, new NetResponseListener<NoticeResponseBaseVo>() {
                    @Override
                    public void onResponse(NoticeResponseBaseVo baseVo) {
                        mHandler.sendEmptyMessage(101);

                        // Everything below runs only in the response callback, so the stored copy
                        // can carry the server id from baseVo.
                        XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(ForwardPatientInfosCommunicationsActivity.this).getFactory(
                                CmnConstants.DaoType.NOTICE);

                        mNotice.setType(NoticeType.MEDICALNOTE);
                        // Recipients are swapped from bare ids to the joined info strings, so the
                        // translated MsgNotice keeps each doctor's name, phone and icon.
                        mNotice.setTo(toUserInfoSet);
                        MsgNotice msgNotice = TranslateDBObjToVo.translateSendMsgNoticeToMsgNotice(mNotice);
                        // Sender details come from the current user's fields.
                        MsgUserVo from = new MsgUserVo();
                        from.id = userId;
                        from.name = userName;
                        from.phone = phone;
                        from.icon = icon;
                        // from vo
                        msgNotice.setFrom(from);

                        List<MsgUserVo> toSetVos = new ArrayList<MsgUserVo>();
                        // getFromVo turns each joined info string back into a MsgUserVo, giving
                        // one recipient object per chosen doctor.
                        Iterator<String> iterators = toUserInfoSet.iterator();
                        while (iterators.hasNext()) {
                            toSetVos.add(TranslateDBObjToVo.getFromVo(iterators.next()));
                        }
                        msgNotice.setTo(toSetVos);

                        NoticesPo noticePo = TranslateDBObjToVo.translateMsgNoticeToNoticesPo(msgNotice);
                        // The stored copy is marked read because it is the sender's own message.
                        // It takes the server id as sid and the current time as update time, and
                        // setIsNewCreateItem flags the new item before the insert.
                        noticePo.setIsRead(true);
                        noticePo.setSid(baseVo.getId());
                        noticePo.setDepartId(departId);
                        noticePo.setUpdatetime(System.currentTimeMillis());
                        CommonUtil.setIsNewCreateItem(true);
                        xkmCommonDao.create(noticePo);

                        Toast.makeText(ForwardPatientInfosCommunicationsActivity.this, "已发送.", Toast.LENGTH_SHORT + 1).show();
                        // The screen closes only after the local insert and the success toast.
                        finish();
                    }

                }
       );
    }

    /**
     * Builds the outgoing notice, whose message carries patientinfoContent's history plus one
     * forward entry; the held history is left as it was.
     */
    private SendMsgNotice buildPatientCommunicationNotice() {
        SendMsgNotice mNotice = new SendMsgNotice();
        mNotice.setFrom(userId);
        mNotice.setTo(toUserIdSet);
        mNotice.setFlag(false);
        // The original list reference is kept so it can be put back after serialization; e.g. a
        // held history of two entries is sent as three, while the held object still has two
        // afterwards.
        List<ForwardHistoryVo> originHistorys = patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys;

        String pContent = clearEditText.getEditableText().toString();

        // Typed text becomes the new entry's content; null, empty or whitespace-only input goes to
        // the branch below.
        if(pContent!=null && !pContent.trim().equals("")){
            ForwardHistoryVo forwardHistoryVo = new ForwardHistoryVo();
            forwardHistoryVo.setForwardContent(pContent);
            forwardHistoryVo.setForwardPersonName(userName);
            forwardHistoryVo.setForwardTime(System.currentTimeMillis());

            // The entry is appended to a copy of the list held by patientinfoContent, or to a new
            // list when none exists.
            List<ForwardHistoryVo> forwardHistoryVoList = patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys;

            forwardHistoryVoList = forwardHistoryVoList == null ? new ArrayList<ForwardHistoryVo>() : new ArrayList<ForwardHistoryVo>(forwardHistoryVoList);
            forwardHistoryVoList.add(forwardHistoryVo);

            patientInfoCommunicationNoticesVo.patientinfoContent.setForwardHistorys(forwardHistoryVoList);
        }else{
            // Same entry as above, but with a fixed default content string because nothing was
            // typed.
            ForwardHistoryVo forwardHistoryVo = new ForwardHistoryVo();
            forwardHistoryVo.setForwardContent("转发");
            forwardHistoryVo.setForwardPersonName(userName);
            forwardHistoryVo.setForwardTime(System.currentTimeMillis());

            List<ForwardHistoryVo> forwardHistoryVoList = patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys;

            forwardHistoryVoList = forwardHistoryVoList == null ? new ArrayList<ForwardHistoryVo>() : new ArrayList<ForwardHistoryVo>(forwardHistoryVoList);
            forwardHistoryVoList.add(forwardHistoryVo);

            patientInfoCommunicationNoticesVo.patientinfoContent.setForwardHistorys(forwardHistoryVoList);
        }

        // Serialized while the extended list is in place, so the JSON message body includes the
        // new entry.
        String content = com.zensara.xkm.util.JSONUtil.toJson(patientInfoCommunicationNoticesVo.patientinfoContent);
        patientInfoCommunicationNoticesVo.patientinfoContent.setForwardHistorys(originHistorys);
        mNotice.setMessage(content);
        return mNotice;
    }

    private void inflatForwardHistoryViews() {
        // A null or empty history hides the whole container.
        if(patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys!=null && patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys.size()>0) {
            forwardHistroyContainer.setVisibility(View.VISIBLE);
            // Walks the list from its end, so the most recently appended entry becomes the top
            // card; e.g. entries A, B, C appear as C, B, A.
            for (int i=patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys.size()-1;i>=0;i--) {
                ForwardHistoryVo forwardHistoryVo = patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys.get(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each card gets 10dp side margins and a 5dp gap above it, with no bottom margin.
                layoutParams.setMargins(DisplayUtil.dip2px(this,10), DisplayUtil.dip2px(this,5), DisplayUtil.dip2px(this,10), 0);
                RelativeLayout contianerRl = new RelativeLayout(this);
                contianerRl.setLayoutParams(layoutParams);
                contianerRl.setBackgroundResource(R.drawable.zhuanfa_bg);

                RelativeLayout.LayoutParams forwardNameLayoutParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                forwardNameLayoutParams.setMargins(DisplayUtil.dip2px(this,10), DisplayUtil.dip2px(this,10), 0, 0);
                TextView forwardNameTv = new TextView(this);
                forwardNameTv.setText(forwardHistoryVo.getForwardPersonName());
                forwardNameTv.setTextSize(15);
                // The name view gets a fixed id so the time and content views can be placed
                // relative to it. Every card reuses the same id, which works because
                // RelativeLayout rules resolve only among the children of their own parent.
                forwardNameTv.setId(R.id.forward_name_id);
                forwardNameTv.setLayoutParams(forwardNameLayoutParams);
                contianerRl.addView(forwardNameTv);

                RelativeLayout.LayoutParams forwardTimeLayoutParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 15dp top margin, against 10dp for the name, lowers the smaller 10sp time text
                // beside the name.
                forwardTimeLayoutParams.setMargins(DisplayUtil.dip2px(this,10), DisplayUtil.dip2px(this,15), 0, 0);
                forwardTimeLayoutParams.addRule(android.widget.RelativeLayout.RIGHT_OF, forwardNameTv.getId());
                TextView forwardTimeTv = new TextView(this);
                forwardTimeTv.setText(DateUtil.getDateString(forwardHistoryVo.getForwardTime(), 3));
                forwardTimeTv.setTextSize(10);
                forwardTimeTv.setTextColor(getResources().getColor(R.color.introduce_text));
                forwardTimeTv.setLayoutParams(forwardTimeLayoutParams);
                contianerRl.addView(forwardTimeTv);

                RelativeLayout.LayoutParams forwardContentLayoutParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                forwardContentLayoutParams.setMargins(DisplayUtil.dip2px(this,10), DisplayUtil.dip2px(this,10), 0, 0);
                forwardContentLayoutParams.addRule(RelativeLayout.BELOW, forwardNameTv.getId());
                TextView forwardContentTv = new TextView(this);
                forwardContentTv.setText(forwardHistoryVo.getForwardContent());
                forwardContentTv.setTextSize(15);
                forwardContentTv.setTextColor(getResources().getColor(R.color.introduce_text));
                forwardContentTv.setLayoutParams(forwardContentLayoutParams);
                contianerRl.addView(forwardContentTv);
                contianerRl.requestLayout();

                forwardHistroyContainer.addView(contianerRl);
            }
            forwardHistroyContainer.requestLayout();
        }else{
            forwardHistroyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleRightNavClick() {
        // Nothing is sent without at least one recipient; only a chooser result fills this set.
        if(toUserIdSet.size()==0) {
            ToastUtils.toast(this, "请选择接收者.");
        }else{
            submit();
        }
    }



}
