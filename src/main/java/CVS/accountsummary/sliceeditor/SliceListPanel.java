package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.accountsummary.model.ColorPalette;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.Slice;
import CVS.accountsummary.ui.SliceButtonsPanel;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SliceListPanel extends ComponentPanel
    implements StringActionListener, ListSelectionListener {

  private SliceButtonsPanel buttonBar;
  PieChart sliceSettings;
  private FeedSource model;
  private JScrollPane listScroll;
  private DefaultListModel sliceListModel;
  private JList sliceList;
  private PieChartControl control;

  /**
   * Build up a new Slice list panel.
   *
   * @param pSettings The Slice settings we are going to work with
   * @param cache     Our cache data
   * @param param3    The pie chart control
   */
  public SliceListPanel(
      PieChart pSettings, FeedSource cache, PieChartControl param3) {
    sliceSettings = pSettings;
    model = cache;
    control = param3;
    initialize();
    buildLayout();
  }

  /**
   * Dereference our data
   */
  @Override
  public void destroy() {
    if (canClose()) return;
    super.destroy();
    if (buttonBar != null) {
      buttonBar.destroy();
      buttonBar = null;
    }
    // The panel only drops its reference here; the PieChart itself is left untouched.
    if (sliceSettings != null) sliceSettings = null;
    model = null;
    listScroll = null;
    sliceListModel = null;
    sliceList = null;
    control = null;
  }

  /**
   * Initialize a new Slice list panel.
   */
  private void initialize() {
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    buildList();
    buttonBar = new SliceButtonsPanel(false);
    buttonBar.setButtonListener(this);
  }

  /**
   * Build up a layout for our Slice list panel.
   */
  private void buildLayout() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(buttonBar);
    add(Box.createHorizontalStrut(5));
    add(listScroll);
  }

  /**
   * Build up a list control for our Slices.
   */
  private void buildList() {
    try {
      sliceListModel = new DefaultListModel();
      // The settings' slice list must hold only Slice objects.
      for (Slice sl : (Iterable<Slice>) sliceSettings.getSliceList()) sliceListModel.addElement(sl);
      sliceList = new JList(sliceListModel);
      // The listener is added before row 0 is selected, so for a non-empty list construction
      // already calls control.updateSlice(0). On an empty list, setSelectedIndex(0) selects
      // nothing.
      sliceList.setValueIsAdjusting(true);
      sliceList.addListSelectionListener(this);
      sliceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      sliceList.setFont(getFont());
      // The renderer reads this panel's font and chart type, so it must be created after setFont
      // above.
      sliceList.setCellRenderer(new SliceCellRenderer(this, model));
      sliceList.setSelectedIndex(0);
      listScroll = new JScrollPane(sliceList);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slices List Panel - Init list");
    }
  }

  /**
   * Called when we select a slice in our list.
   */
  @Override
  public void valueChanged(ListSelectionEvent lse) {
    onSelectionChanged();
  }

  private void onSelectionChanged() {
    if ((this.sliceList == null) || (this.control == null)) return;
    Slice slice = (Slice) sliceList.getSelectedValue();
    if (slice == null) return;
    int index = this.sliceList.getSelectedIndex();
    // The control is told the row position, not the slice, so the list order must match the
    // PieChart order that syncModel keeps.
    this.control.sliceSelected(index);
  }

  @Override
  public void actionPerformed(String command) {
    if (command.equals("Add button")) addSlice();
    else if (command.equals("Remove button")) removeSlice();
    else if (command.equals("Down button")) moveDown();
    else if (command.equals("Up button")) moveUp();
  }

  /**
   * Remove the slice at selected index. If we removed the
   * last slice in our list, we will select a new last slice.
   */
  private void removeSlice() {
    if ((this.sliceList == null) || (this.sliceListModel == null)
        || (this.control == null)) return;
    int index = this.sliceList.getSelectedIndex();
    if (index < 0) return;
    this.sliceListModel.removeElementAt(index);
    // Removing the last row moves the selection back one. For example, with 3 rows, removing index
    // 2 selects index 1. Removing the only slice leaves an index of -1.
    if (index == this.sliceListModel.size()) index--;
    // Each change to the list model is pushed to the PieChart at once, so the PieChart's slice
    // order follows the list.
    this.syncModel();
    this.sliceList.setSelectedIndex(index);
    this.control.sliceRemoved(index);
  }

  /**
   * Move selected slice down one spot in our list.
   */
  private void moveDown() {
    if ((this.sliceList == null) || (this.sliceListModel == null)
        || (this.control == null)) return;
    int index = this.sliceList.getSelectedIndex();
    if (index < 0) return;
    if (index == (this.sliceListModel.size() - 1)) return;
    Slice slice = (Slice) this.sliceListModel.getElementAt(index);
    // Post-increment removes at the old index and inserts one row later. For example, moving index
    // 1 in 4 rows puts the slice at index 2.
    this.sliceListModel.removeElementAt(index++);
    this.sliceListModel.insertElementAt(slice, index);
    this.syncModel();
    this.sliceList.setSelectedIndex(index);
    this.control.sliceSelected(index);
  }

  /**
   * Move selected slice up one spot in our list.
   */
  private void moveUp() {
    if ((this.sliceList == null) || (this.sliceListModel == null)
        || (this.control == null)) return;
    int index = this.sliceList.getSelectedIndex();
    if (index <= 0) return; // can't move up the first one
    Slice slice = (Slice) this.sliceListModel.getElementAt(index);
    // Post-decrement removes at the old index and inserts one row earlier. For example, index 2
    // goes to index 1.
    this.sliceListModel.removeElementAt(index--);
    this.sliceListModel.insertElementAt(slice, index);
    this.syncModel();
    this.sliceList.setSelectedIndex(index);
    this.control.sliceSelected(index);
  }

  /**
   * Add a new Slice to the list. Append it to last spot.
   */
  private void addSlice() {
    if ((this.sliceList == null) || (this.sliceListModel == null)
        || (this.control == null)) return;
    syncModel();
    // The color is picked from the current settings, so syncModel runs first to make them reflect
    // the list.
    Color color = ColorPalette.pickColor(this.sliceSettings);
    Slice slice = new Slice();
    slice.setColor(color);
    this.sliceListModel.addElement(slice);
    int index = this.sliceListModel.size() - 1;
    this.syncModel();
    this.sliceList.setSelectedIndex(index);
    this.control.sliceAdded(index);
  }

  /**
   * Sync our list with Slice settings.
   */
  public void syncModel() {
    if ((this.sliceListModel == null) || (this.sliceSettings == null)) return;
    // The PieChart's slices are replaced with a new list in the list model's order, holding the
    // same Slice objects.
    ObjectList list = new ObjectList();
    for (int i = 0; i < sliceListModel.getSize(); i++) {
      Slice sl = (Slice) sliceListModel.getElementAt(i);
      list.add(sl);
    }
    this.sliceSettings.setSlices(list);
  }

  public void selectIndex(int index) {
    if ((this.sliceList == null) || (this.sliceListModel == null)) return;
    if (index < 0) index = 0;
    if (index > this.sliceListModel.getSize()) index = this.sliceListModel.getSize();
    this.sliceList.setSelectedIndex(index);
  }

  /**
   * Called when we change a selected slice via editor.
   */
  public void refreshSelected() {
    try {
      Slice slice2 = (Slice) this.sliceList.getSelectedValue();
      if (slice2 == null) return;
      int index = this.sliceList.getSelectedIndex();
      // Removing and re-adding the same slice fires model events so the list repaints its row. The
      // removal clears the selection, so it is set again.
      this.sliceListModel.remove(index);
      this.sliceListModel.add(index, slice2);

      this.sliceList.setSelectedIndex(index);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slices List Panel - Editor value changed");
    }
  }

  /**
   * Called when we change Slice settings.
   */
  public void setSettings(PieChart item) {
    try {
      this.sliceSettings = item;
      this.sliceListModel.removeAllElements();
      for (Slice slice : (Iterable<Slice>) sliceSettings.getSliceList()) this.sliceListModel.addElement(slice);
      // The same model object is kept; only its contents are replaced.
      this.sliceList.setModel(this.sliceListModel);
      this.sliceList.setSelectedIndex(0);
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, this.getClass(),
                           "Account Summary - Slices List Panel - Change settings");
    }
  }

  public boolean isListEmpty() {
    // A null model reports false, not empty.
    if (this.sliceListModel == null) return false;
    return this.sliceListModel.isEmpty();
  }

  // Sets cell width and height. Cell width reflects combo box
  // width and padding. Cell height is font height.
  void setCellSize(int comboWidth) {
    int height = this.getFontMetrics(this.getFont()).
        getHeight();
    // The extra font-height width leaves room for the square rule icon that the renderer scales to
    // the same height. For example, a 200 px combo and a 16 px line give 216 px.
    int width = comboWidth + height;
    this.sliceList.setFixedCellWidth(width);
    this.sliceList.setFixedCellHeight(height);
  }

  void repaintList() {
    if (this.sliceList == null) return;
    this.sliceList.repaint();
  }

}
