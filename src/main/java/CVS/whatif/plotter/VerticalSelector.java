/*
 * Shows a combo box of output measures that lets the user pick the plot's vertical type, and
 * notifies registered listeners when the user changes it. Items come from each OutputMeasure value
 * that the current VerticalFilter accepts, and the prior selection is restored when it survives
 * the filter. Selections made in code or by a rebuild clear the notifying flag so they are not
 * reported. User picks reach fireSelectionChanged through VerticalSelectorListener, which is
 * attached in the constructor.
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
 * <b> Vertical selector </b>
 */
class VerticalSelector extends TransparentPanel {

  /**
   * Sent to listeners as the action string to identify this selector.
   */
  private String title;
  /**
   * While null, rebuildItems returns at once and the combo has no items.
   */
  private VerticalFilter verticalFilter;
  private TextComboBox typeCombo;
  private VerticalSelectorListener selectionListener;
  /**
   * False by default, so nothing is fired until a rebuild or a change made in code has finished.
   */
  private boolean notifying;
  private ObjectList listeners;

  /**
   * Constructor
   *
   * @param    title               title
   */
  public VerticalSelector(String title) {
    super();
    this.title=title;
    listeners=new ObjectList(1);
    typeCombo=new TextComboBox(title);
    typeCombo.applySize(UiScale.scaleDimension(100), UiScale.scaleFontSize(20));
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(typeCombo);
    // The listener only calls back into fireSelectionChanged.
    selectionListener=new VerticalSelectorListener(this);
    typeCombo.addComboListener(selectionListener);
  }

  /**
   * Set current vertical filter for type selection
   *
   * @param    verticalFilter      output feature extractor
   */
  public void setVerticalFilter(VerticalFilter verticalFilter) {
    this.verticalFilter=verticalFilter;
    // Rebuilds at once; the current measure stays selected only if the new filter accepts it.
    rebuildItems();
  }

  /** Close vertical selector */
  @Override
  public void close() {
    if(canClose()) return;
    typeCombo.removeComboListener(selectionListener);
    typeCombo.dispose();
    listeners.release();
    verticalFilter=null;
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
   * Get selected vertical type
   *
   * @return    type
   */
  public OutputMeasure getVerticalType() {
    OutputMeasure result=null;
    try {
      // Only VerticalItem objects are put in the model; errors are reported and give null.
      VerticalItem item=(VerticalItem)typeCombo.getSelectedItem();
      if(item!=null)  result=item.getType();
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - Plotter - get selected vertical type");
    }
    return result;
  }

  /**
   * Set selected vertical type
   *
   * @param    verticalType        type
   */
  public void setVerticalType(OutputMeasure verticalType) {
    // Returns early when the type is unchanged, leaving notifying as it was.
    if(verticalType==getVerticalType()) return;
    // Keeps this change in code from being sent to listeners.
    notifying=false;
    VerticalItem item=null;
    
    try {
      for(int i=0; i<typeCombo.getItemCount(); i++) {
        VerticalItem ii=(VerticalItem)typeCombo.getItemAt(i);
        if(ii.getType()==verticalType) {
          item=ii;
          break;
        }
      }
      // An unknown or filtered-out type leaves the current selection as it is.
      if(item!=null) typeCombo.setSelectedItem(item);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - Plotter - set selected vertical type");
    }
    // Reset even when an exception was reported above.
    notifying=true;
  }

  /** Rebuild items */
  public void rebuildItems() {
    // A local copy keeps a close that runs at the same time from changing the filter mid-loop.
    VerticalFilter verticalFilter=this.verticalFilter;
    if(verticalFilter==null) return;
    notifying=false;
    try {
      // Read before setModel replaces the items, so the old choice can be restored.
      OutputMeasure s=getVerticalType();
      DefaultComboBoxModel model=new DefaultComboBoxModel<>();
      VerticalItem item=null;
      for(OutputMeasure t: OutputMeasure.values()) {
        if(verticalFilter.accepts(t)) {
          // Labels come from LabelFormatter.valueTitle, in enum order.
          VerticalItem ii=new VerticalItem(this, t, LabelFormatter.valueTitle(t));
          if(t==s) item=ii;
          model.addElement(ii);
        }
      }
      typeCombo.setModel(model);
      // If the old measure was dropped, the model's own selection stands, which for
      // DefaultComboBoxModel is the first element added.
      if(item!=null) typeCombo.setSelectedItem(item);
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - plotter - rebuild Vertical selector");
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
    // Events raised during rebuilds and selections made in code stop here.
    if(!notifying) return;
    try {
      // An exception from one listener is reported and the remaining listeners are skipped.
      for(StringActionListener listener: (Iterable<StringActionListener>)listeners) {
        listener.actionPerformed(title);
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "WI - Plotter - notify Vertical selector listeners");
    }
  }


}
