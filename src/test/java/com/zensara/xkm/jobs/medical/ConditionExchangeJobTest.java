package com.zensara.xkm.jobs.medical;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.ui.activity.CpnChoosePatientsActivity;
import com.zensara.xkm.ui.activity.CreatePatientInfosCommunicationsActivity;
import com.zensara.xkm.ui.activity.MembersChooseActivity;
import com.zensara.xkm.ui.activity.PatientInfoCommunicationActivity;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.activity.PatientCommunicationDetailActivity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.PatientCommunicationNoticeContent;
import com.zensara.xkm.vo.SendMsgNotice;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 65-66: sharing a patient's condition with colleagues; reading and replying to it. */
@RunWith(RobolectricTestRunner.class)
public class ConditionExchangeJobTest extends MedicalJobSupport {

    @Test
    public void aConditionWrittenForAChosenPatientReachesTheChosenColleague() throws Exception {
        LoginerInfoVo me = loggedIn("13060000031", "王主任");
        String colleague = colleague(me, "陈医生", "13060000032", 33);
        admit("孙七", "13061000031", "9", me.getUserId());

        PatientInfoCommunicationActivity list = Robolectric.buildActivity(PatientInfoCommunicationActivity.class).setup().get();
        list.findViewById(R.id.right_nav_ll).performClick();
        final CreatePatientInfosCommunicationsActivity create = Robolectric.buildActivity(
                CreatePatientInfosCommunicationsActivity.class, started(list, CreatePatientInfosCommunicationsActivity.class)).setup().get();
        create.findViewById(R.id.right_nav_ll).performClick();
        assertEquals("请选择患者.", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.patient_selection_rl).performClick();
        Intent toChoose = started(create, CpnChoosePatientsActivity.class);
        CpnChoosePatientsActivity choose = Robolectric.buildActivity(CpnChoosePatientsActivity.class, toChoose).setup().get();
        final ListView mine = (ListView) ((ViewPager) choose.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.lv_list);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        mine.performItemClick(null, 0, 0);
        choose.findViewById(R.id.confirm_btn).performClick();
        shadowOf(create).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

        // The colleague chooser hands back the chosen members.
        create.findViewById(R.id.notice_receivers).performClick();
        Intent toMembers = started(create, MembersChooseActivity.class);
        DoctorModel chosen = new DoctorModel();
        chosen.setDoctorId(colleague);
        chosen.setName("陈医生");
        ArrayList<DoctorModel> members = new ArrayList<>();
        members.add(chosen);
        shadowOf(create).receiveResult(toMembers, Activity.RESULT_OK,
                new Intent().putExtra("data", members).putExtra("members", members).putExtra("choose_result", "陈医生"));

        ((EditText) create.findViewById(R.id.subobject_content_etv)).setText("术后发热, 请会诊");
        create.findViewById(R.id.right_nav_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_no).performClick();
        waitFor(create::isFinishing);

        List<MsgNotice> received = noticesFor(colleague, NoticeType.MEDICALNOTE);
        assertEquals(1, received.size());
        assertEquals(me.getUserId(), received.get(0).getFrom().id);
        assertTrue(received.get(0).getMessage().contains("术后发热, 请会诊"));
        assertTrue(received.get(0).getMessage().contains("孙七"));
    }

    @Test
    public void aConditionFromAColleagueIsReadAndRepliedTo() throws Exception {
        LoginerInfoVo me = loggedIn("13060000041", "王主任");
        String colleague = colleague(me, "陈医生", "13060000042", 33);
        PatientInfo patient = new PatientInfo();
        patient.setName("周八");
        PatientCommunicationNoticeContent content = new PatientCommunicationNoticeContent();
        content.setPatient(patient);
        content.setTitle("关于周八的病情");
        content.setContent("血压偏高");
        content.setImageUrls(new ArrayList<String>());
        content.setDoctorId(colleague);
        content.setDoctorName("陈医生");
        SendMsgNotice notice = new SendMsgNotice();
        notice.setType(NoticeType.MEDICALNOTE);
        notice.setFrom(colleague);
        notice.setTo(Collections.singleton(me.getUserId()));
        notice.setDepartId(SharedPrefenceUtil.getString("departId", null));
        notice.setMessage(JSONUtil.toJson(content));
        String noticeId = webService().sendNotice(notice).execute().body().getId();

        PatientInfoCommunicationActivity list = Robolectric.buildActivity(PatientInfoCommunicationActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        waitFor(() -> rows.getAdapter().getCount() > 1);
        rows.performItemClick(null, 1, 1);
        Intent toDetail = started(list, PatientCommunicationDetailActivity.class);
        assertEquals(noticeId, toDetail.getStringExtra("noticesId"));

        final PatientCommunicationDetailActivity detail = Robolectric.buildActivity(PatientCommunicationDetailActivity.class, toDetail).setup().get();
        assertEquals("血压偏高", ((TextView) detail.findViewById(R.id.notices_content)).getText().toString());
        ((EditText) detail.findViewById(R.id.umeng_comm_comment_edittext)).setText("建议加用降压药");
        detail.findViewById(R.id.umeng_comm_comment_send_button).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        List<CommonContent> comments = noticesFor(colleague, NoticeType.MEDICALNOTE).get(0).getComments();
        assertEquals("建议加用降压药", comments.get(0).message);
        assertEquals(me.getUserId(), comments.get(0).from.id);
    }
}
