/*
 * Receives MedicalSaveTask's result with its tag; the model is null when saving failed.
 */
package com.zensara.xkm.presenter;

import com.zensara.xkm.db.model.MedicalNoteModel;

public interface OnMedicalNoteSavedListener {

    void onMedicalNoteSaved(String tag, MedicalNoteModel noteModel);
}
