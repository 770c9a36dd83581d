/*
 * Callback a NewsField calls with its enclosing NewsCard when Escape is pressed or focus is lost.
 */
package CVS.q.s.a.newsbar;

import CVS.news2.NewsCard;

public interface NewsFieldListener {
	void onEscape(NewsCard card);
}
