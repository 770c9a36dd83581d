/*
 * Shows a combo box of input variables that lets the user pick the plot's horizontal type, and
 * tells registered listeners when the user changes it. The item list is built from every
 * InputVariable value that the current HorizontalFilter accepts, and the selection is kept across
 * rebuilds when still present. Changes made in code clear the notifying flag so they do not echo
 * back to listeners. User picks reach fireSelectionChanged through HorizontalSelectorListener,
 * which is attached to the combo in the constructor.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.orderentry.watermark.UiScale;
import CVS.util.ErrorReporter;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

/**
 * <b>Horizontal selector </b>
 */
class HorizontalSelector extends TransparentPanel {

  /**
   * Passed to every listener as the action string, so listeners can tell which selector fired.
   */
  private String title;
  /**
   * Until this is set, rebuildItems does nothing and the combo stays empty.
   */
  private HorizontalFilter horizontalFilter;
  private TextComboBox typeCombo;
  private HorizontalSelectorListener selectionListener;
  /**
   * Starts false, so no listener is notified until rebuildItems or a selection change has run and
   * set it back to true.
   */
  private boolean notifying;
  /**
   * Holds StringActionListener entries; it is released on close, after which adds are not
   * expected.
   */
  private ObjectList listeners;

  /**
   * Constructor
   *
   * @param    title               title
   */
  public HorizontalSelector(String title) {
    super();
    this.title=title;
    listeners=new ObjectList(1);
    typeCombo=new TextComboBox(title);
    typeCombo.applySize(UiScale.scaleDimension(100), UiScale.scaleFontSize(20));
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(typeCombo);
    // The listener only forwards combo events to fireSelectionChanged, so it must be added after
    // the fields it reads are set.
    selectionListener=new HorizontalSelectorListener(this);
    typeCombo.addComboListener(selectionListener);
  }

  /**
   * Set current horizontal filter for type selection.
   *
   * @param    horizontalFilter     input variable feature extractor
   */
  public void setHorizontalFilter(HorizontalFilter horizontalFilter) {
    this.horizontalFilter=horizontalFilter;
    // Replacing the filter rebuilds the list at once, keeping the current type if the new filter
    // still accepts it.
    rebuildItems();
  }

  /** Close horizontal selector */
  @Override
  public void close() {
    if(canClose()) return;
    typeCombo.removeComboListener(selectionListener);
    typeCombo.dispose();
    listeners.release();
    horizontalFilter=null;
    super.close();
  }

  /**
   * Get customizable component title
   *
   * @return    component title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Get selected horizontal type
   *
   * @return    type
   */
  public InputVariable getHorizontalType() {
    InputVariable result=null;
    try {
      // The cast holds because rebuildItems only puts HorizontalItem objects in the model; any
      // failure is reported and null is returned.
      HorizontalItem item=(HorizontalItem)typeCombo.getSelectedItem();
      if(item!=null)  result=item.getType();
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - Plotter - get selected horizontal type");
    }
    return result;
  }

  /**
   * Set selected horizontal type
   *
   * @param    horizontalType      type
   */
  public void setHorizontalType(InputVariable horizontalType) {
    // Compares enum constants by identity; an unchanged type returns here without touching the
    // notifying flag.
    if(horizontalType==getHorizontalType()) return;
    // Silences fireSelectionChanged so a selection made in code is not reported to listeners as a
    // user change.
    notifying=false;
    HorizontalItem item=null;
    
    try {
      for(int i=0; i<typeCombo.getItemCount(); i++) {
        HorizontalItem ii=(HorizontalItem)typeCombo.getItemAt(i);
        if(ii.getType()==horizontalType) {
          item=ii;
          break;
        }
      }
      // If no item has the requested type, for example because the filter rejected it, the
      // selection is left unchanged.
      if(item!=null) typeCombo.setSelectedItem(item);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - Plotter - set selected horizontal type");
    }
    // Restored even after a reported exception, because the catch does not rethrow.
    notifying=true;
  }

  /** Rebuild items */
  public void rebuildItems() {
    // The field is read once into a local, so a close that clears it mid-rebuild does not affect
    // this pass.
    HorizontalFilter horizontalFilter=this.horizontalFilter;
    if(horizontalFilter==null) return;
    notifying=false;
    try {
      // The old selection is read before the model is replaced, so it can be re-selected below.
      InputVariable s=getHorizontalType();
      DefaultComboBoxModel model=new DefaultComboBoxModel<>();
      HorizontalItem item=null;
      // Items follow the enum's declaration order, and each label comes from
      // LabelFormatter.typeTitle.
      for(InputVariable t: InputVariable.values()) {
        if(horizontalFilter.accepts(t)) {
          HorizontalItem ii=new HorizontalItem(this, t, LabelFormatter.typeTitle(t));
          if(t==s) item=ii;
          model.addElement(ii);
        }
      }
      typeCombo.setModel(model);
      // When the old type was filtered out, item stays null and the selection is whatever the new
      // model holds; DefaultComboBoxModel selects the first element added to an empty model.
      if(item!=null) typeCombo.setSelectedItem(item);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - plotter - rebuild horizontal selector");
    }
    notifying=true;
  }

  /**
   * Add a selection listener.
   *
   * @param    listener            listener
   */
  public void addListener(StringActionListener listener) {
    listeners.add(listener);
  }

  /**
   * Remove a selection listener.
   *
   * @param    listener            listener to remove
   */
  public void removeListener(StringActionListener listener) {
    listeners.removeIdentity(listener);
  }

  /** Fire selection changed */
  final void fireSelectionChanged() {
    // Drops events raised while the model is being rebuilt or set in code.
    if(!notifying) return;
    try {
      // The catch sits outside the loop, so an exception from one listener is reported and skips
      // the listeners after it.
      for(StringActionListener listener: (Iterable<StringActionListener>)listeners) {
        listener.actionPerformed(title);
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - Plotter - notify horizontal selector listeners");
    }
  }


}
