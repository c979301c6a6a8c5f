// Stand-in for the app's REST back end (part of the stand-in server in stubs/, not the real service):
// the project administrator's (type 4) calls: project list, project information, materials, bookings, faith records.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.Store.str;

/**
 * Registers the project administrator's project views on a BackendServer. Each view past the list
 * finds its project from the projectId query through project(), which fails with a message when
 * the id is unknown, and builds maps from the shared Store's projects, bookings (applies) and
 * materials. Booking lists follow TeamApi.newestFirst order. Faith records group overdue bookings
 * by booking user, in the order each user is first met.
 */
final class AdminApi {
    private AdminApi() {
    }

    static void register(final BackendServer srv) {
        srv.route("GET", "projectManagement/projectList", r -> {
            String search = r.q("searchValue");
            List<Object> list = new ArrayList<Object>();
            for (Store.Project p : srv.store.projects.values()) {
                if (!search.isEmpty() && !p.name.contains(search)) continue;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("status", p.isClose == 1 ? 2 : 1);
                m.put("id", p.id);
                m.put("projectName", p.name);
                m.put("materialPercent", srv.store.percent(p));
                list.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("list", list);
            m.put("total", list.size());
            return m;
        });
        // bookCount: bookings of the project that were not rejected; transferCount: those handed over.
        srv.route("GET", "projectManagement/projectMessage", r -> {
            Store.Project p = project(srv.store, r.q("projectId"));
            List<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
            for (JsonObject img : images(p.attach)) {
                ids.add(str(img, "uri"));
                names.add(str(img, "name"));
            }
            List<String> toName = new ArrayList<String>(), toPhone = new ArrayList<String>();
            for (String[] c : contacts(srv.store, p)) {
                toName.add(c[0]);
                toPhone.add(c[1]);
            }
            int books = 0, transfers = 0;
            for (Store.Apply a : srv.store.applies.values()) {
                if (!a.projectIds.contains(p.id) || a.stage == Store.REJECTED) continue;
                books++;
                if (Store.handedOver(a)) transfers++;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("attachId", ids);
            m.put("attachName", names);
            m.put("bookCount", books);
            m.put("companyName", p.companyName);
            m.put("createDate", p.createDate);
            m.put("id", p.id);
            m.put("projectName", p.name);
            m.put("scrapDate", p.scrapDate);
            m.put("toName", toName);
            m.put("toPhone", toPhone);
            m.put("transferCount", transfers);
            return m;
        });
        // Per material: newNumber what may still be booked, realNum handed over, list/remark the handover pictures
        // and remarks of its signed bookings.
        srv.route("GET", "projectManagement/projectMaterialMessage", r -> {
            Store.Project p = project(srv.store, r.q("projectId"));
            List<Object> out = new ArrayList<Object>();
            for (Store.Material mt : p.materials) {
                List<Object> pics = new ArrayList<Object>();
                StringBuilder remarks = new StringBuilder();
                for (Store.Apply a : srv.store.applies.values()) {
                    if (!Store.handedOver(a)) continue;
                    for (Store.Line l : a.lines) {
                        if (!l.materialId.equals(mt.id)) continue;
                        pics.addAll(images(l.pic));
                        if (!l.remark.isEmpty()) remarks.append(remarks.length() > 0 ? "；" : "").append(l.remark);
                    }
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("desc", mt.desc);
                m.put("list", pics);
                m.put("model", mt.model);
                m.put("newNumber", srv.store.available(mt, ""));
                m.put("newUnit", mt.unit);
                m.put("originNumber", mt.originNumber);
                m.put("realNum", Store.round2(srv.store.handedTotal(mt.id)));
                m.put("remark", remarks.toString());
                out.add(m);
            }
            return out;
        });
        srv.route("GET", "projectManagement/projectBookMessage", r -> {
            Store.Project p = project(srv.store, r.q("projectId"));
            List<Object> out = new ArrayList<Object>();
            for (Store.Apply a : TeamApi.newestFirst(srv.store)) {
                if (!a.projectIds.contains(p.id)) continue;
                Store.Warehouse w = srv.store.warehouses.get(a.houseId);
                Store.User to = srv.store.users.get(a.receiverId);
                List<String> names = new ArrayList<String>();
                for (String pid : a.projectIds) names.add(srv.store.projects.get(pid).name);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("bookDate", ManagerApi.day(a));
                m.put("bookId", a.id);
                m.put("bookTime", Store.effectiveSlot(a));
                m.put("createDate", a.createDate);
                m.put("houseAddress", w == null ? "" : w.address);
                m.put("houseLocation", w == null ? "" : w.location);
                m.put("houseName", w == null ? "" : w.name);
                m.put("number", a.number);
                m.put("projectName", names);
                m.put("toName", to == null ? "" : to.name);
                m.put("toPhone", to == null ? "" : to.userName);
                m.put("status", Store.status(a, r.user));
                out.add(m);
            }
            return out;
        });
        // Faith (失信) records: per team user of the project, the bookings with this project that went overdue.
        srv.route("GET", "projectManagement/projectFaithMessage", r -> {
            Store.Project p = project(srv.store, r.q("projectId"));
            Map<String, List<Object>> byUser = new LinkedHashMap<String, List<Object>>();
            for (Store.Apply a : TeamApi.newestFirst(srv.store)) {
                if (!a.projectIds.contains(p.id) || !Store.overdue(a)) continue;
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("bookingId", a.id);
                f.put("bookingNumber", a.number);
                f.put("transferName", a.contactName);
                f.put("transferPhone", a.contactPhone);
                if (!byUser.containsKey(a.userId)) byUser.put(a.userId, new ArrayList<Object>());
                byUser.get(a.userId).add(f);
            }
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, List<Object>> e : byUser.entrySet()) {
                Store.User u = srv.store.users.get(e.getKey());
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("company", u == null ? "" : u.companyName);
                m.put("faithCount", e.getValue().size());
                m.put("faithList", e.getValue());
                m.put("id", p.id);
                m.put("name", u == null ? "" : u.name);
                m.put("phone", u == null ? "" : u.userName);
                m.put("userId", e.getKey());
                m.put("userName", u == null ? "" : u.userName);
                out.add(m);
            }
            return out;
        });
    }

    static Store.Project project(Store s, String id) {
        Store.Project p = s.projects.get(id);
        if (p == null) throw fail("项目不存在");
        return p;
    }

    /** The project's contacts: the seeded ones, else its team users. */
    static List<String[]> contacts(Store s, Store.Project p) {
        if (!p.contacts.isEmpty()) return p.contacts;
        List<String[]> out = new ArrayList<String[]>();
        for (String uid : p.teamUserIds) {
            Store.User u = s.users.get(uid);
            if (u != null) out.add(new String[]{u.name, u.userName});
        }
        return out;
    }

    static List<JsonObject> images(String json) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (json.isEmpty()) return out;
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }
}
