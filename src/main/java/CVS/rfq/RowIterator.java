/*
 * Walks an AlgoLoadResult's items in order from index 0, handing each one out as an Rfq through
 * nextRow or the untyped next. hasNext reads the current size on each call, so items appended
 * during iteration are still visited. Removal is not supported.
 */
package CVS.rfq;

import CVS.quotes.Rfq;

import java.util.Iterator;
import java.util.Objects;

class RowIterator implements Iterator {
  final AlgoLoadResult model;
  private int index;

  RowIterator(AlgoLoadResult model) {
    super();
    Objects.requireNonNull(model);
    this.model = model;
    index = 0;
  }

  @Override
  public boolean hasNext() {
    boolean result = index < model.items.size();
    return result;
  }

  public Rfq nextRow() {
    // Reads the item, then advances the index. The cast throws ClassCastException if an item is
    // not an Rfq.
    Rfq result = (Rfq) model.items.get(index++);
    return result;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("Operation is not supported by this Iterator");
  }

  @Override
  public Object next() {
    return nextRow();
  }
}
