// Stand-in for the shop's backend server (the api.*.example hosts the app calls with paths
// index.php//Controller/action), which cannot be had. A small working server on the JDK's
// HttpServer with Gson: it keeps real state (users, catalogue, cart, orders, addresses, ...)
// seeded from seed.json on the class path and computes every answer from it. Sign-in sends its
// SMS codes to System.out instead of texting; payment answers with payment parameters and never
// marks an order paid.
package shopbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter NUMBER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final long PAY_WINDOW = 30 * 60_000L;
    static final int PAGE_SIZE = 10;
    static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    static final String WX_APPID = "wxstandin00000001", WX_MCH = "1000000001", ALI_APPID = "2021000000000001";
    static final String SIGN_KEY = "shopbackend-stand-in-key";

    // ---- model (also the shape of seed.json) ----
    static class Category { int id; String cate_name; }
    static class Spec { String title; List<String> content = new ArrayList<>(); }
    static class Sku { LinkedHashMap<String, String> attr = new LinkedHashMap<>(); String price, price_yuan; int stock; }
    static class Good {
        int id, cate_id, pro_sold, stock = 999;
        String pro_name, pro_price, price_cha = "0.00", pro_content = "", pro_origin = "", pro_wrap = "", img;
        List<String> photos = new ArrayList<>(), desc_photos = new ArrayList<>();
        boolean home, hot, recommend;
        List<Spec> specs = new ArrayList<>();
        List<Sku> skus = new ArrayList<>();
    }
    static class FlashSale { int pro_id, total, left, limit; String price; long start_min, end_min; long start, end; }
    static class Address { int id; String name, tel, sheng = "", address, doorplate = ""; boolean def; }
    static class Event { long min, at; String content; }
    static class Refund { String type, status, whys, content, file = ""; long min, at; }
    static class Order {
        int id, pro_id, num, status, address, user;
        LinkedHashMap<String, String> specs = new LinkedHashMap<>();
        String pay_type = "0", wu_liu = "", track_no = "", pid = "", number;
        long add_min, pay_min, send_min, addtime, paytime, sendtime;
        List<Event> events = new ArrayList<>();
        Refund refund;
        Address addr;
        double price, total;
        boolean flash;
    }
    static class User {
        int id;
        String phone = "", name, avatar = "", oneclick;
        List<Address> addresses = new ArrayList<>();
        LinkedHashSet<Integer> coll = new LinkedHashSet<>();
        List<String> searches = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<long[]> browse = new ArrayList<>();
        boolean reminded;
    }
    static class CartRow { int id, user, pro, num; LinkedHashMap<String, String> specs; }
    static class Seed { List<Category> categories; List<Good> goods; List<String> banner; FlashSale flash_sale; List<User> users; }

    /** A finished answer thrown out of a handler (errors such as "请先登录"). */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Object body;
        Reply(Object body) { super(null, null, false, false); this.body = body; }
    }

    /** One parsed request. */
    class Req {
        String method, base;
        final Map<String, List<String>> params = new HashMap<>();
        final List<String> tokens = new ArrayList<>();
        User user;
        byte[] file;
        String fileName, fileType;

        void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
        String p(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }
        String p(String k, String def) { String v = p(k); return v == null || v.isEmpty() ? def : v; }
        User need() {
            if (user == null) throw new Reply(fail("请先登录"));
            return user;
        }
        int intP(String k, int def) {
            try { return Integer.parseInt(p(k, "" + def).trim()); } catch (NumberFormatException e) { throw new Reply(fail("参数错误: " + k)); }
        }
    }

    // ---- state ----
    final Map<Integer, Good> goods = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> pendingSms = new HashMap<>(), lastSms = new HashMap<>();
    final List<CartRow> cart = new ArrayList<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> uploadTypes = new HashMap<>();
    List<Category> categories;
    List<String> banner;
    FlashSale sale;
    int nextUser, nextAddress, nextOrder, nextCart = 1, nextUpload = 1;
    final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    // ---- public API ----
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer();
            s.load();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shopbackend"); t.setDaemon(true); return t; });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the shop backend on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test helper: the last SMS code sent to this phone (login/loginTel writes it to the log). */
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** Test helper: moves the flash sale to start and end at these offsets (seconds) from now. */
    public synchronized void moveFlashSale(long startOffsetSeconds, long endOffsetSeconds) {
        long now = System.currentTimeMillis();
        sale.start = now + startOffsetSeconds * 1000;
        sale.end = now + endOffsetSeconds * 1000;
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---- seed ----
    void load() throws IOException {
        Seed seed;
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopbackend/seed.json")) {
            if (in == null) throw new IOException("shopbackend/seed.json is not on the class path");
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        long now = System.currentTimeMillis();
        categories = seed.categories;
        banner = seed.banner;
        for (Good g : seed.goods) goods.put(g.id, g);
        sale = seed.flash_sale;
        sale.start = now + sale.start_min * 60_000;
        sale.end = now + sale.end_min * 60_000;
        for (User u : seed.users) {
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id + 1);
            for (Address a : u.addresses) nextAddress = Math.max(nextAddress, a.id + 1);
            for (Order o : u.orders) {
                o.user = u.id;
                o.addr = copy(u.addresses.get(o.address));
                o.price = unitPrice(good(o.pro_id), o.specs);
                o.total = o.price * o.num;
                o.addtime = now + o.add_min * 60_000;
                o.paytime = o.pay_min == 0 ? 0 : now + o.pay_min * 60_000;
                o.sendtime = o.send_min == 0 ? 0 : now + o.send_min * 60_000;
                for (Event e : o.events) e.at = now + e.min * 60_000;
                if (o.refund != null) o.refund.at = now + o.refund.min * 60_000;
                o.number = "SC" + fmt(o.addtime, NUMBER) + o.id;
                orders.put(o.id, o);
                nextOrder = Math.max(nextOrder, o.id + 1);
            }
            u.orders = null;
        }
        nextOrder = Math.max(nextOrder, 1);
        nextAddress = Math.max(nextAddress, 1);
        nextUser = Math.max(nextUser, 1);
    }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/upload/")) {
                serveFile(ex, path);
                return;
            }
            Req r = parse(ex);
            Object out;
            try {
                expireUnpaid();
                out = dispatch(route(path), r);
            } catch (Reply reply) {
                out = reply.body;
            }
            if (out == null) send(ex, 404, "application/json;charset=utf-8", GSON.toJson(fail("接口不存在: " + path)).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json;charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", GSON.toJson(m("code", 0, "msg", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** "/index.php//IndexY/miaoProduct" -> "indexy/miaoproduct": repeated slashes and case do not matter. */
    static String route(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) parts.add(s.toLowerCase(Locale.ROOT));
        if (!parts.isEmpty() && parts.get(0).equals("index.php")) parts.remove(0);
        return String.join("/", parts);
    }

    Object dispatch(String route, Req r) {
        switch (route) {
            case "login/logintel": return loginTel(r);
            case "login/verifycode": return verifyCode(r);
            case "login/bindtel": return bindTel(r);
            case "login/phoneoneclicklogin": return oneClickLogin(r);
            case "login/tlogin": case "login/logout": return logout(r);
            case "user/mydata": { User u = r.need(); return ok("已登录", m("id", "" + u.id, "name", u.name, "user_tel", u.phone)); }
            case "user/mymessage": return myMessage(r);
            case "user/updatephoto": return updatePhoto(r);
            case "user/updatename": return updateName(r);
            case "index/banner": return bannerList(r);
            case "indexy": return ok("获取成功", items(r, g -> g.home));
            case "indexy/todayexplosions": return hotList(r);
            case "indexy/recommend": return ok("获取成功", items(r, g -> g.recommend));
            case "indexy/miaoproduct": return miaoProduct(r);
            case "notice": return notice(r);
            case "indexy/miaoaddnum": return miaoAddNum(r);
            case "indexy/miaoorder": return miaoOrder(r);
            case "indexy/miaoaddorder": return miaoAddOrder(r);
            case "indexy/searchproduct": return search(r);
            case "indexy/searchhistory": return searchHistory(r);
            case "indexy/delsearchhistory": r.need().searches.clear(); return ok("已清空", null);
            case "category/index": return categoryList();
            case "indexy/productcate": return productCate(r);
            case "indexy/oneshow": return oneShow(r);
            case "product/proattrh": return specGroups(r);
            case "product/proskuios": return skuList(r);
            case "shopping/addshopping": return addShopping(r);
            case "shopping/shoppingshow": return shoppingShow(r);
            case "shopping/editshoppingnum": return editShoppingNum(r);
            case "shopping/delshopping": return delShopping(r);
            case "order/orderindex": return orderIndex(r);
            case "order/ordershopindex": return orderShopIndex(r);
            case "order/addorder": return addOrder(r);
            case "pay/wechatapppay": return weChatPay(r);
            case "pay/aliapppay": return aliPay(r);
            case "order/ordershow": return orderShow(r);
            case "order/orderaddshop": return orderAddShop(r);
            case "order/ordercancel": return orderCancel(r);
            case "order/orderconfirm": return orderConfirm(r);
            case "order/orderdelete": return orderDelete(r);
            case "order/orderdetail": return ok("获取成功", orderDetail(r, myOrder(r, r.p("order_id"))));
            case "order/ordermun": return orderMun(r);
            case "order/refund": return refund(r);
            case "order/refundshow": return refundShow(r);
            case "order/orderwuliu": return logistics(r);
            case "order/uploadfile": return upload(r);
            case "address/addressindex": return addressIndex(r);
            case "address/addaddress": return addAddress(r);
            case "address/editaddress": return "POST".equals(r.method) ? saveAddress(r) : showAddress(r);
            case "address/deladdress": return delAddress(r);
            case "address/editmo": return setDefault(r);
            case "index/collection": return collect(r);
            case "user/collectionindex": return collectionIndex(r);
            case "indexy/cachepro": return browseHistory(r);
            case "indexy/delcachepro": r.need().browse.clear(); return ok("已清空", null);
            default: return null;
        }
    }

    Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null || host.isEmpty() ? baseUrl() : "http://" + host;
        formDecode(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) multipart(body, b.group(1), r);
        } else if (body.length > 0) {
            formDecode(new String(body, StandardCharsets.UTF_8), r);
        }
        // The user comes from a token param (query or form) or the token header.
        if (r.params.containsKey("token")) r.tokens.addAll(r.params.get("token"));
        r.tokens.add(ex.getRequestHeaders().getFirst("token"));
        for (String t : r.tokens) {
            if (t != null && sessions.containsKey(t)) { r.user = users.get(sessions.get(t)); break; }
        }
        return r;
    }

    static void formDecode(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Form fields become params; the first file part (whatever its name) becomes r.file. */
    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name"), fileName = headerAttr(head, "filename");
            if (fileName != null) {
                if (r.file == null) {
                    r.file = data;
                    r.fileName = fileName;
                    Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                    r.fileType = ct.find() ? ct.group(1) : null;
                }
            } else if (name != null) {
                r.add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    void serveFile(HttpExchange ex, String path) throws IOException {
        try {
            String name = path.substring(path.indexOf('/', 1) + 1);
            byte[] bytes = null;
            String type = "image/png";
            if (name.contains("/") || name.contains("..") || name.isEmpty()) bytes = null;
            else if (path.startsWith("/img/")) {
                try (InputStream in = ShopServer.class.getResourceAsStream("/shopbackend/img/" + name)) {
                    if (in != null) bytes = in.readAllBytes();
                }
            } else {
                bytes = uploads.get(name);
                type = uploadTypes.getOrDefault(name, "image/jpeg");
            }
            if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, bytes);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
    static Map<String, Object> ok(String msg, Object data) { return m("code", 1, "msg", msg, "data", data); }
    static Map<String, Object> fail(String msg) { return m("code", 0, "msg", msg); }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static double dbl(String s) {
        try { return s == null ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
    static String fmt(long millis, DateTimeFormatter f) { return millis == 0 ? "" : f.format(Instant.ofEpochMilli(millis).atZone(ZONE)); }
    static String url(Req r, String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return r.base + (name.startsWith("/") ? name : "/img/" + name);
    }
    static Address copy(Address a) { return GSON.fromJson(GSON.toJson(a), Address.class); }

    Good good(Object id) {
        try {
            Good g = goods.get(Integer.parseInt(String.valueOf(id).trim()));
            if (g != null) return g;
        } catch (NumberFormatException ignored) {
        }
        throw new Reply(fail("商品不存在"));
    }

    static String hui(Good g) { return money(dbl(g.pro_price) - dbl(g.price_cha)); }

    Map<String, Object> item(Req r, Good g) {
        return m("id", "" + g.id, "cate_id", "" + g.cate_id, "pro_name", g.pro_name, "pro_price", g.pro_price,
                "pro_price_hui", hui(g), "price_cha", g.price_cha, "pro_sold", "" + g.pro_sold,
                "pro_content", g.pro_content, "photo_x", url(r, g.img));
    }

    List<Object> items(Req r, java.util.function.Predicate<Good> which) {
        List<Object> l = new ArrayList<>();
        for (Good g : goods.values()) if (which.test(g)) l.add(item(r, g));
        return l;
    }

    /** specs sent as "0", "[]", "" or a JSON list [{title, content}] -> title:content (empty entries dropped). */
    static LinkedHashMap<String, String> specs(JsonElement e) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) e = JsonParser.parseString(s);
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonObject()) continue;
                JsonObject o = x.getAsJsonObject();
                String t = str(o.get("title")), c = str(o.get("content"));
                if (!t.isEmpty() && !c.isEmpty()) map.put(t, c);
            }
        }
        return map;
    }
    static LinkedHashMap<String, String> specs(String s) {
        try { return specs(s == null ? null : JsonParser.parseString(s.trim().isEmpty() ? "0" : s)); }
        catch (RuntimeException e) { throw new Reply(fail("规格参数错误")); }
    }
    static String str(JsonElement e) { return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

    static List<Object> specList(Map<String, String> specs) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, String> e : specs.entrySet()) l.add(m("title", e.getKey(), "content", e.getValue()));
        return l;
    }
    /** The order previews list at least one spec line (the confirm screen joins them): none -> one empty line. */
    static List<Object> previewSpecs(Map<String, String> specs) {
        return specs.isEmpty() ? List.of(m("title", "", "content", "")) : specList(specs);
    }

    /** The SKU chosen by its spec values; null for goods without SKUs. */
    static Sku sku(Good g, Map<String, String> specs) {
        if (g.skus.isEmpty()) return null;
        for (Sku s : g.skus) if (s.attr.equals(specs)) return s;
        throw new Reply(fail(specs.isEmpty() ? "请选择规格" : "所选规格不存在"));
    }
    static double unitPrice(Good g, Map<String, String> specs) {
        Sku s = sku(g, specs);
        return dbl(s == null ? g.pro_price : s.price);
    }
    static int stock(Good g, Map<String, String> specs) {
        Sku s = sku(g, specs);
        return s == null ? g.stock : s.stock;
    }
    static void addStock(Good g, Map<String, String> specs, int delta) {
        Sku s = sku(g, specs);
        if (s == null) g.stock += delta; else s.stock += delta;
    }

    static Map<String, Object> addr(Address a) {
        return m("id", "" + a.id, "name", a.name, "tel", a.tel, "sheng", a.sheng, "address", a.address,
                "doorplate", a.doorplate, "is_default", a.def ? "1" : "0");
    }
    /** The preview's address: the default one, else the first, else [] (no address). */
    static Object previewAddress(User u) {
        for (Address a : u.addresses) if (a.def) return addr(a);
        return u.addresses.isEmpty() ? new ArrayList<>() : addr(u.addresses.get(0));
    }
    static void oneDefault(User u) {
        boolean any = false;
        for (Address a : u.addresses) any |= a.def;
        if (!any && !u.addresses.isEmpty()) u.addresses.get(0).def = true;
    }

    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), u.id);
        return sb.toString();
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User newUser(String phone) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.name = "用户" + (phone.length() >= 4 ? phone.substring(phone.length() - 4) : "" + u.id);
        users.put(u.id, u);
        return u;
    }

    // ---- sign-in (SMS stand-in) ----
    Object loginTel(Req r) {
        String phone = r.p("phone", "").trim();
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingSms.put(phone, code);
        lastSms.put(phone, code);
        System.out.println("[shopbackend] SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    boolean checkSms(Req r, String phone) {
        String code = r.p("code", "").trim();
        if (code.isEmpty() || !code.equals(pendingSms.get(phone))) return false;
        pendingSms.remove(phone);
        return true;
    }

    Object verifyCode(Req r) {
        String phone = r.p("phone", "").trim();
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号");
        if (!checkSms(r, phone)) return fail("验证码错误");
        User u = userByPhone(phone);
        if (u == null) u = newUser(phone);
        String token = newToken(u);
        return m("code", 1, "msg", "登录成功", "token", token, "data", m("token", token));
    }

    Object bindTel(Req r) {
        User u = r.need();
        String phone = r.p("phone", "").trim();
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号");
        User other = userByPhone(phone);
        if (other != null && other != u) return fail("该手机号已绑定其他账号");
        if (!checkSms(r, phone)) return fail("验证码错误");
        u.phone = phone;
        return ok("绑定成功", null);
    }

    /** Carrier one-click sign-in: the carrier's token stands for a phone; a phone number is taken as one. Success is code 0. */
    Object oneClickLogin(Req r) {
        String data = r.p("data", "").trim();
        if (data.isEmpty()) return m("code", -1, "msg", "一键登录失败");
        User u = PHONE.matcher(data).matches() ? userByPhone(data) : null;
        if (u == null) for (User x : users.values()) if (data.equals(x.oneclick)) u = x;
        if (u == null) {
            u = newUser(PHONE.matcher(data).matches() ? data : "");
            u.oneclick = data;
        }
        String token = newToken(u);
        return m("code", 0, "msg", "登录成功", "token", token, "data", m("token", token));
    }

    Object logout(Req r) {
        for (String t : r.tokens) if (t != null) sessions.remove(t);
        return ok("已退出登录", null);
    }

    Object myMessage(Req r) {
        if (r.user == null) return m("code", 0, "msg", "请先登录", "data", m("name", "", "user_avatar", "", "user_tel", ""));
        User u = r.user;
        return ok("获取成功", m("id", "" + u.id, "name", u.name, "user_avatar", url(r, u.avatar), "user_tel", u.phone));
    }

    Object updatePhoto(Req r) {
        String img = r.p("img", "").trim();
        if (img.isEmpty()) return fail("请上传头像");
        r.need().avatar = img;
        return ok("修改成功", null);
    }

    Object updateName(Req r) {
        String name = r.p("name", "").trim();
        if (name.isEmpty()) return fail("昵称不能为空");
        r.need().name = name;
        return ok("修改成功", null);
    }

    // ---- home, catalogue, search ----
    Object bannerList(Req r) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < banner.size(); i++) l.add(m("id", "" + (i + 1), "photo", url(r, banner.get(i))));
        return ok("获取成功", l);
    }

    Object hotList(Req r) {
        List<Good> hot = new ArrayList<>();
        for (Good g : goods.values()) if (g.hot) hot.add(g);
        hot.sort((a, b) -> b.pro_sold - a.pro_sold);
        List<Object> l = new ArrayList<>();
        for (Good g : hot) l.add(item(r, g));
        return ok("获取成功", l);
    }

    Object categoryList() {
        List<Object> l = new ArrayList<>();
        for (Category c : categories) l.add(m("id", "" + c.id, "cate_name", c.cate_name));
        return l;
    }

    Object productCate(Req r) {
        String cate = r.p("cate_id", "-1").trim();
        if (cate.equals("-1")) return ok("获取成功", items(r, g -> true));
        for (Category c : categories) if (cate.equals("" + c.id)) return ok("获取成功", items(r, g -> g.cate_id == c.id));
        return fail("分类不存在");
    }

    Object search(Req r) {
        String word = r.p("pro_name", "").trim();
        if (word.isEmpty()) return fail("请输入商品名称");
        if (r.user != null) {
            r.user.searches.remove(word);
            r.user.searches.add(0, word);
            while (r.user.searches.size() > 10) r.user.searches.remove(10);
        }
        String w = word.toLowerCase(Locale.ROOT);
        return ok("搜索成功", items(r, g -> g.pro_name.toLowerCase(Locale.ROOT).contains(w) || g.pro_content.toLowerCase(Locale.ROOT).contains(w)));
    }

    Object searchHistory(Req r) {
        if (r.user == null || r.user.searches.isEmpty()) return m("code", 0, "msg", "暂无搜索记录", "data", new ArrayList<>());
        return ok("获取成功", new ArrayList<>(r.user.searches));
    }

    // ---- goods details ----
    Object oneShow(Req r) {
        Good g = good(r.p("pro_id", "").replace(",", ""));
        User u = r.user;
        if (u != null) {
            u.browse.add(new long[]{g.id, System.currentTimeMillis()});
            if (u.browse.size() > 200) u.browse.remove(0);
        }
        List<String> photos = new ArrayList<>(), desc = new ArrayList<>();
        for (String p : g.photos.isEmpty() ? List.of(g.img) : g.photos) photos.add(url(r, p));
        for (String p : g.desc_photos) desc.add(url(r, p));
        Map<String, Object> d = m("id", g.id, "cate_id", "" + g.cate_id, "pro_name", g.pro_name, "pro_price", g.pro_price,
                "pro_price_hui", hui(g), "price_cha", g.price_cha, "pro_sold", "" + g.pro_sold, "pro_content", g.pro_content,
                "pro_origin", g.pro_origin, "pro_wrap", g.pro_wrap, "photo_x", url(r, g.img), "photo_str", photos,
                "miao_shu_photo", desc, "coll", u != null && u.coll.contains(g.id) ? "1" : "0",
                "miao_code", u != null && g.id == sale.pro_id && bought(u) > 0 ? "101" : "0");
        return ok("获取成功", d);
    }

    Object specGroups(Req r) {
        List<Object> l = new ArrayList<>();
        Good g = goods.get((int) dbl(r.p("pro_id", "0").replace(",", "")));
        if (g != null) for (Spec s : g.specs) l.add(m("title", s.title, "content", s.content));
        return l;
    }

    /** In share mode (share=share) the SKU price is less the goods' share discount; the full price becomes the original. */
    Object skuList(Req r) {
        Good g = good(r.p("pro", r.p("pro_id", "")).replace(",", ""));
        boolean share = "share".equals(r.p("share"));
        List<Object> l = new ArrayList<>();
        for (Sku s : g.skus) {
            l.add(m("attr_id", specList(s.attr),
                    "product_price", share ? money(dbl(s.price) - dbl(g.price_cha)) : s.price,
                    "product_price_yuan", share ? s.price : s.price_yuan, "product_stock", s.stock));
        }
        return ok("获取成功", l);
    }

    // ---- flash sale ----
    String mCode() {
        long now = System.currentTimeMillis();
        return now < sale.start ? "0" : now < sale.end ? "1" : "2";
    }

    int bought(User u) {
        int n = 0;
        for (Order o : orders.values()) if (o.flash && o.user == u.id && o.status != 0) n += o.num;
        return n;
    }

    Object miaoProduct(Req r) {
        Good g = good(sale.pro_id);
        return ok("获取成功", m("pro_id", "" + g.id, "pro_name", g.pro_name, "pro_content", g.pro_content,
                "photo_x", url(r, g.img), "pro_price", sale.price, "pro_price_hui", g.pro_price,
                "pro_num", "" + sale.total, "s_num", "" + sale.left,
                "bili", sale.total <= 0 ? 0 : (sale.total - sale.left) * 100 / sale.total,
                "m_code", mCode(), "tiXing", r.user != null && r.user.reminded ? "1" : "0",
                "time", fmt(sale.start, MINUTE), "end_time", fmt(sale.end, MINUTE), "limit", "" + sale.limit));
    }

    Object notice(Req r) {
        User u = r.need();
        if (mCode().equals("2")) return fail("秒杀活动已结束");
        if (u.reminded) return m("code", 2, "msg", "请勿重复预约");
        u.reminded = true;
        return ok("预约成功", null);
    }

    void checkFlash(User u, Good g, int n) {
        if (g.id != sale.pro_id) throw new Reply(fail("该商品不在秒杀活动中"));
        String mc = mCode();
        if (mc.equals("0")) throw new Reply(fail("秒杀尚未开始"));
        if (mc.equals("2")) throw new Reply(fail("秒杀已结束"));
        if (n < 1) throw new Reply(fail("购买数量错误"));
        if (bought(u) + n > sale.limit) throw new Reply(fail("每人限购" + sale.limit + "件"));
        if (n > sale.left) throw new Reply(fail("库存不足"));
    }

    Object miaoAddNum(Req r) {
        User u = r.need();
        int n = r.intP("num", 1);
        if (bought(u) + n > sale.limit) return fail("每人限购" + sale.limit + "件");
        if (n > sale.left) return fail("库存不足");
        return ok("可以购买", m("num", n));
    }

    Object miaoOrder(Req r) {
        User u = r.need();
        Good g = good(r.p("pro_id"));
        int n = r.intP("pro_num", 1);
        checkFlash(u, g, n);
        return ok("获取成功", preview(r, g, specs(r.p("specs")), n, dbl(sale.price), "0.00", u));
    }

    Object miaoAddOrder(Req r) {
        User u = r.need();
        List<Address> to = addresses(u, r.p("address_id"));
        List<Object[]> lines = lines(r.p("product_arr"));
        int total = 0;
        for (Object[] l : lines) total += (int) l[1] * to.size();
        for (Object[] l : lines) checkFlash(u, (Good) l[0], total);
        List<String> ids = new ArrayList<>();
        for (Object[] l : lines) for (Address a : to) {
            Order o = newOrder(u, (Good) l[0], new LinkedHashMap<>(), (int) l[1], dbl(sale.price), 0, a, "");
            o.flash = true;
            sale.left -= o.num;
            ids.add("" + o.id);
        }
        return ok("下单成功", ids);
    }

    // ---- cart ----
    Object addShopping(Req r) {
        User u = r.need();
        Good g = good(r.p("pro_id"));
        int n = r.intP("pro_num", 1);
        if (n < 1) return fail("购买数量错误");
        LinkedHashMap<String, String> specs = specs(r.p("specs"));
        CartRow row = null;
        for (CartRow c : cart) if (c.user == u.id && c.pro == g.id && c.specs.equals(specs)) row = c;
        if ((row == null ? 0 : row.num) + n > stock(g, specs)) return fail("库存不足");
        if (row == null) {
            row = new CartRow();
            row.id = nextCart++;
            row.user = u.id;
            row.pro = g.id;
            row.specs = specs;
            cart.add(row);
        }
        row.num += n;
        return ok("加入购物车成功", m("id", "" + row.id));
    }

    Object shoppingShow(Req r) {
        User u = r.need();
        List<Object> l = new ArrayList<>();
        for (int i = cart.size() - 1; i >= 0; i--) {
            CartRow c = cart.get(i);
            if (c.user != u.id) continue;
            Good g = good(c.pro);
            l.add(m("id", "" + c.id, "pro_id", "" + g.id, "pro_name", g.pro_name, "photo_x", url(r, g.img),
                    "price", money(unitPrice(g, c.specs)), "pro_num", c.num, "specs", specList(c.specs), "stock", stock(g, c.specs)));
        }
        return l.isEmpty() ? m("code", 0, "msg", "购物车为空", "data", l) : ok("获取成功", l);
    }

    CartRow myRow(User u, String id) {
        for (CartRow c : cart) if (c.user == u.id && String.valueOf(c.id).equals(id == null ? "" : id.trim())) return c;
        throw new Reply(fail("购物车商品不存在"));
    }

    Object editShoppingNum(Req r) {
        CartRow c = myRow(r.need(), r.p("id"));
        String how = r.p("num", "");
        if (how.equals("inc")) {
            if (c.num + 1 > stock(good(c.pro), c.specs)) return fail("库存不足");
            c.num++;
        } else if (how.equals("dec")) {
            if (c.num <= 1) return fail("数量不能少于1件");
            c.num--;
        } else return fail("参数错误: num");
        return ok("修改成功", m("pro_num", c.num));
    }

    Object delShopping(Req r) {
        User u = r.need();
        List<CartRow> rows = new ArrayList<>();
        for (String id : r.p("id", "").split(",")) rows.add(myRow(u, id));
        cart.removeAll(rows);
        return ok("删除成功", null);
    }

    // ---- orders ----
    Map<String, Object> preview(Req r, Good g, Map<String, String> specs, int n, double unit, String cha, User u) {
        return m("id", "" + g.id, "pro_name", g.pro_name, "photo_x", url(r, g.img), "pro_price", money(unit),
                "pro_price_hui", hui(g), "price_cha", cha, "buy_num", "" + n, "specs", previewSpecs(specs),
                "address", previewAddress(u));
    }
    Object orderIndex(Req r) {
        User u = r.need();
        if (u.phone.isEmpty()) return fail("请先绑定手机号");
        Good g = good(r.p("pro_id"));
        int n = r.intP("pro_num", 1);
        if (n < 1) return fail("购买数量错误");
        LinkedHashMap<String, String> specs = specs(r.p("specs"));
        if (n > stock(g, specs)) return fail("库存不足");
        boolean share = "share".equals(r.p("share")) || !r.p("pid", "").isEmpty();
        return ok("获取成功", preview(r, g, specs, n, unitPrice(g, specs), share ? money(dbl(g.price_cha) * n) : "0.00", u));
    }

    Object orderShopIndex(Req r) {
        User u = r.need();
        List<Object> products = new ArrayList<>();
        for (String id : r.p("shop_id", "").split(",")) {
            CartRow c = myRow(u, id);
            Good g = good(c.pro);
            products.add(m("product_id", "" + g.id, "pro_name", g.pro_name, "photo_x", url(r, g.img),
                    "price", money(unitPrice(g, c.specs)), "buy_num", c.num, "specs", specList(c.specs)));
        }
        return ok("获取成功", m("product", products, "address", previewAddress(u)));
    }

    List<Address> addresses(User u, String ids) {
        List<Address> l = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            for (Address a : u.addresses) if (id.trim().equals("" + a.id)) l.add(a);
        }
        if (l.isEmpty()) throw new Reply(fail("请选择收货地址"));
        return l;
    }

    /** product_arr: [{product_id, buy_num, price, specs}] -> {good, buy_num, specs}; the price is the server's own. */
    List<Object[]> lines(String json) {
        List<Object[]> l = new ArrayList<>();
        JsonArray arr;
        try { arr = JsonParser.parseString(json == null ? "" : json).getAsJsonArray(); }
        catch (RuntimeException e) { throw new Reply(fail("商品参数错误")); }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            int n = o.has("buy_num") ? o.get("buy_num").getAsInt() : 1;
            if (n < 1) throw new Reply(fail("购买数量错误"));
            l.add(new Object[]{good(str(o.get("product_id"))), n, specs(o.get("specs"))});
        }
        if (l.isEmpty()) throw new Reply(fail("请选择商品"));
        return l;
    }

    Order newOrder(User u, Good g, LinkedHashMap<String, String> specs, int n, double unit, double discount, Address a, String pid) {
        Order o = new Order();
        o.id = nextOrder++;
        o.user = u.id;
        o.pro_id = g.id;
        o.specs = specs;
        o.num = n;
        o.price = unit;
        o.total = Math.max(0.01, unit * n - discount);
        o.addr = copy(a);
        o.status = 2;
        o.pid = pid;
        o.addtime = System.currentTimeMillis();
        o.number = "SC" + fmt(o.addtime, NUMBER) + o.id;
        orders.put(o.id, o);
        return o;
    }

    /** One order per product line and per address, unpaid (2); stock is taken now and given back on cancel. */
    @SuppressWarnings("unchecked")
    Object addOrder(Req r) {
        User u = r.need();
        List<Address> to = addresses(u, r.p("address_id"));
        List<Object[]> lines = lines(r.p("product_arr"));
        String pid = r.p("pid", "");
        Map<String, Integer> need = new HashMap<>();
        for (Object[] l : lines) {
            Good g = (Good) l[0];
            Map<String, String> specs = (Map<String, String>) l[2];
            int n = need.merge(g.id + "" + specs, (int) l[1] * to.size(), Integer::sum);
            if (n > stock(g, specs)) return fail(g.pro_name + " 库存不足");
        }
        List<String> ids = new ArrayList<>();
        for (Object[] l : lines) {
            Good g = (Good) l[0];
            LinkedHashMap<String, String> specs = (LinkedHashMap<String, String>) l[2];
            for (Address a : to) {
                Order o = newOrder(u, g, specs, (int) l[1], unitPrice(g, specs), pid.isEmpty() ? 0 : dbl(g.price_cha) * (int) l[1], a, pid);
                addStock(g, specs, -o.num);
                ids.add("" + o.id);
            }
            if ("1".equals(r.p("shopping"))) cart.removeIf(c -> c.user == u.id && c.pro == g.id && c.specs.equals(specs));
        }
        return ok("下单成功", ids);
    }

    void expireUnpaid() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) if (o.status == 2 && o.addtime + PAY_WINDOW <= now) cancel(o);
    }

    void cancel(Order o) {
        o.status = 0;
        if (o.flash) sale.left += o.num;
        else addStock(good(o.pro_id), o.specs, o.num);
    }

    Order myOrder(Req r, String id) {
        User u = r.need();
        Order o = null;
        try { o = orders.get(Integer.parseInt(id == null ? "" : id.trim())); } catch (NumberFormatException ignored) { }
        if (o == null || o.user != u.id) throw new Reply(fail("订单不存在"));
        return o;
    }

    /** The "order" param: a JSON array of order ids (or a comma list); all the user's and unpaid. */
    List<Order> payable(Req r) {
        String s = r.p("order", "").trim();
        List<String> ids = new ArrayList<>();
        if (s.startsWith("[")) {
            try { for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) ids.add(str(e)); }
            catch (RuntimeException e) { throw new Reply(fail("订单参数错误")); }
        } else ids.addAll(Arrays.asList(s.split(",")));
        List<Order> l = new ArrayList<>();
        for (String id : ids) {
            Order o = myOrder(r, id);
            if (o.status != 2 && o.status != -2) throw new Reply(fail("订单" + o.number + "不是待付款状态"));
            l.add(o);
        }
        return l;
    }

    static String digest(String alg, String s) {
        try {
            return String.format("%0" + (alg.equals("MD5") ? 32 : 64) + "X",
                    new java.math.BigInteger(1, MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Object weChatPay(Req r) {
        List<Order> l = payable(r);
        StringBuilder ids = new StringBuilder();
        for (Order o : l) ids.append(o.id).append(',');
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", WX_APPID);
        p.put("partnerid", WX_MCH);
        // In WeChat Pay app payments, prepayid comes from WeChat's own unified-order reply. This
        // stub makes one locally from the current time and a hash of the order ids, so it names no
        // prepayment that WeChat knows.
        p.put("prepayid", "wx" + fmt(System.currentTimeMillis(), NUMBER) + digest("MD5", ids.toString()).substring(0, 16).toLowerCase(Locale.ROOT));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", Long.toHexString(random.nextLong()));
        p.put("timestamp", "" + System.currentTimeMillis() / 1000);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        p.put("sign", digest("MD5", sb + "key=" + SIGN_KEY));
        return ok("获取支付参数成功", p);
    }

    Object aliPay(Req r) {
        List<Order> l = payable(r);
        double total = 0;
        for (Order o : l) total += o.total;
        Good first = good(l.get(0).pro_id);
        TreeMap<String, String> p = new TreeMap<>();
        p.put("app_id", ALI_APPID);
        p.put("biz_content", GSON.toJson(m("out_trade_no", l.get(0).number + (l.size() > 1 ? "M" + l.size() : ""),
                "total_amount", money(total), "subject", first.pro_name + (l.size() > 1 ? "等" + l.size() + "件" : ""),
                "product_code", "QUICK_MSECURITY_PAY")));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", fmt(System.currentTimeMillis(), FULL));
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        // Alipay's RSA2 sign_type means an RSA signature made with SHA-256 and the merchant's
        // private key. Here sign is only the Base64 of an uppercase hex SHA-256 of the sorted
        // pairs with a fixed key appended.
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", plain + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
        return ok("获取支付参数成功", encoded + "sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8));
    }

    Object orderShow(Req r) {
        User u = r.need();
        String status = r.p("status", "");
        List<String> wanted = status.isEmpty() ? null : Arrays.asList(status.replace(" ", "").split(","));
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u.id && (wanted == null || wanted.contains("" + o.status))) l.add(o);
        l.sort((a, b) -> b.id - a.id);
        String page = r.p("page");
        if (page != null) {
            int p = Math.max(1, r.intP("page", 1));
            l = l.subList(Math.min(l.size(), (p - 1) * PAGE_SIZE), Math.min(l.size(), p * PAGE_SIZE));
        }
        if (l.isEmpty()) return fail("暂无订单");
        long now = System.currentTimeMillis();
        List<Object> rows = new ArrayList<>();
        for (Order o : l) {
            Good g = good(o.pro_id);
            long left = Math.max(0, o.addtime + PAY_WINDOW - now) / 1000;
            rows.add(m("id", "" + o.id, "order_number", o.number, "pro_id", "" + o.pro_id, "pro_name", g.pro_name,
                    "photo_x", url(r, g.img), "price", money(o.price), "specs", String.join(",", o.specs.values()),
                    "buy_num", "" + o.num, "shi_price", money(o.total), "order_status", o.status,
                    "time", o.status == 2 ? left / 60 + "分" + String.format("%02d", left % 60) + "秒" : "",
                    "addtime", fmt(o.addtime, FULL)));
        }
        return ok("获取成功", rows);
    }

    Object orderAddShop(Req r) {
        Order o = myOrder(r, r.p("order_id"));
        Good g = good(o.pro_id);
        CartRow row = null;
        for (CartRow c : cart) if (c.user == o.user && c.pro == g.id && c.specs.equals(o.specs)) row = c;
        if ((row == null ? 0 : row.num) + o.num > stock(g, o.specs)) return fail("库存不足");
        if (row == null) {
            row = new CartRow();
            row.id = nextCart++;
            row.user = o.user;
            row.pro = g.id;
            row.specs = new LinkedHashMap<>(o.specs);
            cart.add(row);
        }
        row.num += o.num;
        return ok("已加入购物车", m("id", "" + row.id));
    }

    Object orderCancel(Req r) {
        Order o = myOrder(r, r.p("order_id"));
        if (o.status != 2 && o.status != -2) return fail("该订单不能取消");
        cancel(o);
        return ok("订单已取消", null);
    }

    Object orderConfirm(Req r) {
        Order o = myOrder(r, r.p("order_id"));
        if (o.status != 3 && o.status != 7) return fail("该订单不能确认收货");
        o.status = 4;
        return ok("已确认收货", null);
    }

    Object orderDelete(Req r) {
        Order o = myOrder(r, r.p("order_id"));
        if (o.status != 0 && o.status != 4 && o.status != 6 && o.status != 7) return fail("该订单不能删除");
        orders.remove(o.id);
        return ok("删除成功", null);
    }

    Map<String, Object> orderDetail(Req r, Order o) {
        Good g = good(o.pro_id);
        return m("id", "" + o.id, "order_number", o.number, "product_id", "" + o.pro_id, "pro_name", g.pro_name,
                "photo_x", url(r, g.img), "buy_num", "" + o.num, "price", money(o.price), "specs", String.join(",", o.specs.values()),
                "shi_price", money(o.total), "shipping_price", "0.00", "pay_type", o.pay_type,
                "addtime", fmt(o.addtime, FULL), "pay_time", fmt(o.paytime, FULL), "send_time", fmt(o.sendtime, FULL),
                "wu_liu", o.wu_liu, "address", addr(o.addr), "order_status", "" + o.status);
    }

    Object orderMun(Req r) {
        User u = r.need();
        int[] n = new int[8];
        for (Order o : orders.values()) if (o.user == u.id && o.status >= 0 && o.status < 8) n[o.status]++;
        return ok("获取成功", m("paid", "" + n[2], "shipped", "" + n[1], "received", "" + n[3]));
    }

    Object refund(Req r) {
        Order o = myOrder(r, r.p("id", r.p("order_id")));
        if (o.status != 1 && o.status != 3 && o.status != 4) return fail("该订单不能申请退款");
        String whys = r.p("whys", "").trim(), type = r.p("type", "").trim();
        if (!type.equals("1") && !type.equals("2")) return fail("请选择退款类型");
        if (whys.isEmpty()) return fail("请选择退款原因");
        Refund f = new Refund();
        f.type = type;
        f.status = r.p("status", "");
        f.whys = whys;
        f.content = r.p("content", "");
        f.file = r.p("file", "");
        f.at = System.currentTimeMillis();
        o.refund = f;
        o.status = 5;
        return ok("申请已提交", m("id", "" + o.id));
    }

    Object refundShow(Req r) {
        Order o = myOrder(r, r.p("order_id"));
        if (o.refund == null) return fail("该订单没有退款申请");
        Good g = good(o.pro_id);
        return ok("获取成功", m("id", "" + o.id, "order_status", "" + o.status, "pro_name", g.pro_name, "photo_x", url(r, g.img),
                "buy_num", "" + o.num, "refund_whys", o.refund.whys, "refund_content", o.refund.content,
                "refund_type", o.refund.type, "pay_money", money(o.total), "refund_time", fmt(o.refund.at, FULL),
                "order_number", o.number));
    }

    Object logistics(Req r) {
        Order o = myOrder(r, r.p("order_id"));
        if (o.wu_liu.isEmpty()) return fail("该订单暂无物流信息");
        List<Event> events = new ArrayList<>(o.events);
        events.sort((a, b) -> Long.compare(b.at, a.at));
        List<Object> l = new ArrayList<>();
        for (Event e : events) l.add(m("time", fmt(e.at, FULL), "content", e.content));
        Map<String, Object> a = addr(o.addr);
        return ok("获取成功", m("wu_liu", o.wu_liu, "num", o.track_no, "address", a, "addressBean", a, "data", l));
    }

    /** Multipart upload: the bytes are kept and served back at /upload/N.ext; the answer is the bare JSON string URL. */
    Object upload(Req r) {
        if (r.file == null || r.file.length == 0) return fail("请选择图片");
        String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{1,5}$")
                ? r.fileName.substring(r.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
        String name = nextUpload++ + "." + ext;
        uploads.put(name, r.file);
        uploadTypes.put(name, r.fileType != null && !r.fileType.contains("*") ? r.fileType : ext.equals("png") ? "image/png" : "image/jpeg");
        return r.base + "/upload/" + name;
    }

    // ---- addresses ----
    Object addressIndex(Req r) {
        if (r.user == null) return m("code", 0, "msg", "请先登录", "content", new ArrayList<>());
        List<Object> l = new ArrayList<>();
        for (Address a : r.user.addresses) if (a.def) l.add(addr(a));
        for (Address a : r.user.addresses) if (!a.def) l.add(addr(a));
        return m("code", 1, "msg", l.isEmpty() ? "您还没有收货地址" : "获取成功", "content", l);
    }

    Address myAddress(User u, String id) {
        for (Address a : u.addresses) if (("" + a.id).equals(id == null ? "" : id.trim())) return a;
        throw new Reply(fail("地址不存在"));
    }

    /** Fills a from the form; is_default=1 makes it the only default. */
    Object fillAddress(Req r, User u, Address a) {
        String name = r.p("name", "").trim(), tel = r.p("tel", "").trim(), address = r.p("address", "").trim();
        if (name.isEmpty()) return fail("请输入收货人");
        if (!PHONE.matcher(tel).matches()) return fail("请输入正确的手机号");
        if (address.isEmpty()) return fail("请输入详细地址");
        a.name = name;
        a.tel = tel;
        a.address = address;
        a.sheng = r.p("sheng", "").trim();
        a.doorplate = r.p("doorplate", "").trim();
        if ("1".equals(r.p("is_default"))) {
            for (Address x : u.addresses) x.def = false;
            a.def = true;
        } else if ("0".equals(r.p("is_default"))) {
            a.def = false;
        }
        return null;
    }

    Object addAddress(Req r) {
        User u = r.need();
        Address a = new Address();
        Object err = fillAddress(r, u, a);
        if (err != null) return err;
        a.id = nextAddress++;
        u.addresses.add(a);
        oneDefault(u);
        return ok("添加成功", m("id", "" + a.id));
    }

    Object showAddress(Req r) {
        User u = r.need();
        return m("code", 1, "msg", "获取成功", "content", addr(myAddress(u, r.p("add_id"))));
    }

    Object saveAddress(Req r) {
        User u = r.need();
        Address a = myAddress(u, r.p("add_id"));
        Address edited = copy(a);
        Object err = fillAddress(r, u, edited);
        if (err != null) return err;
        u.addresses.set(u.addresses.indexOf(a), edited);
        if (edited.def) for (Address x : u.addresses) x.def = x == edited;
        oneDefault(u);
        return ok("修改成功", null);
    }

    Object delAddress(Req r) {
        User u = r.need();
        u.addresses.remove(myAddress(u, r.p("add_id")));
        oneDefault(u);
        return ok("删除成功", null);
    }

    Object setDefault(Req r) {
        User u = r.need();
        Address a = myAddress(u, r.p("add_id"));
        for (Address x : u.addresses) x.def = x == a;
        return ok("设置成功", null);
    }

    // ---- collection, browse history ----
    Object collect(Req r) {
        User u = r.need();
        Good g = good(r.p("pro_id", "").replace(",", ""));
        if (u.coll.remove(g.id)) return ok("已取消收藏", m("coll", "0"));
        u.coll.add(g.id);
        return ok("收藏成功", m("coll", "1"));
    }

    Object collectionIndex(Req r) {
        if (r.user == null) return m("code", 0, "msg", "请先登录", "content", new ArrayList<>());
        List<Object> l = new ArrayList<>();
        for (int id : r.user.coll) {
            Good g = goods.get(id);
            if (g != null) l.add(0, m("id", "" + g.id, "pro_name", g.pro_name, "sold", "" + g.pro_sold,
                    "photo_x", url(r, g.img), "pro_price", g.pro_price));
        }
        return m("code", l.isEmpty() ? 0 : 1, "msg", l.isEmpty() ? "暂无收藏" : "获取成功", "content", l);
    }

    /** Browse history grouped by day, newest first; a product shows once a day. */
    Object browseHistory(Req r) {
        User u = r.need();
        Map<String, Map<Integer, Object>> days = new LinkedHashMap<>();
        for (int i = u.browse.size() - 1; i >= 0; i--) {
            long[] v = u.browse.get(i);
            Good g = goods.get((int) v[0]);
            if (g == null) continue;
            String day = LocalDate.ofInstant(Instant.ofEpochMilli(v[1]), ZONE).toString();
            days.computeIfAbsent(day, d -> new LinkedHashMap<>()).putIfAbsent(g.id,
                    m("id", "" + g.id, "photo_x", url(r, g.img), "pro_name", g.pro_name, "pro_price", g.pro_price));
        }
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, Object>> e : days.entrySet()) {
            l.add(m("time", e.getKey(), "product", new ArrayList<>(e.getValue().values())));
        }
        return ok(l.isEmpty() ? "暂无浏览记录" : "获取成功", l);
    }
}
