package com.zensara.xkm.jobs.medical;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.entity.MedicalNote4Create;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.MedicalNoteVo;
import com.zensara.xkm.vo.PatientForAdded;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientsRespVo;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The medical area's shared steps: patients and note entries made on the server. */
abstract class MedicalJobSupport extends AppTestSupport {

    /** Admits a patient to the signed-in user's department under the doctor; returns the patient id. */
    static String admit(String name, String phone, String bed, String doctorId) throws Exception {
        PatientForAdded p = new PatientForAdded();
        p.setName(name);
        p.setPhone(phone);
        p.setBedNumber(bed);
        p.setDoctorId(doctorId);
        PatientListVo vo = new PatientListVo();
        vo.setDepartmentId(SharedPrefenceUtil.getString("departId", null));
        vo.setList(Collections.singletonList(p));
        PatientsRespVo body = webService().addPatients(vo).execute().body();
        assertEquals("1", body.getResponseMsg());
        return body.getPatients().getFirst().getId();
    }

    /** Writes an entry into the doctor's note on the patient, as another device of the doctor would. */
    static MedicalNoteVo entry(String doctorId, String patientId, String content) throws Exception {
        MedicalNote4Create c = new MedicalNote4Create();
        c.setDoctorId(doctorId);
        c.setPatientId(patientId);
        c.setType("病程");
        c.setContent(content);
        MedicalNoteVo vo = webService().createMedicalNote(c, 0).execute().body();
        assertEquals("1", vo.getResponseMsg());
        return vo;
    }
}
