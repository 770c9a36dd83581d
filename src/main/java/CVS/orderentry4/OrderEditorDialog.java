/*
 * A popup form for creating or changing one fill or position. A caller loads an EditorState with
 * loadNew, loadFromPosition or loadFromFill, which also pushes its values into the widgets; then
 * shows the popup, checks isConfirmed, and calls buildFill and buildPosition, each of which reads
 * the widgets back and returns an object only for the kind that is selected. Action and focus loss
 * on the contract field send the "contract" command, which round-trips the widgets through the
 * state. Ok checks the contract and the price before closing, either at once or through a
 * ContractLookupThread2.
 */
package CVS.orderentry4;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.FxContract;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Editor of a position or fill.
 */
class OrderEditorDialog extends PopupContent {
  private JRadioButton fillButton;
  private JRadioButton positionButton;
  private JRadioButton buyButton;
  private JRadioButton sellButton;
  /**
   * Package-visible so ContractLookupThread2 can store the normalized contract in it.
   */
  ContractField contractField;
  OrderEditorPanel quantityField;
  PriceEditor priceField;
  private DateEditor dateField;
  private TimeEditor timeField;
  private OkCancelPane buttonPanel;
  /**
   * Set true by an accepted Ok, here or in ContractLookupThread2, and false by Cancel; callers
   * read it through isConfirmed once the popup has closed.
   */
  boolean confirmed = false;
  /**
   * Null until one of the load methods runs; refreshFields, readFields and both build methods need
   * it set.
   */
  private EditorState editorState;
  /**
   * Tracks the price editor; its commitChanges must succeed before Ok is accepted.
   */
  private PriceAdjustmentTracker validator = new PriceAdjustmentTracker();

  public OrderEditorDialog() {
    buildLayout();
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    // The price editor is unregistered from the validator before the editor itself is disposed.
    validator.unregister(priceField);
    validator.release();
    priceField.dispose();
    dateField.dispose();
    quantityField.dispose();
    timeField.dispose();
    buttonPanel.removeCommandListener(getActionListener());
    contractField.dispose();
    super.dispose();
  }

  /**
   * Stacks four rows: a 3×2 grid with the fill/position and buy/sell radio pairs and the contract
   * field, a quantity row, a 3×2 grid of price, date and time, and the Ok/Cancel pane. Each radio
   * pair has its own ButtonGroup, so one button of each pair is selected at any time.
   */
  private void buildLayout() {
    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    ButtonGroup g = new ButtonGroup();
    fillButton = new JRadioButton(Messages.getMessage("Properties", "Fill"), true);
    fillButton.setActionCommand("Fill");
    fillButton.setFont(f);
    g.add(fillButton);
    positionButton = new JRadioButton(Messages.getMessage("OrderEntry", "Position"), false);
    positionButton.setActionCommand("Position");
    positionButton.setFont(f);
    g.add(positionButton);
    // A fresh group keeps buy/sell selection independent of fill/position selection.
    g = new ButtonGroup();
    buyButton = new JRadioButton(Messages.getMessage("OrderEntry", "Buy"), true);
    buyButton.setFont(f);
    buyButton.setActionCommand("Buy");
    g.add(buyButton);
    sellButton = new JRadioButton(Messages.getMessage("OrderEntry", "Sell"), false);
    sellButton.setFont(f);
    sellButton.setActionCommand("Sell");
    g.add(sellButton);
    contractField = new ContractField("contract");
    contractField.setFilter(new InstrumentRights());
    contractField.addActionListener(getActionListener());
    // The focus listener sends "contract" to onCommand, the same command the field's action
    // listener can deliver.
    contractField.addFocusListener(new ContractFocusListener2(this));
    quantityField = new OrderEditorPanel("quantity", 1, 0, Integer.MAX_VALUE, 1, null,
        OrderMode.PLACE_ORDER);
    quantityField.setFont(f);
    quantityField.setEditable(false);
    priceField = new PriceEditor("price");
    validator.register(priceField, "Price");
    priceField.setFont(f);
    dateField = new DateEditor("date");
    timeField = new TimeEditor("time");
    ComponentPanel contractPanel = new ComponentPanel();
    contractPanel.setLayout(new GridLayout(3, 2, 10, 10));
    contractPanel.add(fillButton);
    contractPanel.add(positionButton);
    contractPanel.add(buyButton);
    contractPanel.add(sellButton);
    JLabel l = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
    l.setFont(f);
    contractPanel.add(l);
    contractPanel.add(contractField);
    ComponentPanel qtyPanel = new ComponentPanel();
    qtyPanel.setLayout(new GridLayout(1, 2, 10, 10));
    l = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
    l.setFont(f);
    qtyPanel.add(l);
    qtyPanel.add(quantityField);
    int h = getFontMetrics(f).getHeight();
    if (h > quantityField.getPreferredHeight()) {
      quantityField.setFieldWidth(h);
    }

    ComponentPanel minMaxPanel = new ComponentPanel();
    minMaxPanel.setLayout(new GridLayout(3, 2, 10, 10));
    l = new JLabel(Messages.getMessage("OrderEntry", "Price"));
    l.setFont(f);
    minMaxPanel.add(l);
    minMaxPanel.add(priceField);
    l = new JLabel(Messages.getMessage("OrderEntry", "Date"));
    l.setFont(f);
    minMaxPanel.add(l);
    minMaxPanel.add(dateField);
    l = new JLabel(Messages.getMessage("OrderEntry", "Time"));
    l.setFont(f);
    minMaxPanel.add(l);
    minMaxPanel.add(timeField);
    contractPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
    qtyPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
    // The font line height h is reused as bottom padding for the price grid and the button pane,
    // so spacing scales with the font.
    minMaxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, h, 5));
    buttonPanel = new OkCancelPane(0);
    buttonPanel.addCommandListener(getActionListener());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, h, 10));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(contractPanel);
    add(qtyPanel);
    add(minMaxPanel);
    add(buttonPanel);
  }

  /**
   * Ok is accepted only when the contract field holds a contract, its type code is usable and the
   * validator commits the price; each failure leaves the dialog open, with a warning popup for the
   * first two, and a throwing type-code lookup only prints its trace. A contract that
   * ContractFactory can resolve is finished by a ContractLookupThread2, which sets confirmed and
   * closes; otherwise the dialog confirms and closes here.
   */
  @Override
  public void onCommand(String command) {
    if (command.equals("Ok")) {
      Contract c = contractField.getContract();
      if (c == null) {
        MessageWindow mw =
            new MessageWindow(Messages.getMessage("OrderEntry", "You didn't enter a contract"),
                MessageWindow.warningLevel);
        mw.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
            Messages.getMessage("General", "Warning"), true);
        return;
      } else {
        try {
          // type codes 0 and -128 mark a contract that cannot be used
          if (ContractFactory.getInstance().getTypeCode(c) == 0
              || ContractFactory.getInstance().getTypeCode(c) == -128) {
            MessageWindow mw =
                new MessageWindow(Messages.getMessage("OrderEntry", "Invalid Contract."),
                    MessageWindow.warningLevel);
            mw.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("OrderEntry", "Warning"), true);
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
      }
      // Price checks come after the contract checks, so a missing or unusable contract is reported
      // first.
      if (!validator.commitChanges()) {
        return;
      }
      if (ContractFactory.getInstance().canResolve(c)) {
        ContractLookupThread2 th = new ContractLookupThread2(this, "OrderEditorDialog Contract Thread", c);
        th.start();
      } else {
        confirmed = true;
        requestClose();
      }
    } else if (command.equals("Cancel")) {
      confirmed = false;
      requestClose();
    } else if (command.equals("contract")) {
      // Reading before refreshing keeps the user's other entries while the new contract updates
      // the price code and quantity handling.
      readFields();
      refreshFields();
    } else {
      super.onCommand(command);
    }
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public void loadFromPosition(OpenOrder op) {
    editorState = new EditorState(this, op);
    refreshFields();
  }

  public void loadFromFill(FilledOrder f) {
    editorState = new EditorState(this, f);
    refreshFields();
  }

  public void loadNew(MessageView src) {
    editorState = new EditorState(this, src);
    refreshFields();
  }

  /**
   * Pushes the state into the widgets. The quantity is at least 1, so a stored 0 shows as 1; for
   * an FxContract a quantity of 1 is replaced by OrderEntryUtilities.scaleUpQuantity(contract,
   * 1.0). A null contract gives the price editor a blank price code. Both date and time come from
   * editorState.timestamp, which therefore must not be null.
   */
  private void refreshFields() {
    if (editorState.isFill()) {
      fillButton.setSelected(true);
    } else {
      positionButton.setSelected(true);
    }
    if (editorState.side == Side.BUY) {
      buyButton.setSelected(true);
    } else {
      sellButton.setSelected(true);
    }
    quantityField.setOrder(editorState.contract);
    int qty = Math.max(1, editorState.orderQuantity);
    if (editorState.contract instanceof FxContract && qty == 1) {
      qty = OrderEntryUtilities.scaleUpQuantity(editorState.contract, 1.0);
    }
    quantityField.setRowHeight(qty);
    Contract c = editorState.contract;
    contractField.setContract(c);
    priceField.setPriceCode(c != null ? c.getPriceSymbol() : ' ');
    priceField.setValue(editorState.price);
    dateField.setMillis(editorState.timestamp.getMillis());
    timeField.setTimeMillis(editorState.timestamp.getMillis());
  }

  /**
   * Copies the widgets into the state: the one quantity fills orderQuantity, lastQuantity and
   * editedQuantity, the price fills price and lastPrice, and date plus time become timestamp, with
   * entryTimestamp a copy and minTimestamp ten minutes earlier, e.g. 12:10:00 gives 12:00:00. A
   * throwable goes to ErrorReporter, leaving fields assigned before it updated and the rest
   * unchanged.
   */
  private void readFields() {
    try {
      editorState.fill = fillButton.isSelected();
      editorState.side = (buyButton.isSelected() ? Side.BUY : Side.SELL);
      editorState.orderQuantity = quantityField.getRowHeight();
      editorState.lastQuantity = editorState.orderQuantity;
      editorState.editedQuantity = editorState.orderQuantity;
      editorState.contract = contractField.getContract();
      editorState.price = priceField.getValue();
      editorState.lastPrice = editorState.price;
      editorState.timestamp = new Timestamp2(editorState.contract);
      editorState.timestamp.setMillis(Timestamps.combineDateAndTime(dateField, timeField));
      editorState.entryTimestamp = new Timestamp2(editorState.timestamp);
      editorState.minTimestamp = new Timestamp2(editorState.contract);
      editorState.minTimestamp.setMillis(editorState.entryTimestamp.getMillis() - (10 * 60 * 1000));
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Reads the widgets first so the result reflects what the user left; returns null when fill is
   * selected, and buildFill does the reverse, so with unchanged radio buttons only one of the two
   * returns an object.
   */
  public PositionFromEditor buildPosition() {
    readFields();
    if (editorState.isPosition()) {
      return new PositionFromEditor(this, editorState);
    } else {
      return null;
    }
  }

  /**
   * Same pattern as buildPosition, returning a FillFromEditor only while fill is selected.
   */
  public FillFromEditor buildFill() {
    readFields();
    if (editorState.isFill()) {
      return new FillFromEditor(this, editorState);
    } else {
      return null;
    }
  }
}
