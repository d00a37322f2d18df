// Stands in for the app's HTTP backend (notes/api.md): its data, held in memory and seeded from a JSON file.
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the server's whole state in memory as public lists of plain record classes, which load
 * fills from a UTF-8 JSON file through Gson. The transient maps for login codes and uploaded
 * files, and the id counter, are not read from the file, so ids handed out by id() go on from 1001
 * after a load. Each lookup walks its list with find and returns the first match or null; order
 * matches either its id or its code. Money is derived step by step from an order's lines: two
 * lines of 2 × 10.00 give a total of 20.00, 300 points at 0.01 leave 17.00, and a freight of 5.00
 * makes 22.00 due.
 */
public class Data {
    public static class User { public String userId, mobile, password, name = "", photo = "", userType, storeId = "", memberLevel = "", regId = "", shopId = "", token; public int currentIntegral, historyIntegral; public boolean vipShown, cancelled; }
    public static class Shop { public String id, name, code, areaName, type; public List<String> areaIds = new ArrayList<>(); }
    public static class Category { public String id, name, fid = ""; public int type; }
    public static class Brand { public String id, code, name, path; }
    public static class Goods { public String id, code, name, introduce, unit, brandId, categoryId, thumbs, images, detailImages; public double price, proPrice; public Double promotionPrice; public int stock, integral; public boolean promoted; public List<String> shops = new ArrayList<>(); }
    public static class Banner { public String id, imagePath, likePath; }
    public static class Ad { public String id, adImg, adUrl, alts; }
    public static class About { public String id, companyProfile, contactUs, joinUs; }
    public static class PayMode { public String dictLabel, dictSort, dictType, dictValue; }
    public static class Version { public String id, versionNo, updateType, filePath, describe, isUpgrade, remarks, createTime; }
    public static class Activity { public String id, url, status, adImg; }
    public static class Address { public String addressId, userId, receiverName, receiverTel, receiverAreaName, receiverAddress, isDefault = "0"; }
    public static class Cart { public String id, userId, shopId, goodsId; public int amount; }
    public static class Line { public String orderItemId, goodsId, goodsRemarks = "", isGift = "0"; public int amount, integral; public double price; }
    public static class Order {
        public String orderId, code, userId, shopId, postmanId = "", createDate, conformDate, payDate, sendDate, arriveDate, finishDate,
                distributionDate = "", returnDate = "", returnReason = "", returnOperator = "", receiverName, receiverTel, receiverAddress,
                customerRemarks = "", remarks = "", markiName = "", markiMobile = "", deliveryPictures = "";
        public int orderStatus, usingIntegrals, payType;
        public double freight;
        public List<Line> lines = new ArrayList<>();
        public Map<String, String> rating;
    }
    public static class Message { public String messageId, userId, messageType, title, content, path = "", parameter = ""; public long createTime; public int isread; }
    public static class Points { public String integralId, userId, createDate, orderCode = "", remarks; public int integralValue, type; }
    public static class Chat { public String customerServiceId, userId, shopId, goodsId = "", kfId = "", title = "", url = "", createDate, updateDate; public int storeRead = 1, custRead = 1; public List<ChatLine> lines = new ArrayList<>(); }
    public static class ChatLine { public String fromId, content; public boolean staff; public long time; }

    public double convertRule = 0.01;
    public Map<String, String> pay = new HashMap<>();
    public About about;
    public List<User> users = new ArrayList<>();
    public List<Shop> shops = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<PayMode> payModes = new ArrayList<>();
    public List<Version> versions = new ArrayList<>();
    public List<Activity> activities = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<Cart> carts = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Points> points = new ArrayList<>();
    public List<Chat> chats = new ArrayList<>();
    /** mobile -> {code, expiry ms} made by sendAuthCode */
    transient Map<String, Object[]> codes = new HashMap<>();
    transient Map<String, byte[]> files = new HashMap<>();
    transient int seq = 1000;

    public static Data load(String file) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Data.class);
    }

    String id() { return String.valueOf(++seq); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    static <T> T find(List<T> l, java.util.function.Predicate<T> p) {
        for (T t : l) if (p.test(t)) return t;
        return null;
    }

    public User user(String id) { return find(users, u -> u.userId.equals(id)); }
    public Shop shop(String id) { return find(shops, s -> s.id.equals(id)); }
    public Goods goods(String id) { return find(goods, g -> g.id.equals(id)); }
    public Order order(String id) { return find(orders, o -> o.orderId.equals(id) || o.code.equals(id)); }
    Category category(String id) { return find(categories, c -> c.id.equals(id)); }
    Brand brand(String id) { return find(brands, b -> b.id.equals(id)); }

    static double sale(Goods g) { return g.promotionPrice != null ? g.promotionPrice : g.price; }

    /** names of the goods' category chain, top first */
    List<String> path(Goods g) {
        List<String> l = new ArrayList<>();
        for (Category c = category(g.categoryId); c != null; c = category(c.fid)) l.add(0, c.name);
        return l;
    }

    static double total(Order o) {
        double t = 0;
        for (Line l : o.lines) t += l.price * l.amount;
        return t;
    }

    double market(Order o) {
        double t = 0;
        for (Line l : o.lines) if (!"1".equals(l.isGift)) t += goods(l.goodsId).price * l.amount;
        return t;
    }

    double actual(Order o) { return total(o) - o.usingIntegrals * convertRule; }

    /** what the order charges: its goods after discounts and points, and its freight (totalPrice) */
    double due(Order o) { return actual(o) + o.freight; }

    static int gain(Order o) {
        int t = 0;
        for (Line l : o.lines) t += l.integral * l.amount;
        return t;
    }

    void note(String userId, String type, String title, String content, String parameter) {
        Message m = new Message();
        m.messageId = id(); m.userId = userId; m.messageType = type; m.title = title; m.content = content; m.parameter = parameter;
        m.createTime = System.currentTimeMillis();
        messages.add(m);
    }

    void ledger(User u, int value, int type, String code, String remarks) {
        Points p = new Points();
        p.integralId = id(); p.userId = u.userId; p.createDate = now(); p.integralValue = value; p.type = type; p.orderCode = code; p.remarks = remarks;
        points.add(p);
    }
}
