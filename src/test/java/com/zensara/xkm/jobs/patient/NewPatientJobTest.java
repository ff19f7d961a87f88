/*
 * Two patients admitted under another doctor each send a follow request to the logged-in doctor.
 * The requests screen is opened from the menu in row 0 of page 4. The first patient's request is
 * agreed, and the second's is deleted through the long-press menu. The server must then list one
 * followed patient and no friend notices.
 */
package com.zensara.xkm.jobs.patient;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.NewPatientActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** Job 52: patients' follow requests, from the my-patients header: one agreed, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class NewPatientJobTest extends PatientJobSupport {

    @Test
    public void followRequestsAreAgreedOrDeleted() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000007", "冯医生");
        final String departId = SharedPrefenceUtil.getString("departId", null);
        // Admitted under a different doctor, so these patients reach the logged-in doctor's list
        // only through an agreed request.
        askToBeFollowed(admit("陈一", "13051000008", "5", "Doctor_1"), me);
        askToBeFollowed(admit("陈二", "13051000009", "6", "Doctor_1"), me);

        XkmMainActivity main = mainAt(4);
        ListView patients = list(main, 4, R.id.lv_list);
        patients.getAdapter().getView(0, null, patients).findViewById(R.id.tv_menu).performClick();
        final NewPatientActivity requests = Robolectric.buildActivity(NewPatientActivity.class,
                started(main, NewPatientActivity.class)).setup().get();
        final ListView list = (ListView) requests.findViewById(R.id.lv_list);
        // The wait makes sure both requests have loaded before any row is looked up.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // rowOf finds positions by name, so the test does not depend on the order of the requests.
        int agreed = rowOf(list, "陈一");
        list.getAdapter().getView(agreed, null, list).findViewById(R.id.tv_agree).performClick();
        // The agreement is checked on the server first. The row's label is awaited separately
        // below.
        waitFor(() -> webService().getMyPatients(departId, me.getUserId(), 0).execute().body().getPatients().size() == 1);
        // The row shows it once the reply has reached the screen.
        waitFor(() -> "已添加".equals(((TextView) list.getAdapter().getView(agreed, null, list)
                .findViewById(R.id.tv_agree)).getText().toString()));

        int deleted = rowOf(list, "陈二");
        // The long-click listener is called directly with a null view to open the delete menu for
        // that row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, deleted, deleted);
        // menuDelete is a private field, so its contentView is read by reflection in order to
        // click it.
        View delete = ReflectionHelpers.getField(ReflectionHelpers.getField(requests, "menuDelete"), "contentView");
        delete.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // No FRIEND notice since time 0 remains once one request is agreed and the other deleted.
        assertEquals(0, webService().getNoticesByType(me.getUserId(), com.zensara.xkm.vo.NoticeType.FRIEND, 0L)
                .execute().body().getNotices().size());
    }

    /** What the patients' app sends when a patient asks a doctor to follow them. */
    private static void askToBeFollowed(String patientId, LoginerInfoVo doctor) throws Exception {
        // The patient's id is the sender and the doctor's id the friend. A response of "1" is
        // taken as success.
        FriendVo request = new FriendVo();
        request.setId(patientId);
        request.setFriendId(doctor.getUserId());
        assertEquals("1", webService().addFriend(request).execute().body().getResponseMsg());
    }
}
