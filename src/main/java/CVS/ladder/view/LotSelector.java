package CVS.ladder.view;

import CVS.ComponentsV2.TextComboBox;
import CVS.contract.BookTypeSet;
import CVS.contract.OrderStyle;
import CVS.util.ErrorReporter;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box of the lots in a book type set; a committed selection is passed to the observer unless
 * notification is suppressed.
 */
class LotSelector
extends TextComboBox {
  private LotSelectionObserver observer;
  private DefaultComboBoxModel  model;
  private LotCommitListener     lotListener;
  private boolean               notifying;    // indicates whether notification is enabled

  /**
   * Initialize an empty lot selector.
   */
  public LotSelector (String reloadTO, LotSelectionObserver observer) {
    super(reloadTO);

    // store selection observer and prepare list
    this.observer = observer;
    model = new DefaultComboBoxModel();
    setModel(model);

    // setup lot notification
    notifying = true;
    lotListener = new LotCommitListener(this);
    addCommitListener(lotListener);
  }

  @Override
  public void dispose () {
    if (isDisposed()) return;

    removeCommitListener(lotListener);
    observer = null;
    model.removeAllElements();
    super.dispose();
  }

  public void updateLots (BookTypeSet lots, OrderStyle lot) {
    try {
      // Notification stays off while the list is rebuilt, so clearing and refilling the model
      // reports no selection to the observer.
      notifying = false;
      model.removeAllElements();

      // item matching the required lot, selected once the list is rebuilt
      LotItem selected = null;

      for (int i = 0; i < lots.size(); i++) {
        OrderStyle listLot = lots.get(i);

        // if there is a match between a lot in the list and the required one, pick it
        LotItem item = new LotItem(this, listLot);
        model.addElement(item);
        // Identity match: only the same OrderStyle instance from the set gets selected, and a null
        // lot leaves nothing selected.
        if (lot != null && lot == listLot)
          selected = item;
      }
      notifying = true;

      // Runs after notification is turned back on, so a commit caused by this selection reaches
      // the observer.
      if (selected != null)
        model.setSelectedItem(selected);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - update lots selector");
    }
  }

  void notifyLotSelected (OrderStyle lot) {
    // Read once into a local, so a dispose that clears the field between the check and the call
    // cannot cause a null call.
    LotSelectionObserver o = observer;
    if (o != null && notifying) {
      try {
        o.onLotSelected(lot);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "PL - notify obs of lots selector");
      }
    }
  }

}
