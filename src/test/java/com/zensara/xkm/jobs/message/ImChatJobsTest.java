/*
 * Exercises the app's IM flows in four tests. They cover the department group reached from the
 * main work grid, a group chat created and then managed through its settings, and a group made of
 * picked doctors plus an empty nurse set. The last covers a one-to-one chat with its pin, mute and
 * clear settings. Each test seeds a department manager and colleagues, logs into the IM, and then
 * builds every screen from the intent that launched it. Idling the main looper and polling with
 * waitFor let posted and asynchronous IM work finish before anything is checked. memberCount reads
 * a tribe's size from the IM tribe service, and pickDoctors ticks doctors through the picker's
 * result round trip.
 */
package com.zensara.xkm.jobs.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.im.AllTribeMembersActivity;
import com.zensara.xkm.im.ContactSettingActivity;
import com.zensara.xkm.im.GroupChatNewActivity;
import com.zensara.xkm.im.MembersDeleteActivity;
import com.zensara.xkm.im.TribeInfoActivity;
import com.zensara.xkm.im.TribeListActivity;
import com.zensara.xkm.ui.activity.ChatMemberSelectActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 44-47: IM chat, groups and their settings. */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest extends MessageJobSupport {

    @Test
    public void theDepartmentGroupChatFromTheWorkGridThenInTheConversationList() throws Exception {
        manager("13080000031", "冯主任");
        // imLogin runs before the main screen is built, so its pages start with the IM already
        // logged in.
        imLogin();
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        // Idling runs the work the main screen posted at startup, so the work fragment's grid is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentByTag("fragment_0").getView()
                .findViewById(R.id.lv_list);
        int cell = -1;
        // The loop stops at the first cell named 科室群; if no cell matches, cell stays -1.
        for (int i = 0; i < grid.getAdapter().getCount() && cell < 0; i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name);
            cell = "科室群".equals(name.getText().toString()) ? i : -1;
        }
        shadowOf(grid).performItemClick(cell);
        shadowOf(Looper.getMainLooper()).idle();

        // Not yet in the department's group: the phone joins it, then its chat opens.
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, started(main, ChattingActivity.class))
                .setup().get();
        // The department group's chat shows its own title, 科室微信, and not the name of the grid
        // cell.
        assertEquals("科室微信", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        say(chat, "今晚谁值班?");

        // Switching to the chats page shows the conversation fragment, which is tagged "fragment_"
        // plus the page index.
        main.showPage(XkmMainActivity.CHATS);
        View chats = main.getSupportFragmentManager().findFragmentByTag("fragment_" + XkmMainActivity.CHATS).getView();
        ListView list = first(chats, ListView.class);
        // The IM keeps other tests' chats too: the department group's row is the one with its tribe.
        String id = "tribe" + SharedPrefenceUtil.getLong("tribe", 0);
        int row = -1;
        // Rows are matched by conversation id; for a stored tribe id of 42, for example, the
        // wanted id is "tribe42".
        for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
            row = id.equals(((YWConversation) list.getAdapter().getItem(i)).getConversationId()) ? i : -1;
        }
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("今晚谁值班?", ((TextView) item.findViewById(R.id.last_msg_tv)).getText().toString());
        // The department's group is kept on top of the list.
        assertTrue(((YWConversation) list.getAdapter().getItem(row)).isTop());
    }

    /**
     * Returns the member count read from the tribe service's getMembers callback. The count is
     * read as soon as getMembers returns, so it reflects the members only if onSuccess has already
     * run by then. Otherwise, or if onError runs, -1 is returned and the callers' equality checks
     * fail.
     */
    private static int memberCount(long tribeId) {
        // A one-element array lets the anonymous callback write the count, because a captured
        // local variable must be effectively final.
        final int[] count = {-1};
        IYWTribeService.getInstance().getMembers(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                count[0] = ((java.util.List<?>) result[0]).size();
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId);
        return count[0];
    }

    /** In the new-group screen, the "全体医生" row's menu opens the doctor picker: these are ticked. */
    private static void pickDoctors(GroupChatNewActivity screen, String... names) throws Exception {
        final ListView choices = (ListView) screen.findViewById(R.id.lv_list);
        // Row 2 is the 全体医生 row, so more than two rows must be present before its menu is tapped.
        waitFor(() -> choices.getAdapter().getCount() > 2);
        choices.getAdapter().getView(2, null, choices).findViewById(R.id.iv_menu).performClick();
        // The picker is started for a result, so its intent comes from the next started-for-result
        // record.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChatMemberSelectActivity picker = Robolectric.buildActivity(ChatMemberSelectActivity.class, request).setup().get();
        final ListView doctors = (ListView) picker.findViewById(R.id.lv_list);
        waitFor(() -> doctors.getAdapter() != null);
        for (String name : names) {
            // rowOf finds each name's position in the picker, and that row is clicked once to tick
            // it.
            shadowOf(doctors).performItemClick(rowOf(doctors, name));
        }
        picker.findViewById(R.id.tv_commit).performClick();
        // Robolectric does not return the picker's result by itself, so the picker's code and data
        // are fed back to the new-group screen by hand.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void createAGroupChatInviteRenamePinMuteClearRemoveAndLeave() throws Exception {
        LoginerInfoVo me = manager("13080000041", "蒋主任");
        colleague(me, "沈医生", "13080000042", 33);
        // Two colleagues join the department; the id of the last one is kept so the test can tell
        // when the department's people have reached the local database.
        final String third = colleague(me, "秦医生", "13080000043", 33);
        imLogin();
        // Straight after login, a new group with one doctor picked by name, from the chats page's add button:
        // the new-group screen brings the department's people onto the phone.
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        main.showPage(XkmMainActivity.CHATS);
        main.findViewById(R.id.iv_add).performClick();
        GroupChatNewActivity create = Robolectric.buildActivity(GroupChatNewActivity.class,
                started(main, GroupChatNewActivity.class)).setup().get();
        // The new-group screen copies the department's doctors into the ActiveAndroid DoctorModel
        // table. Waiting for the row of the last-added colleague lets the picker list both
        // colleagues.
        waitFor(() -> new Select().from(DoctorModel.class).where("doctor_id = ?", third).exists());
        create.findViewById(R.id.tv_commit).performClick();
        // Committing with nobody picked only shows this toast.
        assertEquals("请选择群组成员", ShadowToast.getTextOfLatestToast());
        pickDoctors(create, "沈医生");
        create.findViewById(R.id.tv_commit).performClick();
        waitFor(create::isFinishing);
        Intent chatIntent = started(create, ChattingActivity.class);
        // A tribe's conversation id is "tribe" followed by the tribe id, so dropping the first
        // five characters leaves the id; for example, "tribe1234" gives 1234.
        final long tribeId = Long.parseLong(chatIntent.getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID).substring(5));
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, chatIntent).setup().get();
        // A new group's title joins the creator's name and the picked members' names with 、.
        assertEquals("蒋主任、沈医生", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        say(chat, "明早查房");

        // It is among "my groups", the new-group screen's header link, and opens from there.
        main.findViewById(R.id.iv_add).performClick();
        GroupChatNewActivity again = Robolectric.buildActivity(GroupChatNewActivity.class,
                started(main, GroupChatNewActivity.class)).setup().get();
        ListView againList = (ListView) again.findViewById(R.id.lv_list);
        // Row 0 is the header, and its menu link opens my groups.
        againList.getAdapter().getView(0, null, againList).findViewById(R.id.tv_menu).performClick();
        final TribeListActivity mine = Robolectric.buildActivity(TribeListActivity.class,
                started(again, TribeListActivity.class)).setup().get();
        final ListView tribes = (ListView) mine.findViewById(R.id.lv_list);
        // The adapter is set only after loading, so it is checked for null first; this manager
        // must belong to exactly one group.
        waitFor(() -> tribes.getAdapter() != null && tribes.getAdapter().getCount() == 1);
        shadowOf(tribes).performItemClick(0);
        assertEquals(chatIntent.getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID),
                started(mine, ChattingActivity.class).getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID));

        // Its settings, from the chat's title menu: the members, then "+" invites all the doctors not yet in it.
        chat.findViewById(R.id.iv_menu).performClick();
        final TribeInfoActivity info = Robolectric.buildActivity(TribeInfoActivity.class,
                started(chat, TribeInfoActivity.class)).setup().get();
        // The member count in the settings polls until both members are counted.
        waitFor(() -> "(2)".equals(((TextView) info.findViewById(R.id.tv_count)).getText().toString()));
        info.findViewById(R.id.rl_detail).performClick();
        AllTribeMembersActivity all = Robolectric.buildActivity(AllTribeMembersActivity.class,
                started(info, AllTribeMembersActivity.class)).setup().get();
        final ListView members = (ListView) all.findViewById(R.id.lv_list);
        waitFor(() -> members.getAdapter().getCount() == 2);
        // rowOf is called only for its lookup, which confirms that 沈医生 is among the two members.
        rowOf(members, "沈医生");
        final GridView grid = (GridView) info.findViewById(R.id.gv_images);
        // With two members the grid shows four cells: one per member, then two action cells. Index
        // 2, the first cell after the members, is the invite.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        shadowOf(grid).performItemClick(2);
        Intent inviteIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final GroupChatNewActivity invite = Robolectric.buildActivity(GroupChatNewActivity.class, inviteIntent).setup().get();
        final ListView choices = (ListView) invite.findViewById(R.id.lv_list);
        waitFor(() -> choices.getAdapter().getCount() > 2);
        shadowOf(choices).performItemClick(2); // 全体医生, under the header
        invite.findViewById(R.id.tv_commit).performClick();
        waitFor(invite::isFinishing);
        // Ticking the whole-doctors row adds 秦医生, the one doctor not yet in the group, which makes
        // three members.
        assertEquals(3, memberCount(tribeId));
        // The invite screen's result is passed back with no data, only its result code; the
        // settings screen then finishes itself, so a fresh one is opened next.
        shadowOf(info).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), null);
        assertTrue(info.isFinishing());

        chat.findViewById(R.id.iv_menu).performClick();
        final TribeInfoActivity settings = Robolectric.buildActivity(TribeInfoActivity.class,
                started(chat, TribeInfoActivity.class)).setup().get();
        waitFor(() -> "(3)".equals(((TextView) settings.findViewById(R.id.tv_count)).getText().toString()));
        settings.findViewById(R.id.tv_room_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("查房小组");
        // Renaming goes through a dialog, and after idling, both the IM service's tribe and the
        // settings label must show the new name.
        rename.findViewById(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("查房小组", IYWTribeService.getInstance().getTribe(tribeId).getTribeName());
        assertEquals("查房小组", ((TextView) settings.findViewById(R.id.tv_room_name)).getText().toString());

        YWConversation conversation = IYWConversationService.getInstance().getTribeConversation(tribeId);
        ((CompoundButton) settings.findViewById(R.id.sw_top)).setChecked(true);
        // Pinning must already show on the conversation, with no idling in between.
        assertTrue(conversation.isTop());
        ((CompoundButton) settings.findViewById(R.id.sw_reject)).setChecked(true);
        // Muting is applied through posted work, so the looper is idled before the tribe's
        // message-receive type is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(YWTribe.MSG_REC_NOT_ALERT, IYWTribeService.getInstance().getTribe(tribeId).getMsgRecType());

        settings.findViewById(R.id.tv_menu).performClick();
        // Confirming the clear must empty the conversation's loaded messages, including 明早查房 said
        // earlier.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertTrue(conversation.getMessageLoader().getMessages().isEmpty());

        // Remove a member: the grid's last cell, tick them, delete.
        final GridView cells = (GridView) settings.findViewById(R.id.gv_images);
        // Three members plus the two action cells make five; index 4, the last cell, opens member
        // removal.
        waitFor(() -> cells.getAdapter().getCount() == 5);
        shadowOf(cells).performItemClick(4);
        Intent removeIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        MembersDeleteActivity remove = Robolectric.buildActivity(MembersDeleteActivity.class, removeIntent).setup().get();
        final ListView people = (ListView) remove.findViewById(R.id.lv_list);
        // The removal list shows all three members, and 沈医生 is ticked.
        waitFor(() -> people.getAdapter().getCount() == 3);
        shadowOf(people).performItemClick(rowOf(people, "沈医生"));
        remove.findViewById(R.id.tv_commit).performClick();
        // Robolectric's looper holds delayed work until time moves on, so it is advanced one
        // second before the toast, the member count and the label are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("删除群成员成功...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, memberCount(tribeId));
        assertEquals("(2)", ((TextView) settings.findViewById(R.id.tv_count)).getText().toString());

        settings.findViewById(R.id.bt_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving is confirmed through a dialog; afterwards the settings finish, and no tribe the
        // IM service still holds may carry this group's id.
        assertTrue(settings.isFinishing());
        for (YWTribe left : IYWTribeService.getInstance().getAllTribes()) {
            assertNotEquals(tribeId, left.getTribeId());
        }
    }

    @Test
    public void aGroupOfAllNursesWhereThereAreNoneAndOnePickedDoctor() throws Exception {
        LoginerInfoVo me = manager("13080000061", "朱主任");
        final String doctor = colleague(me, "许医生", "13080000062", 33);
        imLogin();
        // The new-group screen is built with no intent here.
        GroupChatNewActivity create = Robolectric.buildActivity(GroupChatNewActivity.class).setup().get();
        waitFor(() -> new Select().from(DoctorModel.class).where("doctor_id = ?", doctor).exists());
        pickDoctors(create, "许医生");
        ListView choices = (ListView) create.findViewById(R.id.lv_list);
        // Row 3 is 全体护士; with no nurses in the department it adds nobody, yet the group is still
        // created.
        shadowOf(choices).performItemClick(3); // 全体护士: this department has none
        create.findViewById(R.id.tv_commit).performClick();

        // The group is still made, with the picked doctor, and its chat opens.
        waitFor(create::isFinishing);
        String conversation = started(create, ChattingActivity.class).getStringExtra(ChattingActivity.EXTRA_CONVERSATION_ID);
        // The id has the same "tribe" prefix as above, and the two members are the manager and
        // 许医生.
        assertEquals(2, memberCount(Long.parseLong(conversation.substring(5))));
    }

    @Test
    public void chatWithAColleagueThenPinMuteAndClearTheChat() throws Exception {
        LoginerInfoVo me = manager("13080000051", "韩主任");
        String colleague = colleague(me, "杨医生", "13080000052", 33);
        imLogin();
        // The colleague's card, as a group's member cell opens it, and its chat button.
        Intent card = new Intent(app(), VCardPreviewActivity.class).putExtra("data", colleague)
                .putExtra("type", 33).putExtra("name", "杨医生").putExtra("depart", me.getDepart().get(0).getId());
        VCardPreviewActivity preview = Robolectric.buildActivity(VCardPreviewActivity.class, card).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The card's confirm button opens a one-to-one chat with that colleague.
        preview.findViewById(R.id.bt_sure).performClick();
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, started(preview, ChattingActivity.class))
                .setup().get();
        assertEquals("杨医生", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        say(chat, "会诊单已发");
        // The colleague's IM user id is the second underscore-separated part of the colleague id;
        // for "a_b" it is "b".
        YWConversation conversation = IYWConversationService.getInstance()
                .getConversationByUserId(colleague.split("_")[1], "YOUR_IM_APP_KEY");
        assertEquals("会诊单已发", conversation.getLatestContent());

        // His answer (written as him on the in-process IM); a tap on his avatar opens his card.
        String mine = IYWLoginService.getInstance().getLoginUserId();
        IYWLoginService.getInstance().login(YWLoginParam.createLoginParam(colleague.split("_")[1], null), null);
        // The reply is sent with a timeout of 0 and no callback; it comes from the colleague
        // because the colleague is logged in at this point.
        conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("收到"), 0, null);
        IYWLoginService.getInstance().login(YWLoginParam.createLoginParam(mine, null), null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView messages = first(chat.findViewById(android.R.id.content), ListView.class);
        // The last row is the colleague's reply, and clicking it must open his card.
        shadowOf(messages).performItemClick(messages.getAdapter().getCount() - 1);
        final VCardPreviewActivity his = Robolectric.buildActivity(VCardPreviewActivity.class,
                started(chat, VCardPreviewActivity.class)).setup().get();
        waitFor(() -> "杨医生".equals(((TextView) his.findViewById(R.id.tv_name)).getText().toString()));

        chat.findViewById(R.id.iv_menu).performClick();
        ContactSettingActivity settings = Robolectric.buildActivity(ContactSettingActivity.class,
                started(chat, ContactSettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) settings.findViewById(R.id.sw_top)).setChecked(true);
        assertTrue(conversation.isTop());
        ((CompoundButton) settings.findViewById(R.id.sw_reject)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Muting the contact must store a receive flag of 1 for that contact.
        assertEquals(1, ((YWContactManager) app().getIMKit().getContactService())
                .getMsgRecFlagForContact(colleague.split("_")[1], "YOUR_IM_APP_KEY"));
        settings.findViewById(R.id.tv_menu).performClick();
        // Confirming the clear must empty the chat's loaded messages.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertTrue(conversation.getMessageLoader().getMessages().isEmpty());
    }
}
