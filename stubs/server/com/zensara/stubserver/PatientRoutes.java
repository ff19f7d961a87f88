// Part of the replacement REST backend (stubs/server): patients, beds, "my patients", groups and consults.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import static com.zensara.stubserver.Store.*;

class PatientRoutes {

    static void register(StubServer s, Store st) {
        s.get("/rest/patient/v1/{departId}/{doctorId}/{patientId}", q -> {
            ObjectNode p = st.patients.get(q.s(2));
            if (p == null) return err("患者不存在");
            ObjectNode v = ok();
            v.setAll(patientInfo(st, p, q.s(1)));
            return v.put("out", date(p.path("outtime").asLong())); // shown as text on the patient's card
        });
        s.get("/rest/disease/search/v1/{search}", q -> {
            ArrayNode found = arr();
            for (String d : st.diseases) if (d.contains(q.s(0))) found.add(d);
            return ok().set("disease", found);
        });
        s.get("/rest/patients/v1/{userId}/{departId}/{timeline}", q -> {
            ArrayNode patients = arr(), dels = arr();
            deptPatients(st, q.s(0), q.s(1), q.l(2), patients, dels);
            ObjectNode v = ok().put("time", st.now());
            v.set("patients", patients);
            return v.set("departdels", dels);
        });
        s.get("/rest/patients/mine/v1/{departId}/{userId}/{timeline}", q -> {
            ArrayNode patients = arr(), dels = arr();
            myPatients(st, q.s(1), q.l(2), patients, dels);
            ObjectNode v = ok().put("time", st.now());
            v.set("patients", patients);
            return v.set("mydels", dels);
        });
        s.get("/rest/patients/all/v1/{userId}/{departId}/{timeline}", q -> {
            ArrayNode patients = arr(), mine = arr();
            deptPatients(st, q.s(0), q.s(1), q.l(2), patients, arr());
            myPatients(st, q.s(0), q.l(2), mine, arr());
            ObjectNode v = ok().put("time", st.now());
            v.set("patients", patients);
            return v.set("mypatients", mine);
        });
        s.delete("/rest/patients/out/v1/{departId}/{patientId}", q -> {
            ObjectNode p = st.patients.get(q.s(1));
            if (p == null || !q.s(0).equals(text(p, "departId"))) return err("患者不存在");
            p.put("out", 0).put("outtime", 0);
            st.patients.touch(p);
            return ok();
        });
        s.post("/rest/patients/out/v1", q -> {
            ArrayNode out = arr();
            long today = day(0) + 12 * 3600 * 1000L;
            discharge(st, q.t("departId"), q.a("today"), 1, today, out);
            discharge(st, q.t("departId"), q.a("tomorrow"), 2, today + 24 * 3600 * 1000L, out);
            return ok().set("patients", out);
        });
        s.post("/rest/patients/bed/v1", q -> {
            ObjectNode p = st.patients.get(q.t("id"));
            if (p == null) return err("患者不存在");
            String departId = empty(q.t("departId")) ? text(p, "departId") : q.t("departId");
            if (bedTaken(st, departId, q.t("bed"), text(p, "id"))) return err("床号已被占用");
            p.put("bed", q.t("bed")).put("departId", departId);
            st.patients.touch(p);
            return ok();
        });
        s.post("/rest/patients/v1", q -> addPatients(st, q.b, false));
        s.post("/rest/patients/private/v1", q -> addPatients(st, q.b, true));
        s.get("/rest/doctors/patient/v1/{departId}/{doctorId}", q -> {
            // all the subordinates' patients, and each subordinate's, as the asking doctor sees them
            ArrayNode all = arr(), dtps = arr();
            Set<String> seen = new LinkedHashSet<>();
            for (ObjectNode m : st.membersOf(q.s(0))) {
                ObjectNode u = st.users.get(text(m, "userId"));
                if (u == null || !q.s(1).equals(text(u, "upper"))) continue;
                ArrayNode ps = arr();
                for (ObjectNode p : followed(st, text(u, "id"))) {
                    ObjectNode info = patientInfo(st, p, q.s(1));
                    ps.add(info);
                    if (seen.add(text(p, "id"))) all.add(info);
                }
                dtps.add(obj().put("doctorId", text(u, "id")).put("doctorName", text(u, "name")).set("patients", ps));
            }
            ObjectNode v = ok();
            v.set("patients", all);
            return v.set("dtps", dtps);
        });
        s.post("/rest/patients/note/v1", q -> {
            ObjectNode p = st.patients.get(q.t("patientId"));
            if (p == null || st.users.get(q.t("doctorId")) == null) return err("患者不存在");
            String key = q.t("doctorId") + "|" + q.t("patientId");
            st.patientNotes.put(key, obj().put("note", q.t("note")));
            st.patients.touch(p);
            return ok();
        });
        s.post("/rest/patient/assign/v1", q -> {
            ObjectNode p = st.patients.get(q.t("patientId"));
            ObjectNode u = st.users.get(q.t("doctorId"));
            if (p == null || u == null) return err("患者或医生不存在");
            p.put("mainId", text(u, "id")).put("main", text(u, "name"));
            st.patients.touch(p);
            return ok();
        });
        s.post("/rest/friend/dtop/v1", q -> {
            ObjectNode p = st.patients.get(q.t("friendId"));
            if (p == null || st.users.get(q.t("id")) == null) return err("患者不存在");
            follow(st, q.t("id"), text(p, "id"));
            return ok();
        });
        s.delete("/rest/friend/v1/{id}/{friendId}", q -> {
            if (st.follows.get(q.s(0) + "|" + q.s(1)) == null) return err("不是我的患者");
            st.follows.remove(q.s(0) + "|" + q.s(1));
            return ok();
        });
        s.post("/rest/helpline/v1", q -> consult(st, q.b, true));
        s.put("/rest/helpline/v1", q -> consult(st, q.b, false));
        s.get("/rest/helpline/v1/{doctorId}/{patientId}", q -> {
            ObjectNode c = st.consults.get(q.s(0) + "|" + q.s(1));
            if (c == null) return ok().put("open", false).put("endTime", 0).put("fee", 0);
            return ok().setAll(pick(c, "doctorId", "open", "endTime", "fee"));
        });
        // groups of patients (or members), owned by a user or a department
        s.post("/rest/group/v1", q -> {
            if (empty(q.t("owner")) || empty(q.t("name"))) return err("分组名称为空");
            String id = "g_" + st.nextSeq();
            ObjectNode g = obj().put("groupId", id).put("name", q.t("name")).put("owner", q.t("owner"))
                    .put("type", empty(q.t("type")) ? "PATIENT" : q.t("type"));
            g.set("members", arr());
            st.groups.put(id, g);
            return ok().put("id", id);
        });
        s.put("/rest/group/v1", q -> {
            ObjectNode g = st.groups.get(q.t("groupId"));
            if (g == null) return err("分组不存在");
            if (!empty(q.t("name"))) g.put("name", q.t("name"));
            Set<String> ids = new LinkedHashSet<>();
            for (JsonNode m : q.a("members")) if (!empty(text(m, "userId"))) ids.add(text(m, "userId"));
            g.set("members", strings(ids));
            st.groups.touch(g);
            return ok();
        });
        s.delete("/rest/group/v1/{groupId}", q -> {
            if (st.groups.get(q.s(0)) == null) return err("分组不存在");
            st.groups.remove(q.s(0));
            return ok();
        });
        s.get("/rest/group/v1/{owner}/{type}/{timeline}", q -> {
            ArrayNode groups = arr();
            for (ObjectNode g : st.groups.since(q.l(2))) {
                if (!g.has("_del") && q.s(0).equals(text(g, "owner")) && q.s(1).equals(text(g, "type"))) {
                    groups.add(groupVo(g));
                }
            }
            return ok().put("time", st.now()).set("groups", groups);
        });
        s.put("/rest/group/v1/{groupId}", q -> {
            ObjectNode g = st.groups.get(q.s(0));
            if (g == null || empty(q.t("name"))) return err("分组不存在");
            g.put("name", q.t("name"));
            st.groups.touch(g);
            return ok();
        });
        // The app sends the id to move and the groups to add it to and remove it from.
        s.put("/rest/group/user/v1", q -> {
            String id = q.t("id");
            if (empty(id)) return err("参数错误");
            for (String gid : list(q.a("adds"))) {
                ObjectNode g = st.groups.get(gid);
                if (g != null) st.groups.addTo(g, "members", id);
            }
            for (String gid : list(q.a("dels"))) {
                ObjectNode g = st.groups.get(gid);
                if (g != null) st.groups.removeFrom(g, "members", id);
            }
            return ok();
        });
    }

    /** GroupModel as the app reads it. */
    static ObjectNode groupVo(ObjectNode g) {
        ObjectNode v = pick(g, "groupId", "name", "owner", "type");
        ArrayNode members = arr();
        for (String id : list(g.get("members"))) {
            members.add(obj().put("userId", id).put("groupId", text(g, "groupId")).put("owner", text(g, "owner")));
        }
        return (ObjectNode) v.set("members", members);
    }

    /** Midnight of today plus the given days. */
    static long day(int plus) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, plus);
        return c.getTimeInMillis();
    }

    static String date(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static boolean bedTaken(Store st, String departId, String bed, String except) {
        if (empty(bed)) return false;
        for (ObjectNode p : st.patients.live()) {
            if (bed.equals(text(p, "bed")) && departId != null && departId.equals(text(p, "departId"))
                    && !p.get("id").asText().equals(except)) return true;
        }
        return false;
    }

    static void follow(Store st, String doctorId, String patientId) {
        String key = doctorId + "|" + patientId;
        if (st.follows.get(key) == null) {
            st.follows.put(key, obj().put("doctorId", doctorId).put("patientId", patientId));
        }
    }

    static java.util.List<ObjectNode> followed(Store st, String doctorId) {
        java.util.List<ObjectNode> out = new java.util.ArrayList<>();
        for (ObjectNode f : st.follows.live()) {
            ObjectNode p = doctorId.equals(text(f, "doctorId")) ? st.patients.get(text(f, "patientId")) : null;
            if (p != null) out.add(p);
        }
        return out;
    }

    /** The patient as the app's patient models read it, seen by the given doctor. */
    static ObjectNode patientModel(Store st, ObjectNode p, String doctorId) {
        ObjectNode v = pick(p, "id", "name", "phone", "icon", "main", "bed", "islend", "intime", "outtime", "departId",
                "logon", "imid", "out");
        boolean mine = st.follows.get(doctorId + "|" + text(p, "id")) != null;
        ObjectNode note = st.patientNotes.get(doctorId + "|" + text(p, "id"));
        v.put("status", mine ? 2 : 0).put("ison", st.consults.get(doctorId + "|" + text(p, "id")) != null);
        v.put("note", note == null ? "" : text(note, "note"));
        v.put("doctorId", text(p, "mainId"));
        v.put("main", text(p, "mainId")); // the lists' models keep the attending doctor's id under main
        return v.put("updatetime", p.path("_t").asLong()).put("serverTime", p.path("_t").asLong());
    }

    /** PatientInfo in lists (the app copies it into its patient models, so out stays the state). */
    static ObjectNode patientInfo(Store st, ObjectNode p, String doctorId) {
        ObjectNode v = patientModel(st, p, doctorId);
        v.setAll(pick(p, "sex", "age", "main", "mainId", "nickname"));
        v.put("in", date(p.path("intime").asLong()));
        v.put("patientId", text(p, "id"));
        return v;
    }

    static void deptPatients(Store st, String userId, String departId, long timeline, ArrayNode out, ArrayNode dels) {
        for (ObjectNode p : st.patients.rows.values()) {
            if (!departId.equals(text(p, "departId"))) continue;
            ObjectNode f = st.follows.rows.get(userId + "|" + text(p, "id"));
            boolean changed = p.path("_t").asLong() > timeline || f != null && f.path("_t").asLong() > timeline;
            if (!changed) continue;
            if (p.has("_del")) dels.add(text(p, "id"));
            else out.add(patientModel(st, p, userId));
        }
        for (ObjectNode p : st.patients.since(timeline)) {
            // patients moved to another department since the timeline
            if (p.has("_left") && departId.equals(text(p, "_left"))) dels.add(text(p, "id"));
        }
    }

    static void myPatients(Store st, String userId, long timeline, ArrayNode out, ArrayNode dels) {
        for (ObjectNode f : st.follows.rows.values()) {
            if (!userId.equals(text(f, "doctorId"))) continue;
            ObjectNode p = st.patients.rows.get(text(f, "patientId"));
            if (p == null) continue;
            boolean changed = f.path("_t").asLong() > timeline || p.path("_t").asLong() > timeline;
            if (!changed) continue;
            if (f.has("_del") || p.has("_del")) dels.add(text(p, "id"));
            else out.add(patientModel(st, p, userId));
        }
    }

    static void discharge(Store st, String departId, JsonNode ids, int state, long outtime, ArrayNode out) {
        for (String id : list(ids)) {
            ObjectNode p = st.patients.get(id);
            if (p == null || departId != null && !departId.equals(text(p, "departId"))) continue;
            p.put("out", state).put("outtime", outtime);
            st.patients.touch(p);
            out.add(pick(p, "id", "departId", "bed", "outtime"));
        }
    }

    /** Admits patients to a department's beds, or (private) adds them to the doctor's own patients. */
    static ObjectNode addPatients(Store st, JsonNode b, boolean privately) {
        String departId = text(b, "departmentId");
        if (!privately && st.depts.get(departId) == null) return err("科室不存在");
        Set<String> beds = new LinkedHashSet<>();
        for (JsonNode a : b.path("list")) {
            String bed = text(a, "bedNumber");
            if (empty(text(a, "name"))) return err("患者姓名为空");
            if (privately) continue;
            if (empty(bed)) return err("床号为空");
            if (!beds.add(bed) || bedTaken(st, departId, bed, text(st.patients.byPhone(text(a, "phone")), "id"))) {
                return err("床号" + bed + "已被占用");
            }
        }
        ArrayNode added = arr();
        for (JsonNode a : b.path("list")) {
            ObjectNode p = st.patients.byPhone(text(a, "phone"));
            if (p == null) {
                long n = st.nextSeq(1);
                p = obj().put("id", "Patient_" + n).put("imid", String.valueOf(n)).put("phone", text(a, "phone"))
                        .put("impass", Long.toHexString(st.random.nextLong())).put("logon", false).put("icon", "");
                st.patients.put("Patient_" + n, p);
            }
            p.put("name", text(a, "name"));
            String doctorId = text(a, "doctorId");
            ObjectNode doctor = st.users.get(doctorId);
            if (!privately) {
                if (!empty(text(p, "departId")) && !departId.equals(text(p, "departId"))) {
                    p.put("_left", text(p, "departId"));
                }
                p.put("departId", departId).put("bed", text(a, "bedNumber")).put("intime", st.now())
                        .put("outtime", 0).put("out", 0).put("islend", a.path("lend").asBoolean());
                p.put("mainId", doctorId).put("main", doctor != null ? text(doctor, "name") : text(a, "doctorName"));
            }
            st.patients.touch(p);
            if (doctor != null) follow(st, doctorId, text(p, "id"));
            added.add(patientModel(st, p, doctorId == null ? "" : doctorId));
        }
        return (ObjectNode) ok().put("time", st.now()).set("patients", added);
    }

    static ObjectNode consult(Store st, JsonNode b, boolean create) {
        String doctorId = text(b, "doctorId");
        if (st.users.get(doctorId) == null) return err("医生不存在");
        for (String pid : list(b.get("patients"))) {
            String key = doctorId + "|" + pid;
            ObjectNode c = st.consults.get(key);
            if (c == null) {
                if (!create) continue;
                c = obj().put("doctorId", doctorId).put("patientId", pid).put("open", false).put("endTime", 0);
            }
            if (b.has("fee")) c.put("fee", b.path("fee").asDouble());
            if (create) {
                boolean open = b.path("open").asBoolean();
                c.put("open", open).put("endTime", open ? 0 : st.now());
            }
            st.consults.put(key, c);
        }
        return ok();
    }
}
