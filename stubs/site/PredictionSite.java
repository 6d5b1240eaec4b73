/*
 * Stand-in for the fingerprint-reading web site that MainActivity asks
 * (http://www.dajiazhao.com/yuce/zwsm.asp?act=ok&zwdm=<code>), which can't be reached from here.
 * It answers that path and query, also when the request line holds the absolute URL, as it does
 * through a proxy, with a UTF-8 page: one <font> holds the zwdm value as sent, the next a reading
 * built from it, per finger from thumb to little finger (O = 斗, X = 箕, case ignored), and how
 * many of each.
 * By hand: java -cp target/classes site.PredictionSite <port>
 */
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PredictionSite {

	private static final String[] FINGERS = {"拇指", "食指", "中指", "无名指", "小指"};

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/**
	 * Starts the site on the given port of this machine, 0 for any free one.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/yuce/zwsm.asp", exchange -> {
			String code = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("zwdm="))
					code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
			byte[] page = ("<html><body><font>" + code + "</font><font>" + reading(code)
					+ "</font></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		return server;
	}

	private static String reading(String code) {
		StringBuilder sb = new StringBuilder();
		int whorls = 0, loops = 0;
		for (int i = 0; i < code.length() && i < FINGERS.length; i++) {
			char c = Character.toUpperCase(code.charAt(i));
			String pattern = "?";
			if (c == 'O') {
				pattern = "斗";
				whorls++;
			} else if (c == 'X') {
				pattern = "箕";
				loops++;
			}
			sb.append(FINGERS[i]).append(pattern).append(' ');
		}
		return sb.append("斗").append(whorls).append("个，箕").append(loops).append("个").toString();
	}
}
