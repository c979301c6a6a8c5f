// Stand-in for the app's REST back end (part of the stand-in server in stubs/, not the real service):
// accounts (login, token, verification codes, password, WeChat binding, avatar and signature), uploads, notices.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.Store.str;

/**
 * Registers the account, upload and notice handlers on a BackendServer, all reading and changing
 * its shared Store. Password login and WeChat (openId) login issue tokens. Verification codes are
 * printed to standard output rather than sent, and checkCode removes a code once it matches or has
 * expired. Handlers refuse a call by throwing fail(...), which the server turns into a code 500
 * reply carrying that message.
 */
final class AccountApi {
    private AccountApi() {
    }

    static boolean validMobile(String s) {
        return s.matches("1\\d{10}");
    }

    /** The password rule: 6 to 16 letters and digits, with at least one of each. */
    static boolean validPassword(String s) {
        return s.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}");
    }

    static void register(final BackendServer srv) {
        srv.open("POST", "user/login", r -> {
            JsonObject o = r.obj();
            String phone = str(o, "userName").trim(), pwd = str(o, "password");
            if (phone.isEmpty() || pwd.isEmpty()) throw fail("请输入手机号和密码");
            Store.User u = byPhone(srv.store, phone);
            if (u == null || !u.password.equals(pwd)) throw fail("用户名或密码错误");
            return srv.issueToken(u);
        });
        srv.open("GET", "user/auth/login", r -> {
            String openId = r.q("openId");
            if (openId.isEmpty()) throw fail("缺少 openId");
            for (Store.User u : srv.store.users.values())
                if (openId.equals(u.openId)) return srv.issueToken(u);
            throw fail("该微信尚未绑定账号，请先绑定手机号");
        });
        srv.route("GET", "user/logout", r -> {
            srv.store.sessions.remove(r.token);
            return true;
        });
        srv.route("GET", "user/info", r -> {
            Store.User u = r.user;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("avatar", u.avatar);
            m.put("companyId", u.companyId);
            m.put("groupId", u.groupId);
            m.put("id", u.id);
            m.put("messageCount", srv.store.unread(u.id));
            m.put("name", u.name);
            m.put("type", u.type);
            m.put("userName", u.userName);
            m.put("sign", u.sign);
            return m;
        });
        srv.open("GET", "user/verify/code", r -> {
            String phone = r.q("mobile");
            int type = r.qInt("type", 0);
            if (!validMobile(phone)) throw fail("手机号格式错误!");
            if (type != 1 && type != 2) throw fail("验证码类型错误");
            if (byPhone(srv.store, phone) == null) throw fail("该手机号未注册");
            Store.Code c = new Store.Code();
            c.code = String.format(Locale.ROOT, "%06d", srv.store.random.nextInt(1000000));
            c.expiresAt = System.currentTimeMillis() + Store.CODE_LIFE_MS;
            srv.store.codes.put(phone, c);
            srv.store.lastCodes.put(phone, c.code);
            System.out.println("[SMS] to " + phone + ": code " + c.code + (type == 1 ? " (绑定)" : " (修改密码)"));
            return new BackendServer.Reply(phone, "验证码已发送，5分钟内有效");
        });
        srv.open("POST", "user/forget/password", r -> {
            JsonObject o = r.obj();
            String phone = str(o, "phone").trim(), pwd = str(o, "password").trim();
            Store.User u = byPhone(srv.store, phone);
            if (u == null) throw fail("该手机号未注册");
            if (!validPassword(pwd)) throw fail("密码须为6-16位字母和数字组合");
            checkCode(srv.store, phone, str(o, "verifyCode").trim());
            u.password = pwd;
            return new BackendServer.Reply(1, "密码修改成功");
        });
        srv.open("POST", "user/relation", r -> {
            JsonObject o = r.obj();
            String phone = str(o, "userName").trim(), openId = str(o, "openId").trim();
            Store.User u = byPhone(srv.store, phone);
            if (u == null) throw fail("该手机号未注册");
            if (openId.isEmpty()) throw fail("缺少 openId");
            checkCode(srv.store, phone, str(o, "code").trim());
            for (Store.User other : srv.store.users.values()) if (openId.equals(other.openId)) other.openId = "";
            u.openId = openId;
            return new BackendServer.Reply(u.id, "绑定成功");
        });
        srv.route("POST", "user/editSculpture", r -> {
            JsonObject o = r.obj();
            if (!str(o, "id").equals(r.user.id)) throw fail("只能修改自己的资料");
            String avatar = str(o, "avatar"), sign = str(o, "sign");
            checkImage(avatar);
            checkImage(sign);
            r.user.avatar = avatar;
            r.user.sign = sign;
            return new BackendServer.Reply("", "保存成功");
        });
        srv.route("POST", "fileUpload/image", r -> {
            for (BackendServer.Part p : r.parts())
                if ("file".equals(p.name) && p.fileName != null) return keep(srv.store, p);
            throw fail("请选择要上传的文件");
        });
        srv.route("POST", "fileUpload/attaches", r -> {
            List<Object> out = new ArrayList<Object>();
            for (BackendServer.Part p : r.parts())
                if ("files".equals(p.name) && p.fileName != null) out.add(keep(srv.store, p));
            if (out.isEmpty()) throw fail("请选择要上传的文件");
            return out;
        });
        srv.route("GET", "notice/list", r -> {
            int count = Math.max(1, r.qInt("count", 20)), page = Math.max(1, r.qInt("page", 1));
            List<Store.Notice> mine = new ArrayList<Store.Notice>();
            for (Store.Notice n : srv.store.notices.values()) if (n.target.equals(r.user.id)) mine.add(n);
            java.util.Collections.sort(mine, (a, b) -> {
                int c = b.createDate.compareTo(a.createDate);
                return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            });
            List<Object> list = new ArrayList<Object>();
            for (int i = (page - 1) * count; i < mine.size() && i < page * count; i++) list.add(notice(mine.get(i)));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("list", list);
            m.put("total", mine.size());
            return m;
        });
        srv.route("GET", "notice/detail", r -> {
            Store.Notice n = srv.store.notices.get(r.q("id"));
            if (n == null || !n.target.equals(r.user.id)) throw fail("消息不存在");
            if (n.isRead == 0) {
                n.isRead = 1;
                n.updateDate = Store.now();
            }
            return notice(n);
        });
    }

    static Store.User byPhone(Store s, String phone) {
        for (Store.User u : s.users.values()) if (u.userName.equals(phone)) return u;
        return null;
    }

    /** Checks the phone's last code; a matched code is used up. */
    static void checkCode(Store s, String phone, String code) {
        Store.Code c = s.codes.get(phone);
        if (c == null) throw fail("请先获取验证码");
        if (c.expiresAt < System.currentTimeMillis()) {
            s.codes.remove(phone);
            throw fail("验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) throw fail("验证码错误");
        s.codes.remove(phone);
    }

    /** An image field holds "" or one {group,id,name,uri} as JSON text. */
    static void checkImage(String s) {
        if (s.isEmpty()) return;
        try {
            JsonElement e = new JsonParser().parse(s);
            if (e.isJsonObject() && !str(e.getAsJsonObject(), "uri").isEmpty()) return;
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw fail("图片数据格式错误");
    }

    /** An image-list field holds "" or a JSON array of {group,id,name,uri}. */
    static void checkImageList(String s) {
        if (s.isEmpty()) return;
        try {
            JsonElement e = new JsonParser().parse(s);
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (!x.isJsonObject() || str(x.getAsJsonObject(), "uri").isEmpty()) throw fail("图片数据格式错误");
                }
                return;
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw fail("图片数据格式错误");
    }

    private static Map<String, Object> keep(Store s, BackendServer.Part p) {
        if (p.bytes.length == 0) throw fail("上传的文件为空");
        return s.imageBean(s.addFile(p.fileName, p.bytes, p.contentType));
    }

    static Map<String, Object> notice(Store.Notice n) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", n.id);
        m.put("title", n.title);
        m.put("content", n.content);
        m.put("type", n.type);
        m.put("target", n.target);
        m.put("isRead", n.isRead);
        m.put("createDate", n.createDate);
        m.put("updateDate", n.updateDate);
        return m;
    }
}
