// Part of the replacement REST backend (stubs/server): notices, comments, confirmations and friend requests.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashSet;
import java.util.List;

import static com.zensara.stubserver.Store.*;

class NoticeRoutes {

    static void register(StubServer s, Store st) {
        s.post("/rest/notice/v1", q -> {
            if (empty(q.t("from")) || empty(q.t("type"))) return err("通知内容不完整");
            if (list(q.a("to")).isEmpty()) return err("请选择接收人");
            ObjectNode n = create(st, q.t("type"), q.t("from"), list(q.a("to")), q.t("departId"), q.t("message"));
            if (q.b.has("flag")) n.set("flag", q.b.get("flag"));
            return ok().put("id", text(n, "id"));
        });
        s.get("/rest/notices/v1/{departId}/{userId}/{type}/{timeline}", q -> {
            ArrayNode notices = arr(), dels = arr();
            for (ObjectNode n : st.notices.since(q.l(3))) {
                if (!q.s(2).equals(text(n, "type")) || !q.s(0).equals(text(n, "departId"))) continue;
                if (!involves(n, q.s(1))) continue;
                if (n.has("_del") || list(n.get("_userDels")).contains(q.s(1))) dels.add(text(n, "id"));
                else notices.add(msgNotice(st, n));
            }
            ObjectNode v = ok().put("time", st.now());
            v.set("notices", notices);
            return v.set("dels", dels);
        });
        // Friend requests: to a user (FRIEND) or to a department (DPMFRIEND).
        s.get("/rest/notices/v1/{userId}/{type}/{timeline}", q -> {
            ArrayNode notices = arr(), dels = arr();
            for (ObjectNode n : st.notices.since(q.l(2))) {
                if (!q.s(1).equals(text(n, "type")) || !list(n.get("to")).contains(q.s(0))) continue;
                if (n.has("_del") || list(n.get("_userDels")).contains(q.s(0))) dels.add(text(n, "id"));
                else notices.add(msgNotice(st, n));
            }
            ObjectNode v = ok().put("time", st.now());
            v.set("notices", notices);
            return v.set("dels", dels);
        });
        s.delete("/rest/notice/person/v1/{id}/{noticeId}", q -> {
            ObjectNode n = st.notices.get(q.s(1));
            if (n == null) return err("通知不存在");
            st.notices.addTo(n, "_userDels", q.s(0));
            return ok();
        });
        s.delete("/rest/notice/v1/{noticeId}", q -> {
            if (st.notices.get(q.s(0)) == null) return err("通知不存在");
            st.notices.remove(q.s(0));
            return ok();
        });
        s.post("/rest/notice/sure/v1/{noticeId}/{userId}", q -> {
            ObjectNode n = st.notices.get(q.s(0));
            if (n == null || !list(n.get("to")).contains(q.s(1))) return err("通知不存在");
            ((ObjectNode) n.get("_sures")).put(q.s(1), true);
            st.notices.touch(n);
            return ok();
        });
        s.post("/rest/notice/v1/{noticeId}", q -> {
            ObjectNode n = st.notices.get(q.s(0));
            if (n == null) return err("通知不存在");
            if (empty(q.t("from"))) return err("回复人为空");
            String from = q.t("from");
            String id = text(n, "id") + "_c" + st.nextSeq();
            ObjectNode c = obj().put("id", id).put("content", q.t("content")).put("message", q.t("message"));
            c.set("from", st.msgUser(from, text(n, "departId")));
            if (!empty(q.t("to"))) c.set("to", st.msgUser(q.t("to"), text(n, "departId")));
            c.put("time", st.now());
            ((ArrayNode) n.get("comments")).add(c);
            // An approver's answer (同意 or 拒绝) is his reply: it marks him as having confirmed.
            if ("APPROVE".equals(text(n, "type")) && list(n.get("to")).contains(from)) ((ObjectNode) n.get("_sures")).put(from, true);
            st.notices.touch(n);
            return ok().put("id", id);
        });
        s.post("/rest/notice/patient/v1", q -> {
            ObjectNode n = st.notices.get(q.t("id"));
            if (n == null) return err("通知不存在");
            n.put("_reminded", st.now());
            st.notices.touch(n);
            return ok();
        });
        // Reminds the department's head nurse and nurses to look at the ward board.
        s.post("/rest/doctor/notice/v1", q -> {
            String departId = q.t("departId");
            if (st.depts.get(departId) == null) return err("科室不存在");
            List<String> nurses = new java.util.ArrayList<>();
            for (ObjectNode m : st.membersOf(departId)) {
                int type = m.path("type").asInt();
                if (type == 32 || type == 34) nurses.add(text(m, "userId"));
            }
            if (nurses.isEmpty()) return err("科室没有护士");
            create(st, "TODAY_BOARD", departId, nurses, departId, String.valueOf(q.b.path("type").asInt()));
            return ok();
        });
        s.post("/rest/friend/v1", q -> {
            String from = q.t("id"), to = q.t("friendId");
            if (empty(from) || empty(to)) return err("参数错误");
            boolean depts = st.depts.get(from) != null;
            if (depts ? st.depts.get(to) == null : st.users.get(to) == null) return err("对方不存在");
            if (from.equals(to)) return err("不能添加自己");
            // a patient (from the patients' app) asks a doctor to follow them
            ObjectNode sender = depts ? st.depts.get(from) : st.person(from);
            if (sender == null) return err("参数错误");
            if (list(sender.get("friends")).contains(to)) return err("已经是好友");
            create(st, depts ? "DPMFRIEND" : "FRIEND", from, java.util.Collections.singletonList(to),
                    depts ? from : q.t("departId"), null);
            return ok();
        });
        // Agreeing: the relation comes from the stored request alone (the body is empty).
        s.post("/rest/friend/both/v1/{noticeId}", q -> {
            ObjectNode n = st.notices.get(q.s(0));
            if (n == null) return err("请求不存在");
            String from = text(n, "from"), to = list(n.get("to")).get(0);
            if ("DPMFRIEND".equals(text(n, "type"))) {
                link(st.depts, st.depts.get(from), to);
                link(st.depts, st.depts.get(to), from);
            } else if (st.patients.get(from) != null) {
                PatientRoutes.follow(st, to, from);
            } else {
                link(st.users, st.users.get(from), to);
                link(st.users, st.users.get(to), from);
            }
            ((ObjectNode) n.get("_sures")).put(to, true);
            st.notices.remove(q.s(0));
            return ok();
        });
    }

    static void link(Store.Table table, ObjectNode row, String friend) {
        if (row != null) table.addTo(row, "friends", friend);
    }

    static boolean involves(ObjectNode n, String userId) {
        return userId.equals(text(n, "from")) || list(n.get("to")).contains(userId);
    }

    static ObjectNode create(Store st, String type, String from, List<String> to, String departId, String message) {
        String id = "n_" + st.nextSeq();
        ObjectNode n = obj().put("id", id).put("type", type).put("from", from).put("departId", departId)
                .put("message", message).put("time", st.now());
        n.set("to", strings(new LinkedHashSet<>(to)));
        n.set("comments", arr());
        n.set("_sures", obj());
        return st.notices.put(id, n);
    }

    /** MsgNotice: sender and recipients as MsgUserVo, with who has confirmed. */
    static ObjectNode msgNotice(Store st, ObjectNode n) {
        String departId = text(n, "departId");
        ObjectNode v = pick(n, "id", "type", "departId", "message", "flag", "time", "comments");
        v.set("from", sender(st, text(n, "from"), departId));
        ArrayNode to = arr(), sures = arr();
        int num = 0;
        for (String id : list(n.get("to"))) {
            ObjectNode u = sender(st, id, departId);
            to.add(u);
            boolean sure = n.get("_sures").path(id).asBoolean();
            if (sure) num++;
            sures.add(u.deepCopy().put("sure", sure));
        }
        v.set("to", to);
        ObjectNode sure = obj().put("total", to.size()).put("num", num);
        sure.set("sures", sures);
        return (ObjectNode) v.set("sure", sure);
    }

    /** A person as MsgUserVo, or a department under its name. */
    static ObjectNode sender(Store st, String id, String departId) {
        ObjectNode d = st.depts.get(id);
        if (d != null) return obj().put("id", id).put("name", text(d, "name")).put("type", 0);
        return st.msgUser(id, departId);
    }
}
