package example.reports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the crash report server named in Application, which is the maker's and is not
 * rebuilt: a small HTTP receiver on a loopback port. It takes ACRA's form POST, prints each field
 * it received and keeps the report for whoever waits on it.
 */
public class StandInReportServer {
	private final HttpServer server;
	private final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<Map<String, String>>();

	public StandInReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/report", this::receive);
		server.start();
	}

	/** The address that reports are posted to. */
	public String getUri() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/report";
	}

	private void receive(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> report = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			report.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		for (Map.Entry<String, String> field : report.entrySet())
			System.out.println("  report server received " + field.getKey() + ": " + field.getValue().split("\n", 2)[0]);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
		reports.add(report);
	}

	/** The next report received, or null if none comes within the time. */
	public Map<String, String> nextReport(long millis) throws InterruptedException {
		return reports.poll(millis, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		server.stop(0);
	}
}
