// Replacement for this app's fork of the RSS reader org.mcsoxford.rss: fetches an RSS 2.0 feed
// through the given HttpClient and parses its items.
package org.mcsoxford.rss;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RSSReader {
	private final HttpClient httpClient;

	/**
	 * This stub ignores the config argument, unlike the org.mcsoxford.rss reader, which passes its
	 * config on to the parser it builds for each feed.
	 */
	public RSSReader(HttpClient httpClient, RSSConfig config) {
		this.httpClient = httpClient;
	}

	/**
	 * Throws when the feed cannot be fetched, answers other than 200 or is not RSS.
	 */
	public RSSFeed load(String uri) throws IOException {
		HttpResponse response = httpClient.execute(new HttpGet(uri));
		int status = response.getStatusLine().getStatusCode();
		InputStream in = response.getEntity().getContent();
		try {
			if (status != 200) {
				throw new IOException("HTTP " + status + " for " + uri);
			}
			Element rss = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			if (!"rss".equals(rss.getTagName())) {
				throw new IOException("Not an RSS feed: " + uri);
			}
			RSSFeed feed = new RSSFeed();
			NodeList items = rss.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element element = (Element) items.item(i);
				RSSItem item = new RSSItem();
				item.title = text(element, "title");
				item.description = text(element, "description");
				item.link = text(element, "link");
				item.compartir = text(element, "compartir");
				NodeList media = element.getElementsByTagName("media:content");
				item.media = media.getLength() > 0 ? ((Element) media.item(0)).getAttribute("url") : null;
				feed.getItems().add(item);
			}
			return feed;
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Unreadable feed: " + uri, e);
		} finally {
			in.close();
		}
	}

	private static String text(Element element, String tag) {
		Node node = element.getElementsByTagName(tag).item(0);
		return node == null ? null : node.getTextContent().trim();
	}

	public void close() {
		httpClient.getConnectionManager().shutdown();
	}
}
