/*
 * The stand-in backend: a small working replacement, kept in memory, for the servers the app talks to
 * (the livemedia API, sales, ads, GCM registration, the remote config, themes and live:// links over
 * HTTP on 127.0.0.1:80, and the chat/message WebSocket on 127.0.0.1:8888). stubs/hosts points the
 * hosts the code names at this machine. Every answer comes from what the app sent it. The sales
 * endpoints always refuse: it never makes a pro key.
 *
 * For tests: start()/stop()/reset(); the Settings in `config` feed the config endpoint; the state
 * (accounts, tokens, channels, playlists, messages, chats, viewings, gcmIds, adsTracking, adsLocks,
 * products, sales, devices) is public; read or change it while holding LOCK.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
	public static final int HTTP_PORT = 80, WS_PORT = 8888;
	public static final String HOST = "http://edge.streamhost.example/livemedia/";
	public static final String REFUSED = "Pro version keys are not issued by this server";
	static final String BAD_TOKEN = "Your session has expired. Please log in again";
	static final String LOGIN_FIRST = "Please log in";

	/** What the config endpoint sends. A test may change any field; null leaves the key out. */
	public static class Settings {
		public String version, recentChanges, updateUrl;
		public String market;                       // null: market://details?id=<app_id>
		public Double price = 0.0;                  // -1 hides the upgrade menu entries
		public Integer ads, adsDelay, adsInterstitialInterval, adsAddCloseBtnDelay;
		public String adsOrder, adsIds, adsInterstitials, adsInterstitialIds;   // "|" lists
		public String greeting;                     // message_web: {"title","text","button":{..}}
		public String currentDate;                  // null: today (UTC)
		public String edgeServer = "http://edge.server.example/";
		public Map<String, Integer> themes = new LinkedHashMap<>();   // theme name -> RGB
		public int pingSeconds = 60;                // WebSocket PING interval; 0: none
		{
			themes.put("Ocean", 0x1565C0);
			themes.put("Forest", 0x2E7D32);
			themes.put("Sunset", 0xE65100);
		}
	}

	public static class Account {
		public int id, type, nowPlaying = -1;
		public String nickname, email, password, facebookId;   // password: the md5 the app sends

		JSONObject json(boolean own) throws JSONException {
			JSONObject o = new JSONObject().put("UserId", id).put("UserName", nickname).put("Nickname", nickname)
					.put("Type", type).put("Status", 0).put("Avatar", HOST + "user/avatar.php?UserId=" + id)
					.put("ChannelNumber", channels.values().stream().filter(c -> c.owner == id && (own || c.privacy == 0)).count());
			if (own)
				o.put("Email", email).put("FacebookId", facebookId).put("NowPlayingSongId", nowPlaying);
			return o;
		}
	}

	public static class Channel {
		public int id, owner, privacy, type, order, views, bitrate;   // type 1: broadcast
		public String name, description, url, language, code, published, lastOnline;
		public final Set<Integer> likes = new TreeSet<>();

		JSONObject json() throws JSONException {
			Account o = accounts.get(owner);
			return new JSONObject().put("SongId", id).put("Name", name).put("Description", description).put("URL", url)
					.put("UserId", owner).put("UserName", o == null ? "" : o.nickname).put("LikeCount", likes.size())
					.put("PublishedDate", published).put("Order", order).put("ViewByAll", views).put("Privacy", privacy)
					.put("Code", code).put("LastOnline", lastOnline).put("Type", type).put("Language", language);
		}
	}

	public static class Playlist {
		public int id, owner, privacy;
		public String name, description, published;
		public final List<Integer> channelIds = new ArrayList<>();

		List<Channel> channels() {
			return channelIds.stream().map(channels::get).filter(c -> c != null && c.privacy == 0).collect(Collectors.toList());
		}

		JSONObject json() throws JSONException {
			Account o = accounts.get(owner);
			return new JSONObject().put("PlaylistId", id).put("UserId", owner).put("UserName", o == null ? "" : o.nickname)
					.put("Name", name).put("Description", description).put("Privacy", privacy).put("PublishedDate", published)
					.put("ChannelNumber", channels().size()).put("ViewAllTime", channels().stream().mapToInt(c -> c.views).sum());
		}
	}

	/** A private message; state 0 sent, 1 delivered, 2 watched, -1 error. */
	public static class Msg {
		public int id, from, to, state;
		public String text, time, tag;

		JSONObject json() throws JSONException {
			return new JSONObject().put("MessageId", id).put("State", state).put("Message", text).put("Time", time)
					.put("Tag", tag).put("Type", 0).put("FromUser", user(from)).put("ToUser", user(to));
		}
	}

	/** A chat line on a stream. */
	public static class Chat {
		public int id, stream, user, owner;
		public String message, time;

		JSONObject json() throws JSONException {
			Account a = accounts.get(user);
			return new JSONObject().put("ChatId", id).put("StreamId", stream).put("UserId", user).put("Owner", owner)
					.put("UserName", a == null ? "" : a.nickname).put("Avatar", HOST + "user/avatar.php?UserId=" + user)
					.put("Message", message).put("Time", time);
		}
	}

	/** A viewing report. */
	public static class Viewing {
		public int channel, online;
		public String device, time;
	}

	/** One WebSocket connection: who it is (from each frame's User) and which stream it watches. */
	public static class Session {
		public int user, stream;
	}

	public static final Object LOCK = new Object();
	public static Settings config = new Settings();
	public static final Map<Integer, Account> accounts = new LinkedHashMap<>();
	public static final Map<String, Integer> tokens = new HashMap<>();            // token -> user id
	public static final Map<Integer, Channel> channels = new LinkedHashMap<>();
	public static final Map<Integer, Playlist> playlists = new LinkedHashMap<>();
	public static final List<Msg> messages = new ArrayList<>();
	public static final List<Chat> chats = new ArrayList<>();
	public static final List<Viewing> viewings = new ArrayList<>();
	public static final Map<String, String> gcmIds = new LinkedHashMap<>();        // md5 imei -> GCM id
	public static final Map<String, String> devices = new LinkedHashMap<>();       // md5 imei -> app version (config requests)
	public static final Map<String, Integer> adsLocks = new LinkedHashMap<>();     // md5 imei -> ad blocker 0/1
	public static final Map<String, int[]> adsTracking = new LinkedHashMap<>();    // network -> error, click, request, receiver
	public static final List<JSONObject> products = new ArrayList<>();            // exit-ad products, ClickCount by their click reports
	public static final List<Map<String, String>> sales = new ArrayList<>();      // sales requests: "path" and the parameters
	public static final Map<WebSocket, Session> sessions = new LinkedHashMap<>();
	static int seq;
	static final SecureRandom random = new SecureRandom();

	// ------------------------------------------------------------------ start / stop

	static HttpServer http;
	static Ws ws;
	static ScheduledExecutorService pinger;
	static Thread keeper;
	static long lastPing;
	static final String KEEPER = "backend.Backend keeper";

	/** Starts both servers (once); returns when they listen. */
	public static synchronized void start() {
		if (http != null)
			return;
		// A copy loaded by another class loader (a test sandbox, the start) holds the ports: its
		// keeper thread stops it when interrupted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(KEEPER)) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		ThreadFactory daemon = r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		};
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
			http.createContext("/", Backend::handle);
			http.setExecutor(Executors.newCachedThreadPool(daemon));
			http.start();
			ws = new Ws();
			ws.start();
			if (!ws.up.await(10, TimeUnit.SECONDS) || ws.failed != null)
				throw new IOException("WebSocket server did not start", ws.failed);
			pinger = Executors.newSingleThreadScheduledExecutor(daemon);
			pinger.scheduleWithFixedDelay(Backend::ping, 1, 1, TimeUnit.SECONDS);
			keeper = new Thread(() -> {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					synchronized (Backend.class) {
						if (keeper == Thread.currentThread())
							stop();
					}
				}
			}, KEEPER);
			keeper.setDaemon(true);
			keeper.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("backend: cannot listen on 127.0.0.1:" + HTTP_PORT + "/" + WS_PORT, e);
		}
	}

	public static synchronized void stop() {
		Thread k = keeper;
		keeper = null;
		if (k != null && k != Thread.currentThread())
			k.interrupt();
		if (pinger != null)
			pinger.shutdownNow();
		if (http != null)
			http.stop(0);
		if (ws != null)
			try {
				ws.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		pinger = null;
		http = null;
		ws = null;
		synchronized (LOCK) {
			sessions.clear();
		}
	}

	/** Forgets everything it was told and restores the default settings. */
	public static void reset() {
		synchronized (LOCK) {
			config = new Settings();
			for (Collection<?> c : List.of(messages, chats, viewings, products, sales))
				c.clear();
			for (Map<?, ?> m : List.of(accounts, tokens, channels, playlists, gcmIds, devices, adsLocks, adsTracking))
				m.clear();
			for (Session s : sessions.values())
				s.user = s.stream = 0;
			seq = 0;
		}
	}

	/** The app cannot make playlists; a test adds them here (public, channels in the given order). */
	public static Playlist addPlaylist(int owner, String name, String description, int... channelIds) {
		synchronized (LOCK) {
			Playlist p = new Playlist();
			p.id = ++seq;
			p.owner = owner;
			p.name = name;
			p.description = description;
			p.published = now();
			for (int id : channelIds)
				p.channelIds.add(id);
			playlists.put(p.id, p);
			return p;
		}
	}

	/** The live:// link that resolves the channel with this code. */
	public static String liveLink(String code) {
		return "live://edge.streamhost.example/livemedia/channel/live.php?Code=" + code;
	}

	/** How many sockets watch this stream now. */
	public static int viewers(int streamId) {
		synchronized (LOCK) {
			return (int) sessions.values().stream().filter(s -> s.stream == streamId).count();
		}
	}

	// ------------------------------------------------------------------ HTTP

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod()))
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Object r;
			synchronized (LOCK) {
				r = route(ex.getRequestURI().getPath(), p);
			}
			if (r == null) {
				status = 404;
				type = "text/plain";
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			} else if (r instanceof byte[]) {
				type = "image/png";
				body = (byte[]) r;
			} else
				body = r.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static Object route(String path, Map<String, String> p) throws JSONException {
		if (path.startsWith("/livemedia/themes/"))
			return theme(path.substring("/livemedia/themes/".length()));
		Account a;
		Channel c;
		switch (path) {
		// accounts
		case "/livemedia/user/register_user.php":
			return register(p);
		case "/livemedia/user/login.php": {
			boolean fb = "1".equals(p.get("Type"));
			a = fb ? find(x -> x.type == 1 && x.facebookId.equals(str(p, "FacebookId")))
					: find(x -> x.type == 0 && x.email.equalsIgnoreCase(str(p, "Email")) && x.password.equalsIgnoreCase(str(p, "Password")));
			if (a == null)
				return fail(fb ? "Invalid FacebookId" : "Invalid email or password");
			String token = hex(16);
			tokens.put(token, a.id);
			return ok().put("User", a.json(true).put("Token", token));
		}
		case "/livemedia/user/get_user.php":
			a = accounts.get(num(p, "TargetId"));
			return a == null ? fail("User not found") : ok().put("User", a.json(false));
		case "/livemedia/user/avatar.php":
			return accounts.containsKey(num(p, "UserId")) ? png(48, 48, PALETTE[num(p, "UserId") % PALETTE.length]) : null;
		// channels
		case "/livemedia/channel/get_channels.php": {
			if ((a = auth(p)) == null)
				return fail(BAD_TOKEN);
			final int uid = a.id, target = num(p, "TargetId");
			return ok().put("UserChannels", list(x -> x.owner == target && (x.privacy == 0 || target == uid), BY_ORDER, p, 1000))
					.put("FavChannels", list(x -> x.likes.contains(uid) && (x.privacy == 0 || x.owner == uid), BY_ORDER, p, 1000));
		}
		case "/livemedia/channel/get_channels_by_playlist.php": {
			Playlist pl = playlists.get(num(p, "PlaylistId"));
			return pl == null ? fail("Playlist not found") : ok().put("Songs", json(page(pl.channels(), p, 100)));
		}
		case "/livemedia/channel/add_channel.php":
			return addChannel(p);
		case "/livemedia/channel/update_channel.php":
		case "/livemedia/channel/delete_channel.php":
		case "/livemedia/channel/like_channel.php": {
			if ((a = auth(p)) == null)
				return fail(BAD_TOKEN);
			boolean like = path.endsWith("like_channel.php");
			c = channels.get(num(p, like ? "SongId" : "ChannelId"));
			if (c == null)
				return fail("Channel not found");
			if (like) {
				if ("1".equals(p.get("Like")))
					c.likes.add(a.id);
				else
					c.likes.remove(a.id);
				return ok();
			}
			if (c.owner != a.id)
				return fail("This is not your channel");
			if (path.endsWith("delete_channel.php")) {
				channels.remove(c.id);
				for (Playlist pl : playlists.values())
					pl.channelIds.remove((Integer) c.id);
				return ok();
			}
			c.name = p.getOrDefault("Name", c.name);
			c.description = p.getOrDefault("Description", c.description);
			c.language = p.getOrDefault("Language", c.language);
			if (p.containsKey("Privacy"))
				c.privacy = num(p, "Privacy") == 1 ? 1 : 0;
			if (c.type == 0 && !str(p, "URL").isEmpty())
				c.url = str(p, "URL");
			return c.name.trim().isEmpty() ? fail("Name is required") : ok();
		}
		case "/livemedia/channel/get_channel_by_id.php":
			c = channels.get(num(p, "ChannelId"));
			return c == null ? fail("Channel not found") : ok().put("Channel", c.json());
		case "/livemedia/channel/get_channels_of_user.php": {
			final int target = num(p, "TargetId");
			return !accounts.containsKey(target) ? fail("User not found")
					: ok().put("UserChannels", list(x -> x.owner == target && x.privacy == 0, BY_ORDER, p, 100));
		}
		case "/livemedia/channel/search_channels.php":
			return search(p);
		case "/livemedia/channel/update_viewing_channel.php": {
			Viewing v = new Viewing();
			v.channel = num(p, "SongId");
			v.online = num(p, "Online") == 1 ? 1 : 0;
			v.device = str(p, "MD5OfAndroidId");
			v.time = now();
			viewings.add(v);
			if ((c = channels.get(v.channel)) != null && v.online == 1) {
				c.views++;
				c.lastOnline = v.time;
			}
			return ok();
		}
		case "/livemedia/channel/update_channel_order.php": {
			if ((a = auth(p)) == null)
				return fail(BAD_TOKEN);
			String[] ids = str(p, "NewOrder").split("-");
			for (int i = 0; i < ids.length; i++)
				if ((c = channels.get(toInt(ids[i]))) != null && c.owner == a.id)
					c.order = i;
			return ok();
		}
		// live:// links: the channel with this code and its links
		case "/livemedia/channel/live.php":
			c = find(channels.values(), x -> x.code.equals(str(p, "Code")));
			return c == null ? fail("No channel has this code")
					: ok().put("ChannelName", c.name).put("Code", c.code).put("StreamId", c.id).put("Links", new JSONArray().put(c.url));
		// broadcasts
		case "/livemedia/broadcast/get_stream_info.php":
			c = find(channels.values(), x -> x.type == 1 && x.code.equals(str(p, "Name")));
			return c == null ? fail("No broadcast has this name")
					: ok().put("Info", new JSONObject().put("Bitrate", c.bitrate).put("ViewCount", viewers(c.id)));
		// the link a decryptUrl= parameter carries
		case "/livemedia/tool/decrypter_v4.php": {
			String link = str(p, "Link");
			int i = link.indexOf("decryptUrl=");
			if (i < 0)
				return fail("Nothing to decrypt");
			String v = link.substring(i + "decryptUrl=".length()).split("&")[0];
			return ok().put("Link", dec(v));
		}
		// config
		case "/viettv/get_livemedia_config.php":
			devices.put(str(p, "hashofimei"), str(p, "version"));
			return new JSONObject().put("config", configJson(str(p, "app_id")));
		// sales: always refused
		case "/sales/upgrade_livemedia_by_amazon.php":
		case "/sales/upgrade_livemedia_by_code.php":
		case "/sales/get_proversion_key.php":
		case "/sales/get_proversion_info.php": {
			Map<String, String> request = new LinkedHashMap<>(p);
			request.put("path", path);
			sales.add(request);
			return fail(REFUSED);
		}
		// ads: tracking, ad-block lock, exit-ad products and their clicks
		case "/ads/update_ads_tracking.php": {
			String[] names = str(p, "Type").split("_");
			String[] keys = { "Error", "Click", "Request", "Receiver" };
			for (int i = 0; i < names.length; i++) {
				int[] t = adsTracking.computeIfAbsent(names[i], k -> new int[4]);
				for (int k = 0; k < 4; k++) {
					String[] n = str(p, keys[k]).split("_");
					t[k] += i < n.length ? Math.max(0, toInt(n[i])) : 0;
				}
			}
			return ok();
		}
		case "/ads/update_adslock.php":
			adsLocks.put(str(p, "IMEI"), num(p, "Lock") == 1 ? 1 : 0);
			return ok();
		case "/ads/get_ads_config.php": {
			JSONArray r = new JSONArray();
			for (JSONObject o : products)
				if (o.optInt("Platform") == num(p, "Platform") && !o.optString("ApplicationId").equals(str(p, "ApplicationId")))
					r.put(o);
			return r.length() == 0 ? fail("No products") : ok().put("Products", r);
		}
		case "/ads/update_ads_click.php":
			for (JSONObject o : products)
				if (o.optInt("Platform") == num(p, "Platform") && o.optString("ApplicationId").equals(str(p, "ApplicationId")))
					return ok().put("ClickCount", o.put("ClickCount", o.optInt("ClickCount") + 1).getInt("ClickCount"));
			return fail("No such product");
		// GCM
		case "/gcm/register_device.php":
			if (str(p, "Imei").isEmpty() || str(p, "GcmId").isEmpty())
				return fail("Imei and GcmId are required");
			gcmIds.put(str(p, "Imei"), str(p, "GcmId"));
			return ok();
		default:
			return null;
		}
	}

	static Object register(Map<String, String> p) throws JSONException {
		Account a = new Account();
		a.nickname = str(p, "Nickname").trim();
		if (a.nickname.isEmpty())
			return fail("Nickname is required");
		if ("1".equals(p.get("Type"))) {
			a.type = 1;
			a.facebookId = str(p, "FacebookId");
			if (a.facebookId.isEmpty())
				return fail("FacebookId is required");
			if (find(x -> x.type == 1 && x.facebookId.equals(a.facebookId)) != null)
				return fail("This Facebook account is already registered");
		} else {
			a.email = str(p, "Email").trim();
			a.password = str(p, "Password");
			if (!a.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return fail("Invalid email");
			if (a.password.isEmpty())
				return fail("Password is required");
			if (find(x -> x.type == 0 && x.email.equalsIgnoreCase(a.email)) != null)
				return fail("This email is already registered");
		}
		a.id = ++seq;
		accounts.put(a.id, a);
		return ok();
	}

	static Object addChannel(Map<String, String> p) throws JSONException {
		Account a = auth(p);
		if (a == null)
			return fail(BAD_TOKEN);
		Channel c = new Channel();
		c.owner = a.id;
		c.type = num(p, "Type") == 1 ? 1 : 0;
		c.privacy = num(p, "Privacy") == 1 ? 1 : 0;
		c.name = str(p, "Name").trim();
		c.description = str(p, "Description");
		c.language = str(p, "Language");
		if (c.name.isEmpty())
			return fail("Name is required");
		do
			c.code = String.valueOf(100000 + random.nextInt(900000));
		while (find(channels.values(), x -> x.code.equals(c.code)) != null);
		c.url = c.type == 1 ? config.edgeServer + c.code : str(p, "URL").trim();
		if (c.url.isEmpty())
			return fail("URL is required");
		c.id = ++seq;
		c.published = now();
		c.order = channels.values().stream().filter(x -> x.owner == a.id).mapToInt(x -> x.order + 1).max().orElse(0);
		channels.put(c.id, c);
		return ok().put("Code", c.code).put("ChannelId", c.id);
	}

	/** Search: Type 0 all (five of each), 1 channels, 2 playlists, 3 code, 5 broadcasts. */
	static Object search(Map<String, String> p) throws JSONException {
		int type = num(p, "Type");
		if (type < 0 || type > 5 || type == 4)
			return fail("Unknown search type");
		String key = str(p, "Name").trim().toLowerCase();
		int cap = type == 0 ? 5 : 100;
		Comparator<Channel> best = Comparator.comparingInt((Channel x) -> -x.likes.size()).thenComparingInt(x -> x.id);
		JSONObject r = ok();
		if (type == 0 || type == 1)
			r.put("Channels", list(x -> x.type == 0 && x.privacy == 0 && x.name.toLowerCase().contains(key), best, p, cap));
		if (type == 0 || type == 5)
			r.put("Broadcasts", list(x -> x.type == 1 && x.privacy == 0 && x.name.toLowerCase().contains(key), best, p, cap));
		if (type == 0 || type == 2) {
			List<Playlist> l = playlists.values().stream().filter(x -> x.privacy == 0 && x.name.toLowerCase().contains(key))
					.collect(Collectors.toList());
			JSONArray a = new JSONArray();
			for (Playlist pl : page(l, p, cap))
				a.put(pl.json());
			r.put("Playlists", a);
		}
		if (type == 0 || type == 3)   // a code finds its channel, private ones too
			r.put("Codes", list(x -> x.code.equals(key), best, p, cap));
		return r;
	}

	static JSONObject configJson(String appId) throws JSONException {
		Settings s = config;
		return new JSONObject().put("version", s.version).put("recent_changes", s.recentChanges).put("UpdateUrl", s.updateUrl)
				.put("market", s.market != null ? s.market : "market://details?id=" + appId).put("price", s.price)
				.put("ads", s.ads).put("ads_order", s.adsOrder).put("ads_ids", s.adsIds).put("ads_delay", s.adsDelay)
				.put("ads_interstitials", s.adsInterstitials).put("ads_interstitial_ids", s.adsInterstitialIds)
				.put("ads_interstitial_interval", s.adsInterstitialInterval).put("ads_add_close_btn_delay", s.adsAddCloseBtnDelay)
				.put("message_web", s.greeting).put("edge_server", s.edgeServer)
				.put("CurrentDate", s.currentDate != null ? s.currentDate : format("yyyy-MM-dd"));
	}

	// ------------------------------------------------------------------ themes and placeholder art

	static final String[] THEME_FILES = { "IntroBg", "PosterPortBg", "PosterLandBg", "ControlBg", "LeftMenuBg",
			"RightMenuBg", "HeaderBg", "PlayNormal", "PlayActive", "PauseNormal", "PauseActive" };
	static final int[] PALETTE = { 0x1565C0, 0x2E7D32, 0xC62828, 0x6A1B9A, 0xEF6C00, 0x00838F, 0x4E342E, 0x37474F };

	/** config.json, or a solid image <Name>/<dpi>/<File>.png in the theme's colour. */
	static Object theme(String rest) throws JSONException {
		if (rest.equals("config.json")) {
			JSONArray a = new JSONArray();
			for (String name : config.themes.keySet())
				a.put(new JSONObject().put("Name", name));
			return a;
		}
		String[] part = rest.split("/");
		Integer base = part.length == 3 ? config.themes.get(part[0]) : null;
		int scale = part.length != 3 ? 0 : part[1].equals("hdpi") ? 3 : part[1].equals("xhdpi") ? 4 : part[1].equals("xxhdpi") ? 6 : 0;
		String file = part.length == 3 && part[2].endsWith(".png") ? part[2].substring(0, part[2].length() - 4) : "";
		if (base == null || scale == 0 || !List.of(THEME_FILES).contains(file))
			return null;
		int b = base;
		if (file.startsWith("Play") || file.startsWith("Pause")) {
			int c = file.startsWith("Play") ? b : mix(b, 0xFFC107, 0.6);   // play: theme colour, pause: amber
			return png(16 * scale, 16 * scale, file.endsWith("Active") ? mix(c, 0xFFFFFF, 0.5) : c);
		}
		if (file.equals("ControlBg") || file.equals("HeaderBg"))
			return png(32 * scale, 4 * scale, mix(b, 0, 0.4));
		if (file.endsWith("MenuBg"))
			return png(16 * scale, 32 * scale, mix(b, 0, 0.75));
		boolean land = file.equals("PosterLandBg");
		return png((land ? 32 : 18) * scale, (land ? 18 : 32) * scale, mix(b, 0, 0.6));
	}

	static int mix(int a, int b, double t) {
		int r = 0;
		for (int sh = 0; sh <= 16; sh += 8)
			r |= (int) Math.round((a >> sh & 255) * (1 - t) + (b >> sh & 255) * t) << sh;
		return r;
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater z = new Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!z.finished())
			idat.write(buf, 0, z.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(8).putInt(data.length).put(t).array());
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ------------------------------------------------------------------ WebSocket

	static class Ws extends WebSocketServer {
		final CountDownLatch up = new CountDownLatch(1);
		volatile Exception failed;

		Ws() {
			super(new InetSocketAddress("127.0.0.1", WS_PORT));
			setReuseAddr(true);
			setDaemon(true);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			synchronized (LOCK) {
				sessions.put(conn, new Session());
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			synchronized (LOCK) {
				sessions.remove(conn);
			}
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			synchronized (LOCK) {
				try {
					packet(conn, new JSONObject(message));
				} catch (JSONException e) {
					// not a frame of the app's protocol: ignored
				}
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failed = ex;
				up.countDown();
			}
		}

		@Override
		public void onStart() {
			up.countDown();
		}
	}

	/** One frame from the app: {Command, Time, User (its User.toJson() or ""), Data}. */
	static void packet(WebSocket conn, JSONObject o) throws JSONException {
		Session s = sessions.get(conn);
		if (s == null)
			return;
		String cmd = o.optString("Command"), time = o.optString("Time", tag());
		JSONObject u = o.optJSONObject("User"), d = o.optJSONObject("Data");
		Account me = u == null ? null : accounts.get(u.optInt("UserId", -1));
		s.user = me == null ? 0 : me.id;
		if (u != null && u.has("StreamId"))
			s.stream = u.optInt("StreamId");
		switch (cmd) {
		case "LOGIN":
			send(conn, cmd, time, me == null ? fail(LOGIN_FIRST) : ok());
			break;
		case "UPDATE_STREAM":
			if (d != null && me != null)
				s.stream = me.nowPlaying = d.optInt("StreamId");
			break;
		case "GET_MESSAGES": {
			JSONArray a = new JSONArray();
			if (me != null)
				for (Msg m : messages)
					if (m.from == me.id || m.to == me.id)
						a.put(m.json());
			send(conn, cmd, time, me == null ? fail(LOGIN_FIRST) : ok().put("Messages", a));
			break;
		}
		case "SEND_MESSAGE": {
			if (me == null || d == null)
				break;
			JSONObject to = d.optJSONObject("ToUser");
			Msg m = new Msg();
			m.from = me.id;
			m.to = to == null ? -1 : to.optInt("UserId", -1);
			m.text = d.optString("Message");
			m.tag = d.optString("Tag", time);
			m.time = now();
			if (!accounts.containsKey(m.to) || m.to == me.id || m.text.isEmpty()) {
				m.state = -1;   // not delivered: the sender's copy (same Tag) shows the error
				JSONObject j = m.json();
				if (to != null)
					j.put("ToUser", to);
				send(conn, "UPDATE_MESSAGE_STATE", time, j);
				break;
			}
			m.id = ++seq;
			messages.add(m);
			sendTo(m.to, "SEND_MESSAGE", new JSONObject().put("Message", m.json()));
			send(conn, "UPDATE_MESSAGE_STATE", time, m.json());   // stored: the sender's ack
			break;
		}
		case "UPDATE_MESSAGE_STATE": {   // the recipient got (1) or saw (2) a message: tell its sender
			if (me == null || d == null)
				break;
			int id = d.optInt("MessageId");
			for (Msg m : messages)
				if (m.to == me.id && (id > 0 ? m.id == id : m.tag.equals(d.optString("Tag")))) {
					m.state = Math.max(m.state, Math.min(2, d.optInt("State", m.state)));
					sendTo(m.from, cmd, m.json());
					break;
				}
			break;
		}
		case "UPDATE_WATCHED_STATE":   // Data: the friend whose messages the user has now seen
			if (me != null && d != null)
				for (Msg m : messages)
					if (m.to == me.id && m.from == d.optInt("UserId", -1) && m.state >= 0)
						m.state = 2;
			break;
		case "GET_CHATS": {
			int stream = d == null ? 0 : d.optInt("StreamId");
			if (stream <= 0) {
				send(conn, cmd, time, fail("No stream"));
				break;
			}
			s.stream = stream;
			List<Chat> l = chats.stream().filter(x -> x.stream == stream).collect(Collectors.toList());
			Collections.reverse(l);   // newest first
			JSONArray a = new JSONArray();
			for (Chat x : page(l, map(d), 100))
				a.put(x.json());
			send(conn, cmd, time, ok().put("Chats", a));
			break;
		}
		case "SEND_MESSAGE_BROADCAST": {   // to every viewer of the stream, the sender included
			int stream = d == null ? 0 : d.optInt("StreamId");
			if (me == null || stream <= 0 || d.optString("Message").trim().isEmpty())
				break;
			Chat x = new Chat();
			x.id = ++seq;
			x.stream = s.stream = stream;
			x.user = me.id;
			Channel c = channels.get(stream);
			x.owner = c != null && c.owner == me.id ? 1 : 0;
			x.message = d.optString("Message");
			x.time = now();
			chats.add(x);
			for (Map.Entry<WebSocket, Session> e : sessions.entrySet())
				if (e.getValue().stream == stream)
					send(e.getKey(), cmd, time, x.json());
			break;
		}
		default:   // PING (the answer to ours) and anything else
			break;
		}
	}

	static void send(WebSocket conn, String cmd, String time, JSONObject data) throws JSONException {
		JSONObject o = new JSONObject().put("Command", cmd).put("Time", time);
		if (data != null)
			o.put("Data", data);
		try {
			conn.send(o.toString());
		} catch (RuntimeException e) {
			// closed meanwhile
		}
	}

	static void sendTo(int userId, String cmd, JSONObject data) throws JSONException {
		for (Map.Entry<WebSocket, Session> e : sessions.entrySet())
			if (e.getValue().user == userId)
				send(e.getKey(), cmd, tag(), data);
	}

	/** Every pingSeconds: PING each socket. */
	static void ping() {
		synchronized (LOCK) {
			long now = System.currentTimeMillis(), every = config.pingSeconds * 1000L;
			if (every <= 0 || now - lastPing < every)
				return;
			lastPing = now;
			for (WebSocket conn : new ArrayList<>(sessions.keySet()))
				try {
					send(conn, "PING", tag(), null);
				} catch (JSONException ignored) {
				}
		}
	}

	// ------------------------------------------------------------------ helpers

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("Result", "Success");
	}

	static JSONObject fail(String reason) throws JSONException {
		return new JSONObject().put("Result", "Failed").put("Reason", reason);
	}

	static JSONObject user(int id) throws JSONException {
		Account a = accounts.get(id);
		return a == null ? new JSONObject().put("UserId", id) : a.json(false);
	}

	/** The account whose Token the request carries, if it matches the request's UserId. */
	static Account auth(Map<String, String> p) {
		Integer id = tokens.get(str(p, "Token"));
		return id != null && id == num(p, "UserId") ? accounts.get(id) : null;
	}

	static Account find(Predicate<Account> f) {
		return find(accounts.values(), f);
	}

	static <T> T find(Collection<T> l, Predicate<T> f) {
		return l.stream().filter(f).findFirst().orElse(null);
	}

	static final Comparator<Channel> BY_ORDER = Comparator.comparingInt((Channel x) -> x.order).thenComparingInt(x -> x.id);

	static JSONArray list(Predicate<Channel> f, Comparator<Channel> order, Map<String, String> p, int cap) throws JSONException {
		return json(page(channels.values().stream().filter(f).sorted(order).collect(Collectors.toList()), p, cap));
	}

	static JSONArray json(List<Channel> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (Channel c : l)
			a.put(c.json());
		return a;
	}

	/** StartIndex / MaxResult (at most, and by default, cap). */
	static <T> List<T> page(List<T> l, Map<String, String> p, int cap) {
		int start = Math.min(l.size(), Math.max(0, num(p, "StartIndex"))), max = num(p, "MaxResult");
		max = max <= 0 ? cap : Math.min(max, cap);
		return l.subList(start, Math.min(l.size(), start + max));
	}

	static Map<String, String> map(JSONObject d) {
		Map<String, String> m = new HashMap<>();
		for (Iterator<String> it = d.keys(); it.hasNext();) {
			String k = it.next();
			m.put(k, d.optString(k));
		}
		return m;
	}

	static void parse(String q, Map<String, String> p) {
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static int num(Map<String, String> p, String k) {
		return toInt(p.get(k));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/** Server time of messages, chats and channels: yyyy-MM-dd HH:mm:ss, UTC. */
	static String now() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	static String tag() {
		return String.valueOf(System.currentTimeMillis());
	}
}
