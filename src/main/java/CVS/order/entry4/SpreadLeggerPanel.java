package CVS.order.entry4;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.Security;
import CVS.order.FeedSource;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.accounts.combo.EnumKey;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.QuantityScaling;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.WeightedLeg;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.order.cxlr.AccountPreviewPane;
import CVS.contingency.ContingencyException;
import CVS.contingency.EvaluationContext;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.PriceEvaluator;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Entry panel for a spread legger order with up to MAX_LEGS leg rows. It also serves as the
 * EvaluationContext of its own PriceEvaluator, supplying each leg's quote and bid/ask/last choice.
 */
public class SpreadLeggerPanel extends ContingencyEntryPanel implements StringActionListener, EvaluationContext {
  private static final int MAX_LEGS = 12;
  EditorField contractInput;
  BevelButton generateButton;
  PriceOffsetPanel activationPanel;
  private CVSCheckBox icebergCheck;
  private CVSCheckBox synchCheck;
  private JLabel buySellHeader;
  private JLabel contractHeader;
  private JLabel accountHeader;
  private JLabel quantityHeader;
  private JLabel incrementalHeader;
  private JLabel minimumHeader;
  private JLabel orderTypeHeader;
  private JLabel offsetHeader;
  private JLabel marketPriceHeader;
  private JLabel spreadLeggerHeader;
  private TextComboBox[] buySellCombos;
  private JLabel[] contractLabels;
  private Contract[] legContracts;
  private AccountPreviewPane[] accountCombos;
  private OrderEditorPanel[] quantityFields;
  private OrderEditorPanel[] incrementalFields;
  private JLabel[] sizeWarningLabels;
  private IntegerEditor[] minimumFields;
  private TextComboBox[] orderTypeCombos;
  private SideOffsetPanel[] offsetFields;
  private TextComboBox[] bidAskCombos;
  private ComponentPanel[] legRows;
  private TransparentPanel[] bidAskRows;
  private TransparentPanel[] quantityRows;
  private ComponentPanel headerPanel;
  private ComponentPanel quantityHeaderPanel;
  private ComponentPanel accountHeaderPanel;
  private ComponentPanel legsPanel;
  private TransparentPanel bidAskPanel;
  private TransparentPanel incrementalPanel;
  String lastContractText;
  Contract selectedContract;

  /** Parent holding account, user, etc. information. */
  private SecurityBundle context;
  private boolean readOnly;

  private SpreadLeggerDescriptor orderData;
  private PriceEvaluator priceProvider;
  private int lotSize = 1;

  private OrderState marketState;

  private FontMetrics metrics;
  private int labelWidth;
  private final Font font;
  private int rowHeight;
  private int columnWidth;

  private SpecialInstructionsField specialInstructions;
  private TempSpreadLeggerOrder accountComboModel;

  private boolean allowSpecialInstructions = false;

  private LegSideListener buySellListener;
  private StopTypeChangeListener orderTypeListener;
  private ChangeRefreshListener bidAskListener;
  private CheckboxListener synchListener;
  private OrderEventListener activationListener;
  private ResizeListener resizeListener;
  String contractError;

  public SpreadLeggerPanel(SpreadLeggerDescriptor orderData, boolean readOnly,
      SecurityBundle context, OrderState marketState) {
    super();
    this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics fontMetrics = FallbackFont.getMetrics(font);
    // Row height is font height plus 5, at least 20: a 16 px font gives 21 and a 12 px font gives
    // 20.
    this.rowHeight = Math.max(fontMetrics.getHeight() + 5, 20);
    // Column width is nine 'W' widths, at least 123, plus 10: with 'W' at 11 px this is 123 + 10 =
    // 133, and at 15 px it is 135 + 10 = 145.
    this.columnWidth = Math.max(fontMetrics.stringWidth("W") * 9, 123) + 10;
    this.readOnly = readOnly;
    this.context = context;
    this.orderData = orderData;
    this.marketState = marketState;
    TradingMode ticket = OrderEntryController.getInstance().getTradingMode();
    // Must exist before loadOrder, which adds each leg's account to it.
    this.accountComboModel = new TempSpreadLeggerOrder(this, ticket);
    this.resizeListener = new ResizeListener(this);
    this.addComponentListener(resizeListener);
    // loadOrder fills the per-leg arrays allocated in initComponents and registers the listeners
    // created there, so initComponents must already have run. The enable updates and refresh below
    // read those rows.
    this.loadOrder(orderData, readOnly, context, marketState);
    updateOffsetEnabled();
    updateIncrementalEnabled();
    this.refresh();
    updateQuoteSubscription();
    updateEnabled();

    if (readOnly) {
      setPendingContract(this.selectedContract);
      String specialInstructionsVal =
              (String) orderData.getField(OrderParameter.SPECIAL_INSTRUCTIONS);
      // A missing value shows as an empty field.
      if (specialInstructionsVal != null) {
        this.specialInstructions.setText(specialInstructionsVal);
      } else {
        this.specialInstructions.setText("");
      }
    } else {
      // Only editable panels register GenerateOnAncestorListener.
      this.addAncestorListener(new GenerateOnAncestorListener(this));
    }
  }

  @Override
  public void bindOrder(OrderContingency order) {
    super.bindOrder(order);
    updateSpecialInstructionsEnabled();
  }

  /**
   * Enables the special instructions field only while at least one linked order
   * is still unplaced and an account allows updating them.
   */
  private void updateSpecialInstructionsEnabled() {
    try {
      OrderContingency model = getBoundOrder();
      // With no bound order, the field's state is left as it is.
      if (model != null) {
        ObjectListView legs = model.getLinkedOrders();
        boolean hasUnplacedLegs = false;
        for (int i = 0; i < legs.size(); i++) {
          CVSOrder nextLeg = (CVSOrder) legs.get(i);
          if (nextLeg.getState() == OrderStatus.UNPLACED) {
            hasUnplacedLegs = true;
            break;
          }
        }
        // Needs both an unplaced linked order and an account that allows updating special
        // instructions.
        this.specialInstructions.setEnabled(hasUnplacedLegs && this.allowSpecialInstructions);
        return;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "enable SI for unplaced orders");
    }
  }

  @Override
  public void destroy() {
    // Ignore repeated close calls.
    if (isClosed())
      return;
    // Nulling the listener prevents a second removal.
    if (resizeListener != null) {
      removeComponentListener(resizeListener);
      resizeListener = null;
    }

    contractInput.removeEnterListener(getValueHandler());
    contractInput.removeKeyListener(getKeyListener());
    contractInput.dispose();
    activationPanel.onClose();

    icebergCheck.removeCheckListener(synchListener);
    icebergCheck.dispose();
    synchCheck.removeCheckListener(synchListener);
    synchCheck.dispose();
    specialInstructions.onClose();

    // Every row was built in loadOrder, so all MAX_LEGS rows are released, hidden ones included.
    for (int i = 0; i < MAX_LEGS; i++) {
      buySellCombos[i].dispose();

      accountCombos[i].removeListener(this);
      accountCombos[i].onClose();

      quantityFields[i].onClose();
      incrementalFields[i].onClose();
      orderTypeCombos[i].dispose();
      offsetFields[i].onClose();

      bidAskCombos[i].dispose();
      legRows[i].onClose();
      bidAskRows[i].onClose();
      quantityRows[i].onClose();
    }

    // The evaluator is released before the base class closes.
    priceProvider.release();
    super.destroy();
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    bidAskListener = new ChangeRefreshListener(this);
    buySellListener = new LegSideListener(this);
    orderTypeListener = new StopTypeChangeListener(this);
    synchListener = new CheckboxListener(this);
    activationListener = new OrderEventListener(this);

    // All per-leg arrays are sized MAX_LEGS, with index 0 holding the first leg.
    contractLabels = new JLabel[MAX_LEGS];

    buySellCombos = new TextComboBox[MAX_LEGS];
    legContracts = new Contract[MAX_LEGS];
    accountCombos = new AccountPreviewPane[MAX_LEGS];
    quantityFields = new OrderEditorPanel[MAX_LEGS];
    incrementalFields = new OrderEditorPanel[MAX_LEGS];
    minimumFields = new IntegerEditor[MAX_LEGS];
    sizeWarningLabels = new JLabel[MAX_LEGS];

    orderTypeCombos = new TextComboBox[MAX_LEGS];
    offsetFields = new SideOffsetPanel[MAX_LEGS];
    bidAskCombos = new TextComboBox[MAX_LEGS];
    legRows = new ComponentPanel[MAX_LEGS];

    bidAskRows = new TransparentPanel[MAX_LEGS];
    quantityRows = new TransparentPanel[MAX_LEGS];

    String incremental_quantity = Messages.getMessage("OrderEntry", "id_incremental_quantity");
    String iceberg = Messages.getMessage("OrderEntry", "id_iceberg");
    String synch = Messages.getMessage("OrderEntry", "id_synch_legs_computation_price_with_side");

    legsPanel = new TransparentPanel();
    bidAskPanel = new TransparentPanel();
    incrementalPanel = new TransparentPanel();

    contractInput = new EditorField("contract");
    generateButton = new BevelButton("generate");
    icebergCheck = new CVSCheckBox("icebergCheck", iceberg + " (" + incremental_quantity + ")");
    synchCheck = new CVSCheckBox("synchCheck", synch);

    // Evaluates prices against this panel as its EvaluationContext.
    priceProvider = new PriceEvaluator(this);

    activationPanel = new PriceOffsetPanel();
    activationPanel.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

    specialInstructions = new SpecialInstructionsField();

  }

  private void loadOrder(SpreadLeggerDescriptor order, boolean readOnly, SecurityBundle context,
      OrderState marketState) {

    final Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    metrics = FallbackFont.getMetrics(font);
    int center = SwingConstants.CENTER;
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);

    OrderEntryAPI oe = OrderEntryAPI.getInstance();

    for (int i = 0; i < MAX_LEGS; i++) {
      // Order parameters number legs from 1, while the arrays start at 0.
      final int rowIndex = i + 1;

      // Buy/Sell
      String buySellValue = Messages.getMessage("OrderEntry", "Buy/Sell");
      int buySellWidth = Math.max(this.columnWidth, metrics.stringWidth(buySellValue) + 20);
      OrderParameter buySellIndex = OrderParameter.withIndex(OrderParameter.BUY_SELL, rowIndex);
      TextComboBox editorField = new TextComboBox("buySell" + i);
      editorField.addItem(new EnumKey(Side.BUY));
      editorField.addItem(new EnumKey(Side.SELL));
      editorField.setSelectedItem(new EnumKey((Side) order.getField(buySellIndex)));
      editorField.addComboListener(buySellListener);
      if (readOnly) {
        // In read-only mode a side stays editable only while its parameter is not marked in the
        // market state.
        editorField.setEnabled(!marketState.isMarked(buySellIndex));
      }
      buySellCombos[i] = editorField;

      // Contract
      OrderParameter contractIndex = OrderParameter.withIndex(OrderParameter.CONTRACT, rowIndex);
      legContracts[i] = order.getField(contractIndex) != null ? (Contract) order.getField(contractIndex) : null;

      // Accounts
      OrderParameter accountIndex = OrderParameter.withIndex(OrderParameter.ACCOUNT, rowIndex);

      AccountPreviewPane accountCombo = new AccountPreviewPane("account",
          (MessageView) order.getField(accountIndex), 0,
          AccountType.REGULAR);

      int comboWidth = accountCombo.getPreferredSize().width + 20;
      accountCombo.setComboWidth(comboWidth);
      accountCombo.setEnabled(!readOnly);
      accountCombos[i] = accountCombo;
      accountCombos[i].addListener(this);
      AccountDescription accountId = accountCombos[i].getSelectedAccount();
      if (accountId != null) {
        accountComboModel.addAccount(accountId);
        AdapterFeatures f2 = oe.getAccountRecord(accountId);
        if (f2 != null && f2.getBoolean(AdapterFeatures.allowUpdateOnSpecialInstructionsFlag)) {
          allowSpecialInstructions = true;
        }
      }

      // Quantity
      Contract leg = legContracts[i];
      int qtyHeight = this.rowHeight;
      // Rate contracts take a double-height quantity field when quantity scaling is on.
      if (ContractFactory.getInstance().isRate(leg)
          && QuantityScaling.getInstance().isEnabled()) {
        qtyHeight = 2 * this.rowHeight;
      }

      int defaultQuantity = OrderEntryUtilities.scaleUpQuantity(leg, 1.0);

      OrderParameter qtyIndex = OrderParameter.withIndex(OrderParameter.QUANTITY, rowIndex);
      // A stored quantity of 0, or a value that is not an Integer, keeps the default of one scaled
      // unit.
      if (order.getField(qtyIndex) instanceof Integer) {
        int quantity = ((Integer) order.getField(qtyIndex)).intValue();
        if (quantity != 0)
          defaultQuantity = quantity;
      }

      OrderEditorPanel o = new OrderEditorPanel("quantity",
          defaultQuantity, 1, Integer.MAX_VALUE, 1, leg, OrderMode.PLACE_ORDER);
      o.setFont(font);
      o.setFieldSize(this.columnWidth, qtyHeight);
      // Quantity fields are not editable.
      o.setEditable(false);
      quantityFields[i] = o;

      // Incremental quantity
      int pad = (font.getSize() >= 15 ? 20 : 0);

      int defaultIncrementQuantity = OrderEntryUtilities.scaleUpQuantity(leg, 1.0);
      OrderParameter incrementQtyIndex =
              OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, rowIndex);

      if (order.getField(incrementQtyIndex) instanceof Integer) {
        final int incrementQty = ((Integer) order.getField(incrementQtyIndex)).intValue();
        if (incrementQty != 0)
          defaultIncrementQuantity = incrementQty;
      }

      OrderEditorPanel incremental = new OrderEditorPanel("incremental quantity",
          defaultIncrementQuantity, 1, Integer.MAX_VALUE, 1, leg, OrderMode.PLACE_ORDER);
      incremental.setFont(font);
      incremental.setFieldSize(this.columnWidth + pad, qtyHeight);
      incremental.setEditable(false);
      incrementalFields[i] = incremental;

      // Minimum quantity
      OrderParameter minQtyIndex =
              OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, rowIndex);
      // Unlike quantity, the minimum quantity has no default and must be stored as an Integer.
      IntegerEditor minField = new IntegerEditor("minimum quantity",
          ((Integer) order.getField(minQtyIndex)).intValue(), 0,
          Integer.MAX_VALUE);
      minField.setFont(font);
      minField.setFieldSize(this.columnWidth, this.rowHeight);
      minimumFields[i] = minField;

      // Spread legger label
      int labelPad = (font.getSize() >= 15 ? metrics.stringWidth("W") * 4 : 0);
      Dimension padding = new Dimension(this.columnWidth + labelPad, this.rowHeight);
      JLabel spreadLeggerLabel = new JLabel("", center);
      sizeWarningLabels[i] = spreadLeggerLabel;
      spreadLeggerLabel.setFont(boldFont);
      spreadLeggerLabel.setPreferredSize(padding);

      // Order type
      OrderParameter typeIndex = OrderParameter.withIndex(OrderParameter.ORDER_TYPE, rowIndex);
      TextComboBox orderType = new TextComboBox("orderType");
      orderType.addItem(new EnumKey(OrderType.MKT));
      orderType.addItem(new EnumKey(OrderType.LIMIT));
      orderType.setSelectedItem(new EnumKey((OrderType) order.getField(typeIndex)));
      orderType.addComboListener(orderTypeListener);
      orderType.applySize(columnWidth, this.rowHeight);
      orderTypeCombos[i] = orderType;

      // Offset
      PriceSide side = ((Side) order.getField(buySellIndex)) == Side.SELL ? PriceSide.BID_PRICE
          : PriceSide.ASK_PRICE;
      OrderParameter offsetIndex = OrderParameter.withIndex(OrderParameter.OFFSET, rowIndex);
      SideOffsetPanel offset =
              new SideOffsetPanel("offset", side, (Integer) order.getField(offsetIndex));
      offset.setFont(font);
      offset.setFieldSize(this.columnWidth, this.rowHeight);
      offsetFields[i] = offset;

      // Bid/Ask/Last
      int mktPad = (font.getSize() > 16 ? metrics.stringWidth("W") * 2 : 0);
      OrderParameter bidAskLastIndex =
              OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, rowIndex);
      TextComboBox bidAskLast = new TextComboBox("bidAskLast");
      bidAskLast.addItem("Ask");
      bidAskLast.addItem("Bid");
      bidAskLast.addItem("Last");
      String typeCode = (String) order.getField(bidAskLastIndex);
      bidAskLast.setSelectedItem(fromCode(typeCode));
      bidAskLast.addComboListener(bidAskListener);
      bidAskCombos[i] = bidAskLast;

      // Leg panel
      ComponentPanel legPanel = new TransparentPanel();
      legPanel.setBorder(emptyBorder);

      padding = new Dimension(this.columnWidth, this.rowHeight);
      JLabel contractLabel = new JLabel("", center);
      contractLabels[i] = contractLabel;
      contractLabel.setFont(boldFont);
      contractLabel.setPreferredSize(padding);

      legPanel.setLayout(new BoxLayout(legPanel, BoxLayout.X_AXIS));
      legPanel.add(buySellCombos[i]);
      buySellCombos[i].setAlignmentY(BOTTOM_ALIGNMENT);
      legPanel.add(Box.createHorizontalStrut(5));
      legPanel.add(contractLabel);
      contractLabel.setAlignmentY(BOTTOM_ALIGNMENT);
      legPanel.add(Box.createHorizontalStrut(5));
      legPanel.add(accountCombo);
      accountCombo.setAlignmentY(BOTTOM_ALIGNMENT);

      legPanel.add(Box.createHorizontalStrut(5));
      legPanel.add(o);
      o.setAlignmentY(BOTTOM_ALIGNMENT);
      legPanel.add(incremental);
      incremental.setAlignmentY(BOTTOM_ALIGNMENT);
      legPanel.add(orderType);
      orderType.setAlignmentY(BOTTOM_ALIGNMENT);
      legPanel.add(Box.createHorizontalStrut(5));
      legPanel.add(offset);
      offset.setAlignmentY(BOTTOM_ALIGNMENT);
      legRows[i] = legPanel;

      // Bid/Ask panel
      TransparentPanel bidAskPanel = new TransparentPanel();
      bidAskPanel.setLayout(new BoxLayout(bidAskPanel, BoxLayout.X_AXIS));
      bidAskPanel.setBorder(emptyBorder);
      bidAskPanel.add(bidAskLast);
      bidAskLast.setAlignmentY(BOTTOM_ALIGNMENT);
      bidAskPanel.add(Box.createHorizontalGlue());
      bidAskRows[i] = bidAskPanel;

      // Quantity panel
      TransparentPanel quantityPanel = new TransparentPanel();
      quantityPanel.setLayout(new BoxLayout(quantityPanel, BoxLayout.X_AXIS));
      quantityPanel.setBorder(emptyBorder);
      quantityPanel.add(spreadLeggerLabel);
      spreadLeggerLabel.setAlignmentY(BOTTOM_ALIGNMENT);
      quantityPanel.add(minField);
      minField.setAlignmentY(BOTTOM_ALIGNMENT);
      quantityPanel.add(Box.createHorizontalGlue());
      quantityRows[i] = quantityPanel;
    }

    specialInstructions.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
    specialInstructions.updateAccount(accountComboModel);

    String quantityStr = Messages.getMessage("OrderEntry", "Quantity");
    String incrementalStr = Messages.getMessage("OrderEntry", "id_incremental");
    String minimumStr = Messages.getMessage("OrderEntry", "id_minimum");
    Font headerFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

    buySellHeader = new MultiLineLabel(center, Messages.getMessage("OrderEntry", "Buy/Sell"));
    buySellHeader.setFont(headerFont);
    // Headers take their size from the row 0 components so header and row columns line up. Row 0
    // always exists.
    buySellHeader.setPreferredSize(buySellCombos[0].getPreferredSize());

    contractHeader = new MultiLineLabel(center, Messages.getMessage("OrderEntry", "Contract"));
    contractHeader.setFont(headerFont);
    contractHeader.setPreferredSize(contractLabels[0].getPreferredSize());

    accountHeader = new MultiLineLabel(center, Messages.getMessage("OrderEntry", "Account"));
    accountHeader.setFont(headerFont);
    accountHeader.setPreferredSize(accountCombos[0].getPreferredSize());

    quantityHeader = new MultiLineLabel(center, quantityStr);
    quantityHeader.setFont(headerFont);
    quantityHeader.setPreferredSize(quantityFields[0].getPreferredSize());

    incrementalHeader = new MultiLineLabel(center, incrementalStr, quantityStr);
    incrementalHeader.setFont(headerFont);
    Dimension padding =
            new Dimension(incrementalFields[0].getPreferredSize().width,
                    incrementalHeader.getPreferredSize().height);
    incrementalHeader.setPreferredSize(padding);

    minimumHeader = new MultiLineLabel(center, minimumStr, quantityStr);
    minimumHeader.setFont(headerFont);
    padding =
            new Dimension(minimumFields[0].getPreferredSize().width, minimumHeader
                    .getPreferredSize().height);
    minimumHeader.setPreferredSize(padding);

    spreadLeggerHeader =
            new MultiLineLabel(center, Messages.getMessage("OrderEntry", "id_spread_legger_activate"));
    spreadLeggerHeader.setFont(headerFont);
    spreadLeggerHeader.setPreferredSize(sizeWarningLabels[0].getPreferredSize());

    orderTypeHeader =
            new MultiLineLabel(center, Messages.getMessage("OrderEntry", "Order Type"));
    orderTypeHeader.setFont(headerFont);
    orderTypeHeader.setPreferredSize(orderTypeCombos[0].getPreferredSize());

    offsetHeader =
            new MultiLineLabel(center, Messages.getMessage("OrderEntry", "Offset"));
    offsetHeader.setFont(headerFont);
    offsetHeader.setPreferredSize(offsetFields[0].getPreferredSize());

    String market = Messages.getMessage("OrderEntry", "id_spread_legger_market_price");
    String compute = Messages.getMessage("OrderEntry", "id_compute_with");
    marketPriceHeader = new MultiLineLabel(center, market, compute);
    marketPriceHeader.setFont(headerFont);
    padding =
            new Dimension(Math.max(bidAskCombos[0].getPreferredSize().width,
                    marketPriceHeader.getPreferredSize().width), marketPriceHeader
                    .getPreferredSize().height);
    marketPriceHeader.setPreferredSize(padding);

    generateButton.setText(Messages.getMessage("OrderEntry", "id_generate_spread_legger"));
    generateButton.setFixedHeight(rowHeight + 1);
    generateButton.sizeToContent();
    generateButton.addListener(getValueHandler());

    activationPanel.setPriceLabel(Messages.getMessage("OrderEntry", "id_activation_price"));
    activationPanel.setOffsetLabel(Messages.getMessage("OrderEntry", "id_activation_offset"));
    activationPanel.setEditorListener(activationListener);
    icebergCheck.addCheckListener(synchListener);
    synchCheck.addCheckListener(synchListener);

    selectedContract = order.getContract();
    lastContractText = selectedContract == null ? "" : selectedContract.getName();
    contractInput.setText(lastContractText);
    contractInput.addEnterListener(getValueHandler());
    contractInput.addKeyListener(getKeyListener());

    double priceState = getLastPrice(order.getContract());
    activationPanel.setInstrument(order.getContract());
    EnumKey buySell = (EnumKey) buySellCombos[0].getSelectedItem();
    // The activation direction follows the first leg's side.
    int direction = sideSign(buySell == null ? null : (Side) buySell.getValue());

    activationPanel.setDirection(direction);
    activationPanel.setBasePrice(priceState);
    // ACTIVATION_TRIGGER must hold a Double and ICEBERG_FLAG a Boolean.
    activationPanel.setPrice(((Double) order.getField(OrderParameter.ACTIVATION_TRIGGER))
        .doubleValue());
    activationPanel.updateOffset();
    activationPanel.setMode(TriggerMode.PRICE);

    icebergCheck.setSelected(((Boolean) order.getField(OrderParameter.ICEBERG_FLAG)).booleanValue());
    // Leg sync always starts selected. Neither the descriptor nor applySettings changes it.
    synchCheck.setSelected(true);

    this.setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    int row = 0;

    // Read-only panels omit the formula row, so the control row becomes row 0.
    if (!readOnly) {
      final Dimension minHeight = new Dimension(Integer.MIN_VALUE, rowHeight);
      final Dimension maxHeight = new Dimension(Integer.MAX_VALUE, rowHeight);

      EditorField contractField = contractInput;
      contractField.setFont(font);
      contractField.setMinimumSize(minHeight);
      contractField.setMaximumSize(maxHeight);

      String formulaLabel = Messages.getMessage("OrderEntry", "id_formula");
      JLabel label = new JLabel(formulaLabel);
      label.setFont(font);

      int midBorder = metrics.stringWidth("W") * 3;
      ComponentPanel inputPanel = new ComponentPanel();
      inputPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
      inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));
      inputPanel.add(Box.createHorizontalStrut(3));
      inputPanel.add(label);
      inputPanel.add(Box.createHorizontalStrut(midBorder));
      inputPanel.add(contractInput);
      inputPanel.add(Box.createHorizontalStrut(3));
      inputPanel.add(generateButton);
      inputPanel.add(Box.createHorizontalStrut(3));

      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = row;
      gridBagConstraints.insets = new Insets(0, 5, 5, 10);
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1d;
      this.add(inputPanel, gridBagConstraints);
      ++row;
    }

    TransparentPanel controldPanel = new TransparentPanel();
    controldPanel.setLayout(new BorderLayout());
    controldPanel.add(activationPanel, BorderLayout.WEST);
    controldPanel.add(buildCheckPanel(icebergCheck, synchCheck), BorderLayout.EAST);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = row;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = new Insets(0, 5, 10, 10);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    ++row;
    this.add(controldPanel, gridBagConstraints);

    TransparentPanel tablePanel = new TransparentPanel();
    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
    tablePanel.add(createLegsHeaderColumn());
    tablePanel.add(Box.createHorizontalStrut(10));
    tablePanel.add(createMarketColumn());
    tablePanel.add(Box.createHorizontalStrut(10));
    tablePanel.add(createIncrementalColumn());

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = row;
    // add stores a copy of the constraints, so changing the shared Insets here affects only later
    // components.
    gridBagConstraints.insets.bottom = 5;
    ++row;
    add(tablePanel, gridBagConstraints);

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = row;
    // Special instructions keep the bottom inset of 5 from the table row, with the other insets
    // set to 0.
    gridBagConstraints.insets.right = 0;
    gridBagConstraints.insets.top = 0;
    gridBagConstraints.insets.left = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    this.add(specialInstructions, gridBagConstraints);

  }

  private ComponentPanel buildCheckPanel(CVSCheckBox checkA, CVSCheckBox checkB) {
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalStrut(5));
    panel.add(checkA);
    panel.add(Box.createVerticalStrut(5));
    panel.add(checkB);

    return panel;
  }

  private RoundedPanel createLegsHeaderColumn() {
    RoundedPanel columnPanel = new RoundedPanel(10, 10);
    columnPanel.setBackground(new Color(0, 0, 0, 25));
    columnPanel.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 0, 0);
    gridBagConstraints.weightx = 1.0d;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    headerPanel = createHeaderRow();
    columnPanel.add(headerPanel, gridBagConstraints);

    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets.left = 10;
    gridBagConstraints.insets.bottom = 10;
    columnPanel.add(legsPanel, gridBagConstraints);

    return columnPanel;
  }

  /**
   * Creates a panel for displaying the market.
   * 
   * @return the market column panel
   */
  private RoundedPanel createMarketColumn() {
    RoundedPanel columnPanel = new RoundedPanel(10, 10);
    columnPanel.setBackground(new Color(0, 0, 0, 25));
    columnPanel.setLayout(new GridBagLayout());

    Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
    quantityHeaderPanel = new TransparentPanel();
    quantityHeaderPanel.setBorder(emptyBorder);
    quantityHeaderPanel.setLayout(new BoxLayout(quantityHeaderPanel, BoxLayout.X_AXIS));
    quantityHeaderPanel.add(marketPriceHeader);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.weightx = 1.0d;
    gridBagConstraints.insets = new Insets(5, 10, 0, 10);
    columnPanel.add(quantityHeaderPanel, gridBagConstraints);

    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets.bottom = 10;
    gridBagConstraints.anchor = GridBagConstraints.SOUTH;
    columnPanel.add(bidAskPanel, gridBagConstraints);

    return columnPanel;
  }

  /**
   * Creates the column holding the activation size labels and minimum quantities.
   * 
   * @return the incremental column panel
   */
  private RoundedPanel createIncrementalColumn() {
    RoundedPanel columnPanel = new RoundedPanel(10, 10);
    columnPanel.setBackground(new Color(0, 0, 0, 25));
    columnPanel.setLayout(new GridBagLayout());

    Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
    accountHeaderPanel = new TransparentPanel();
    accountHeaderPanel.setBorder(emptyBorder);
    accountHeaderPanel.setLayout(new BoxLayout(accountHeaderPanel, BoxLayout.X_AXIS));
    accountHeaderPanel.add(spreadLeggerHeader);
    accountHeaderPanel.add(minimumHeader);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.weightx = 1.0d;
    gridBagConstraints.insets = new Insets(5, 10, 0, 0);
    columnPanel.add(accountHeaderPanel, gridBagConstraints);

    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets.left = 10;
    gridBagConstraints.insets.right = 10;
    gridBagConstraints.insets.bottom = 10;
    gridBagConstraints.anchor = GridBagConstraints.SOUTH;
    columnPanel.add(incrementalPanel, gridBagConstraints);

    return columnPanel;
  }

  private TransparentPanel createHeaderRow() {
    Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
    TransparentPanel headerRow = new TransparentPanel();
    headerRow.setBorder(emptyBorder);
    headerRow.setLayout(new BoxLayout(headerRow, BoxLayout.X_AXIS));
    headerRow.add(buySellHeader);
    headerRow.add(Box.createHorizontalStrut(5));
    headerRow.add(contractHeader);
    headerRow.add(Box.createHorizontalStrut(5));
    headerRow.add(accountHeader);
    headerRow.add(quantityHeader);
    headerRow.add(incrementalHeader);
    headerRow.add(orderTypeHeader);
    headerRow.add(offsetHeader);
    return headerRow;
  }

  @Override
  public SpreadLeggerDescriptor getModel() {
    SpreadLeggerDescriptor order = new SpreadLeggerDescriptor();
    EnumKey buySell = (EnumKey) buySellCombos[0].getSelectedItem();
    order.setBuySell(buySell == null ? null : (Side) buySell.getValue());
    if (readOnly)
      order.setContract(this.orderData.getContract());
    else
      order.setContract(this.selectedContract);

    order.setField(OrderParameter.SPECIAL_INSTRUCTIONS, specialInstructions.getText());

    order.setField(OrderParameter.ACTIVATION_TRIGGER, Double.valueOf(activationPanel.getPrice()));
    // The stored ticks from market are the negated panel offset. buildSettings saves the panel
    // value without negation, so the two formats differ in sign.
    order.setField(OrderParameter.ACTIVATION_TICKS_FROM_MARKET,
        Integer.valueOf(-activationPanel.getOffsetTicks()));

    order.setField(OrderParameter.ICEBERG_FLAG, Boolean.valueOf(icebergCheck.isSelected()));

    // The loop count is the new descriptor's own NUMBER_OF_LEVELS, not getLegCount.
    int numLegs =
            ((Integer) order.getField(OrderParameter.NUMBER_OF_LEVELS)).intValue();

    for (int i = 0; i < numLegs; i++) {

      final int rowIndex = i + 1;
      EnumKey side = (EnumKey) buySellCombos[i].getSelectedItem();
      order.setField(OrderParameter.withIndex(OrderParameter.BUY_SELL, rowIndex),
          side.getValue());
      order.setField(OrderParameter.withIndex(OrderParameter.CONTRACT, rowIndex), legContracts[i]);
      AccountDescription accountId = accountCombos[i].getSelectedAccount();
      order.setField(OrderParameter.withIndex(OrderParameter.ACCOUNT, rowIndex),
          accountId != null ? accountId.getDescriptor() : null);
      // lotSize is never changed from 1 in this class, so these divisions leave the values as
      // shown. With a larger lot size, integer division would truncate, e.g. 7 / 2 = 3.
      order.setField(OrderParameter.withIndex(OrderParameter.QUANTITY, rowIndex),
          Integer.valueOf(quantityFields[i].getQuantity() / lotSize));
      order.setField(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, rowIndex),
          Integer.valueOf(incrementalFields[i].getQuantity() / lotSize));
      order.setField(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, rowIndex),
          Integer.valueOf(minimumFields[i].getValue() / lotSize));
      order.setField(OrderParameter.withIndex(OrderParameter.OFFSET, rowIndex), Integer
          .valueOf(offsetFields[i].getValue()));
      EnumKey orderType = (EnumKey) orderTypeCombos[i].getSelectedItem();
      order
          .setField(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, rowIndex), orderType
              .getValue());
      // The model stores the short codes (ak, bd, ls). buildSettings writes the display text
      // instead, and applySettings expects that text back.
      order.setField(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, rowIndex),
          toCode((String) bidAskCombos[i].getSelectedItem()));
    }

    return order;
  }

  @Override
  protected XmlNode buildSettings(String name) {
    XmlNode node = new XmlNode(name);
    node.setAttribute("icebergFlag", String.valueOf(icebergCheck.isSelected()));
    node.setAttribute("offset", String.valueOf(activationPanel.getOffsetTicks()));
    node.setAttribute("mode", activationPanel.getMode() == TriggerMode.PRICE ? "price" : "offset");

    XmlNode legsNode = new XmlNode("legs");

    int pos = 0;

    // Every row is written, not only the visible ones.
    for (int i = 0; i < MAX_LEGS; i++) {
      XmlNode legNode = new XmlNode("leg");
      AccountDescription accountInfoHolder = accountCombos[i].getSelectedAccount();
      if (accountInfoHolder != null) {
        // A leg without an account reuses the nearest earlier leg that had one. pos starts at 0,
        // so leading legs fall back to leg 0.
        pos = i;
      } else {
        // Fall back to the last leg that had an account
        accountInfoHolder = accountCombos[pos].getSelectedAccount();
      }

      if (accountInfoHolder != null) {
        legNode.setAttribute("accountId", accountInfoHolder.getId());

        legNode.setAttribute("provider", OeDefaults.BuySellCodec.encodeProvider(accountInfoHolder
            .getProvider()));
        legNode.setAttribute("firmId", accountInfoHolder.getDescriptor().getTitle());
      }

      int quantityIndex = 0;
      Contract leg = null;
      if (i < legContracts.length) {
        leg = legContracts[i];
      }
      boolean isRate = ContractFactory.getInstance().isRate(leg);
      // Rate quantities are scaled down before saving and written as a whole number when exact:
      // 2.0 is saved as "2" and 2.5 as "2.5".
      if (isRate) {
        double val =
                OrderEntryUtilities.scaleDownQuantity(leg, quantityFields[i].getQuantity());
        int intVal = (int) val;
        if (Double.compare(val, intVal) == 0) {
          legNode.setAttribute("quantity", String.valueOf(intVal));
        } else {
          legNode.setAttribute("quantity", String.valueOf(val));
        }
      } else {
        legNode.setAttribute("quantity", String.valueOf(quantityFields[i].getQuantity()));
      }
      if (isRate) {
        double val =
                OrderEntryUtilities.scaleDownQuantity(leg, incrementalFields[i].getQuantity());
        int intVal = (int) val;
        if (Double.compare(val, intVal) == 0) {
          legNode.setAttribute("incrementalQuantity", String.valueOf(intVal));
        } else {
          legNode.setAttribute("incrementalQuantity", String.valueOf(val));
        }
      } else {
        legNode.setAttribute("incrementalQuantity",
            String.valueOf(incrementalFields[i].getQuantity()));
      }

      legNode.setAttribute("minimumQuantity", String.valueOf(minimumFields[i].getValue()));
      EnumKey orderType = (EnumKey) orderTypeCombos[i].getSelectedItem();
      legNode.setAttribute("orderType", OeDefaults.BuySellCodec.encodeOrderType((OrderType) orderType
          .getValue()));
      legNode.setAttribute("offset", String.valueOf(offsetFields[i].getValue()));
      legNode.setAttribute("bidAskLast", String.valueOf(bidAskCombos[i].getSelectedItem()));

      legsNode.addChild(legNode);
    }

    node.addChild(legsNode);

    return node;
  }

  @Override
  protected void applySettings(XmlNode node) {
    icebergCheck.setSelected(Boolean.parseBoolean(node.getAttribute("icebergFlag")));
    // Any mode other than "price" selects offset mode. mode, offset, orderType and each leg's
    // offset are read without a null check, unlike the three quantity attributes.
    activationPanel.setMode(node.getAttribute("mode").equals("price") ? TriggerMode.PRICE
        : TriggerMode.OFFSET);
    activationPanel.setOffsetTicks(Integer.parseInt(node.getAttribute("offset")));
    activationPanel.applyOffset();

    Vector legs = node.getChild("legs").getChildren();

    // Legs are applied in saved order, so the settings must hold at most MAX_LEGS legs.
    // buildSettings writes exactly MAX_LEGS.
    for (int i = 0; i < legs.size(); i++) {
      XmlNode legNode = (XmlNode) legs.elementAt(i);

      String accountId = legNode.getAttribute("accountId");
      String value = legNode.getAttribute("provider");
      FeedSource provider = OeDefaults.BuySellCodec.decodeProvider(value);
      String user = legNode.getAttribute("user");
      String firmId = legNode.getAttribute("firmId");

      if (accountId != null) {
        Security account = new Security(provider, firmId, accountId);
        accountCombos[i].setAccount(account);
      }

      Contract leg = null;
      if (i < legContracts.length) {
        leg = legContracts[i];
      }

      if (legNode.getAttribute("quantity") != null) {
        int def =
                OrderEntryUtilities.scaleUpQuantity(leg, Double.parseDouble(legNode
                        .getAttribute("quantity")));
        // A saved quantity that scales to 0 falls back to one scaled unit, the same default
        // loadOrder uses.
        if (def == 0) {
          def = OrderEntryUtilities.scaleUpQuantity(leg, 1.0);
        }
        quantityFields[i].setQuantity(def);
      }

      if (legNode.getAttribute("incrementalQuantity") != null) {
        int def =
                OrderEntryUtilities.scaleUpQuantity(leg, Double.parseDouble(legNode
                        .getAttribute("incrementalQuantity")));
        if (def == 0) {
          def = OrderEntryUtilities.scaleUpQuantity(leg, 1.0);
        }
        incrementalFields[i].setQuantity(def);
      }

      if (legNode.getAttribute("minimumQuantity") != null) {
        minimumFields[i].setValue(Integer.parseInt(legNode.getAttribute("minimumQuantity")));
      }

      OrderType type = OeDefaults.BuySellCodec.decodeOrderType(legNode.getAttribute("orderType"));
      orderTypeCombos[i].setSelectedItem(new EnumKey(type));
      offsetFields[i].setValue(Integer.parseInt(legNode.getAttribute("offset")));
      bidAskCombos[i].setSelectedItem(legNode.getAttribute("bidAskLast"));
    }
    // Enable states depend on the restored order types and the iceberg flag, so they are
    // recomputed after all legs are set.
    updateOffsetEnabled();
    updateIncrementalEnabled();

  }

  @Override
  public boolean validateEntry() {
    String title = Messages.getMessage("OrderEntry", "Error");
    if (!this.readOnly) {
      // A focused contract field may hold an edit that has not been generated, so validation fails
      // without a message until focus leaves it.
      if (contractInput.hasFocus()) {
        return false;
      }

      if (!isLegsEnabled()) {
        StringBuffer message = new StringBuffer();
        message.append(Messages.getMessage("OrderEntry", "id_must_generate_spread_legger"));

        MessageWindow window =
                new MessageWindow(message.toString(), true,
                        MessageWindow.errorLevel);
        window.show(this, title, true);
        return false;
      }

      Contract original = this.selectedContract;
      // resolveContract may return another instance, and the field then shows its name.
      // checkContract runs before the null test, so it also receives null when nothing is
      // selected.
      Contract leg = this.resolveContract(original);
      if (original != leg) {
        contractInput.setText(leg.getName());
      }

      if (!checkContract(leg)) {
        return false;
      }

      if (leg == null) {
        StringBuffer message = new StringBuffer();
        message.append(Messages.getMessage("OrderEntry", "id_contract_missing"));

        MessageWindow window =
                new MessageWindow(message.toString(), true,
                        MessageWindow.errorLevel);
        window.show(this, title, true);
        return false;
      }
    }

    if (Double.isNaN(activationPanel.getPrice())) {
      StringBuffer message = new StringBuffer();
      message.append(Messages.getMessage("OrderEntry", "id_price_missing"));

      MessageWindow window =
              new MessageWindow(message.toString(), true,
                      MessageWindow.errorLevel);
      window.show(this, title, true);
      return false;
    }

    // Only the visible legs need an account. Hidden rows are ignored.
    for (int i = 0; i < getLegCount(); i++) {
      if (accountCombos[i].getSelectedAccount() == null) {
        StringBuffer message = new StringBuffer();
        message.append(Messages.getMessage("OrderEntry", "id_account_missing"));

        MessageWindow window = new MessageWindow(message.toString(), true,
                MessageWindow.errorLevel);
        window.show(this, title, true);
        return false;
      }
    }

    return true;
  }

  @Override
  boolean allowsClose() {
    ContractFactory factory = ContractFactory.getInstance();
    // Closing is decided by the text currently in the contract field, not by the last generated
    // contract.
    Contract model = factory.findContract(this.contractInput.getText());
    return this.orderData.validateContract(model);
  }

  private int sideSign(Side side) {
    // Buy gives -1; sell or a null side gives 1. The result sets the activation panel's direction.
    return side == Side.BUY ? -1 : 1;
  }

  @Override
  protected void onTextChanged(final String key) {
    if (key.equals("generate")) {

      // The button stays disabled while the text equals the last generated text (see onKeyTyped),
      // so Enter on an unchanged formula does nothing.
      if (!this.generateButton.isEnabled())
        return;

      // The price lookup is deferred through SwingUtils.invokeLater rather than run inside this
      // handler.
      SwingUtils.invokeLater(new PriceLookupTask(this));
    } else if (key.equals("contract")) {
      // Enter in the contract field behaves like pressing generate.
      this.onTextChanged("generate");
    } else {
      super.onTextChanged(key);
    }
  }

  @Override
  protected void onFocusLost(FocusEvent e) {
  }

  @Override
  protected void onPriceUpdated(double price) {
    super.onPriceUpdated(price);
    activationPanel.setBasePrice(price);
  }

  @Override
  protected String formatMarket(char precision, double price) {

    // Calls made before the leg combos exist get a blank text.
    if (buySellCombos[0] == null)
      return " ";

    EnumKey buySell = (EnumKey) buySellCombos[0].getSelectedItem();
    boolean isBuy = (buySell != null) && (buySell.getValue() == Side.BUY);

    StringBuffer text = new StringBuffer();
    text.append("Market: ");
    text.append(PriceConverter.formatValue(price, precision));
    text.append("; Activation:  ");
    if (marketState != null && marketState.isEnabled()) {
      text.append("ON");
    } else if (activationPanel != null) {
      // The panel offset is negated for display. A negative result reads "<=", and zero means
      // activation at submit.
      int offset = -activationPanel.getOffsetTicks();
      if (offset == 0) {
        text.append("at submit");
      } else {
        text.append("when Market ");
        text.append(offset < 0 ? "<=" : ">=");
        text.append(" ");
        if (selectedContract != null) {
          double trigger = activationPanel.getPrice();
          text.append(PriceConverter.formatValue(trigger, precision));
        } else {
          text.append("N/A");
        }
      }
    }

    return text.toString();
  }

  /**
   * toCode and fromCode must stay inverse to each other. Unknown values pass through unchanged,
   * and null stays null.
   */
  private String toCode(String value) {
    if (value == null)
      return null;
    if (value.equals("Ask"))
      return "ak";
    else if (value.equals("Bid"))
      return "bd";
    else if (value.equals("Last"))
      return "ls";
    else
      return value;
  }

  private String fromCode(String code) {
    if (code == null)
      return null;
    if (code.equals("ak"))
      return "Ask";
    else if (code.equals("bd"))
      return "Bid";
    else if (code.equals("ls"))
      return "Last";
    else
      return code;
  }

  private ObjectListView getStrategy() {
    ObjectListView legs = null;
    if (selectedContract instanceof FormulaInstrument) {
      FormulaInstrument formula = (FormulaInstrument) selectedContract;
      legs = formula.getWeightedLegs();
    }

    return legs;

  }

  private int getLegCount() {
    ObjectListView legs = getStrategy();
    // Clamped to 1..MAX_LEGS. A plain contract or a formula with no legs gives 1, and 15 legs give
    // 12.
    return legs == null ? 1 : Math.min(Math.max(legs.size(), 1), MAX_LEGS);
  }

  final void updateQuoteSubscription() {
    int count;
    if (readOnly) {
      // In read-only mode the count comes straight from the descriptor and is not clamped, so it
      // must lie between 0 and MAX_LEGS for the row arrays below.
      count =
              ((Integer) orderData.getField(OrderParameter.NUMBER_OF_LEVELS)).intValue();
    } else {
      count = getLegCount();

      ObjectListView legs = getStrategy();

      SecurityBundle source = this.context;
      int defaultQty =
              OrderEntrySettings.getInstance().getQuantityForOrder(source);
      int qtyHeight = this.rowHeight;
      Side buySellCode = (Side) this.orderData.getField(OrderParameter.BUY_SELL);
      labelWidth = 0;
      for (int i = 0; i < count; i++) {
        // count never exceeds the number of weighted legs here, because getLegCount clamps to it.
        WeightedLeg leg = legs != null ? (WeightedLeg) legs.get(i) : null;
        Contract legbundle = leg != null ? leg.getSecurity() : selectedContract;
        double weight = leg != null ? leg.getWeight() : 1d;
        // For a sell order the weights are mirrored, so a leg's side follows the sign of weight
        // times order side. For example, weight -2 on a SELL order becomes +2 and that leg is
        // bought.
        if (buySellCode != null && buySellCode == Side.SELL)
          weight = -weight;
        Side legSide = weight < 0 ? Side.SELL : Side.BUY;
        buySellCombos[i].setSelectedItem(new EnumKey(legSide));

        if (legbundle != null) {
          // Label width is the leg name width capped at nine 'W' widths, plus three 'W' widths of
          // margin, and it only grows across legs. With 'W' at 10 px, a 150 px name gives 90 + 30
          // = 120.
          labelWidth =
                  Math.max(Math.min(metrics.stringWidth(legbundle.getName()),
                      metrics.stringWidth("W") * 9)
                      + metrics.stringWidth("W") * 3, labelWidth);
        }

        this.legContracts[i] = legbundle;

        // Legs without an account take the one of the first leg
        AccountDescription acc = accountCombos[0].getSelectedAccount();
        if (acc != null && accountCombos[i].getSelectedAccount() == null) {
          accountCombos[i].setAccount(acc.getDescriptor());
        }

        // While the market state is enabled (active), the quantities and bid/ask choices already on
        // screen are kept.
        final boolean processing = marketState != null && marketState.isEnabled();

        if (!readOnly && !processing) {
          // The quantity is the default order size times the absolute weight, rounded and floored
          // at 1. For example, a default of 5 with weight 0.5 gives round(2.5) = 3, and weight
          // 0.05 gives 0, which is raised to 1.
          int quantity = (int) Math.round(defaultQty * Math.abs(weight));
          quantity = quantity < 1 ? 1 : quantity;

          qtyHeight = this.rowHeight;
          if (ContractFactory.getInstance().isRate(legbundle)) {
            quantity =
                    OrderEntryUtilities.scaleUpQuantity(legbundle, (double) quantity);
            if (QuantityScaling.getInstance().isEnabled()) {
              qtyHeight = 2 * this.rowHeight;
            }
          }

          quantityFields[i].setContract(legbundle);
          quantityFields[i].setFieldSize(this.columnWidth, qtyHeight);
          quantityFields[i].setQuantity(quantity);
          incrementalFields[i].setContract(legbundle);
          incrementalFields[i].setFieldSize(this.columnWidth, qtyHeight);
          incrementalFields[i].setQuantity(quantity);
          // Generation resets every leg's price source to its side, whether or not the sync
          // checkbox is selected.
          String value = legSide == Side.BUY ? "ak" : "bd";
          bidAskCombos[i].setSelectedItem(fromCode(value));
        }
      }
    }

    // Only a read-only descriptor can produce a count of 0, which hides the column headers.
    headerPanel.setVisible(count > 0);
    quantityHeaderPanel.setVisible(count > 0);
    accountHeaderPanel.setVisible(count > 0);

    legsPanel.setLayout(new GridLayout(count, 1, 5, 5));
    // Rows exist for all MAX_LEGS legs and are only attached or detached here, so hidden rows keep
    // their values. Rows are appended from the current count and removed from the end.
    for (int i = legsPanel.getComponentCount(); i < count; i++) {
      legsPanel.add(legRows[i]);
    }
    while (legsPanel.getComponentCount() > count) {
      legsPanel.remove(legsPanel.getComponentCount() - 1);
    }

    bidAskPanel.setLayout(new GridLayout(count, 1, 5, 5));
    for (int i = bidAskPanel.getComponentCount(); i < count; i++) {
      bidAskPanel.add(bidAskRows[i]);
    }
    while (bidAskPanel.getComponentCount() > count) {
      bidAskPanel.remove(bidAskPanel.getComponentCount() - 1);
    }

    incrementalPanel.setLayout(new GridLayout(count, 1, 5, 5));
    for (int i = incrementalPanel.getComponentCount(); i < count; i++) {
      incrementalPanel.add(quantityRows[i]);
    }
    while (incrementalPanel.getComponentCount() > count) {
      incrementalPanel.remove(incrementalPanel.getComponentCount() - 1);
    }
  }

  final void updateOffsetEnabled() {
    OrderType orderTypeCode;
    for (int i = 0; i < MAX_LEGS; i++) {
      // Assumes every order type combo has a selection, as set from the descriptor in loadOrder.
      orderTypeCode = (OrderType) ((EnumKey) orderTypeCombos[i].getSelectedItem()).getValue();
      boolean isLimitType = OrderEntryUtilities.isLimitType(orderTypeCode);
      offsetFields[i].setEnabled(isLimitType && isLegsEnabled());
    }
  }

  final void updateIncrementalEnabled() {
    boolean selected = icebergCheck.isSelected();
    for (int i = 0; i < MAX_LEGS; i++) {
      incrementalFields[i].setEnabled(selected && isLegsEnabled());
    }
  }

  final void syncBidAsk() {
    Side side;
    try {
      if (synchCheck.isSelected()) {
        int count = getLegCount();
        for (int i = 0; i < count; i++) {
          side = (Side) ((EnumKey) buySellCombos[i].getSelectedItem())
              .getValue();
          // A leg set to Last keeps it. Only Ask and Bid follow the leg's side.
          if (fromCode("ls").equals(bidAskCombos[i].getSelectedItem()))
            continue;

          if (side == Side.BUY) {
            bidAskCombos[i].setSelectedItem(fromCode("ak"));
          } else {
            bidAskCombos[i].setSelectedItem(fromCode("bd"));
          }
        }

      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "synch side with bid-ask changed");
    }
  }

  final void refresh() {
    updateLegs(null);
  }

  /**
   * Refreshes the leg labels; when a buy/sell combo name is given, only that
   * leg's bid/ask selection is synchronized with its side.
   */
  void updateLegs(String fieldName) {
    EnumKey buySell;
    Side side;
    PriceSide mode;

    buySell = (EnumKey) buySellCombos[0].getSelectedItem();

    int target = -1;

    if (fieldName != null) {
      try {
        // The leg index is parsed back from the combo name built as "buySell" + i in loadOrder, so
        // the two must stay in step. An unparsable name is reported and target stays -1, which
        // syncs every leg.
        target = Integer.parseInt(fieldName.substring("buySell".length()));
      } catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "Cannot determine level for: "
            + fieldName);
      }
    }

    int count = getLegCount();
    Contract leg = null;
    Dimension padding;
    for (int i = 0; i < count; ++i) {
      side = (Side) ((EnumKey) buySellCombos[i].getSelectedItem())
          .getValue();
      mode = side == Side.SELL ? PriceSide.BID_PRICE : PriceSide.ASK_PRICE;
      offsetFields[i].setSide(mode);

      leg = legContracts[i];
      if (leg != null) {
        labelWidth =
                Math.max(Math.min(metrics.stringWidth(leg.getName()), metrics
                        .stringWidth("W") * 9)
                        + metrics.stringWidth("W") * 3, labelWidth);
        padding = new Dimension(labelWidth, metrics.getHeight() + 5);
        // Component 2 of the header row is contractHeader, after buySellHeader and a strut.
        // Reordering createHeaderRow would resize the wrong header.
        headerPanel.getComponent(2).setPreferredSize(padding);
        contractLabels[i].setText(leg.getName());
        contractLabels[i].setForeground(side == Side.BUY ? Color.BLUE : Color.RED);
        contractLabels[i].setPreferredSize(padding);
        sizeWarningLabels[i].setText(side == Side.BUY ? Messages.getMessage("OrderEntry",
            "id_ask_size_bigger") : Messages.getMessage("OrderEntry", "id_bid_size_bigger"));
        sizeWarningLabels[i].setForeground(side == Side.BUY ? Color.BLUE : Color.RED);
      } else {
        contractLabels[i].setText("");
        contractLabels[i].setForeground(Color.BLACK);
        sizeWarningLabels[i].setText(Messages.getMessage("OrderEntry", "id_size_bigger"));
        sizeWarningLabels[i].setForeground(Color.BLACK);
      }

      if (synchCheck.isSelected() && (target < 0 || i == target)) {
        // Same Last exception as in syncBidAsk, limited to the target leg when one was given.
        if (fromCode("ls").equals(bidAskCombos[i].getSelectedItem()))
          continue;
        if (side == Side.BUY) {
          bidAskCombos[i].setSelectedItem(fromCode("ak"));
        } else {
          bidAskCombos[i].setSelectedItem(fromCode("bd"));
        }
      }
    }

    updateFromQuote();
  }

  final void updateFromQuote() {
    QuoteModel currentQuote = this.getQuote();

    if (currentQuote != null) {
      this.updateQuote(currentQuote);
    }
  }

  @Override
  protected void onKeyTyped(KeyEvent e) {
    // The generate button is enabled only when the formula text differs from the last generated
    // one. updateEnabled then disables the leg fields until the text is generated again.
    this.generateButton.setEnabled(!SwingUtils2.equalsNullSafe(this.contractInput.getText(),
        this.lastContractText));
    this.updateEnabled();
  }

  @Override
  protected void updateQuote(QuoteModel markChanges) {
    // Quotes are ignored while the panel is disabled.
    if (!this.isEnabled()) {
      return;
    }

    double trigger = Double.NaN;

    try {
      trigger = this.priceProvider.evaluate();
      this.onPriceUpdated(trigger);
      this.contractError = null;
    } catch (ContingencyException ce) {
      // A ContingencyException leaves its detail in contractError, and a later successful
      // evaluation clears it. On any failure the trigger stays NaN and is still handed to the
      // display task.
      this.contractError = ce.getDetail();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());
    }

    SwingUtils.invokeNowOrLater(new ValueDisplayTask(this, markChanges, trigger));
  }

  @Override
  public Contract getOrder() {
    return this.selectedContract;
  }

  @Override
  public String getFieldName(int index) {
    // The evaluator receives the short code (ak, bd, ls) of the leg's bid/ask choice.
    return toCode(String.valueOf(bidAskCombos[index].getSelectedItem()));
  }

  @Override
  public QuoteModel getSource(int index) {
    QuoteModel provider = null;

    if (selectedContract instanceof FormulaInstrument) {
      // A formula contract has one quote level per leg. Any other contract serves the same quote
      // for every index.
      provider = this.getQuoteLevels()[index];
    } else {
      provider = this.getQuote();
    }

    return provider;
  }

  private boolean isLegsEnabled() {
    // The first leg's buy/sell combo doubles as the flag that the legs are usable. Offset and
    // incremental fields depend on it.
    return buySellCombos[0].isEnabled();
  }

  private void setFieldsEnabled(boolean enabled) {
    activationPanel.setEnabled(enabled);
    icebergCheck.setEnabled(enabled);
    synchCheck.setEnabled(enabled);
    accountHeader.setEnabled(enabled);
    quantityHeader.setEnabled(enabled);
    incrementalHeader.setEnabled(enabled);
    minimumHeader.setEnabled(enabled);
    orderTypeHeader.setEnabled(enabled);
    offsetHeader.setEnabled(enabled);
    marketPriceHeader.setEnabled(enabled);
    spreadLeggerHeader.setEnabled(enabled);
    specialInstructions.setEnabled(enabled);
    for (int i = 0; i < MAX_LEGS; i++) {
      buySellCombos[i].setEnabled(enabled);
      contractLabels[i].setEnabled(enabled);
      accountCombos[i].setEnabled(enabled);
      quantityFields[i].setEnabled(enabled);
      // Incremental fields also need the iceberg flag, and offsets need a limit order type,
      // matching updateIncrementalEnabled and updateOffsetEnabled.
      incrementalFields[i].setEnabled(enabled && icebergCheck.isSelected());
      minimumFields[i].setEnabled(enabled);
      orderTypeCombos[i].setEnabled(enabled);
      OrderType orderTypeCode = (OrderType) ((EnumKey) orderTypeCombos[i]
          .getSelectedItem()).getValue();
      offsetFields[i].setEnabled(enabled && OrderEntryUtilities.isLimitType(orderTypeCode));
      bidAskCombos[i].setEnabled(enabled);
    }
  }

  final void updateEnabled() {
    if (readOnly)
      return;

    // Fields are enabled only when the formula text is not blank and the generate button is
    // disabled, that is, once the current text has been generated.
    boolean enabled = contractInput.getText().trim().length() > 0 && !generateButton.isEnabled();
    setFieldsEnabled(enabled);
  }

  @Override
  protected void onOrderUpdate(OrderContingency order) {
    super.onOrderUpdate(order);
    // The market state is replaced before the refresh so formatMarket reports the new activation
    // state.
    this.marketState = order.getOrderExtension();
    this.updateFromQuote();
  }

  @Override
  public void setOffset(int ticks) {

  }

  @Override
  public void actionPerformed(String data) {
    try {
      OrderEntryAPI oe = OrderEntryAPI.getInstance();
      // Rebuild the account set from the accounts of the current legs
      accountComboModel.clearAccounts();
      accountComboModel.rebuildSortedAccounts();
      // The special instructions permission is recomputed from the visible legs only, whereas
      // loadOrder checks every leg row.
      allowSpecialInstructions = false;
      for (int i = 0; i < getLegCount(); i++) {

        AccountDescription accountId = accountCombos[i].getSelectedAccount();
        if (accountId != null) {
          accountComboModel.addAccount(accountId);
          AdapterFeatures f2 = oe.getAccountRecord(accountId);
          if (f2 != null && f2
              .getBoolean(AdapterFeatures.allowUpdateOnSpecialInstructionsFlag)) {
            allowSpecialInstructions = true;
          }
        }
      }
      // The special instructions field is given the rebuilt account set before resumeEquality is
      // called.
      specialInstructions.updateAccount(accountComboModel);
      accountComboModel.resumeEquality();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "spread legger account combo action performed");
    }
  }

}
