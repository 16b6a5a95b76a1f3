// Stand-in for the ebang app's backend (https://api.service.example), which can't be had: the /api/system, /api/user and
// /api/task endpoints the app calls, over TLS only (403 on plain http), on in-memory users, sessions, tasks, message boards
// and evaluations. Uploaded files are kept in memory and served back under the media paths handed out. SMS codes and
// captcha texts are random per request and go to an outbox (printed, and readable from this machine at
// GET /stub/outbox?phone=...). The system data (task kinds, reason codes, configs) is the app's own
// src/main/res/raw/{kinds,codes,configs}, spliced verbatim into getUpdate. Also the help page /help/questions.html. The TLS
// side on 127.0.0.1:443 (the stand-in's own certificate for api.service.example and openapi.baidu.com,
// stubs/server/openapi.p12; -Debang.tlsPort, -Debang.tls) also plays Baidu's sign-in service /oauth/2.0/token for the speech SDK.
// JDK only. Alone: java stubs/server/BackendStandIn.java (-Debang.port=80, -Debang.raw=src/main/res/raw,
// -Debang.ip.x / -Debang.ip.y for getLocationByIp, the operator's real-name review is POST /stub/review?userId=..[&reason=..], from this machine); in-process: startIfFree().
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn {
	static final String ORIGIN = "http://api.service.example", COOKIE = "JSESSIONID", HEAD = "/media/head/default.png";
	static final SecureRandom RND = new SecureRandom();
	static final int PAGE = 10, NEAR = 10_000; // page size; metres within which nearbyUsers finds people
	static HttpServer server;

	/** Starts the stand-in on 127.0.0.1:${ebang.port:80} unless this JVM already runs it or the port is taken. */
	public static synchronized void startIfFree() {
		if (server != null) return;
		System.setProperty("java.awt.headless", "true");
		try {
			BackendStandIn b = new BackendStandIn(Path.of(System.getProperty("ebang.raw", "src/main/res/raw")));
			startTls(b);
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("ebang.port", 80)), 0);
			s.createContext("/", b::handle);
			s.setExecutor(daemons("backend-stand-in"));
			s.start();
			server = s;
		} catch (BindException e) {
			// the port is served already (e.g. by this class started alone)
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static HttpsServer tls;

	/** The TLS side on 127.0.0.1:${ebang.tlsPort:443} (the app's API and Baidu's sign-in service) unless this JVM runs it already or the port is taken. */
	static void startTls(BackendStandIn b) {
		if (tls != null) return;
		try (InputStream in = Files.newInputStream(Path.of(System.getProperty("ebang.tls", "stubs/server/openapi.p12")))) {
			char[] pass = "ebang-stand-in".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer h = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("ebang.tlsPort", 443)), 0);
			h.setHttpsConfigurator(new HttpsConfigurator(ssl));
			h.createContext("/", b::handle);
			h.setExecutor(daemons("backend-stand-in-tls"));
			Thread starter = new Thread(h::start); // a daemon dispatcher, so tests' JVMs can exit
			starter.setDaemon(true);
			starter.start();
			starter.join();
			tls = h;
		} catch (BindException e) {
			// the port is served already
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		startIfFree();
		if (server == null) throw new IllegalStateException("port " + Integer.getInteger("ebang.port", 80) + " is taken");
		System.out.println("backend stand-in on " + server.getAddress());
	}

	static ExecutorService daemons(String name) {
		return Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
	}

	// ---- state ----
	static class U {
		long id;
		// auth, the real-name status: 0 none, 1 under review, 2 passed, 3 rejected; only the operator (/stub/review) moves it past 1
		String phone, pwd, nick, sex, deviceId, deviceToken, auth = "0", cardId, realName, front, back, reason, im = code(12, "0123456789abcdef");
		String[] head = {HEAD, HEAD};
		int age, star, done;
		double x, y;
		List<Integer> tags = new ArrayList<>();
		Set<Long> friends = new LinkedHashSet<>();
		Map<Long, Long> black = new LinkedHashMap<>();
	}

	static class T {
		long id, owner, created, deadline;
		Long toUser, ended;
		int kind, need, status;
		double x, y, fee;
		boolean needAuth;
		String needSex, desc, building, voice, reason;
		List<String> imgs = new ArrayList<>();
		List<Long> members = new ArrayList<>();
		Set<Long> hidden = new HashSet<>(), evaluated = new HashSet<>();
	}

	record Msg(long id, long task, long user, String at, String content, long time) {}
	record Eval(long id, long task, long from, long to, int star, String content, long time) {}
	record Note(String kind, String to, String code, long time) {}
	record Part(String name, String filename, byte[] data) {}
	record Bytes(String type, byte[] data) {}
	record Status(int code, Object body) {}
	record Raw(String json) {}

	final Raw kinds, codes, configs;
	final Map<Long, U> users = new LinkedHashMap<>();
	final Map<Long, T> tasks = new LinkedHashMap<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<Eval> evals = new ArrayList<>();
	final List<Map<String, Object>> reports = new ArrayList<>();
	final List<Note> outbox = new ArrayList<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, Note> sms = new HashMap<>(), captchas = new HashMap<>();
	final Map<String, Integer> fails = new HashMap<>();
	final Map<String, Bytes> media = new HashMap<>();
	final Map<String, String> thumbs = new HashMap<>();
	final Map<String, String> imSessions = new HashMap<>(), imLatest = new HashMap<>();
	final Map<String, List<Map<String, Object>>> imInbox = new HashMap<>();
	long nextUser = 10000, nextTask, nextMsg, nextEval, nextMedia;

	BackendStandIn(Path raw) throws IOException {
		kinds = new Raw(Files.readString(raw.resolve("kinds")).trim());
		codes = new Raw(Files.readString(raw.resolve("codes")).trim());
		configs = new Raw(Files.readString(raw.resolve("configs")).trim());
		media.put(HEAD, new Bytes("image/png", icon(new Color(0xB0BEC5), "")));
	}

	// ---- request / response ----
	static class Req {
		final HttpExchange ex;
		final Map<String, List<String>> p = new HashMap<>();
		final List<Part> files = new ArrayList<>();

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1));
			else form(new String(body, StandardCharsets.UTF_8));
		}

		String p(String k) {
			List<String> v = p.get(k);
			return v == null ? null : v.get(0);
		}

		void add(String k, String v) {
			p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}

		void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) add(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}

		void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			for (int pos = find(body, delim, 0), next; pos >= 0; pos = next) {
				int start = pos + delim.length + 2, head = find(body, "\r\n\r\n".getBytes(), start);
				next = find(body, delim, start);
				if (next < 0 || head < 0 || head > next) break;
				String h = new String(body, start, head - start, StandardCharsets.UTF_8), name = attr(h, "name"), file = attr(h, "filename");
				byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
				if (file != null) files.add(new Part(name, file, data));
				else if (name != null) add(name, new String(data, StandardCharsets.UTF_8));
			}
		}

		String cookie() {
			for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String c : h.split(";")) if (c.trim().startsWith(COOKIE + "=")) return c.trim().substring(COOKIE.length() + 1);
			return null;
		}

		boolean hasXY() {
			return num(p("x")) != null && num(p("y")) != null;
		}

		/** Metres from the request's x,y to a point; 0 when the request has no position. */
		double area(double x, double y) {
			return hasXY() ? metres(num(p("x")), num(p("y")), x, y) : 0;
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			Object out;
			synchronized (this) {
				Req r = new Req(ex);
				String path = ex.getRequestURI().getPath();
				out = path.equals("/oauth/2.0/token") ? token(r) : path.equals("/help/questions.html") ? QUESTIONS : path.startsWith("/api/") && !(ex instanceof HttpsExchange) ? new Status(403, null)
						: path.startsWith("/api/") ? api(path.substring(5), r, user(sessions.get(r.cookie())))
						: path.equals("/stub/outbox") ? outbox(r) : path.equals("/stub/review") ? review(r) : path.startsWith("/stub/im/") ? im(path.substring(9), r) : media(path);
			}
			int code = out instanceof Status st ? st.code : out == null ? 404 : 200;
			if (out instanceof Status st) out = st.body;
			Bytes b = out instanceof Bytes x ? x : out == null ? null : new Bytes("application/json;charset=UTF-8", json(new StringBuilder(), out).toString().getBytes(StandardCharsets.UTF_8));
			if (b == null) b = new Bytes("text/plain", new byte[0]);
			ex.getResponseHeaders().set("Content-Type", b.type);
			ex.sendResponseHeaders(code, b.data.length == 0 ? -1 : b.data.length);
			ex.getResponseBody().write(b.data);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static final Set<String> OPEN = Set.of("system/getUpdate", "system/getLocationByIp", "system/touch", "task/get", "task/detail",
			"task/getMessageBoards", "task/nearbyUsers", "task/preview", "task/getEvaluations", "user/login", "user/register", "user/checkPhoneNo",
			"user/smsVerifyCode", "user/resetPassword", "user/verifyCode", "user/agreement", "user/authAgreement", "user/get",
			"user/deviceToken", "user/logout");

	Object api(String op, Req r, U me) {
		if (me == null && !OPEN.contains(op)) return err("401", "您未登录或已经在别的地方登录");
		if (me != null && r.hasXY() && (op.equals("task/get") || op.equals("user/get"))) {
			me.x = num(r.p("x"));
			me.y = num(r.p("y"));
		}
		return switch (op) {
			case "system/getUpdate" -> {
				String now = stamp(System.currentTimeMillis());
				yield ok("support", true, "hasNewVersion", false, "version", r.p("version"), "updateAppUrl", "", "kindUpdateTime", now,
						"codeUpdateTime", now, "configUpdateTime", now, "configs", configs, "codes", codes, "kinds", kinds);
			}
			case "system/getLocationByIp" -> ok("x", Double.parseDouble(System.getProperty("ebang.ip.x", "113.727496")),
					"y", Double.parseDouble(System.getProperty("ebang.ip.y", "34.780368")));
			case "system/touch" -> me == null ? err("401", "您未登录或已经在别的地方登录") : ok();
			case "system/report" -> {
				reports.add(obj("from", me.id, "params", r.p, "time", System.currentTimeMillis()));
				yield ok("msg", "提交成功");
			}
			case "user/checkPhoneNo" -> blank(r.p("phoneNo")) ? err("1", "请输入手机号") : ok("isRegister", String.valueOf(byPhone(r.p("phoneNo")) != null));
			case "user/smsVerifyCode" -> smsCode(r);
			case "user/register" -> register(r);
			case "user/login" -> login(r);
			case "user/logout" -> {
				sessions.remove(r.cookie());
				yield ok("msg", "已退出");
			}
			case "user/verifyCode" -> captcha(r);
			case "user/resetPassword" -> resetPassword(r);
			case "user/modifyPassword" -> modifyPassword(r, me);
			case "user/get" -> ok("data", Arrays.stream(Objects.toString(r.p("userIds"), "").split(",")).map(this::user)
					.filter(Objects::nonNull).map(u -> userView(u, me, r)).toList());
			case "user/updateUser" -> {
				if (blank(r.p("nickname"))) yield err("1", "昵称不能为空");
				me.nick = r.p("nickname").trim();
				yield ok("msg", "修改成功");
			}
			case "user/getTags" -> ok("tags", me.tags);
			case "user/saveTags" -> {
				List<Integer> tags = r.p.getOrDefault("tags", List.of()).stream().map(BackendStandIn::integer).filter(Objects::nonNull).distinct().toList();
				if (tags.size() > 5) yield err("1", "最多选择5个标签");
				me.tags = new ArrayList<>(tags);
				yield ok("msg", "修改成功");
			}
			case "user/authStatus" -> ok("authStatus", me.auth, "cardId", me.cardId, "name", me.realName, "reasonText", me.reason);
			case "user/auth" -> {
				if (blank(r.p("cardId")) || blank(r.p("name"))) yield err("1", "请填写姓名和身份证号");
				me.cardId = r.p("cardId");
				me.realName = r.p("name");
				me.front = r.p("frontImgUrl");
				me.back = r.p("backImgUrl");
				me.auth = "1";
				yield ok("msg", "提交成功");
			}
			case "user/deviceToken" -> {
				if (me != null) me.deviceToken = r.p("deviceToken");
				yield ok();
			}
			case "user/uploadFile" -> upload(r, me);
			case "user/addFriend", "user/deleteFriend", "user/blacklist" -> relation(op, r, me);
			case "user/getFriends" -> ok("friends", me.friends.stream().map(users::get).map(this::card).toList());
			case "user/searchFriends" -> {
				String k = Objects.toString(r.p("keyword"), "").trim();
				yield ok("friends", users.values().stream().filter(u -> !k.isEmpty()
						&& (String.valueOf(u.id).equals(k) || k.equals(u.phone) || u.nick.contains(k))).map(this::card).toList());
			}
			case "user/recommendFriends" -> ok("currentTime", stamp(System.currentTimeMillis()), "friends", users.values().stream()
					.filter(u -> u != me && !me.friends.contains(u.id) && !me.black.containsKey(u.id) && !u.black.containsKey(me.id))
					.sorted(Comparator.comparingDouble(u -> metres(me.x, me.y, u.x, u.y))).limit(PAGE).map(this::card).toList());
			case "user/getBlacklist" -> ok("data", me.black.entrySet().stream().map(e -> {
				U u = users.get(e.getKey());
				return obj("userId", String.valueOf(u.id), "nickname", u.nick, "headImgurl", img(u.head), "sex", u.sex, "age", u.age,
						"star", u.star, "status", "1", "createTime", stamp(e.getValue()));
			}).toList());
			case "user/agreement" -> html("易帮用户协议", "<p>欢迎使用易帮。发布与参加任务时请遵守法律法规，如实描述任务，按约定完成并相互评价。</p>"
					+ "<p>平台保护您的个人信息，仅在提供服务所必需的范围内使用。</p>");
			case "user/authAgreement" -> html("实名认证协议", "<p>实名认证需提交真实姓名、身份证号及证件照片，仅用于核验身份，审核通过后显示认证标识。</p>");
			case "task/create" -> createTask(r, me);
			case "task/get" -> getTasks(r, me);
			case "task/detail" -> detail(r, me);
			case "task/join", "task/remindFinish", "task/end", "task/cancel", "task/exit", "task/delete", "task/evaluate", "task/addMessageBoard" -> {
				T t = task(r.p("taskId"));
				yield t == null ? err("1", "任务不存在") : taskAction(op, t, r, me);
			}
			case "task/getMessageBoards" -> {
				T t = task(r.p("taskId"));
				if (t == null) yield err("1", "任务不存在");
				Long last = lng(r.p("lastMessageBoardId"));
				List<Msg> rows = msgs.stream().filter(m -> m.task == t.id && (last == null || m.id < last))
						.sorted(Comparator.comparingLong(Msg::id).reversed()).toList();
				yield ok("lastMessageBoardId", lastId(rows, Msg::id), "page", page(rows, m -> {
					U u = users.get(m.user);
					return obj("replyUserId", u.id, "replyUserNickname", u.nick, "replyHeadImgUrl", img(u.head), "replyTime", stamp(m.time), "content", m.content);
				}));
			}
			case "task/getEvaluations" -> evaluations(r, me);
			case "task/his" -> history(r, me);
			case "task/nearbyUsers" -> {
				int page = Math.max(0, intOr(r.p("page"), 0)), size = Math.max(1, intOr(r.p("size"), PAGE));
				String sex = r.p("sex");
				boolean onlyAuth = "1".equals(r.p("needAuth") != null ? r.p("needAuth") : r.p("authStutas")); // the filter button sends needAuth; other branches copy it as authStutas
				List<Object> data = users.values().stream().filter(u -> u != me && (sex == null || sex.equals(u.sex)) && (!onlyAuth || "2".equals(u.auth))
						&& (!r.hasXY() || r.area(u.x, u.y) <= NEAR))
						.sorted(Comparator.comparingDouble(u -> r.area(u.x, u.y))).skip((long) page * size).limit(size)
						.map(u -> (Object) card(u, "sex", u.sex, "age", u.age, "authStatus", u.auth, "star", u.star, "x", u.x, "y", u.y)).toList();
				yield page > 0 && data.isEmpty() ? ok() : ok("data", data);
			}
			case "task/preview" -> {
				T t = task(r.p("taskId"));
				if (t == null) yield html("易帮", "<p>任务不存在</p>");
				U o = users.get(t.owner);
				yield html("易帮任务", "<h3>" + esc(o.nick) + " 发布了一条任务</h3><p>" + esc(Objects.toString(t.desc, "[语音描述]")) + "</p><p>"
						+ esc(Objects.toString(t.building, "")) + "</p><p>赏金 " + t.fee + " 元，需要 " + t.need + " 人，已参加 " + t.members.size() + " 人</p>");
			}
			default -> null;
		};
	}

	// ---- users ----
	Object smsCode(Req r) {
		String phone = r.p("phoneNo");
		if (phone == null || !phone.matches("1\\d{10}")) return err("1", "手机号格式不正确");
		sms.put(phone, note("sms", phone, code(4, "0123456789")));
		return ok("msg", "验证码已发送");
	}

	boolean takeSms(String phone, String code) {
		Note n = sms.get(phone);
		if (n == null || !n.code.equals(code) || System.currentTimeMillis() - n.time > 600_000) return false;
		sms.remove(phone);
		return true;
	}

	Object captcha(Req r) {
		String key = Objects.toString(r.p("loginCode"), "").trim();
		if (!r.ex.getRequestMethod().equals("GET")) return err("1", "请输入图片验证码", "needVerifyCode", true);
		String text = code(4, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
		captchas.put(key, note("captcha", key, text));
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF0F0F0));
		g.fillRect(0, 0, 100, 40);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(RND.nextInt(0xFFFFFF)));
			g.drawLine(RND.nextInt(100), RND.nextInt(40), RND.nextInt(100), RND.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < text.length(); i++) {
			g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(120)));
			g.drawString(text.substring(i, i + 1), 8 + i * 22, 28 + RND.nextInt(6));
		}
		g.dispose();
		return new Bytes("image/png", png(img));
	}

	boolean takeCaptcha(String key, String text) {
		Note n = captchas.remove(key);
		return n != null && n.code.equalsIgnoreCase(text.trim());
	}

	Object register(Req r) {
		String phone = r.p("phoneNo"), pwd = r.p("password");
		if (blank(phone) || blank(pwd)) return err("1", "请填写手机号和密码");
		if (byPhone(phone) != null) return err("1", "该手机号已注册");
		if (!takeSms(phone, r.p("smsVerifyCode"))) return err("1", "验证码错误或已过期");
		U u = new U();
		u.id = ++nextUser;
		u.phone = phone;
		u.pwd = pwd;
		u.nick = blank(r.p("nickname")) ? "易帮用户" + phone.substring(Math.max(0, phone.length() - 4)) : r.p("nickname").trim();
		u.sex = "F".equals(r.p("sex")) ? "F" : "M";
		u.age = age(r.p("birthday"));
		u.deviceId = r.p("deviceId");
		if (r.hasXY()) {
			u.x = num(r.p("x"));
			u.y = num(r.p("y"));
		}
		r.files.stream().filter(f -> "headImg".equals(f.name)).findFirst().ifPresent(f -> u.head = store("head", f));
		users.put(u.id, u);
		startSession(r, u);
		return ok("msg", "注册成功", "userId", u.id, "imPassword", u.im);
	}

	Object login(Req r) {
		String key = Objects.toString(r.p("loginCode"), "").trim(), pwd = r.p("password");
		int failed = fails.getOrDefault(key, 0);
		if (failed >= 3) {
			if (blank(r.p("verifyCode"))) return err("8", "请输入验证码", "needVerifyCode", true);
			if (!takeCaptcha(key, r.p("verifyCode"))) return err("2", "验证码错误", "needVerifyCode", true);
		}
		U u = users.values().stream().filter(x -> key.equals(x.phone) || key.equals(String.valueOf(x.id))).findFirst().orElse(null);
		if (u == null || pwd == null || !pwd.equalsIgnoreCase(u.pwd)) {
			fails.put(key, ++failed);
			return err("1", "账号或密码错误", "needVerifyCode", failed >= 3);
		}
		fails.remove(key);
		if (!blank(r.p("deviceId"))) u.deviceId = r.p("deviceId");
		startSession(r, u);
		return ok("msg", "登录成功", "userId", u.id, "imPassword", u.im, "authStatus", Integer.parseInt(u.auth), "hasTags", !u.tags.isEmpty(), "needVerifyCode", false);
	}

	void startSession(Req r, U u) {
		String token = code(32, "0123456789ABCDEF");
		sessions.put(token, u.id);
		r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
	}

	Object resetPassword(Req r) {
		String phone = r.p("phoneNo"), pwd = r.p("Password") != null ? r.p("Password") : r.p("password");
		U u = byPhone(phone);
		if (u == null) return err("1", "该手机号未注册");
		if (blank(pwd)) return err("1", "请输入新密码");
		if (!takeSms(phone, r.p("smsVerifyCode"))) return err("1", "验证码错误或已过期");
		u.pwd = pwd;
		fails.remove(phone);
		return ok("msg", "修改密码成功");
	}

	Object modifyPassword(Req r, U me) {
		String key = "pwd:" + me.id;
		int failed = fails.getOrDefault(key, 0);
		if (failed >= 2 && blank(r.p("verifyCode"))) return err("1", "请输入验证码", "needVerifyCode", true);
		if (r.p("verifyCode") != null && !takeCaptcha(String.valueOf(me.id), r.p("verifyCode"))) return err("1", "验证码错误", "needVerifyCode", true);
		if (r.p("password") == null || !r.p("password").equalsIgnoreCase(me.pwd)) {
			fails.put(key, ++failed);
			return err("1", "原密码错误", "needVerifyCode", failed >= 2);
		}
		if (blank(r.p("newPassword"))) return err("1", "请输入新密码");
		me.pwd = r.p("newPassword");
		fails.remove(key);
		return ok("msg", "修改成功");
	}

	Object upload(Req r, U me) {
		List<Part> files = r.files.stream().filter(f -> "files".equals(f.name)).toList();
		if (files.isEmpty()) return err("1", "请选择文件");
		String type = Objects.toString(r.p("type"), "2");
		List<String[]> urls = files.stream().map(f -> store(switch (type) { case "1" -> "head"; case "3" -> "voice"; case "4" -> "auth"; default -> "task"; }, f)).toList();
		if (type.equals("1")) me.head = urls.get(0);
		return ok("fileUrls", urls.stream().map(BackendStandIn::img).toList());
	}

	Object relation(String op, Req r, U me) {
		U u = user(op.equals("user/blacklist") ? r.p("userId") : r.p("friendUserId"));
		if (u == null || u == me) return err("1", "用户不存在");
		if (op.equals("user/addFriend")) {
			me.friends.add(u.id);
			u.friends.add(me.id);
			me.black.remove(u.id);
			u.black.remove(me.id);
			return ok("msg", "添加好友成功");
		}
		if (op.equals("user/blacklist") && "2".equals(r.p("operation"))) {
			me.black.remove(u.id);
			return ok("msg", "已移出黑名单");
		}
		if (me.friends.remove(u.id)) imEvent(u.id, "deleted", me.id, null, null);
		u.friends.remove(me.id);
		if (op.equals("user/deleteFriend")) return ok("msg", "删除好友成功");
		me.black.putIfAbsent(u.id, System.currentTimeMillis());
		return ok("msg", "已加入黑名单");
	}

	Map<String, Object> card(U u, Object... more) {
		Map<String, Object> m = obj("userId", u.id, "nickname", u.nick, "headImgUrl", img(u.head));
		m.putAll(obj(more));
		return m;
	}

	Map<String, Object> userView(U u, U me, Req r) {
		boolean friend = me != null && me.friends.contains(u.id);
		int rel = me == null ? 3 : me.black.containsKey(u.id) ? 1 : friend ? 2 : 0;
		return card(u, "sex", u.sex, "age", u.age, "star", u.star, "endTaskCount", u.done, "authStatus", u.auth,
				"phoneNo", friend || u == me ? u.phone : null, "area", r.area(u.x, u.y), "tags", u.tags, "relationship", rel);
	}

	/** The operator's verdict on a submitted real-name review: passes it, or rejects it when a reason is given. */
	Object review(Req r) {
		U u = user(r.p("userId"));
		if (!r.ex.getRemoteAddress().getAddress().isLoopbackAddress() || u == null || !"1".equals(u.auth)) return err("1", "没有待审核的认证");
		u.reason = blank(r.p("reason")) ? null : r.p("reason");
		u.auth = u.reason == null ? "2" : "3";
		return ok("msg", "已审核");
	}

	U user(Object id) {
		Long l = id instanceof Long x ? x : lng(Objects.toString(id, null));
		return l == null ? null : users.get(l);
	}

	U byPhone(String phone) {
		return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	// ---- tasks ----
	Object createTask(Req r, U me) {
		Integer kind = integer(r.p("kindId"));
		if (kind == null || !r.hasXY()) return err("1", "请选择任务分类和位置");
		if (blank(r.p("descText")) && blank(r.p("descVoiceUrl"))) return err("1", "请输入任务描述");
		T t = new T();
		t.id = ++nextTask;
		t.owner = me.id;
		t.kind = kind;
		t.x = num(r.p("x"));
		t.y = num(r.p("y"));
		t.created = System.currentTimeMillis();
		t.deadline = t.created + (long) (1000 * Optional.ofNullable(num(r.p("deadline"))).orElse(600.0));
		t.fee = Optional.ofNullable(num(r.p("fee"))).orElse(0.0);
		t.toUser = lng(r.p("toUserId"));
		t.need = t.toUser != null ? 1 : Math.max(1, intOr(r.p("needMembers"), 1));
		t.needAuth = "1".equals(r.p("needAuth"));
		t.needSex = "M".equals(r.p("needSex")) || "F".equals(r.p("needSex")) ? r.p("needSex") : null;
		t.desc = blank(r.p("descText")) ? null : r.p("descText");
		t.building = r.p("buildingName");
		t.voice = blank(r.p("descVoiceUrl")) ? null : r.p("descVoiceUrl");
		for (String s : Objects.toString(r.p("descImgUrl"), "").split(",")) if (!s.isBlank()) t.imgs.add(s.trim());
		tasks.put(t.id, t);
		return ok("msg", "发布成功", "taskId", String.valueOf(t.id));
	}

	Object getTasks(Req r, U me) {
		int page = Math.max(0, intOr(r.p("page"), 0)), size = Math.max(1, intOr(r.p("size"), PAGE));
		boolean search = "3".equals(r.p("dataModel"));
		Long asked = lng(r.p("maxTaskId"));
		long max = page > 0 && asked != null ? asked : nextTask, now = System.currentTimeMillis();
		Set<String> kindIds = r.p.getOrDefault("kindIds", List.of()).stream().flatMap(s -> Arrays.stream(s.split(","))).map(String::trim).collect(Collectors.toSet());
		Double km = num(r.p("area"));
		String kw = Objects.toString(r.p("keyword"), "").trim();
		Comparator<T> order = switch (Objects.toString(r.p("orderBy"), "2")) {
			case "1" -> Comparator.comparingDouble(t -> r.area(t.x, t.y));
			case "3" -> Comparator.comparingLong(t -> -t.id);
			case "4" -> Comparator.<T>comparingDouble(t -> -t.fee).thenComparingLong(t -> -t.id);
			default -> Comparator.<T>comparingInt(t -> t.status).thenComparingDouble(t -> r.area(t.x, t.y)).thenComparingLong(t -> -t.id);
		};
		List<T> rows = tasks.values().stream().filter(t -> t.id <= max && (t.status == 1 || t.status == 0 && t.deadline > now)
				&& (kindIds.isEmpty() || kindIds.contains(String.valueOf(t.kind))) && (km == null || r.area(t.x, t.y) <= km * 1000)
				&& (!search || contains(t.desc, kw) || contains(t.building, kw) || contains(users.get(t.owner).nick, kw))).sorted(order).toList();
		return ok("data", rows.stream().skip((long) page * size).limit(size).map(t -> taskCard(t, me, r)).toList(),
				"maxTaskId", search ? "" : String.valueOf(max), "hasMore", (long) (page + 1) * size < rows.size());
	}

	Map<String, Object> taskCard(T t, U me, Req r) {
		U o = users.get(t.owner);
		return obj("taskId", t.id, "userId", String.valueOf(o.id), "kindId", t.kind, "nickname", o.nick, "sex", o.sex, "age", o.age, "star", o.star,
				"endTaskCount", o.done, "headImgUrl", img(o.head), "authStatus", o.auth, "descText", t.desc, "descVoiceUrl", t.voice,
				"buildingName", t.building, "x", t.x, "y", t.y, "fee", t.fee, "needMembers", t.need, "memberCount", t.members.size(),
				"remainingTime", remaining(t), "area", r.area(t.x, t.y), "taskStatus", String.valueOf(t.status),
				"joinStatus", me != null && t.members.contains(me.id) ? "joined" : "not_join");
	}

	/** Task detail; remainingTime here is in seconds (TaskDetailActivity and NewPushActivity read it so). */
	Object detail(Req r, U me) {
		T t = task(r.p("taskId"));
		if (t == null) return err("1", "任务不存在");
		U o = users.get(t.owner);
		String why = joinBlock(t, me);
		boolean inside = me != null && (me.id == t.owner || t.members.contains(me.id));
		return ok("taskId", t.id, "userId", o.id, "nickname", o.nick, "sex", o.sex, "age", o.age, "star", o.star, "endTaskCount", o.done,
				"headImgUrl", img(o.head), "phoneNo", inside ? o.phone : null, "kindId", t.kind, "fee", t.fee, "area", r.area(t.x, t.y),
				"remainingTime", remaining(t) / 1000, "memberCount", t.members.size(), "needMembers", t.need, "canJoin", why == null,
				"canNotJoinReason", why, "descText", t.desc, "descImgUrls", t.imgs.stream().map(p -> img(new String[]{p, thumbs.getOrDefault(p, p)})).toList(),
				"descVoiceUrl", t.voice, "buildingName", t.building, "x", t.x, "y", t.y, "taskStatus", t.status,
				"joinMembers", t.members.stream().map(users::get).map(u -> card(u, "sex", u.sex, "age", u.age)).toList());
	}

	/** Why the user may not join, or null; guests may try (join then answers 401). */
	String joinBlock(T t, U me) {
		if (me == null) return null;
		if (me.id == t.owner) return "这是你的任务";
		if (t.members.contains(me.id)) return "已参加";
		if (t.status == 2) return "任务已取消";
		if (t.status == 9) return "任务已结束";
		if (t.status != 0 || t.members.size() >= t.need) return "人数已满";
		if (t.deadline <= System.currentTimeMillis()) return "期限已过";
		if (t.toUser != null && t.toUser != me.id) return "已指定他人";
		if (t.needSex != null && !t.needSex.equals(me.sex)) return "M".equals(t.needSex) ? "仅限男性" : "仅限女性";
		if (t.needAuth && !"2".equals(me.auth)) return "仅限实名认证用户";
		if (users.get(t.owner).black.containsKey(me.id)) return "暂时无法参加";
		return null;
	}

	Object taskAction(String op, T t, Req r, U me) {
		boolean owner = t.owner == me.id, member = t.members.contains(me.id), open = t.status == 0 || t.status == 1;
		long now = System.currentTimeMillis();
		switch (op) {
			case "task/join" -> {
				String why = joinBlock(t, me);
				if (why != null) return err("1", why);
				t.members.add(me.id);
				if (t.members.size() >= t.need) t.status = 1;
				return ok("msg", "参加成功");
			}
			case "task/remindFinish" -> {
				if (!member || t.status != 1) return err("1", "任务不在进行中");
				return ok("msg", "提醒通知已发出");
			}
			case "task/end" -> {
				if (!owner) return err("1", "只有发布者可以确认完成");
				if (t.status != 1) return err("1", "任务当前不能完成");
				t.status = 9;
				t.ended = now;
				return ok("msg", "任务已完成");
			}
			case "task/cancel" -> {
				if (!owner || !open) return err("1", owner ? "任务已结束" : "只有发布者可以取消任务");
				t.status = 2;
				t.ended = now;
				t.reason = r.p("reasonCode");
				return ok("msg", "已取消");
			}
			case "task/exit" -> {
				if (!member || !open) return err("1", member ? "任务已结束" : "你没有参加该任务");
				t.members.remove(me.id);
				if (t.status == 1 && t.members.size() < t.need) t.status = 0;
				return ok("msg", "已退出");
			}
			case "task/delete" -> {
				t.hidden.add(me.id);
				return ok("msg", "删除成功");
			}
			case "task/addMessageBoard" -> {
				if (blank(r.p("content"))) return err("1", "请输入留言内容");
				msgs.add(new Msg(++nextMsg, t.id, me.id, r.p("atUserId"), r.p("content"), now));
				return ok("msg", "留言成功");
			}
			default -> { // task/evaluate: the publisher rates every member, a member rates the publisher
				if (t.status != 9 || !owner && !member) return err("1", "任务未完成，不能评价");
				if (t.evaluated.contains(me.id)) return err("1", "你已经评价过了");
				if (blank(r.p("descText"))) return err("1", "请输入评价信息");
				int star = (int) Math.max(0, Math.min(10, Math.round(Optional.ofNullable(num(r.p("star"))).orElse(10.0))));
				for (long to : owner ? t.members : List.of(t.owner)) {
					evals.add(new Eval(++nextEval, t.id, me.id, to, star, r.p("descText"), now));
					U u = users.get(to);
					List<Eval> got = evals.stream().filter(e -> e.to == to).toList();
					u.star = (int) Math.round(got.stream().mapToInt(Eval::star).average().orElse(0));
					u.done = (int) got.stream().map(Eval::task).distinct().count();
				}
				t.evaluated.add(me.id);
				return ok("msg", "评论成功");
			}
		}
	}

	Object evaluations(Req r, U me) {
		U s = r.p("userId") != null && !r.p("userId").isBlank() ? user(r.p("userId")) : me;
		if (s == null) return me == null ? err("401", "您未登录或已经在别的地方登录") : err("1", "用户不存在");
		boolean given = "1".equals(r.p("evaluteDir"));
		Long last = lng(r.p("lastEvaluationId"));
		Integer kind = integer(r.p("kindId"));
		List<Eval> rows = evals.stream().filter(e -> (given ? e.from : e.to) == s.id && (last == null || e.id < last)
				&& (kind == null || kind < 0 || tasks.get(e.task).kind == kind)).sorted(Comparator.comparingLong(Eval::id).reversed()).toList();
		return ok("lastEvaluationId", lastId(rows, Eval::id), "page", page(rows, e -> {
			U c = users.get(given ? e.to : e.from);
			return obj("sex", c.sex, "age", c.age, "nickname", c.nick, "createTime", stamp(e.time), "star", String.valueOf(e.star),
					"content", e.content, "role", tasks.get(e.task).owner == s.id ? 1 : 2);
		}));
	}

	/** role 1: tasks I published (with userId: that user joined); role 2: tasks I joined (with userId: that user published). */
	Object history(Req r, U me) {
		boolean mine = "1".equals(r.p("role"));
		String tab = Objects.toString(r.p("status"), "0");
		Long other = lng(r.p("userId")), last = lng(r.p("lastTaskId"));
		List<T> rows = tasks.values().stream().filter(t -> !t.hidden.contains(me.id) && (last == null || t.id < last)
				&& (mine ? t.owner == me.id && (other == null || t.members.contains(other)) : t.members.contains(me.id) && (other == null || t.owner == other))
				&& (tab.equals("2") ? t.status == 2 || t.status == 9 : t.status == (tab.equals("1") ? 1 : 0)))
				.sorted(Comparator.comparingLong((T t) -> t.id).reversed()).toList();
		return ok("lastTaskId", lastId(rows, t -> t.id), "page", page(rows, t -> {
			U o = users.get(t.owner);
			return obj("taskId", t.id, "kindId", t.kind, "userId", o.id, "headImgUrl", img(o.head), "sex", o.sex, "age", o.age, "nikename", o.nick,
					"descText", t.desc, "hasVoice", t.voice != null, "createTime", stamp(t.created), "remainingTime", remaining(t), "fee", t.fee,
					"authStatus", o.auth, "taskStatus", String.valueOf(t.status), "endTime", t.ended == null ? null : stamp(t.ended),
					"needMembers", t.need, "memberCount", t.members.size(), "canEvaluate", t.status == 9 && !t.evaluated.contains(me.id));
		}));
	}

	T task(String id) {
		Long l = lng(id);
		return l == null ? null : tasks.get(l);
	}

	static long remaining(T t) {
		return Math.max(0, t.deadline - System.currentTimeMillis());
	}

	/** One page of rows; total counts the rows from this page on, so the client loads more while total > data.size(). */
	static <X> Map<String, Object> page(List<X> rows, Function<X, Object> view) {
		return obj("total", rows.size(), "data", rows.stream().limit(PAGE).map(view).toList());
	}

	/** The id of the last row on the page, for the next page's "after this id". */
	static <X> Long lastId(List<X> rows, ToLongFunction<X> id) {
		return rows.isEmpty() ? null : id.applyAsLong(rows.get(Math.min(rows.size(), PAGE) - 1));
	}

	// ---- chat relay (the EaseMob stand-in's server): chat user = user id, password = imPassword ----
	/** login (user, password) answers a token; a newer login of the same user makes the older token answer status 2.
	 * post (token, kind, to, reason, body): a message needs the two to be friends; nothing reaches a user who
	 * blacklisted the sender. fetch (token) takes the inbox and answers the blacklist. file (token, name, data in
	 * base64) stores a picture. */
	Object im(String op, Req r) {
		if (op.equals("login")) {
			U u = user(r.p("user"));
			if (u == null || !u.im.equals(r.p("password"))) return err("3", "用户名或密码错误");
			String token = code(32, "0123456789abcdef");
			imSessions.put(token, String.valueOf(u.id));
			imLatest.put(String.valueOf(u.id), token);
			return ok("token", token);
		}
		String token = Objects.toString(r.p("token"), ""), id = imSessions.get(token);
		if (id == null) return err("401", "未登录");
		if (!token.equals(imLatest.get(id))) return err("2", "账号已在别处登录");
		U me = user(id);
		switch (op) {
			case "fetch" -> {
				List<Map<String, Object>> events = imInbox.remove(id);
				return ok("events", events == null ? List.of() : events, "blacklist", me.black.keySet().stream().map(String::valueOf).toList());
			}
			case "post" -> {
				U to = user(r.p("to"));
				if (to == null || to == me) return err("1", "用户不存在");
				if ("message".equals(r.p("kind")) && !me.friends.contains(to.id)) return err("1", "对方不是你的好友");
				if (!to.black.containsKey(me.id)) imEvent(to.id, r.p("kind"), me.id, r.p("reason"), r.p("body"));
				return ok();
			}
			case "file" -> {
				String[] urls = store("chat", new Part("file", Objects.toString(r.p("name"), "file"), Base64.getDecoder().decode(Objects.toString(r.p("data"), ""))));
				return ok("url", ORIGIN + urls[0], "thumb", ORIGIN + urls[1]);
			}
			default -> {
				return null;
			}
		}
	}

	void imEvent(long to, String kind, long from, String reason, String body) {
		imInbox.computeIfAbsent(String.valueOf(to), k -> new ArrayList<>()).add(obj("kind", kind, "from", String.valueOf(from), "reason", reason, "body", body));
	}

	// ---- Baidu's sign-in service for the speech SDK (TLS side only): no real accounts, any non-empty client credentials get
	// a fresh token valid for 30 days ----
	Object token(Req r) {
		if (!(r.ex instanceof HttpsExchange)) return null;
		if (!"client_credentials".equals(r.p("grant_type"))) return new Status(400, obj("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
		if (blank(r.p("client_id")) || blank(r.p("client_secret"))) return new Status(401, obj("error", "invalid_client", "error_description", "unknown client id"));
		// Only access_token, expires_in and a single scope come back, whereas Baidu's service also
		// returns refresh_token, session_key and session_secret with the token.
		return obj("access_token", "24." + code(32, "0123456789abcdef") + ".2592000." + System.currentTimeMillis() / 1000, "expires_in", 2592000, "scope", "audio_tts_post");
	}

	static final Bytes QUESTIONS = html("常见问题", "<h3>怎样发布任务？</h3><p>点击首页下方中间的按钮，选择分类，用文字或语音描述任务，设置赏金、人数、地点和期限后发布。</p>"
			+ "<h3>怎样参加任务？</h3><p>在首页列表或地图上找到附近的任务，打开详情后点击参加；发布者可以限定性别或只接受实名认证的用户。</p>"
			+ "<h3>任务完成以后呢？</h3><p>发布者确认完成后，双方可以互相评价，评价会显示在各自的资料里。</p>"
			+ "<h3>为什么要实名认证？</h3><p>认证后资料上显示认证标识，也能参加只限实名用户的任务。在“我的”页面点击认证，提交姓名、身份证号和证件照片。</p>"
			+ "<h3>不想再收到某人的消息？</h3><p>在对方资料页把他加入黑名单；在“设置”的黑名单里可以移出。</p>");

	// ---- media and outbox ----
	String[] store(String dir, Part f) {
		String name = f.filename.toLowerCase(Locale.ROOT), ext = name.matches(".*\\.[a-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : "";
		String base = "/media/" + dir + "/" + (++nextMedia), full = base + ext, thumb = full;
		media.put(full, new Bytes(typeOf(ext), f.data));
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.data));
			if (img != null) {
				double k = Math.min(1, 200.0 / Math.max(img.getWidth(), img.getHeight()));
				BufferedImage small = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)), Math.max(1, (int) (img.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = small.createGraphics();
				g.drawImage(img, 0, 0, small.getWidth(), small.getHeight(), null);
				g.dispose();
				thumb = base + "_t.png";
				media.put(thumb, new Bytes("image/png", png(small)));
			}
		} catch (IOException e) {
			// not an image: the file is its own thumbnail
		}
		thumbs.put(full, thumb);
		return new String[]{full, thumb};
	}

	Object media(String path) {
		Matcher k = Pattern.compile("/media/kind/(\\d+)\\.png").matcher(path);
		if (!media.containsKey(path) && k.matches())
			media.put(path, new Bytes("image/png", icon(Color.getHSBColor(Integer.parseInt(k.group(1)) * 0.13f % 1, 0.55f, 0.9f), k.group(1))));
		return media.get(path);
	}

	static String typeOf(String ext) {
		return switch (ext) {
			case ".jpg", ".jpeg" -> "image/jpeg";
			case ".png" -> "image/png";
			case ".amr" -> "audio/amr";
			case ".wav" -> "audio/wav";
			default -> "application/octet-stream";
		};
	}

	Note note(String kind, String to, String code) {
		Note n = new Note(kind, to, code, System.currentTimeMillis());
		outbox.add(n);
		System.out.println("[outbox] " + kind + " to " + to + ": " + code);
		return n;
	}

	Object outbox(Req r) {
		if (!r.ex.getRemoteAddress().getAddress().isLoopbackAddress()) return null;
		String to = r.p("phone") != null ? r.p("phone") : r.p("loginCode");
		return ok("data", outbox.stream().filter(n -> to == null || to.equals(n.to))
				.map(n -> obj("kind", n.kind, "to", n.to, "code", n.code, "time", stamp(n.time))).toList());
	}

	static byte[] icon(Color c, String text) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c);
		g.fillOval(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		g.drawString(text, 48 - g.getFontMetrics().stringWidth(text) / 2, 62);
		g.dispose();
		return png(img);
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Bytes html(String title, String body) {
		return new Bytes("text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	// ---- small helpers ----
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", "0", "msg", "成功");
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> err(String status, String msg, Object... kv) {
		Map<String, Object> m = obj("status", status, "msg", msg);
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> img(String[] urls) {
		return obj("fileUrl", urls[0], "fileThumbUrl", urls[1]);
	}

	/** JSON text of maps (null entries left out), collections, strings, numbers, booleans and Raw JSON. */
	static StringBuilder json(StringBuilder b, Object v) {
		if (v instanceof Raw raw) b.append(raw.json);
		else if (v instanceof Number || v instanceof Boolean) b.append(v);
		else if (v instanceof Map<?, ?> m) {
			b.append('{');
			m.forEach((k, x) -> {
				if (x == null) return;
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				json(b, String.valueOf(k)).append(':');
				json(b, x);
			});
			b.append('}');
		} else if (v instanceof Collection<?> c) {
			b.append('[');
			for (Object x : c) json(b.length() > 0 && b.charAt(b.length() - 1) != '[' ? b.append(',') : b, x);
			b.append(']');
		} else if (v == null) b.append("null");
		else {
			b.append('"');
			for (char ch : v.toString().toCharArray()) {
				if (ch == '"' || ch == '\\') b.append('\\').append(ch);
				else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
				else b.append(ch);
			}
			b.append('"');
		}
		return b;
	}

	static String stamp(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double metres(double x1, double y1, double x2, double y2) {
		double dLat = Math.toRadians(y2 - y1), dLng = Math.toRadians(x2 - x1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static String code(int n, String alphabet) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(alphabet.charAt(RND.nextInt(alphabet.length())));
		return b.toString();
	}

	static Double num(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Long lng(String s) {
		Double d = num(s);
		return d == null ? null : d.longValue();
	}

	static Integer integer(String s) {
		Double d = num(s);
		return d == null ? null : d.intValue();
	}

	static int intOr(String s, int fallback) {
		Integer i = integer(s);
		return i == null ? fallback : i;
	}

	static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int find(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
