/*
 * Exercises the patient-notification screens in three tests. The first composes a notice, chooses
 * its receivers and attaches health-education items. The second reads the department's items. The
 * third follows a sent notice through its confirmations, a reminder and a forward. Each screen is
 * built from the intent its predecessor launched, and where a screen returns a result, that result
 * is handed back by hand with receiveResult. Outcomes are checked by reading the sent notices back
 * and parsing their JSON message into NotifyPatientVo.
 */
package com.zensara.xkm.jobs.medical;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.CreateNotifyPatientActivity;
import com.zensara.xkm.ui.activity.DeptNoticesConfirmReceiverListActivity;
import com.zensara.xkm.ui.activity.ForwardNotifyPatientActivity;
import com.zensara.xkm.ui.activity.NotifyPatientDetailActivity;
import com.zensara.xkm.ui.activity.NotifyPatientListActivity;
import com.zensara.xkm.ui.activity.NotifyPatient_NotificationsItemsActivity;
import com.zensara.xkm.ui.activity.YHTZActivity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NotifyPatientVo;
import com.zensara.xkm.vo.SureVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 67-68: notifying patients; tracking who confirmed, reminding the others, forwarding. */
@RunWith(RobolectricTestRunner.class)
public class NotifyPatientsJobTest extends MedicalJobSupport {

    @Test
    public void aNotificationToAChosenPatientAsksForConfirmation() throws Exception {
        LoginerInfoVo me = loggedIn("13060000051", "王医生");
        String patient = admit("吴九", "13061000051", "5", me.getUserId());

        NotifyPatientListActivity list = Robolectric.buildActivity(NotifyPatientListActivity.class).setup().get();
        list.findViewById(R.id.right_nav_ll).performClick();
        final CreateNotifyPatientActivity create = Robolectric.buildActivity(CreateNotifyPatientActivity.class,
                started(list, CreateNotifyPatientActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.subobject_title_etv)).setText("出院须知");
        ((EditText) create.findViewById(R.id.subobject_content_etv)).setText("明早九点办理出院");
        create.findViewById(R.id.right_nav_ll).performClick();
        // A notice with a title and content but no receiver is rejected with this toast before
        // anything is sent.
        assertEquals("请选择接收者.", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.notice_receivers).performClick();
        choosePatient(create, "吴九", 1);
        // choosePatient picks 吴九, and the chosen name must then show in the summary field.
        assertEquals("吴九", ((TextView) create.findViewById(R.id.selected_patient_result)).getText().toString());

        // The department's health-education items: the chosen ones go with the notice.
        create.findViewById(R.id.obtain_ziliaoku).performClick();
        Intent toItems = started(create, NotifyPatient_NotificationsItemsActivity.class);
        NotifyPatient_NotificationsItemsActivity items = Robolectric.buildActivity(
                NotifyPatient_NotificationsItemsActivity.class, toItems).setup().get();
        final ListView rows = (ListView) items.findViewById(R.id.lv_list);
        // The items load asynchronously; at least three rows must be present before select-all is
        // tapped.
        waitFor(() -> rows.getAdapter().getCount() >= 3);
        items.findViewById(R.id.select_all_tv).performClick();
        items.findViewById(R.id.right_nav_ll).performClick();
        // Robolectric does not hand a finished activity's result to the activity that started it,
        // so the items screen's result intent is fed to the composer explicitly.
        shadowOf(create).receiveResult(toItems, Activity.RESULT_OK, shadowOf(items).getResultIntent());

        ((CompoundButton) create.findViewById(R.id.icon_selection)).setChecked(true);
        create.findViewById(R.id.right_nav_ll).performClick();
        // The send is asynchronous; the composer finishing marks that it has completed.
        waitFor(create::isFinishing);

        // Exactly one patient-type notice reaches the patient. Its JSON carries the typed title
        // and content and a single attached item.
        List<MsgNotice> sent = noticesFor(patient, NoticeType.PATIENT);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).isFlag());
        NotifyPatientVo content = JSONUtil.fromJson(sent.get(0).getMessage(), NotifyPatientVo.class);
        assertEquals("出院须知", content.title);
        assertEquals("明早九点办理出院", content.content);
        assertEquals(1, content.notificationItems.size());
        assertEquals("术后饮食指导", content.notificationItems.get(0).title);
    }

    @Test
    public void theDepartmentsNotesForPatientsAreListedAndRead() throws Exception {
        loggedIn("13060000091", "王医生");
        // The composer is built with no intent extras, yet its items link still opens the
        // department's list.
        CreateNotifyPatientActivity create = Robolectric.buildActivity(CreateNotifyPatientActivity.class).setup().get();
        create.findViewById(R.id.obtain_ziliaoku).performClick();
        NotifyPatient_NotificationsItemsActivity items = Robolectric.buildActivity(NotifyPatient_NotificationsItemsActivity.class,
                started(create, NotifyPatient_NotificationsItemsActivity.class)).setup().get();
        final ListView rows = (ListView) items.findViewById(R.id.lv_list);
        waitFor(() -> rows.getAdapter().getCount() >= 2);
        // Position 1 must open the item page for 出院须知, which is passed as the "contentTitle"
        // extra.
        rows.performItemClick(null, 1, 1);
        Intent toItem = started(items, YHTZActivity.class);
        assertEquals("出院须知", toItem.getStringExtra("contentTitle"));
        YHTZActivity item = Robolectric.buildActivity(YHTZActivity.class, toItem).setup().get();
        final WebView page = (WebView) item.findViewById(R.id.content_webview);
        // The page body is loaded through loadDataWithBaseURL, so the shadow's last such call is
        // polled until it exists; its data must hold the item text.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("出院小结"));
    }

    @Test
    public void aNotificationShowsWhoConfirmedAndTheOthersAreReminded() throws Exception {
        LoginerInfoVo me = loggedIn("13060000061", "王医生");
        String confirmed = admit("郑十", "13061000061", "1", me.getUserId());
        String waiting = admit("冯十一", "13061000062", "2", me.getUserId());
        NotifyPatientVo content = new NotifyPatientVo();
        content.title = "复诊提醒";
        content.content = "下周一复诊";
        content.imageUrls = new ArrayList<>();
        // The notice is sent with confirmation requested (true) to two patients, and only the
        // first one confirms. This leaves one confirmed receiver and one waiting receiver.
        String noticeId = send(me.getUserId(), NoticeType.PATIENT, content, true, confirmed, waiting);
        webService().confirmNotices(noticeId, confirmed).execute();

        NotifyPatientListActivity list = Robolectric.buildActivity(NotifyPatientListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // Row 0 is the list's header: wait for the notification itself.
        waitFor(() -> ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Position 1 is the first notification below the header.
        rows.performItemClick(null, 1, 1);
        NotifyPatientDetailActivity detail = Robolectric.buildActivity(NotifyPatientDetailActivity.class,
                started(list, NotifyPatientDetailActivity.class)).setup().get();
        assertEquals("下周一复诊", ((TextView) detail.findViewById(R.id.notices_content)).getText().toString());

        detail.findViewById(R.id.receiver_tv).performClick();
        Intent toConfirmations = started(detail, DeptNoticesConfirmReceiverListActivity.class);
        // The receivers travel as a serializable extra, hence the unchecked cast; each receiver
        // must be sure exactly when it is the confirmed patient.
        List<SureVo> sures = (List<SureVo>) toConfirmations.getSerializableExtra("data");
        assertEquals(2, sures.size());
        for (SureVo sure : sures) {
            assertEquals(confirmed.equals(sure.getId()), sure.isSure());
        }
        DeptNoticesConfirmReceiverListActivity confirmations = Robolectric.buildActivity(
                DeptNoticesConfirmReceiverListActivity.class, toConfirmations).setup().get();
        confirmations.findViewById(R.id.right_nav_ll).performClick();
        // The remind request is asynchronous, so the confirmation toast is polled for.
        waitFor(() -> "已经提醒,请稍后".equals(ShadowToast.getTextOfLatestToast()));

        // A third patient is admitted only after the notice was sent, so any notice this patient
        // holds can only have come from the forward.
        String other = admit("褚十二", "13061000063", "6", me.getUserId());
        detail.findViewById(R.id.right_nav_ll).performClick();
        final ForwardNotifyPatientActivity forward = Robolectric.buildActivity(ForwardNotifyPatientActivity.class,
                started(detail, ForwardNotifyPatientActivity.class)).setup().get();
        forward.findViewById(R.id.notice_receivers).performClick();
        choosePatient(forward, "褚十二", 3);
        forward.findViewById(R.id.right_nav_ll).performClick();
        waitFor(forward::isFinishing);
        // The first patient-type notice held by the new patient must carry the original content.
        NotifyPatientVo forwarded = JSONUtil.fromJson(noticesFor(other, NoticeType.PATIENT).get(0).getMessage(), NotifyPatientVo.class);
        assertEquals("下周一复诊", forwarded.content);
    }
}
