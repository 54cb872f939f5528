/*
 * Stand-in for the frames web API that GetCardService.baseUrl names: a small HTTP server that
 * answers POST /prank_adservice/get_all_gif_frames.php with the frames whose images lie in this
 * folder (frameN.png, each with hoverN.png) and serves those images.
 */
package frames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FramesServer {

	private static final String PATH = "/prank_adservice/";

	public static HttpServer start(int port) throws IOException {
		final File folder = new File("stubs/frames");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring(PATH.length());
				byte[] body = null;
				if (name.equals("get_all_gif_frames.php") && exchange.getRequestMethod().equals("POST")) {
					String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
					StringBuilder data = new StringBuilder();
					String[] files = folder.list();
					Arrays.sort(files);
					for (String file : files) {
						if (file.matches("frame\\d+\\.png") && new File(folder, file.replace("frame", "hover")).isFile()) {
							data.append(data.length() == 0 ? "" : ",").append("{\"frame_id\":").append(file.replaceAll("\\D", ""))
									.append(",\"image_url\":\"").append(base).append(file)
									.append("\",\"hover_url\":\"").append(base).append(file.replace("frame", "hover")).append("\"}");
						}
					}
					body = ("{\"success\":1,\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
				} else if (name.matches("\\w+\\.png") && new File(folder, name).isFile()) {
					body = Files.readAllBytes(new File(folder, name).toPath());
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
