// Stand-in for the app's EAM web-service server, which can't be had here: serves work orders, equipment
// and nearby users from stubs/data/*.tsv and stores SOAP file uploads. Run from the project root:
//   java stubs/server/eamstub/StubServer.java [httpPort [httpsPort]]   (defaults 8765 8766)
// Properties: stub.dir (default stubs/data), stub.uploads (default target/uploads). HTTPS keystore:
// stub-server.p12 in the data folder (PKCS12, password stubpass, alias stub, self-signed for localhost).
package eamstub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public class StubServer {
	static final Charset U = Charset.forName("UTF-8"), L = Charset.forName("ISO-8859-1");
	static final String TEXT = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8";

	public static void main(String[] a) throws Exception {
		int h = start(a.length > 0 ? Integer.parseInt(a[0]) : 8765, false).getAddress().getPort();
		int s = start(a.length > 1 ? Integer.parseInt(a[1]) : 8766, true).getAddress().getPort();
		System.out.println("EAM stub: http://localhost:" + h + "/ https://localhost:" + s + "/");
	}

	public static HttpServer start(int port, boolean https) throws Exception {
		InetSocketAddress ad = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer srv = https ? HttpsServer.create(ad, 0) : HttpServer.create(ad, 0);
		if (https) {
			char[] pw = "stubpass".toCharArray();
			File f = new File(dir(), "stub-server.p12");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(f.exists() ? f : new File("stubs/data/stub-server.p12"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			((HttpsServer) srv).setHttpsConfigurator(new HttpsConfigurator(ctx));
		}
		srv.createContext("/", StubServer::handle);
		srv.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		srv.start();
		return srv;
	}

	static String dir() {
		return System.getProperty("stub.dir", "stubs/data");
	}

	static void handle(HttpExchange x) {
		try {
			String p = x.getRequestURI().getPath(), m = x.getRequestMethod();
			Map<String, String> q = new HashMap<>();
			String raw = x.getRequestURI().getRawQuery();
			if (raw != null) for (String kv : raw.split("&")) {
				String[] s = kv.split("=", 2);
				q.put(URLDecoder.decode(s[0], U), s.length > 1 ? URLDecoder.decode(s[1], U) : "");
			}
			if (m.equals("GET") && p.equals("/workorders")) page(x, q, "workorders.tsv", "EVT_PERSON", "assignedto");
			else if (m.equals("GET") && p.equals("/equipment")) page(x, q, "equipment.tsv", "OBJ_CODE", "filter");
			else if (m.equals("GET") && p.equals("/usersnear")) near(x, q);
			else if (m.equals("POST") && p.equals("/axis/services/EWSConnector")) upload(x);
			else send(x, 404, TEXT, "Not found: " + m + " " + p);
		} catch (Exception e) {
			try {
				send(x, 500, TEXT, e.toString());
			} catch (Exception ignored) { // headers already sent
			}
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(U);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	static List<String[]> read(String f) throws IOException {
		List<String[]> r = new ArrayList<>();
		for (String l : Files.readAllLines(Paths.get(dir(), f), U)) if (!l.isEmpty()) r.add(l.split("\t", -1));
		return r;
	}

	static void tsv(HttpExchange x, List<String[]> rows, boolean more) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String[] r : rows) b.append(String.join("\t", r)).append('\n');
		x.getResponseHeaders().set("X-More-Data", "" + more);
		send(x, 200, "text/tab-separated-values; charset=UTF-8", b.toString());
	}

	// Rows containing search in any column and whose column col is in the list q[key]; 10 from pos.
	static void page(HttpExchange x, Map<String, String> q, String f, String col, String key) throws IOException {
		String ps = q.getOrDefault("pos", "").trim();
		int pos = ps.matches("\\d{1,9}") ? Integer.parseInt(ps) : 0;
		if (pos < 1) {
			send(x, 500, TEXT, "Invalid record position: " + ps);
			return;
		}
		List<String[]> t = read(f), out = new ArrayList<>();
		int c = Arrays.asList(t.get(0)).indexOf(col);
		String s = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
		Set<String> k = new HashSet<>();
		for (String v : q.getOrDefault(key, "").split(",")) if (!v.isBlank()) k.add(v.trim().toUpperCase(Locale.ROOT));
		for (String[] r : t.subList(1, t.size()))
			if ((s.isEmpty() || String.join("\t", r).toLowerCase(Locale.ROOT).contains(s))
					&& (k.isEmpty() || c < r.length && k.contains(r[c].toUpperCase(Locale.ROOT)))) out.add(r);
		int from = Math.min(pos - 1, out.size()), to = Math.min(from + 10, out.size());
		List<String[]> pg = new ArrayList<>(out.subList(from, to));
		pg.add(0, t.get(0));
		tsv(x, pg, to < out.size());
	}

	static void near(HttpExchange x, Map<String, String> q) throws IOException {
		String rs = q.getOrDefault("radius", "");
		double la, lo, rad;
		try {
			la = Double.parseDouble(q.get("lat"));
			lo = Double.parseDouble(q.get("lon"));
			rad = rs.isBlank() ? 50 : Double.parseDouble(rs);
			if (!Double.isFinite(la + lo + rad)) throw new NumberFormatException();
		} catch (Exception e) {
			send(x, 500, TEXT, "Invalid location");
			return;
		}
		List<String[]> t = read("users.tsv"), out = new ArrayList<>();
		for (String[] r : t.subList(1, t.size())) try {
			if (km(la, lo, r) <= rad) out.add(r);
		} catch (RuntimeException e) { // row without usable coordinates
		}
		out.sort(Comparator.comparingDouble(r -> km(la, lo, r)));
		out.add(0, t.get(0));
		tsv(x, out, false);
	}

	// Haversine distance in km from la/lo to user row r.
	static double km(double la, double lo, String[] r) {
		double p1 = Math.toRadians(la), p2 = Math.toRadians(Double.parseDouble(r[1]));
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2)
				* Math.pow(Math.sin(Math.toRadians(Double.parseDouble(r[2]) - lo) / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(Math.min(1, h)));
	}

	static void upload(HttpExchange x) throws IOException {
		byte[] b = x.getRequestBody().readAllBytes();
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(ct == null ? "" : ct);
		if (!m.find()) {
			fault(x, "No multipart boundary in Content-Type");
			return;
		}
		String d = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
		byte[] db = d.getBytes(L), nl2 = "\r\n\r\n".getBytes(L);
		int p1 = find(b, db, 0, false), h1 = p1 < 0 ? -1 : find(b, nl2, p1, false);
		int p2 = h1 < 0 ? -1 : find(b, db, h1, false), h2 = p2 < 0 ? -1 : find(b, nl2, p2, false);
		int end = h2 < 0 ? -1 : find(b, ("\r\n" + d + "--").getBytes(L), h2 + 4, true);
		String xml = p2 < 0 ? "" : new String(b, h1 + 4, p2 - h1 - 4, U), name = "";
		Matcher f = Pattern.compile("<FILE>\\s*([^<]*?)\\s*</FILE>").matcher(xml);
		if (f.find()) try {
			name = URLDecoder.decode(f.group(1), U).replace('\\', '/');
			name = name.substring(name.lastIndexOf('/') + 1);
		} catch (IllegalArgumentException e) { // bad %-escape
		}
		String err = p2 < 0 ? "No SOAP part in multipart body" : name.isBlank() || name.matches("\\.\\.?")
				? "No FILE name in SOAP request" : end < 0 ? "No file part in multipart body" : null;
		if (err != null) {
			fault(x, err);
			return;
		}
		Path up = Files.createDirectories(Paths.get(System.getProperty("stub.uploads", "target/uploads")));
		Files.write(up.resolve(name), Arrays.copyOfRange(b, h2 + 4, end));
		send(x, 200, XML, env("<UploadResponse><CHUNKSIZE>" + (end - h2 - 4) + "</CHUNKSIZE></UploadResponse>"));
	}

	static void fault(HttpExchange x, String msg) throws IOException {
		send(x, 500, XML, env("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + msg
				+ "</faultstring></soapenv:Fault>"));
	}

	static String env(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	// Index of n in b at or after from (the last one if last).
	static int find(byte[] b, byte[] n, int from, boolean last) {
		for (int i = last ? b.length - n.length : from; last ? i >= from : i <= b.length - n.length; i += last ? -1 : 1) {
			int j = 0;
			while (j < n.length && b[i + j] == n[j]) j++;
			if (j == n.length) return i;
		}
		return -1;
	}
}
