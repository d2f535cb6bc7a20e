// Stand-in for the shop's REST API (the app's ServerApi under ServerUrl.serverIP): the in-memory state of ShopServer and
// the answer to each call, computed from the seed catalogue (catalogue.json) and the requests before it.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
final class Store {

    /** An answer with this HTTP status and {"message": ...}. */
    static final class Err extends RuntimeException {
        final int status;
        Err(int status, String message) { super(message); this.status = status; }
    }

    // ---- seed data, as catalogue.json spells it ----
    static class Seed {
        String splash, default_currency, bank; List<String> keywords; Map<String, Cur> currencies; JsonArray calling_codes, return_reasons;
        List<Country> countries; List<Cat> categories; List<Named> manufacturers, attributes, sellers, payments; List<VarType> variants;
        List<Opt> options; List<Product> products; List<Coupon> coupons; List<Ship> shipping, seller_shipping; List<Cust> customers; Map<String, Double> vouchers;
    }
    static class Cur { String symbol; double rate; }
    static class Country { int country_id; String name; List<Zone> zones; }
    static class Zone { int zone_id, country_id; String name; }
    static class Cat { int category_id; String name; List<Cat> children = new ArrayList<>(); }
    static class Named { int manufacturer_id, attribute_id, seller_id; String name, store_name, description, avatar, code, title; }
    static class VarType { int variant_id; String name; List<Val> values; }
    static class Opt { int option_id; String name, type; List<Val> values; }
    static class Val { int variant_value_id, option_value_id; String name; }
    static class Product {
        int product_id, seller_id, manufacturer_id, quantity, minimum = 1, points, reward, viewed, sales, sort_order, group, flash_hours;
        String name, summary; double price; Double special; List<Disc> discounts = new ArrayList<>(); int[] category_ids = {}, related = {};
        Map<Integer, String> attributes = new TreeMap<>(); Map<Integer, Integer> variant = new TreeMap<>(); List<POpt> options = new ArrayList<>();
        List<Map<String, Object>> reviews = new ArrayList<>();
    }
    static class Disc { int quantity; double price; }
    static class POpt { int option_id; boolean required; double[] prices; }
    static class Coupon { int coupon_id; String name, code, type, date_start, date_end; double discount, total; }
    static class Ship { String code, title; double cost, min; int shipping_cost_id; }
    static class Cust {
        int customer_id, newsletter, reward, defaultAddress; String firstname, lastname = "", email, telephone, calling_code, password, avatar;
        List<Map<String, Object>> addresses = new ArrayList<>(); Set<Integer> wishlist = new LinkedHashSet<>(), coupons = new LinkedHashSet<>(), used = new HashSet<>();
        List<Object[]> rewards = new ArrayList<>(); Co co = new Co(); byte[] avatarBytes;
    }
    /** What the customer chose at checkout. */
    static class Co { int address; String payment, coupon = "", voucher = "", comment = ""; int reward; Map<Integer, String> ship = new HashMap<>(); }
    static class Line { int cart_id, product_id, quantity; TreeMap<Integer, List<Integer>> opt; boolean selected = true; }
    static class Order {
        int order_id, customer_id, reward; String number, status, created_at, payment_code, payment_method, shipping_method, comment, coupon, voucher;
        double total, voucherAmount; Map<String, Object> ship; List<OP> products = new ArrayList<>(); List<Object[]> totals;
        List<Map<String, Object>> histories = new ArrayList<>(), tracks = new ArrayList<>();
    }
    static class OP { int order_product_id, product_id, quantity, returned; String name, option_values; double price; TreeMap<Integer, List<Integer>> opt; boolean reviewed; }

    static final Map<String, String> STATUS = new HashMap<>();
    static final String ALNUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static {
        String[] st = {"unpaid", "Pending payment", "paid", "Paid", "shipped", "Shipped", "completed", "Completed", "cancelled", "Cancelled"};
        for (int i = 0; i < st.length; i += 2) STATUS.put(st[i], st[i + 1]);
    }

    final Seed s;
    final String base;
    final long started = System.currentTimeMillis();
    final Random random = new Random();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Cust> customers = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>(), social = new HashMap<>(), searches = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, List<Line>> carts = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Map<String, Object>> returns = new ArrayList<>();
    int seq = 100;
    boolean stripePaid;

    // ---- the request being answered ----
    Map<String, String> q;
    Map<String, byte[]> files;
    String token, currency;

    Store(String base) {
        this.base = base;
        s = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("/shopserver/catalogue.json"), StandardCharsets.UTF_8), Seed.class);
        for (Product p : s.products) {
            products.put(p.product_id, p);
            for (Map<String, Object> r : p.reviews) { r.put("review_id", ++seq); r.put("rating", ((Number) r.get("rating")).intValue()); }
        }
        for (Country c : s.countries) for (Zone z : c.zones) z.country_id = c.country_id;
        for (Cust c : s.customers) {
            customers.put(c.customer_id = ++seq, c);
            c.rewards.add(new Object[]{"Welcome bonus", c.reward, now()});
        }
    }

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static Map<String, Object> flag(Map<String, Object> m, String k, boolean v) { m.put(k, v); return m; }
    static Err err(String message) { return new Err(422, message); }
    String p(String k) { String v = q.get(k); return v == null ? null : v.trim(); }
    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }
    String need(String k, String message) { if (blank(p(k))) throw err(message); return p(k); }
    int num(String k, int def) { return blank(p(k)) ? def : Integer.parseInt(p(k)); }
    static List<Integer> ints(String v) {
        List<Integer> r = new ArrayList<>();
        for (Matcher mt = Pattern.compile("\\d+").matcher(v == null ? "" : v); mt.find(); ) r.add(Integer.valueOf(mt.group()));
        return r;
    }
    Cur cur() { return s.currencies.get(code()); }
    String code() { return s.currencies.containsKey(currency) ? currency : s.default_currency; }
    double money(double x) { return Math.round(x * cur().rate * 100) / 100.0; }
    String fmt(double x) { return (x < 0 ? "-" : "") + cur().symbol + String.format(Locale.US, "%.2f", Math.abs(money(x))); }
    String img(Object name) { return base + "img/" + name + ".png"; }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    String rnd(int n, String pool) { StringBuilder b = new StringBuilder(); while (b.length() < n) b.append(pool.charAt(random.nextInt(pool.length()))); return b.toString(); }
    static String md5(String v) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    <T> List<T> page(List<T> all) {
        int per = num("per_page", 10), from = Math.max(0, (num("page", 1) - 1) * per);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
    }
    static Map<String, Object> msg(String message) { return m("message", message); }
    Cust session() { Integer id = sessions.get(token); return id == null ? null : customers.get(id); }
    Cust me() { Cust c = session(); if (c == null) throw new Err(401, "Please sign in first"); return c; }
    Product prod(int id) { Product p = products.get(id); if (p == null) throw new Err(404, "Product not found"); return p; }

    // ---- catalogue ----
    Double special(Product p) { return p.flash_hours > 0 && flash(p) <= 0 ? null : p.special; }
    long flash(Product p) { return p.special == null || p.flash_hours == 0 ? 0 : (started + p.flash_hours * 3600000L - System.currentTimeMillis()) / 1000; }
    double shown(Product p) { Double sp = special(p); return sp != null ? sp : p.price; }
    double rating(Product p) { double t = 0; for (Map<String, Object> r : p.reviews) t += (Integer) r.get("rating"); return p.reviews.isEmpty() ? 0 : t / p.reviews.size(); }
    Named seller(int id) { for (Named n : s.sellers) if (n.seller_id == id) return n; return null; }
    Map<String, Object> sellerJson(int id) { Named n = seller(id); return n == null ? null : m("seller_id", id, "store_name", n.store_name, "avatar", img(n.avatar)); }
    Opt option(int id) { for (Opt o : s.options) if (o.option_id == id) return o; return null; }

    Map<String, Object> pj(Product p) {
        return m("product_id", p.product_id, "name", p.name, "summary", p.summary, "image", img("p" + p.product_id), "price", money(shown(p)), "price_format",
                fmt(shown(p)), "origin_price", money(p.price), "origin_price_format", fmt(p.price), "flash_seconds", Math.max(0, flash(p)), "seller", sellerJson(p.seller_id));
    }

    List<Object> catJson(List<Cat> cats) {
        List<Object> r = new ArrayList<>();
        for (Cat c : cats) r.add(m("category_id", c.category_id, "name", c.name, "image", img("c" + c.category_id),
                "original_image", img("c" + c.category_id + "-big"), "children", catJson(c.children)));
        return r;
    }
    /** The ids of the category and all below it, or null if no category has this id. */
    static List<Integer> below(List<Cat> cats, int id, boolean inside) {
        List<Integer> r = null;
        for (Cat c : cats) {
            List<Integer> sub = below(c.children, id, inside || c.category_id == id);
            if (inside || c.category_id == id || sub != null) { if (r == null) r = new ArrayList<>(); r.add(c.category_id); if (sub != null) r.addAll(sub); }
        }
        return r;
    }

    Map<String, Object> productList(List<Product> scope) {
        List<Product> l = new ArrayList<>();
        List<String> attrs = split(p("attribute"));
        for (Product x : scope) {
            double price = money(shown(x));
            if (!blank(p("min_price")) && price < Double.parseDouble(p("min_price")) || !blank(p("max_price")) && price > Double.parseDouble(p("max_price"))) continue;
            if ("in_stock".equals(p("stock_status")) && x.quantity <= 0 || "out_of_stock".equals(p("stock_status")) && x.quantity > 0) continue;
            Set<Integer> ov = new HashSet<>();
            for (POpt o : x.options) for (Val v : option(o.option_id).values) ov.add(v.option_value_id);
            boolean a = attrs.isEmpty();
            for (String at : attrs) a |= at.equals(at.split(":")[0] + ":" + x.attributes.get(Integer.valueOf(at.split(":")[0])));
            if (a && any("manufacturer", Collections.singleton(x.manufacturer_id)) && any("variant", x.variant.values()) && any("option", ov)) l.add(x);
        }
        final String sort = String.valueOf(p("sort"));
        Comparator<Product> cmp = Comparator.comparingDouble(x -> sort.equals("sales") ? x.sales : sort.equals("price") ? shown(x)
                : sort.equals("rating") ? rating(x) : sort.equals("viewed") ? x.viewed : x.sort_order);
        l.sort("desc".equalsIgnoreCase(p("order")) ? cmp.reversed() : cmp);
        List<Object> data = new ArrayList<>();
        for (Product x : page(l)) data.add(pj(x));
        return m("data", data, "total", l.size(), "filters", filters(scope));
    }
    static List<String> split(String v) { List<String> r = new ArrayList<>(); for (String x : String.valueOf(v).split("\\|")) if (x.contains(":")) r.add(x.trim()); return r; }
    boolean any(String k, Collection<Integer> has) { List<Integer> w = ints(p(k)); for (Integer x : w) if (has.contains(x)) return true; return w.isEmpty(); }

    /** The filter groups of the drawer, from the products in scope. */
    Map<String, Object> filters(List<Product> scope) {
        List<Object> attributes = new ArrayList<>(), manufacturers = new ArrayList<>(), options = new ArrayList<>(), variants = new ArrayList<>();
        Set<Integer> makers = new HashSet<>(), opts = new HashSet<>();
        for (Product x : scope) { makers.add(x.manufacturer_id); for (POpt o : x.options) opts.add(o.option_id); }
        for (Named a : s.attributes) {
            Set<String> texts = new TreeSet<>();
            for (Product x : scope) if (x.attributes.containsKey(a.attribute_id)) texts.add(x.attributes.get(a.attribute_id));
            List<Object> values = new ArrayList<>();
            for (String t : texts) values.add(m("attribute_id", a.attribute_id, "text", t));
            if (!values.isEmpty()) attributes.add(m("attribute_id", a.attribute_id, "name", a.name, "values", values));
        }
        for (Named n : s.manufacturers) if (makers.contains(n.manufacturer_id)) manufacturers.add(m("manufacturer_id", n.manufacturer_id, "name", n.name));
        for (Opt o : s.options) {
            List<Object> values = new ArrayList<>();
            for (Val v : o.values) values.add(m("option_value_id", v.option_value_id, "option_value_name", v.name));
            if (opts.contains(o.option_id)) options.add(m("option_id", o.option_id, "name", o.name, "values", values));
        }
        for (VarType t : s.variants) {
            List<Object> values = new ArrayList<>();
            for (Val v : used(t, scope)) values.add(m("variant_value_id", v.variant_value_id, "variant_value_name", v.name));
            if (!values.isEmpty()) variants.add(m("variant_id", t.variant_id, "name", t.name, "values", values));
        }
        return m("attributes", attributes, "manufacturers", manufacturers, "options", options, "variants", variants);
    }
    static List<Val> used(VarType t, Collection<Product> scope) {
        List<Val> r = new ArrayList<>();
        for (Val v : t.values) for (Product x : scope) if (Integer.valueOf(v.variant_value_id).equals(x.variant.get(t.variant_id))) { r.add(v); break; }
        return r;
    }

    static String skuKey(Product p) { StringBuilder b = new StringBuilder("|"); for (Map.Entry<Integer, Integer> e : p.variant.entrySet()) b.append(e.getKey()).append(':').append(e.getValue()).append('|'); return b.toString(); }
    /** Product option ids are product_id * 10 + 1.., their value ids that * 10 + 1.. */
    static int poid(Product p, int i) { return p.product_id * 10 + i + 1; }

    Map<String, Object> detail(Product p) {
        p.viewed++;
        List<Object> images = new ArrayList<>(), discounts = new ArrayList<>(), related = new ArrayList<>(), options = new ArrayList<>(), variants = new ArrayList<>(), skus = new ArrayList<>();
        for (String n : new String[]{"", "-1", "-2"}) images.add(m("image", img("p" + p.product_id + n)));
        for (Disc d : p.discounts) discounts.add(m("quantity", d.quantity, "price", money(d.price), "price_format", fmt(d.price)));
        for (int id : p.related) related.add(pj(prod(id)));
        for (int i = 0; i < p.options.size(); i++) {
            POpt po = p.options.get(i); Opt o = option(po.option_id); List<Object> values = new ArrayList<>();
            for (int j = 0; j < o.values.size(); j++) values.add(m("product_option_id", poid(p, i), "product_option_value_id", poid(p, i) * 10 + j + 1, "option_value_name", o.values.get(j).name,
                    "price", money(po.prices[j]), "price_format", fmt(po.prices[j])));
            options.add(m("product_option_id", poid(p, i), "option_id", o.option_id, "name", o.name, "type", o.type, "required", po.required, "option_values", values));
        }
        List<Product> group = new ArrayList<>();
        for (Product x : products.values()) if (p.group > 0 && x.group == p.group) { group.add(x); skus.add(m("key", skuKey(x), "product_id", x.product_id)); }
        for (VarType t : s.variants) {
            List<Object> values = new ArrayList<>();
            for (Val v : used(t, group)) values.add(m("variant_value_id", v.variant_value_id, "name", v.name));
            if (!values.isEmpty()) variants.add(m("variant_id", t.variant_id, "name", t.name, "values", values));
        }
        String maker = null;
        for (Named n : s.manufacturers) if (n.manufacturer_id == p.manufacturer_id) maker = n.name;
        Map<String, Object> r = pj(p);
        r.putAll(m("images", images, "points", p.points, "product_reward", p.reward, "discounts", discounts, "manufacturer_id", p.manufacturer_id,
                "manufacturer_name", maker, "quantity", p.quantity, "viewed", p.viewed, "sales", p.sales, "minimum", p.minimum,
                "reviews", p.reviews.subList(0, Math.min(3, p.reviews.size())), "relateds", related, "options", options,
                "variant_data", m("keys", group.isEmpty() ? "" : skuKey(p), "variants", variants, "skus", skus)));
        return flag(r, "added_wishlist", session() != null && session().wishlist.contains(p.product_id));
    }

    // ---- accounts ----
    Map<String, Object> user(Cust c, String accessToken) {
        int[] n = new int[5];
        for (Order o : mine(c)) {
            if (o.status.equals("unpaid")) n[0]++; else if (o.status.equals("paid")) n[1]++; else if (o.status.equals("shipped")) n[2]++;
            for (OP op : o.products) if (reviewable(o) && !op.reviewed) n[3]++;
        }
        for (Line l : cart("c" + c.customer_id)) n[4] += l.quantity;
        return m("customer_id", c.customer_id, "firstname", c.firstname, "lastname", c.lastname, "email", c.email, "telephone", c.telephone,
                "calling_code", c.calling_code, "avatar", c.avatar, "newsletter", c.newsletter, "access_token", accessToken, "unpaid_orders", n[0],
                "paid_orders", n[1], "shipped_orders", n[2], "unreviewed_order_products", n[3], "cart_number", n[4]);
    }

    /** Starts a session for the customer; the cart kept under the caller's token joins the customer's cart. */
    Map<String, Object> signIn(Cust c) {
        String t = rnd(64, ALNUM);
        sessions.put(t, c.customer_id);
        List<Line> guest = carts.remove("t" + token);
        if (guest != null) for (Line l : guest) addLine(cart("c" + c.customer_id), prod(l.product_id), l.quantity, l.opt, false);
        if (!blank(p("social_provider")) && !blank(p("social_uid"))) social.put(p("social_provider") + ":" + p("social_uid"), c.customer_id);
        // The sign-up and linking screens show the answer's message
        Map<String, Object> u = user(c, t);
        u.put("message", "Welcome, " + c.firstname);
        return u;
    }
    Cust find(String account) {
        for (Cust c : customers.values()) if (account.equalsIgnoreCase(c.email) || account.equals(c.telephone)) return c;
        return null;
    }
    static boolean email(String v) { return v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }
    static boolean phone(String v) { return v.matches("\\d{5,15}"); }
    /**
     * The text is only kept in memory and printed to standard output, so verification codes and
     * reset passwords in this stub reach no phone or mailbox.
     */
    void send(String to, String text) { sms.put(to, text); System.out.println("[shop-server] message to " + to + ": " + text); }
    void password(Cust c) {
        String pw = need("password", "Please enter a password");
        if (pw.length() < 6) throw err("The password must have at least 6 characters");
        if (!pw.equals(p("confirm_password"))) throw err("The passwords do not match");
        c.password = pw;
    }
    void code(String account) { if (!need("sms_code", "Please enter the verification code").equals(sms.remove(account))) throw err("The verification code is wrong"); }

    Map<String, Object> register() {
        String type = String.valueOf(p("type")), account = need("account", "Please enter your account");
        Cust c = new Cust();
        if (type.equals("email") && email(account)) c.email = account;
        else if (type.equals("telephone") && phone(account)) { code(account); c.telephone = account; c.calling_code = blank(p("region_code")) ? "86" : p("region_code"); }
        else throw err("Please enter a valid " + (type.equals("email") ? "e-mail address" : "telephone number"));
        if (find(account) != null) throw err("This account is already registered");
        password(c);
        c.firstname = blank(p("firstname")) ? account.split("@")[0] : p("firstname");
        c.lastname = blank(p("lastname")) ? "" : p("lastname");
        c.newsletter = "true".equals(p("newsletter")) || "1".equals(p("newsletter")) ? 1 : 0;
        customers.put(c.customer_id = ++seq, c);
        return signIn(c);
    }

    Map<String, Object> changeInfo(Cust c) {
        String first = need("firstname", "Please enter your name"), mail = p("email"), tel = p("telephone");
        if (blank(mail) && blank(tel)) throw err("Please keep an e-mail address or a telephone number");
        if (!blank(mail) && !email(mail) || !blank(tel) && !phone(tel)) throw err("Please enter a valid e-mail address and telephone number");
        for (Cust o : customers.values()) if (o != c && (!blank(mail) && mail.equalsIgnoreCase(o.email) || !blank(tel) && tel.equals(o.telephone))) throw err("This e-mail or telephone is used by another account");
        c.firstname = first; c.lastname = blank(p("lastname")) ? "" : p("lastname"); c.email = blank(mail) ? null : mail; c.telephone = blank(tel) ? null : tel;
        if (!blank(p("calling_code"))) c.calling_code = p("calling_code");
        c.newsletter = num("newsletter", c.newsletter);
        return user(c, token);
    }

    // ---- cart ----
    String owner() { Cust c = session(); return c != null ? "c" + c.customer_id : "t" + token; }
    List<Line> cart(String key) { if (!carts.containsKey(key)) carts.put(key, new ArrayList<Line>()); return carts.get(key); }

    /** Reads the app's option string, e.g. "{11:111},{12:[121,122]},", and checks it against the product. */
    TreeMap<Integer, List<Integer>> options(Product p, String raw) {
        TreeMap<Integer, List<Integer>> r = new TreeMap<>();
        for (Matcher mt = Pattern.compile("\\{\\s*(\\d+)\\s*:([^}]*)}").matcher(String.valueOf(raw)); mt.find(); ) {
            int id = Integer.parseInt(mt.group(1)), i = id - poid(p, 0);
            List<Integer> values = ints(mt.group(2));
            if (i < 0 || i >= p.options.size()) throw err("This option does not belong to " + p.name);
            for (int v : values) if (v / 10 != id || v % 10 < 1 || v % 10 > option(p.options.get(i).option_id).values.size()) throw err("Invalid option value " + v);
            if (!values.isEmpty()) r.put(id, values);
        }
        for (int i = 0; i < p.options.size(); i++) if (p.options.get(i).required && !r.containsKey(poid(p, i))) throw err(option(p.options.get(i).option_id).name + " is required");
        return r;
    }
    String label(Product p, Map<Integer, List<Integer>> opt) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Integer, List<Integer>> e : opt.entrySet()) {
            Opt o = option(p.options.get(e.getKey() - poid(p, 0)).option_id);
            b.append(b.length() > 0 ? "; " : "").append(o.name).append(":");
            for (int v : e.getValue()) b.append(" ").append(o.values.get(v % 10 - 1).name);
        }
        return b.toString();
    }
    double unit(Product p, int qty, Map<Integer, List<Integer>> opt) {
        double d = shown(p);
        for (Disc x : p.discounts) if (qty >= x.quantity) d = Math.min(d, x.price);
        for (Map.Entry<Integer, List<Integer>> e : opt.entrySet()) for (int v : e.getValue()) d += p.options.get(e.getKey() - poid(p, 0)).prices[v % 10 - 1];
        return d;
    }
    double sub(Line l) { return unit(prod(l.product_id), l.quantity, l.opt) * l.quantity; }

    Line addLine(List<Line> lines, Product p, int qty, TreeMap<Integer, List<Integer>> opt, boolean check) {
        Line line = null;
        for (Line l : lines) if (l.product_id == p.product_id && l.opt.equals(opt)) line = l;
        if (check) stock(p, qty + (line == null ? 0 : line.quantity));
        if (line == null) {
            lines.add(line = new Line());
            line.cart_id = ++seq; line.product_id = p.product_id; line.opt = opt;
        }
        line.quantity += qty;
        line.selected = true;
        return line;
    }
    void stock(Product p, int qty) {
        if (qty < p.minimum) throw err("The minimum quantity of " + p.name + " is " + p.minimum);
        if (qty > p.quantity) throw err(p.quantity <= 0 ? p.name + " is out of stock" : "Only " + p.quantity + " of " + p.name + " left in stock");
    }

    Map<String, Object> lineJson(Line l) {
        Product p = prod(l.product_id);
        double u = unit(p, l.quantity, l.opt);
        return flag(m("cart_id", l.cart_id, "product_id", p.product_id, "seller_id", p.seller_id, "name", p.name, "image", img("p" + p.product_id),
                "option_label", label(p, l.opt), "quantity", l.quantity, "minimum", p.minimum, "price", money(u), "price_format", fmt(u),
                "subtotal", money(u * l.quantity), "subtotal_format", fmt(u * l.quantity)), "selected", l.selected);
    }
    Map<Integer, List<Line>> groups(List<Line> lines, boolean selectedOnly) {
        Map<Integer, List<Line>> g = new TreeMap<>();
        for (Line l : lines) if (l.selected || !selectedOnly) { int id = prod(l.product_id).seller_id; if (!g.containsKey(id)) g.put(id, new ArrayList<Line>()); g.get(id).add(l); }
        return g;
    }
    List<Object> groupsJson(Map<Integer, List<Line>> g) {
        List<Object> r = new ArrayList<>();
        for (Map.Entry<Integer, List<Line>> e : g.entrySet()) {
            List<Object> items = new ArrayList<>();
            for (Line l : e.getValue()) items.add(lineJson(l));
            r.add(m("seller", sellerJson(e.getKey()), "products", items));
        }
        return r;
    }
    Map<String, Object> cartJson() {
        List<Line> lines = cart(owner());
        List<Object> flat = new ArrayList<>();
        int qty = 0; double total = 0;
        for (Line l : lines) { flat.add(lineJson(l)); qty += l.quantity; total += l.selected ? sub(l) : 0; }
        return m("product_groups", groupsJson(groups(lines, false)), "products", flat, "total_quantity", qty, "total_price", money(total), "total_price_format", fmt(total));
    }
    Line line(int id) { for (Line l : cart(owner())) if (l.cart_id == id) return l; throw new Err(404, "This item is no longer in the cart"); }

    // ---- addresses ----
    Map<String, Object> addr(Cust c, int id) { for (Map<String, Object> a : c.addresses) if (a.get("address_id").equals(id)) return a; throw new Err(404, "Address not found"); }
    Map<String, Object> addrJson(Cust c, Map<String, Object> a) { return flag(a, "is_default", a.get("address_id").equals(c.defaultAddress)); }
    Map<String, Object> saveAddress(Cust c, Map<String, Object> a) {
        need("firstname", "Please enter the receiver's name"); need("address_1", "Please enter the address");
        int country = num("country_id", 0), zone = num("zone_id", 0);
        if (!blank(p("telephone")) && !phone(p("telephone"))) throw err("Please enter a valid telephone number");
        Map<String, Object> region = null;
        for (Country x : s.countries) for (Zone z : x.zones) if (x.country_id == country && z.zone_id == zone)
            region = m("country_id", country, "country_name", x.name, "zone_id", zone, "zone_name", z.name, "city_name", p("city"), "county_name", "");
        if (region == null) throw err("Please choose a country and region");
        for (String f : "firstname lastname telephone calling_code address_1 address_2 postcode city custom_field".split(" ")) a.put(f, p(f));
        for (String f : new String[]{"city_id", "county_id"}) a.put(f, blank(p(f)) ? null : num(f, 0));
        a.putAll(region);
        if (!a.containsKey("address_id")) { a.put("address_id", ++seq); c.addresses.add(a); }
        if (num("default", 0) == 1 || c.defaultAddress == 0) c.defaultAddress = (Integer) a.get("address_id");
        return addrJson(c, a);
    }

    // ---- checkout ----
    static class Calc {
        List<Line> lines = new ArrayList<>(); Map<Integer, List<Line>> groups; Map<Integer, List<Ship>> avail = new HashMap<>(); List<Object> ship = new ArrayList<>(), coupons = new ArrayList<>();
        double subtotal, total; int maxPoints, points; List<Object[]> totals = new ArrayList<>(); List<String> shipNames = new ArrayList<>();
        double add(String code, String title, double v) { totals.add(new Object[]{code, title, v}); total += v; return v; }
    }

    Calc calc(Cust c) {
        Calc k = new Calc();
        Co co = c.co;
        k.groups = groups(cart("c" + c.customer_id), true);
        for (List<Line> g : k.groups.values()) k.lines.addAll(g);
        if (k.lines.isEmpty()) throw err("Please choose the products to check out");
        for (Line l : k.lines) { k.subtotal += sub(l); k.maxPoints += prod(l.product_id).points * l.quantity; }
        k.add("sub_total", "Sub-total", k.subtotal);
        double shipping = 0;
        for (Map.Entry<Integer, List<Line>> e : k.groups.entrySet()) {
            int sid = e.getKey(); double gsub = 0;
            for (Line l : e.getValue()) gsub += sub(l);
            List<Ship> avail = new ArrayList<>();
            for (Ship sh : sid == 0 ? s.shipping : s.seller_shipping) if (gsub >= sh.min) avail.add(sh);
            Ship chosen = avail.get(0);
            for (Ship sh : avail) if (key(sh).equals(co.ship.get(sid))) chosen = sh;
            co.ship.put(sid, key(chosen));
            k.avail.put(sid, avail);
            List<Object> methods = new ArrayList<>();
            for (Ship sh : avail) methods.add(flag(m("code", sh.code, "title", sh.title, "cost", money(sh.cost), "cost_format", fmt(sh.cost), "seller_id", sid,
                    "shipping_cost_id", sh.code == null ? sh.shipping_cost_id : null), "selected", sh == chosen));
            Named n = seller(sid);
            k.ship.add(m("seller_id", sid, "methods", methods));
            shipping += chosen.cost;
            k.shipNames.add((n == null ? "" : n.store_name + ": ") + chosen.title);
        }
        k.add("shipping", "Shipping", shipping);
        Coupon cp = null;
        for (Coupon x : s.coupons) if (c.coupons.contains(x.coupon_id) && !c.used.contains(x.coupon_id) && k.subtotal >= x.total) {
            k.coupons.add(couponJson(x, c));
            if (x.code.equalsIgnoreCase(co.coupon)) cp = x;
        }
        co.coupon = cp == null ? "" : cp.code;
        if (cp != null) k.add("coupon", "Coupon (" + cp.code + ")", -Math.min(k.total, cp.type.equals("P") ? k.subtotal * cp.discount / 100 : cp.discount));
        co.reward = k.points = Math.min(co.reward, Math.min(k.maxPoints, balance(c)));
        if (k.points > 0) k.add("reward", "Reward points (" + k.points + ")", -Math.min(k.total, k.points));
        Double left = s.vouchers.get(co.voucher);
        if (left == null || left <= 0) co.voucher = "";
        else k.add("voucher", "Gift card (" + co.voucher + ")", -Math.min(k.total, left));
        k.total = Math.round(k.total * 100) / 100.0;
        k.totals.add(new Object[]{"total", "Total", k.total});
        return k;
    }
    static String key(Ship sh) { return sh.code != null ? sh.code : String.valueOf(sh.shipping_cost_id); }
    static int balance(Cust c) { int b = 0; for (Object[] r : c.rewards) b += (Integer) r[1]; return b; }
    List<Object> totalsJson(List<Object[]> totals) {
        List<Object> r = new ArrayList<>();
        for (Object[] t : totals) r.add(m("code", t[0], "title", t[1], "value", money((Double) t[2]), "value_format", fmt((Double) t[2])));
        return r;
    }
    List<Named> payments(double total) {
        if (total > 0) return s.payments;
        Named free = new Named(); free.code = "free_checkout"; free.title = "Free checkout";
        return Collections.singletonList(free);
    }
    String payTitle(String code, double total) { for (Named n : payments(total)) if (n.code.equals(code)) return n.title; return null; }

    Map<String, Object> checkout(Cust c) {
        Calc k = calc(c);
        Co co = c.co;
        if (payTitle(co.payment, k.total) == null) co.payment = payments(k.total).get(0).code;
        List<Object> pays = new ArrayList<>();
        for (Named n : payments(k.total)) pays.add(m("code", n.code, "title", n.title, "icon", img("pay-" + n.code)));
        Map<String, Object> a = null;
        for (Map<String, Object> x : c.addresses) if (x.get("address_id").equals(co.address != 0 ? co.address : c.defaultAddress)) a = addrJson(c, x);
        co.address = a == null ? 0 : (Integer) a.get("address_id");
        return m("address_id", co.address, "address", a, "payment", co.payment, "payment_method_name", payTitle(co.payment, k.total), "payment_methods", pays,
                "shipping_methods", k.ship, "shipping_method_name", String.join(", ", k.shipNames), "coupon", co.coupon, "valid_coupons", k.coupons,
                "voucher", co.voucher, "reward", co.reward, "valid_rewards", m("max_points", k.maxPoints, "valid_points", balance(c)), "comment", co.comment,
                "product_groups", groupsJson(k.groups), "order_totals", totalsJson(k.totals), "total", money(k.total), "total_format", fmt(k.total));
    }

    Map<String, Object> updateCheckout(Cust c) {
        String type = String.valueOf(p("type")), v = q.containsKey("value") ? p("value") : "";
        Calc k = calc(c);
        Co co = c.co;
        if (type.equals("address")) co.address = (Integer) addr(c, num("value", 0)).get("address_id");
        else if (type.equals("payment")) { if (payTitle(v, k.total) == null) throw err("This payment method is not available"); co.payment = v; }
        else if (type.endsWith("shipping")) {
            int sid = 0; String key = v;
            if (type.equals("seller_shipping")) try {
                JsonObject o = new Gson().fromJson(v, JsonObject.class);
                sid = o.get("seller_id").getAsInt(); key = o.get("shipping_cost_id").getAsString();
            } catch (RuntimeException e) { throw err("Invalid shipping choice"); }
            boolean ok = false;
            for (Ship sh : k.avail.containsKey(sid) ? k.avail.get(sid) : new ArrayList<Ship>()) ok |= key(sh).equals(key);
            if (!ok) throw err("This shipping method is not available");
            co.ship.put(sid, key);
        } else if (type.equals("coupon")) {
            boolean ok = v.isEmpty();
            for (Object x : k.coupons) ok |= v.equalsIgnoreCase((String) ((Map<?, ?>) x).get("code"));
            if (!ok) throw err("This coupon can not be used for this order");
            co.coupon = v;
        } else if (type.equals("voucher_code")) {
            Double left = s.vouchers.get(v.toUpperCase());
            if (!v.isEmpty() && (left == null || left <= 0)) throw err("This gift card code is invalid or used up");
            co.voucher = v.toUpperCase();
        } else if (type.equals("reward")) {
            int max = Math.min(k.maxPoints, balance(c));
            if (num("value", 0) < 0 || num("value", 0) > max) throw err("You can use at most " + max + " points for this order");
            co.reward = num("value", 0);
        } else if (type.equals("comment")) co.comment = v;
        else throw err("Unknown checkout type: " + type);
        return checkout(c);
    }

    Map<String, Object> confirm(Cust c) {
        Map<String, Object> co = checkout(c);
        Calc k = calc(c);
        if (c.co.address == 0) throw err("Please add a shipping address");
        for (Line l : k.lines) stock(prod(l.product_id), l.quantity);
        Order o = new Order();
        o.order_id = ++seq; o.customer_id = c.customer_id; o.created_at = now(); o.number = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.order_id;
        o.payment_code = c.co.payment; o.payment_method = (String) co.get("payment_method_name"); o.shipping_method = (String) co.get("shipping_method_name");
        o.comment = c.co.comment; o.total = k.total; o.totals = k.totals;
        Map<String, Object> a = addr(c, c.co.address);
        o.ship = new LinkedHashMap<>();
        for (String f : "firstname lastname telephone calling_code address_1 address_2 postcode city country_name zone_name county_name".split(" ")) o.ship.put("shipping_" + f.replace("_name", ""), a.get(f));
        for (Line l : k.lines) {
            Product p = prod(l.product_id);
            OP op = new OP();
            op.order_product_id = ++seq; op.product_id = p.product_id; op.quantity = l.quantity; op.name = p.name;
            op.opt = l.opt; op.option_values = label(p, l.opt); op.price = unit(p, l.quantity, l.opt);
            o.products.add(op);
            p.quantity -= l.quantity; p.sales += l.quantity;
        }
        cart("c" + c.customer_id).removeAll(k.lines);
        for (Coupon x : s.coupons) if (x.code.equals(c.co.coupon)) { c.used.add(x.coupon_id); o.coupon = x.code; }
        if ((o.reward = k.points) > 0) c.rewards.add(new Object[]{"Used for order #" + o.number, -k.points, now()});
        for (Object[] t : k.totals) if ("voucher".equals(t[0])) { o.voucher = c.co.voucher; s.vouchers.put(o.voucher, s.vouchers.get(o.voucher) + (o.voucherAmount = (Double) t[2])); }
        hist(o, "unpaid", c.co.comment);
        if (o.total <= 0) hist(o, "paid", "Nothing to pay");
        orders.add(o);
        c.co = new Co();
        return payInfo(o);
    }

    // ---- orders ----
    List<Order> mine(Cust c) { List<Order> r = new ArrayList<>(); for (Order o : orders) if (o.customer_id == c.customer_id) r.add(0, o); return r; }
    Order order(Cust c, int id) { for (Order o : mine(c)) if (o.order_id == id) return o; throw new Err(404, "Order not found"); }
    static boolean reviewable(Order o) { return o.status.matches("paid|shipped|completed"); }
    void hist(Order o, String status, String comment) { o.status = status; o.histories.add(m("date_added", now(), "status_name", STATUS.get(status), "comment", comment)); }
    void need(Order o, String status) { if (!o.status.equals(status)) throw err("Not possible: the order is " + STATUS.get(o.status).toLowerCase()); }

    Map<String, Object> orderJson(Order o, boolean full) {
        List<Object> ops = new ArrayList<>();
        for (OP op : o.products) ops.add(m("order_product_id", op.order_product_id, "order_id", o.order_id, "product_id", op.product_id, "name", op.name,
                "image", img("p" + op.product_id), "option_values", op.option_values, "quantity", op.quantity, "price", money(op.price), "price_format", fmt(op.price)));
        Map<String, Object> r = flag(m("order_id", o.order_id, "number", o.number, "created_at", o.created_at, "order_status_code", o.status,
                "order_status_name", STATUS.get(o.status), "payment_code", o.payment_code, "payment_method", o.payment_method, "total", money(o.total),
                "total_format", fmt(o.total), "order_products", ops), "has_tracks", !o.tracks.isEmpty());
        if (full) r.putAll(o.ship);
        if (full) r.putAll(m("shipping_method", o.shipping_method, "comment", o.comment, "totals", totalsJson(o.totals), "histories", o.histories));
        return r;
    }

    Map<String, Object> payInfo(Order o) {
        String amount = String.format(Locale.US, "%.2f", money(o.total)), ts = String.valueOf(System.currentTimeMillis() / 1000), pay = o.payment_code;
        Map<String, Object> params = m("params_string", "", "total", amount, "currency", code());
        if (pay.equals("alipay")) {
            String body = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + ts
                    + "&biz_content={\"out_trade_no\":\"" + o.number + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"Order " + o.number + "\"}";
            // The sign here is an unkeyed MD5 hex digest of the body, with no sign_type parameter,
            // unlike Alipay, which expects app-pay order strings signed with the merchant's RSA
            // private key.
            params.put("params_string", body + "&sign=" + md5(body));
        } else if (pay.equals("wechat_app")) {
            String nonce = rnd(16, "0123456789abcdef"), prepay = "wx" + o.number;
            // The sign is the upper-case MD5 of only prepayid, noncestr and timestamp, unlike
            // WeChat Pay, whose app sign covers all the sorted payment parameters together with
            // the merchant's API key.
            params.putAll(m("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", prepay, "noncestr", nonce, "timestamp", Long.parseLong(ts),
                    "package", "Sign=WXPay", "sign", md5(prepay + nonce + ts).toUpperCase()));
        } else if (pay.equals("bank_transfer")) params.put("params_string", s.bank + " Amount: " + fmt(o.total) + ". Reference: " + o.number + ".");
        // PayPal's Braintree client token sends the SDK to this server for its configuration, which it has none of
        else if (pay.equals("pp_express")) params.put("params_string", Base64.getEncoder().encodeToString(new Gson().toJson(
                m("configUrl", base + "braintree/configuration", "authorizationFingerprint", md5(o.number))).getBytes(StandardCharsets.UTF_8)));
        else if (!pay.matches("cod|free_checkout")) params.put("params_string", (pay.equals("stripe") ? "pk_test_" : "tn") + o.number);
        return m("order_id", o.order_id, "number", o.number, "payment_code", pay, "payment_method", o.payment_method, "total", money(o.total),
                "total_format", fmt(o.total), "payment_params", params);
    }

    Map<String, Object> cancel(Cust c, Order o) {
        need(o, "unpaid");
        for (OP op : o.products) { prod(op.product_id).quantity += op.quantity; prod(op.product_id).sales -= op.quantity; }
        for (Coupon x : s.coupons) if (x.code.equals(o.coupon)) c.used.remove(x.coupon_id);
        if (o.reward > 0) c.rewards.add(new Object[]{"Returned from cancelled order #" + o.number, o.reward, now()});
        if (o.voucher != null) s.vouchers.put(o.voucher, s.vouchers.get(o.voucher) - o.voucherAmount);
        hist(o, "cancelled", "Cancelled by the customer");
        return msg("The order has been cancelled");
    }

    Map<String, Object> complete(Cust c, Order o) {
        need(o, "shipped");
        int points = 0;
        for (OP op : o.products) points += prod(op.product_id).reward * op.quantity;
        c.rewards.add(new Object[]{"Earned with order #" + o.number, points, now()});
        for (Map<String, Object> t : o.tracks) ((List<Object>) t.get("traces")).add(0, m("station", "Delivered and signed for", "time", now()));
        hist(o, "completed", "Received by the customer");
        return msg("Thank you, the order is completed");
    }

    /** Test hook: the shop ships a paid order. */
    boolean ship(int id) {
        for (Order o : orders) if (o.order_id == id && o.status.equals("paid")) {
            List<Object> traces = new ArrayList<>();
            for (String st : new String[]{"Parcel left the sorting centre", "Parcel picked up by the carrier"}) traces.add(m("station", st, "time", now()));
            o.tracks.add(m("company_code", "sf", "company_name", "SF Express", "express_no", "SF" + o.number, "traces", traces));
            hist(o, "shipped", "Shipped with SF Express, tracking number SF" + o.number);
            return true;
        }
        return false;
    }

    Map<String, Object> stripe(Cust c) {
        Order o = order(c, num("order_id", 0));
        need(o, "unpaid");
        if (blank(p("source")) && blank(p("card"))) throw err("Please enter the card details");
        if (!blank(p("card"))) {
            JsonObject j;
            try { j = new Gson().fromJson(p("card"), JsonObject.class); } catch (RuntimeException e) { throw err("Invalid card details"); }
            for (String f : new String[]{"number", "exp_month", "exp_year", "cvc"}) if (!j.has(f) || blank(j.get(f).getAsString())) throw err("Please enter the card " + f.replace('_', ' '));
        }
        // Whether the payment goes through depends only on the stripePaid flag, not on the card
        // number, expiry or CVC, unlike Stripe, which approves or declines a charge by the card
        // itself.
        if (!stripePaid) throw new Err(402, "Your card was declined");
        hist(o, "paid", "Paid by card");
        return msg("Payment successful");
    }

    // ---- reviews, returns, coupons ----
    OP orderProduct(Cust c, Order[] in) {
        for (Order o : mine(c)) for (OP op : o.products) if (op.order_product_id == num("order_product_id", 0)) {
            if (!reviewable(o)) throw err("This order is not paid");
            in[0] = o;
            return op;
        }
        throw new Err(404, "Ordered product not found");
    }

    Map<String, Object> addReview(Cust c, Product p) {
        OP op = orderProduct(c, new Order[1]);
        String text = need("text", "Please write your review");
        if (op.product_id != p.product_id || op.reviewed) throw err("You can not review this product again");
        if (text.length() < 5 || text.length() > 1000) throw err("The review must have 5 to 1000 characters");
        if (num("rating", 0) < 1 || num("rating", 0) > 5) throw err("Please rate from 1 to 5 stars");
        Map<String, Object> r = m("review_id", ++seq, "author", c.firstname, "customer_avatar", c.avatar, "rating", num("rating", 0), "text", text, "date_added", now());
        p.reviews.add(0, r);
        op.reviewed = true;
        return m("message", "Thank you for your review", "review_id", r.get("review_id"));
    }

    Map<String, Object> orderProducts(Cust c) {
        String type = String.valueOf(p("type"));
        if (!type.matches("unreviewed|reviewed")) throw err("Unknown type: " + type);
        List<Object> r = new ArrayList<>();
        for (Order o : mine(c)) for (OP op : o.products) if (reviewable(o) && op.reviewed == type.equals("reviewed"))
            r.add(m("order_product_id", op.order_product_id, "order_id", o.order_id, "product_id", op.product_id, "name", op.name, "image", img("p" + op.product_id)));
        return m("products", r);
    }

    Map<String, Object> createReturn(Cust c) {
        Order[] o = new Order[1];
        OP op = orderProduct(c, o);
        String tel = need("telephone", "Please enter a contact telephone");
        int qty = num("quantity", 0);
        if (qty < 1 || qty > op.quantity - op.returned) throw err("You can return 1 to " + (op.quantity - op.returned) + " of this product");
        String reason = null;
        for (JsonElement e : s.return_reasons) if (e.getAsJsonObject().get("return_reason_id").getAsInt() == num("return_reason_id", 0)) reason = e.getAsJsonObject().get("name").getAsString();
        if (reason == null) throw err("Please choose a return reason");
        op.returned += qty;
        String comment = blank(p("comment")) ? "" : p("comment");
        Map<String, Object> r = m("return_id", ++seq, "order_id", o[0].order_id, "product", op.name, "status_name", "Pending", "date_added", now(), "customer_id", c.customer_id,
                "date_ordered", o[0].created_at, "firstname", c.firstname, "lastname", c.lastname, "reason_name", reason, "quantity", qty, "opened", num("opened", 0),
                "telephone", tel, "comment", comment, "action", "");
        r.put("histories", Collections.singletonList(m("date_added", r.get("date_added"), "status_name", "Pending", "comment", comment)));
        returns.add(0, r);
        return m("message", "Your return request has been submitted", "return_id", r.get("return_id"));
    }

    Map<String, Object> couponJson(Coupon x, Cust c) {
        return flag(m("coupon_id", x.coupon_id, "name", x.name, "code", x.code, "type", x.type, "discount", (int) x.discount, "discount_format", fmt(x.discount),
                "total", money(x.total), "total_format", fmt(x.total), "date_start", x.date_start, "date_end", x.date_end), "taken", c != null && c.coupons.contains(x.coupon_id));
    }

    // ---- the router ----
    Object handle(String method, String path) {
        List<Integer> ids = ints(path.replaceAll("[^/0-9][^/]*", ""));
        String key = method + " " + path.replaceAll("(^|/)\\d+(?=/|$)", "$1#");
        int id = ids.isEmpty() ? 0 : ids.get(0);
        List<Object> r = new ArrayList<>();
        Cust c = session();
        if (key.matches("\\w+ (account/me|wishlist|checkout|addresses|orders|order_returns|callbacks/stripe|products/#/(customer_)?reviews|coupons/#/take)\\b.*")
                && !key.equals("GET products/#/reviews")) c = me();
        if (key.startsWith("POST callbacks/social/")) {
            need("uid", "Missing social uid");
            Integer cid = social.get(path.substring(17) + ":" + p("uid"));
            if (cid == null) throw new Err(401, "This account is not linked to a shop account yet");
            return signIn(customers.get(cid));
        }
        switch (key) {
            case "GET settings":
                List<String> words = new ArrayList<>(searches.keySet());
                words.sort((a, b) -> searches.get(b) - searches.get(a));
                for (String w : s.keywords) if (!words.contains(w)) words.add(w);
                return m("app_splash_image", img(s.splash), "app_keywords", words.subList(0, Math.min(8, words.size())));
            case "GET settings/base": return m("default_currency", s.default_currency, "calling_codes", s.calling_codes);
            case "GET settings/return_reasons": return m("reasons", s.return_reasons);
            case "GET regions": return m("countries", s.countries);
            case "GET categories": return m("categories", catJson(s.categories));
            case "GET products": case "GET products/search": {
                List<Integer> cats = num("category_id", 0) > 0 ? below(s.categories, num("category_id", 0), false) : null;
                if (cats == null && num("category_id", 0) > 0) throw new Err(404, "Category not found");
                String w = key.endsWith("search") ? need("keyword", "Please enter a keyword").toLowerCase() : null;
                if (w != null) searches.merge(p("keyword"), 1, Integer::sum);
                List<Product> scope = new ArrayList<>();
                for (Product p : products.values()) {
                    boolean in = cats == null;
                    for (int cat : p.category_ids) in |= cats != null && cats.contains(cat);
                    if (in && (num("seller_id", 0) == 0 || p.seller_id == num("seller_id", 0)) && (w == null || (p.name + " " + p.summary).toLowerCase().contains(w))) scope.add(p);
                }
                return productList(scope);
            }
            case "GET products/#": return detail(prod(id));
            case "GET products/#/reviews": return m("data", page(prod(id).reviews), "total", prod(id).reviews.size());
            case "POST products/#/reviews": return addReview(c, prod(id));
            case "GET products/#/customer_reviews":
                for (Order o : mine(c)) for (OP op : o.products) if (reviewable(o) && op.product_id == prod(id).product_id && !op.reviewed) r.add(op.order_product_id);
                return flag(m("message", "", "order_product_ids", r), "can_review", !r.isEmpty());
            case "GET sellers/#":
                if (seller(id) == null) throw new Err(404, "Seller not found");
                for (Product p : products.values()) if (p.seller_id == id) r.add(0, pj(p));
                return m("seller_id", id, "store_name", seller(id).store_name, "description", seller(id).description, "avatar", img(seller(id).avatar), "latest_products", r);
            case "POST account/send_sms":
                if (!phone(need("telephone", "Please enter your telephone number"))) throw err("Please enter a valid telephone number");
                send(p("telephone"), rnd(6, "0123456789"));
                return msg("The verification code has been sent");
            case "POST account/register": return register();
            case "POST account/login": {
                Cust f = find(need("account", "Please enter your account"));
                String rc = p("region_code");
                if (f == null || !need("password", "Please enter your password").equals(f.password) || !blank(rc) && f.calling_code != null && !rc.equals(f.calling_code))
                    throw err("The account or password is wrong");
                return signIn(f);
            }
            case "POST account/reset_password": {
                String type = String.valueOf(p("type")), account = need("account", "Please enter your account");
                Cust f = find(account);
                if (!type.matches("email|telephone")) throw err("Unknown reset type: " + type);
                if (f == null) throw new Err(404, "No account is registered with " + account);
                if (type.equals("telephone")) code(account);
                send(account, f.password = rnd(8, "abcdefghjkmnpqrstuvwxyz23456789"));
                return msg("A new password has been sent to " + account);
            }
            case "POST account/token":
                sessions.remove(token);
                return m("access_token", rnd(64, ALNUM));
            case "GET account/me": return user(c, token);
            case "PUT account/me": { Map<String, Object> u = changeInfo(c); u.put("message", "Your account has been updated"); return u; }
            case "PUT account/me/password": {
                if (!need("old_password", "Please enter your current password").equals(c.password)) throw err("The current password is wrong");
                password(c);
                Map<String, Object> u = user(c, token);
                u.put("message", "Your password has been changed");
                return u;
            }
            case "POST account/me/avatar":
                if (files.get("avatar") == null || files.get("avatar").length == 0) throw err("Please choose a picture");
                c.avatarBytes = files.get("avatar");
                c.avatar = base + "avatar/" + c.customer_id + ".png?v=" + ++seq;
                return user(c, token);
            case "GET account/me/coupons":
                for (Coupon x : s.coupons) if (c.coupons.contains(x.coupon_id) && !c.used.contains(x.coupon_id)) r.add(couponJson(x, c));
                return m("coupons", r);
            case "GET account/me/rewards":
                for (Object[] x : c.rewards) if ((Integer) x[1] != 0) r.add(0, m("description", x[0], "points", x[1], "date_added", x[2]));
                return m("reward_total", balance(c), "rewards", r);
            case "GET account/me/order_products": return orderProducts(c);
            case "GET wishlist":
                for (int pid : c.wishlist) r.add(pj(prod(pid)));
                return m("data", r);
            case "POST wishlist":
                c.wishlist.add(prod(num("product_id", 0)).product_id);
                return m("message", "Added to your wish list", "product_id", num("product_id", 0));
            case "DELETE wishlist/#":
                if (!c.wishlist.remove(id)) throw new Err(404, "This product is not in your wish list");
                return msg("Removed from your wish list");
            case "GET carts": return cartJson();
            case "POST carts": {
                Product p = prod(num("product_id", 0));
                if (num("quantity", 0) < 1) throw err("Please enter a quantity");
                List<Line> lines = cart(owner());
                Line added = addLine(lines, p, num("quantity", 0), options(p, p("option")), true);
                if (num("buy_now", 0) == 1) for (Line l : lines) l.selected = l == added;
                Map<String, Object> j = cartJson();
                j.putAll(m("cart_id", added.cart_id, "message", "Added to your cart"));
                return j;
            }
            case "PUT carts/#": stock(prod(line(id).product_id), num("quantity", 0)); line(id).quantity = num("quantity", 0); return cartJson();
            case "DELETE carts/#": cart(owner()).remove(line(id)); return cartJson();
            case "PUT carts/select": case "PUT carts/unselect": case "POST carts/batch_destroy":
                List<Integer> which = ints(need("cart_ids", "Please choose the products"));
                for (Iterator<Line> it = cart(owner()).iterator(); it.hasNext(); ) {
                    Line l = it.next();
                    if (which.contains(l.cart_id) && key.endsWith("destroy")) it.remove();
                    else if (which.contains(l.cart_id)) l.selected = key.endsWith("/select");
                }
                return cartJson();
            case "GET checkout": return checkout(c);
            case "PUT checkout": return updateCheckout(c);
            case "POST checkout/confirm": return confirm(c);
            case "GET addresses":
                for (Map<String, Object> a : c.addresses) r.add(addrJson(c, a));
                return m("addresses", r);
            case "POST addresses": return saveAddress(c, new LinkedHashMap<String, Object>());
            case "PUT addresses/#": return saveAddress(c, addr(c, id));
            case "DELETE addresses/#":
                c.addresses.remove(addr(c, id));
                if (c.defaultAddress == id) c.defaultAddress = c.addresses.isEmpty() ? 0 : (Integer) c.addresses.get(0).get("address_id");
                if (c.co.address == id) c.co.address = 0;
                return msg("The address has been deleted");
            case "POST addresses/#/set_default":
                c.defaultAddress = (Integer) addr(c, id).get("address_id");
                return addrJson(c, addr(c, id));
            case "GET orders": {
                List<Order> l = new ArrayList<>();
                for (Order o : mine(c)) if (blank(p("status")) || o.status.equals(p("status"))) l.add(o);
                for (Order o : page(l)) r.add(orderJson(o, false));
                return m("data", r, "total", l.size());
            }
            case "GET orders/#": return orderJson(order(c, id), true);
            case "POST orders/#/cancel": return cancel(c, order(c, id));
            case "POST orders/#/complete": return complete(c, order(c, id));
            case "GET orders/#/tracks": return m("tracks", order(c, id).tracks);
            case "POST orders/#/reorder":
                for (OP op : order(c, id).products) if (op.order_product_id == num("order_product_id", 0)) r.add(addLine(cart("c" + c.customer_id), prod(op.product_id), op.quantity, op.opt, true));
                if (r.isEmpty()) throw new Err(404, "Ordered product not found");
                return msg("Added to your cart");
            case "POST orders/#/pay": need(order(c, id), "unpaid"); return payInfo(order(c, id));
            case "POST orders/#/back_transfer_confirm":
                need(order(c, id), "unpaid");
                if (!"bank_transfer".equals(order(c, id).payment_code)) throw err("This order is not paid by bank transfer");
                hist(order(c, id), "paid", "The customer reported the bank transfer");
                return msg("Thank you, we will ship when the transfer arrives");
            case "GET order_returns":
                for (Map<String, Object> x : returns) if (x.get("customer_id").equals(c.customer_id)) r.add(x);
                return m("order_returns", r);
            case "POST order_returns": return createReturn(c);
            case "GET order_returns/#":
                for (Map<String, Object> x : returns) if (x.get("return_id").equals(id) && x.get("customer_id").equals(c.customer_id)) return x;
                throw new Err(404, "Return not found");
            case "GET coupons":
                for (Coupon x : page(s.coupons)) r.add(couponJson(x, c));
                return m("data", r, "total", s.coupons.size());
            case "POST coupons/#/take":
                for (Coupon x : s.coupons) if (x.coupon_id == id && !c.coupons.add(id)) throw err("You have already taken this coupon");
                if (!c.coupons.contains(id)) throw new Err(404, "Coupon not found");
                return msg("The coupon is yours");
            case "POST callbacks/stripe": return stripe(c);
            default: throw new Err(404, "No such API: " + method + " " + path);
        }
    }
}
