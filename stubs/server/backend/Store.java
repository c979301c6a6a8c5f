// Stand-in for the app's REST back end (part of the stand-in server in stubs/, not the real service):
// the in-memory state, loaded from the seed file, and the rules shared by the calls.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Stored stages of a booking: PENDING awaits the manager's audit; PASSED has a warehouse, receiver and transfer
     * code; MOVING (11) is a passed booking whose handover began (construction/updateTransfer or apply/save/material);
     * REJECTED; SIGNED passed the on-site signatures (apply/autograph) and awaits the team's and the manager's
     * confirmations. 4, 5, 6 and 7 are never stored: they are derived when read (see status).
     */
    static final int PENDING = 1, PASSED = 2, REJECTED = 3, MOVING = 11, SIGNED = 8;
    /** Bookings one time slot takes on one date (construction/pre answers 3 beyond it). */
    static final int SLOT_CAPACITY = 5;
    static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;
    static final long CODE_LIFE_MS = 5L * 60 * 1000;

    static final class User {
        String id, userName, password, name, companyId = "", companyName = "", groupId = "", openId = "";
        String avatar = "", sign = "", createDate = "", idCard = "", uuid = "";
        int type, sort;
    }

    static final class Warehouse {
        String id, name, address = "", location = "", houseRegion = "", createDate = "";
        int houseProvice, houseCity, sort;
    }

    static final class Slot {
        String id, value;
    }

    static final class Holiday {
        String id, date;
    }

    static final class Material {
        String id, projectId, desc, model = "", unit = "", estateNo = "", materialNo = "", batch = "", management = "", createDate = "";
        double originNumber;
    }

    static final class Project {
        String id, name, companyName = "", createDate = "", scrapDate = "", regionName = "", desc = "", wbs = "";
        String attach = "", closeAttach = "", closeRemark = "", remark = "", closeDate = "", updateDate = "";
        long region;
        int isClose, sort;
        boolean weigh;
        List<String> teamUserIds = new ArrayList<String>();
        List<String[]> contacts = new ArrayList<String[]>();
        List<Material> materials = new ArrayList<Material>();
    }

    /** One material of one booking: count is what was booked, realNum what is (or will be) handed over. */
    static final class Line {
        String id, materialId, projectId, pic = "", remark = "", createDate = "";
        double count, realNum;
        int isComplete;
    }

    static final class Apply {
        String id, number, userId, contactName = "", contactPhone = "", bookDate, bookTime, changesDate = "", changeTime = "";
        String createDate = "", desc = "", rejectDesc = "", houseId = "", receiverId = "", transferCode = "", transferDate = "";
        String userAddress = "", attach = "", remark = "", truckNumber = "";
        String receiveSign = "", truckSign = "", userSign = "", managerSign = "";
        int isCrane, stage = PENDING;
        boolean teamSigned, managerSigned;
        List<String> projectIds = new ArrayList<String>();
        List<Line> lines = new ArrayList<Line>();
    }

    static final class Notice {
        String id, target, title, content, createDate, updateDate;
        int type, isRead;
    }

    static final class FileItem {
        String id, name, ext, contentType;
        byte[] bytes;
    }

    static final class Code {
        String code;
        long expiresAt;
    }

    static final class Session {
        String userId;
        long expiresAt;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Warehouse> warehouses = new LinkedHashMap<String, Warehouse>();
    final List<Slot> slots = new ArrayList<Slot>();
    final List<Holiday> holidays = new ArrayList<Holiday>();
    final Map<String, Project> projects = new LinkedHashMap<String, Project>();
    final Map<String, Material> materials = new LinkedHashMap<String, Material>();
    final Map<String, Apply> applies = new LinkedHashMap<String, Apply>();
    final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
    final Map<String, FileItem> files = new LinkedHashMap<String, FileItem>();
    final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    /** Live codes per phone (used up when matched) and the last code made per phone (kept for the tests). */
    final Map<String, Code> codes = new LinkedHashMap<String, Code>();
    final Map<String, String> lastCodes = new LinkedHashMap<String, String>();
    final SecureRandom random = new SecureRandom();
    private long nextId = 10000;
    private final String fileBase;

    /** fileBase: absolute address that served files get, ending in "/". */
    Store(String fileBase) {
        this.fileBase = fileBase;
    }

    // ---------------------------------------------------------------- time and ids

    static LocalDate today() {
        return LocalDate.now();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static LocalDate parseDay(String s) {
        if (s == null || s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    private void seenId(String id) {
        try {
            long v = Long.parseLong(id);
            if (v >= nextId) nextId = v + 1;
        } catch (NumberFormatException e) {
            throw new IllegalStateException("seed ids must be numeric: " + id);
        }
    }

    String newTransferCode() {
        while (true) {
            String code = String.valueOf(10000000 + random.nextInt(90000000));
            boolean used = false;
            for (Apply a : applies.values()) if (code.equals(a.transferCode)) used = true;
            if (!used) return code;
        }
    }

    // ---------------------------------------------------------------- rules shared by the calls

    static LocalDate effectiveDay(Apply a) {
        LocalDate changed = parseDay(a.changesDate);
        return changed != null ? changed : parseDay(a.bookDate);
    }

    static String effectiveSlot(Apply a) {
        return a.changesDate.isEmpty() || a.changeTime.isEmpty() ? a.bookTime : a.changeTime;
    }

    static boolean isTeam(User u) {
        return u != null && (u.type == 1 || u.type == 3);
    }

    /** Overdue: the (changed) date is before today while the booking waits for its handover. */
    static boolean overdue(Apply a) {
        if (a.stage != PENDING && a.stage != PASSED && a.stage != MOVING) return false;
        LocalDate d = effectiveDay(a);
        return d != null && d.isBefore(today());
    }

    /**
     * The status a viewer reads: 1, 2, 11 and 3 as stored; 4 when overdue; after the on-site signatures the team
     * reads 6 until it signs and the manager side 7 until the manager signs; 5 once that viewer's side has signed.
     */
    static int status(Apply a, User viewer) {
        if (overdue(a)) return 4;
        if (a.stage != SIGNED) return a.stage;
        if (a.teamSigned && a.managerSigned) return 5;
        if (isTeam(viewer)) return a.teamSigned ? 5 : 6;
        return a.managerSigned ? 5 : 7;
    }

    /** Does status-tab value `tab` (2 also covers 11) take a booking that reads `st`? */
    static boolean inTab(int st, int tab) {
        return st == tab || (tab == 2 && st == 11);
    }

    /** Handed over: the booking passed its on-site signatures. */
    static boolean handedOver(Apply a) {
        return a.stage == SIGNED;
    }

    /** Holds materials: waiting for its handover and not overdue. */
    static boolean holding(Apply a) {
        return (a.stage == PENDING || a.stage == PASSED || a.stage == MOVING) && !overdue(a);
    }

    double handedTotal(String materialId) {
        double sum = 0;
        for (Apply a : applies.values())
            if (handedOver(a)) for (Line l : a.lines) if (l.materialId.equals(materialId)) sum += l.realNum;
        return sum;
    }

    double reserved(String materialId, String exceptApplyId) {
        double sum = 0;
        for (Apply a : applies.values())
            if (holding(a) && !a.id.equals(exceptApplyId))
                for (Line l : a.lines) if (l.materialId.equals(materialId)) sum += l.realNum;
        return sum;
    }

    /** Most that may still be booked of a material. */
    double available(Material m, String exceptApplyId) {
        return Math.max(0, round2(m.originNumber - handedTotal(m.id) - reserved(m.id, exceptApplyId)));
    }

    boolean fullyHanded(Project p) {
        if (p.materials.isEmpty()) return false;
        for (Material m : p.materials) if (handedTotal(m.id) + 1e-9 < m.originNumber) return false;
        return true;
    }

    /** Average share handed over of the project's materials, in percent, two decimals. */
    double percent(Project p) {
        if (p.materials.isEmpty()) return 0;
        double sum = 0;
        for (Material m : p.materials)
            sum += m.originNumber <= 0 ? 1 : Math.min(1, handedTotal(m.id) / m.originNumber);
        return round2(sum * 100 / p.materials.size());
    }

    boolean anyHandedOver(Project p) {
        for (Apply a : applies.values()) if (handedOver(a) && a.projectIds.contains(p.id)) return true;
        return false;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    Slot slotByValue(String value) {
        for (Slot s : slots) if (s.value.equals(value)) return s;
        return null;
    }

    static LocalTime slotStart(Slot s) {
        try {
            return LocalTime.parse(s.value.split("-")[0].trim());
        } catch (RuntimeException e) {
            return LocalTime.MIDNIGHT;
        }
    }

    boolean isHoliday(LocalDate d) {
        String key = d.format(DAY);
        for (Holiday h : holidays) if (h.date.equals(key)) return true;
        return false;
    }

    /** Bookings (not rejected, not overdue) that take `slot` on `day`, leaving out exceptApplyId. */
    int slotLoad(LocalDate day, String slot, String exceptApplyId) {
        int n = 0;
        for (Apply a : applies.values()) {
            if (a.stage == REJECTED || overdue(a) || a.id.equals(exceptApplyId)) continue;
            if (day.equals(effectiveDay(a)) && slot.equals(effectiveSlot(a))) n++;
        }
        return n;
    }

    /**
     * The date check of construction/pre (also applied when a booking is made or moved):
     * 0 allowed; 1 the date is before today; 2 it is today and the slot has begun; 3 the slot holds SLOT_CAPACITY
     * bookings already; 4 the date is a holiday. -1: the date or slot is not valid.
     */
    int dateCheck(String date, String slotValue, String exceptApplyId) {
        LocalDate day = parseDay(date);
        Slot slot = slotByValue(slotValue == null ? "" : slotValue.trim());
        if (day == null || slot == null) return -1;
        LocalDate today = today();
        if (day.isBefore(today)) return 1;
        if (day.equals(today) && !LocalTime.now().isBefore(slotStart(slot))) return 2;
        if (isHoliday(day)) return 4;
        if (slotLoad(day, slot.value, exceptApplyId) >= SLOT_CAPACITY) return 3;
        return 0;
    }

    static String dateCheckMessage(int result) {
        switch (result) {
            case -1: return "日期或时间段无效";
            case 1: case 2: return "当前时间已过，不可选择当前时间！";
            case 3: return "当前时间已不可再被预约，请另选时间！";
            default: return "节假日不可预约，请另选时间！";
        }
    }

    int unread(String userId) {
        int n = 0;
        for (Notice x : notices.values()) if (x.target.equals(userId) && x.isRead == 0) n++;
        return n;
    }

    void notify(String userId, int type, String title, String content) {
        Notice n = new Notice();
        n.id = newId();
        n.target = userId;
        n.type = type;
        n.title = title;
        n.content = content;
        n.createDate = now();
        n.updateDate = n.createDate;
        notices.put(n.id, n);
    }

    void notifyType(int userType, int type, String title, String content) {
        for (User u : new ArrayList<User>(users.values())) if (u.type == userType) notify(u.id, type, title, content);
    }

    String projectNames(Apply a, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String pid : a.projectIds) {
            Project p = projects.get(pid);
            if (p == null) continue;
            if (sb.length() > 0) sb.append(sep);
            sb.append(p.name);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- files

    FileItem addFile(String name, byte[] bytes, String contentType) {
        FileItem f = new FileItem();
        f.id = newId();
        String ext = "";
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) ext = name.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (ext.isEmpty()) ext = contentType != null && contentType.contains("png") ? "png" : "jpg";
        f.ext = ext;
        f.name = name == null || name.isEmpty() ? f.id + "." + ext : name;
        f.contentType = typeOf(ext);
        f.bytes = bytes;
        files.put(f.id, f);
        return f;
    }

    static String typeOf(String ext) {
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("gif")) return "image/gif";
        if (ext.equals("webp")) return "image/webp";
        if (ext.equals("bmp")) return "image/bmp";
        if (ext.equals("pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    String uri(FileItem f) {
        return fileBase + "static/img/" + f.id + "." + f.ext;
    }

    Map<String, Object> imageBean(FileItem f) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("group", "img");
        m.put("id", f.id);
        m.put("name", f.name);
        m.put("uri", uri(f));
        return m;
    }

    /** The served file that a stored name "<id>.<ext>" names, or null. */
    FileItem fileByName(String name) {
        int dot = name.indexOf('.');
        FileItem f = files.get(dot < 0 ? name : name.substring(0, dot));
        if (f == null || (dot >= 0 && !name.substring(dot + 1).equalsIgnoreCase(f.ext))) return null;
        return f;
    }

    // ---------------------------------------------------------------- seed

    void load(String seedPath) {
        JsonObject seed;
        try {
            InputStream in = new FileInputStream(new File(seedPath));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                seed = new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in seed " + new File(seedPath).getAbsolutePath()
                    + " (system property backend.seed): " + e, e);
        }
        LocalDate today = today();
        for (JsonElement e : arr(seed, "files")) {
            JsonObject o = e.getAsJsonObject();
            FileItem f = new FileItem();
            f.id = str(o, "id");
            seenId(f.id);
            f.ext = "png";
            f.name = str(o, "name");
            f.contentType = "image/png";
            f.bytes = drawPng(str(o, "color"), str(o, "kind"));
            files.put(f.id, f);
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            seenId(u.id);
            u.userName = str(o, "userName");
            u.password = str(o, "password");
            u.name = str(o, "name");
            u.type = num(o, "type");
            u.companyId = str(o, "companyId");
            u.companyName = str(o, "companyName");
            u.groupId = str(o, "groupId");
            u.openId = str(o, "openId");
            u.idCard = str(o, "idCard");
            u.sort = num(o, "sort");
            u.uuid = "u-" + u.id;
            u.avatar = imageJson(str(o, "avatar"));
            u.sign = imageJson(str(o, "sign"));
            u.createDate = stamp(today, o, "createDay", "08:30:00");
            users.put(u.id, u);
        }
        for (JsonElement e : arr(seed, "warehouses")) {
            JsonObject o = e.getAsJsonObject();
            Warehouse w = new Warehouse();
            w.id = str(o, "id");
            seenId(w.id);
            w.name = str(o, "name");
            w.address = str(o, "address");
            w.location = str(o, "location");
            w.houseProvice = num(o, "houseProvice");
            w.houseCity = num(o, "houseCity");
            w.houseRegion = str(o, "houseRegion");
            w.sort = num(o, "sort");
            w.createDate = stamp(today, o, "createDay", "09:00:00");
            warehouses.put(w.id, w);
        }
        for (JsonElement e : arr(seed, "timeSlots")) {
            Slot s = new Slot();
            s.id = str(e.getAsJsonObject(), "id");
            seenId(s.id);
            s.value = str(e.getAsJsonObject(), "value");
            slots.add(s);
        }
        for (JsonElement e : arr(seed, "holidays")) {
            Holiday h = new Holiday();
            h.id = str(e.getAsJsonObject(), "id");
            seenId(h.id);
            h.date = today.plusDays(num(e.getAsJsonObject(), "day")).format(DAY);
            holidays.add(h);
        }
        for (JsonElement e : arr(seed, "projects")) {
            JsonObject o = e.getAsJsonObject();
            Project p = new Project();
            p.id = str(o, "id");
            seenId(p.id);
            p.name = str(o, "projectName");
            p.companyName = str(o, "companyName");
            p.createDate = stamp(today, o, "createDay", "10:00:00");
            p.updateDate = p.createDate;
            p.scrapDate = o.has("scrapDay") ? today.plusDays(num(o, "scrapDay")).format(DAY) : "";
            p.region = o.has("region") ? o.get("region").getAsLong() : 0;
            p.regionName = str(o, "regionName");
            p.desc = str(o, "desc");
            p.wbs = str(o, "wbs");
            p.weigh = o.has("weigh") && o.get("weigh").getAsBoolean();
            p.isClose = num(o, "isClose");
            p.closeRemark = str(o, "closeRemark");
            p.remark = str(o, "remark");
            p.closeDate = o.has("closeDay") ? stamp(today, o, "closeDay", "15:00:00") : "";
            p.attach = imageListJson(arr(o, "attach"));
            p.closeAttach = imageListJson(arr(o, "closeAttach"));
            p.sort = num(o, "sort");
            for (JsonElement t : arr(o, "teamUserIds")) p.teamUserIds.add(t.getAsString());
            for (JsonElement c : arr(o, "contacts"))
                p.contacts.add(new String[]{str(c.getAsJsonObject(), "name"), str(c.getAsJsonObject(), "phone")});
            for (JsonElement me : arr(o, "materials")) {
                JsonObject mo = me.getAsJsonObject();
                Material m = new Material();
                m.id = str(mo, "id");
                seenId(m.id);
                m.projectId = p.id;
                m.desc = str(mo, "desc");
                m.model = str(mo, "model");
                m.unit = str(mo, "unit");
                m.estateNo = str(mo, "estateNo");
                m.materialNo = str(mo, "materialNo");
                m.batch = str(mo, "batch");
                m.management = str(mo, "management");
                m.originNumber = mo.get("originNumber").getAsDouble();
                m.createDate = p.createDate;
                p.materials.add(m);
                materials.put(m.id, m);
            }
            projects.put(p.id, p);
        }
        for (JsonElement e : arr(seed, "applications")) {
            JsonObject o = e.getAsJsonObject();
            Apply a = new Apply();
            a.id = str(o, "id");
            seenId(a.id);
            a.userId = str(o, "userId");
            a.contactName = str(o, "contactName");
            a.contactPhone = str(o, "contactPhone");
            a.bookDate = today.plusDays(num(o, "bookDay")).format(DAY);
            a.bookTime = str(o, "bookTime");
            if (o.has("changeDay")) {
                a.changesDate = today.plusDays(num(o, "changeDay")).format(DAY);
                a.changeTime = str(o, "changeTime");
            }
            a.createDate = stamp(today, o, "createDay", "09:15:00");
            a.number = "YJ" + a.createDate.substring(0, 10).replace("-", "") + a.id;
            a.desc = str(o, "desc");
            a.isCrane = num(o, "isCrane");
            a.stage = stageOf(str(o, "stage"));
            a.rejectDesc = str(o, "rejectDesc");
            a.houseId = str(o, "houseId");
            a.receiverId = str(o, "receiverId");
            a.transferCode = str(o, "transferCode");
            a.transferDate = o.has("transferDay") ? stamp(today, o, "transferDay", "10:30:00") : "";
            a.userAddress = str(o, "userAddress");
            a.attach = imageListJson(arr(o, "attach"));
            a.remark = str(o, "remark");
            a.truckNumber = str(o, "truckNumber");
            a.receiveSign = imageJson(str(o, "receiveSign"));
            a.truckSign = imageJson(str(o, "truckSign"));
            a.userSign = imageJson(str(o, "userSign"));
            a.managerSign = imageJson(str(o, "managerSign"));
            a.teamSigned = !a.userSign.isEmpty();
            a.managerSigned = !a.managerSign.isEmpty();
            for (JsonElement le : arr(o, "lines")) {
                JsonObject lo = le.getAsJsonObject();
                Line l = new Line();
                l.id = str(lo, "id");
                seenId(l.id);
                l.materialId = str(lo, "materialId");
                Material m = materials.get(l.materialId);
                if (m == null) throw new IllegalStateException("seed line " + l.id + ": unknown material " + l.materialId);
                l.projectId = m.projectId;
                l.count = lo.get("count").getAsDouble();
                l.realNum = lo.has("realNum") ? lo.get("realNum").getAsDouble() : l.count;
                l.isComplete = num(lo, "isComplete");
                l.pic = imageListJson(arr(lo, "pic"));
                l.remark = str(lo, "remark");
                l.createDate = a.createDate;
                a.lines.add(l);
                if (!a.projectIds.contains(l.projectId)) a.projectIds.add(l.projectId);
            }
            applies.put(a.id, a);
        }
        for (JsonElement e : arr(seed, "notices")) {
            JsonObject o = e.getAsJsonObject();
            Notice n = new Notice();
            n.id = str(o, "id");
            seenId(n.id);
            n.target = str(o, "target");
            n.type = num(o, "type");
            n.title = str(o, "title");
            n.content = str(o, "content");
            n.isRead = num(o, "isRead");
            n.createDate = stamp(today, o, "day", str(o, "time").isEmpty() ? "09:00:00" : str(o, "time"));
            n.updateDate = n.createDate;
            notices.put(n.id, n);
        }
    }

    private static int stageOf(String s) {
        if (s.equals("pending")) return PENDING;
        if (s.equals("passed")) return PASSED;
        if (s.equals("moving")) return MOVING;
        if (s.equals("rejected")) return REJECTED;
        if (s.equals("signed")) return SIGNED;
        throw new IllegalStateException("seed: unknown stage " + s);
    }

    private static String stamp(LocalDate today, JsonObject o, String dayKey, String time) {
        return today.plusDays(num(o, dayKey)).format(DAY) + " " + time;
    }

    private String imageJson(String fileId) {
        if (fileId.isEmpty()) return "";
        FileItem f = files.get(fileId);
        if (f == null) throw new IllegalStateException("seed: unknown file " + fileId);
        return GSON.toJson(imageBean(f));
    }

    private String imageListJson(JsonArray ids) {
        if (ids.size() == 0) return "";
        List<Object> list = new ArrayList<Object>();
        for (JsonElement id : ids) {
            FileItem f = files.get(id.getAsString());
            if (f == null) throw new IllegalStateException("seed: unknown file " + id);
            list.add(imageBean(f));
        }
        return GSON.toJson(list);
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    /** A text field ("" when missing or null); a value of another kind is a 400 reply. */
    static String str(JsonObject o, String k) {
        if (!o.has(k) || o.get(k).isJsonNull()) return "";
        if (!o.get(k).isJsonPrimitive()) throw new BackendServer.ApiError(400, "参数格式错误: " + k);
        return o.get(k).getAsString();
    }

    static int num(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        if (!o.has(k) || o.get(k).isJsonNull()) return 0;
        try {
            return o.get(k).getAsDouble();
        } catch (RuntimeException e) {
            throw new BackendServer.ApiError(400, "参数格式错误: " + k);
        }
    }

    /** The object at index i of a request array (400 reply when it is not one). */
    static JsonObject objAt(JsonElement e) {
        if (!e.isJsonObject()) throw new BackendServer.ApiError(400, "请求数据格式错误");
        return e.getAsJsonObject();
    }

    /** A small PNG (no AWT): a tinted card with a wavy pen stroke, so seeded pictures are real images. */
    static byte[] drawPng(String color, String kind) {
        int w = 160, h = 90;
        int rgb = color.startsWith("#") && color.length() == 7 ? Integer.parseInt(color.substring(1), 16) : 0x3366cc;
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        boolean sign = "sign".equals(kind);
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int wave = (int) (h / 2 + Math.sin(x / 12.0) * h / 5);
                boolean pen = Math.abs(y - wave) <= 1 && x > 15 && x < w - 15;
                boolean border = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                int pr, pg, pb;
                if (pen) { pr = sign ? 20 : r; pg = sign ? 20 : g; pb = sign ? 20 : b; }
                else if (border) { pr = r; pg = g; pb = b; }
                else if (sign) { pr = 255; pg = 255; pb = 255; }
                else { pr = 255 - (255 - r) / 4; pg = 255 - (255 - g) / 4; pb = 255 - (255 - b) / 4; }
                raw[i++] = (byte) pr;
                raw[i++] = (byte) pg;
                raw[i++] = (byte) pb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write((v >>> 16) & 255);
        out.write((v >>> 8) & 255);
        out.write(v & 255);
    }
}
