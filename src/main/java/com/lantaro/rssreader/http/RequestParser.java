/*
 * Turns XML response text into result objects using Android's XmlPullParser. Each method makes one
 * pass over the parser's events. The date, page and maxpage elements fill the result directly.
 * Each item element's attributes build one data object, and that object is added to the result's
 * list when the item's end tag arrives. In parseLatestRss, a blog element after an item adds blog
 * fields to the feed being built.
 */
package com.lantaro.rssreader.http;

import android.util.Xml;

import com.lantaro.rssreader.data.BlogData;
import com.lantaro.rssreader.data.BlogListResult;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.data.LatestRssResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RequestParser {
	
	public LatestRssResult parseLatestRss(String str) throws Exception {
		LatestRssResult result = new LatestRssResult();
		
		InputStream is = new ByteArrayInputStream(str.getBytes());
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(is, "UTF-8");
		FeedData rssData = null;
		// The loop asks the parser for the next event until END_DOCUMENT. Malformed XML makes
		// next() throw, and that exception leaves the method because it declares throws Exception.
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("date")) {
					// nextText() reads the element's text and moves the parser to that element's
					// end tag. This is how the value is read, and so the END_TAG case never sees
					// date, page or maxpage.
					result.setDate(xpp.nextText());
				} else if (xpp.getName().equals("page")) {
					// Integer.valueOf throws NumberFormatException on empty or non-numeric text.
					// For example, <page>2</page> sets page 2, but <page></page> aborts the whole
					// parse.
					result.setPage(Integer.valueOf(xpp.nextText()));
				} else if (xpp.getName().equals("maxpage")) {
					result.setMaxPage(Integer.valueOf(xpp.nextText()));
				} else if (xpp.getName().equals("item")) {
					// Each item gets a new FeedData. Attributes are matched by exact name, and any
					// attribute not listed is ignored, so a missing attribute leaves that field at
					// FeedData's default.
					rssData = new FeedData();
					
					for (int i = 0; i < xpp.getAttributeCount(); i++) {
						if (xpp.getAttributeName(i).equals("id")) {
							rssData.setFeedId(Integer.valueOf(xpp.getAttributeValue(i)));
						} else if (xpp.getAttributeName(i).equals("title")) {
							rssData.setFeedTitle(xpp.getAttributeValue(i));
						} else if (xpp.getAttributeName(i).equals("link")) {
							rssData.setFeedUrl(xpp.getAttributeValue(i));
						} else if (xpp.getAttributeName(i).equals("date")) {
							rssData.setDate(xpp.getAttributeValue(i));
						} else if (xpp.getAttributeName(i).equals("fevcnt")) {
							rssData.setViewCount(Integer.valueOf(xpp.getAttributeValue(i)));
						}
					}
				} else if (xpp.getName().equals("blog")) {
					// Blog attributes go onto the most recently started item. A blog element seen
					// before any item is skipped because rssData is still null.
					if (rssData != null) {
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							if (xpp.getAttributeName(i).equals("id")) {
								rssData.setBlogId(Integer.valueOf(xpp.getAttributeValue(i)));
							} else if (xpp.getAttributeName(i).equals("title")) {
								rssData.setBlogTitle(xpp.getAttributeValue(i));
							} else if (xpp.getAttributeName(i).equals("link")) {
								rssData.setBlogUrl(xpp.getAttributeValue(i));
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// The feed is added at the item's end tag, not its start, so fields set by a
				// nested blog element are already in place.
				if (xpp.getName().equals("item")) {
					if (rssData != null) {
						result.addRssList(rssData);
					}
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
		}
		
		return result;
	}
	
	public BlogListResult parseBlogList(String str) throws Exception {
		BlogListResult result = new BlogListResult();
		
		InputStream is = new ByteArrayInputStream(str.getBytes());
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(is, "UTF-8");
		BlogData data = null;
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("date")) {
					result.setDate(xpp.nextText());
				} else if (xpp.getName().equals("page")) {
					result.setPage(Integer.valueOf(xpp.nextText()));
				} else if (xpp.getName().equals("maxpage")) {
					result.setMaxPage(Integer.valueOf(xpp.nextText()));
				} else if (xpp.getName().equals("item")) {
					// Each item becomes one BlogData with only id, title and link read from its
					// attributes. It is appended when the matching item end tag is reached.
					data = new BlogData();
					
					for (int i = 0; i < xpp.getAttributeCount(); i++) {
						if (xpp.getAttributeName(i).equals("id")) {
							data.setId(Integer.valueOf(xpp.getAttributeValue(i)));
						} else if (xpp.getAttributeName(i).equals("title")) {
							data.setBlogTitle(xpp.getAttributeValue(i));
						} else if (xpp.getAttributeName(i).equals("link")) {
							data.setLink(xpp.getAttributeValue(i));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (xpp.getName().equals("item")) {
					if (data != null) {
						result.addBlogList(data);
					}
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
		}
		
		return result;
	}

}
