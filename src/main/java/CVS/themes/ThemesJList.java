/*
 * Shows a single-selection list of Theme2 entries and applies whichever one the user picks.
 * updateThemes swaps in a fresh model built from the given settings, and each settled selection
 * change goes through valueChanged to the ThemesManager singleton. After that, every Refreshable
 * registered in the internal list is told to refresh. dispose detaches the listeners and releases
 * that list.
 */
package CVS.themes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JList subclass for displaying and managing themes list.
 *
 * Applies the selected theme through the theme manager and
 * refreshes the registered components.
 */

class ThemesJList extends JList implements ListSelectionListener {

  /**
   * Holds Refreshable targets for refreshAll, not themes; it starts with just the main frame
   * passed to the constructor.
   */
  private ObjectList themes;
  private boolean disposed;

  public ThemesJList(Refreshable mainFrame) {
    super();
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setCellRenderer(new ThemeCellRenderer(this));
    // The list listens to itself, so every selection change is routed to valueChanged.
    this.addListSelectionListener(this);
    themes = new ObjectList();
    themes.add(mainFrame);
  }

  public void dispose() {
    // The flag makes dispose idempotent: a second call returns before releasing the list again.
    if (disposed) {
      return;
    }
    ListSelectionListener[] listeners = this.getListSelectionListeners();
    for (int i = 0; i < listeners.length; i++) {
      this.removeListSelectionListener(listeners[i]);
    }
    themes.release();
    disposed = true;
  }

  /**
   * Rebuilds the list model from the incoming theme settings
   * and sets the new model.
   *
   * @param settings list of Theme2 instances to display
   */
  public void updateThemes(ObjectListView settings) {
    try {
      DefaultListModel model = new DefaultListModel();
      Iterator i = settings.iterator();
      while (i.hasNext()) {
        Theme2 t = (Theme2)i.next();
        model.addElement(t);
      }
      setModel(model);
    } catch (Throwable t) {
      ErrorReporter.report( t, this.getClass(),
          "ThemesJList.updateThemesList() - ");
    }
  }

  public void valueChanged(ListSelectionEvent event) {
    // Events fired while the selection is still adjusting are skipped, so a theme is applied once,
    // for the final selection only.
    if (event.getValueIsAdjusting()) {
      return;
    }
    try {
      Theme2 selected = (Theme2)getSelectedValue();
      // With nothing selected, a Theme2 named "Default" is used as the selection.
      if (selected == null) {
        selected = new Theme2("Default");
      }
      ThemesManager controller =
        ThemesManager.getInstance();
      Theme2 active = controller.getActiveTheme().getSettings();
      // The active theme is only switched when the ids differ, but refreshAll below runs in both
      // cases.
      if (!selected.getId().equals(active.getId())) {
        controller.setActiveTheme(selected);
      }
      refreshAll();
    } catch (Throwable t) {
      ErrorReporter.report( t, this.getClass(),
          "ThemesJList.valueChanged() - ");
    }
  }

  private void refreshAll() {
    Refreshable theme;
    Iterator i = themes.iterator();
    while (i.hasNext()) {
      theme = (Refreshable) i.next();
      theme.refresh();
    }
  }
}
