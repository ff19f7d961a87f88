/*
 * Syncs a department's groups and members from the server into the local database, starting from
 * the MEMBERS timeline. netCallActualAction enqueues the request. On a 200 response with message
 * "1", it passes groups, users, deleted user ids and deleted group ids to DBTask in that slot
 * order. DBTask applies the deletions, replaces group memberships, marks grouped doctors as
 * allotted and saves the users, all in one transaction. The timeline advances only when users were
 * saved, and setResult follows unless the context is finishing.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.GetMembersVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.listener.DialogController;

public class NetMembersManager extends BaseNetCallManager {

    public static final String CALL_TAG = "get_net_members";

    public NetMembersManager(Context context, DialogController dialogController, WebService webService) {
        super(context, dialogController, webService);
    }

    public NetMembersManager(Context context, DialogController dialogController) {
        super(context, dialogController);
    }

    @Override
    protected void netCallActualAction() {

        final TimelineManager tm = getTimelineManager();
        // The stored MEMBERS time is sent with the depart id; it changes only in
        // DBTask.onPostExecute.
        long time = tm.get(TimelineManager.LineType.MEMBERS);

        Call<GetMembersVo> call = getWebService().getDeptMembers(getDepartId(), time);
        call.enqueue(new Callback<GetMembersVo>() {
            @Override
            public void onResponse(Response<GetMembersVo> response, Retrofit retrofit) {
                LogUtil.i(getTag(), response.code() + "-code-" + response.message());

                GetMembersVo vo = response.body();
                // Any code other than 200, or any message other than "1", skips the database and
                // calls setResult without touching the timeline.
                if (200 == response.code() && "1".equals(vo.getResponseMsg())){

                    LogUtil.i(getTag(), JSONUtil.toJson(vo));

                    List<GroupModel> groups = vo.getGroups();
                    List<DeptMembersInfo> infos = vo.getUsers();
                    DBTask dbTask = new DBTask(vo.getTime());
                    // The slot order here must match the indexes read in doInBackground: 0 groups,
                    // 1 users, 2 deleted users, 3 deleted groups.
                    dbTask.execute(new List[]{groups,infos, vo.getDels(), vo.getGroupdels()});
                }else{
                    setResult(true, true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtil.i(getTag(), "onFailure: " + t.getLocalizedMessage());
                setResult(true, true);
            }
        });
    }

    @Override
    protected String getTag() {
        return CALL_TAG;
    }

    private class DBTask extends AsyncTask<List, Void, Void> {
        private final long time;
        /**
         * Stays false when an exception rolls the transaction back, so the timeline is not moved
         * past unsaved data.
         */
        private boolean advanceTimeline;

        private DBTask(long time) {
            this.time = time;
        }

        @Override
        protected Void doInBackground(List... params) {
            List<GroupModel> groups = params[0];
            List<DeptMembersInfo> infos = params[1];
            List<String> delUserIds = params[2];
            List<String> delGroupIds = params[3];
            // The ids are read from shared preferences rather than through getDepartId and
            // getUserId. departId defaults to an empty string, and a missing userId is null, in
            // which case the own-profile refresh below never matches.
            String departId = SharedPrefenceUtil.getString("departId", "");
            String userId = SharedPrefenceUtil.getString("userId", null);

            LogUtil.i(getTag(), "ActiveAndroid.beginTransaction");

            try {
                ActiveAndroid.beginTransaction();

                /*删除用户*/
                if (delUserIds != null) {//如果不为空,说明有数据需要删除
                    for (String id : delUserIds) {//在本地数据库中删除意该id标记的数据
                        // User deletions are limited to the current department, so the same doctor
                        // id in another department stays.
                        new Delete().from(DoctorModel.class).
                                where("depart_id = ? and doctor_id = ?", departId, id).execute();
                    }
                }
                /*删除分组*/
                if (delGroupIds != null && !delGroupIds.isEmpty()) {
                    // Deleting a group removes both its row and all of its membership rows.
                    for (String id : delGroupIds) {
                        new Delete().from(GroupModel.class).where("group_id = ?", id).execute();
                        new Delete().from(GroupMemberModel.class).where("group_id = ?", id).execute();
                    }
                }

                /*保存分组数据*/
                if (groups != null && !groups.isEmpty()) {

                    for(GroupModel group : groups) {

                        // The group row is saved even without members. In that case `continue`
                        // skips the delete below, so the group's existing membership rows are
                        // kept.
                        group.save();
                        List<GroupMemberModel> members = group.getMembers();
                        if (members == null || members.isEmpty()) {
                            continue;
                        }
                        String groupId = group.getGroupId();
                        // Membership for a group that has members is replaced wholesale: the old
                        // rows for its id are removed before the new ones are saved.
                        new Delete().from(GroupMemberModel.class).where("group_id = ?", groupId).execute();

                        for (GroupMemberModel m : members) {
                            // Each local doctor in this department matching a member is flagged
                            // allotted and saved before the membership row itself is saved.
                            List<DoctorModel> doctor = new Select().from(DoctorModel.class).
                                    where("doctor_id = ? and depart_id = ?", m.getUserId(), departId).execute();
                            if (doctor != null) {
                                for (DoctorModel model : doctor) {
                                    model.setAllotted(true);
                                    model.save();
                                }
                            }
                            // Members take their group id and owner from the parent group; the
                            // owner is what the user-save step later compares with departId.
                            m.setGroupId(groupId);
                            m.setOwner(group.getOwner());
                            m.save();
                        }
                    }
                }

                /*保存用户数据*/
                if (infos != null && !infos.isEmpty()) {

                    // Each user becomes a DoctorModel through a JSON round trip via JSONUtil and
                    // is then tied to the current department.
                    for (DeptMembersInfo info : infos) {
                        String json = JSONUtil.toJson(info);
                        DoctorModel doctorModel = JSONUtil.fromJson(json, DoctorModel.class);
                        doctorModel.setDepartId(departId);

                        String doctorId = doctorModel.getDoctorId();
                        // A user counts as allotted if any membership row owned by this department
                        // lists them. Groups are saved before users, so memberships from this same
                        // response count; when none matches, setAllotted is not called.
                        boolean exists = new Select().from(GroupMemberModel.class).
                                where("user_id = ? and owner = ?",doctorId, departId).exists();
                        if (exists) {
                            doctorModel.setAllotted(true);
                        }
                        // For the signed-in user, the type and access stored in preferences are
                        // refreshed from the server copy; for example, stored access 0 and server
                        // access 2 writes 2. These preference writes are not part of the database
                        // transaction.
                        if (doctorId.equals(userId)) {
                            int type = SharedPrefenceUtil.getInt("type", 0);
                            int acs = SharedPrefenceUtil.getInt("access", 0);
                            if (type != doctorModel.getType()) {
                                SharedPrefenceUtil.putInt("type", doctorModel.getType());
                            }
                            if (acs != doctorModel.getAccess()) {
                                SharedPrefenceUtil.putInt("access", doctorModel.getAccess());
                            }
                        }
                        doctorModel.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
                // The timeline moves only when users are returned and saved. A response with only
                // groups or deletions leaves it unchanged, so the next call asks from the same time.
                advanceTimeline = infos != null && !infos.isEmpty();
            } catch (Exception e) {
                // An exception skips both setTransactionSuccessful and the advanceTimeline
                // assignment, so the data rolls back and the timeline stays.
                e.printStackTrace();
            } finally {
                try {
                    // A NullPointerException from endTransaction is only logged, so the task still
                    // reaches onPostExecute and setResult.
                    ActiveAndroid.endTransaction();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
                LogUtil.i(getTag(), "ActiveAndroid.endTransaction");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (advanceTimeline) {
                getTimelineManager().put(time, TimelineManager.LineType.MEMBERS);
            }
            // The timeline is written before this check, so it is kept even when setResult is
            // skipped for a finishing context.
            if (!checkContextFinishing()) {
                setResult(true, true);
            }
        }
    }
}
