/*
 * Popup form for entering or editing one order: buy/sell buttons, a contract field, and quantity,
 * price, date and time editors above an OK/Cancel pane. The panel holds one CVSOrder, set by
 * loadOrder or startOrderFromQuote; refreshFields copies it into the widgets and
 * updateOrderFromFields copies the widgets back. A contract change, arriving as the "contract"
 * command, runs both in turn. OK validates, then either submits at once or hands off to
 * ContractLookupThread to finish; callers afterwards read isSubmitted and getOrder.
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
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderMode;
import CVS.order.entry3.OrderTypes;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class OrderEntryPanel extends PopupContent {

    private JRadioButton buyButton;
    private JRadioButton sellButton;
    ContractField contractField;
    OrderEditorPanel quantityField;
    PriceEditor priceField;
    private DateEditor dateField;
    private TimeEditor timeField;
    private OkCancelPane summaryPanel;
    /**
     * Read through isSubmitted after the popup closes; written here and by ContractLookupThread
     * before it requests the close.
     */
    boolean submitted = false;
    /**
     * Null until loadOrder or startOrderFromQuote runs; before that, refreshFields and
     * updateOrderFromFields fail inside their try blocks and only report the error.
     */
    private CVSOrder order;
    /**
     * Registered with the price editor in buildLayout; onCommand stops OK when its commitChanges
     * returns false, and dispose unregisters and releases it.
     */
    private PriceAdjustmentTracker inputValidator = new PriceAdjustmentTracker();
    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    public OrderEntryPanel() {
        buildLayout();
    }

    /**
     * The price editor is unregistered from the validator before it is disposed and the validator
     * released; the OK/Cancel pane loses this panel's action listener before the remaining editors
     * and the superclass are disposed.
     */
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        inputValidator.unregister(priceField);
        priceField.dispose();
        inputValidator.release();
        contractField.dispose();
        summaryPanel.removeActionListener(getActionListener());
        dateField.dispose();
        quantityField.dispose();
        timeField.dispose();
        super.dispose();
    }

    private void buildLayout() {
        ButtonGroup bgroup = new ButtonGroup();
        buyButton = new JRadioButton(Messages.getMessage("OrderEntry", "Buy"), true);
        buyButton.setFont(this.font);
        bgroup.add(buyButton);

        sellButton = new JRadioButton(Messages.getMessage("OrderEntry", "Sell"), false);
        sellButton.setFont(this.font);
        bgroup.add(sellButton);

        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        contractField.addActionListener(getActionListener());
        contractField.addFocusListener(new ContractFocusListener(this));
        quantityField = new OrderEditorPanel("quantity", 1, 0, Integer.MAX_VALUE, 1, null, OrderMode.PLACE_ORDER);
        quantityField.setFont(this.font);
        quantityField.setEditable(false);
        priceField = new PriceEditor("price");
        inputValidator.register(priceField, "Price");
        priceField.setFont(this.font);
        dateField = new DateEditor("date");
        timeField = new TimeEditor("time");

        // Three grids are stacked by the vertical BoxLayout below: side and contract in 2x2,
        // quantity in 1x2, and price, date and time as label/editor pairs in 3x2, all with
        // 10-pixel gaps.
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new GridLayout(2, 2, 10, 10));
        topPanel.add(buyButton);
        topPanel.add(sellButton);

        JLabel label = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
        label.setFont(this.font);
        topPanel.add(label);
        topPanel.add(contractField);

        ComponentPanel middlePanel = new ComponentPanel();
        middlePanel.setLayout(new GridLayout(1, 2, 10, 10));
        label = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
        label.setFont(this.font);
        middlePanel.add(label);
        middlePanel.add(this.quantityField);

        // grow the quantity field when the font is taller than it
        int fontHeight = this.getFontMetrics(this.font).getHeight();
        if (fontHeight > quantityField.getPreferredHeight()) {
            quantityField.setFieldWidth(fontHeight);
        }

        ComponentPanel bottomPanel = new ComponentPanel();
        bottomPanel.setLayout(new GridLayout(3, 2, 10, 10));
        label = new JLabel(Messages.getMessage("OrderEntry", "Price"));
        label.setFont(this.font);
        bottomPanel.add(label);
        bottomPanel.add(priceField);

        label = new JLabel(Messages.getMessage("OrderEntry", "Date"));
        label.setFont(this.font);
        bottomPanel.add(label);
        bottomPanel.add(dateField);

        label = new JLabel(Messages.getMessage("OrderEntry", "Time"));
        label.setFont(this.font);
        bottomPanel.add(label);
        bottomPanel.add(timeField);

        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
        middlePanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        // The font height doubles as bottom padding for the lower grid and the OK/Cancel pane, so
        // the spacing grows with the font.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, fontHeight, 5));

        summaryPanel = new OkCancelPane(0);
        summaryPanel.addActionListener(getActionListener());
        summaryPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, fontHeight, 10));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(topPanel);
        add(middlePanel);
        add(bottomPanel);
        add(summaryPanel);
    }

    /**
     * Dispatches commands from the OK/Cancel pane, the contract field and ContractFocusListener;
     * any other command goes to the superclass.
     */
    @Override
    public void onCommand(String command) {
        if (command.equals("Ok")) {
            Contract c = contractField.getContract();
            // A missing contract, or one whose type code is 0 or -128, shows a warning and leaves
            // the popup open; an exception while reading the type code is printed and also keeps
            // it open.
            if (c == null) {
                (new MessageWindow(Messages.getMessage("OrderEntry", "You didn't enter a contract"), MessageWindow.warningLevel)).show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
            } else {
                try {
                    if (ContractFactory.getInstance().getTypeCode(c) == 0 || ContractFactory.getInstance().getTypeCode(c) == -128) {
                        (new MessageWindow(Messages.getMessage("OrderEntry", "Invalid Contract."), MessageWindow.warningLevel)).show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                // A false result from the price validator stops OK here, before anything is
                // submitted.
                if (!inputValidator.commitChanges()) {
                    return;
                }
                // Contracts the factory can resolve are normalized on a worker thread, which sets
                // submitted and closes the popup itself; all others are submitted and closed right
                // away.
                if (ContractFactory.getInstance().canResolve(c)) {
                    (new ContractLookupThread(this, "OrderEditorDialog Contract Thread", c)).start();
                } else {
                    submitted = true;
                    requestClose();
                }
            }
        } else if (command.equals("Cancel")) {
            submitted = false;
            requestClose();
        } else if (command.equals("contract")) {
            // Pulling the fields into the order and then pushing it back lets values tied to the
            // contract, such as the price code and the FX quantity, be recomputed for the newly
            // entered contract.
            updateOrderFromFields();
            refreshFields();
        } else {
            super.onCommand(command);
        }
    }

    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * Builds a new CVSOrder from the argument and shows it; errors are reported, not thrown.
     */
    public void loadOrder(CVSOrder order) {
        try {
            this.order = new CVSOrder(order);
            refreshFields();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * Starts a fresh order from the quote message with day time-in-force, new-order state and the
     * buy side, then shows it in the fields.
     */
    public void startOrderFromQuote(MessageView quote) {
        this.order = new CVSOrder();
        this.order.applyMessage(quote);
        this.order.setExchange(OrderType.LIMIT);
        this.order.setTimeInForce(TimeInForce.DAY);
        this.order.setSourceTime(new Timestamp2((String)null, null));
        this.order.setTargetTime(new Timestamp2((String)null, null));
        this.order.setState(OrderStatus.NEW_ORDER);

        try {
            order.setBuySell(Side.BUY);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }

        this.refreshFields();
    }

    private void refreshFields() {
        try {
            if (order.getBuySell() == Side.BUY) {
                buyButton.setSelected(true);
            } else {
                sellButton.setSelected(true);
            }

            quantityField.setContract(order.getContract());
            // The quantity editor shows the remaining quantity, at least 1: 10 total with 10
            // filled shows 1, and for an FX contract that 1 is replaced by
            // OrderEntryUtilities.scaleUpQuantity of 1.0.
            int quantity = Math.max(1, order.getRemainingQty());
            if (order.getContract() instanceof FxContract && quantity == 1) {
                quantity = OrderEntryUtilities.scaleUpQuantity(order.getContract(), 1.0D);
            }
            quantityField.setRowHeight(quantity);
            // This local shadows the field of the same name, hence this.contractField on the next
            // line.
            Contract contractField = order.getContract();
            this.contractField.setContract(contractField);
            // With no contract, ' ' is passed as the price code, the same marker the parsers use.
            priceField.setPriceCode(contractField != null? contractField.getPriceSymbol() : ' ');
            priceField.setValue(order.getPrice());

            // A missing source time shows as 0 millis in both the date and the time editor.
            long t = getOrderTime(order);
            dateField.setMillis(t);
            timeField.setTimeMillis(t);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    private void updateOrderFromFields() {
        try {
            order.setBuySell(buyButton.isSelected() ? Side.BUY : Side.SELL);
            // The editor holds the remaining quantity, so the filled amount is added back: 7 shown
            // with 3 filled gives a total of 10.
            order.setTotalQty(quantityField.getRowHeight() + order.getFilledQty());
            order.setContract(contractField.getContract());
            double price = priceField.getValue();
            order.setPrice(price);
            Timestamp2 ts = new Timestamp2(contractField.getContract());
            ts.setMillis(Timestamps.combineDateAndTime(dateField, timeField));
            order.setSourceTime(ts);
            order.setTargetTime(ts);
            // An execution mode already on the order is kept; only a null one is derived from the
            // contract.
            if (order.getExecutionMode() == null) {
                order.setExecutionMode(OrderTypes.tradeTypeOf(this.contractField.getContract()));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * Syncs the order from the current field values before returning it, so the result matches
     * what is on screen.
     */
    public CVSOrder getOrder() {
        updateOrderFromFields();
        return this.order;
    }

    private long getOrderTime(CVSOrder order) {
        Timestamp2 ts = order.getSourceTime();
        return ts != null ? ts.getMillis() : 0L;
    }

}
