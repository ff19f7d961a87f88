/*
 * Tests condition notices, in which a doctor sends a patient's condition to colleagues. The tests
 * cover writing a notice from a chosen patient's note entries, reading and replying to a received
 * notice and forwarding it, and the refusals when the notice id is not stored. Patients, entries,
 * colleagues and notices are first put on the server with the shared helpers, then the screens are
 * driven by clicks. Each child screen's result goes back to its opener through receiveResult.
 * Checks read the receiver's MEDICALNOTE notices and parse the message JSON into
 * PatientCommunicationNoticeContent. The chosen helper builds the member chooser's answer, so that
 * chooser is never built.
 */
package com.zensara.xkm.jobs.medical;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.ui.activity.CreatePatientInfosCommunicationsActivity;
import com.zensara.xkm.ui.activity.ForwardPatientInfosCommunicationsActivity;
import com.zensara.xkm.ui.activity.MembersChooseActivity;
import com.zensara.xkm.ui.activity.PatientInfoCommunicationActivity;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.activity.PCInvitedMembersListActivity;
import com.zensara.xkm.ui.activity.PatientCommnunication_MedicalDetailActivity;
import com.zensara.xkm.ui.activity.PatientCommunicationDetailActivity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.PatientCommunicationNoticeContent;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 65-66: sharing a patient's condition with colleagues; reading, replying to and forwarding it. */
@RunWith(RobolectricTestRunner.class)
public class ConditionExchangeJobTest extends MedicalJobSupport {

    @Test
    public void aConditionWrittenForAChosenPatientReachesTheChosenColleague() throws Exception {
        LoginerInfoVo me = loggedIn("13060000031", "王主任");
        String colleague = colleague(me, "陈医生", "13060000032", 33);
        // One admitted patient with one note entry sets the sizes the later waits expect: one row
        // in the patient chooser and the entries that select-all picks up.
        String patient = admit("孙七", "13061000031", "9", me.getUserId());
        entry(me.getUserId(), patient, "术后第一天");

        PatientInfoCommunicationActivity list = Robolectric.buildActivity(PatientInfoCommunicationActivity.class).setup().get();
        list.findViewById(R.id.right_nav_ll).performClick();
        final CreatePatientInfosCommunicationsActivity create = Robolectric.buildActivity(
                CreatePatientInfosCommunicationsActivity.class, started(list, CreatePatientInfosCommunicationsActivity.class)).setup().get();
        create.findViewById(R.id.right_nav_ll).performClick();
        // Sending before a patient is chosen must be refused with a toast, which is why this check
        // comes before the patient is picked.
        assertEquals("请选择患者.", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.patient_selection_rl).performClick();
        // The count of 1 matches the single admitted patient, and the chooser helper waits until
        // its list holds exactly that many rows.
        choosePatient(create, "孙七", 1);

        // Note entries are attached from the patient's note.
        create.findViewById(R.id.patient_recodes_rl).performClick();
        Intent toEntries = started(create, PatientCommnunication_MedicalDetailActivity.class);
        // The entries picker is started with the chosen patient's id under "patientId".
        assertEquals(patient, toEntries.getStringExtra("patientId"));
        final PatientCommnunication_MedicalDetailActivity entries = Robolectric.buildActivity(
                PatientCommnunication_MedicalDetailActivity.class, toEntries).setup().get();
        // The medicalNoteItems field is read by reflection and becomes non-null once the note has
        // loaded, so select-all acts on the loaded entries.
        waitFor(() -> ReflectionHelpers.getField(entries, "medicalNoteItems") != null);
        entries.findViewById(R.id.select_all_ck).performClick();
        entries.findViewById(R.id.right_nav_ll).performClick();
        shadowOf(create).receiveResult(toEntries, Activity.RESULT_OK, shadowOf(entries).getResultIntent());

        // The colleague chooser hands back the chosen members.
        create.findViewById(R.id.notice_receivers).performClick();
        Intent toMembers = started(create, MembersChooseActivity.class);
        // The member chooser is answered with the intent built by chosen instead of being built
        // and clicked.
        shadowOf(create).receiveResult(toMembers, Activity.RESULT_OK, chosen(colleague, "陈医生"));

        ((EditText) create.findViewById(R.id.subobject_content_etv)).setText("术后发热, 请会诊");
        create.findViewById(R.id.right_nav_ll).performClick();
        // Sending opens a dialog, and its select_no button is tapped. The screen must then finish,
        // which marks the send as done.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_no).performClick();
        waitFor(create::isFinishing);

        List<MsgNotice> received = noticesFor(colleague, NoticeType.MEDICALNOTE);
        // Exactly one notice must reach the colleague, sent from my id, and its message JSON must
        // carry the typed text.
        assertEquals(1, received.size());
        assertEquals(me.getUserId(), received.get(0).getFrom().id);
        assertTrue(received.get(0).getMessage().contains("术后发热, 请会诊"));
        PatientCommunicationNoticeContent sent = JSONUtil.fromJson(received.get(0).getMessage(), PatientCommunicationNoticeContent.class);
        assertEquals("孙七", sent.getPatient().getName());
        // The first attached document item must hold the text of the entry written on the server,
        // which shows that select-all attached it.
        assertTrue(sent.getDocuments().getItems().get(0).getContent().contains("术后第一天"));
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
        // The image list is set to an empty list rather than left unset.
        content.setImageUrls(new ArrayList<String>());
        content.setDoctorId(colleague);
        content.setDoctorName("陈医生");
        // The notice goes from the colleague to my id, and its id is kept to check the intent that
        // opens the detail screen.
        String noticeId = send(colleague, NoticeType.MEDICALNOTE, content, false, me.getUserId());

        PatientInfoCommunicationActivity list = Robolectric.buildActivity(PatientInfoCommunicationActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The list adapter wraps header rows, so the wait counts only the wrapped adapter's rows.
        waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Position 1 is taken as the first notice, past a header at position 0.
        rows.performItemClick(null, 1, 1);
        Intent toDetail = started(list, PatientCommunicationDetailActivity.class);
        assertEquals(noticeId, toDetail.getStringExtra("noticesId"));

        final PatientCommunicationDetailActivity detail = Robolectric.buildActivity(PatientCommunicationDetailActivity.class, toDetail).setup().get();
        assertEquals("血压偏高", ((TextView) detail.findViewById(R.id.notices_content)).getText().toString());
        detail.findViewById(R.id.receiver_tv).performClick();
        PCInvitedMembersListActivity members = Robolectric.buildActivity(PCInvitedMembersListActivity.class,
                started(detail, PCInvitedMembersListActivity.class)).setup().get();
        ListAdapter invited = ((ListView) members.findViewById(R.id.lv_list)).getAdapter();
        // The header and footer rows are subtracted from the count, which leaves the one receiver
        // of the notice.
        assertEquals(1, invited.getCount() - ((HeaderViewListAdapter) invited).getHeadersCount() - ((HeaderViewListAdapter) invited).getFootersCount());

        ((EditText) detail.findViewById(R.id.umeng_comm_comment_edittext)).setText("建议加用降压药");
        detail.findViewById(R.id.umeng_comm_comment_send_button).performClick();
        // The reply is asynchronous, so the test waits for the success toast and then reads the
        // comment back from the colleague's stored notice.
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        List<CommonContent> comments = noticesFor(colleague, NoticeType.MEDICALNOTE).get(0).getComments();
        assertEquals("建议加用降压药", comments.get(0).message);
        assertEquals(me.getUserId(), comments.get(0).from.id);

        // A third colleague is added only now; the forward screen's member list is answered
        // directly with that colleague.
        String third = colleague(me, "林医生", "13060000043", 33);
        detail.findViewById(R.id.right_nav_ll).performClick();
        Intent toForward = started(detail, ForwardPatientInfosCommunicationsActivity.class);
        final ForwardPatientInfosCommunicationsActivity forward = Robolectric.buildActivity(
                ForwardPatientInfosCommunicationsActivity.class, toForward).setup().get();
        forward.findViewById(R.id.selected_doctors_result).performClick();
        shadowOf(forward).receiveResult(started(forward, MembersChooseActivity.class), Activity.RESULT_OK,
                chosen(third, "林医生"));
        forward.findViewById(R.id.right_nav_ll).performClick();
        // The forward is done once the screen finishes; the third colleague must then hold a
        // notice sent from my id.
        waitFor(forward::isFinishing);
        MsgNotice forwarded = noticesFor(third, NoticeType.MEDICALNOTE).get(0);
        assertEquals(me.getUserId(), forwarded.getFrom().id);
        PatientCommunicationNoticeContent sent = JSONUtil.fromJson(forwarded.getMessage(), PatientCommunicationNoticeContent.class);
        assertEquals("血压偏高", sent.getContent());
        // No text is typed on the forward screen. The copy keeps the original content, and its
        // first forward-history entry is expected to carry the default forward text.
        assertEquals("转发", sent.forwardHistorys.get(0).getForwardContent());
    }

    @Test
    public void aReplyOrForwardOfANoticeThatIsNotStoredIsRefused() throws Exception {
        loggedIn("13060000051", "王主任");
        // The detail screen is opened with a notice id that the server does not hold.
        PatientCommunicationDetailActivity detail = Robolectric.buildActivity(PatientCommunicationDetailActivity.class,
                new Intent().putExtra("noticesId", "not-stored")).setup().get();
        ((EditText) detail.findViewById(R.id.umeng_comm_comment_edittext)).setText("建议加用降压药");
        detail.findViewById(R.id.umeng_comm_comment_send_button).performClick();
        // Both refusals are checked right after the click, without waiting, and neither may start
        // another screen.
        assertEquals("回复失败", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.right_nav_ll).performClick();
        assertEquals("初始化数据失败.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** What the colleague chooser hands back for one chosen member. */
    static Intent chosen(String doctorId, String name) {
        DoctorModel doctor = new DoctorModel();
        doctor.setDoctorId(doctorId);
        doctor.setName(name);
        ArrayList<DoctorModel> members = new ArrayList<>();
        members.add(doctor);
        // One member list goes under both "data" and "members", and the name under
        // "choose_result", so a screen finds the choice under whichever key it reads.
        return new Intent().putExtra("data", members).putExtra("members", members).putExtra("choose_result", name);
    }
}
