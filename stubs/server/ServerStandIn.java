// Stand-in for the game's servers (a game's server is not rebuilt): one HTTP server on 127.0.0.1:80 that
// answers the paths the game calls at show.example, rank.example, shop.example and updates.example, which
// stubs/hosts points at this machine. It keeps the scores it is sent and answers trade queries unpaid,
// except for a trade that a test's own call to markPaid marks paid.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerStandIn {
	public static final int LIST_SIZE = 10;
	static final long DAY = 24L * 3600 * 1000;

	static class Entry {
		final String name;
		final int score;
		final long time = System.currentTimeMillis();

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	private static HttpServer server;
	/** The remote config; a test may change it. */
	public static JSONObject config;
	/** The version the update server offers, above the manifest's versionCode. */
	public static int latestVersion;
	private static final Map<String, List<Entry>> ranks = new HashMap<String, List<Entry>>();
	private static final Map<String, Integer> gameTimes = new HashMap<String, Integer>();
	private static final Set<String> paidTrades = new HashSet<String>();

	public static synchronized void start() throws IOException {
		if (server == null) {
			reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", ServerStandIn::handle);
			server.start();
		}
	}

	/** For tests only: the servers cannot be reached until the next start. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Back to a new server's state: no scores, no paid trades, no channel under review, no ads. */
	public static synchronized void reset() {
		ranks.clear();
		gameTimes.clear();
		paidTrades.clear();
		latestVersion = 2;
		try {
			config = new JSONObject().put("specialMarket", new JSONArray()).put("spotMode", 1)
					.put("showSpot", "false").put("showBanner", "false");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests only: the payment service has been told this trade was paid. */
	public static synchronized void markPaid(String tradeNo) {
		paidTrades.add(tradeNo);
	}

	public static synchronized void addEntry(String p, String name, int score) {
		List<Entry> entries = ranks.get(p);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			ranks.put(p, entries);
		}
		entries.add(new Entry(name, score));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			synchronized (ServerStandIn.class) {
				body = answer(path, params);
			}
		} catch (Exception e) {
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			status = 500;
		}
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			status = 404;
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] answer(String path, Map<String, String> params) throws Exception {
		String text = null;
		String p = params.get("p");
		if (path.equals("/service/redirect/query") && "config".equals(params.get("f"))) {
			text = config.toString();
		} else if (path.equals("/service/redirect/query") && "upgrade".equals(params.get("f"))) {
			text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + latestVersion
					+ "</version><title>发现新版本</title><message>新版本已经可以下载了</message>"
					+ "<ok>更新</ok><cancel>稍后</cancel><url>http://updates.example/download/tencube_</url></update>";
		} else if (path.startsWith("/download/")) {
			text = "a small download, not signed like the game";
		} else if (path.endsWith("/topList.php")) {
			text = lists(p, new JSONObject()).toString();
		} else if (path.endsWith("/canSubmit0710.php")) {
			text = canSubmit(p, Integer.parseInt(params.get("score"))).toString();
		} else if (path.endsWith("/updateListNew.php")) {
			addEntry(p, params.get("name"), Integer.parseInt(params.get("score")));
			text = new JSONObject().put("result", "true").toString();
		} else if (path.endsWith("/curRank.php")) {
			int score = Integer.parseInt(params.get("score"));
			List<Entry> day = sorted(p, DAY, true);
			int rank = higher(day, score);
			int gap = rank > 0 ? day.get(rank - 1).score - score : 0;
			text = new JSONObject().put("curRank", rank).put("gameTimes", times(p)).put("gap", gap).toString();
		} else if (path.equals("/service/alipay/sign")) {
			text = hex(MessageDigest.getInstance("SHA-256").digest(params.get("data").getBytes(StandardCharsets.UTF_8)));
		} else if (path.equals("/service/alipay/notify_from_client")) {
			text = "success";
		} else if (path.equals("/service/alipay/query")) {
			StringBuilder sb = new StringBuilder();
			for (String tradeNo : params.get("out_trade_nos").split(",")) {
				sb.append(sb.length() > 0 ? "," : "").append(paidTrades.contains(tradeNo) ? "1" : "0");
			}
			text = sb.toString();
		}
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject canSubmit(String p, int score) throws JSONException {
		gameTimes.put(p, times(p) + 1);
		List<Entry> top = sorted(p, DAY, true);
		List<Entry> bottom = sorted(p, DAY, false);
		if (top.size() < LIST_SIZE || score > top.get(LIST_SIZE - 1).score) {
			return new JSONObject().put("result", "topRank");
		}
		if (bottom.size() < LIST_SIZE || score < bottom.get(LIST_SIZE - 1).score) {
			return new JSONObject().put("result", "bottomRank");
		}
		JSONObject json = new JSONObject().put("result", "notiRank").put("curRank", higher(top, score))
				.put("gameTimes", times(p));
		return lists(p, json);
	}

	private static JSONObject lists(String p, JSONObject json) throws JSONException {
		return json.put("items", items(sorted(p, 7 * DAY, true))).put("itemsDay", items(sorted(p, DAY, true)))
				.put("itemsJiong", items(sorted(p, DAY, false)));
	}

	private static int times(String p) {
		Integer times = gameTimes.get(p);
		return times == null ? 0 : times;
	}

	/** The entries of the last period, highest first (or lowest first). */
	private static List<Entry> sorted(String p, long period, boolean highestFirst) {
		List<Entry> list = new ArrayList<Entry>();
		List<Entry> entries = ranks.get(p);
		if (entries != null) {
			for (Entry entry : entries) {
				if (System.currentTimeMillis() - entry.time < period) {
					list.add(entry);
				}
			}
		}
		Comparator<Entry> byScore = Comparator.comparingInt(entry -> entry.score);
		list.sort(highestFirst ? byScore.reversed() : byScore);
		return list;
	}

	private static int higher(List<Entry> highestFirst, int score) {
		int count = 0;
		while (count < highestFirst.size() && highestFirst.get(count).score > score) {
			count++;
		}
		return count;
	}

	private static JSONArray items(List<Entry> entries) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < entries.size() && i < LIST_SIZE; i++) {
			array.put(new JSONObject().put("name", entries.get(i).name).put("score", String.valueOf(entries.get(i).score)));
		}
		return array;
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
