/*
 * Two callbacks, onOpened and onRemoved, each handed an AbstractDataset.
 */
package CVS.news2;

import CVS.quotes.AbstractDataset;

public interface CardLifecycleListener {

  void onOpened(AbstractDataset ris);

  void onRemoved(AbstractDataset ris);

}
