// Part of the replacement REST backend (stubs/server): week plans, shift items, expected shifts and overtime.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static com.zensara.stubserver.Store.*;

class WorkplanRoutes {

    static final long WEEK = 7 * 24 * 3600 * 1000L;

    static void register(StubServer s, Store st) {
        s.get("/rest/workplan/planitems/v1/{departId}", q -> {
            ArrayNode items = arr();
            for (ObjectNode i : st.planItems.live()) {
                if (q.s(0).equals(text(i, "departId"))) items.add(pick(i, "id", "name", "color", "used", "lable", "sure"));
            }
            return ok().set("items", items);
        });
        // The weeks that can be shown: from the first planned one to next week; nurses of the last.
        s.get("/rest/workplan/app/v1/{departId}", q -> {
            if (st.depts.get(q.s(0)) == null) return err("科室不存在");
            TreeSet<String> range = new TreeSet<>();
            String first = ymd(monday(0));
            for (ObjectNode p : st.plans.live()) {
                if (q.s(0).equals(text(p, "departId")) && text(p, "time").compareTo(first) < 0) first = text(p, "time");
            }
            for (long t = parse(first); t <= monday(1); t += WEEK) range.add(ymd(t));
            ObjectNode v = plan(st, q.s(0), range.last());
            return v.set("range", strings(range));
        });
        s.get("/rest/workplan/app/v1/{departId}/{time}", q -> {
            if (st.depts.get(q.s(0)) == null) return err("科室不存在");
            return plan(st, q.s(0), q.s(1));
        });
        s.post("/rest/workplan/weekplan/share/v1", q -> {
            String departId = q.t("departId"), time = empty(q.t("time")) ? ymd(monday(0)) : q.t("time");
            if (empty(departId)) {
                // JobPlanVo names no department: it is the nurses' own.
                for (JsonNode n : q.a("nurses")) {
                    for (ObjectNode m : st.departsOfUser(String.valueOf(text(n, "id")))) departId = text(m, "departId");
                    if (!empty(departId)) break;
                }
            }
            if (st.depts.get(departId) == null) return err("科室不存在");
            ObjectNode p = obj().put("departId", departId).put("time", time).put("note", q.t("note"));
            ArrayNode nurses = arr();
            List<String> to = new ArrayList<>();
            for (JsonNode n : q.a("nurses")) {
                nurses.add(pick(n, "id", "name", "group", "items"));
                if (!empty(text(n, "id"))) to.add(text(n, "id"));
            }
            p.set("nurses", nurses);
            boolean changed = st.plans.get(departId + "|" + time) != null;
            st.plans.put(departId + "|" + time, p);
            if (!to.isEmpty()) {
                ObjectNode d = st.depts.get(departId);
                NoticeRoutes.create(st, changed ? "WORKPLAN_CHANGE" : "WORKPLAN", text(d, "creatorId"), to, departId, time);
            }
            return ok();
        });
        s.post("/rest/workplan/hope/v1", q -> {
            if (st.users.get(q.t("id")) == null) return err("用户不存在");
            for (JsonNode h : q.a("hopes")) {
                if (empty(text(h, "time"))) continue;
                ObjectNode row = pick(h, "planItemId", "planItem", "time", "prove").put("userId", q.t("id"));
                st.hopes.put(q.t("id") + "|" + text(h, "time"), row);
            }
            return ok();
        });
        s.get("/rest/workplan/hope/v1/{userId}/{time}", q -> {
            ArrayNode hopes = arr();
            for (ObjectNode h : ofUser(st.hopes, q.s(0), q.s(1))) hopes.add(pick(h, "planItemId", "planItem", "time", "prove"));
            return ok().put("id", q.s(0)).set("hopes", hopes);
        });
        // Expectations may be given from next Monday on; add tells that next week's plan is already out.
        s.get("/rest/workplan/hope/range/v1/{departId}", q -> {
            String next = ymd(monday(1));
            return ok().put("date", next).put("add", st.plans.get(q.s(0) + "|" + next) != null);
        });
        s.post("/rest/workplan/extra/v1", q -> {
            if (st.users.get(q.t("id")) == null) return err("用户不存在");
            for (JsonNode e : q.a("extras")) {
                if (empty(text(e, "time"))) continue;
                ObjectNode row = pick(e, "time", "extra", "master").put("sure", false).put("userId", q.t("id"));
                if (!row.has("master")) row.put("master", e.path("extra").asDouble());
                st.extras.put(q.t("id") + "|" + text(e, "time"), row);
            }
            return ok();
        });
        s.get("/rest/workplan/extra/v1/{userId}/{time}", q -> {
            ArrayNode extras = arr();
            for (ObjectNode e : ofUser(st.extras, q.s(0), q.s(1))) extras.add(pick(e, "time", "extra", "master", "sure"));
            return ok().put("id", q.s(0)).set("extras", extras);
        });
        s.get("/rest/workplan/extras/v1/{departId}", q -> {
            ArrayNode nurses = arr();
            for (ObjectNode m : st.membersOf(q.s(0))) {
                ObjectNode u = st.users.get(text(m, "userId"));
                ArrayNode extras = arr();
                for (ObjectNode e : ofUser(st.extras, text(m, "userId"), "")) {
                    extras.add(pick(e, "time", "extra", "master", "sure"));
                }
                if (u != null && extras.size() > 0) {
                    nurses.add(pick(u, "id", "name").set("extras", extras));
                }
            }
            return ok().set("nurses", nurses);
        });
        s.put("/rest/workplan/extra/v1/{departId}", q -> {
            for (JsonNode e : q.a("extras")) {
                ObjectNode row = st.extras.get(text(e, "id") + "|" + text(e, "time"));
                if (row == null || st.member(q.s(0), text(e, "id")) == null) continue;
                row.put("master", e.path("master").asDouble()).put("sure", true);
                st.extras.touch(row);
            }
            return ok();
        });
    }

    /** A user's rows whose day starts with the given digits (yyyyMM). */
    static List<ObjectNode> ofUser(Store.Table t, String userId, String prefix) {
        List<ObjectNode> out = new ArrayList<>();
        String digits = prefix.replaceAll("\\D", "");
        for (ObjectNode r : t.live()) {
            if (userId.equals(text(r, "userId")) && text(r, "time").replaceAll("\\D", "").startsWith(digits)) out.add(r);
        }
        return out;
    }

    /** JobPlanVo of a week: the published plan, or the nurses with their expected shifts. */
    static ObjectNode plan(Store st, String departId, String monday) {
        ObjectNode v = ok().put("departId", departId).put("time", monday);
        ObjectNode p = st.plans.get(departId + "|" + monday);
        ArrayNode nurses = arr();
        if (p != null) {
            v.put("note", text(p, "note"));
            for (JsonNode n : p.get("nurses")) nurses.add(hours(st, departId, monday, ((ObjectNode) n).deepCopy()));
            return (ObjectNode) v.set("nurses", nurses);
        }
        long start = parse(monday);
        for (ObjectNode m : st.membersOf(departId)) {
            int type = m.path("type").asInt();
            ObjectNode u = st.users.get(text(m, "userId"));
            if (u == null || type != 32 && type != 34) continue;
            ArrayNode items = arr();
            for (int i = 0; i < 7; i++) {
                ObjectNode h = st.hopes.get(text(u, "id") + "|" + ymd(start + i * 24 * 3600 * 1000L));
                items.add(h == null ? obj() : obj().put("id", text(h, "planItemId")).put("name", text(h, "planItem")));
            }
            nurses.add(hours(st, departId, monday, (ObjectNode) pick(u, "id", "name").put("group", "").set("items", items)));
        }
        return (ObjectNode) v.set("nurses", nurses);
    }

    /**
     * A nurse's row with her hours: total, the shifts' hours of this week; extra, her confirmed overtime
     * in it; history, the shifts and confirmed overtime of the department's earlier published weeks;
     * collect, all of them.
     */
    static ObjectNode hours(Store st, String departId, String monday, ObjectNode nurse) {
        String id = text(nurse, "id");
        float total = shiftHours(st, nurse), extra = 0, history = 0;
        for (ObjectNode p : st.plans.live()) {
            if (!departId.equals(text(p, "departId")) || text(p, "time").compareTo(monday) >= 0) continue;
            for (JsonNode n : p.path("nurses")) if (id != null && id.equals(text(n, "id"))) history += shiftHours(st, n);
        }
        String end = ymd(parse(monday) + WEEK);
        for (ObjectNode e : ofUser(st.extras, id == null ? "" : id, "")) {
            if (!e.path("sure").asBoolean()) continue;
            String day = text(e, "time");
            if (day.compareTo(monday) < 0) history += (float) e.path("master").asDouble();
            else if (day.compareTo(end) < 0) extra += (float) e.path("master").asDouble();
        }
        return nurse.put("total", total).put("extra", extra).put("history", history)
                .put("collect", history + total + extra);
    }

    /** The hours (a plan item's lable) of a row's shifts. */
    static float shiftHours(Store st, JsonNode nurse) {
        float sum = 0;
        for (JsonNode i : nurse.path("items")) {
            ObjectNode item = st.planItems.get(text(i, "id"));
            if (item != null) sum += (float) item.path("lable").asDouble();
        }
        return sum;
    }

    /** A new department's shift items. */
    static void seedPlanItems(Store st, String departId) {
        String[] names = {"白班", "小夜班", "大夜班", "休息"};
        long[] colors = {0xFF4CAF50L, 0xFF2196F3L, 0xFF3F51B5L, 0xFF9E9E9EL};
        for (int i = 0; i < names.length; i++) {
            String id = "pi_" + st.nextSeq();
            st.planItems.put(id, obj().put("id", id).put("departId", departId).put("name", names[i])
                    .put("color", colors[i]).put("used", true).put("lable", i == 3 ? 0f : 8f).put("sure", true));
        }
    }

    /** The Monday of this week plus the given weeks. */
    static long monday(int plusWeeks) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(PatientRoutes.day(0));
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DATE, -back + 7 * plusWeeks);
        return c.getTimeInMillis();
    }

    static String ymd(long ms) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
    }

    static long parse(String ymd) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(ymd).getTime();
        } catch (Exception e) {
            return monday(0);
        }
    }
}
