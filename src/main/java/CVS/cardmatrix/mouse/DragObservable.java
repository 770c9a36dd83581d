/*
 * Observable that notifies observers when a card drag starts or stops, passing the given string.
 * The owner is only null-checked.
 */
package CVS.cardmatrix.mouse;

import CVS.util.ErrorReporter;

import java.util.Objects;
import java.util.Observable;

class DragObservable extends Observable {

  DragObservable(CardMatrixMouseAdapter owner) {
    super();
    Objects.requireNonNull(owner);
  }

  void cardDragged(String arg) {
    try {
      // Without setChanged, notifyObservers would not notify anyone.
      setChanged();
      notifyObservers(arg);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.DragObservable.cardDragged() - ");
    }

  }

}
