/*
 * Downloads medical notes changed since a stored timeline value and mirrors them into the local
 * ActiveAndroid database. setType picks the feed before the call: 0 asks for the user's own notes
 * under the MEDICAL_NOTE timeline, and any other value asks for the department's sub notes under
 * SUB_MEDICAL_NOTE. netCallActualAction enqueues the Retrofit request. A successful response hands
 * its notes and deleted note ids to DBTask, which applies deletions and saves inside one
 * transaction on a background thread. Back on the main thread, DBTask stores the server time as
 * the new timeline only if the transaction committed, then calls setResult unless the context is
 * finishing.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.MedicalNoteListVo;
import com.zensara.xkm.vo.MedicalNoteVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.listener.DialogController;

//病历列表
public class NetMedicalNoteManager extends BaseNetCallManager {
    /**
     * Log tags returned by getTag; which one is used follows type, so one instance logs under
     * either tag depending on setType.
     */
    public static final String CALL_TAG = "get_medical_note";
    public static final String SUB_CALL_TAG = "get_sub_medical_note";

    /**
     * Selects the feed: 0 means own notes, any other value means department sub notes. It is read
     * when the request is built and read again in onResponse to choose the timeline, so changing
     * it while a call is in flight changes which timeline is later advanced.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public NetMedicalNoteManager(Context context, DialogController dialogController, WebService webService) {
        super(context, dialogController, webService);
    }

    public NetMedicalNoteManager(Context context, DialogController dialogController) {
        super(context, dialogController);
    }

    @Override
    protected void netCallActualAction() {
        final TimelineManager timelineManager = getTimelineManager();
        Call<MedicalNoteListVo> call;
        // Each branch reads its own timeline, so the two feeds keep separate sync points; for
        // example, type 1 sends the depart id, the user id and the SUB_MEDICAL_NOTE time.
        if (type == 0) {
            long time = timelineManager.get(TimelineManager.LineType.MEDICAL_NOTE);
            call = getWebService().getMedicalNoteByDoctor(getUserId(), time);
        } else {
            long time = timelineManager.get(TimelineManager.LineType.SUB_MEDICAL_NOTE);
            call = getWebService().getSubMedicalNote(getDepartId(), getUserId(), time);
        }
        call.enqueue(new Callback<MedicalNoteListVo>() {
            @Override
            public void onResponse(Response<MedicalNoteListVo> response, Retrofit retrofit) {
                LogUtil.i(getTag(), "code:" + response.code());
                MedicalNoteListVo body = response.body();
                // Only HTTP 200 with response message "1" counts as success; any other code or
                // message, and onFailure below, skip the database and call setResult directly,
                // leaving the timeline unchanged.
                if (response.code() == 200 && "1".equals(body.getResponseMsg())) {
                    LogUtil.i(getTag(), "body:" + JSONUtil.toJson(body));

                    // The timeline is advanced only after the database task commits. If that task
                    // rolls back, the next call starts again from the old time.
                    TimelineManager.LineType lineType = type == 0
                            ? TimelineManager.LineType.MEDICAL_NOTE : TimelineManager.LineType.SUB_MEDICAL_NOTE;

                    List<MedicalNoteVo> notes = body.getNotes();
                    DBTask dbTask = new DBTask(body.getTime(), lineType);
                    // Notes go in slot 0 and deleted ids in slot 1, the order doInBackground reads
                    // them in; body.getTime() is held by the task so that it is stored only after
                    // the commit.
                    dbTask.execute(new List[]{notes, body.getNotedels()});
                } else {
                    setResult(true, true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                setResult(true, true);
            }
        });
    }

    @Override
    protected String getTag() {
        return type == 0 ? CALL_TAG : SUB_CALL_TAG;
    }

    /**
     * Writes one response into the database on a background thread and advances the timeline on
     * the main thread; an AsyncTask runs only once, so each response gets a new instance.
     */
    private class DBTask extends AsyncTask<List, Void, List> {

        private ObjectMapper mapper;

        private final long time;
        private final TimelineManager.LineType lineType;
        /**
         * Set only after setTransactionSuccessful, so it is true exactly when endTransaction
         * commits; onPostExecute reads it to decide whether to store time.
         */
        private boolean committed;

        private DBTask(long time, TimelineManager.LineType lineType) {
            this.time = time;
            this.lineType = lineType;
        }

        @Override
        protected List doInBackground(List... params) {

            if (mapper == null) {
                synchronized (NetMedicalNoteManager.class) {
                    mapper = new ObjectMapper();
                }
            }

            // The current user id decides the superior id given to each saved note below.
            String doctorId = getUserId();

            try {

                ActiveAndroid.beginTransaction();

                // Note deletions run before any note is saved, so a note id present in both lists
                // ends up saved.
                List<String> dels = params[1];
                if (dels != null) {
                    for (String noteId : dels) {
                        new Delete().from(MedicalNoteModel.class).where("note_id = ?", noteId).execute();
                    }
                }

                List<MedicalNoteVo> notes = params[0];
                if (notes == null) {
                    // keep the deletions above
                    ActiveAndroid.setTransactionSuccessful();
                    // Marks the commit so that onPostExecute still advances the timeline for a
                    // response that carries only deletions.
                    committed = true;
                    return null;
                }

                for (MedicalNoteVo vo : notes) {

                    // This note's item deletions run before its items are saved, so an item both
                    // deleted and resent survives.
                    List<String> dels2 = vo.getDels();
                    if (dels2 != null) {
                        for (String noteItemId : dels2) {
                            new Delete().from(MedicalItemModel.class).where("item_id = ?", noteItemId).execute();
                        }
                    }

                    MedicalNote note = vo.getNote();

                    // The note entity becomes a database model through a Jackson JSON round trip,
                    // so fields map by property name.
                    String noteJson = mapper.writeValueAsString(note);
                    MedicalNoteModel noteModel = mapper.readValue(noteJson, MedicalNoteModel.class);
                    // A note by the current user gets the literal superior id "COMMON", and a note
                    // by another doctor gets the current user's id; for example, user D1 receiving
                    // a note by D2 stores superior id D1.
                    if (doctorId.equals(vo.getDoctorId())) {
                        noteModel.setSuperiorId("COMMON");
                    } else {
                        noteModel.setSuperiorId(doctorId);
                    }
                    String strDoctorId = vo.getDoctorId();
                    noteModel.setDoctorId(strDoctorId);
                    noteModel.setDoctorName(vo.getDoctorName());
                    noteModel.save();

                    List<MedicalNoteItem> items = vo.getItems();
                    String s = mapper.writeValueAsString(items);
                    // The items are converted the same way as a whole list; each item then
                    // receives the note's patient id and the note's doctor id.
                    List<MedicalItemModel> itemModels = mapper.readValue(s, new TypeReference<List<MedicalItemModel>>() {});

                    for (MedicalItemModel m : itemModels) {
                        m.setPatientId(note.getPatientId());
                        String itemId = m.getItemId();
                        if (itemId != null) {
                            // The text after the first underscore of the item id becomes the
                            // order; for example, item id "n5_3" gives order 3.
                            String order = itemId.split("_")[1];
                            if (order != null) {
                                m.setOneOrder(Integer.parseInt(order));
                            }
                        }
                        m.setDoctorId(strDoctorId);
                        m.save();
                    }
                }

                ActiveAndroid.setTransactionSuccessful();
                committed = true;
            } catch (Exception e) {
                // Any exception, from a query, the JSON conversion or the number parsing, leaves
                // committed false, so endTransaction rolls back every deletion and save from this
                // response and the timeline stays put.
                e.printStackTrace();
            } finally {
                // Always runs: it commits when the transaction was marked successful and rolls
                // back otherwise.
                ActiveAndroid.endTransaction();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            if (committed) {
                getTimelineManager().put(time, lineType);
            }
            // The timeline is written before this check, so the sync point is kept even when the
            // screen is finishing and setResult is skipped.
            if (!checkContextFinishing()) {
                setResult(true, true);
            }
        }
    }
}
