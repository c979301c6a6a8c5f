// Stand-in for the app's REST back end (part of the stand-in server in stubs/, not the real service):
// the team's calls (types 1 and 3): projects, materials, dates, bookings and their records, signatures, closing.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.Store.num;
import static backend.Store.str;

final class TeamApi {
    private TeamApi() {
    }

    /** construction/applyDetermine: overdue bookings (dated within this many days) ... */
    static final int FAITH_DAYS = 30;
    /** ... of which this many stop a user from booking. */
    static final int FAITH_LIMIT = 2;

    static void register(final BackendServer srv) {
        // Rule: "0" when the user may book. Otherwise a 200 with another data and the reason as message:
        // "1" when FAITH_LIMIT or more of the user's bookings dated within the last FAITH_DAYS days went overdue
        // (read 4), "2" when the user has no project open for booking.
        srv.route("GET", "construction/applyDetermine", r -> {
            String reason = blockReason(srv.store, r.user);
            if (reason != null) return new BackendServer.Reply("1", reason);
            for (Store.Project p : myProjects(srv.store, r.user)) if (p.isClose == 0 || p.isClose == 2) return "0";
            return new BackendServer.Reply("2", "您没有可预约的项目");
        });
        srv.route("GET", "construction/list", r -> {
            String search = r.q("searchValue");
            List<Object> open = new ArrayList<Object>(), closed = new ArrayList<Object>();
            for (Store.Project p : myProjects(srv.store, r.user)) {
                if (!search.isEmpty() && !p.name.contains(search)) continue;
                (p.isClose == 1 ? closed : open).add(projectItem(srv.store, p));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("projectClose", closed);
            m.put("projectVO", open);
            return m;
        });
        srv.route("GET", "construction/applyProject", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.Project p : myProjects(srv.store, r.user)) {
                if ((p.isClose == 0 || p.isClose == 2) && srv.store.fullyHanded(p)) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("projectId", p.id);
                    m.put("projectName", p.name);
                    out.add(m);
                }
            }
            return out;
        });
        // Closes at once projects that are fully handed over (the dialog the team home shows for them).
        srv.route("PUT", "construction/closeProjectList", r -> {
            JsonArray arr = r.array();
            if (arr.size() == 0) throw fail("请选择要关闭的项目");
            List<Store.Project> todo = new ArrayList<Store.Project>();
            for (JsonElement e : arr) {
                JsonObject o = Store.objAt(e);
                Store.Project p = myProject(srv.store, r.user, str(o, "projectId"));
                if (p.isClose == 1 || p.isClose == 3) throw fail("项目【" + p.name + "】已关闭或正在审核中");
                if (!srv.store.fullyHanded(p)) throw fail("项目【" + p.name + "】尚未全部移交，请提交关闭申请");
                AccountApi.checkImageList(str(o, "attach"));
                todo.add(p);
            }
            for (int i = 0; i < todo.size(); i++) {
                Store.Project p = todo.get(i);
                JsonObject o = Store.objAt(arr.get(i));
                p.isClose = 1;
                p.closeAttach = str(o, "attach");
                p.closeRemark = str(o, "remark");
                p.remark = "";
                p.closeDate = Store.now();
                p.updateDate = p.closeDate;
                srv.store.notifyType(2, 2, "项目已关闭", "项目【" + p.name + "】已全部移交，" + r.user.name + "已关闭该项目。");
            }
            return true;
        });
        srv.route("PUT", "construction/closeProject", r -> {
            JsonObject o = r.obj();
            Store.Project p = myProject(srv.store, r.user, str(o, "projectId"));
            if (p.isClose == 1) throw fail("项目已关闭");
            if (p.isClose == 3) throw fail("项目关闭申请正在审核中");
            String remark = str(o, "remark").trim(), attach = str(o, "attach");
            if (remark.isEmpty()) throw fail("请输入说明");
            AccountApi.checkImageList(attach);
            p.isClose = 3;
            p.closeAttach = attach;
            p.closeRemark = remark;
            p.remark = "";
            p.closeDate = Store.now();
            p.updateDate = p.closeDate;
            srv.store.notifyType(2, 2, "项目关闭申请", r.user.name + "申请关闭项目【" + p.name + "】，请审核。");
            return true;
        });
        srv.route("GET", "construction/getMaterialById", r -> {
            Store.Project p = srv.store.projects.get(r.q("id"));
            if (p == null || (Store.isTeam(r.user) && !p.teamUserIds.contains(r.user.id))) throw fail("项目不存在");
            List<Object> out = new ArrayList<Object>();
            for (Store.Material m : p.materials) {
                Map<String, Object> x = new LinkedHashMap<String, Object>();
                x.put("desc", m.desc);
                x.put("id", m.id);
                x.put("model", m.model);
                x.put("newNumber", srv.store.available(m, ""));
                x.put("realNum", Store.round2(srv.store.handedTotal(m.id)));
                x.put("originNumber", m.originNumber);
                x.put("originUnit", m.unit);
                x.put("projectId", p.id);
                x.put("editNum", 0.0);
                out.add(x);
            }
            return out;
        });
        srv.route("GET", "construction/getDate", r -> {
            List<Store.Holiday> list = new ArrayList<Store.Holiday>(srv.store.holidays);
            Collections.sort(list, (a, b) -> a.date.compareTo(b.date));
            List<Object> out = new ArrayList<Object>();
            for (Store.Holiday h : list) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("holidayDate", h.date);
                m.put("holidayYear", Integer.parseInt(h.date.substring(0, 4)));
                m.put("id", h.id);
                out.add(m);
            }
            return out;
        });
        srv.route("GET", "construction/getTime", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.Slot s : srv.store.slots) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", s.id);
                m.put("value", s.value);
                out.add(m);
            }
            return out;
        });
        // 0 allowed, 1 date before today, 2 today with the slot begun, 3 slot full, 4 holiday (Store.dateCheck).
        srv.route("POST", "construction/pre", r -> {
            JsonObject o = r.obj();
            int result = srv.store.dateCheck(str(o, "changesDate"), str(o, "bookTime"), "");
            if (result < 0) throw fail(Store.dateCheckMessage(result));
            return result;
        });
        srv.route("POST", "construction/addBookMaterial", r -> addBook(srv.store, r));
        srv.route("GET", "construction/listCount", r -> {
            int[] n = new int[12];
            for (Store.Apply a : srv.store.applies.values())
                if (a.userId.equals(r.user.id)) n[Store.status(a, r.user)]++;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("dsh", n[1]);
            m.put("dyj", n[2] + n[11]);
            m.put("ybh", n[3]);
            m.put("yyq", n[4]);
            m.put("dqm", n[6]);
            m.put("wc", n[5]);
            return m;
        });
        srv.route("GET", "construction/record", r -> {
            int tab = r.qInt("status", 1);
            List<Object> out = new ArrayList<Object>();
            for (Store.Apply a : newestFirst(srv.store))
                if (a.userId.equals(r.user.id) && Store.inTab(Store.status(a, r.user), tab))
                    out.add(record(srv.store, a, r.user));
            return out;
        });
        srv.route("GET", "construction/getDetails", r -> {
            Store.Apply a = visible(srv.store, r.user, r.q("id"));
            List<Object> apply = new ArrayList<Object>();
            for (String pid : a.projectIds) {
                Map<String, Object> m = record(srv.store, a, r.user);
                Store.Project p = srv.store.projects.get(pid);
                m.put("projectId", pid);
                m.put("projectName", p.name);
                m.put("rejectReason", a.rejectDesc);
                apply.add(m);
            }
            List<Object> material = new ArrayList<Object>();
            for (Store.Line l : a.lines) {
                Store.Material mt = srv.store.materials.get(l.materialId);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("batch", mt.batch);
                m.put("bookId", a.id);
                m.put("createDate", l.createDate);
                m.put("desc", mt.desc);
                m.put("id", l.id);
                m.put("isComplete", l.isComplete);
                m.put("management", mt.management);
                m.put("materialId", mt.id);
                m.put("model", mt.model);
                m.put("newNumber", l.count);
                m.put("newUnit", mt.unit);
                m.put("originNumber", mt.originNumber);
                m.put("originUnit", mt.unit);
                m.put("pic", l.pic);
                m.put("projectId", l.projectId);
                m.put("realNum", l.realNum);
                m.put("remark", l.remark);
                material.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("apply", apply);
            m.put("material", material);
            return m;
        });
        srv.route("PUT", "construction/updateTime", r -> {
            JsonObject o = r.obj();
            Store.Apply a = mine(srv.store, r.user, str(o, "id"));
            int st = Store.status(a, r.user);
            if (st != 1 && st != 2 && st != 11) throw fail(st == 4 ? "预约已逾期，不能改期" : "当前状态不能改期");
            moveDate(srv.store, a, str(o, "changesDate"), str(o, "bookTime"));
            if (st != 1) srv.store.notifyType(2, 2, "预约改期", "预约" + a.number + "已改期至" + a.changesDate + " " + a.changeTime + "。");
            return new BackendServer.Reply(a.id, "改期成功");
        });
        srv.route("PUT", "construction/updateTransfer", r -> {
            JsonObject o = r.obj();
            Store.Apply a = mine(srv.store, r.user, str(o, "id"));
            int st = Store.status(a, r.user);
            if (st != 2 && st != 11) throw fail(st == 4 ? "预约已逾期" : "当前状态不能发起移交");
            String date = str(o, "transferDate").trim();
            if (date.isEmpty()) throw fail("请填写移交时间");
            a.transferDate = date;
            a.userAddress = str(o, "userAddress").trim();
            a.stage = Store.MOVING;
            return new BackendServer.Reply(a.id, "已发起移交");
        });
        srv.route("PUT", "construction/autograph", r -> {
            JsonObject o = r.obj();
            Store.Apply a = mine(srv.store, r.user, str(o, "id"));
            if (a.stage != Store.SIGNED) throw fail("当前状态不能签名确认");
            if (a.teamSigned) throw fail("已签名确认");
            String sign = str(o, "userSign");
            if (sign.isEmpty()) throw fail("请移交人签名");
            AccountApi.checkImage(sign);
            a.userSign = sign;
            a.teamSigned = true;
            return new BackendServer.Reply(a.id, "签名成功");
        });
    }

    // ---------------------------------------------------------------- booking

    private static Object addBook(Store s, BackendServer.Req r) {
        JsonObject o = r.obj();
        Store.User u = r.user;
        if (!Store.isTeam(u)) throw fail("只有移交人可以预约");
        String applyId = str(o, "applyId").trim();
        Store.Apply a = null;
        if (!applyId.isEmpty()) {
            a = mine(s, u, applyId);
            if (Store.status(a, u) != 3) throw fail("只有已驳回的预约可以重新提交");
        } else {
            String reason = blockReason(s, u);
            if (reason != null) throw fail(reason);
        }
        String name = str(o, "userName").trim(), phone = str(o, "userPhone").trim();
        if (name.isEmpty()) throw fail("请输入联系人姓名");
        if (phone.isEmpty()) throw fail("请输入联系人电话");
        // quantities per material, in the order sent
        Map<String, Double> want = new LinkedHashMap<String, Double>();
        for (JsonElement e : Store.arr(o, "material")) {
            JsonObject m = Store.objAt(e);
            String id = str(m, "id");
            double n = Store.dbl(m, "realNum");
            if (n <= 0) throw fail("移交数量须大于0");
            want.put(id, (want.containsKey(id) ? want.get(id) : 0) + n);
        }
        if (want.isEmpty()) throw fail("请选择预约的项目及资产");
        List<String> projectIds = new ArrayList<String>();
        for (JsonElement e : Store.arr(o, "projectId")) if (e.isJsonPrimitive()) projectIds.add(e.getAsString());
        List<String> used = new ArrayList<String>();
        for (Map.Entry<String, Double> w : want.entrySet()) {
            Store.Material m = s.materials.get(w.getKey());
            if (m == null) throw fail("物资不存在");
            Store.Project p = myProject(s, u, m.projectId);
            if (p.isClose == 1 || p.isClose == 3) throw fail("项目【" + p.name + "】已关闭或正在审核关闭，不能预约");
            double max = s.available(m, a == null ? "" : a.id);
            if (w.getValue() > max + 1e-9)
                throw fail("【" + m.desc + "】本次最多可预约" + fmt(max) + m.unit);
            if (!used.contains(p.id)) used.add(p.id);
        }
        List<String> order = new ArrayList<String>();
        for (String pid : projectIds) if (used.contains(pid) && !order.contains(pid)) order.add(pid);
        for (String pid : used) if (!order.contains(pid)) order.add(pid);
        String date = str(o, "bookDate").trim(), slot = str(o, "bookTime").trim();
        int check = s.dateCheck(date, slot, a == null ? "" : a.id);
        if (check != 0) throw fail(Store.dateCheckMessage(check));
        boolean fresh = a == null;
        if (fresh) {
            a = new Store.Apply();
            a.id = s.newId();
            a.userId = u.id;
            a.createDate = Store.now();
            a.number = "YJ" + a.createDate.substring(0, 10).replace("-", "") + a.id;
        }
        a.contactName = name;
        a.contactPhone = phone;
        a.bookDate = date.substring(0, 10);
        a.bookTime = slot;
        a.changesDate = "";
        a.changeTime = "";
        a.desc = str(o, "desc");
        a.isCrane = num(o, "isCrane");
        a.stage = Store.PENDING;
        a.rejectDesc = "";
        a.houseId = "";
        a.receiverId = "";
        a.transferCode = "";
        a.projectIds = order;
        a.lines = new ArrayList<Store.Line>();
        for (String pid : order) {
            for (Map.Entry<String, Double> w : want.entrySet()) {
                Store.Material m = s.materials.get(w.getKey());
                if (!m.projectId.equals(pid)) continue;
                Store.Line l = new Store.Line();
                l.id = s.newId();
                l.materialId = m.id;
                l.projectId = pid;
                l.count = w.getValue();
                l.realNum = w.getValue();
                l.createDate = Store.now();
                a.lines.add(l);
            }
        }
        s.applies.put(a.id, a);
        s.notifyType(2, 2, fresh ? "新的移交预约" : "预约重新提交",
                name + "提交了" + s.projectNames(a, "、") + "的移交预约（" + a.bookDate + " " + a.bookTime + "），请审核。");
        return new BackendServer.Reply(a.id, fresh ? "预约已提交" : "预约已重新提交");
    }

    /** Null when the user may book; else the reason (see construction/applyDetermine). */
    static String blockReason(Store s, Store.User u) {
        if (!Store.isTeam(u)) return "只有移交人可以预约";
        LocalDate since = Store.today().minusDays(FAITH_DAYS);
        int n = 0;
        for (Store.Apply a : s.applies.values())
            if (a.userId.equals(u.id) && Store.overdue(a) && !Store.effectiveDay(a).isBefore(since)) n++;
        if (n >= FAITH_LIMIT)
            return "您近" + FAITH_DAYS + "天内有" + n + "次预约逾期未移交，暂不能预约，请联系仓管员";
        return null;
    }

    /** Stores a changed date and slot after the date check of construction/pre. */
    static void moveDate(Store s, Store.Apply a, String date, String slot) {
        int check = s.dateCheck(date, slot, a.id);
        if (check != 0) throw fail(Store.dateCheckMessage(check));
        a.changesDate = date.trim().substring(0, 10);
        a.changeTime = slot.trim();
    }

    // ---------------------------------------------------------------- lookups and views

    static List<Store.Project> myProjects(Store s, Store.User u) {
        List<Store.Project> out = new ArrayList<Store.Project>();
        for (Store.Project p : s.projects.values()) if (p.teamUserIds.contains(u.id)) out.add(p);
        return out;
    }

    static Store.Project myProject(Store s, Store.User u, String id) {
        Store.Project p = s.projects.get(id);
        if (p == null || !p.teamUserIds.contains(u.id)) throw fail("项目不存在");
        return p;
    }

    static Store.Apply mine(Store s, Store.User u, String id) {
        Store.Apply a = s.applies.get(id);
        if (a == null || !a.userId.equals(u.id)) throw fail("预约不存在");
        return a;
    }

    /** The booking when this user may see it: its team user, or staff (types 2, 4, 5). */
    static Store.Apply visible(Store s, Store.User u, String id) {
        Store.Apply a = s.applies.get(id);
        if (a == null || (!a.userId.equals(u.id) && u.type != 2 && u.type != 4 && u.type != 5))
            throw fail("预约不存在");
        return a;
    }

    static List<Store.Apply> newestFirst(Store s) {
        List<Store.Apply> list = new ArrayList<Store.Apply>(s.applies.values());
        Collections.sort(list, new Comparator<Store.Apply>() {
            public int compare(Store.Apply a, Store.Apply b) {
                int c = b.createDate.compareTo(a.createDate);
                return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        return list;
    }

    static Map<String, Object> projectItem(Store s, Store.Project p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", p.id);
        m.put("projectName", p.name);
        m.put("materialPercent", String.format(Locale.ROOT, "%.2f", s.percent(p)));
        m.put("isClose", p.isClose);
        m.put("isSatisfy", s.fullyHanded(p) ? 1 : 0);
        m.put("closeAttach", p.closeAttach);
        m.put("closeRemark", p.closeRemark);
        m.put("remark", p.remark);
        m.put("satisfyColor", 0);
        return m;
    }

    /** RecordItemBean (also the base of getDetails' apply entries). */
    static Map<String, Object> record(Store s, Store.Apply a, Store.User viewer) {
        Store.Warehouse w = s.warehouses.get(a.houseId);
        Store.User to = s.users.get(a.receiverId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("bookDate", a.bookDate);
        m.put("bookTime", a.bookTime);
        m.put("changesDate", a.changesDate);
        m.put("changeTime", a.changeTime);
        m.put("createDate", a.createDate);
        m.put("id", a.id);
        m.put("isCrane", a.isCrane);
        m.put("names", s.projectNames(a, "、"));
        m.put("number", a.number);
        m.put("projectId", String.join(",", a.projectIds));
        m.put("projectName", s.projectNames(a, "、"));
        m.put("rejectDesc", a.rejectDesc);
        m.put("status", Store.status(a, viewer));
        m.put("toName", to == null ? "" : to.name);
        m.put("toPhone", to == null ? "" : to.userName);
        m.put("transferCode", a.transferCode);
        m.put("transferDate", a.transferDate);
        m.put("userName", a.contactName);
        m.put("userPhone", a.contactPhone);
        m.put("warehouseName", w == null ? "" : w.name);
        // null without a warehouse: the screens null-check it before splitting it
        m.put("location", w == null ? null : w.location);
        m.put("warehouseAddress", w == null ? "" : w.address);
        m.put("desc", a.desc);
        return m;
    }

    /** A quantity as text: 5.0 gives "5", 2.50 gives "2.5". */
    static String fmt(double v) {
        return BigDecimal.valueOf(Store.round2(v)).stripTrailingZeros().toPlainString();
    }
}
