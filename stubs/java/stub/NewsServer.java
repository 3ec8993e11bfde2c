/*
 * Stand-in for the app's news server and self-ad server, which cannot be had here. A small
 * working server on this machine that computes every answer from the data files in stubs/data,
 * read again at each request:
 *   entrance2.php?page=N             newest articles first, PAGE_SIZE a page
 *   entrance2.php?blog=1             the blog list
 *   entrance2.php?ranking=1          one page ordered by view count
 *   entrance2.php?notify_access_id=I counts one view of article I
 *   searchitems.php?blog_id=B&page=N one blog's articles, paged
 *   searchitems.php?title=T&page=N   articles whose title holds T, paged
 *   article/I.html, blog/B.html      the pages the links point at (articles hold picture.png,
 *                                    also served as img/picture)
 *   selfad/info.csv, selfad/banner.png, selfad/landing.html   the self ad
 * Start: java -cp target/classes stub.NewsServer PORT [DATA_DIR]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsServer implements HttpHandler {

	public static final int PAGE_SIZE = 20;

	private final File mDataDir;
	private final HttpServer mServer;
	private final String mBase;
	/** Views counted by notify_access_id, on top of the data file's counts. */
	private final Map<Integer, Integer> mCountedViews = new HashMap<Integer, Integer>();

	public NewsServer(int port, File dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/", this);
		mBase = "http://localhost:" + mServer.getAddress().getPort() + "/";
	}

	/** Port 0 takes a free port. */
	public static NewsServer start(int port, File dataDir) throws IOException {
		NewsServer server = new NewsServer(port, dataDir);
		server.mServer.start();
		return server;
	}

	public String getBaseUrl() {
		return mBase;
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		NewsServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("news server stand-in at " + server.getBaseUrl());
	}

	private static class Article {
		int id, blogId, views;
		String date, title;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		Map<Integer, String> blogs = new LinkedHashMap<Integer, String>();
		List<Article> articles = new ArrayList<Article>();
		for (String line : Files.readAllLines(new File(mDataDir, "news.csv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split(",", 6);
			if (f[0].equals("blog")) {
				blogs.put(Integer.valueOf(f[1]), f[2]);
			} else if (f[0].equals("article")) {
				Article a = new Article();
				a.id = Integer.parseInt(f[1]);
				a.blogId = Integer.parseInt(f[2]);
				a.date = f[3];
				a.views = Integer.parseInt(f[4]) + (mCountedViews.containsKey(a.id) ? mCountedViews.get(a.id) : 0);
				a.title = f[5];
				articles.add(a);
			}
		}
		Collections.sort(articles, new Comparator<Article>() {
			public int compare(Article a, Article b) {
				return b.id - a.id;
			}
		});
		int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;

		if (path.equals("entrance2.php") && q.containsKey("notify_access_id")) {
			int id = Integer.parseInt(q.get("notify_access_id"));
			mCountedViews.put(id, (mCountedViews.containsKey(id) ? mCountedViews.get(id) : 0) + 1);
			reply(exchange, 200, "text/xml", "<result/>".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("entrance2.php") && q.containsKey("blog")) {
			StringBuilder xml = head(1, 1);
			for (Map.Entry<Integer, String> blog : blogs.entrySet()) {
				xml.append("<item id=\"").append(blog.getKey()).append("\" title=\"").append(esc(blog.getValue()))
						.append("\" link=\"").append(mBase).append("blog/").append(blog.getKey()).append(".html\"/>");
			}
			reply(exchange, 200, "text/xml", xml.append("</items></result>").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("entrance2.php") && q.containsKey("ranking")) {
			Collections.sort(articles, new Comparator<Article>() {
				public int compare(Article a, Article b) {
					return a.views != b.views ? b.views - a.views : b.id - a.id;
				}
			});
			articlePage(exchange, articles, blogs, 1, 1);
		} else if (path.equals("entrance2.php") || path.equals("searchitems.php")) {
			List<Article> chosen = new ArrayList<Article>();
			for (Article a : articles) {
				if (path.equals("entrance2.php")
						|| (q.containsKey("blog_id") && a.blogId == Integer.parseInt(q.get("blog_id")))
						|| (q.containsKey("title") && a.title.toLowerCase().contains(q.get("title").toLowerCase()))) {
					chosen.add(a);
				}
			}
			int maxPage = Math.max(1, (chosen.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			articlePage(exchange, chosen, blogs, page, maxPage);
		} else if (path.matches("(article|blog)/\\d+\\.html")) {
			int id = Integer.parseInt(path.replaceAll("\\D", ""));
			String title = blogs.get(id);
			String body = "";
			for (Article a : articles) {
				if (path.startsWith("article") && a.id == id) {
					title = a.title;
					body = "<p>" + esc(a.date) + "</p><img src=\"/picture.png\" width=\"200\" height=\"120\">";
				}
			}
			String html = "<html><body><h1>" + esc(String.valueOf(title)) + "</h1>" + body + "</body></html>";
			reply(exchange, title == null ? 404 : 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("selfad/info.csv")) {
			// selfad.csv holds version,percent,nendPercent; the banner's link is a page of this server.
			String[] f = new String(Files.readAllBytes(new File(mDataDir, "selfad.csv").toPath()), StandardCharsets.UTF_8).trim().split(",");
			String info = f[0] + "," + f[1] + "," + mBase + "selfad/landing.html," + f[2];
			reply(exchange, 200, "text/csv", info.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("selfad/banner.png") || path.equals("picture.png") || path.equals("img/picture")) {
			String name = path.equals("img/picture") ? "picture.png" : path.substring(path.lastIndexOf('/') + 1);
			reply(exchange, 200, "image/png", Files.readAllBytes(new File(mDataDir, name).toPath()));
		} else if (path.equals("selfad/landing.html")) {
			reply(exchange, 200, "text/html", "<html><body><h1>Self ad</h1></body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void articlePage(HttpExchange exchange, List<Article> articles, Map<Integer, String> blogs, int page, int maxPage)
			throws IOException {
		StringBuilder xml = head(page, maxPage);
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(articles.size(), page * PAGE_SIZE); i++) {
			Article a = articles.get(i);
			xml.append("<item id=\"").append(a.id).append("\" title=\"").append(esc(a.title))
					.append("\" link=\"").append(mBase).append("article/").append(a.id).append(".html\" date=\"")
					.append(esc(a.date)).append("\" fevcnt=\"").append(a.views).append("\"><blog id=\"").append(a.blogId)
					.append("\" title=\"").append(esc(String.valueOf(blogs.get(a.blogId)))).append("\" link=\"").append(mBase)
					.append("blog/").append(a.blogId).append(".html\"/></item>");
		}
		reply(exchange, 200, "text/xml", xml.append("</items></result>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static StringBuilder head(int page, int maxPage) {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><date>")
				.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())).append("</date><page>")
				.append(page).append("</page><maxpage>").append(maxPage).append("</maxpage><items>");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return q;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
