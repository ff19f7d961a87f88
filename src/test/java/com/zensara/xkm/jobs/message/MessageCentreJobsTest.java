package com.zensara.xkm.jobs.message;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.NewPatientActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.SendMsgNotice;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23: the work message centre on the main screen's messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobsTest extends MessageJobSupport {

    private static ListView openMessages(XkmMainActivity main) throws Exception {
        main.showPage(1);
        final ListView list = (ListView) main.findViewById(R.id.notices_center_list);
        waitFor(() -> rows(list) > 0);
        return list;
    }

    /** The list's rows, its "load more" footer aside. */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static int row(ListView list, NoticeType type) {
        for (int i = 0; i < rows(list); i++) {
            if (((WorkNoticeCentersVo) list.getAdapter().getItem(i)).getNoticeType() == type) {
                return i;
            }
        }
        throw new AssertionError("no row of " + type);
    }

    @Test
    public void readTheMessageCentreJumpToAnItemAndDeleteAMessage() throws Exception {
        LoginerInfoVo me = manager("13080000001", "王主任");
        String departId = me.getDepart().get(0).getId();
        LoginerInfoVo colleague = colleague(me, "赵医生", "13080000002");
        // A colleague publishes a department notice; the push cloud tells this phone that one is waiting.
        DepartMentNoticesVo body = new DepartMentNoticesVo();
        body.title = "周五业务学习";
        body.content = "三楼会议室";
        SendMsgNotice notice = new SendMsgNotice();
        notice.setType(NoticeType.DEPARTMENT);
        notice.setFrom(colleague.getUserId());
        notice.setTo(Collections.singleton(me.getUserId()));
        notice.setDepartId(departId);
        notice.setMessage(JSONUtil.toJson(body));
        assertEquals("1", webService().sendNotice(notice).execute().body().getResponseMsg());
        push("DEPARTMENT", "{\"time\":" + System.currentTimeMillis() + "}");
        final NoticesDao dao = new NoticesDao();
        waitFor(() -> dao.queryUnReadNoticeSize("DEPARTMENT") == 1);
        // A system message comes in the push itself.
        push("ATTATION_DOC", "{\"id\":\"att_13080000001\",\"type\":\"ATTATION_DOC\",\"from\":\"Patient_9\",\"departId\":\""
                + departId + "\",\"time\":1,\"message\":{\"title\":\"请求验证\",\"content\":\"患者钱某请求关注您\"}}");

        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        ListView list = openMessages(main);
        assertEquals(2, rows(list));
        int dept = row(list, NoticeType.DEPARTMENT);
        TextView content = (TextView) list.getChildAt(dept).findViewById(R.id.notice_content);
        assertEquals("赵医生 :周五业务学习", content.getText().toString());

        shadowOf(list).performItemClick(dept);
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals(DeptNoticeActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals(departId, jump.getStringExtra("departId"));

        int system = row(list, NoticeType.ATTATION_DOC);
        shadowOf(list).performItemClick(system);
        assertEquals(NewPatientActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dao.queryItemById("att_13080000001").isRead());

        // Long press, confirm: the message leaves the list and the phone.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(system), system, system);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        assertEquals(1, rows(list));
        assertNull(dao.queryItemById("att_13080000001"));
    }
}
