// Stand-in for the app's REST back end (part of the stand-in server in stubs/, not the real service):
// the warehouse manager's (type 2) and site receiver's (type 5) calls: audits, close requests, transfers,
// signatures and print data.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.Store.num;
import static backend.Store.str;
import static backend.TeamApi.fmt;

final class ManagerApi {
    private ManagerApi() {
    }

    static void register(final BackendServer srv) {
        srv.route("GET", "apply/listCount", r -> {
            staff(r.user, false);
            int[] n = new int[12];
            for (Store.Apply a : srv.store.applies.values()) if (sees(r.user, a)) n[Store.status(a, r.user)]++;
            int closing = 0;
            for (Store.Project p : srv.store.projects.values()) if (p.isClose == 3) closing++;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("dsh", n[1]);
            m.put("dyj", n[2] + n[11]);
            m.put("ybh", n[3]);
            m.put("yyq", n[4]);
            m.put("dqm", n[7]);
            m.put("wc", n[5]);
            m.put("dgb", closing);
            return m;
        });
        srv.route("GET", "apply/list", r -> {
            staff(r.user, false);
            String search = r.q("searchValue");
            int tab = r.qInt("status", 1), count = Math.max(1, r.qInt("count", 10)), page = Math.max(1, r.qInt("page", 1));
            List<Store.Apply> hits = new ArrayList<Store.Apply>();
            for (Store.Apply a : TeamApi.newestFirst(srv.store)) {
                if (!sees(r.user, a) || !Store.inTab(Store.status(a, r.user), tab)) continue;
                if (!search.isEmpty() && !matches(srv.store, a, search)) continue;
                hits.add(a);
            }
            List<Object> list = new ArrayList<Object>();
            for (int i = (page - 1) * count; i < hits.size() && i < page * count; i++)
                list.add(applyItem(srv.store, hits.get(i), r.user));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("list", list);
            m.put("total", hits.size());
            return m;
        });
        srv.route("GET", "apply/ware", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.Warehouse w : srv.store.warehouses.values()) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("address", w.address);
                m.put("createDate", w.createDate);
                m.put("houseCity", w.houseCity);
                m.put("houseProvice", w.houseProvice);
                m.put("houseRegion", w.houseRegion);
                m.put("id", w.id);
                m.put("isDeleted", false);
                m.put("location", w.location);
                m.put("name", w.name);
                m.put("sort", w.sort);
                m.put("updateDate", w.createDate);
                out.add(m);
            }
            return out;
        });
        // The receivers (type 5 users) a booking can be passed to.
        srv.route("GET", "apply/wareHouse/list", r -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.User u : srv.store.users.values()) {
                if (u.type != 5) continue;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("avatar", u.avatar);
                m.put("companyId", u.companyId);
                m.put("createDate", u.createDate);
                m.put("groupId", u.groupId);
                m.put("id", u.id);
                m.put("idCard", u.idCard);
                m.put("isDeleted", 0);
                m.put("name", u.name);
                m.put("openId", u.openId);
                m.put("password", "");
                m.put("sort", u.sort);
                m.put("type", u.type);
                m.put("updateDate", u.createDate);
                m.put("userName", u.userName);
                m.put("uuid", u.uuid);
                out.add(m);
            }
            return out;
        });
        srv.route("PUT", "apply/pass", r -> {
            staff(r.user, false);
            JsonObject o = r.obj();
            Store.Apply a = get(srv.store, str(o, "id"));
            needStatus(a, r.user, 1);
            Store.Warehouse w = srv.store.warehouses.get(str(o, "houseId"));
            if (w == null) throw fail("请选择仓库");
            Store.User to = srv.store.users.get(str(o, "userId"));
            if (to == null || to.type != 5) throw fail("请选择收货人");
            a.houseId = w.id;
            a.receiverId = to.id;
            a.transferCode = srv.store.newTransferCode();
            a.stage = Store.PASSED;
            String when = day(a) + " " + Store.effectiveSlot(a);
            srv.store.notify(a.userId, 1, "预约已通过", "您的预约" + a.number + "已通过审核，请于" + when + "到" + w.name
                    + "移交，移交码" + a.transferCode + "。");
            srv.store.notify(to.id, 2, "新的移交任务", "预约" + a.number + "将于" + when + "在" + w.name + "移交，移交码"
                    + a.transferCode + "。");
            return 1;
        });
        srv.route("PUT", "apply/reject", r -> {
            staff(r.user, false);
            JsonObject o = r.obj();
            Store.Apply a = get(srv.store, str(o, "id"));
            needStatus(a, r.user, 1);
            String why = str(o, "rejectDesc").trim();
            if (why.isEmpty()) throw fail("请输入驳回原因");
            a.stage = Store.REJECTED;
            a.rejectDesc = why;
            srv.store.notify(a.userId, 1, "预约已驳回", "您的预约" + a.number + "被驳回：" + why);
            return 1;
        });
        srv.route("PUT", "apply/ware/change", r -> {
            staff(r.user, false);
            JsonObject o = r.obj();
            Store.Apply a = get(srv.store, str(o, "id"));
            int st = Store.status(a, r.user);
            if (st != 1 && st != 2 && st != 11) throw fail(st == 4 ? "预约已逾期，不能改签" : "当前状态不能改签");
            TeamApi.moveDate(srv.store, a, str(o, "changeDate"), str(o, "changeTime"));
            srv.store.notify(a.userId, 1, "预约时间已调整", "您的预约" + a.number + "已由仓管员调整至" + a.changesDate + " "
                    + a.changeTime + "。");
            return 1;
        });
        srv.route("GET", "apply/examineList", r -> {
            int isClose = r.qInt("isClose", 3);
            List<Object> out = new ArrayList<Object>();
            for (Store.Project p : srv.store.projects.values()) if (p.isClose == isClose) out.add(closeItem(srv.store, p));
            return out;
        });
        srv.route("PUT", "apply/trialPrint", r -> {
            staff(r.user, false);
            JsonObject o = r.obj();
            Store.Project p = srv.store.projects.get(str(o, "projectId"));
            if (p == null) throw fail("项目不存在");
            if (p.isClose != 3) throw fail("该项目不在关闭审核中");
            int type = num(o, "type");
            String remark = str(o, "remark").trim();
            if (type == 1) {
                p.isClose = 1;
                p.remark = "";
            } else if (type == 2) {
                if (remark.isEmpty()) throw fail("请输入驳回理由");
                if (srv.store.fullyHanded(p)) throw fail("该项目已全部移交，不能驳回");
                p.isClose = 2;
                p.remark = remark;
            } else {
                throw fail("审核类型错误");
            }
            p.updateDate = Store.now();
            for (String uid : p.teamUserIds)
                srv.store.notify(uid, 1, type == 1 ? "项目关闭申请已通过" : "项目关闭申请被驳回",
                        "项目【" + p.name + "】的关闭申请" + (type == 1 ? "已通过。" : "被驳回：" + remark));
            return p.id;
        });
        srv.route("GET", "apply/detail/code", r -> {
            staff(r.user, true);
            String code = r.q("code");
            if (code.isEmpty()) throw fail("请输入移交码");
            for (Store.Apply a : srv.store.applies.values())
                if (code.equals(a.transferCode)) return detail(srv.store, a, r.user);
            throw fail("移交码不存在，请核对后重新输入");
        });
        srv.route("POST", "apply/save/material", r -> {
            staff(r.user, true);
            JsonObject o = r.obj();
            Store.Apply a = get(srv.store, str(o, "id"));
            needStatus(a, r.user, 2);
            Map<String, JsonObject> given = new LinkedHashMap<String, JsonObject>();
            for (JsonElement e : Store.arr(o, "materialList")) {
                JsonObject m = Store.objAt(e);
                if (line(a, str(m, "id")) == null) throw fail("物资不属于该预约");
                if (Store.dbl(m, "count") < 0) throw fail("实际数量不能小于0");
                given.put(str(m, "id"), m);
            }
            String attach = str(o, "attach");
            AccountApi.checkImageList(attach);
            for (Map.Entry<String, JsonObject> e : given.entrySet()) {
                Store.Line l = line(a, e.getKey());
                if (e.getValue().has("count")) l.realNum = Store.dbl(e.getValue(), "count");
                l.isComplete = num(e.getValue(), "isComplete") != 0 ? 1 : 0;
            }
            a.attach = attach;
            a.remark = str(o, "remark");
            a.truckNumber = str(o, "truckNumber");
            a.stage = Store.MOVING;
            return 1;
        });
        srv.route("PUT", "apply/add/material", r -> {
            staff(r.user, true);
            JsonObject o = r.obj();
            String id = str(o, "id");
            for (Store.Apply a : srv.store.applies.values()) {
                Store.Line l = line(a, id);
                if (l == null) continue;
                String pic = str(o, "pic");
                AccountApi.checkImageList(pic);
                l.pic = pic;
                l.remark = str(o, "remark");
                return 1;
            }
            throw fail("未找到该物资，请刷新后重试");
        });
        srv.route("POST", "apply/autograph", r -> {
            staff(r.user, true);
            JsonObject o = r.obj();
            Store.Apply a = get(srv.store, str(o, "id"));
            needStatus(a, r.user, 2);
            String receive = str(o, "receiveSign"), truck = str(o, "truckSign");
            if (truck.isEmpty()) throw fail("请现场交货人签名");
            if (receive.isEmpty()) throw fail("请现场接收人签名");
            AccountApi.checkImage(receive);
            AccountApi.checkImage(truck);
            a.receiveSign = receive;
            a.truckSign = truck;
            a.userSign = "";
            a.managerSign = "";
            a.teamSigned = false;
            a.managerSigned = false;
            if (a.transferDate.isEmpty()) a.transferDate = Store.now();
            a.stage = Store.SIGNED;
            srv.store.notify(a.userId, 1, "移交待确认", "预约" + a.number + "已完成现场移交，请签字确认移交单。");
            srv.store.notifyType(2, 2, "移交待确认", "预约" + a.number + "已完成现场移交，请签字确认。");
            return new BackendServer.Reply(a.id, "签名成功");
        });
        srv.route("PUT", "apply/receive/sign", r -> {
            staff(r.user, false);
            JsonObject o = r.obj();
            Store.Apply a = get(srv.store, str(o, "id"));
            if (a.stage != Store.SIGNED) throw fail("当前状态不能签名确认");
            if (a.managerSigned) throw fail("已签名确认");
            String sign = str(o, "receiveSign");
            if (sign.isEmpty()) throw fail("请仓管员签名");
            AccountApi.checkImage(sign);
            a.managerSign = sign;
            a.managerSigned = true;
            return new BackendServer.Reply(a.id, "签名成功");
        });
        // Not reached by a screen: answers the transfer code that the booking's bar code carries.
        srv.route("POST", "apply/generator/data", r -> {
            Store.Apply a = TeamApi.visible(srv.store, r.user, str(r.obj(), "id"));
            if (a.transferCode.isEmpty()) throw fail("该预约尚未通过审核");
            return a.transferCode;
        });
        srv.route("GET", "apply/print/data", r -> {
            Store.Apply a = TeamApi.visible(srv.store, r.user, r.q("id"));
            return print(srv.store, a, null);
        });
        srv.route("GET", "apply/print/transfer/data", r -> {
            Store.Apply a = TeamApi.visible(srv.store, r.user, r.q("id"));
            String pid = r.q("projectId");
            if (!a.projectIds.contains(pid)) throw fail("该预约不含此项目");
            return print(srv.store, a, pid);
        });
        srv.route("GET", "apply/print/transfer/data2", r -> printProject(srv.store, r.user, r.q("projectId")));
        srv.route("GET", "apply/projects", r -> {
            Store.Apply a = TeamApi.visible(srv.store, r.user, r.q("id"));
            List<Object> out = new ArrayList<Object>();
            for (String pid : a.projectIds) {
                Store.Project p = srv.store.projects.get(pid);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("attach", p.attach);
                m.put("companyName", p.companyName);
                m.put("createDate", millis(p.createDate));
                m.put("desc", p.desc);
                m.put("id", p.id);
                m.put("projectName", p.name);
                m.put("region", p.region);
                m.put("scrapDate", millis(p.scrapDate));
                m.put("status", p.isClose == 1 ? 2 : 1);
                m.put("transfer", srv.store.fullyHanded(p));
                m.put("weigh", p.weigh);
                out.add(m);
            }
            return out;
        });
        // Not reached by a screen: the booking's projects as {id, projectName}.
        srv.route("GET", "apply/materials", r -> {
            Store.Apply a = TeamApi.visible(srv.store, r.user, r.q("id"));
            List<Object> out = new ArrayList<Object>();
            for (String pid : a.projectIds) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", pid);
                m.put("projectName", srv.store.projects.get(pid).name);
                out.add(m);
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- rules

    /** Manager calls take type 2; transfer calls (receiver=true) type 2 or 5. */
    static void staff(Store.User u, boolean receiver) {
        if (u.type == 2 || (receiver && u.type == 5)) return;
        throw new BackendServer.ApiError(403, "无权限进行此操作");
    }

    /** A manager sees every booking, a receiver those passed to them. */
    static boolean sees(Store.User u, Store.Apply a) {
        return u.type == 2 || (u.type == 5 && a.receiverId.equals(u.id));
    }

    static Store.Apply get(Store s, String id) {
        Store.Apply a = s.applies.get(id);
        if (a == null) throw fail("预约不存在");
        return a;
    }

    /** Tab 1: awaiting audit; tab 2: passed and not yet handed over (2 or 11). */
    static void needStatus(Store.Apply a, Store.User viewer, int tab) {
        int st = Store.status(a, viewer);
        if (Store.inTab(st, tab)) return;
        if (st == 4) throw fail("预约已逾期");
        throw fail(tab == 1 ? "该预约已审核" : "当前状态不能移交!");
    }

    static Store.Line line(Store.Apply a, String id) {
        for (Store.Line l : a.lines) if (l.id.equals(id)) return l;
        return null;
    }

    static boolean matches(Store s, Store.Apply a, String q) {
        Store.User to = s.users.get(a.receiverId);
        return a.number.contains(q) || s.projectNames(a, "、").contains(q) || a.contactName.contains(q)
                || a.contactPhone.contains(q) || a.transferCode.contains(q) || (to != null && to.name.contains(q));
    }

    static String day(Store.Apply a) {
        LocalDate d = Store.effectiveDay(a);
        return d == null ? a.bookDate : d.format(Store.DAY);
    }

    static long millis(String stamp) {
        LocalDate d = Store.parseDay(stamp);
        return d == null ? 0 : d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------- views

    static Map<String, Object> applyItem(Store s, Store.Apply a, Store.User viewer) {
        Store.Warehouse w = s.warehouses.get(a.houseId);
        Store.User to = s.users.get(a.receiverId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("bookDate", a.bookDate);
        m.put("bookTime", a.bookTime);
        m.put("changeTime", a.changeTime);
        m.put("changesDate", a.changesDate);
        m.put("createDate", a.createDate);
        m.put("houseName", w == null ? "" : w.name);
        m.put("id", a.id);
        m.put("number", a.number);
        m.put("projectNames", s.projectNames(a, "、"));
        m.put("status", Store.status(a, viewer));
        m.put("toName", to == null ? "" : to.name);
        m.put("toPhone", to == null ? "" : to.userName);
        m.put("userName", a.contactName);
        m.put("userPhone", a.contactPhone);
        m.put("transferCode", a.transferCode);
        // null without a warehouse, as in TeamApi.record
        m.put("location", w == null ? null : w.location);
        m.put("houseAddress", w == null ? "" : w.address);
        return m;
    }

    static Map<String, Object> detail(Store s, Store.Apply a, Store.User viewer) {
        Store.Warehouse w = s.warehouses.get(a.houseId);
        Store.User to = s.users.get(a.receiverId);
        List<Object> projects = new ArrayList<Object>();
        for (String pid : a.projectIds) {
            List<Object> mats = new ArrayList<Object>();
            for (Store.Line l : a.lines) {
                if (!l.projectId.equals(pid)) continue;
                Store.Material mt = s.materials.get(l.materialId);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("estateNo", mt.estateNo);
                m.put("id", l.id);
                m.put("model", mt.model);
                m.put("newNumber", l.count);
                m.put("originUnit", mt.unit);
                m.put("pic", l.pic);
                m.put("realNum", l.realNum);
                m.put("remark", l.remark);
                m.put("desc", mt.desc);
                m.put("isComplete", l.isComplete);
                m.put("isChoose", false);
                mats.add(m);
            }
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("id", pid);
            p.put("materials", mats);
            p.put("projectName", s.projects.get(pid).name);
            projects.add(p);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", a.id);
        m.put("number", a.number);
        m.put("bookDate", a.bookDate);
        m.put("bookTime", a.bookTime);
        m.put("changesDate", a.changesDate);
        m.put("createDate", a.createDate);
        m.put("desc", a.desc);
        m.put("houseId", a.houseId);
        m.put("isCrane", a.isCrane);
        m.put("projects", projects);
        m.put("rejectDesc", a.rejectDesc);
        m.put("status", Store.status(a, viewer));
        m.put("toName", to == null ? "" : to.name);
        m.put("toPhone", to == null ? "" : to.userName);
        m.put("transferCode", a.transferCode);
        m.put("transferDate", a.transferDate);
        m.put("userName", a.contactName);
        m.put("userPhone", a.contactPhone);
        m.put("wareHouseName", w == null ? "" : w.name);
        m.put("attach", a.attach);
        m.put("remark", a.remark);
        m.put("truckNumber", a.truckNumber);
        m.put("location", w == null ? "" : w.location);
        m.put("wareHouseAddress", w == null ? "" : w.address);
        return m;
    }

    static Map<String, Object> closeItem(Store s, Store.Project p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("attach", p.attach);
        m.put("closeAttach", p.closeAttach);
        m.put("closeRemark", p.closeRemark);
        m.put("closeDate", p.closeDate);
        m.put("companyName", p.companyName);
        m.put("createDate", p.createDate);
        m.put("desc", p.desc);
        m.put("id", p.id);
        m.put("isClose", p.isClose);
        m.put("isDeleted", false);
        m.put("isSatisfy", s.fullyHanded(p) ? 1 : 0);
        m.put("isTransfer", s.anyHandedOver(p) ? 1 : 0);
        m.put("projectName", p.name);
        m.put("region", String.valueOf(p.region));
        m.put("regionName", p.regionName);
        m.put("remark", p.remark);
        m.put("scrapDate", p.scrapDate);
        m.put("sort", p.sort);
        m.put("status", p.isClose == 1 ? 2 : 1);
        m.put("updateDate", p.updateDate);
        m.put("wbs", p.wbs);
        return m;
    }

    /**
     * PrintData of one booking (or of its lines of one project). Per Material line: count = booked, nowCount and realNum =
     * handed over this time, realCount = handed over in all, by every signed booking, totalCount = the material's
     * original quantity, isFull = marked complete. Signs: receiveSign/truckSign on site, transferSign the team's,
     * managerSign the manager's ("" while missing).
     */
    static Map<String, Object> print(Store s, Store.Apply a, String onlyProject) {
        Store.Warehouse w = s.warehouses.get(a.houseId);
        Store.User team = s.users.get(a.userId);
        List<Object> all = new ArrayList<Object>(), groups = new ArrayList<Object>();
        StringBuilder names = new StringBuilder();
        for (String pid : a.projectIds) {
            if (onlyProject != null && !onlyProject.equals(pid)) continue;
            Store.Project p = s.projects.get(pid);
            List<Object> xs = new ArrayList<Object>();
            for (Store.Line l : a.lines) {
                if (!l.projectId.equals(pid)) continue;
                Store.Material m = s.materials.get(l.materialId);
                xs.add(x(m, l.count, l.realNum, s.handedTotal(m.id), l.isComplete == 1, l.remark));
            }
            all.addAll(xs);
            groups.add(y(p, xs));
            if (names.length() > 0) names.append("、");
            names.append(p.name);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("dateTime", a.transferDate.isEmpty() ? day(a) : a.transferDate);
        d.put("groupName", team == null ? "" : team.companyName);
        d.put("list", all);
        d.put("projectList", groups);
        d.put("projectName", names.toString());
        d.put("receiveSign", a.receiveSign);
        d.put("transferAddress", !a.userAddress.isEmpty() ? a.userAddress : w == null ? "" : w.address);
        d.put("transferDate", a.transferDate);
        d.put("transferSign", a.userSign);
        d.put("truckNumber", a.truckNumber);
        d.put("truckSign", a.truckSign);
        d.put("managerSign", a.managerSign);
        d.put("unitName", w == null ? "" : w.name);
        return d;
    }

    /** PrintData of a whole project: its materials summed over its signed bookings; dates and signs of the latest. */
    static Map<String, Object> printProject(Store s, Store.User viewer, String projectId) {
        Store.Project p = s.projects.get(projectId);
        if (p == null || (Store.isTeam(viewer) && !p.teamUserIds.contains(viewer.id))) throw fail("项目不存在");
        Store.Apply latest = null;
        for (Store.Apply a : TeamApi.newestFirst(s))
            if (Store.handedOver(a) && a.projectIds.contains(p.id)) {
                if (latest == null || a.transferDate.compareTo(latest.transferDate) > 0) latest = a;
            }
        List<Object> xs = new ArrayList<Object>();
        for (Store.Material m : p.materials) {
            double booked = 0, handed = 0;
            StringBuilder remarks = new StringBuilder();
            for (Store.Apply a : s.applies.values()) {
                if (!Store.handedOver(a)) continue;
                for (Store.Line l : a.lines) {
                    if (!l.materialId.equals(m.id)) continue;
                    booked += l.count;
                    handed += l.realNum;
                    if (!l.remark.isEmpty()) remarks.append(remarks.length() > 0 ? "；" : "").append(l.remark);
                }
            }
            xs.add(x(m, booked, handed, handed, handed + 1e-9 >= m.originNumber, remarks.toString()));
        }
        List<Object> groups = new ArrayList<Object>();
        groups.add(y(p, xs));
        Store.Warehouse w = latest == null ? null : s.warehouses.get(latest.houseId);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        String date = latest == null ? "" : latest.transferDate;
        d.put("dateTime", !date.isEmpty() ? date : !p.closeDate.isEmpty() ? p.closeDate : Store.now());
        d.put("groupName", p.companyName);
        d.put("list", xs);
        d.put("projectList", groups);
        d.put("projectName", p.name);
        d.put("receiveSign", latest == null ? "" : latest.receiveSign);
        d.put("transferAddress", latest == null ? "" : !latest.userAddress.isEmpty() ? latest.userAddress
                : w == null ? "" : w.address);
        d.put("transferDate", date);
        d.put("transferSign", latest == null ? "" : latest.userSign);
        d.put("truckNumber", latest == null ? "" : latest.truckNumber);
        d.put("truckSign", latest == null ? "" : latest.truckSign);
        d.put("managerSign", latest == null ? "" : latest.managerSign);
        d.put("unitName", w == null ? "" : w.name);
        return d;
    }

    private static Map<String, Object> x(Store.Material m, double booked, double now, double total, boolean full,
                                         String remark) {
        Map<String, Object> x = new LinkedHashMap<String, Object>();
        x.put("count", fmt(booked));
        x.put("desc", m.desc);
        x.put("estateNo", m.estateNo);
        x.put("isFull", full);
        x.put("materialNo", m.materialNo);
        x.put("model", m.model);
        x.put("nowCount", fmt(now));
        x.put("realCount", fmt(total));
        x.put("realNum", fmt(now));
        x.put("remark", remark);
        x.put("objectId", m.id);
        x.put("totalCount", fmt(m.originNumber));
        x.put("unit", m.unit);
        return x;
    }

    private static Map<String, Object> y(Store.Project p, List<Object> xs) {
        Map<String, Object> y = new LinkedHashMap<String, Object>();
        y.put("projectId", p.id);
        y.put("projectName", p.name);
        y.put("list", xs);
        return y;
    }
}
