/*
 * Stand-in for the course's web server and media server, which can't be had here (see README.md).
 * It answers the app's requests from stubs/course.txt: the web host on port 80 of the loopback
 * address (the course page, the registration check, the lectures' video and page paths, the
 * lecture pages) and the media host's question check on port 3230. stubs/hosts points the app's
 * host names at it. Replies are written one element a line, as the app reads them.
 *
 * Run from the project's root, as root for port 80: java stubs/CourseServer.java [data file]
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseServer {
	static String folder = "", course = "", video = "";
	static final List<String[]> lectures = new ArrayList<>();  // id, title, video URL or -, page path or -
	static final List<String[]> questions = new ArrayList<>(); // checkIDX, title

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/course.txt"), UTF_8)) {
			String[] entry = line.split("=", 2);
			if (line.startsWith("#") || entry.length < 2) continue;
			switch (entry[0]) {
				case "folder": folder = entry[1]; break;
				case "course": course = entry[1]; break;
				case "video": video = entry[1]; break;
				case "lecture": lectures.add(entry[1].split("\\|")); break;
				case "question": questions.add(entry[1].split("\\|")); break;
			}
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer web = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		web.createContext("/", CourseServer::web);
		web.start();
		HttpServer media = HttpServer.create(new InetSocketAddress(loopback, 3230), 0);
		media.createContext("/" + folder + "/question_check.asp", CourseServer::media);
		media.start();
		System.out.println("course server on " + loopback.getHostAddress() + ": web on port 80, media on port 3230");
	}

	static void web(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(exchange);
		String[] lecture = course.equals(decoded(form.get("courseID"))) ? lecture(decoded(form.get("lectureID"))) : null;
		if (path.equals("/" + folder + "/smart_check.asp")) {
			// the course's registration and licence check: this stand-in registers no phone
			reply(exchange, "text/xml", result(9));
		} else if (path.equals("/" + folder + "/smart_path.asp")) {
			if (lecture == null) reply(exchange, "text/xml", result(2));
			else if (lecture[2].equals("-")) reply(exchange, "text/xml", result(1));
			else reply(exchange, "text/xml", result(0, "<vedioPath>" + lecture[2] + "</vedioPath>"));
		} else if (path.equals("/" + folder + "/smart_http.asp")) {
			if (lecture == null || lecture[3].equals("-")) reply(exchange, "text/xml", result(2));
			else reply(exchange, "text/xml", result(0,
					"<vedioPath>http://" + exchange.getRequestHeaders().getFirst("Host") + lecture[3] + "</vedioPath>"));
		} else if (path.equals("/" + folder + "/smart_main.asp")) {
			reply(exchange, "text/html", coursePage(exchange.getRequestHeaders().getFirst("Host")));
		} else {
			for (String[] each : lectures) {
				if (path.equals(each[3])) {
					reply(exchange, "text/html", "<html><body><h1>" + each[1] + "</h1></body></html>\n");
					return;
				}
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	/** The question check: the newest question after the phone's checkIDX. Its values come as plain text. */
	static void media(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		String checkIDX = form.getOrDefault("checkIDX", "");
		int seen = checkIDX.isEmpty() ? 0 : Integer.parseInt(checkIDX);
		String[] newest = questions.isEmpty() ? null : questions.get(questions.size() - 1);
		if (course.equals(form.get("courseID")) && newest != null && Integer.parseInt(newest[0]) > seen) {
			reply(exchange, "text/xml", result(1, "<checkIDX>" + newest[0] + "</checkIDX>", "<QuestionTitle>" + newest[1] + "</QuestionTitle>"));
		} else {
			reply(exchange, "text/xml", result(0));
		}
	}

	static String[] lecture(String id) {
		for (String[] each : lectures) {
			if (each[0].equals(id)) return each;
		}
		return null;
	}

	/** The course page: intent: links that open the app's screens. */
	static String coursePage(String host) {
		StringBuilder page = new StringBuilder("<html><body><h1>Course " + course + "</h1><ul>\n");
		for (String[] each : lectures) {
			String extras = ";S.courseID=" + course + ";S.lectureID=" + each[0] + ";end";
			page.append("<li>").append(each[1])
					.append(" <a href=\"intent:#Intent;component=com.belrevex/.PlayerActivity").append(extras).append("\">Video</a>")
					.append(" <a href=\"intent:#Intent;component=com.belrevex/.HTTPActivity").append(extras).append("\">Page</a></li>\n");
		}
		page.append("<li><a href=\"intent://").append(host).append("/?vedioPath=").append(URLEncoder.encode(video, UTF_8))
				.append("#Intent;scheme=http;action=android.intent.action.VIEW;component=com.belrevex/.VideoActivity;end\">Video</a></li>\n")
				.append("<li><a href=\"intent:#Intent;component=com.belrevex/.SoundBookActivity;end\">Audio picture book</a></li>\n")
				.append("<li><a href=\"intent:#Intent;component=com.belrevex/.VideoBookActivity;end\">Video picture book</a></li>\n")
				.append("</ul></body></html>\n");
		return page.toString();
	}

	/** The posted name=value pairs, as they arrive: a '+' of a Base64 value stays a '+'. */
	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int is = pair.indexOf('=');
			if (is > 0) form.put(pair.substring(0, is), pair.substring(is + 1).trim());
		}
		return form;
	}

	/** A value of Base64Crypto.getBase64encode: Base64 of the URL-encoded text (a '+' may arrive as a space). */
	static String decoded(String value) {
		if (value == null) return "";
		return URLDecoder.decode(new String(Base64.getMimeDecoder().decode(value.replace(' ', '+')), UTF_8), UTF_8);
	}

	static String result(int code, String... elements) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<RESULT>\n<RESULT_CD>" + code + "</RESULT_CD>\n"
				+ (elements.length > 0 ? String.join("\n", elements) + "\n" : "") + "</RESULT>\n";
	}

	static void reply(HttpExchange exchange, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
