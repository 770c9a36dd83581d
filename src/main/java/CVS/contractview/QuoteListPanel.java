package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A panel for selecting entries from a combo box.
 * </p>
 */
class QuoteListPanel extends ComponentPanel {
  private TextComboBox list;
  private ObjectList listeners; // EntryListener
  private ItemComboModel model; // handles changing of combo box labels.
  private SelectionHandler selectionHandler; // handles list selections.

  /**
   * Constructs an empty panel.
   */
  public QuoteListPanel() {
    list = new TextComboBox("");
    model = new ItemComboModel(this);
    list.setModel(model);
    selectionHandler = new SelectionHandler(this);
    list.addComboListener(selectionHandler);
    listeners = new ObjectList(1);
    setLayout(new BorderLayout());
    add(list, BorderLayout.CENTER);
  }

  /**
   * releaseTask - a specific release of imported resources.
   *
   * @override destroy
   */
  @Override
  public void destroy() {
    // If the panel is already released, the steps below run at most once.
    if (canClose()) {
      return; // already released
    }
    // Listeners are dropped before the combo listener is detached and the model cleared.
    listeners.release();
    list.removeComboListener(selectionHandler);
    selectionHandler = null;
    model.clear();
    list.dispose();
    super.destroy();
  }

  /**
   * setItems - sets the available item list, and reflects any changes relevant
   * to this panel eg. updated labels.
   *
   * @param items ObjectListView
   */
  public void setItems(ObjectListView items) {
    // repackage the items as contract labels:
    ObjectList labels = new ObjectList(items.size());
    // Every item must be an Entry, or the cast throws ClassCastException. A null items view throws
    // on size().
    for (int i = 0; i < items.size(); i++) {
      Entry e = (Entry) items.get(i);
      labels.add(new ContractLabel(this, e));
    }
    model.setItems(labels.getView());
    labels.release();
  }

  /**
   * addListener - adds the given receiver for continuous selection updates.
   *
   * @param l EntryListener
   */
  public void addListener(EntryListener l) {
    listeners.add(l);
  }

  /**
   * removeListener - removes the given listener from receiving further
   * selection updates.
   *
   * @param l EntryListener
   */
  public void removeListener(EntryListener l) {
    listeners.removeIdentity(l);
  }

  /**
   * notifyUpdate - sends the given selection to listeners.
   *
   * @param e Entry
   */
  void notifyUpdate(Entry e) {
    // A listener that throws stops the loop, so listeners after it are not notified.
    for (int i = 0; i < listeners.size(); i++) {
      EntryListener ev = (EntryListener) listeners.get(i);
      ev.accept(e);
    }
  }

  /**
   * Overrides default font setting behaviour to resize the search list.
   *
   * @param font Font
   * @override setFont
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    FontMetrics fm = FallbackFont.getMetrics(font);
    // For example, a 'W' width of 10 and a height of 15 give w = 8*10+35 = 115 and h = 21.
    int w = fm.charWidth('W') * 8 + 35; // show 8 'W' characters and single line
    int h = fm.getHeight() + 6;
    // list is null until the constructor assigns it. The size is still passed to moveBy.
    if (list != null) {
      list.setFont(font);
      list.applySize(w, h);
    }
    moveBy(w, h);
  }

}
