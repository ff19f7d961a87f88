// Part of the replacement REST backend (stubs/server): the in-memory data and the shapes shared by areas.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Everything the server holds. Rows are JSON objects; fields starting with '_' never go out. */
public class Store {

    static final ObjectMapper M = new ObjectMapper();

    /** Rows by id. A removed row stays as a tombstone (_del) so incremental lists can report it. */
    static class Table {
        private final Store store;
        final Map<String, ObjectNode> rows = new LinkedHashMap<>();

        Table(Store store) {
            this.store = store;
        }

        ObjectNode get(String id) {
            ObjectNode n = id == null ? null : rows.get(id);
            return n == null || n.has("_del") ? null : n;
        }

        ObjectNode put(String id, ObjectNode n) {
            n.put("_t", store.now());
            n.remove("_del");
            rows.put(id, n);
            return n;
        }

        void touch(ObjectNode n) {
            n.put("_t", store.now());
        }

        void remove(String id) {
            ObjectNode n = rows.get(id);
            if (n != null) {
                n.put("_del", true);
                n.put("_t", store.now());
            }
        }

        List<ObjectNode> live() {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode n : rows.values()) if (!n.has("_del")) out.add(n);
            return out;
        }

        /** The live row with the phone, or null. */
        ObjectNode byPhone(String phone) {
            if (empty(phone)) return null;
            for (ObjectNode n : live()) if (phone.equals(text(n, "phone"))) return n;
            return null;
        }

        /** Adds the value to the row's list field (each value once) and marks the row changed. */
        void addTo(ObjectNode row, String field, String value) {
            Set<String> values = new LinkedHashSet<>(list(row.get(field)));
            values.add(value);
            row.set(field, strings(values));
            touch(row);
        }

        /** Removes the value from the row's list field and marks the row changed. */
        void removeFrom(ObjectNode row, String field, String value) {
            Set<String> values = new LinkedHashSet<>(list(row.get(field)));
            values.remove(value);
            row.set(field, strings(values));
            touch(row);
        }

        /** Live and removed rows changed after the timeline. */
        List<ObjectNode> since(long timeline) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode n : rows.values()) if (n.path("_t").asLong() > timeline) out.add(n);
            return out;
        }
    }

    private long clock;
    private long seq = 1000;
    final Random random = new Random();

    final Table users = new Table(this);       // Doctor_<n>: doctors and nurses (the app reads this prefix, e.g. in scanned codes)
    final Table depts = new Table(this);       // dept_<n>
    final Table members = new Table(this);     // departId|userId: type, access
    final Table patients = new Table(this);    // Patient_<n>
    final Table follows = new Table(this);     // doctorId|patientId: "my patients"
    final Table patientNotes = new Table(this);// doctorId|patientId: note
    final Table groups = new Table(this);      // g_<n>
    final Table notices = new Table(this);     // n_<n>
    final Table notes = new Table(this);       // mn<n>: medical notes
    final Table items = new Table(this);       // mn<n>_<seq>: medical note items
    final Table consults = new Table(this);    // doctorId|patientId
    final Table plans = new Table(this);       // departId|yyyyMMdd (monday): week plans
    final Table hopes = new Table(this);       // userId|yyyyMMdd: expected shifts
    final Table extras = new Table(this);      // userId|yyyyMMdd: overtime
    final Table planItems = new Table(this);   // pi_<n>
    final Table contents = new Table(this);    // c_<n>: department contents
    final Map<String, ObjectNode> codes = new LinkedHashMap<>();   // phone -> SMS code
    final Map<String, String> tokens = new LinkedHashMap<>();      // access token -> phone
    final Map<String, JsonNode> imAccounts = new LinkedHashMap<>();
    final List<JsonNode> invitations = new ArrayList<>();
    final List<JsonNode> qrLogins = new ArrayList<>();

    // Seed dictionaries: hospitals, department names and diseases.
    final Map<String, String> hospitals = new LinkedHashMap<>();
    final Map<String, String> deptNames = new LinkedHashMap<>();
    final List<String> diseases = new ArrayList<>();

    Store() {
        String[] hs = {"北京协和医院", "北京大学第一医院", "上海瑞金医院", "上海华山医院", "广州中山大学附属第一医院",
                "四川大学华西医院", "浙江大学医学院附属第一医院", "武汉同济医院", "南京鼓楼医院", "天津医科大学总医院"};
        for (int i = 0; i < hs.length; i++) hospitals.put("Hospital_" + (i + 1), hs[i]);
        String[] ds = {"心内科", "神经内科", "消化内科", "呼吸内科", "肾内科", "内分泌科", "普外科", "骨科", "神经外科",
                "心胸外科", "泌尿外科", "妇产科", "儿科", "眼科", "耳鼻喉科", "皮肤科", "肿瘤科", "急诊科", "ICU"};
        for (int i = 0; i < ds.length; i++) deptNames.put("Department_" + (i + 1), ds[i]);
        String[] dz = {"高血压", "冠心病", "心律失常", "心力衰竭", "糖尿病", "脑梗死", "脑出血", "肺炎", "慢性阻塞性肺疾病",
                "哮喘", "胃溃疡", "肝硬化", "胆囊炎", "阑尾炎", "骨折", "腰椎间盘突出", "慢性肾衰竭", "甲状腺功能亢进"};
        for (String d : dz) diseases.add(d);
    }

    /** A strictly increasing clock, so nothing changed after a reply's time is missed. */
    long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    long nextSeq() {
        return ++seq;
    }

    /** The next number ending in the digit: the app reads an IM id ending in 0 as a doctor's, in 1 as a patient's. */
    long nextSeq(int lastDigit) {
        do seq++; while (seq % 10 != lastDigit);
        return seq;
    }

    // ---- JSON helpers ----

    static ObjectNode obj() {
        return M.createObjectNode();
    }

    static ArrayNode arr() {
        return M.createArrayNode();
    }

    static ObjectNode ok() {
        return obj().put("responseMsg", "1");
    }

    static ObjectNode err(String msg) {
        return obj().put("responseMsg", msg);
    }

    static String text(JsonNode n, String f) {
        JsonNode v = n == null ? null : n.get(f);
        return v == null || v.isNull() ? null : v.asText();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    /** The listed fields of a row that it has. */
    static ObjectNode pick(JsonNode row, String... fields) {
        ObjectNode out = obj();
        for (String f : fields) if (row.has(f)) out.set(f, row.get(f));
        return out;
    }

    static ArrayNode strings(Iterable<String> values) {
        ArrayNode a = arr();
        for (String v : values) a.add(v);
        return a;
    }

    static List<String> list(JsonNode array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonNode n : array) if (!n.isNull()) out.add(n.asText());
        return out;
    }

    // ---- users and departments ----

    /** A user for the phone, created (with a new IM account) when there is none. */
    ObjectNode userForPhone(String phone, String name) {
        ObjectNode u = users.byPhone(phone);
        if (u == null) {
            long n = nextSeq(0);
            u = obj().put("id", "Doctor_" + n).put("imid", String.valueOf(n)).put("phone", phone)
                    .put("impass", Long.toHexString(random.nextLong())).put("status", 0).put("logon", false);
            u.put("name", name == null ? "" : name);
            users.put("Doctor_" + n, u);
        } else if (empty(text(u, "name")) && !empty(name)) {
            u.put("name", name);
            users.touch(u);
        }
        return u;
    }

    ObjectNode member(String departId, String userId) {
        return members.get(departId + "|" + userId);
    }

    ObjectNode addMember(String departId, String userId, int type, int access) {
        ObjectNode m = obj().put("departId", departId).put("userId", userId).put("type", type).put("access", access);
        m.put("number", members.live().size() + 1);
        return members.put(departId + "|" + userId, m);
    }

    /** The user's membership in the department, else in the first department the user is in (null: none). */
    ObjectNode membership(String departId, String userId) {
        ObjectNode m = member(departId, userId);
        if (m != null) return m;
        List<ObjectNode> ms = departsOfUser(userId);
        return ms.isEmpty() ? null : ms.get(0);
    }

    List<ObjectNode> membersOf(String departId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode m : members.live()) if (departId.equals(text(m, "departId"))) out.add(m);
        return out;
    }

    List<ObjectNode> departsOfUser(String userId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode m : members.live()) if (userId.equals(text(m, "userId"))) out.add(m);
        return out;
    }

    /** DepartVo: exactly the fields that class declares. */
    ObjectNode departVo(ObjectNode d, ObjectNode membership) {
        ObjectNode v = pick(d, "id", "name", "hospital", "creator", "creatorId", "type", "tribe");
        v.put("access", membership == null ? 0 : membership.path("access").asInt());
        if (membership != null) v.put("type", membership.path("type").asInt());
        return v;
    }

    /** LoginerInfoVo for a user; need is 2 without a department, 1 while the name is missing, else 0. */
    ObjectNode loginInfo(ObjectNode u) {
        ObjectNode v = ok();
        v.setAll(pick(u, "id", "name", "phone", "icon", "nickname", "imid", "impass", "status"));
        ArrayNode depart = arr();
        List<ObjectNode> ms = departsOfUser(text(u, "id"));
        for (ObjectNode m : ms) {
            ObjectNode d = depts.get(text(m, "departId"));
            if (d != null) depart.add(departVo(d, m));
        }
        v.set("depart", depart);
        v.put("type", ms.isEmpty() ? 0 : ms.get(0).path("type").asInt());
        v.put("need", depart.size() == 0 ? 2 : !u.has("_reg") ? 1 : 0);
        return v;
    }

    /** The user or patient with the id, or null. */
    ObjectNode person(String id) {
        ObjectNode u = users.get(id);
        return u != null ? u : patients.get(id);
    }

    /** MsgUserVo of a user or patient id. */
    ObjectNode msgUser(String id, String departId) {
        ObjectNode u = person(id);
        ObjectNode v = obj().put("id", id);
        if (u == null) return v;
        v.setAll(pick(u, "icon", "name", "phone", "imid", "nickname"));
        ObjectNode m = departId == null ? null : member(departId, id);
        v.put("type", m != null ? m.path("type").asInt() : u.path("type").asInt());
        return v;
    }

    String nameOf(String id) {
        ObjectNode u = person(id);
        return u == null ? null : text(u, "name");
    }
}
