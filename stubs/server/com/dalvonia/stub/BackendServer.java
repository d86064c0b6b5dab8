// Stand-in for the app's backend (Constants.MainUrl), which can't be had here: a small in-memory
// server on loopback doing the rules of the API that the app's code reads.
//
// State (users, ledgers, OTPs, installs, recharges, wallet requests, help questions) starts from
// stubs/server/backend-seed.json (relative to the working directory) and lives in memory only.
// Every POST body is one JSON object of string values; every reply is a JSON object whose "flag"
// is the string "true" or "false". "SMS" the server sends (OTPs, new passwords) go to outbox().
package com.dalvonia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final String SEED_FILE = "stubs/server/backend-seed.json";
    /** The app's R.string.app_name; the OTP screens split the SMS on "Your <app_name> Verification Code is ". */
    private static final String APP_NAME = "Dalvonia Wallet";
    private static final String[] LEDGER = {"income", "download_app", "referral", "recharge", "wallet_withdrawal"};
    private static final String[] AD_KEYS = {"key1", "key2", "key3", "key4", "key5", "key6"};

    /** A rule broken by a request: answered as flag "false" with this message and code. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String message) { this(message, "1"); }

        Fail(String message, String code) { super(message); this.code = code; }
    }

    private static final class User {
        String uid, mobile, password, name, referrer = "", gcmId = "", key = "", imei = "";
        long joined;
        final Map<String, BigDecimal> ledger = new HashMap<>();
        final List<JSONObject> installs = new ArrayList<>();   // app_name, amount, installdate, logo_url, package_name
        final List<JSONObject> recharges = new ArrayList<>();  // mobile_no, date, amount, operator_name, status
        final List<JSONObject> help = new ArrayList<>();       // help_que, help_ans
    }

    private static final class WalletRequest {
        String id, userUid, mobile, walletName, otp, status = "pending";
        BigDecimal amount, charge;
        long date;
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Random random = new SecureRandom();
    private final List<String> outbox = new ArrayList<>();

    private final JSONObject settings;
    private final BigDecimal referralBonus, impressionCredit, chargePercent;
    private final List<JSONObject> offers = new ArrayList<>(), wallets = new ArrayList<>(), news = new ArrayList<>();
    private final Map<String, User> usersByUid = new LinkedHashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();   // "reg:<mobile>" / "forgot:<mobile>" -> OTP
    private final Map<String, WalletRequest> walletRequests = new LinkedHashMap<>();
    private int nextRequestId = 1;

    private BackendServer(JSONObject seed) throws IOException, JSONException {
        settings = seed.getJSONObject("settings");
        JSONObject amounts = seed.getJSONObject("amounts");
        referralBonus = new BigDecimal(amounts.getString("referral_bonus"));
        impressionCredit = new BigDecimal(amounts.getString("impression_credit"));
        chargePercent = new BigDecimal(amounts.getString("transfer_charge_percent"));
        addAll(offers, seed.getJSONArray("offers"));
        addAll(wallets, seed.getJSONArray("wallets"));
        addAll(news, seed.getJSONArray("news"));

        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject o = users.getJSONObject(i);
            User u = new User();
            u.uid = o.getString("unique_id");
            u.mobile = o.getString("mobile");
            u.password = o.getString("password");
            u.name = o.getString("name");
            u.joined = parseDay(o.getString("join_date"));
            JSONObject ledger = o.optJSONObject("ledger");
            for (String k : LEDGER) {
                u.ledger.put(k, new BigDecimal(ledger == null ? "0" : ledger.optString(k, "0")));
            }
            addAll(u.help, o.optJSONArray("help"));
            usersByUid.put(u.uid, u);
            usersByMobile.put(u.mobile, u);
        }
        for (int i = 0; i < users.length(); i++) {   // referrers are given by mobile in the seed
            JSONObject o = users.getJSONObject(i);
            String refMobile = o.optString("referrer", "");
            if (!refMobile.isEmpty()) {
                User ref = usersByMobile.get(refMobile);
                if (ref == null) throw new IOException("seed: unknown referrer " + refMobile);
                usersByUid.get(o.getString("unique_id")).referrer = ref.uid;
            }
        }

        pool = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- public API

    /** Binds 127.0.0.1 on a free port, loads the seed file and starts serving. */
    public static BackendServer start() throws IOException {
        Path seedPath = Paths.get(SEED_FILE);
        if (!Files.isRegularFile(seedPath)) {
            throw new IOException("seed file not found: " + seedPath.toAbsolutePath());
        }
        BackendServer s;
        try {
            s = new BackendServer(new JSONObject(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedPath + ": " + e.getMessage(), e);
        }
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:<port>/", the value for Constants.MainUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every SMS sent, in order, each as "<mobile>: <text>". */
    public synchronized List<String> outbox() {
        return Collections.unmodifiableList(new ArrayList<>(outbox));
    }

    /** Text of the last SMS sent to that mobile, or null. */
    public synchronized String lastSms(String mobile) {
        String prefix = mobile + ": ";
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith(prefix)) return outbox.get(i).substring(prefix.length());
        }
        return null;
    }

    /** The settings get_detail hands out (version_code, is_hard_update, download_status...); a test may change them. */
    public synchronized JSONObject settings() {
        return settings;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 404, fail("Not found: " + path, "404"));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject q;
            try {
                q = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                send(ex, 400, fail("The request body is not a JSON object", "400"));
                return;
            }
            JSONObject reply;
            synchronized (this) {
                try {
                    reply = route(path, q);
                } catch (Fail f) {
                    reply = fail(f.getMessage(), f.code);
                }
            }
            if (reply == null) send(ex, 404, fail("Unknown path: " + path, "404"));
            else send(ex, 200, reply);
        } catch (Exception e) {
            send(ex, 500, fail("Server error: " + e, "500"));
        } finally {
            ex.close();
        }
    }

    /** One case per API path; null for an unknown path. Runs with the server's lock held. */
    private JSONObject route(String path, JSONObject q) throws Fail, JSONException {
        User u;
        switch (path) {
            case "Registration/generate_otp": {
                registrationChecks(q);
                String mobile = str(q, "mobile_no").trim();
                String otp = String.valueOf(1000 + random.nextInt(9000));
                otps.put("reg:" + mobile, otp);
                sms(mobile, "Your " + APP_NAME + " Verification Code is " + otp + ".");
                return reply("false", "OTP has been sent to " + mobile).put("code", "3");
            }
            case "Registration/user_registration":
                return register(q);
            case "Registration/check_login": {
                u = usersByMobile.get(str(q, "mobile_no").trim());
                if (u == null) throw new Fail("This mobile number is not registered");
                if (!u.password.equals(str(q, "user_password"))) throw new Fail("Wrong password");
                if (!blank(str(q, "gcm_id"))) u.gcmId = str(q, "gcm_id");
                if (!blank(str(q, "mob_imei"))) u.imei = str(q, "mob_imei");
                JSONObject r = reply("true", "Welcome back, " + u.name);
                r.put("data", new JSONObject().put("unique_id", u.uid).put("mobile_no", u.mobile).put("user_name", u.name));
                putAdKeys(r);
                return r.put("balance", fmt(balance(u))).put("gcm_id", u.gcmId);
            }
            case "Forgot/Forgot_Psw_generate_otp": {
                u = registeredMobile(q);
                String otp = String.valueOf(1000 + random.nextInt(9000));
                otps.put("forgot:" + u.mobile, otp);
                sms(u.mobile, "Your " + APP_NAME + " Verification Code is " + otp + ".");
                return reply("true", "OTP has been sent to " + u.mobile);
            }
            case "Forgot/Forgot_Password": {
                u = registeredMobile(q);
                checkOtp(otps.get("forgot:" + u.mobile), str(q, "otp"), "2");
                otps.remove("forgot:" + u.mobile);
                u.password = randomPassword();
                sms(u.mobile, "Your " + APP_NAME + " new password is " + u.password + ".");
                return reply("true", "A new password has been sent to " + u.mobile);
            }
            case "Registration/get_detail": {
                JSONObject r = reply("true", "Settings");
                putAdKeys(r);
                return r.put("version_code", settings.getInt("version_code"))
                        .put("is_hard_update", settings.getInt("is_hard_update"))
                        .put("download_status", settings.getBoolean("download_status"));
            }
            case "Registration/get_main_balance": {   // HomeActivity's balance task posts here; nothing starts it
                u = user(q, "user_unique_id");
                JSONObject r = reply("true", "Balance").put("main_balance", fmt(balance(u)));
                putAdKeys(r);
                return r;
            }
            case "Application/App_List": {
                u = user(q, "user_unique_id");
                JSONArray data = new JSONArray();
                for (JSONObject o : offers) {
                    if (install(u, o.getString("package_name")) == null) data.put(copy(o));
                }
                return list(data, "No offers available right now");
            }
            case "Application/DownloadApplication": {
                u = user(q, "user_unique_id");
                String pkg = str(q, "package_name").trim();
                JSONObject offer = null;
                for (JSONObject o : offers) if (o.getString("package_name").equals(pkg)) offer = o;
                if (offer == null) throw new Fail("No offer for the app " + pkg);
                if (install(u, pkg) != null) throw new Fail("This offer has already been credited");
                BigDecimal amount = new BigDecimal(offer.getString("amount"));
                credit(u, "download_app", amount);
                u.installs.add(new JSONObject().put("app_name", offer.getString("app_name")).put("amount", fmt(amount))
                        .put("installdate", date(System.currentTimeMillis())).put("logo_url", offer.getString("logo_url"))
                        .put("package_name", pkg));
                return reply("true", fmt(amount) + " credited for installing " + offer.getString("app_name"))
                        .put("data", new JSONObject().put("balance", fmt(balance(u))));
            }
            case "Application/Offer_History":
            case "Download/AppDownloadListAndroid": {
                u = user(q, "user_unique_id");
                JSONArray data = new JSONArray();
                for (JSONObject i : newestFirst(u.installs)) {
                    data.put(new JSONObject().put("app_name", i.getString("app_name")).put("amount", i.getString("amount"))
                            .put("installdate", i.getString("installdate")).put("logo_url", i.getString("logo_url")));
                }
                return list(data, "No installed offers yet");
            }
            case "Credit/Earned_Histry": {
                u = user(q, "user_unique_id");
                JSONObject data = new JSONObject();
                for (String k : LEDGER) data.put(k, fmt(u.ledger.get(k)));
                return reply("true", "Earnings").put("data", data);
            }
            case "Registration/check_network":
            case "Registration/check_advance_network": {
                u = user(q, "unique_id");
                JSONArray data = new JSONArray();
                for (User m : referredBy(u)) {
                    data.put(new JSONObject().put("user_name", m.name).put("mobile_no", m.mobile)
                            .put("user_count", referredBy(m).size()).put("join_date", date(m.joined)).put("unique_id", m.uid));
                }
                return list(data, "No members in this network yet");
            }
            case "Debit/Recharge": {
                u = user(q, "user_unique_id");
                String mobile = str(q, "mobile_number").trim();
                if (!mobile.matches("\\d{10}")) throw new Fail("Enter a valid 10 digit mobile number");
                String operator = str(q, "operator_name").trim();
                if (operator.isEmpty()) throw new Fail("Select an operator");
                BigDecimal amount = withinBalance(u, str(q, "amount"));
                u.ledger.put("recharge", u.ledger.get("recharge").add(amount));
                u.recharges.add(new JSONObject().put("mobile_no", mobile).put("date", date(System.currentTimeMillis()))
                        .put("amount", fmt(amount)).put("operator_name", operator).put("status", "success"));
                return reply("true", "Recharge of " + fmt(amount) + " for " + mobile + " (" + operator + ") is successful")
                        .put("data", new JSONObject().put("balance", fmt(balance(u))));
            }
            case "Debit/History": {
                u = user(q, "user_unique_id");
                return list(copies(newestFirst(u.recharges)), "No recharges yet");
            }
            case "Wallet/Wallet_Name_List": {
                JSONArray data = new JSONArray();
                for (JSONObject w : wallets) data.put(new JSONObject().put("name", w.getString("name")).put("wallet_logo", w.getString("wallet_logo")));
                return list(data, "No wallets available");
            }
            case "Wallet/wallet_request":
                return walletRequest(q);
            case "Wallet/wallet_verification":
                return walletVerification(q);
            case "Wallet/Pending_History_Wallet": {
                u = user(q, "user_unique_id");
                List<WalletRequest> mine = new ArrayList<>();
                for (WalletRequest w : walletRequests.values()) if (w.userUid.equals(u.uid)) mine.add(w);
                JSONArray data = new JSONArray();
                for (WalletRequest w : newestFirst(mine)) {
                    data.put(new JSONObject().put("transaction_mobile", w.mobile).put("date", date(w.date)).put("amount", fmt(w.amount))
                            .put("transfer_charge", fmt(w.charge)).put("status", w.status)
                            .put("transaction_amount", fmt(w.amount.subtract(w.charge))).put("wallet_logo", wallet(w.walletName).getString("wallet_logo")));
                }
                return list(data, "No wallet transfers yet");
            }
            case "News/select": {
                JSONArray data = new JSONArray();
                for (JSONObject n : news) {
                    String thumb = n.optString("thumb_image_url", "");
                    // VideosAdapter loads this URL as given (no MainUrl prefix): make relative paths absolute
                    if (!thumb.isEmpty() && !thumb.matches("(?i)https?://.*")) thumb = url() + thumb;
                    data.put(new JSONObject().put("title", n.getString("title")).put("description", n.getString("description"))
                            .put("thumb_image_url", thumb));
                }
                return list(data, "No notifications yet");
            }
            case "Help_Support/report": {
                u = user(q, "user_unique_id");
                return list(copies(u.help), "No questions yet");
            }
            case "Help_Support/add": {
                u = user(q, "user_unique_id");
                String text = str(q, "description").trim();
                if (text.isEmpty()) throw new Fail("Write your question first");
                u.help.add(new JSONObject().put("help_que", text).put("help_ans", ""));
                return reply("true", "Your question has been sent").put("data", copies(u.help));
            }
            case "Impression/impression_view": {
                u = user(q, "user_unique_id");
                if (!str(q, "second").trim().matches("\\d+")) throw new Fail("Invalid impression time");
                credit(u, "income", impressionCredit);
                return reply("true", fmt(impressionCredit) + " credited for viewing the ad")
                        .put("data", new JSONObject().put("balance", fmt(balance(u))));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- larger handlers

    private JSONObject register(JSONObject q) throws Fail, JSONException {
        User ref = registrationChecks(q);
        String mobile = str(q, "mobile_no").trim();
        checkOtp(otps.get("reg:" + mobile), str(q, "otp"), "2");
        String gcm = str(q, "gcm_id").trim();
        if (blank(gcm)) throw new Fail("Device registration is not ready, please try again", "10");
        User u = new User();
        int n = 1001 + usersByUid.size();
        while (usersByUid.containsKey("DW" + n)) n++;
        u.uid = "DW" + n;
        u.mobile = mobile;
        u.password = str(q, "user_password");
        u.name = name(q);
        u.referrer = ref.uid;
        u.gcmId = gcm;
        u.key = str(q, "key");
        u.imei = str(q, "mob_imei");
        u.joined = System.currentTimeMillis();
        for (String k : LEDGER) u.ledger.put(k, BigDecimal.ZERO);
        usersByUid.put(u.uid, u);
        usersByMobile.put(u.mobile, u);
        credit(ref, "referral", referralBonus);
        otps.remove("reg:" + mobile);

        JSONObject r = reply("true", "Registration successful. Welcome, " + u.name + "!");
        r.put("data", new JSONObject().put("unique_id", u.uid).put("gcm_id", u.gcmId).put("mobile_no", u.mobile).put("user_name", u.name));
        putAdKeys(r);
        return r.put("balance", fmt(balance(u)));
    }

    private JSONObject walletRequest(JSONObject q) throws Fail, JSONException {
        User u = user(q, "user_unique_id");
        String target = str(q, "mobile_no").trim();
        if (!target.matches("\\d{10}")) throw new Fail("Enter a valid 10 digit mobile number");
        String walletName = str(q, "wallet_name").trim();
        if (wallet(walletName) == null) throw new Fail("Select a wallet");
        BigDecimal amount = withinBalance(u, str(q, "amount"));
        // Resend: the app posts wallet_request again with the id it got; that request gets a new OTP.
        WalletRequest w = walletRequests.get(str(q, "id").trim());
        if (w == null || !w.userUid.equals(u.uid) || !"pending".equals(w.status)) {
            w = new WalletRequest();
            w.id = String.valueOf(nextRequestId++);
            w.userUid = u.uid;
            walletRequests.put(w.id, w);
        }
        w.mobile = target;
        w.walletName = walletName;
        w.amount = amount;
        w.charge = amount.multiply(chargePercent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        w.date = System.currentTimeMillis();
        w.otp = String.valueOf(1000 + random.nextInt(9000));
        sms(u.mobile, "Your " + APP_NAME + " Verification Code is " + w.otp + ".");
        return reply("true", "OTP has been sent to " + u.mobile).put("data", w.id);
    }

    private JSONObject walletVerification(JSONObject q) throws Fail, JSONException {
        User u = user(q, "user_unique_id");
        WalletRequest w = walletRequests.get(str(q, "id").trim());
        if (w == null || !w.userUid.equals(u.uid)) throw new Fail("Unknown wallet request");
        if (!"pending".equals(w.status)) throw new Fail("This wallet request has already been completed");
        checkOtp(w.otp, str(q, "otp"), "200");
        if (w.amount.compareTo(balance(u)) > 0) throw new Fail("Insufficient balance");
        u.ledger.put("wallet_withdrawal", u.ledger.get("wallet_withdrawal").add(w.amount));
        w.status = "success";
        w.otp = null;
        String net = fmt(w.amount.subtract(w.charge));
        return reply("true", net + " has been sent to your " + w.walletName + " wallet " + w.mobile)
                .put("data", new JSONObject().put("balance", fmt(balance(u))))
                .put("mobile_no", w.mobile).put("wallet_name", w.walletName).put("amount", fmt(w.amount))
                .put("transfer_charge", fmt(w.charge)).put("transaction_amount", net);
    }

    // ---------------------------------------------------------------- rules

    /** Registration checks shared by generate_otp and user_registration; returns the referrer. */
    private User registrationChecks(JSONObject q) throws Fail {
        String refCode = str(q, "refrell_code").trim();
        if (refCode.isEmpty()) throw new Fail("Enter a referral code");
        User ref = usersByMobile.get(refCode);
        if (ref == null) throw new Fail("Invalid referral code " + refCode);
        String mobile = str(q, "mobile_no").trim();
        if (!mobile.matches("\\d{10}")) throw new Fail("Enter a valid 10 digit mobile number");
        if (usersByMobile.containsKey(mobile)) throw new Fail("Mobile number " + mobile + " is already registered");
        if (name(q).isEmpty()) throw new Fail("Enter your name");
        if (str(q, "user_password").isEmpty()) throw new Fail("Enter a password");
        return ref;
    }

    private User registeredMobile(JSONObject q) throws Fail {
        String mobile = str(q, "mobile_no").trim();
        User u = usersByMobile.get(mobile);
        if (u == null) throw new Fail("Mobile number " + mobile + " is not registered");
        return u;
    }

    private User user(JSONObject q, String key) throws Fail {
        User u = usersByUid.get(str(q, key).trim());
        if (u == null) throw new Fail("Unknown user, please log in again");
        return u;
    }

    private static void checkOtp(String expected, String given, String code) throws Fail {
        if (expected == null || !expected.equals(given.trim())) throw new Fail("Invalid OTP", code);
    }

    /** A positive amount (at most 2 decimals) not above the user's balance. */
    private BigDecimal withinBalance(User u, String text) throws Fail {
        BigDecimal amount;
        try {
            amount = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Enter a valid amount");
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) throw new Fail("Enter a valid amount");
        if (amount.compareTo(balance(u)) > 0) throw new Fail("Insufficient balance: your balance is " + fmt(balance(u)));
        return amount;
    }

    private static BigDecimal balance(User u) {
        return u.ledger.get("income").add(u.ledger.get("download_app")).add(u.ledger.get("referral"))
                .subtract(u.ledger.get("recharge")).subtract(u.ledger.get("wallet_withdrawal"));
    }

    private static void credit(User u, String ledger, BigDecimal amount) {
        u.ledger.put(ledger, u.ledger.get(ledger).add(amount));
    }

    private List<User> referredBy(User u) {
        List<User> out = new ArrayList<>();
        for (User m : usersByUid.values()) if (m.referrer.equals(u.uid)) out.add(m);
        return out;
    }

    private static JSONObject install(User u, String pkg) {
        for (JSONObject i : u.installs) if (pkg.equals(i.optString("package_name"))) return i;
        return null;
    }

    private JSONObject wallet(String name) {
        for (JSONObject w : wallets) if (w.optString("name").equals(name)) return w;
        return null;
    }

    private void sms(String mobile, String text) {
        outbox.add(mobile + ": " + text);
    }

    private String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    // ---------------------------------------------------------------- replies and helpers

    private static JSONObject reply(String flag, String message) throws JSONException {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    private static JSONObject fail(String message, String code) {
        try {
            return reply("false", message).put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A list reply: flag "true" and data, even when empty (the screens then show their "none" text). */
    private static JSONObject list(JSONArray data, String emptyMessage) throws JSONException {
        return reply("true", data.length() == 0 ? emptyMessage : "OK").put("data", data);
    }

    /** key1..key6 (ad unit id arrays) and Maximum_Fake_Click from the seed's settings. */
    private void putAdKeys(JSONObject r) throws JSONException {
        for (String k : AD_KEYS) r.put(k, new JSONArray(settings.getJSONArray(k).toString()));
        r.put("Maximum_Fake_Click", settings.getString("Maximum_Fake_Click"));
    }

    private static String str(JSONObject q, String key) {
        Object v = q.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private static String name(JSONObject q) {
        String n = str(q, "user_name").trim();
        return n.isEmpty() ? str(q, "name").trim() : n;
    }

    private static boolean blank(String s) {
        return s.trim().isEmpty() || s.trim().equals("null");
    }

    /** Amounts as plain number strings: 10, 3.5, 0.25 (never 1E+1). */
    private static String fmt(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    private static long parseDay(String day) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(day).getTime();
        } catch (ParseException e) {
            throw new IOException("seed: bad date " + day + " (want yyyy-MM-dd)");
        }
    }

    private static <T> List<T> newestFirst(List<T> items) {
        List<T> out = new ArrayList<>(items);
        Collections.reverse(out);
        return out;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONArray copies(List<JSONObject> items) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.put(copy(o));
        return a;
    }

    private static void addAll(List<JSONObject> into, JSONArray from) throws JSONException {
        if (from == null) return;
        for (int i = 0; i < from.length(); i++) into.add(from.getJSONObject(i));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
