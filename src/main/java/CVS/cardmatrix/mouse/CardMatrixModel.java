/*
 * Holds the card grid as an ordered set of columns, each column an insertion-ordered map from a
 * key to a card. The constructor builds the columns from nested descriptor sets and creates one
 * ColumnHeader per non-null CardDescriptor, keyed by its category id. recreateCards later replaces
 * the whole set from live CardColumn components, keyed by card name. flattenCards and
 * isCardDifferent merge all columns into one map for lookups, and release disposes every card and
 * empties the structure. Failures are passed to ErrorReporter rather than thrown.
 */
package CVS.cardmatrix.mouse;

import CVS.LifecycleObject;
import CVS.q.s.b.card.CardColumn;
import CVS.news2.CardOpenListener;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CardMatrixModel extends LifecycleObject {

  private final CardOpenListener cardFactory;
  /**
   * Ordered set of LinkedHashMap columns. recreateCards swaps in a new set, so a caller still
   * holding an earlier getCards() result keeps the old one.
   */
  private LinkedHashSet          cards;
  /**
   * Copied from the descriptor's isFromSearch at construction and returned by isDefault.
   */
  private final boolean          defaultFlag;

  /**
   * The factory is assigned before createCards runs because createCard passes it to each
   * ColumnHeader it builds.
   */
  public CardMatrixModel(CardMatrixDescriptor descriptor, CardOpenListener factory) {
    this.cardFactory = factory;
    cards = createCards(descriptor.getNewsDescriptorsSet());
    defaultFlag = descriptor.isFromSearch();
  }

  @Override
  public void release() {
    // A second call returns here, so cards are not disposed twice and super.release() runs only on
    // the first call.
    if (super.isReleased2())
      return;
    else {
      try {
        // Holds the set's lock while disposing. Each column map is cleared after its cards are
        // disposed, then the set itself, which leaves an empty set rather than null.
        synchronized (cards) {
          for (Iterator j = cards.iterator(); j.hasNext();) {
            LinkedHashMap col = (LinkedHashMap) j.next();
            for (Iterator i = col.values().iterator(); i.hasNext();) {
              NewsCard card = (NewsCard) i.next();
              card.dispose();
              card = null;
            }
            col.clear();
          }
          cards.clear();

        }

      } catch (Throwable t) {
        // Any failure is reported, and release still falls through to super.release().
        ErrorReporter.report(t, getClass(), "CardMatrixModel.release() - ");
      }
    }
    super.release();
  }

  /**
   * Builds one name-to-card map per CardColumn, in set order. The field is assigned only after
   * every column is built, so an exception part way leaves the previous set in place.
   */
  void recreateCards(LinkedHashSet laCols) {
    try {
      LinkedHashSet newSet = new LinkedHashSet();
      for (Iterator i = laCols.iterator(); i.hasNext();) {
        CardColumn col = (CardColumn) i.next();
        LinkedHashMap map = buildColumnMap(col);
        newSet.add(map);
      }
      cards = newSet;
      newSet = null;

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixModel.recreateCards() - ");
    }

  }

  /**
   * Non-NewsCard children are skipped. A repeated card name keeps its first position in the map
   * but holds the later card.
   */
  private LinkedHashMap buildColumnMap(CardColumn col) {
    LinkedHashMap map = new LinkedHashMap();
    try {
      for (int i = 0; i < col.getComponentCount(); i++) {
        Component comp = col.getComponent(i);
        if (comp instanceof NewsCard) {
          NewsCard card = (NewsCard) comp;
          map.put(card.getCardName(), card);
        }
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixModel.recreateDataColumn() - ");
    }
    return map;
  }

  LinkedHashSet getCards() {
    return cards;
  }

  /**
   * Each element of descSet must itself be a LinkedHashSet of CardDescriptor. A null descSet
   * yields an empty set, and a failed cast stops the loop but keeps the columns already added.
   */
  private LinkedHashSet createCards(LinkedHashSet descSet) {
    LinkedHashSet lhs = new LinkedHashSet();
    if (descSet == null)
      return lhs;
    try {
      for (Iterator i = descSet.iterator(); i.hasNext();) {
        LinkedHashSet lhSet = (LinkedHashSet) i.next();

        LinkedHashMap lhMap = createCard(lhSet);
        lhs.add(lhMap);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixModel.createCards() - ");
    }
    return lhs;
  }

  /**
   * Null descriptors are skipped, and two descriptors with the same category id leave a single
   * header.
   */
  private LinkedHashMap createCard(LinkedHashSet lhSet) {
    LinkedHashMap lh = new LinkedHashMap();

    for (Iterator i = lhSet.iterator(); i.hasNext();) {
      CardDescriptor cd = (CardDescriptor) i.next();
      if (cd != null) {
        ColumnHeader card = new ColumnHeader(cd, cardFactory);
        lh.put(cd.getCategoryId(), card);

      }
    }
    return lh;
  }

  /**
   * Merges all columns into a case-insensitive TreeMap, so keys must be Strings, and a later
   * column replaces an earlier entry whose key differs only in case. Example: "News" in the first
   * column and "news" in the second means a lookup of "NEWS" finds the second column's card.
   * Returns false for a null descriptor or an unknown id, true when the stored card is not equal
   * to cmp, and otherwise compares the descriptor with a ColumnHeader's own.
   */
  boolean isCardDifferent(CardDescriptor descriptor, NewsCard cmp) {
    if (descriptor == null) { return false; }
    NewsCard category = null;

    Map map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    for (Iterator i = cards.iterator(); i.hasNext();) {
      Map set = (Map) i.next();
      map.putAll(set);

    }

    category = (NewsCard) map.get(descriptor.getCategoryId());
    if (category == null) { return false; }

    else if (!category.equals(cmp)) { return true; }

    else if (category instanceof ColumnHeader) {
      ColumnHeader header = (ColumnHeader) category;
      return descriptor.equals(header.getDescriptor());
    }
    return false;
  }

  /**
   * Uses a HashMap, so unlike isCardDifferent the lookup is case-sensitive and column order is
   * lost. On duplicate keys the later column wins.
   */
  Map<String, NewsCard> flattenCards() {
    Map<String, NewsCard> map = new HashMap<>();

    for (Iterator i = cards.iterator(); i.hasNext();) {
      Map<String, NewsCard> set = (Map<String, NewsCard>) i.next();
      map.putAll(set);
    }
    return map;
  }

  boolean isDefault() {
    return defaultFlag;
  }

  @Override
  public String toString() {
    // Each column starts on a new line and lists its keys. The text ends with the isDefault flag.
    StringBuilder sb = new StringBuilder();
    try {
      if (cards != null) {
        for (Iterator i = cards.iterator(); i.hasNext();) {
          sb.append("\n");
          LinkedHashMap card = (LinkedHashMap) i.next();
          Set set = card.entrySet();
          Iterator iter = set.iterator();
          boolean marker = false;
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            sb.append("Key: " + (String) entry.getKey() + " ");
            if (marker) {
              sb.append(", Value: " + entry.getValue());
              sb.append("....., ");
            }
          }
        }
      }
      sb.append(", isDefault=").append(defaultFlag).append("]");

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixModel.toString() - ");
    }
    return sb.toString();
  }

}
