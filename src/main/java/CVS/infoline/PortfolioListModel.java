/*
 * Exposes the portfolio's entries vector as a Swing list model and reads it live on every call
 * instead of keeping a copy. Attached lists learn of changes only when fireContentsChanged is
 * called.
 */
package CVS.infoline;

import CVS.util.ErrorReporter;

import java.util.Objects;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class PortfolioListModel implements ListModel {

  private Vector listeners;
  final PortfolioPanel portfolio;
  
  public PortfolioListModel(PortfolioPanel portfolio) {    
    Objects.requireNonNull(portfolio);
    this.portfolio = portfolio;
    listeners = new Vector();
  }

  @Override
  public Object getElementAt(int index) {
    try {
      // An out-of-range index yields null instead of an exception.
      return portfolio.entries.elementAt(index);
    } catch (ArrayIndexOutOfBoundsException e) {
      return null;
    }
  }

  @Override
  public int getSize() {
    return portfolio.entries.size();
  }

  @Override
  public void addListDataListener(ListDataListener l) {
    listeners.addElement(l);
  }

  @Override
  public void removeListDataListener(ListDataListener l) {
    listeners.removeElement(l);
  }

  public void fireContentsChanged() {
    // Construct event
    ListDataEvent event =
        new ListDataEvent(this,
            ListDataEvent.CONTENTS_CHANGED,
            0,
            portfolio.entries.size());
    // Notify listeners
    for (int i = 0; i < listeners.size(); i++) {
      // A listener that throws is reported and the loop goes on, so later listeners are still
      // notified.
      ListDataListener l = (ListDataListener) listeners.elementAt(i);
      try {
        l.contentsChanged(event);
      } catch (Exception ex) {
        ErrorReporter.report(ex,
            getClass(),
            "Modules/Infoline/PortofolioManager - contentsChanged");
      }
    }
  }
}
