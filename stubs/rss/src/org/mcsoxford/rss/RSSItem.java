// Replacement for this app's fork of the RSS reader org.mcsoxford.rss: one item, with the fork's
// picture address (media:content url) and share line (compartir).
package org.mcsoxford.rss;

import android.net.Uri;

public class RSSItem {
	String title;
	String description;
	String link;
	String media;
	String compartir;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Uri getLink() {
		return Uri.parse(link);
	}

	public String getMedia() {
		return media;
	}

	public String getCompartir() {
		return compartir;
	}
}
