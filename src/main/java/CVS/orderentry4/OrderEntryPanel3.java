/*
 * Pairs the order table with a column of New, Edit and Delete buttons and a right-click menu with
 * Edit and Delete. The buttons share the ActionForwarder as their command listener, the menu items
 * share EditDeleteActionAdapter, and handleAction dispatches the three commands. New and Edit run
 * an OrderEditorDialog modally and hand the resulting fill or position to the owning
 * OrderEntryModule through addItem, replaceItem or removeItem; Delete removes the selected row's
 * item. Each item passed to the owner is first given the current account through setContract.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class OrderEntryPanel3 extends ComponentPanel {
  private final SelectionEnabler selectionEnabler;
  private final ActionForwarder actionForwarder;
  private final EditDeleteActionAdapter editDeleteAdapter;
  BevelButton newButton;
  BevelButton editButton;
  BevelButton deleteButton;
  final OrderTable table;
  private OrderEntryModule owner;
  JPopupMenu popupMenu;
  private JMenuItem editMenuItem;
  private JMenuItem deleteMenuItem;
  private ComponentPanel buttonColumn;
  private Dimension buttonSize;

  /**
   * The table exists before initialize and buildPopupMenu run, since layout and font code use it.
   */
  public OrderEntryPanel3(final OrderEntryModule parent) {
    super();
    owner = parent;
    // Must exist before initialize, because createButtons registers it on each button through
    // getSelectionListener.
    actionForwarder = new ActionForwarder(this);
    final TablePopupMouseAdapter popupAdapter = new TablePopupMouseAdapter(this);
    selectionEnabler = new SelectionEnabler(this);
    table = new OrderTable();
    table.setFocusable(false);
    table.addMouseListener(popupAdapter);
    table.getSelectionModel().addListSelectionListener(selectionEnabler);
    // Created before buildPopupMenu, which attaches it to both menu items.
    editDeleteAdapter = new EditDeleteActionAdapter(this);
    initialize();
    buildPopupMenu();
  }

  /* (non-Javadoc)
   * @see CVS.ComponentsV2.ComponentPanel#dispose()
   */
  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    // Detaches the selection listener, the button listeners and the menu listeners added during
    // construction, then drops the owner reference.
    table.getSelectionModel().removeListSelectionListener(selectionEnabler);
    newButton.removeCommandListener(getSelectionListener());
    editButton.removeCommandListener(getSelectionListener());
    deleteButton.removeCommandListener(getSelectionListener());
    editMenuItem.removeActionListener(editDeleteAdapter);
    deleteMenuItem.removeActionListener(editDeleteAdapter);
    owner = null;

    super.dispose();
  }

  /**
   * Order matters: buttons must exist before fonts are set, and sizeButtons fills buttonSize,
   * which buildButtonColumn reads for the column width.
   */
  private void initialize() {
    createButtons();
    applyButtonFont();
    sizeButtons();
    buildButtonColumn();
    buildButtonLayout();
    table.applyFont();
  }

  private void buildButtonLayout() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(new JScrollPane(table));
    add(Box.createHorizontalStrut(5));
    add(buttonColumn);
    add(Box.createHorizontalStrut(5));
  }

  private void buildButtonColumn() {
    buttonColumn = new ComponentPanel();
    buttonColumn.setLayout(new BoxLayout(buttonColumn, BoxLayout.Y_AXIS));
    buttonColumn.add(Box.createVerticalGlue());
    buttonColumn.add(newButton);
    buttonColumn.add(Box.createVerticalStrut(5));
    buttonColumn.add(editButton);
    buttonColumn.add(Box.createVerticalStrut(5));
    buttonColumn.add(deleteButton);
    buttonColumn.add(Box.createVerticalGlue());
    buttonColumn.setWidth2(buttonSize.width);
  }

  private void createButtons() {
    newButton = new BevelButton("New");
    newButton.setText(Messages.getMessage("OrderEntry", "New"));
    final TitledToolTip newTT = new TitledToolTip();
    newTT.setComponent(newButton);
    newButton.setToolTipText(Messages.getMessage("OrderEntry", "Create a new position"));
    newButton.addCommandListener(getSelectionListener());
    newButton.setFocusable(false);
    editButton = new BevelButton("Edit");
    editButton.setText(Messages.getMessage("OrderEntry", "Edit"));
    final TitledToolTip editTT = new TitledToolTip();
    editTT.setComponent(editButton);
    editButton.setToolTipText(Messages.getMessage("OrderEntry", "Edit selected position"));
    editButton.addCommandListener(getSelectionListener());
    editButton.setFocusable(false);
    deleteButton = new BevelButton("Delete");
    deleteButton.setText(Messages.getMessage("OrderEntry", "Delete"));
    final TitledToolTip delTT = new TitledToolTip();
    delTT.setComponent(deleteButton);
    deleteButton.setToolTipText(Messages.getMessage("OrderEntry", "Delete selected position"));
    deleteButton.addCommandListener(getSelectionListener());
    deleteButton.setFocusable(false);
  }

  private void applyButtonFont() {
    final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    newButton.setFont(f);
    editButton.setFont(f);
    deleteButton.setFont(f);
  }

  private void sizeButtons() {
    final Dimension s = computeButtonSize();
    newButton.setFixedSize(s);
    editButton.setFixedSize(s);
    deleteButton.setFixedSize(s);
  }

  /**
   * Uses the default plain font's metrics: height is the line height plus 5, width is the widest
   * of the three labels or 80, whichever is larger, plus 20. For example, labels of 30, 28 and 42
   * px give max(42, 28, 30, 80) + 20 = 100. The result is kept in buttonSize for the column width.
   */
  private Dimension computeButtonSize() {
    final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    final FontMetrics fm = CachedFont.getMetrics(f);
    int h = fm.getHeight() + 5;
    int w1 = fm.stringWidth(editButton.getText());
    int w2 = fm.stringWidth(newButton.getText());
    int w3 = fm.stringWidth(deleteButton.getText());
    int w4 = MathUtil.maxOf(new int[] {w3, w2, w1, 80}) + 20;

    buttonSize = new Dimension(w4, h);
    return buttonSize;
  }

  /**
   * Reapplies the current default font to buttons, table and menu and recomputes the button size,
   * so the column width follows label widths after a font change.
   */
  public void refreshLayout() {
    applyButtonFont();
    sizeButtons();
    buttonColumn.setWidth2(buttonSize.width);
    table.applyFont();
    if (popupMenu != null) {
      applyMenuFont();
    }
  }

  private void applyMenuFont() {
    final Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    popupMenu.setFont(f);
    editMenuItem.setFont(f);
    deleteMenuItem.setFont(f);
  }

  private void buildPopupMenu() {
    popupMenu = new JPopupMenu();
    editMenuItem = new JMenuItem(Messages.getMessage("OrderEntry", "Edit"));
    editMenuItem.setActionCommand("Edit");
    editMenuItem.addActionListener(editDeleteAdapter);
    popupMenu.add(editMenuItem);
    deleteMenuItem = new JMenuItem(Messages.getMessage("OrderEntry", "Delete"));
    deleteMenuItem.setActionCommand("Delete");
    deleteMenuItem.addActionListener(editDeleteAdapter);
    popupMenu.add(deleteMenuItem);
    applyMenuFont();
  }

  /* (non-Javadoc)
   * @see java.awt.Component#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    newButton.setEnabled(enabled);
    editButton.setEnabled(enabled);
    deleteButton.setEnabled(enabled);
  }

  /**
   * The current account is fetched once and passed to each action; commands other than New, Edit
   * and Delete are ignored.
   */
  protected void handleAction(String cmd) {
    MessageView src = OrderEntryController.getInstance().getCurrentAccount();
    if (cmd.equals("New")) {
      newPosition(src);
    } else if (cmd.equals("Edit")) {
      editPosition(src);
    } else if (cmd.equals("Delete")) {
      deletePosition(src);
    }
  }

  /**
   * Warns and stops when no row is selected; otherwise casts the selected data to OrderEntry,
   * stamps it with the account and asks the owner to remove it. Any throwable, a failed cast
   * included, goes to ErrorReporter.
   */
  private void deletePosition(MessageView src) {
    try {
      Object p = getSelectionSource().getModelData();
      if (p == null) {
        MessageWindow mw =
            new MessageWindow(Messages.getMessage("OrderEntry", "No fill or position selected for deletion."),
                MessageWindow.warningLevel);
        mw.showPopupTitled(this, Messages.getMessage("OrderEntry", "Warning"), true);
        return;
      }
      OrderEntry pp = (OrderEntry) p;
      pp.setContract(src);
      owner.removeItem(pp);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Loads the dialog from the selected fill or open order, shows it modally and, on confirm,
   * rebuilds the item. If the kind is unchanged the owner replaces old with new; if the user
   * switched kinds the old item is removed and the new one added. For example, editing a fill and
   * choosing Position leaves newFill null and newPut set, so oldFill is removed and newPut added.
   */
  private void editPosition(MessageView src) {
    try {
      Object p = getSelectionSource().getModelData();
      if (p == null) {
        MessageWindow mw =
            new MessageWindow(Messages.getMessage("OrderEntry", "No fill or position selected for editing."),
                MessageWindow.warningLevel);
        mw.showPopupTitled(this, Messages.getMessage("OrderEntry", "Warning"), true);
        return;
      }
      OrderEditorDialog ee = new OrderEditorDialog();
      if (p instanceof FilledOrder) {
        ee.loadFromFill((FilledOrder) p);
      } else if (p instanceof OpenOrder) {
        ee.loadFromPosition((OpenOrder) p);
      }
      ee.showPopupTitled(this, Messages.getMessage("OrderEntry", "Edit Fill/Position"), true);
      if (ee.isConfirmed()) {
        FilledOrder oldFill = null;
        OpenOrder oldPos = null;
        if (p instanceof FilledOrder) {
          oldFill = (FilledOrder) p;
        } else if (p instanceof OpenOrder) {
          oldPos = (OpenOrder) p;
        }
        // Both builders run; whichever kind is not selected returns null.
        OpenOrder newPut = ee.buildPosition();
        FilledOrder newFill = ee.buildFill();
        if (newFill != null) {
          if (oldFill != null) {
            oldFill.setContract(src);
            newFill.setContract(src);
            owner.replaceItem(oldFill, newFill);
          } else {
            if (oldPos != null) {
              oldPos.setContract(src);
            }
            newFill.setContract(src);
            owner.removeItem(oldPos);
            owner.addItem(newFill);
          }
        } else if (newPut != null) {
          if (oldPos != null) {
            oldPos.setContract(src);
            newPut.setContract(src);
            owner.replaceItem(oldPos, newPut);
          } else {
            if (oldFill != null) {
              oldFill.setContract(src);
            }
            newPut.setContract(src);
            owner.removeItem(oldFill);
            owner.addItem(newPut);
          }
        }
      }
      ee.dispose();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Same flow for a new entry, with the dialog loaded from the account view; only the owner call
   * is guarded, and the dialog is disposed afterwards whether or not that call failed.
   */
  private void newPosition(MessageView src) {
    OrderEditorDialog ee = new OrderEditorDialog();
    ee.loadNew(src);
    ee.showPopupTitled(this, Messages.getMessage("OrderEntry", "New Fill/Position"), true);
    if (ee.isConfirmed()) {
      OpenOrder newPut = ee.buildPosition();
      FilledOrder newFill = ee.buildFill();
      try {
        if (newFill != null) {
          newFill.setContract(src);
          owner.addItem(newFill);
        } else if (newPut != null) {
          newPut.setContract(src);
          owner.addItem(newPut);
        }
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass());
      }
    }
    ee.dispose();
  }

  /**
   * Hands the row to the table through addEntry.
   */
  public void setPositions(ObjectList row) {
    getSelectionSource().addEntry(row);
  }

  /**
   * Hands the entry to the table through removeEntry.
   */
  public void setOrders(ObjectList entry) {
    getSelectionSource().removeEntry(entry);
  }

  /**
   * One shared forwarder instance, so dispose removes exactly the listener createButtons added.
   */
  protected StringActionListener getSelectionListener() {
    return actionForwarder;
  }

  protected OrderTable getSelectionSource() {
    return table;
  }

}
