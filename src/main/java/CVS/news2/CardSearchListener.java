/*
 * Tests whether a descriptor matches a card, and applies a descriptor as a filter.
 */
package CVS.news2;

import CVS.q.s.a.cards.CardDescriptor;

public interface CardSearchListener {
  boolean matches(CardDescriptor model, NewsCard card);

  void applyFilter(NewsCard ris, CardDescriptor description);

}
