// Stand-in for the web SMS gateway that AFT posts to (a server that can't be had here).
// Start: java stubs/SmsGateway.java [port] [accounts file]; it listens on 127.0.0.1 (port 8090).
// Accounts: stubs/accounts.txt, one a line: network username password messages-left.
// Answers as the gateway does: -1 unknown account or wrong password, -3 none left,
// else it prints the text in its outbox, takes one off the count and answers the number left.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;

public class SmsGateway {
	static Hashtable passwords = new Hashtable();
	static Hashtable left = new Hashtable();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		BufferedReader in = new BufferedReader(new FileReader(args.length > 1 ? args[1] : "stubs/accounts.txt"));
		for (String line; (line = in.readLine()) != null;) {
			String[] a = line.trim().split("\\s+");
			if (a.length == 4) {
				passwords.put(a[0] + " " + a[1], a[2]);
				left.put(a[0] + " " + a[1], Integer.valueOf(a[3]));
			}
		}
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] out = send(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1")).getBytes();
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port + "/sendsms.aspx");
	}

	/** Delivers one form-encoded request (u, p, s, f, d, m) and gives the gateway's answer. */
	static synchronized String send(String body) throws IOException {
		Hashtable form = new Hashtable();
		String[] pairs = body.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				form.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
			}
		}
		String account = form.get("s") + " " + form.get("u");
		if (!passwords.containsKey(account) || !passwords.get(account).equals(form.get("p"))) {
			return "-1";
		}
		int count = ((Integer) left.get(account)).intValue();
		if (count <= 0) {
			return "-3";
		}
		left.put(account, Integer.valueOf(count - 1));
		System.out.println("outbox: to " + form.get("d") + (form.containsKey("f") ? " from " + form.get("f") : "")
				+ " via " + account + ": " + form.get("m"));
		return "" + (count - 1);
	}
}
