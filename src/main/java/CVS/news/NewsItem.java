/*
 * Plain title, text and enabled holder; host is null-checked, not stored.
 */
package CVS.news;

import java.util.Objects;

class NewsItem {
	String title;
	String text;
	boolean enabled;

	NewsItem(ReleaseNotes host) {
		super();
		Objects.requireNonNull(host);
	}
}
