/*
 * One callback, onCardEvent, handed an AbstractDataset per event.
 */
package CVS.news2;

import CVS.quotes.AbstractDataset;

public interface CardOpenListener {
  void onCardEvent(AbstractDataset ris);
}
