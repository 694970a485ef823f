/*
 * Stand-in for the gallery server, a game's server that is not rebuilt here. It keeps the submitted
 * designs and their votes in memory and answers the MIDlet's requests from them. The MIDlet's URLs
 * (http://scores.example/score/..., http://game-server.example/score/...) reach it through the
 * JVM's HTTP proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<its port>.
 *
 * Start: java -cp target/classes gallery.GalleryServer [port]   (port 8088 when none is given)
 */
package gallery;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The pages, under /score/:
 * getscore.asp (all designs, best rated first), getnew.asp (newest first),
 * getall.asp?name=..&email=.. (the designs that user submitted, newest first),
 * dovote.asp?id=..&score=.. (adds a vote), and submit.asp (a POST of the UTF user name, UTF e-mail,
 * UTF design name and 1560 grid bytes). A list is an int count, then for each design its int id,
 * byte state (0: shown), UTF name, int total of its votes, int number of votes and 1560 grid bytes.
 */
public final class GalleryServer implements HttpHandler {

	private static final class Design {
		int id;
		String userName;
		String userEmail;
		String name;
		byte[] grid = new byte[1560];
		int total;
		int votes;
	}

	/**
	 * Oldest first.
	 */
	private final List<Design> designs = new ArrayList<Design>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/score/", new GalleryServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Gallery stand-in on " + server.getAddress());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring("/score/".length());
		Map<String, String> query = parse(exchange.getRequestURI().getQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		int status = 200;
		synchronized (designs) {
			List<Design> newest = new ArrayList<Design>(designs);
			Collections.reverse(newest);
			if (page.equals("getscore.asp")) {
				// The sort is stable, so equal ratings stay newest first.
				Collections.sort(newest, new Comparator<Design>() {
					public int compare(Design a, Design b) {
						return Long.compare((long) b.total * Math.max(a.votes, 1), (long) a.total * Math.max(b.votes, 1));
					}
				});
				writeList(out, newest);
			} else if (page.equals("getnew.asp")) {
				writeList(out, newest);
			} else if (page.equals("getall.asp")) {
				List<Design> own = new ArrayList<Design>();
				for (Design design : newest) {
					if (design.userName.equals(query.get("name")) && design.userEmail.equals(query.get("email"))) {
						own.add(design);
					}
				}
				writeList(out, own);
			} else if (page.equals("dovote.asp")) {
				status = 404;
				for (Design design : designs) {
					if (String.valueOf(design.id).equals(query.get("id"))) {
						design.total += Integer.parseInt(query.get("score"));
						design.votes++;
						status = 200;
					}
				}
			} else if (page.equals("submit.asp")) {
				DataInputStream in = new DataInputStream(exchange.getRequestBody());
				Design design = new Design();
				design.id = designs.size() + 1;
				design.userName = in.readUTF();
				design.userEmail = in.readUTF();
				design.name = in.readUTF();
				in.readFully(design.grid);
				designs.add(design);
			} else {
				status = 404;
			}
		}
		exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
		exchange.getResponseBody().write(body.toByteArray());
		exchange.close();
	}

	private static void writeList(DataOutputStream out, List<Design> list) throws IOException {
		out.writeInt(list.size());
		for (Design design : list) {
			out.writeInt(design.id);
			out.writeByte(0);
			out.writeUTF(design.name);
			out.writeInt(design.total);
			out.writeInt(design.votes);
			out.write(design.grid);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(pair.substring(0, equals), pair.substring(equals + 1));
				}
			}
		}
		return values;
	}
}
