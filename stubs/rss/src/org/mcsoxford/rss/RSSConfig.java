// Replacement for this app's fork of the RSS reader org.mcsoxford.rss (not served by any registry).
package org.mcsoxford.rss;

public class RSSConfig {
}
