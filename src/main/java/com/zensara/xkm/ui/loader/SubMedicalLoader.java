/*
 * Background loader typed to deliver a list of medical note models through the platform
 * AsyncTaskLoader, built from a Context only.
 */
package com.zensara.xkm.ui.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.zensara.xkm.db.model.MedicalNoteModel;

import java.util.List;

public class SubMedicalLoader extends AsyncTaskLoader<List<MedicalNoteModel>> {
    public SubMedicalLoader(Context context) {
        super(context);
    }

    @Override
    public List<MedicalNoteModel> loadInBackground() {
        return null;
    }
}
