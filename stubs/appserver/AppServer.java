// Stand-in for the app's server, which is not in this project: a small working replacement on the
// JDK's HTTP server, its state in memory, loaded from a data file.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Wallets by phone and jobs by OTP, read and changed by the app's four calls. */
public class AppServer {
	/** A job by its OTP, with the drivers who answered it: uid, first name, mobile, lat, lng, status. */
	public static class Job {
		public String rider, orderlist, deliveryfees, vtype, status, rating, account;
		public final List<String[]> drivers = new ArrayList<>();
	}

	public final Map<String, Integer> wallets = new HashMap<>();
	public final Map<String, Job> jobs = new HashMap<>();
	public final HttpServer http;

	/**
	 * Loads the data file that the system property "appserver.data" names (the shipped one by
	 * default) and serves it on this loopback port; port 0 takes a free one.
	 */
	public AppServer(int port) throws IOException {
		for (String line : Files.readAllLines(Path.of(System.getProperty("appserver.data", "stubs/appserver/data.txt")))) {
			String[] f = line.split("\\|");
			if (f[0].equals("wallet"))
				wallets.put(f[1], Integer.parseInt(f[2]));
			if (f[0].equals("job")) {
				Job job = new Job();
				job.rider = f[2];
				job.orderlist = f[3];
				job.deliveryfees = f[4];
				job.vtype = f[5];
				job.status = f[6];
				jobs.put(f[1], job);
			}
			if (f[0].equals("driver"))
				jobs.get(f[1]).drivers.add(Arrays.copyOfRange(f, 2, 8));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> args = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] nameValue = pair.split("=", 2);
			args.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		byte[] body = answer(exchange.getRequestURI().getPath(), args).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> args) {
		Job job = jobs.get(args.get("otp"));
		switch (path) {
		case "/addtowallet":
			return String.valueOf(wallets.merge(args.get("phone"), Integer.parseInt(args.get("amount")), Integer::sum));
		case "/getmyrider":
			List<JSONObject> riders = new ArrayList<>();
			for (String[] d : job == null ? List.<String[]>of() : job.drivers)
				riders.add(new JSONObject(Map.of("orderlist", job.orderlist, "uid", d[0], "status", d[5], "fnm", d[1],
						"mobile", d[2], "lat", d[3], "lng", d[4], "deliveryfees", job.deliveryfees, "vtype", job.vtype)));
			return new JSONObject(Map.of("riders", new JSONArray(riders))).toString();
		case "/cancel":
			if (job == null || !job.rider.equals(args.get("phone")))
				return "0";
			job.rating = args.get("rating");
			job.status = args.get("direct").equals("1") ? "paid directly" : "cancelled";
			return "1";
		case "/payfromwallet":
			int balance = wallets.getOrDefault(args.get("payer"), 0);
			int amount;
			try {
				amount = Integer.parseInt(args.get("amount"));
			} catch (NumberFormatException e) {
				return "refused";
			}
			if (amount <= 0 || amount > balance)
				return "refused";
			wallets.put(args.get("payer"), balance - amount);
			wallets.merge(args.get("driver"), amount, Integer::sum);
			if (job != null) {
				job.status = "paid";
				job.account = args.get("account");
			}
			return String.valueOf(balance - amount);
		default:
			return "unknown call";
		}
	}
}
