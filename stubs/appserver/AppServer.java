/*
 * 本文件是 AIS 应用自己的服务器的替身（stand-in），不是该服务器本身：只用 JDK 的 com.sun.net.httpserver，
 * 按应用与服务器的接口约定回答应用的请求，状态（用户、验证码、日志、反馈、设备）只存在内存里，
 * 脚本目录和文件来自数据目录（默认 stubs/appserver/data，见其中的 catalogue.properties）。
 *
 * 启动：java stubs/appserver/AppServer.java [端口，默认 18090] [数据目录，默认 stubs/appserver/data]
 *       测试里：AppServer.start(18090)（已在运行时什么也不做）
 *
 * 约定：
 * - POST /ais/<Servlet>：参数取自查询串和 application/x-www-form-urlencoded 请求体（UTF-8），
 *   回复文本。B64(x) 为 x 的 UTF-8 字节的 Base64（无换行）。
 * - GET /files/<路径>：数据目录中的文件（图标、轮播图、详情图、脚本包、安装包），带 Content-Length。
 * - GET /：一个简单页面（JDK 的服务器在每个回复中都写 Date 头，应用从这里读日期）。
 *
 * 接口未定的细节，由应用的代码决定：
 * - AES：LoginServlet 的回复为 B64(Base64(AES/ECB/PKCS5Padding(JSON 的 UTF-8 字节)))，
 *   秘钥为 AES_PASS（16 个字符）的 UTF-8 字节，与 ui.util.AesUtil.aesDecrypt 相对应；
 *   AES_PASS 在数据目录的 catalogue.properties（aes.pass）中，须与 src/main/assets/PortConfig.properties 相同。
 * - AisApkServlet（verNo 为应用的 versionCode），回复读入 pcservice.Bean.Apk_Version：
 *   有更新的版本时 B64({"code":"000","verNo":"2","url":"http://<主机>/files/apk/ais-app-2.apk",
 *   "content":<更新说明>,"force":"0"或"1"})，否则 B64({"code":"001","des":"当前已是最新版本"})，
 *   verNo 不是数字时 B64({"code":"002","des":"版本号参数错误"})。
 * - 回复中的完整网址（轮播图、详情图、脚本包、安装包）以请求的 Host 头为主机。
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    public static final int DEFAULT_PORT = 18090;
    public static final String DEFAULT_DATA_DIR = "stubs/appserver/data";
    private static final int PAGE_SIZE = 10;
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private static HttpServer sServer;
    private static int sPort;
    private static File sDataDir = new File(DEFAULT_DATA_DIR);
    private static boolean sVerbose;

    // 目录（来自 catalogue.properties，可由钩子修改）
    private static final List<Script> sScripts = new ArrayList<>();
    private static final List<String> sBanners = new ArrayList<>();
    private static String sAesPass;
    private static int sApkVerNo;
    private static String sApkFile;
    private static String sApkContent;
    private static boolean sApkForced;
    private static final Set<String> sHiddenPackages = new HashSet<>();

    // 内存中的状态
    private static final List<User> sUsers = new ArrayList<>();
    private static final Map<String, String> sLastCodes = new HashMap<>();
    private static final List<Map<String, String>> sLogs = new ArrayList<>();
    private static final List<Map<String, String>> sOpinions = new ArrayList<>();
    private static final Set<String> sDevices = new LinkedHashSet<>();
    private static int sNextUserId;
    private static final SecureRandom sRandom = new SecureRandom();

    private static class Script {
        String id, scriptName, instructions, uploadTime, version, url, imgFile, pkg;
        List<String> images, videos;
    }

    private static class User {
        String id, phone, name = "", pwd, lastLoginTime = "", lastLoginIp = "", alipayName = "", createTime;
        int gold;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        sVerbose = true;
        start(port, dataDir);
        System.out.println("AIS 服务器替身已启动: http://localhost:" + port + "/  数据目录: " + dataDir.getAbsolutePath());
    }

    // ---------------------------------------------------------------- 启动、停止与钩子

    /** 在 port 上启动（数据目录为工作目录下的 stubs/appserver/data）；已在运行时什么也不做 */
    public static synchronized void start(int port) {
        start(port, new File(DEFAULT_DATA_DIR));
    }

    private static synchronized void start(int port, File dataDir) {
        if (sServer != null) {
            return;
        }
        sDataDir = dataDir;
        reset();
        try {
            // Binds to the loopback address only, so unlike a server that serves the app on
            // devices over a network, this one answers only clients on the same machine.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/ais/", AppServer::handleServlet);
            server.createContext("/files/", AppServer::handleFile);
            server.createContext("/", AppServer::handleRoot);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "AppServer");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            sServer = server;
            sPort = port;
        } catch (IOException e) {
            throw new IllegalStateException("AppServer 无法在端口 " + port + " 启动", e);
        }
    }

    /** 停止服务（如同断网）；start 可再次启动 */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** 清空内存状态并重新读取目录（如同服务器重启） */
    public static synchronized void reset() {
        sUsers.clear();
        sLastCodes.clear();
        sLogs.clear();
        sOpinions.clear();
        sDevices.clear();
        sHiddenPackages.clear();
        sNextUserId = 10001;
        loadCatalogue();
    }

    /** 修改目录中脚本的版本号（脚本更新检查、详情页的"新版本"） */
    public static synchronized void raiseScriptVersion(String id, String version) {
        Script script = findScript(id);
        if (script == null) {
            throw new IllegalArgumentException("没有这个脚本: " + id);
        }
        script.version = version;
    }

    /** 最新安装包的 versionCode 与是否强制更新 */
    public static synchronized void setLatestApk(int verNo, boolean forced) {
        sApkVerNo = verNo;
        sApkForced = forced;
    }

    /** 脚本包不可用时 DownScriptServlet 和 /files/ 对它都回答 404 */
    public static synchronized void setPackageAvailable(String id, boolean available) {
        if (available) {
            sHiddenPackages.remove(id);
        } else {
            sHiddenPackages.add(id);
        }
    }

    /** 直接加入一个已完成注册的用户，返回其 id */
    public static synchronized String addUser(String phone, String name, String pwd) {
        User user = newUser(phone);
        user.name = name;
        user.pwd = pwd;
        return user.id;
    }

    /** 收到的点击日志：userId、scriptId、mark、markInfo（已解码）、deviceNo、mac */
    public static synchronized List<Map<String, String>> getLogs() {
        return copyOf(sLogs);
    }

    /** 收到的反馈：devUserId、phone、qq、content（已解码） */
    public static synchronized List<Map<String, String>> getOpinions() {
        return copyOf(sOpinions);
    }

    /** AisApkAmountServlet 统计到的不同设备（deviceNo + mac）数 */
    public static synchronized int getDeviceCount() {
        return sDevices.size();
    }

    /** 用户：id、phone、name、pwd（未完成注册时为 null）、gold、lastLoginTime、lastLoginIp、alipayName */
    public static synchronized List<Map<String, String>> getUsers() {
        List<Map<String, String>> users = new ArrayList<>();
        for (User user : sUsers) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", user.id);
            map.put("phone", user.phone);
            map.put("name", user.name);
            map.put("pwd", user.pwd);
            map.put("gold", String.valueOf(user.gold));
            map.put("lastLoginTime", user.lastLoginTime);
            map.put("lastLoginIp", user.lastLoginIp);
            map.put("alipayName", user.alipayName);
            users.add(Collections.unmodifiableMap(map));
        }
        return Collections.unmodifiableList(users);
    }

    /** 这个手机号最后收到的验证码，没有时为 null */
    public static synchronized String getLastCode(String phone) {
        return sLastCodes.get(phone);
    }

    private static List<Map<String, String>> copyOf(List<Map<String, String>> list) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> map : list) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
        }
        return Collections.unmodifiableList(copy);
    }

    // ---------------------------------------------------------------- 目录

    private static void loadCatalogue() {
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(sDataDir, "catalogue.properties")),
                StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("读不到目录文件: " + new File(sDataDir, "catalogue.properties").getAbsolutePath(), e);
        }
        sAesPass = props.getProperty("aes.pass");
        sBanners.clear();
        sBanners.addAll(list(props.getProperty("banners")));
        sApkVerNo = Integer.parseInt(props.getProperty("apk.verNo").trim());
        sApkFile = props.getProperty("apk.file");
        sApkContent = props.getProperty("apk.content");
        sApkForced = "1".equals(props.getProperty("apk.force"));
        sScripts.clear();
        for (String id : list(props.getProperty("scripts"))) {
            String prefix = "script." + id + ".";
            Script script = new Script();
            script.id = id;
            script.scriptName = props.getProperty(prefix + "scriptName");
            script.instructions = props.getProperty(prefix + "instructions", "");
            script.uploadTime = props.getProperty(prefix + "uploadTime", "");
            script.version = props.getProperty(prefix + "version", "1.0");
            script.url = props.getProperty(prefix + "url", "");
            script.imgFile = props.getProperty(prefix + "imgFile", "");
            script.pkg = props.getProperty(prefix + "package");
            script.images = list(props.getProperty(prefix + "images"));
            script.videos = list(props.getProperty(prefix + "videos"));
            sScripts.add(script);
        }
    }

    private static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static Script findScript(String id) {
        for (Script script : sScripts) {
            if (script.id.equals(id)) {
                return script;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handleRoot(HttpExchange exchange) throws IOException {
        log(exchange, "");
        if ("/".equals(exchange.getRequestURI().getPath())) {
            sendText(exchange, 200, "AIS 服务器替身运行中", "text/plain; charset=utf-8");
        } else {
            sendText(exchange, 404, "没有这个页面", "text/plain; charset=utf-8");
        }
    }

    private static void handleFile(HttpExchange exchange) throws IOException {
        log(exchange, "");
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "只支持 GET", "text/plain; charset=utf-8");
            return;
        }
        String relative = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = fileInData(relative);
        // 目录文件（含 AES 秘钥）不对外提供
        if (file == null || !file.isFile() || isHiddenPackage(relative) || relative.equals("catalogue.properties")) {
            sendText(exchange, 404, "没有这个文件", "text/plain; charset=utf-8");
            return;
        }
        sendFile(exchange, file);
    }

    private static void handleServlet(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (contentType == null || contentType.toLowerCase(Locale.ROOT).contains("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        log(exchange, params.toString());
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "只支持 POST", "text/plain; charset=utf-8");
            return;
        }
        String servlet = exchange.getRequestURI().getPath().substring("/ais/".length());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String filesBase = "http://" + (host != null ? host : "localhost:" + sPort) + "/files/";
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();

        if ("DownScriptServlet".equals(servlet)) {
            File pkg;
            synchronized (AppServer.class) {
                pkg = packageFile(params.get("scriptId"));
            }
            if (pkg == null || !pkg.isFile()) {
                sendText(exchange, 404, "没有这个脚本包", "text/plain; charset=utf-8");
            } else {
                sendFile(exchange, pkg);
            }
            return;
        }

        Object reply;
        synchronized (AppServer.class) {
            switch (servlet) {
                case "LoginServlet": reply = login(params, ip); break;
                case "RegistServlet": reply = regist(params); break;
                case "RegistInfoServlet": reply = registInfo(params, ip); break;
                case "ModifyPwdCodeServlet": reply = modifyPwdCode(params); break;
                case "ModifyPwdServlet": reply = modifyPwd(params); break;
                case "UserDetailsServlet": reply = userDetails(params); break;
                case "RotationImgServlet": reply = rotationImages(filesBase); break;
                case "ScriptServlet": reply = scripts(params); break;
                case "ScriptDetailServlet": reply = scriptDetail(params, filesBase); break;
                case "UpgradeScriptCountServlet": reply = upgradeScriptCount(params); break;
                case "LogsServlet": reply = logs(params); break;
                case "OpinionServlet": reply = opinion(params); break;
                case "AisApkServlet": reply = apkVersion(params, filesBase); break;
                case "AisApkAmountServlet": reply = apkAmount(params); break;
                default: reply = null;
            }
        }
        if (reply == null) {
            sendText(exchange, 404, "没有这个接口: " + servlet, "text/plain; charset=utf-8");
            return;
        }
        String text = reply instanceof String ? (String) reply : b64(json(reply));
        sendText(exchange, 200, text, "text/plain; charset=utf-8");
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static File fileInData(String relative) throws IOException {
        File file = new File(sDataDir, relative);
        String base = sDataDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base) ? file : null;
    }

    private static synchronized boolean isHiddenPackage(String relative) {
        for (String id : sHiddenPackages) {
            Script script = findScript(id);
            if (script != null && relative.equals(script.url + script.pkg)) {
                return true;
            }
        }
        return false;
    }

    private static File packageFile(String id) throws IOException {
        Script script = findScript(id);
        if (script == null || sHiddenPackages.contains(id)) {
            return null;
        }
        return fileInData(script.url + script.pkg);
    }

    private static void sendText(HttpExchange exchange, int status, String text, String contentType) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody(); InputStream in = Files.newInputStream(file.toPath())) {
            in.transferTo(out);
        }
    }

    private static void log(HttpExchange exchange, String params) {
        if (sVerbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + params);
        }
    }

    // ---------------------------------------------------------------- 接口

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> regReply(String code, String des, String userid) {
        return obj("code", code, "des", des, "userid", userid);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String newCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", sRandom.nextInt(1000000));
        sLastCodes.put(phone, code);
        return code;
    }

    private static User newUser(String phone) {
        User user = new User();
        user.id = String.valueOf(sNextUserId++);
        user.phone = phone;
        user.createTime = now();
        sUsers.add(user);
        return user;
    }

    private static User userById(String id) {
        for (User user : sUsers) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static User userByPhone(String phone) {
        for (User user : sUsers) {
            if (user.phone != null && user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** 账号：按手机号、用户名或 id 找已完成注册（有密码）的用户 */
    private static User userByAccount(String account) {
        for (User user : sUsers) {
            if (user.pwd != null && (account.equals(user.phone) || account.equals(user.name) || account.equals(user.id))) {
                return user;
            }
        }
        return null;
    }

    // LoginServlet name, pwd, loginMethod
    private static String login(Map<String, String> p, String ip) {
        String name = p.get("name"), pwd = p.get("pwd");
        Map<String, Object> reply;
        if (empty(name) || empty(pwd) || empty(p.get("loginMethod"))) {
            reply = regReply("001", "参数为空", "");
        } else {
            User user = userByAccount(name.trim());
            if (user == null) {
                reply = regReply("002", "用户不存在", "");
            } else if (!user.pwd.equals(pwd)) {
                reply = regReply("003", "密码错误", "");
            } else {
                user.lastLoginTime = now();
                user.lastLoginIp = ip;
                reply = regReply("000", "登录成功", user.id);
            }
        }
        return b64(aesEncrypt(json(reply), sAesPass));
    }

    // RegistServlet phone, loginMethod, registFlag（"1" 发送验证码，其他值为输入的验证码）
    private static Map<String, Object> regist(Map<String, String> p) {
        String phone = p.get("phone"), flag = p.get("registFlag");
        if (empty(phone) || empty(p.get("loginMethod")) || empty(flag)) {
            return regReply("002", "参数为空", "");
        }
        phone = phone.trim();
        if ("1".equals(flag)) {
            if (!PHONE_PATTERN.matcher(phone).matches()) {
                return regReply("004", "手机号格式错误", "");
            }
            User user = userByPhone(phone);
            if (user != null && user.pwd != null) {
                return regReply("005", "该手机号已被注册", "");
            }
            if (user == null) {
                user = newUser(phone);
            }
            return regReply("000", newCode(phone), user.id);
        }
        String code = sLastCodes.get(phone);
        User user = userByPhone(phone);
        if (code == null || user == null || !code.equals(flag.trim())) {
            return regReply("008", "验证码错误", "");
        }
        return regReply("000", "验证成功", user.id);
    }

    // RegistInfoServlet userName, pwd, userId, loginMethod, base64Str（头像）
    private static Map<String, Object> registInfo(Map<String, String> p, String ip) {
        String pwd = p.get("pwd");
        if (empty(pwd)) {
            return regReply("001", "密码不能为空", p.get("userId"));
        }
        if (!isImage(p.get("base64Str"))) {
            return regReply("002", "头像上传失败", p.get("userId"));
        }
        User user = userById(p.get("userId"));
        if (user == null) {
            return regReply("003", "数据错误，请联系管理员", p.get("userId"));
        }
        user.name = p.get("userName") != null ? p.get("userName").trim() : "";
        user.pwd = pwd;
        user.lastLoginTime = now();
        user.lastLoginIp = ip;
        return regReply("000", "完善资料成功", user.id);
    }

    private static boolean isImage(String base64) {
        byte[] b = decodeBase64(base64);
        if (b == null || b.length < 12) {
            return false;
        }
        return (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 && b[2] == (byte) 0xFF)
                || (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
                || (b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
                || (b[0] == 'B' && b[1] == 'M')
                || (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P');
    }

    // ModifyPwdCodeServlet phone, loginMethod, userId
    private static Map<String, Object> modifyPwdCode(Map<String, String> p) {
        String phone = p.get("phone"), userId = p.get("userId");
        if (empty(phone) || empty(p.get("loginMethod")) || empty(userId)) {
            return regReply("001", "参数为空", userId);
        }
        User user = userById(userId.trim());
        if (user == null || !phone.trim().equals(user.phone)) {
            return regReply("002", "手机号与账号不符", userId);
        }
        return regReply("000", newCode(user.phone), user.id);
    }

    // ModifyPwdServlet oldPwd, newPwd, userId, loginMethod
    private static Map<String, Object> modifyPwd(Map<String, String> p) {
        String oldPwd = p.get("oldPwd"), newPwd = p.get("newPwd"), userId = p.get("userId");
        if (empty(oldPwd) || empty(newPwd) || empty(userId) || empty(p.get("loginMethod"))) {
            return regReply("001", "参数为空", userId);
        }
        User user = userById(userId.trim());
        if (user == null || user.pwd == null) {
            return regReply("002", "用户不存在", userId);
        }
        if (!user.pwd.equals(oldPwd)) {
            return regReply("003", "原密码错误", userId);
        }
        user.pwd = newPwd;
        return regReply("000", "修改密码成功", user.id);
    }

    // UserDetailsServlet userId（id 或手机号）
    private static Map<String, Object> userDetails(Map<String, String> p) {
        String userId = p.get("userId");
        if (empty(userId)) {
            return obj("code", "001", "des", "参数为空");
        }
        User user = userById(userId.trim());
        if (user == null) {
            user = userByPhone(userId.trim());
        }
        if (user == null) {
            return obj("code", "002", "des", "用户不存在");
        }
        // des 是 ui.bean.Code_date 的 JSON 字符串，code 为用户 id
        String details = json(obj("code", user.id, "id", user.id, "phone", user.phone, "idName", user.name,
                "userName", user.name, "aplipayName", user.alipayName, "gold", user.gold,
                "lastLoginTime", user.lastLoginTime, "lastLoginIp", user.lastLoginIp, "createTime", user.createTime));
        return obj("code", "000", "des", details);
    }

    // RotationImgServlet
    private static List<Object> rotationImages(String filesBase) {
        List<Object> list = new ArrayList<>();
        for (String banner : sBanners) {
            list.add(obj("address", filesBase + banner));
        }
        return list;
    }

    // ScriptServlet page[, scriptName]
    private static List<Object> scripts(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        int page;
        try {
            page = Integer.parseInt(p.get("page").trim());
        } catch (RuntimeException e) {
            return list;
        }
        String keyword = p.get("scriptName") != null ? p.get("scriptName").trim().toLowerCase(Locale.ROOT) : "";
        List<Script> matches = new ArrayList<>();
        for (Script script : sScripts) {
            if (script.scriptName.toLowerCase(Locale.ROOT).contains(keyword)) {
                matches.add(script);
            }
        }
        for (int i = (page - 1) * PAGE_SIZE; page >= 1 && i < matches.size() && i < page * PAGE_SIZE; i++) {
            Script s = matches.get(i);
            list.add(obj("id", s.id, "scriptName", s.scriptName, "instructions", s.instructions, "uploadTime", s.uploadTime,
                    "imgFile", s.imgFile, "url", s.url, "version", s.version));
        }
        return list;
    }

    // ScriptDetailServlet scriptid
    private static Map<String, Object> scriptDetail(Map<String, String> p, String filesBase) {
        Script script = findScript(p.get("scriptid") != null ? p.get("scriptid").trim() : null);
        if (script == null) {
            return obj("code", "001", "des", "脚本不存在");
        }
        List<Object> images = new ArrayList<>();
        for (String image : script.images) {
            images.add(obj("path", filesBase + image));
        }
        List<Object> videos = new ArrayList<>();
        for (String video : script.videos) {
            videos.add(obj("path", filesBase + video));
        }
        // des 是 pcservice.Bean.Des 的 JSON 字符串
        String des = json(obj("instructions", script.instructions, "url", filesBase + script.url + script.pkg,
                "imgList", images, "videoList", videos));
        return obj("code", "000", "des", des);
    }

    // UpgradeScriptCountServlet id_version："12_1.0;15_2.1;" -> des "12,1.1;"（版本不同的脚本）
    private static Map<String, Object> upgradeScriptCount(Map<String, String> p) {
        String idVersion = p.get("id_version");
        if (empty(idVersion)) {
            return obj("code", "001", "des", "参数为空");
        }
        StringBuilder des = new StringBuilder();
        for (String item : idVersion.split(";")) {
            int sep = item.indexOf('_');
            if (sep <= 0) {
                continue;
            }
            Script script = findScript(item.substring(0, sep).trim());
            if (script != null && !script.version.equals(item.substring(sep + 1).trim())) {
                des.append(script.id).append(',').append(script.version).append(';');
            }
        }
        return obj("code", "000", "des", des.toString());
    }

    // LogsServlet userId, scriptId, mark, markInfo（Base64）, deviceNo, mac
    private static Map<String, Object> logs(Map<String, String> p) {
        if (p.get("mark") == null) {
            return obj("code", "001", "des", "参数为空");
        }
        Map<String, String> log = new LinkedHashMap<>();
        log.put("userId", nn(p.get("userId")));
        log.put("scriptId", nn(p.get("scriptId")));
        log.put("mark", decodeText(p.get("mark")));
        log.put("markInfo", decodeText(p.get("markInfo")));
        log.put("deviceNo", nn(p.get("deviceNo")));
        log.put("mac", nn(p.get("mac")));
        log.put("time", now());
        sLogs.add(log);
        return obj("code", "000", "des", "日志已保存");
    }

    // OpinionServlet devUserId, phone, qq, content（Base64）
    private static Map<String, Object> opinion(Map<String, String> p) {
        String content = decodeText(p.get("content"));
        if (content.trim().isEmpty()) {
            return obj("code", "001", "des", "反馈内容为空");
        }
        String phone = nn(p.get("phone")).trim();
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            return obj("code", "002", "des", "手机号格式错误");
        }
        Map<String, String> opinion = new LinkedHashMap<>();
        opinion.put("devUserId", nn(p.get("devUserId")).trim());
        opinion.put("phone", phone);
        opinion.put("qq", nn(p.get("qq")).trim());
        opinion.put("content", content);
        opinion.put("time", now());
        sOpinions.add(opinion);
        return obj("code", "000", "des", "反馈已收到");
    }

    // AisApkServlet verNo（应用的 versionCode）
    private static Map<String, Object> apkVersion(Map<String, String> p, String filesBase) {
        int verNo;
        try {
            verNo = Integer.parseInt(p.get("verNo").trim());
        } catch (RuntimeException e) {
            return obj("code", "002", "des", "版本号参数错误");
        }
        if (sApkVerNo > verNo) {
            return obj("code", "000", "verNo", String.valueOf(sApkVerNo), "url", filesBase + sApkFile,
                    "content", sApkContent, "force", sApkForced ? "1" : "0");
        }
        return obj("code", "001", "des", "当前已是最新版本");
    }

    // AisApkAmountServlet version, deviceNo, mac -> 不同设备的数目
    private static Map<String, Object> apkAmount(Map<String, String> p) {
        if (p.get("version") == null || p.get("deviceNo") == null || p.get("mac") == null) {
            return obj("code", "001", "des", "参数为空");
        }
        sDevices.add(p.get("deviceNo") + "|" + p.get("mac"));
        return obj("code", "000", "des", String.valueOf(sDevices.size()));
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------- 编码

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 解 Base64（接受换行；表单里未编码的 "+" 变成的空格还原为 "+"），失败为 null */
    private static byte[] decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(text.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decodeText(String base64) {
        byte[] bytes = decodeBase64(base64);
        return bytes == null ? nn(base64) : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String aesEncrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("AES 加密失败", e);
        }
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                writeJson(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
