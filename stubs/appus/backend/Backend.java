// Stand-in for the app's backend (not reachable here): the in-memory state and one handler per RequestService endpoint.
package appus.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Backend {
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }
    record Reply(String msg, Object data) {}
    record Blob(String type, byte[] data) {}
    record Area(long id, long pid, int level, String name, String tel) {}
    record Code(String code, long sent) {}
    record Grant(String kind, String subject, String code, long expires) {}
    interface Handler { Object handle(Call c); }
    record Route(boolean auth, Handler handler) {}

    /** One API call: its JSON body, the caller (auth routes), and the base URL / host the app addressed. */
    static final class Call {
        final JsonObject body; final String base, host; Customer me;
        Call(JsonObject body, String base, String host) { this.body = body; this.base = base; this.host = host; }
        String s(String... keys) {
            for (String k : keys) {
                JsonElement e = body.get(k);
                if (e != null && !e.isJsonNull()) return e.getAsString().trim();
            }
            return "";
        }
        long l(String key) {
            String v = s(key);
            try { return v.isEmpty() ? 0 : Long.parseLong(v); } catch (NumberFormatException e) { throw new Fail(10005, "Invalid " + key); }
        }
        int i(String key) { return (int) l(key); }
    }

    static final class Customer {
        final long id; final String no; String email = "", mobile = "", telCode = "", pwd, sipPwd, avatar = "";
        long country, province, city; int emailCert, mobileCert, privacy;
        final Map<String, String> p = new HashMap<>(); // fullName, companyName, address, postalCode, businessEmail, homePage, brief, bookmark
        final Set<Long> contacts = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        final List<Msg> msgs = new ArrayList<>(); // newest first
        Customer(long id, String no) { this.id = id; this.no = no; }
        String p(String key) { return p.getOrDefault(key, ""); }
    }
    static final class Msg {
        final String title, text; final long time = System.currentTimeMillis(); boolean read;
        Msg(String title, String text) { this.title = title; this.text = text; }
    }

    private static final String PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9a-zA-Z~!@#^*_\\-\\[\\],\\{\\}:?&$%]{8,20}$";
    private static final long CODE_LIFE = 10 * 60_000, RESEND = 60_000;
    private final SecureRandom rnd = new SecureRandom();
    final Map<String, Route> routes = new HashMap<>();
    final List<String> outbox = new ArrayList<>();
    final Map<String, String> lastSent = new HashMap<>();
    final Map<String, Blob> files = new HashMap<>();
    final Map<Long, String> captchas = new HashMap<>();
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> replaced = new HashSet<>(), offered = new HashSet<>();
    private final List<Area> areas = new ArrayList<>();
    private long seq, captchaSeq, fileSeq;
    String lastCaptcha;
    private int verCode, verForce;
    private String verName;

    Backend() {
        String[] seed = {"China|86|Guangdong:Guangzhou,Shenzhen|Beijing:Beijing",
                "United States|1|California:Los Angeles,San Francisco|New York:New York City",
                "United Kingdom|44|England:London,Manchester|Scotland:Edinburgh", "Germany|49|Bavaria:Munich|Berlin:Berlin"};
        for (String c : seed) {
            String[] f = c.split("\\|");
            Area country = area(0, 0, f[0], f[1]);
            for (int i = 2; i < f.length; i++) {
                String[] pc = f[i].split(":");
                Area prov = area(country.id, 1, pc[0], f[1]);
                for (String city : pc[1].split(",")) area(prov.id, 2, city, f[1]);
            }
        }
        setVersion(1, "1.0.0", false);
        open("api/auth/v2/login", this::login);
        open("api/auth/v3/register", this::register);
        open("api/auth/v2/resetPassword", this::resetPassword);
        open("api/auth/v1/logout", c -> { tokens.remove(c.s("token")); return new Reply("Logged out", Map.of()); });
        open("api/auth/v1/getFreeflyNoList", c -> Stream.generate(this::newNumber).limit(5).peek(offered::add).collect(Collectors.toList()));
        open("api/auth/v2/checkMoblieOrEmtailExist", c -> Map.of("isExist", find(c.i("accountType"), c.s("account")) == null ? 0 : 1));
        open("api/auth/v1/searchByFreeflyNo", c -> card(existing(byNumber(c.s("freeflyNo"))), c.base));
        open("api/auth/v1/checkCustomerLock", c -> byNumber(c.s("freeflyNo")) == null
                ? Map.of("checkCode", 1, "checkMsg", "This number does not exist") : Map.of("checkCode", 0, "checkMsg", ""));
        open("api/verifyCode/image/v1/getCodeImage", this::newCaptcha);
        open("api/verifyCode/image/v1/checkCode", this::checkCaptcha);
        open("api/verifyCode/sms/v1/sendTwilioCode", c -> send("sms", c.s("mobile", "phone"), "SMS to " + c.s("zone", "areaCode", "telCode") + " "));
        open("api/verifyCode/sms/v1/checkTwilioCode", c -> check("sms", c.s("mobile", "phone"), c.s("codeNo", "code")));
        open("api/verifyCode/email/v2/sendCode", this::sendEmail);
        open("api/verifyCode/email/v1/checkCode", c -> check("email", c.s("email").toLowerCase(), c.s("code", "codeNo")));
        open("api/area/v1/getAreaList", c -> areas.stream().filter(a -> a.pid == c.l("pid")
                && a.name.toLowerCase().contains(c.s("areaName").toLowerCase())).map(a -> map("areaLevel", a.level,
                "areaName", a.name, "id", a.id, "pid", a.pid, "telCode", a.tel)).collect(Collectors.toList()));

        auth("api/version/android/v1/getVersion", c -> {
            int installed = parseInt(c.s("versionCode"));
            return map("downloadUrl", c.base + "files/app-" + verCode + ".apk", "isForce", verForce, "isUpdate", verCode > installed ? 1 : 0,
                    "updateContent", "Version " + verName + " is available.", "versionCode", String.valueOf(verCode), "versionName", verName);
        });
        auth("api/customer/v1/getBaseInfo", c -> userInfo(existing(customers.get(c.l("customerId"))), c.me, c.base));
        auth("api/customer/v1/searchPhoneBook", this::phoneBook);
        auth("api/customer/v1/updateMobile", this::updateMobile);
        text("updateFullName", "fullName", 40, 0);
        text("updateCompanyName", "companyName", 40, 0);
        text("updateAddress", "address", 100, 0);
        text("updatePostalCode", "postalCode", 20, 0);
        text("updateBusinessEmail", "businessEmail", 100, 0);
        text("updateHomePage", "homePage", 256, 2);
        text("updateBrief", "brief", 200, 0);
        text("updateBookmark", "bookmark", 200, 10);
        auth("api/customer/v2/updateEmail", this::updateEmail);
        auth("api/customer/v1/modifyPassword", c -> {
            checkPassword(c.me, c.s("oldPassword"), "The old password is incorrect");
            c.me.pwd = newPassword(c.s("newPassword"));
            c.me.sipPwd = random(12);
            return new Reply("Password changed", map("freeflyNo", c.me.no, "password", c.me.sipPwd, "sipHost", c.host));
        });
        auth("api/customer/v1/addBlackList", c -> { c.me.black.add(other(c).id); return ok("Added to your blacklist"); });
        auth("api/customer/v1/getBlackList", c -> c.me.black.stream().map(customers::get).filter(Objects::nonNull).map(u -> map("avatar",
                url(c.base, u.avatar), "customerId", u.id, "customerName", u.p("fullName"), "freeflyNo", u.no, "belongToCustomerId", c.me.id))
                .collect(Collectors.toList()));
        auth("api/customer/v1/removeBlackList", c -> {
            if (!c.me.black.remove(c.l("customerId"))) throw new Fail(10050, "This user is not in your blacklist");
            return ok("Removed from your blacklist");
        });
        auth("api/customer/v1/setUpInfo", c -> map("aboutUsUrl", c.base + "page/aboutUs", "contactEmail", "support@localhost",
                "haveUpdate", verCode > parseInt(c.s("versionCode")) ? 1 : 0, "privacyPolicy", c.base + "page/privacyPolicyEn",
                "userAgreementUrl", c.base + "page/serviceTermsEn", "versionName", verName));
        auth("api/customer/v1/updatePrivate", c -> {
            int p = c.i("privacy");
            if (p != 0 && p != 1) throw new Fail(10045, "Invalid privacy setting");
            c.me.privacy = p;
            return ok(p == 1 ? "Your profile is now private" : "Your profile is now public");
        });
        auth("api/customer/v1/updateArea", this::updateArea);
        auth("api/customer/v1/getQrcode", c -> Map.of("qrcode", c.base + "qr/" + c.me.no + ".png"));
        auth("api/customer/v2/getMineInfo", this::mine);
        auth("api/customer/v1/addContact", c -> {
            if (!c.me.contacts.add(other(c).id)) throw new Fail(10052, "This user is already in your contacts");
            return ok("Added to your contacts");
        });
        auth("api/customer/v1/removeContact", c -> {
            if (!c.me.contacts.remove(c.l("customerId"))) throw new Fail(10053, "This user is not in your contacts");
            return ok("Removed from your contacts");
        });
        auth("api/customer/v1/getCustomerContact", c -> {
            List<Object> list = c.me.contacts.stream().map(customers::get).filter(Objects::nonNull)
                    .sorted(Comparator.comparing(Backend::letter).thenComparing(u -> u.p("fullName").toLowerCase()))
                    .map(u -> map("address", place(u), "avatar", url(c.base, u.avatar), "companyName", u.p("companyName"), "customerId", u.id,
                            "customerName", u.p("fullName"), "firstLetter", letter(u), "freeflyNo", u.no, "bookmark", u.p("bookmark")))
                    .collect(Collectors.toList());
            return map("belongtoCutomerId", c.me.id, "contentNum", list.size(), "listOptCutomerContent", list);
        });
        auth("api/customer/v1/getMessageList", c -> {
            List<Msg> page = page(c.me.msgs, c.i("page"), 10);
            List<Object> out = page.stream().map(m -> map("createTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.time)),
                    "haveRead", m.read ? "1" : "0", "imageUrl", "", "message", m.text,
                    "messageUrl", c.base + "page/" + m.title.replaceAll("[^A-Za-z]", ""), "title", m.title)).collect(Collectors.toList());
            page.forEach(m -> m.read = true);
            return new Reply(out.isEmpty() && c.i("page") > 0 ? "No more messages" : "success", out);
        });
        auth("api/customer/v1/newMessageFlag", c -> Map.of("isLatestNews", c.me.msgs.stream().anyMatch(m -> !m.read) ? 1 : 0));
        auth("api/customer/v1/checkPassword", c -> { checkPassword(c.me, c.s("password"), "Incorrect password"); return ok("Password confirmed"); });
        auth("api/customer/v1/unRegister", c -> {
            checkPassword(c.me, c.s("password"), "Incorrect password");
            customers.remove(c.me.id);
            customers.values().forEach(u -> { u.contacts.remove(c.me.id); u.black.remove(c.me.id); });
            tokens.values().removeIf(id -> id == c.me.id);
            return ok("Your account has been deleted");
        });
    }

    private void open(String path, Handler h) { routes.put(path, new Route(false, h)); }
    private void auth(String path, Handler h) { routes.put(path, new Route(true, h)); }

    /** Runs one JSON endpoint; token is the authToken header. */
    Reply call(String path, String token, JsonObject body, String base, String host) {
        Route r = routes.get(path);
        if (r == null) throw new Fail(404, "Unknown API " + path);
        Call c = new Call(body, base, host);
        if (r.auth) {
            if (token != null && replaced.contains(token)) throw new Fail(10080, "Your account has been logged in on another device");
            Long id = token == null ? null : tokens.get(token);
            if (id == null || (c.me = customers.get(id)) == null) throw new Fail(10081, "Your login has expired, please log in again");
            long owner = c.l("belongtoCustomerId") > 0 ? c.l("belongtoCustomerId") : c.l("customerId");
            if (owner != id) throw new Fail(10403, "This request is not for the logged-in account");
        }
        Object data = r.handler.handle(c);
        return data instanceof Reply rep ? rep : new Reply("success", data);
    }

    /** An API call made with a session of its own for the account with this number (its other sessions stay valid). */
    Reply callAs(String no, String path, JsonObject body, String base) {
        String token = random(32);
        tokens.put(token, existing(byNumber(no)).id);
        try { return call(path, token, body, base, "127.0.0.1"); } finally { tokens.remove(token); }
    }

    /** The multipart avatar upload: form fields, and the file part's name, type and bytes. */
    Reply avatar(Map<String, String> form, String fileName, String type, byte[] data, String base) {
        Customer u = customers.get(parseLong(form.getOrDefault("customerId", "")));
        if (u == null) throw new Fail(10040, "User not found");
        if (data == null || data.length == 0) throw new Fail(10046, "No image received");
        String ext = fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        u.avatar = "files/avatar-" + u.id + "-" + ++fileSeq + ext.toLowerCase();
        files.put(u.avatar.substring(6), new Blob(type == null || type.contains("*") ? "image/jpeg" : type, data));
        return new Reply("Avatar updated", Map.of("fileUrl", base + u.avatar));
    }

    String createAccount(String email, String password, String fullName) {
        if (byEmail(email) != null) throw new Fail(10032, "This account is already registered");
        Customer u = create(newNumber(), newPassword(password), fullName);
        u.email = email.trim().toLowerCase();
        u.emailCert = u.email.isEmpty() ? 0 : 1;
        return u.no;
    }

    void setVersion(int code, String name, boolean force) {
        verCode = code; verName = name; verForce = force ? 1 : 0;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(("versionCode=" + code + "\nversionName=" + name + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) { throw new IllegalStateException(e); }
        files.put("app-" + code + ".apk", new Blob("application/vnd.android.package-archive", o.toByteArray()));
    }

    // ---- authentication and codes

    private Object login(Call c) {
        take(c.s("codeToken"), "image", null);
        Customer u = find(c.i("accountType"), c.s("account"));
        if (u == null || !u.pwd.equals(c.s("password"))) throw new Fail(10030, "Incorrect account or password");
        return loginBean(u, c);
    }

    private Object register(Call c) {
        String acc = c.s("account").toLowerCase();
        boolean mail = acc.contains("@");
        if (find(mail ? 1 : 0, acc) != null) throw new Fail(10032, "This account is already registered");
        String no = c.s("freeflyNo");
        if (!offered.contains(no) || byNumber(no) != null) throw new Fail(10033, "This number is not available, please pick another one");
        String name = c.s("fullName");
        if (name.isEmpty() || name.length() > 40) throw new Fail(10043, "Please enter a name of at most 40 characters");
        String pwd = newPassword(c.s("password"));
        take(c.s("codeToken"), mail ? "email" : "sms", acc);
        Customer u = create(no, pwd, name);
        if (mail) { u.email = acc; u.emailCert = 1; } else { u.mobile = acc; u.mobileCert = 1; }
        u.telCode = c.s("telCode").replace("+", "");
        u.country = areas.stream().anyMatch(a -> a.level == 0 && a.id == c.l("countryId")) ? c.l("countryId") : 0;
        return loginBean(u, c);
    }

    private Object resetPassword(Call c) {
        String acc = c.s("account").toLowerCase();
        boolean mail = acc.contains("@");
        Customer u = find(mail ? 1 : 0, acc);
        if (u == null) throw new Fail(10035, "This account is not registered");
        String pwd = newPassword(c.s("password"));
        take(c.s("codeToken"), mail ? "email" : "sms", acc);
        u.pwd = pwd;
        tokens.values().removeIf(id -> id == u.id);
        return ok("Password reset");
    }

    private Object sendEmail(Call c) {
        String email = c.s("email").toLowerCase();
        String type = c.s("type", "codeType", "sendType");
        if (type.equals("1") && byEmail(email) == null) throw new Fail(10035, "This e-mail address is not registered");
        if (type.equals("0") && byEmail(email) != null) throw new Fail(10032, "This e-mail address is already registered");
        return send("email", email, "e-mail to ");
    }

    private Object send(String kind, String to, String label) {
        if (to.isEmpty()) throw new Fail(10021, "Please enter where to send the code");
        Code prev = codes.get(kind + ":" + to);
        long now = System.currentTimeMillis();
        if (prev != null && now - prev.sent < RESEND)
            throw new Fail(477, "Please wait " + (RESEND - (now - prev.sent) + 999) / 1000 + " s before requesting a new code");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(kind + ":" + to, new Code(code, now));
        lastSent.put(to.toLowerCase(), code);
        post(label + to + ": code " + code);
        return ok("The verification code has been sent");
    }

    private Object check(String kind, String to, String code) {
        Code k = codes.get(kind + ":" + to);
        if (k == null || k.code == null || !k.code.equals(code) || System.currentTimeMillis() - k.sent > CODE_LIFE)
            throw new Fail(10022, "The verification code is incorrect or has expired");
        codes.put(kind + ":" + to, new Code(null, k.sent));
        return Map.of("codeToken", grant(kind, to, code));
    }

    private Object newCaptcha(Call c) {
        long id = ++captchaSeq;
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        lastCaptcha = rnd.ints(4, 0, chars.length()).mapToObj(i -> String.valueOf(chars.charAt(i))).collect(Collectors.joining());
        captchas.put(id, lastCaptcha);
        post("captcha " + id + ": " + lastCaptcha);
        return map("id", id, "codeImgsUrl", c.base + "captcha/" + id + ".png");
    }

    private Object checkCaptcha(Call c) {
        String answer = captchas.get(c.l("id"));
        if (answer == null) throw new Fail(10024, "The image code has expired, tap the image for a new one");
        if (!answer.equalsIgnoreCase(c.s("codeNo"))) throw new Fail(10025, "The image code is incorrect");
        captchas.remove(c.l("id"));
        return Map.of("codeToken", grant("image", "", answer));
    }

    private String grant(String kind, String subject, String code) {
        String t = UUID.randomUUID().toString().replace("-", "");
        grants.put(t, new Grant(kind, subject, code, System.currentTimeMillis() + CODE_LIFE));
        return t;
    }

    /** Uses up a code token; subject null accepts any. */
    private Grant take(String token, String kind, String subject) {
        Grant g = grants.get(token);
        if (g == null || !g.kind.equals(kind) || (subject != null && !g.subject.equalsIgnoreCase(subject))
                || g.expires < System.currentTimeMillis()) throw new Fail(10023, "The verification has expired, please verify again");
        grants.remove(token);
        return g;
    }

    private Object loginBean(Customer u, Call c) {
        tokens.entrySet().stream().filter(e -> e.getValue() == u.id).forEach(e -> replaced.add(e.getKey()));
        tokens.keySet().removeAll(replaced);
        String token = random(32);
        tokens.put(token, u.id);
        return map("token", token, "customerId", u.id, "freeflyNo", u.no, "password", u.sipPwd, "sipHost", c.host,
                "userFlag", u.emailCert, "userFlagInfo", flagInfo(u));
    }

    // ---- profile

    private void text(String name, String key, int max, int maxItems) {
        auth("api/customer/v1/" + name, c -> {
            String v = c.s(key);
            if (v.length() > max) throw new Fail(10043, "At most " + max + " characters");
            if (maxItems > 0 && Arrays.stream(v.split("[,，]")).filter(x -> !x.isBlank()).count() > maxItems)
                throw new Fail(10044, "At most " + maxItems + " entries");
            c.me.p.put(key, v);
            return ok("Saved");
        });
    }

    private Object updateMobile(Call c) {
        String m = c.s("mobile");
        if (m.isEmpty() || m.length() > 20) throw new Fail(10041, "Please enter a mobile number of at most 20 characters");
        if (byMobile(m) != null && byMobile(m) != c.me) throw new Fail(10042, "This mobile number is already in use");
        c.me.mobile = m;
        c.me.mobileCert = 0;
        return ok("Mobile number saved");
    }

    private Object updateEmail(Call c) {
        String email = c.s("email").toLowerCase();
        if (byEmail(email) != null && byEmail(email) != c.me) throw new Fail(10032, "This e-mail address is already registered");
        Grant g = take(c.s("codeToken"), "email", email);
        if (!c.s("code").isEmpty() && !c.s("code").equals(g.code)) throw new Fail(10022, "The verification code is incorrect or has expired");
        c.me.email = email;
        c.me.emailCert = 1;
        return ok("E-mail address bound");
    }

    private Object updateArea(Call c) {
        long co = c.l("countryId"), pr = c.l("provinceId"), ci = c.l("cityId");
        if (!inArea(co, 0, 0) || !inArea(pr, 1, co) || !inArea(ci, 2, pr)) throw new Fail(10060, "Unknown area");
        c.me.country = co; c.me.province = pr; c.me.city = ci;
        return ok("Saved");
    }

    private boolean inArea(long id, int level, long pid) {
        return id == 0 || areas.stream().anyMatch(a -> a.id == id && a.level == level && (level == 0 || a.pid == pid));
    }

    private Object mine(Call c) {
        Customer u = c.me;
        long filled = Stream.of(u.p("fullName"), u.avatar, u.p("companyName"), u.country == 0 ? "" : "x", u.p("address"), u.p("postalCode"),
                u.p("businessEmail"), u.p("homePage"), u.p("brief"), u.p("bookmark")).filter(x -> !x.isEmpty()).count();
        return map("avatar", url(c.base, u.avatar), "callButton", "<a href=\"" + c.base + "u/" + u.no + "\">Call " + u.no + "</a>",
                "dataPerfect", filled * 10 + "%", "freeflyNo", u.no, "name", u.p("fullName"), "perfectFlag", filled == 10 ? 1 : 0,
                "qrCode", c.base + "qr/" + u.no + ".png", "userFlag", u.emailCert, "userFlagInfo", flagInfo(u));
    }

    private Object userInfo(Customer u, Customer viewer, String base) {
        return map("customerId", u.id, "freeflyNo", u.no, "avatar", url(base, u.avatar), "name", u.p("fullName"),
                "companyName", u.p("companyName"), "countryId", u.country, "provinceId", u.province, "cityId", u.city,
                "countryName", areaName(u.country), "provinceName", areaName(u.province), "cityName", areaName(u.city),
                "bookmark", u.p("bookmark"), "email", u.email, "emtailCertification", u.emailCert, "phoneNum", u.mobile, "mobile", u.mobile,
                "moblieCertification", u.mobileCert, "telCode", u.telCode, "address", u.p("address"), "postalCode", u.p("postalCode"),
                "businessEmail", u.p("businessEmail"), "homePage", u.p("homePage"), "brief", u.p("brief"), "privteState", u.privacy,
                "isSystemBlack", 0, "isContent", viewer.contacts.contains(u.id) ? 1 : 0, "qrCode", base + "qr/" + u.no + ".png");
    }

    private Object phoneBook(Call c) {
        String k = c.s("keyword").toLowerCase();
        long co = c.l("countryId"), pr = c.l("provinceId"), ci = c.l("cityId");
        List<Object> hits = customers.values().stream().filter(u -> u != c.me && u.privacy == 0 && !c.me.black.contains(u.id)
                        && (co == 0 || u.country == co) && (pr == 0 || u.province == pr) && (ci == 0 || u.city == ci)
                        && Stream.of(u.p("fullName"), u.p("companyName"), place(u), u.p("bookmark"), u.no).anyMatch(x -> x.toLowerCase().contains(k)))
                .map(u -> card(u, c.base)).collect(Collectors.toList());
        List<Object> out = page(hits, c.i("page"), 20);
        return new Reply(out.isEmpty() && c.i("page") > 0 ? "No more results" : "success", out);
    }

    // ---- helpers

    private Customer create(String no, String pwd, String name) {
        Customer u = new Customer(++seq, no);
        u.pwd = pwd;
        u.sipPwd = random(12);
        u.p.put("fullName", name);
        u.msgs.add(new Msg("Complete your profile", "Add your company, area and keywords so that others can find you in the phone book."));
        u.msgs.add(0, new Msg("Welcome", "Welcome! Your number is " + no + ". Share your QR code so that others can call you."));
        customers.put(u.id, u);
        offered.remove(no);
        return u;
    }

    private Area area(long pid, int level, String name, String tel) {
        Area a = new Area(areas.size() + 1, pid, level, name, tel);
        areas.add(a);
        return a;
    }

    private String areaName(long id) { return id == 0 ? "" : areas.get((int) id - 1).name; }

    private String place(Customer u) {
        return Stream.of(areaName(u.country), areaName(u.province), areaName(u.city), u.p("address"))
                .filter(x -> !x.isEmpty()).collect(Collectors.joining(" "));
    }

    private Map<String, Object> card(Customer u, String base) {
        return map("address", place(u), "avatar", url(base, u.avatar), "bookmark", u.p("bookmark"), "companyName", u.p("companyName"),
                "customerId", u.id, "emtailCertification", u.emailCert, "freeflyNo", u.no, "moblieCertification", u.mobileCert,
                "nickName", u.p("fullName"));
    }

    private static String letter(Customer u) {
        String n = u.p("fullName");
        char f = n.isEmpty() ? '#' : Character.toUpperCase(n.charAt(0));
        return f >= 'A' && f <= 'Z' ? String.valueOf(f) : "ZA";
    }

    private static String flagInfo(Customer u) { return u.emailCert == 1 ? "" : "Please bind an e-mail address to keep your account safe"; }

    private Customer other(Call c) {
        Customer u = existing(customers.get(c.l("customerId")));
        if (u == c.me) throw new Fail(10051, "You cannot add yourself");
        return u;
    }

    static Customer existing(Customer u) {
        if (u == null) throw new Fail(10040, "User not found");
        return u;
    }

    private Customer first(Predicate<Customer> p) { return customers.values().stream().filter(p).findFirst().orElse(null); }
    private Customer byEmail(String e) { return e.isEmpty() ? null : first(u -> u.email.equalsIgnoreCase(e.trim())); }
    private Customer byMobile(String m) { return m.isEmpty() ? null : first(u -> u.mobile.equals(m)); }
    Customer byNumber(String n) { return first(u -> u.no.equals(n)); }
    private Customer find(int accountType, String account) {
        return accountType == 1 ? byEmail(account) : Optional.ofNullable(byMobile(account)).orElseGet(() -> byNumber(account));
    }

    private String newNumber() {
        String n;
        do n = (1 + rnd.nextInt(9)) + String.format("%015d", Math.floorMod(rnd.nextLong(), 1_000_000_000_000_000L));
        while (offered.contains(n) || byNumber(n) != null);
        return n;
    }

    private static String newPassword(String p) {
        if (!p.matches(PASSWORD)) throw new Fail(10034, "The password must be 8-20 characters mixing letters and digits");
        return p;
    }

    private static void checkPassword(Customer u, String p, String msg) { if (!u.pwd.equals(p)) throw new Fail(10031, msg); }

    private String random(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        return rnd.ints(n, 0, chars.length()).mapToObj(i -> String.valueOf(chars.charAt(i))).collect(Collectors.joining());
    }

    private void post(String line) {
        outbox.add(line);
        System.out.println("[stub backend] " + line);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String url(String base, String path) { return path.isEmpty() ? "" : base + path; }
    private static Reply ok(String msg) { return new Reply(msg, Map.of()); }
    private static int parseInt(String s) { return (int) parseLong(s); }
    private static long parseLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
