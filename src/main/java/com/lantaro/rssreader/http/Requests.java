/*
 * Static entry points for the server requests. Each method puts its query parameters into a map,
 * fetches the response text with RequestsHelper.getContent for a script name, and parses it with
 * RequestParser. Several actions share one script name and differ only in their parameters.
 * Network and parse exceptions are passed straight to the caller.
 */
package com.lantaro.rssreader.http;

import com.lantaro.rssreader.data.BlogListResult;
import com.lantaro.rssreader.data.LatestRssResult;

import java.util.HashMap;
import java.util.Map;

public class Requests {
	
	/**
	 * API_NEW, API_RANKING, API_BLOG and API_NOTIFY_ACCESS all name the same script, so the
	 * parameter keys decide which action the server performs.
	 */
	private static final String API_NEW = "entrance2.php";
	private static final String API_RANKING = "entrance2.php";
	private static final String API_BLOG = "entrance2.php";
	private static final String API_BLOG_RSS = "searchitems.php";
	private static final String API_SEARCH_TITLE = "searchitems.php";
	private static final String API_NOTIFY_ACCESS = "entrance2.php";
	
	public static LatestRssResult latestRss(int page) throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		// The page number is sent as decimal text, for example page 3 becomes "3".
		params.put("page", String.valueOf(page));
		
		RequestsHelper helper = new RequestsHelper();
		RequestParser parser = new RequestParser();
		String raw_xml = helper.getContent(Requests.API_NEW, params);
		LatestRssResult result = parser.parseLatestRss(raw_xml);
		
		return result;
	}
	
	public static BlogListResult blogList() throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		params.put("blog", "1");
		
		RequestsHelper helper = new RequestsHelper();
		RequestParser parser = new RequestParser();
		String raw_xml = helper.getContent(Requests.API_BLOG, params);
		BlogListResult result = parser.parseBlogList(raw_xml);
		
		return result;
	}
	
	/**
	 * The per-blog feed list is parsed by parseLatestRss, so the response must use the same item
	 * and blog layout as the latest feed list.
	 */
	public static LatestRssResult blogRssList(int blog_id, int page) throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		params.put("blog_id", String.valueOf(blog_id));
		params.put("page", String.valueOf(page));
		
		RequestsHelper helper = new RequestsHelper();
		RequestParser parser = new RequestParser();
		String raw_xml = helper.getContent(Requests.API_BLOG_RSS, params);
		LatestRssResult result = parser.parseLatestRss(raw_xml);
		
		return result;
	}
	
	public static LatestRssResult searchTitle(String title, int page) throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		// The title is put into the map exactly as the caller gave it.
		params.put("title", title);
		params.put("page", String.valueOf(page));
		
		RequestsHelper helper = new RequestsHelper();
		RequestParser parser = new RequestParser();
		String raw_xml = helper.getContent(Requests.API_SEARCH_TITLE, params);
		LatestRssResult result = parser.parseLatestRss(raw_xml);
		
		return result;
	}
	
	public static LatestRssResult rankingRss() throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		params.put("ranking", String.valueOf(1));
		
		RequestsHelper helper = new RequestsHelper();
		RequestParser parser = new RequestParser();
		String raw_xml = helper.getContent(Requests.API_RANKING, params);
		LatestRssResult result = parser.parseLatestRss(raw_xml);
		
		return result;
	}
	
	/**
	 * The response is fetched but never parsed or returned. Only the request itself matters, and
	 * failures still throw to the caller.
	 */
	public static void notifyAccess(int feed_id) throws Exception {
		Map<String,String> params = new HashMap<String,String>();
		params.put("notify_access_id", String.valueOf(feed_id));
		
		RequestsHelper helper = new RequestsHelper();
		helper.getContent(Requests.API_NOTIFY_ACCESS, params);
	}

}
