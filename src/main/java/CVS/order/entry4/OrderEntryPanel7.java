package CVS.order.entry4;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.IconLoader;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.Side;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderState;
import CVS.order.algo.IcebergOrder;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Entry panel for an iceberg order: contract, side, total, initial and incremental
 * quantities, and the price offset.
 */
class OrderEntryPanel7
  extends ContingencyEntryPanel
{
  private ContractField contractField;
  private TextComboBox sideCombo;
  PriceOffsetPanelSimple offsetEntry;
  private OrderEditorPanel totalQuantityEditor;
  private OrderEditorPanel initialQuantityEditor;
  private OrderEditorPanel incrementalQuantityEditor;
  private int multiplier;
  private final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  private int rowHeight;
  private int fieldWidth;
  private ComboChangeListener changeListener;


  /**
   * Row height is the font height plus 3, but at least 20; field width is nine 'W' widths, at
   * least 123, plus 10. For example, a 16 px font with a 12 px 'W' gives a row height of 20 (19
   * raised to 20) and a field width of 133 (108 raised to 123, plus 10).
   */
  public OrderEntryPanel7(IcebergOrder order, boolean workingOrder, SecurityBundle bundle, OrderState state)
  {
    FontMetrics metrics = FallbackFont.getMetrics(font);
    rowHeight = Math.max(metrics.getHeight() + 3, 20);
    fieldWidth = Math.max(metrics.stringWidth("W") * 9, 123) + 10;
    // getModel divides every quantity by this value with integer division, so it must never be
    // zero; setOffset replaces it.
    multiplier = 1;
    // Created before buildContent, which registers it on the side combo.
    changeListener = new ComboChangeListener(this);
    buildContent(order, workingOrder, bundle);
    // Runs after buildContent because the contract field only exists once the content is built.
    setPendingContract(contractField.getContract());
  }
  
  
  
  
  @Override
  public void destroy()
  {
    if (canClose())
      return;
    // Listeners are removed before the field is destroyed.
    contractField.removeActionListener(getValueHandler());
    contractField.removeFocusListener(getFocusListener());
    contractField.destroy();
    sideCombo.dispose();
    offsetEntry.destroy();
    totalQuantityEditor.destroy();
    initialQuantityEditor.destroy();
    incrementalQuantityEditor.destroy();
    super.destroy();
  }



  
  private void buildContent(IcebergOrder order, boolean workingOrder, SecurityBundle bundle)
  {
    contractField = new ContractField("contract");
    contractField.setFilter(new InstrumentRights());
    sideCombo = new TextComboBox("combo");
    sideCombo.setFont(font);
    sideCombo.applySize(fieldWidth, rowHeight);
    sideCombo.addItem(new EnumKey(Side.BUY));
    sideCombo.addItem(new EnumKey(Side.SELL));
    sideCombo.addComboListener(changeListener);
    offsetEntry = new PriceOffsetPanelSimple();
    offsetEntry.setScale(fieldWidth);
    offsetEntry.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));
    // This local shadows the field, so the field keeps its own value. It holds the scaled-up
    // quantity for one unit of the order's contract and is passed to each quantity editor.
    int multiplier = OrderEntryUtilities.scaleUpQuantity(order.getContract(), 1.0);
    totalQuantityEditor = new OrderEditorPanel("editor", multiplier, 1, Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
    totalQuantityEditor.setFont(font);
    totalQuantityEditor.setFieldWidth(rowHeight);
    totalQuantityEditor.setWidth2(fieldWidth);
    totalQuantityEditor.setEditable(false);
    initialQuantityEditor = new OrderEditorPanel("editor", multiplier, 1, Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
    initialQuantityEditor.setFont(font);
    initialQuantityEditor.setFieldWidth(rowHeight);
    initialQuantityEditor.setWidth2(fieldWidth);
    initialQuantityEditor.setEditable(false);
    incrementalQuantityEditor = new OrderEditorPanel("editor", multiplier, 1, Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
    incrementalQuantityEditor.setFont(font);
    incrementalQuantityEditor.setFieldWidth(rowHeight);
    incrementalQuantityEditor.setWidth2(fieldWidth);
    incrementalQuantityEditor.setEditable(false);
    // The contract is set before the value and focus listeners are attached, so this first
    // assignment reaches neither handler.
    contractField.setContract(order.getContract());
    contractField.addActionListener(getValueHandler());
    contractField.addFocusListener(getFocusListener());
    contractField.setFixedSize(fieldWidth * 2, rowHeight);
    contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
    propagateSubscription(contractField);
    // A working order keeps its side; a new order starts as a buy.
    sideCombo.setSelectedItem(new EnumKey(workingOrder ? order.getBuySell() : Side.BUY));
    double price = getLastPrice(order.getContract());
    offsetEntry.setInstrument(order.getContract());
    EnumKey buySellKey = (EnumKey)sideCombo.getSelectedItem();
    // Buy passes -1 and sell passes +1 to the offset panel.
    offsetEntry.setDirection(sideSign((Side)buySellKey.getValue()));
    offsetEntry.setBasePrice(price);
    // A working order restores its price, quantities and price mode. A new order applies a 2-tick
    // offset to the last price and caps the initial and incremental quantities at 2. For example,
    // a default quantity of 10 gives 10 / 2 / 2, and a quantity of 1 gives 1 / 1 / 1.
    if (workingOrder)
    {
      offsetEntry.setPrice(order.getPrice());
      offsetEntry.updateOffset();
      totalQuantityEditor.setRowHeight(order.getTotalQuantity());
      initialQuantityEditor.setRowHeight(order.getInitialQuantity());
      incrementalQuantityEditor.setRowHeight(order.getIncrementQuantity());
      offsetEntry.setMode(TriggerMode.PRICE);
    }
    else
    {
      offsetEntry.setOffsetTicks(2);
      offsetEntry.applyOffset();
      int quantity = OrderEntrySettings.getInstance().getQuantityForOrder(bundle);
      totalQuantityEditor.setRowHeight(quantity);
      initialQuantityEditor.setRowHeight(Math.min(quantity, 2));
      incrementalQuantityEditor.setRowHeight(Math.min(quantity, 2));
    }
    // Axis 1 is BoxLayout.Y_AXIS, so the rows stack vertically.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    // Working orders hide the contract, side and initial quantity rows, but those fields still
    // feed getModel.
    if (!workingOrder)
    {
      add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), contractField));
      add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"), sideCombo));
    }
    add(createLabeledRow(Messages.getMessage("OrderEntry", "id_total_quantity"), totalQuantityEditor));
    if (!workingOrder)
      add(createLabeledRow(Messages.getMessage("OrderEntry", "id_initial_quantity"), initialQuantityEditor));
    add(createLabeledRow(Messages.getMessage("OrderEntry", "id_incremental_quantity"), incrementalQuantityEditor));
    add(offsetEntry);
  }



  @Override
  public IcebergOrder getModel()
  {
    // Each quantity is divided by the current multiplier with integer division, so remainders are
    // dropped: 25 with a multiplier of 10 becomes 2.
    IcebergOrder order = new IcebergOrder();
    order.setBuySell((Side)((EnumKey)sideCombo.getSelectedItem()).getValue());
    order.setContract(contractField.getContract());
    order.setPrice(offsetEntry.getPrice());
    order.setTotalQuantity(totalQuantityEditor.getRowHeight() / multiplier);
    order.setInitialQuantity(initialQuantityEditor.getRowHeight() / multiplier);
    order.setIncrementQuantity(incrementalQuantityEditor.getRowHeight() / multiplier);
    return order;
  }



  @Override
  protected XmlNode buildSettings(String nodeName)
  {
    // Only the side, offset ticks and price mode are saved; the contract and quantities are not.
    XmlNode node = new XmlNode(nodeName);
    EnumKey side = (EnumKey)sideCombo.getSelectedItem();
    node.setAttribute("buySell", OeDefaults.BuySellCodec.toCode((Side)side.getValue()));
    node.setAttribute("offset", String.valueOf(offsetEntry.getOffsetTicks()));
    node.setAttribute("mode", offsetEntry.getMode() == TriggerMode.PRICE ? "price" : "offset");
    return node;
  }



  @Override
  protected void applySettings(XmlNode node)
  {
    Side side = OeDefaults.BuySellCodec.fromCode(node.getAttribute("buySell"));
    sideCombo.setSelectedItem(new EnumKey(side));
    // Any mode other than "price" becomes OFFSET. The mode is set before the ticks, and
    // applyOffset then recomputes the price. A non-numeric offset throws NumberFormatException.
    offsetEntry.setMode(node.getAttribute("mode").equals("price") ? TriggerMode.PRICE : TriggerMode.OFFSET);
    offsetEntry.setOffsetTicks(Integer.parseInt(node.getAttribute("offset")));
    offsetEntry.applyOffset();
  }



  @Override
  public boolean validateEntry()
  {
    String title = Messages.getMessage("OrderEntry", "Error");
    Contract contract = contractField.getContract();
    // The field is rewritten only when resolution returns a different object.
    Contract newContract = resolveContract(contract);
    if (contract != newContract)
      contractField.setContract(newContract);
    if (!checkContract(newContract))
      return false;
    if (newContract == null)
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
      new MessageWindow(buffer.toString(), true, MessageWindow.errorLevel).show(this, title, true);
      return false;
    }
    if (Double.isNaN(offsetEntry.getPrice()))
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append(Messages.getMessage("OrderEntry", "id_price_missing"));
      new MessageWindow(buffer.toString(), true, MessageWindow.errorLevel).show(this, title, true);
      return false;
    }
    int i = 0;
    double desired = offsetEntry.getPrice();
    double reference = offsetEntry.getBasePrice();
    EnumKey buySellKey = (EnumKey)sideCombo.getSelectedItem();
    boolean buy = buySellKey.getValue() == Side.BUY;
    // A buy above the base price, or a sell below it, would fill at once. The operator must
    // confirm this, and declining rejects the entry.
    boolean crossesMarket = buy ? (comparePrices(desired, reference) > 0) : (comparePrices(desired, reference) < 0);
    HashMap tags = new HashMap(1);
    // Fills the separator placeholder in the localized warning with a line break.
    tags.put("separator", "\n");
    StringBuffer buffer;
    if (crossesMarket)
    {
      buffer = new StringBuffer();
      buffer.append(Messages.getMessage("OrderEntry", "id_immediately_filled", tags));
      ConfirmationDialog dialog = new ConfirmationDialog(buffer.toString(), "Yes", "No", null, IconLoader.loadIcon("Close Modern Large"));
      dialog.show(this, Messages.getMessage("General", "Warning"), true);
      return dialog.wasConfirmed();
    }
    return true;
  }



  /**
   * NaN sorts below every number, and two NaNs compare equal. The contract's own comparison is
   * used when possible; if it is unavailable or throws (including when there is no contract),
   * plain Double.compare is used.
   */
  private int comparePrices(double first, double second)
  {
    if (Double.isNaN(first) && Double.isNaN(second))
      return 0;
    else if (Double.isNaN(first))
      return -1;
    else if (Double.isNaN(second))
      return 1;
    else
      try
      {
        return contractField.getContract().compareValues(first, second);
      }
      catch (Throwable t)
      {
        return Double.compare(first, second);
      }
  }



  private int sideSign(Side side)
  {
    return side == Side.BUY ? -1 : 1;
  }



  /**
   * Called by ComboChangeListener when the side changes.
   */
  void updateDirection()
  {
    // The combo is filled before the offset panel exists.
    if (offsetEntry == null)
      return;
    EnumKey buySellKey = (EnumKey)sideCombo.getSelectedItem();
    offsetEntry.setDirection(sideSign((Side)buySellKey.getValue()));
    // Re-syncs price and offset for the new side, as a price update does in either mode.
    offsetEntry.setBasePrice(offsetEntry.getBasePrice());
  }



  /**
   * A new contract is pushed to the pending contract, the offset panel and all three quantity
   * editors. Rate contracts get twice the row height.
   */
  @Override
  protected void onTextChanged(String component)
  {
    if (component.equals("contract"))
    {
      Contract contract = contractField.getContract();
      setPendingContract(contract);
      offsetEntry.setInstrument(contract);
      int rate = rowHeight;
      if (ContractFactory.getInstance().isRate(contract))
        rate = 2 * rowHeight;
      totalQuantityEditor.setOrder(contract);
      totalQuantityEditor.setHeight2(rate);
      initialQuantityEditor.setOrder(contract);
      initialQuantityEditor.setHeight2(rate);
      incrementalQuantityEditor.setOrder(contract);
      incrementalQuantityEditor.setHeight2(rate);
    }
    else
    {
      super.onTextChanged(component);
    }
  }



  /**
   * Keeps the pending contract and the offset instrument in step with the field whenever focus
   * leaves it.
   */
  @Override
  protected void onFocusLost(FocusEvent event)
  {
    setPendingContract(contractField.getContract());
    offsetEntry.setInstrument(contractField.getContract());
  }



  @Override
  protected void onPriceUpdated(double price)
  {
    super.onPriceUpdated(price);
    // validateEntry's market-crossing check compares against this base price.
    offsetEntry.setBasePrice(price);
  }



  @Override
  public void setOffset(int multiplier)
  {
    // Stored first because getModel divides by it. The three editors are then reset to the
    // quantity scaled up for this many units.
    this.multiplier = multiplier;
    int rowHeight = OrderEntryUtilities.scaleUpQuantity(contractField.getContract(), (double)multiplier);
    initialQuantityEditor.setIndent(multiplier);
    initialQuantityEditor.setPadding(multiplier, Integer.MAX_VALUE);
    initialQuantityEditor.setRowHeight(rowHeight);
    incrementalQuantityEditor.setIndent(multiplier);
    incrementalQuantityEditor.setPadding(multiplier, Integer.MAX_VALUE);
    incrementalQuantityEditor.setRowHeight(rowHeight);
    totalQuantityEditor.setIndent(multiplier);
    totalQuantityEditor.setPadding(multiplier, Integer.MAX_VALUE);
    totalQuantityEditor.setRowHeight(rowHeight);
  }
}
