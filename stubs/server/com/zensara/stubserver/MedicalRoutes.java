// Part of the replacement REST backend (stubs/server): medical notes and their entries.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import static com.zensara.stubserver.Store.*;

class MedicalRoutes {

    static final String[] NOTE_FIELDS = {"id", "patientId", "name", "sex", "age", "hosid", "intime", "ins", "out", "note"};
    static final String[] ITEM_FIELDS = {"id", "noteId", "type", "time", "content"};

    static void register(StubServer s, Store st) {
        s.get("/rest/medical/v1/{doctorId}/{patientId}", q -> {
            ObjectNode n = noteFor(st, q.s(0), q.s(1), true);
            return n == null ? err("患者不存在") : noteVo(st, n, 0, null);
        });
        s.post("/rest/medical/item/v1/{timeline}", q -> {
            ObjectNode n = noteFor(st, q.t("doctorId"), q.t("patientId"), true);
            if (n == null) return err("患者不存在");
            addItem(st, n, q.t("type"), q.t("time"), q.t("content"));
            return noteVo(st, n, q.l(0), null);
        });
        s.put("/rest/medical/item/v1", q -> {
            ObjectNode i = st.items.get(q.t("id"));
            if (i == null) return err("记录不存在");
            for (String f : new String[]{"type", "time", "content"}) if (q.t(f) != null) i.put(f, q.t(f));
            st.items.touch(i);
            return ok();
        });
        s.delete("/rest/medical/item/v1/{id}", q -> {
            if (st.items.get(q.s(0)) == null) return err("记录不存在");
            st.items.remove(q.s(0));
            return ok();
        });
        s.put("/rest/medical/note/v1", q -> {
            ObjectNode n = st.notes.get(q.t("id"));
            if (n == null) return err("病历不存在");
            for (String f : NOTE_FIELDS) if (!"id".equals(f) && q.t(f) != null) n.set(f, q.b.get(f));
            st.notes.touch(n);
            return ok();
        });
        s.delete("/rest/medical/note/v1/{doctorId}/{patientId}", q -> {
            ObjectNode n = noteFor(st, q.s(0), q.s(1), false);
            if (n == null) return err("病历不存在");
            for (ObjectNode i : itemsOf(st, text(n, "id"))) st.items.remove(text(i, "id"));
            st.notes.remove(text(n, "id"));
            return ok();
        });
        // An entry plus the notice that tells of it.
        s.post("/rest/medical/notice/v1", q -> {
            ObjectNode n = noteFor(st, q.t("doctorId"), q.t("patientId"), true);
            JsonNode notice = q.b.get("notice");
            if (n == null || notice == null || notice.isNull()) return err("内容不完整");
            addItem(st, n, q.t("type"), PatientRoutes.date(st.now()), q.t("message"));
            String from = empty(text(notice, "from")) ? q.t("doctorId") : text(notice, "from");
            ObjectNode created = NoticeRoutes.create(st, empty(text(notice, "type")) ? "MEDICALNOTE" : text(notice, "type"),
                    from, list(notice.get("to")), text(notice, "departId"), text(notice, "message"));
            if (notice.has("flag")) created.set("flag", notice.get("flag"));
            return ok().put("id", text(created, "id"));
        });
        s.get("/rest/medical/note/v1/{doctorId}/{timeline}", q -> noteList(st, by(st, q.s(0)), q.l(1)));
        // A patient's record: one doctor's note, or every doctor's when doctorId is the patient.
        s.get("/rest/medical/note/v1/{doctorId}/{patientId}/{timeline}", q -> {
            List<ObjectNode> notes = new ArrayList<>();
            for (ObjectNode n : st.notes.live()) {
                if (q.s(1).equals(text(n, "patientId")) && (q.s(0).equals(q.s(1)) || q.s(0).equals(text(n, "doctorId")))) {
                    notes.add(n);
                }
            }
            if (notes.isEmpty()) return ok().set("items", arr());
            ObjectNode v = noteVo(st, notes.get(0), q.l(2), null);
            for (ObjectNode n : notes.subList(1, notes.size())) {
                ((ArrayNode) v.get("items")).addAll((ArrayNode) noteVo(st, n, q.l(2), null).get("items"));
            }
            return v;
        });
        s.get("/rest/medical/note/sub/list/v1/{departId}/{doctorId}", q -> {
            ArrayNode patients = arr();
            for (ObjectNode n : st.notes.live()) {
                ObjectNode author = st.users.get(text(n, "doctorId"));
                if (author == null || !subordinate(st, author, q.s(0), q.s(1))) continue;
                ObjectNode v = pick(n, "patientId", "name", "sex", "age", "hosid", "intime", "note", "doctorId");
                v.put("noteId", text(n, "id")).put("doctorName", text(author, "name")).put("superiorId", q.s(1));
                patients.add(v);
            }
            return ok().set("patients", patients);
        });
        // The doctor's note on the patient, or (for a superior) a subordinate's.
        s.get("/rest/medical/note/dtp/v1/{departId}/{doctorId}/{patientId}", q -> {
            ObjectNode n = ownOrSubordinates(st, q.s(0), q.s(1), q.s(2));
            return n == null ? err("病历不存在") : noteVo(st, n, 0, null);
        });
        s.get("/rest/medical/note/dtp/v1/{departId}/{doctorId}/{patientId}/{time}", q -> {
            ObjectNode n = ownOrSubordinates(st, q.s(0), q.s(1), q.s(2));
            return n == null ? err("病历不存在") : noteVo(st, n, 0, q.s(3).replaceAll("\\D", ""));
        });
        s.get("/rest/medical/note/sub/self/v1/{departId}/{doctorId}/{patientId}", q -> {
            ObjectNode n = ownOrSubordinates(st, q.s(0), q.s(1), q.s(2));
            return n == null ? err("病历不存在") : noteVo(st, n, 0, null);
        });
        s.get("/rest/medical/note/sub/v1/{departId}/{doctorId}/{timeline}", q -> {
            List<ObjectNode> notes = new ArrayList<>();
            for (ObjectNode n : st.notes.rows.values()) {
                ObjectNode author = st.users.get(text(n, "doctorId"));
                if (author != null && subordinate(st, author, q.s(0), q.s(1))) notes.add(n);
            }
            return noteList(st, notes, q.l(2));
        });
    }

    static ObjectNode ownOrSubordinates(Store st, String departId, String doctorId, String patientId) {
        ObjectNode n = noteFor(st, doctorId, patientId, false);
        if (n != null) return n;
        for (ObjectNode other : st.notes.live()) {
            ObjectNode author = st.users.get(text(other, "doctorId"));
            if (patientId.equals(text(other, "patientId")) && author != null
                    && subordinate(st, author, departId, doctorId)) n = other;
        }
        return n;
    }

    static boolean subordinate(Store st, ObjectNode user, String departId, String superiorId) {
        return superiorId.equals(text(user, "upper")) && st.member(departId, text(user, "id")) != null;
    }

    /** All notes (removed ones included) written by the doctor. */
    static List<ObjectNode> by(Store st, String doctorId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode n : st.notes.rows.values()) if (doctorId.equals(text(n, "doctorId"))) out.add(n);
        return out;
    }

    /** The doctor's note on the patient, created from the patient's data when asked to. */
    static ObjectNode noteFor(Store st, String doctorId, String patientId, boolean create) {
        for (ObjectNode n : st.notes.live()) {
            if (doctorId.equals(text(n, "doctorId")) && patientId.equals(text(n, "patientId"))) return n;
        }
        ObjectNode p = st.patients.get(patientId);
        if (!create || p == null || st.users.get(doctorId) == null) return null;
        String id = "mn" + st.nextSeq();
        ObjectNode n = obj().put("id", id).put("doctorId", doctorId).put("patientId", patientId)
                .put("name", text(p, "name")).put("hosid", text(p, "bed")).put("intime", p.path("intime").asLong())
                .put("ins", "").put("out", "").put("note", "").put("_seq", 0);
        if (p.has("sex")) n.set("sex", p.get("sex"));
        if (p.has("age")) n.put("age", p.path("age").asLong());
        return st.notes.put(id, n);
    }

    static ObjectNode addItem(Store st, ObjectNode note, String type, String time, String content) {
        int seq = note.path("_seq").asInt() + 1;
        note.put("_seq", seq);
        String id = text(note, "id") + "_" + seq;
        ObjectNode i = obj().put("id", id).put("noteId", text(note, "id")).put("type", type)
                .put("time", empty(time) ? PatientRoutes.date(st.now()) : time).put("content", content);
        st.items.put(id, i);
        st.notes.touch(note);
        return i;
    }

    static List<ObjectNode> itemsOf(Store st, String noteId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode i : st.items.rows.values()) if (noteId.equals(text(i, "noteId"))) out.add(i);
        return out;
    }

    /** MedicalNoteVo: the note with its entries changed after the timeline (and those removed). */
    static ObjectNode noteVo(Store st, ObjectNode n, long timeline, String month) {
        ObjectNode v = ok().put("id", text(n, "id")).put("doctorId", text(n, "doctorId")).put("time", st.now());
        ObjectNode author = st.users.get(text(n, "doctorId"));
        if (author != null) v.put("doctorName", text(author, "name")).put("doctorIcon", text(author, "icon"));
        v.set("note", pick(n, NOTE_FIELDS));
        ArrayNode items = arr(), dels = arr();
        for (ObjectNode i : itemsOf(st, text(n, "id"))) {
            if (i.path("_t").asLong() <= timeline) continue;
            if (month != null && !String.valueOf(text(i, "time")).replaceAll("\\D", "").startsWith(month)) continue;
            if (i.has("_del")) dels.add(text(i, "id"));
            else items.add(pick(i, ITEM_FIELDS));
        }
        v.set("items", items);
        return (ObjectNode) v.set("dels", dels);
    }

    static ObjectNode noteList(Store st, List<ObjectNode> notes, long timeline) {
        ArrayNode list = arr(), dels = arr();
        for (ObjectNode n : notes) {
            if (n.path("_t").asLong() <= timeline && !changedItems(st, n, timeline)) continue;
            if (n.has("_del")) dels.add(text(n, "id"));
            else list.add(noteVo(st, n, timeline, null));
        }
        ObjectNode v = ok().put("time", st.now());
        v.set("notes", list);
        return (ObjectNode) v.set("notedels", dels);
    }

    static boolean changedItems(Store st, ObjectNode n, long timeline) {
        for (ObjectNode i : itemsOf(st, text(n, "id"))) if (i.path("_t").asLong() > timeline) return true;
        return false;
    }
}
