/*
 * Saves a MedicalNoteVo as database models in one transaction. The note is copied into a
 * MedicalNoteModel through a Jackson write/read round trip, given superior and doctor fields, and
 * saved. Its items are converted the same way, each given the patient id and an order parsed from
 * its item id, and saved. The saved note model, or null when the input is null or any step throws,
 * goes to the listener with the tag. Set the tag and listener before execute, because they are
 * only read in onPostExecute.
 */
package com.zensara.xkm.presenter;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.MedicalNoteVo;

import java.util.List;

public class MedicalSaveTask extends AsyncTask<MedicalNoteVo, Void, MedicalNoteModel> {

    private ObjectMapper objectMapper;
    private String tag, userId;
    private OnMedicalNoteSavedListener savedListener;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOnSavedListener(OnMedicalNoteSavedListener savedListener) {
        this.savedListener = savedListener;
    }

    @Override
    protected MedicalNoteModel doInBackground(MedicalNoteVo... params) {
        // The mapper and user id are filled in on first use for this instance; an AsyncTask
        // instance can be executed only once.
        if (objectMapper == null) {
            synchronized (MedicalSaveTask.class) {
                objectMapper = new ObjectMapper();
            }
        }
        if (userId == null) {
            synchronized (MedicalSaveTask.class) {
                // userId is null when none is stored. The equals call below then throws, and the
                // task returns null.
                userId = SharedPrefenceUtil.getString("userId", null);
            }
        }
        MedicalNoteModel noteModel = null;
        MedicalNoteVo noteVo = params[0];
        if (noteVo == null) return noteModel;
        try {
            ActiveAndroid.beginTransaction();
            MedicalNote note = noteVo.getNote();
            // The JSON round trip copies properties by name from the entity class into the
            // database model class.
            String noteJson = objectMapper.writeValueAsString(note);
            noteModel = objectMapper.readValue(noteJson, MedicalNoteModel.class);
            // superiorId becomes "COMMON" when the note's doctor is the current user; otherwise it
            // holds the current user's id.
            if (userId.equals(noteVo.getDoctorId())) {
                noteModel.setSuperiorId("COMMON");
            } else {
                noteModel.setSuperiorId(userId);
            }
            noteModel.setDoctorId(noteVo.getDoctorId());
            noteModel.setDoctorName(noteVo.getDoctorName());
            noteModel.save();
            List<MedicalNoteItem> noteItems = noteVo.getItems();
            String json = objectMapper.writeValueAsString(noteItems);
            List<MedicalItemModel> medicalItemModels = objectMapper.readValue(json, new TypeReference<List<MedicalItemModel>>() {
            });
            for (MedicalItemModel itemModel : medicalItemModels) {
                itemModel.setPatientId(note.getPatientId());
                String itemId = itemModel.getItemId();
                if (itemId != null) {
                    // For example, the item id "abc_3" splits into ["abc", "3"], so oneOrder is 3.
                    // An id without "_" or with a non-numeric part throws, and the whole save is
                    // rolled back.
                    String order = itemId.split("_")[1];
                    if (order != null) {
                        itemModel.setOneOrder(Integer.parseInt(order));
                    }
                }
                itemModel.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Because setTransactionSuccessful was not reached, endTransaction rolls back the
            // work. The note and its items are saved together or not at all.
            noteModel = null;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return noteModel;
    }

    @Override
    protected void onPostExecute(MedicalNoteModel medicalNoteModel) {
        super.onPostExecute(medicalNoteModel);
        // The listener receives null when saving failed.
        if (savedListener != null) savedListener.onMedicalNoteSaved(tag, medicalNoteModel);
    }
}
