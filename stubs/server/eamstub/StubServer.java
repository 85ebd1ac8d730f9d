// Stand-in for the app's EAM web-service server, which can't be had here: serves work orders, equipment
// and nearby users from stubs/data/*.tsv and stores SOAP file uploads. Run from the project root:
//   java stubs/server/eamstub/StubServer.java [httpPort [httpsPort]]   (defaults 8765 8766)
// Properties: stub.dir (default stubs/data), stub.uploads (default target/uploads). HTTPS keystore:
// stub-server.p12 in the data folder (PKCS12, password stubpass, alias stub, self-signed for localhost).
package eamstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
	static final String TEXT = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8";
	static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
	static final Pattern FILE = Pattern.compile("<FILE>\\s*([^<]*?)\\s*</FILE>");

	public static void main(String[] args) throws Exception {
		int httpPort = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, false).getAddress().getPort();
		int httpsPort = start(args.length > 1 ? Integer.parseInt(args[1]) : 8766, true).getAddress().getPort();
		System.out.println("EAM stub: http://localhost:" + httpPort + "/ https://localhost:" + httpsPort + "/");
	}

	public static HttpServer start(int port, boolean https) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer server = https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
		if (https) {
			char[] password = "stubpass".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(new File(dir(), "stub-server.p12"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
			keyManagers.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context));
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	static String dir() {
		return System.getProperty("stub.dir", "stubs/data");
	}

	static void handle(HttpExchange exchange) {
		try {
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					String[] parts = pair.split("=", 2);
					String key = URLDecoder.decode(parts[0], UTF8);
					query.put(key, parts.length > 1 ? URLDecoder.decode(parts[1], UTF8) : "");
				}
			}
			String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			if (route.equals("GET /workorders")) page(exchange, query, "workorders.tsv", "EVT_PERSON", "assignedto");
			else if (route.equals("GET /equipment")) page(exchange, query, "equipment.tsv", "OBJ_CODE", "filter");
			else if (route.equals("GET /usersnear")) near(exchange, query);
			else if (route.equals("POST /axis/services/EWSConnector")) upload(exchange);
			else send(exchange, 404, TEXT, "Not found: " + route);
		} catch (Exception e) {
			try {
				send(exchange, 500, TEXT, e.toString());
			} catch (Exception ignored) { // headers already sent
			}
		} finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	static List<String[]> read(String fileName) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(dir(), fileName), UTF8)) {
			if (!line.isEmpty()) rows.add(line.split("\t", -1));
		}
		return rows;
	}

	static void tsv(HttpExchange exchange, List<String[]> rows, boolean more) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String[] row : rows) text.append(String.join("\t", row)).append('\n');
		exchange.getResponseHeaders().set("X-More-Data", "" + more);
		send(exchange, 200, "text/tab-separated-values; charset=UTF-8", text.toString());
	}

	// Rows containing search in any column and whose columnName is in the list query[listKey]; 10 from pos.
	static void page(HttpExchange exchange, Map<String, String> query, String fileName, String columnName,
			String listKey) throws IOException {
		String posText = query.getOrDefault("pos", "").trim();
		int position = posText.matches("\\d{1,9}") ? Integer.parseInt(posText) : 0;
		if (position < 1) {
			send(exchange, 500, TEXT, "Invalid record position: " + posText);
			return;
		}
		List<String[]> table = read(fileName);
		List<String[]> matches = new ArrayList<>();
		int column = Arrays.asList(table.get(0)).indexOf(columnName);
		String search = query.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
		List<String> wanted = new ArrayList<>();
		for (String value : query.getOrDefault(listKey, "").split(",")) {
			if (!value.isBlank()) wanted.add(value.trim().toUpperCase(Locale.ROOT));
		}
		for (String[] row : table.subList(1, table.size())) {
			if ((search.isEmpty() || String.join("\t", row).toLowerCase(Locale.ROOT).contains(search))
					&& (wanted.isEmpty() || column < row.length && wanted.contains(row[column].toUpperCase(Locale.ROOT)))) {
				matches.add(row);
			}
		}
		int from = Math.min(position - 1, matches.size());
		int to = Math.min(from + 10, matches.size());
		List<String[]> page = new ArrayList<>(matches.subList(from, to));
		page.add(0, table.get(0));
		tsv(exchange, page, to < matches.size());
	}

	static void near(HttpExchange exchange, Map<String, String> query) throws IOException {
		String radiusText = query.getOrDefault("radius", "");
		double latitude, longitude, radiusKm;
		try {
			latitude = Double.parseDouble(query.get("lat"));
			longitude = Double.parseDouble(query.get("lon"));
			radiusKm = radiusText.isBlank() ? 50 : Double.parseDouble(radiusText);
			if (!Double.isFinite(latitude + longitude + radiusKm)) throw new NumberFormatException();
		} catch (Exception e) {
			send(exchange, 500, TEXT, "Invalid location");
			return;
		}
		List<String[]> table = read("users.tsv");
		List<String[]> users = new ArrayList<>();
		for (String[] row : table.subList(1, table.size())) {
			try {
				if (distanceKm(latitude, longitude, row) <= radiusKm) users.add(row);
			} catch (RuntimeException e) { // row without usable coordinates
			}
		}
		users.sort(Comparator.comparingDouble(row -> distanceKm(latitude, longitude, row)));
		users.add(0, table.get(0));
		tsv(exchange, users, false);
	}

	// Haversine distance in km from latitude/longitude to a user row.
	static double distanceKm(double latitude, double longitude, String[] row) {
		double fromLat = Math.toRadians(latitude), toLat = Math.toRadians(Double.parseDouble(row[1]));
		double deltaLon = Math.toRadians(Double.parseDouble(row[2]) - longitude);
		double haversine = Math.pow(Math.sin((toLat - fromLat) / 2), 2)
				+ Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(deltaLon / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(Math.min(1, haversine)));
	}

	static void upload(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (!boundary.find()) {
			fault(exchange, "No multipart boundary in Content-Type");
			return;
		}
		String delimiter = "--" + (boundary.group(1) != null ? boundary.group(1) : boundary.group(2));
		byte[] separator = delimiter.getBytes(LATIN1);
		byte[] blankLine = "\r\n\r\n".getBytes(LATIN1);
		int soapPart = find(body, separator, 0, false);
		int soapHead = soapPart < 0 ? -1 : find(body, blankLine, soapPart, false);
		int filePart = soapHead < 0 ? -1 : find(body, separator, soapHead, false);
		int fileHead = filePart < 0 ? -1 : find(body, blankLine, filePart, false);
		byte[] closing = ("\r\n" + delimiter + "--").getBytes(LATIN1);
		int fileEnd = fileHead < 0 ? -1 : find(body, closing, fileHead + 4, true);
		String soap = filePart < 0 ? "" : new String(body, soapHead + 4, filePart - soapHead - 4, UTF8);
		Matcher file = FILE.matcher(soap);
		String name = file.find() ? URLDecoder.decode(file.group(1), UTF8).replace('\\', '/') : "";
		name = name.substring(name.lastIndexOf('/') + 1);
		if (filePart < 0) fault(exchange, "No SOAP part in multipart body");
		else if (name.isBlank()) fault(exchange, "No FILE name in SOAP request");
		else if (fileEnd < 0) fault(exchange, "No file part in multipart body");
		else {
			Path uploads = Files.createDirectories(Paths.get(System.getProperty("stub.uploads", "target/uploads")));
			Files.write(uploads.resolve(name), Arrays.copyOfRange(body, fileHead + 4, fileEnd));
			int size = fileEnd - fileHead - 4;
			send(exchange, 200, XML, env("<UploadResponse><CHUNKSIZE>" + size + "</CHUNKSIZE></UploadResponse>"));
		}
	}

	static void fault(HttpExchange exchange, String message) throws IOException {
		send(exchange, 500, XML, env("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
				+ message + "</faultstring></soapenv:Fault>"));
	}

	static String env(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	// Index of pattern in bytes at or after from (the last one if last).
	static int find(byte[] bytes, byte[] pattern, int from, boolean last) {
		int end = bytes.length - pattern.length;
		for (int at = last ? end : from; last ? at >= from : at <= end; at += last ? -1 : 1) {
			int matched = 0;
			while (matched < pattern.length && bytes[at + matched] == pattern[matched]) matched++;
			if (matched == pattern.length) return at;
		}
		return -1;
	}
}
