// Part of the replacement REST backend (stubs/server): department pages, contents, ward board and friend departments.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import static com.zensara.stubserver.Store.*;

class DepartRoutes {

    static void register(StubServer s, Store st) {
        s.get("/rest/department/contents/v1/{departId}/{type}", q -> {
            ArrayNode contents = arr();
            for (ObjectNode c : contentsOf(st, q.s(0), q.s(1))) {
                contents.add(pick(c, "id", "time", "content", "title", "creator", "departId", "type", "auto"));
            }
            return ok().set("contents", contents);
        });
        s.get("/rest/department/content/app/v1/{departId}/{type}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ArrayNode contents = arr();
            for (ObjectNode c : contentsOf(st, q.s(0), q.s(1))) contents.add(contentInfo(st, c, d));
            return ok().put("depart", label(d)).set("contents", contents);
        });
        s.get("/rest/department/content/v1/{departId}/{contentId}", q -> {
            ObjectNode c = st.contents.get(q.s(1));
            if (c == null || !q.s(0).equals(text(c, "departId"))) return err("内容不存在");
            return ok().setAll(pick(c, "id", "title", "content"));
        });
        // The department's first introduction page, with its member count.
        s.get("/rest/department/message/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            List<ObjectNode> intro = contentsOf(st, q.s(0), "KSFC");
            if (intro.isEmpty()) return ok().put("depart", label(d)).put("number", st.membersOf(q.s(0)).size());
            return ok().setAll(contentInfo(st, intro.get(0), d));
        });
        s.get("/rest/department/app/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ArrayNode head = arr();
            List<ObjectNode> ms = st.membersOf(q.s(0));
            for (ObjectNode m : ms) {
                int type = m.path("type").asInt();
                ObjectNode u = st.users.get(text(m, "userId"));
                if ((type == 31 || type == 32) && u != null) head.add(pick(u, "id", "name", "icon"));
            }
            ObjectNode v = ok().put("number", ms.size());
            v.setAll(pick(d, "intro", "honor", "tech", "phone", "address", "url"));
            return v.set("head", head);
        });
        s.get("/rest/department/board/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ArrayNode ins = arr(), outs = arr();
            int total = 0;
            long today = PatientRoutes.day(0);
            for (ObjectNode p : st.patients.live()) {
                if (!q.s(0).equals(text(p, "departId")) || empty(text(p, "bed"))) continue;
                total++;
                if (p.path("intime").asLong() >= today) ins.add(count(p, p.path("intime").asLong()));
                if (p.path("out").asInt() > 0) outs.add(count(p, p.path("outtime").asLong()));
            }
            ObjectNode v = ok().put("total", total).put("server", st.now()).put("time", d.path("_boardTime").asLong());
            v.set("images", d.has("images") ? d.get("images") : arr());
            v.set("ins", ins);
            return v.set("outs", outs);
        });
        s.put("/rest/department/board/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            d.set("images", strings(list(q.a("images"))));
            d.put("_boardTime", st.now());
            st.depts.touch(d);
            return ok();
        });
        s.get("/rest/department/friend/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ArrayNode departs = arr();
            for (String id : list(d.get("friends"))) {
                ObjectNode f = st.depts.get(id);
                if (f != null) departs.add(st.departVo(f, null));
            }
            return ok().set("departs", departs);
        });
        // One department's members (its card's member list, or a doctor picker), under its name.
        s.get("/rest/department/friend/all/v1/{departId}/{type}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ArrayNode member = arr();
            for (ObjectNode m : st.membersOf(q.s(0))) {
                int type = m.path("type").asInt();
                ObjectNode u = st.users.get(text(m, "userId"));
                if (u == null || "DOCTOR".equals(q.s(1)) && type != 31 && type != 33) continue;
                member.add(pick(u, "id", "name", "icon").put("type", type)
                        .put("admin", (m.path("access").asInt() & 1) != 0));
            }
            ArrayNode groups = arr();
            groups.add(obj().put("name", text(d, "name")).set("member", member));
            return ok().set("groups", groups);
        });
        s.get("/rest/department/friend/v1/{departId}/{name}", q -> {
            ArrayNode departs = arr();
            for (ObjectNode f : st.depts.live()) {
                if (!q.s(0).equals(text(f, "id")) && label(f).contains(q.s(1))) departs.add(st.departVo(f, null));
            }
            return ok().set("departs", departs);
        });
        s.get("/rest/department/friend/hospital/v1/{departId}", q -> {
            ObjectNode d = st.depts.get(q.s(0));
            if (d == null) return err("科室不存在");
            ArrayNode departs = arr();
            for (ObjectNode f : st.depts.live()) {
                if (!q.s(0).equals(text(f, "id")) && String.valueOf(text(d, "hospital")).equals(text(f, "hospital"))
                        && !st.membersOf(text(f, "id")).isEmpty()) departs.add(st.departVo(f, null));
            }
            return ok().set("departs", departs);
        });
    }

    static List<ObjectNode> contentsOf(Store st, String departId, String type) {
        List<ObjectNode> out = new java.util.ArrayList<>();
        for (ObjectNode c : st.contents.live()) {
            if (departId.equals(text(c, "departId")) && type.equals(text(c, "type"))) out.add(c);
        }
        return out;
    }

    /** The department as the app shows it: hospital then department (its card breaks the line after "医院"). */
    static String label(ObjectNode d) {
        return text(d, "hospital") + text(d, "name");
    }

    /** ContentInfoVo. */
    static ObjectNode contentInfo(Store st, ObjectNode c, ObjectNode d) {
        return pick(c, "id", "title", "content", "time").put("depart", label(d))
                .put("number", st.membersOf(text(d, "id")).size()).put("icon", text(d, "icon"));
    }

    /** Patient4Count. */
    static ObjectNode count(ObjectNode p, long time) {
        return pick(p, "id", "name", "icon", "bed", "out", "logon").put("patientId", text(p, "id")).put("time", time);
    }

    /**
     * A new department's first pages: its introduction, the admission and discharge notes sent to
     * patients automatically, and a health-education item the doctors choose to send.
     */
    static void seedContents(Store st, ObjectNode d) {
        String name = label(d);
        add(st, d, "KSFC", name + "简介", "<p>" + name + "，科室主任：" + text(d, "creator") + "。</p>", true);
        add(st, d, "TZSX", "入院须知", "请携带身份证和医保卡到" + name + "护士站办理入院手续。", true);
        add(st, d, "TZSX", "出院须知", "出院前请到" + name + "护士站领取出院小结并办理结算。", true);
        add(st, d, "TZSX", "术后饮食指导", "术后六小时内禁食，之后从流质饮食开始，逐步恢复正常饮食。", false);
    }

    static void add(Store st, ObjectNode d, String type, String title, String content, boolean auto) {
        String id = "c_" + st.nextSeq();
        st.contents.put(id, obj().put("id", id).put("departId", text(d, "id")).put("type", type).put("title", title)
                .put("content", content).put("creator", text(d, "creator")).put("time", st.now()).put("auto", auto));
    }
}
