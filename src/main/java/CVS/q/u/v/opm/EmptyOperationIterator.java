package CVS.q.u.v.opm;

import java.util.Iterator;

/**
 * Итератор без элементов; его возвращает OperationTree, когда в нём ещё нет ни одного элемента.
 */
class EmptyOperationIterator implements Iterator {

  @Override
  public boolean hasNext() {
    return false;
  }

  /**
   * Always null, so next() returns null instead of throwing.
   */
  public OperationEntry nextValue() {
    return null;
  }

  /**
   * Has no effect, since there is never an element to remove.
   */
  @Override
  public void remove() {
    // do nothing
  }

  @Override
  public Object next() {
    return nextValue();
  }
}
