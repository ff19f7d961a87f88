/*
 * Drives the ward board end to end against the web service. The logged-in doctor admits two
 * patients and marks one as leaving today. The board's counts are checked, and the remind button
 * must leave one board notice for a nurse colleague. The session then switches to that nurse, who
 * deletes the only discharge entry and posts a ward photo through the edit screen and the photo
 * picker. Every started screen is built by hand from its intent, and every result is handed back
 * by hand. The test ends by checking that each patient of the department has its out flag at 0.
 */
package com.zensara.xkm.jobs.patient;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.NewDeptNotAdapter;
import com.zensara.xkm.ui.activity.HospitalOutCountActivity;
import com.zensara.xkm.ui.activity.LookBoardActivity;
import com.zensara.xkm.ui.activity.WardDynamicEditActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.PatientsOutVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.album.ChoosePhotoActivityTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 59 (and the cancel of job 55): the ward board's census; the office nurse reminded, cancelling a discharge and posting a ward photo. */
@RunWith(RobolectricTestRunner.class)
public class LookBoardJobTest extends PatientJobSupport {

    @Test
    public void boardCountsRemindsTheNurseWhoCancelsADischarge() throws Exception {
        final LoginerInfoVo me = loggedIn("13050000015", "曹主任");
        // The department id saved for the logged-in doctor is used both for the discharge request
        // and for the final server queries.
        final String departId = SharedPrefenceUtil.getString("departId", null);
        admit("严一", "13051000020", "1", me.getUserId());
        // The id returned for the second patient is what the discharge list carries below.
        String leaving = admit("严二", "13051000021", "2", me.getUserId());
        PatientsOutVo out = new PatientsOutVo();
        out.setDepartId(departId);
        // One patient leaving today and an empty tomorrow list. The board's out count of 1 checked
        // below comes from this request.
        out.setToday(Collections.singletonList(leaving));
        out.setTomorrow(Collections.<String>emptyList());
        // A response message of "1" is taken as success. Every later count depends on this
        // discharge having been recorded.
        assertEquals("1", webService().outHospital(out).execute().body().getResponseMsg());
        // The colleague's id is kept because the remind notice is later looked up under it.
        final String nurse = colleague(me, "华护士", "13050000016", 341);

        final LookBoardActivity board = Robolectric.buildActivity(LookBoardActivity.class, new Intent()).setup().get();
        // Polls until the board's load has filled the total. The in and out counts are read only
        // after that, so they are not read before the load lands.
        waitFor(() -> "2".equals(((TextView) board.findViewById(R.id.tv_count_all)).getText().toString()));
        assertEquals("2", ((TextView) board.findViewById(R.id.tv_count_in)).getText().toString());
        assertEquals("1", ((TextView) board.findViewById(R.id.tv_count_out)).getText().toString());
        final Button remind = (Button) board.findViewById(R.id.bt_hint);
        remind.performClick();
        // The button's label changing marks the end of the remind call. The notice count is
        // checked only after that, counting TODAY_BOARD notices since time 0.
        waitFor(() -> "已提醒办公护士".equals(remind.getText().toString()));
        assertEquals(1, webService().getNoticesByType(nurse, NoticeType.TODAY_BOARD, 0L).execute().body().getNotices().size());

        // Every screen built from here on is built after the session is replaced with the nurse's,
        // so the board below is the nurse's view.
        storeSession(serverLogin("13050000016"), "13050000016");
        final LookBoardActivity nurseBoard = Robolectric.buildActivity(LookBoardActivity.class, new Intent()).setup().get();
        waitFor(() -> "1".equals(((TextView) nurseBoard.findViewById(R.id.tv_count_out)).getText().toString()));
        // Clicking the out block only records a started activity, so the discharge list is built
        // from that intent.
        nurseBoard.findViewById(R.id.ll_out).performClick();
        final HospitalOutCountActivity outs = Robolectric.buildActivity(HospitalOutCountActivity.class,
                shadowOf(nurseBoard).getNextStartedActivity()).setup().get();
        ListView list = (ListView) outs.findViewById(R.id.lv_list);
        // The row is built straight from the adapter, so its delete icon can be clicked without
        // the list being laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        // A title count of 0 shows that the one discharge entry is gone.
        waitFor(() -> "出院人数(0)".equals(((TextView) outs.findViewById(R.id.tv_title)).getText().toString()));

        // The nurse posts a ward photo, picked from the phone's pictures.
        nurseBoard.findViewById(R.id.bt_hint).performClick();
        // On the nurse's board the same bt_hint button starts the edit screen for a result, so its
        // intent is taken with getNextStartedActivityForResult.
        Intent editIntent = shadowOf(nurseBoard).getNextStartedActivityForResult().intent;
        final WardDynamicEditActivity edit = Robolectric.buildActivity(WardDynamicEditActivity.class, editIntent).setup().get();
        GridView grid = (GridView) edit.findViewById(R.id.grid_view);
        // Clicking grid position 0 starts the picker for a result, whose intent is used to build
        // the picker below.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("ward", ".jpg");
        // ROWS is a static list, so it is cleared first. The single row fakes one image with the
        // temp file's path, its name, a numeric field and a JPEG MIME type.
        ChoosePhotoActivityTest.MediaStoreProvider.ROWS.clear();
        ChoosePhotoActivityTest.MediaStoreProvider.ROWS.add(new Object[]{photo.getAbsolutePath(), photo.getName(), 1L, "image/jpeg"});
        ProviderInfo mediaStore = new ProviderInfo();
        mediaStore.authority = MediaStore.AUTHORITY;
        // The fake provider is registered under MediaStore's authority before the picker is built,
        // so the picker's query reads the fake row.
        Robolectric.buildContentProvider(ChoosePhotoActivityTest.MediaStoreProvider.class).create(mediaStore);
        ChoosePhotoActivity picker = Robolectric.buildActivity(ChoosePhotoActivity.class, pick).setup().get();
        final GridView pictures = (GridView) picker.findViewById(R.id.grid_view);
        // Waits until the picker's async load has given the grid two cells from the one image row.
        waitFor(() -> pictures.getAdapter().getCount() == 2);
        ArrayList<View> ticks = new ArrayList<>();
        // The ticks are found by content description. The first match is clicked to select the
        // photo before bt_sure returns the result.
        pictures.findViewsWithText(ticks, "选择", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ticks.get(0).performClick();
        picker.findViewById(R.id.bt_sure).performClick();
        // The picker's result code and intent go back to the edit screen under the intent it was
        // started with. After that, its adapter list holds exactly the picked path.
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Collections.singletonList(photo.getAbsolutePath()), ((NewDeptNotAdapter) grid.getAdapter()).getList());
        edit.findViewById(R.id.tv_commit).performClick();
        // Commit finishes the screen once it is done. Only then is the department's ward dynamic
        // expected to hold one image on the server.
        waitFor(() -> edit.isFinishing());
        assertEquals(1, webService().getWardDynamic(departId).execute().body().getImages().size());
        // The edit screen's result is handed back to the board under its start intent. After that,
        // the board's list holds two items.
        shadowOf(nurseBoard).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(2, ((ListView) nurseBoard.findViewById(R.id.lv_list)).getAdapter().getCount());

        // Cancelling the discharge leaves every patient the service returns for the department
        // with out equal to 0.
        for (com.zensara.xkm.entity.Patient4Get p : webService().getPatients(me.getUserId(), departId, 0).execute().body().getPatients()) {
            assertEquals(0, p.getOut());
        }
    }
}
