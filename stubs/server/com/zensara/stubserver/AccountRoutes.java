// Part of the replacement REST backend (stubs/server): sign-in, registration, members and authority.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.zensara.stubserver.Store.*;

class AccountRoutes {

    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    static final long TOKEN_LIFETIME_S = 7 * 24 * 3600L;

    /** The six authority categories, as the app names them, with their access bits. */
    static final String[] AUTHORITY_NAMES = {"\u79d1\u5ba4\u6743\u9650\u7ba1\u7406", "\u6210\u5458\u7ba1\u7406",
            "\u79d1\u5ba4\u540d\u7247\u98ce\u91c7\u7ba1\u7406", "\u79d1\u5ba4\u8d44\u6599\u5e93\u7ba1\u7406",
            "\u6392\u73ed\u7ba1\u7406", "\u60a3\u8005\u7ba1\u7406"};
    static final int[] AUTHORITY_BITS = {0x01, 0x10, 0x08, 0x04, 0x20, 0x40};

    static void register(StubServer s, Store st) {
        // SMS code: generated per phone, returned to the app (which compares it with what is typed).
        s.get("/public/securityCode/v1/{phone}", q -> {
            String phone = q.s(0);
            if (!phone.matches("1\\d{10}")) return err("手机号码格式不正确");
            String code = String.format("%06d", st.random.nextInt(1000000));
            st.codes.put(phone, obj().put("code", code).put("time", st.now()));
            return ok().put("code", code);
        });
        // OAuth2 password grant: username = phone, password = the SMS code.
        s.post("/oauth/token", q -> {
            String phone = q.t("username");
            if (!"password".equals(q.t("grant_type")) || !codeMatches(st, phone, q.t("password"))) {
                throw new StubServer.HttpError(400, obj().put("error", "invalid_grant")
                        .put("error_description", "验证码错误"));
            }
            String token = Long.toHexString(st.random.nextLong()) + Long.toHexString(st.now());
            st.tokens.put(token, phone);
            return obj().put("access_token", token).put("refresh_token", Long.toHexString(st.random.nextLong()))
                    .put("expires_in", TOKEN_LIFETIME_S).put("token_type", "bearer").put("scope", "read write");
        });
        s.post("/public/login/v1", q -> {
            String phone = q.t("phone");
            if (empty(phone) || !codeMatches(st, phone, q.t("password"))) return err("验证码错误");
            ObjectNode u = st.userForPhone(phone, null);
            u.put("logon", true);
            st.users.touch(u);
            return st.loginInfo(u);
        });
        s.post("/public/login/imaccount/v1", q -> {
            if (empty(q.t("account"))) return err("账号为空");
            st.imAccounts.put(q.t("account"), q.b);
            return ok();
        });
        s.get("/public/department/v1", q -> datas(st.deptNames, null));
        s.get("/public/hospital/v1/{name}", q -> datas(st.hospitals, q.s(0)));
        s.post("/public/register/v1", q -> createDepartment(st, q.b));
        s.get("/rest/register/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ObjectNode v = ok().put("id", text(d, "id")).put("name", text(d, "name"));
            v.put("status", d.path("status").asInt()).put("reason", text(d, "reason"));
            ObjectNode creator = st.users.get(text(d, "creatorId"));
            if (creator != null) v.set("login", st.loginInfo(creator));
            return v;
        });
        s.put("/rest/register/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            describe(st, d, q.b);
            return ok().put("id", text(d, "creatorId")).put("departId", text(d, "id"));
        });
        // add: the department still has only its creator, so the creator may add the other master.
        s.get("/rest/department/add/v1/{departId}", q -> {
            if (st.depts.get(q.s(0)) == null) return err("科室不存在");
            return ok().put("add", st.membersOf(q.s(0)).size() <= 1);
        });
        s.put("/rest/doctor/reg/v1", q -> {
            ObjectNode u = st.users.get(q.t("id"));
            ObjectNode m = st.member(q.t("departId"), q.t("id"));
            if (u == null || m == null) return err("用户不存在");
            u.put("name", q.t("name")).put("position", q.t("skill")).put("_reg", true);
            st.users.touch(u);
            // A member added without a role gets it from the position, as RegistStepActivity derives it.
            if (m.path("type").asInt() == 0 && q.t("skill") != null) {
                m.put("type", q.t("skill").contains("医") ? 33 : 34);
                st.members.touch(m);
            }
            return ok();
        });
        s.post("/rest/doctors/v1", q -> invite(st, q.b));
        s.get("/rest/doctors/v1/{departId}/{timeline}", q -> members(st, q.s(0), q.l(1)));
        s.get("/rest/doctors/app/v1/{departId}/{doctorId}", q -> {
            ObjectNode u = st.users.get(q.s(1));
            if (u == null) return err("用户不存在");
            return doctorInfo(st, u, q.s(0));
        });
        s.get("/rest/users/v1/{departId}/{imIds}", q -> {
            ArrayNode users = arr();
            for (String imid : q.s(1).split(",")) {
                if (imid.isEmpty()) continue;
                for (Store.Table t : Arrays.asList(st.users, st.patients)) {
                    for (ObjectNode u : t.live()) {
                        if (imid.equals(text(u, "imid"))) users.add(contact(st, u, q.s(0)));
                    }
                }
            }
            return ok().set("users", users);
        });
        s.put("/rest/access/v1/{departId}", q -> {
            for (JsonNode e : q.a("users")) {
                ObjectNode m = st.member(q.s(0), text(e, "id"));
                if (m != null) {
                    m.put("access", e.path("access").asInt());
                    st.members.touch(m);
                }
            }
            return ok();
        });
        s.put("/rest/access/v1", q -> {
            ObjectNode m = st.member(q.t("departId"), q.t("userId"));
            if (m == null) return err("成员不存在");
            m.put("access", q.b.path("acl").asInt());
            st.members.touch(m);
            return ok();
        });
        s.get("/rest/access/pc/type/v1/{departId}", q -> {
            ArrayNode types = arr();
            List<ObjectNode> ms = st.membersOf(q.s(0));
            for (int i = 0; i < AUTHORITY_NAMES.length; i++) {
                ArrayNode person = arr();
                for (ObjectNode m : ms) {
                    if ((m.path("access").asInt() & AUTHORITY_BITS[i]) == 0) continue;
                    ObjectNode u = st.users.get(text(m, "userId"));
                    if (u == null) continue;
                    person.add(pick(u, "id", "name", "icon").put("type", m.path("type").asInt())
                            .put("access", m.path("access").asInt()));
                }
                types.add(obj().put("name", AUTHORITY_NAMES[i]).set("person", person));
            }
            return ok().set("types", types);
        });
        s.put("/rest/doctor/param/v1", q -> {
            String param = q.t("param");
            ObjectNode note = st.notes.get(q.t("id"));
            if (note != null && ("ins".equals(param) || "out".equals(param))) {
                note.put(param, q.t("value"));
                st.notes.touch(note);
                return ok();
            }
            ObjectNode u = st.users.get(q.t("id"));
            if (u == null || empty(param) || param.startsWith("_") || "id".equals(param) || "phone".equals(param)) {
                return err("参数错误");
            }
            u.put(param, q.t("value"));
            st.users.touch(u);
            return ok();
        });
        s.post("/rest/doctor/invite/v1", q -> {
            if (empty(q.t("phone"))) return err("手机号码为空");
            st.invitations.add(q.b);
            return ok();
        });
        s.put("/rest/doctor/upper/app/v1", q -> {
            ObjectNode u = st.users.get(q.t("id"));
            if (u == null || st.member(q.t("departId"), q.t("id")) == null) return err("用户不存在");
            u.put("upper", q.t("upper"));
            st.users.touch(u);
            return ok();
        });
        s.post("/rest/pc/v1", q -> {
            if (empty(q.t("code")) || st.users.get(q.t("doctorId")) == null) return err("二维码无效");
            st.qrLogins.add(q.b);
            return ok();
        });
    }

    /** The phone's last code, issued within its lifetime, equals the given one. */
    static boolean codeMatches(Store st, String phone, String code) {
        ObjectNode c = phone == null ? null : st.codes.get(phone);
        return c != null && code != null && code.equals(text(c, "code"))
                && st.now() - c.path("time").asLong() < CODE_LIFETIME;
    }

    static ObjectNode datas(Map<String, String> dictionary, String filter) {
        ArrayNode datas = arr();
        for (Map.Entry<String, String> e : dictionary.entrySet()) {
            if (filter == null || e.getValue().contains(filter)) {
                datas.add(obj().put("id", e.getKey()).put("name", e.getValue()));
            }
        }
        return (ObjectNode) ok().set("datas", datas);
    }

    /** A dictionary id stands for its name; anything else is the typed text. */
    static String resolve(Map<String, String> dictionary, String value, String typed) {
        if (value != null && dictionary.containsKey(value)) return dictionary.get(value);
        return !empty(typed) ? typed : value;
    }

    /** Sets a department's name, hospital and certification from a HospitalDepartmentVo, then reviews it. */
    static void describe(Store st, ObjectNode d, JsonNode b) {
        String name = resolve(st.deptNames, text(b, "department"), text(b, "extraDepartment"));
        String hospital = resolve(st.hospitals, text(b, "hospital"), text(b, "extraHospital"));
        if (!empty(name)) d.put("name", name);
        if (!empty(hospital)) d.put("hospital", hospital);
        if (!empty(text(b, "certificationInfo"))) d.put("certificationInfo", text(b, "certificationInfo"));
        // Review: a department is certified once it has a certificate image.
        boolean certified = !empty(text(d, "certificationInfo"));
        d.put("status", certified ? 1 : 2);
        d.put("reason", certified ? "" : "请上传科室认证资料");
        st.depts.touch(d);
    }

    static ObjectNode createDepartment(Store st, JsonNode b) {
        String phone = text(b, "phone");
        ObjectNode u = st.users.get(text(b, "doctorId"));
        if (u == null) {
            if (empty(phone)) return err("手机号码为空");
            u = st.userForPhone(phone, text(b, "creator"));
        }
        if (!empty(text(b, "creator"))) u.put("name", text(b, "creator"));
        int type = b.path("type").asInt(31);
        String id = "dept_" + st.nextSeq();
        ObjectNode d = obj().put("id", id).put("creator", text(u, "name")).put("creatorId", text(u, "id"))
                .put("type", type).put("tribe", 100000L + st.nextSeq());
        st.depts.put(id, d);
        describe(st, d, b);
        st.addMember(id, text(u, "id"), type, 1);
        u.put("position", type == 31 ? "科主任" : "护士长").put("_reg", true);
        st.users.touch(u);
        WorkplanRoutes.seedPlanItems(st, id);
        DepartRoutes.seedContents(st, d);
        return ok().put("id", text(u, "id")).put("departId", id).put("imid", text(u, "imid"))
                .put("impass", text(u, "impass"));
    }

    static ObjectNode invite(Store st, JsonNode b) {
        String departId = text(b, "departmentId");
        ObjectNode d = st.depts.get(departId);
        if (d == null) return err("科室不存在");
        ArrayNode errors = arr();
        for (JsonNode c : b.path("users")) {
            String phone = text(c, "phone");
            if (phone != null) phone = phone.replaceAll("[^0-9]", "");
            if (phone == null || !phone.matches("1\\d{10}")) {
                errors.add(text(c, "phone"));
                continue;
            }
            ObjectNode u = st.userForPhone(phone, text(c, "name"));
            if (st.member(departId, text(u, "id")) != null) {
                errors.add(phone);
                continue;
            }
            int type = c.path("type").asInt(33);
            // 341 is how the app asks for an office nurse: a nurse (34) who handles admissions (0x40).
            int access = type == 341 ? 0x40 : type == 31 || type == 32 ? 1 : 0;
            st.addMember(departId, text(u, "id"), type == 341 ? 34 : type, access);
        }
        return (ObjectNode) ok().put("tribe", d.path("tribe").asLong()).set("errors", errors);
    }

    static ObjectNode members(Store st, String departId, long timeline) {
        ArrayNode users = arr(), dels = arr(), groups = arr(), groupdels = arr();
        long time = st.now();
        for (ObjectNode m : st.members.rows.values()) {
            if (!departId.equals(text(m, "departId"))) continue;
            ObjectNode u = st.users.get(text(m, "userId"));
            boolean changed = m.path("_t").asLong() > timeline || u != null && u.path("_t").asLong() > timeline;
            if (!changed) continue;
            if (m.has("_del") || u == null) dels.add(text(m, "userId"));
            else users.add(memberInfo(u, m));
        }
        for (ObjectNode g : st.groups.since(timeline)) {
            if (!departId.equals(text(g, "owner"))) continue;
            if (g.has("_del")) groupdels.add(text(g, "groupId"));
            else groups.add(PatientRoutes.groupVo(g));
        }
        ObjectNode v = ok();
        v.set("users", users);
        v.set("groups", groups);
        v.set("dels", dels);
        v.set("groupdels", groupdels);
        return v.put("time", time);
    }

    /** DeptMembersInfo. */
    static ObjectNode memberInfo(ObjectNode u, ObjectNode m) {
        return pick(u, "id", "name", "icon", "imid", "phone", "logon").put("type", m.path("type").asInt())
                .put("access", m.path("access").asInt()).put("number", m.path("number").asInt());
    }

    static ObjectNode doctorInfo(Store st, ObjectNode u, String departId) {
        ObjectNode v = ok();
        v.setAll(pick(u, "id", "name", "icon", "phone", "sex", "title", "stitle", "position", "upper", "resume",
                "skill", "worktime", "school", "degree"));
        if (u.has("age")) v.put("age", u.path("age").asLong());
        // The superior is stored by id and shown by name.
        String upper = st.nameOf(text(u, "upper"));
        if (upper != null) v.put("upper", upper);
        ObjectNode m = st.membership(departId, text(u, "id"));
        if (m != null) {
            ObjectNode d = st.depts.get(text(m, "departId"));
            v.put("departId", text(m, "departId")).put("type", m.path("type").asInt())
                    .put("number", m.path("number").asInt());
            if (d != null) v.put("departName", text(d, "name")).put("hospital", text(d, "hospital"));
        }
        return v;
    }

    /** ContactItem of a user or patient. */
    static ObjectNode contact(Store st, ObjectNode u, String departId) {
        ObjectNode v = pick(u, "id", "imid", "impass", "name", "nickname", "phone", "icon", "status", "logon");
        String id = text(u, "id");
        ObjectNode m = st.membership(departId, id);
        String dept = m != null ? text(m, "departId") : text(u, "departId");
        ObjectNode d = st.depts.get(dept);
        if (d != null) v.put("depart", text(d, "name"));
        v.put("type", m != null ? m.path("type").asInt() : 0);
        return v;
    }
}
