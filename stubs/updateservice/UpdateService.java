package updateservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the plug-in site's update service: on 127.0.0.1, GET
 * /legacy/update.php?resource=N answers the version given at the start.
 */
public class UpdateService {

	private final HttpServer http;

	public UpdateService(String version) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/legacy/update.php", exchange -> {
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	/** The address up to and including "resource=", for idsystem.updateUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/legacy/update.php?resource=";
	}

	public void stop() {
		http.stop(0);
	}
}
