/*
 * Exercises paid consult settings in three ways, each checked against getConsutedSettings on the
 * server for one admitted patient. The first test picks the patient and a listed price through the
 * set screen, then opens ConsultActivity and waits for its in-progress marker. The second enters a
 * custom price directly on the price screen. The third switches the service off before committing.
 * The patient chooser is never built: its result is handed back by hand as a PatientModel list
 * under the data key.
 */
package com.zensara.xkm.jobs.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.ui.activity.ConsultActivity;
import com.zensara.xkm.ui.activity.ConsultSetActivity;
import com.zensara.xkm.ui.activity.PriceChooseActivity;
import com.zensara.xkm.vo.ConsultVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 61: the paid consult service set up for chosen patients at a monthly price, then seen per patient. */
@RunWith(RobolectricTestRunner.class)
public class ConsultSetJobTest extends PatientJobSupport {

    @Test
    public void consultServiceIsOpenedAtTheChosenPrice() throws Exception {
        LoginerInfoVo me = loggedIn("13050000017", "金医生");
        String patientId = admit("魏一", "13051000022", "6", me.getUserId());
        final ConsultSetActivity set = Robolectric.buildActivity(ConsultSetActivity.class, new Intent()).setup().get();

        set.findViewById(R.id.rl_choose).performClick();
        Intent choose = shadowOf(set).getNextStartedActivityForResult().intent;
        PatientModel chosen = new PatientModel();
        chosen.setPatientId(patientId);
        chosen.setName("魏一");
        ArrayList<PatientModel> patients = new ArrayList<>();
        patients.add(chosen);
        // Only patientId and name are set on the hand-built patient, and that is enough for the
        // count label to show one person.
        shadowOf(set).receiveResult(choose, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", patients));
        assertEquals("1人", ((TextView) set.findViewById(R.id.tv_count)).getText().toString());

        set.findViewById(R.id.rl_price).performClick();
        Intent priceIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        PriceChooseActivity price = Robolectric.buildActivity(PriceChooseActivity.class, priceIntent).setup().get();
        ListView prices = (ListView) price.findViewById(R.id.lv_list);
        // Position 1 of the price list is the entry expected to give 98 per month, as the next
        // assertion checks.
        prices.performItemClick(null, 1, 1);
        // The price screen's own result code and intent are passed back unchanged, so the set
        // screen sees exactly what the list click produced.
        shadowOf(set).receiveResult(priceIntent, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        assertEquals("98元/月", ((TextView) set.findViewById(R.id.tv_price)).getText().toString());

        set.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> set.isFinishing());
        ConsultVo consult = webService().getConsutedSettings(me.getUserId(), patientId).execute().body();
        assertTrue(consult.isOpen());
        // The fee is a float, so it is compared with a tolerance of 0.001.
        assertEquals(98f, consult.getFee(), 0.001);

        final ConsultActivity state = Robolectric.buildActivity(ConsultActivity.class,
                new Intent().putExtra("data", patientId)).setup().get();
        // The consult screen is opened with the patient id under data, and the test ends by
        // waiting for tv_ing to become visible.
        waitFor(() -> state.findViewById(R.id.tv_ing).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCustomPriceIsSentForThePatient() throws Exception {
        LoginerInfoVo me = loggedIn("13050000027", "柏医生");
        String patientId = admit("柏一", "13051000037", "9", me.getUserId());
        // The price screen is given the patient id under data and no set screen is involved. The
        // server check below shows that this screen sends the custom price for that patient
        // itself.
        final PriceChooseActivity price = Robolectric.buildActivity(PriceChooseActivity.class,
                new Intent().putExtra("data", patientId)).setup().get();

        price.findViewById(R.id.tv_custome).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_name)).setText("150");
        // Confirming the dialog finishes the price screen, and its result carries the typed text
        // as the string 150 under data.
        edit.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> price.isFinishing());
        assertEquals("150", shadowOf(price).getResultIntent().getStringExtra("data"));
        ConsultVo consult = webService().getConsutedSettings(me.getUserId(), patientId).execute().body();
        assertTrue(consult.isOpen());
        assertEquals(150f, consult.getFee(), 0.001);
    }

    @Test
    public void consultServiceSwitchedOffIsSentClosed() throws Exception {
        LoginerInfoVo me = loggedIn("13050000028", "韦医生");
        String patientId = admit("韦一", "13051000038", "10", me.getUserId());
        final ConsultSetActivity set = Robolectric.buildActivity(ConsultSetActivity.class, new Intent()).setup().get();

        set.findViewById(R.id.rl_choose).performClick();
        Intent choose = shadowOf(set).getNextStartedActivityForResult().intent;
        PatientModel chosen = new PatientModel();
        chosen.setPatientId(patientId);
        chosen.setName("韦一");
        ArrayList<PatientModel> patients = new ArrayList<>();
        patients.add(chosen);
        shadowOf(set).receiveResult(choose, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", patients));
        set.findViewById(R.id.rl_price).performClick();
        Intent priceIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        // The price comes back as the string 98 under data, the same form the price screen
        // returned in the custom-price test.
        shadowOf(set).receiveResult(priceIntent, Activity.RESULT_OK, new Intent().putExtra("data", "98"));

        // One toggle of the switch before commit makes the server record the service as closed,
        // while the fee of 98 is still stored.
        set.findViewById(R.id.sw_commit).performClick();
        set.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> set.isFinishing());
        ConsultVo consult = webService().getConsutedSettings(me.getUserId(), patientId).execute().body();
        assertFalse(consult.isOpen());
        assertEquals(98f, consult.getFee(), 0.001);
    }
}
