package CVS.news.search.common;

import CVS.news2.ColumnHeader;

/**
 * Told when a news card is built and when it is removed, so that the cards it serves can be
 * tracked.
 */
public interface CardsSource {

	void cardBuilt(ColumnHeader card);

	void cardRemoved(ColumnHeader card);
}
