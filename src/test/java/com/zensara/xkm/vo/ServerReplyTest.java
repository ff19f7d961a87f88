/*
 * Reads JSON replies with a plain ObjectMapper into the reply VO classes, copies them into
 * ActiveAndroid models the way the managers do, saves them and queries them back. ActiveAndroid is
 * initialised before each test and disposed after it, so every save and Select runs against an
 * open database. The members reply fills doctors, groups and group members; the medical-note reply
 * fills a note and its items; the patient reply is only copied into a PatientModel and checked
 * field by field.
 */
package com.zensara.xkm.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.DeptMembersInfo;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.util.JSONUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Server replies read the way Retrofit's Jackson converter reads them (a plain ObjectMapper), then
 * copied into the local models by the JSON round trips the managers use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerReplyTest {

    /**
     * Jackson's default settings fail a read on an unknown property unless the target class
     * ignores it, so these reads also check that the classes accept every field in the replies.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void openDatabase() {
        // model.save() and Select need an initialised database, so this runs before every test.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        // Disposing after each test lets the next test's initialize start over.
        ActiveAndroid.dispose();
    }

    @Test
    public void membersReplyFillsDoctorsAndGroups() throws Exception {
        // d_2 and d_3 leave out phone, number and title, and d_3 also leaves out logon, so the
        // copies must cope with absent fields.
        String reply = "{\"responseMsg\":\"1\",\"time\":5,\"dels\":[],\"groupdels\":[],\"users\":["
                + "{\"id\":\"d_1\",\"name\":\"王医生\",\"type\":33,\"access\":0,\"logon\":true,\"imid\":\"1\",\"phone\":\"1381\",\"number\":2,\"title\":\"x\"},"
                + "{\"id\":\"d_2\",\"name\":\"李主任\",\"type\":31,\"access\":1,\"logon\":false,\"imid\":\"2\"},"
                + "{\"id\":\"d_3\",\"name\":\"安护士\",\"type\":34,\"access\":0,\"imid\":\"3\"}],"
                + "\"groups\":[{\"groupId\":\"g_1\",\"name\":\"一组\",\"owner\":\"dept_1\",\"type\":\"DOCTOR\","
                + "\"members\":[{\"userId\":\"d_1\",\"admin\":true},{\"userId\":\"d_3\"}]}]}";
        GetMembersVo vo = mapper.readValue(reply, GetMembersVo.class);
        assertEquals("1", vo.getResponseMsg());
        assertEquals(5, vo.getTime());

        // As NetMembersManager stores them.
        for (GroupModel group : vo.getGroups()) {
            // Each group is saved first; its members arrive with only userId and admin, so they
            // take the group's id and owner before they are saved.
            group.save();
            for (GroupMemberModel m : group.getMembers()) {
                m.setGroupId(group.getGroupId());
                m.setOwner(group.getOwner());
                m.save();
            }
        }
        for (DeptMembersInfo info : vo.getUsers()) {
            // The JSON round trip copies the fields DeptMembersInfo and DoctorModel share; the
            // department id is not in the reply and is set by hand.
            DoctorModel doctor = JSONUtil.fromJson(JSONUtil.toJson(info), DoctorModel.class);
            doctor.setDepartId("dept_1");
            doctor.save();
        }
        // The same reply again replaces the rows instead of adding to them.
        DoctorModel again = JSONUtil.fromJson(JSONUtil.toJson(vo.getUsers().get(0)), DoctorModel.class);
        again.setDepartId("dept_1");
        // Saving d_1 a second time still leaves three rows, as the id list below shows, so a save
        // with the same doctor id replaces the row.
        again.save();

        // Rows are ordered by _order, then sort_order, then name.
        List<DoctorModel> doctors = new Select().from(DoctorModel.class).where("depart_id = ?", "dept_1")
                .orderBy("_order asc, sort_order asc, name asc").execute();
        List<String> ids = new ArrayList<>();
        for (DoctorModel d : doctors) ids.add(d.getDoctorId());
        // The director first, then by pinyin: An before Wang.
        assertEquals("[d_2, d_3, d_1]", ids.toString());
        // The last row is d_1, which kept logon true and number 2 from the reply.
        assertTrue(doctors.get(2).isLogon());
        assertEquals(2, doctors.get(2).getNumber());

        GroupModel group = new Select().from(GroupModel.class).where("owner = ? and type = ?", "dept_1", "DOCTOR")
                .executeSingle();
        // The group type is stored as "DOCTOR" and read back as the enum constant.
        assertEquals(GroupModel.GroupType.DOCTOR, group.getType());
        // admin true is stored as 1; only d_1 was sent with admin, while d_3 left it out.
        GroupMemberModel admin = new Select().from(GroupMemberModel.class)
                .where("group_id = ? and admin = ?", "g_1", 1).executeSingle();
        assertEquals("d_1", admin.getUserId());
        // Joining doctors to the members of g_1 finds d_1 and d_3.
        List<DoctorModel> inGroup = new Select().from(DoctorModel.class).as("d").orderBy("_order asc")
                .join(GroupMemberModel.class).as("g").on("g.user_id = d.doctor_id")
                .where("g.group_id = ?", "g_1").execute();
        assertEquals(2, inGroup.size());
    }

    @Test
    public void medicalNoteReplyFillsNoteAndItems() throws Exception {
        // age arrives as the string "86400000", out is null and note is empty; the assertions
        // below show the string age read into a long.
        String reply = "{\"responseMsg\":\"1\",\"notedels\":[],\"notes\":[{\"id\":\"n_1\",\"doctorId\":\"d_1\","
                + "\"doctorName\":\"王医生\",\"time\":7,\"note\":{\"id\":\"n_1\",\"patientId\":\"p_1\","
                + "\"name\":\"张三\",\"sex\":\"男\",\"age\":\"86400000\",\"hosid\":\"H9\",\"intime\":1000,"
                + "\"ins\":\"肺炎\",\"out\":null,\"note\":\"\"},\"items\":[{\"id\":\"i_2\",\"noteId\":\"n_1\","
                + "\"type\":\"1\",\"time\":\"2024-01-02\",\"content\":\"{}\"}]}]}";
        MedicalNoteListVo list = mapper.readValue(reply, MedicalNoteListVo.class);
        MedicalNoteVo vo = list.getNotes().get(0);

        // As MedicalSaveTask and NetMedicalNoteManager store them.
        MedicalNoteModel note = mapper.readValue(mapper.writeValueAsString(vo.getNote()), MedicalNoteModel.class);
        // Neither the superior id nor the doctor id is in the inner note, so both are set by hand.
        note.setSuperiorId("COMMON");
        note.setDoctorId(vo.getDoctorId());
        note.save();
        List<MedicalItemModel> items = mapper.readValue(mapper.writeValueAsString(vo.getItems()),
                new TypeReference<List<MedicalItemModel>>() {
                });
        for (MedicalItemModel item : items) {
            // Items carry no patient id, so they take the note's.
            item.setPatientId(vo.getNote().getPatientId());
            // oneOrder is the number after the first underscore of the item id: "i_2" gives 2. An
            // id without an underscore or without digits after it would throw here.
            item.setOneOrder(Integer.parseInt(item.getItemId().split("_")[1]));
            item.save();
        }

        MedicalNoteModel stored = new Select().from(MedicalNoteModel.class)
                .where("doctor_id = ? and superior_id = ?", "d_1", "COMMON").executeSingle();
        assertEquals("n_1", stored.getNoteId());
        assertEquals(86400000L, stored.getAge());
        assertEquals("肺炎", stored.getIns());
        MedicalItemModel item = new Select().from(MedicalItemModel.class)
                .where("item_id = ? and note_id = ?", "i_2", "n_1").executeSingle();
        assertNotNull(item);
        // The item time stays the string that was sent.
        assertEquals("2024-01-02", item.getTime());
    }

    @Test
    public void patientReplyCopiesIntoPatientModel() throws Exception {
        // status and intime are numbers, out is the string "0" and islend is a boolean.
        String reply = "{\"responseMsg\":\"1\",\"time\":9,\"patients\":[{\"id\":\"p_1\",\"name\":\"张三\","
                + "\"bed\":\"12\",\"imid\":\"2001\",\"intime\":1000,\"out\":\"0\",\"islend\":true,\"status\":2,"
                + "\"sex\":\"女\",\"age\":5}],\"mypatients\":[]}";
        AllPatientsVo vo = mapper.readValue(reply, AllPatientsVo.class);
        PatientInfo info = vo.getPatients().get(0);
        // The sort letter is not sent in the reply, yet for this patient it reads as Z.
        assertEquals("Z", info.getSortLetter());

        // As PatitentRefreshManager stores them.
        PatientModel model = mapper.readValue(mapper.writeValueAsString(info), PatientModel.class);
        assertEquals("p_1", model.getPatientId());
        assertEquals("12", model.getBed());
        assertTrue(model.islend());
        assertEquals(1000, model.getIntime());
        assertEquals(2, model.getStatus());
    }
}
