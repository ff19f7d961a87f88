/*
 * Tests a logged-in doctor's visiting card under Robolectric by clicking through the real screens,
 * then checking both the views and the copy held on the server. serverCard reads the card back
 * from the web service, and myCard opens VisitingCardActivity with the same user and department.
 * Child screens are built from the intent the card just started: the resume editor, avatar
 * setting, colleague chooser, department list and preview. Their result intents go back through
 * receiveResult with RESULT_OK, which replays the startActivityForResult round trip without a real
 * activity stack.
 */
package com.zensara.xkm.jobs.colleague;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.DoctorInfo;
import com.zensara.xkm.ui.activity.AvatarSettingActivity;
import com.zensara.xkm.ui.activity.ChooseListActivity;
import com.zensara.xkm.ui.activity.EditDoctorInfoActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.activity.SingleListActivity;
import com.zensara.xkm.ui.activity.VisitingCardActivity;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40-43: my visiting card, avatar, superior and preview. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest extends AppTestSupport {

    /**
     * Reads the card from the server rather than from a screen, so any assertion on its result
     * proves an edit was persisted. It uses the first of the user's departments, so the user must
     * belong to at least one; get(0) throws on an empty list. execute() blocks the test until the
     * reply arrives.
     */
    static DoctorInfo serverCard(LoginerInfoVo me) throws Exception {
        return webService().getDoctorInfo(me.getDepart().get(0).getId(), me.getUserId()).execute().body();
    }

    /** My card as the "me" menu opens it, with my id and department. */
    static VisitingCardActivity myCard(LoginerInfoVo me) throws Exception {
        // The card expects the user id under "data" and the first department id under "depart".
        // setup() takes the activity through create, start and resume, so its load request is
        // already under way.
        final VisitingCardActivity card = Robolectric.buildActivity(VisitingCardActivity.class, new Intent()
                .putExtra("data", me.getUserId()).putExtra("depart", me.getDepart().get(0).getId())).setup().get();
        final TextView name = (TextView) card.findViewById(R.id.tv_name);
        // The name view fills in only after the card's data loads. Waiting for non-empty text
        // means later clicks and reads act on a loaded card, not on empty views.
        waitFor(() -> name.getText().length() > 0);
        return card;
    }

    @Test
    public void nameSexAndResumeAreEditedOnTheServer() throws Exception {
        LoginerInfoVo me = loggedIn("13040000301", "张主任");
        final VisitingCardActivity card = myCard(me);
        assertEquals("张主任", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());

        // The name editor is taken as the latest dialog, so no other dialog may open between this
        // click and the lookup.
        card.findViewById(R.id.ll_name).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("张三丰");
        edit.findViewById(R.id.bt_sure).performClick();
        // The saved name is checked through the "name" shared preference, which is updated once
        // the server call succeeds.
        waitFor(() -> "张三丰".equals(SharedPrefenceUtil.getString("name", null)));

        card.findViewById(R.id.ll_sex).performClick();
        // Choice index 1 in the sex chooser is expected to show as 女 on the card.
        chooseInDialog(card, "choose", 1);
        final TextView sex = (TextView) card.findViewById(R.id.tv_sex);
        waitFor(() -> "女".equals(sex.getText().toString()));

        card.findViewById(R.id.ll_resume).performClick();
        // The resume row starts EditDoctorInfoActivity for a result with type 0. Building the
        // editor from this same intent gives it exactly the extras the card sent.
        Intent toEdit = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(0, toEdit.getIntExtra("type", -1));
        final EditDoctorInfoActivity resume = Robolectric.buildActivity(EditDoctorInfoActivity.class, toEdit).setup().get();
        ((EditText) resume.findViewById(R.id.et_content)).setText("从事心内科临床工作二十年。");
        resume.findViewById(R.id.tv_commit).performClick();
        // The result intent is read only after the editor finishes, because the commit sets it
        // asynchronously. Handing it to the card as RESULT_OK is what updates tv_resume.
        waitFor(resume::isFinishing);
        shadowOf(card).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(resume).getResultIntent());
        assertEquals("从事心内科临床工作二十年。", ((TextView) card.findViewById(R.id.tv_resume)).getText().toString());

        // All three edits are checked on the server together at the end, so a change that only
        // reached the views fails here.
        DoctorInfo saved = serverCard(me);
        assertEquals("张三丰", saved.getName());
        assertEquals("女", saved.getSex());
        assertEquals("从事心内科临床工作二十年。", saved.getResume());
    }

    @Test
    public void emptyResumeIsRefused() throws Exception {
        loggedIn("13040000311", "张主任");
        // The editor is opened directly with type 0, the resume mode, with no card behind it.
        EditDoctorInfoActivity resume = Robolectric.buildActivity(EditDoctorInfoActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        // Committing with no text must be refused at once: a toast shows hint_introduce and the
        // screen stays open.
        resume.findViewById(R.id.tv_commit).performClick();
        assertEquals(resume.getString(R.string.hint_introduce), ShadowToast.getTextOfLatestToast());
        assertTrue(!resume.isFinishing());
    }

    @Test
    public void avatarIsCroppedUploadedAndSaved() throws Exception {
        LoginerInfoVo me = loggedIn("13040000321", "张主任");
        VisitingCardActivity card = myCard(me);
        // Tapping the avatar area starts AvatarSettingActivity with the boolean extra "from" set
        // to true.
        card.findViewById(R.id.fl_container).performClick();
        Intent toAvatar = shadowOf(card).getNextStartedActivityForResult().intent;
        assertTrue(toAvatar.getBooleanExtra("from", false));
        final AvatarSettingActivity avatar = Robolectric.buildActivity(AvatarSettingActivity.class, toAvatar).setup().get();
        // Setting up the avatar screen immediately starts a photo picker for a result, and the
        // test answers that request itself.
        Intent toPhotos = shadowOf(avatar).getNextStartedActivityForResult().intent;
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 320x320 ARGB bitmap is written as a PNG into the cache directory, so the
            // avatar screen has a real image file to load and upload.
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer carries the file path under "data".
        shadowOf(avatar).receiveResult(toPhotos, Activity.RESULT_OK, new Intent().putExtra("data", photo.getPath()));
        avatar.findViewById(R.id.tv_commit).performClick();
        waitFor(avatar::isFinishing);
        // The uploaded icon path comes back in the "icon" extra. It must be non-empty and must
        // match both the server card and the "icon" preference.
        String icon = shadowOf(avatar).getResultIntent().getStringExtra("icon");
        assertTrue(icon != null && icon.length() > 0);
        assertEquals(icon, serverCard(me).getIcon());
        assertEquals(icon, SharedPrefenceUtil.getString("icon", null));
    }

    @Test
    public void superiorIsChosenFromColleaguesAndShownByName() throws Exception {
        LoginerInfoVo me = loggedIn("13040000331", "张主任");
        // Exactly one colleague is added to my department, so the chooser is expected to list one
        // row.
        addColleagues(me, "王院长", "13040000332", "33");
        VisitingCardActivity card = myCard(me);
        card.findViewById(R.id.rl_anchor).performClick();
        Intent toChoose = shadowOf(card).getNextStartedActivityForResult().intent;
        // With a single department, the superior row goes straight to ChooseListActivity, as the
        // class-name check shows.
        assertEquals(ChooseListActivity.class.getName(), toChoose.getComponent().getClassName());
        final ChooseListActivity choose = Robolectric.buildActivity(ChooseListActivity.class, toChoose).setup().get();
        final ListView list = (ListView) choose.findViewById(R.id.lv_list);
        // Committing before any row is picked must toast a request to choose a colleague and leave
        // the chooser open.
        choose.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择一个同事...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        choose.findViewById(R.id.tv_commit).performClick();
        waitFor(choose::isFinishing);
        // Feeding the chooser's result back makes the card show the superior by name, and the
        // server stores that name as "upper".
        shadowOf(card).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("王院长", ((TextView) card.findViewById(R.id.tv_superior)).getText().toString());
        assertEquals("王院长", serverCard(me).getUpper());
    }

    @Test
    public void superiorIsSavedForAMemberOfSeveralDepartments() throws Exception {
        LoginerInfoVo other = registerDepartment("13040000352", "李主任");
        LoginerInfoVo me = loggedIn("13040000351", "张主任");
        addColleagues(other, "张主任", "13040000351", "33");
        addColleagues(me, "王院长", "13040000353", "33");
        SimpleCacheManager.getInstance(app()).putUserDepartments(me.getUserId(), serverLogin("13040000351").getDepart());
        VisitingCardActivity card = myCard(me);
        card.findViewById(R.id.rl_anchor).performClick();
        // With two departments, the superior row first starts SingleListActivity, which is
        // expected to list both of them.
        Intent toDepartments = shadowOf(card).getNextStartedActivityForResult().intent;
        SingleListActivity departments = Robolectric.buildActivity(SingleListActivity.class, toDepartments).setup().get();
        ListView rows = (ListView) departments.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is expected to be the department that holds the one added colleague, so the
        // chooser it opens lists a single row.
        shadowOf(rows).performItemClick(0);
        Intent toChoose = shadowOf(departments).getNextStartedActivityForResult().intent;
        final ChooseListActivity choose = Robolectric.buildActivity(ChooseListActivity.class, toChoose).setup().get();
        final ListView list = (ListView) choose.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        choose.findViewById(R.id.tv_commit).performClick();
        waitFor(choose::isFinishing);
        // No result is passed back to the card here, so the choice is checked only on the server.
        assertEquals("王院长", serverCard(me).getUpper());
    }

    @Test
    public void previewShowsMyCardWithoutChatOrCall() throws Exception {
        LoginerInfoVo me = loggedIn("13040000341", "张主任");
        VisitingCardActivity card = myCard(me);
        // On my own card, tv_commit opens the preview; started fetches the intent it launched.
        card.findViewById(R.id.tv_commit).performClick();
        VCardPreviewActivity preview = Robolectric.buildActivity(VCardPreviewActivity.class,
                started(card, VCardPreviewActivity.class)).setup().get();
        assertEquals("张主任", ((TextView) preview.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.bt_sure).getVisibility());
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.bt_complete).getVisibility());
    }
}
