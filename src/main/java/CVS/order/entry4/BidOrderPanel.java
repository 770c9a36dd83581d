/*
 * Builds the entry form for an automatic best-bid order, which is placed as a buy. The form has a
 * contract selector, a read-only quantity editor, and rows for a minimum bid price, a tick count
 * above the best bid and a maximum bid price. The constructor measures the plain default font,
 * then initLayout creates, sizes, fills and stacks the widgets from an AutoBestBidOrder, either
 * restoring its parameters or deriving defaults from the current bid. onTextChanged and
 * onFocusLost keep the price fields and pending contract aligned with the contract field.
 * validateEntry gates submission, getModel builds the order, and buildSettings and applySettings
 * save and restore the parameters as XML attributes.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.cache.InstrumentRights;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.ContractNumberField;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.AutoBestBidOrder;
import CVS.order.algo.OrderFactory;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.codec.BuySellCodec;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Every widget field below is created in initLayout, so none of them may be used before the
 * constructor has called it.
 */
public class BidOrderPanel extends ContingencyEntryPanel {
    
    // Custom Fields 
    private ContractField contractField;
    /**
     * Holds the order quantity, which this panel reads and writes through getRowHeight and
     * setRowHeight as they stand; it is non-editable, so only code changes it.
     */
    private OrderEditorPanel quantityField;
    private JLabel minBidLabel;
    private JLabel maxBidLabel;
    private JLabel ticksAboveLabel;
    /**
     * Minimum bid price, sent as MIN_BID_PRICE and saved as the minBid attribute; a NaN value here
     * blocks validateEntry.
     */
    private ContractNumberField startPriceField;
    /**
     * Maximum bid price, sent as MAX_BID_PRICE and saved as the maxBid attribute; a NaN value here
     * also blocks validateEntry.
     */
    private ContractNumberField stopPriceField;
    /**
     * Tick count above the best bid, sent as TICKS_ABOVE_BEST_BID and defaulting to 1 for new
     * orders.
     */
    private IntegerEditor ticksAboveField;
    
    /**
     * One plain default font for every label and field; its metrics fix rowHeight and columnWidth.
     */
    private final Font font;
    /**
     * Divisor applied in getModel to the shown quantity; it starts at 1 and setOffset replaces it.
     */
    private int quantityMultiplier;
    private int rowHeight;
    private int columnWidth;
    
    /**
     * The sizing values are computed first, because initLayout reads rowHeight and columnWidth
     * when it sizes the contract, quantity and tick fields.
     */
    public BidOrderPanel(AutoBestBidOrder model, boolean existingOrder,
            SecurityBundle bundle, OrderState configuration) {
        
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        // Uses the font height plus 3, with a floor of 20: a height of 14 gives 20, and a height
        // of 18 gives 21.
        rowHeight = Math.max(fontMetrics.getHeight() + 3, 20);
        // Uses nine widths of W with a floor of 123, then adds 10: a W of 12 pixels gives 108,
        // raised to 123, so 133; a W of 16 gives 144 + 10 = 154.
        columnWidth = Math.max(fontMetrics.stringWidth("W") * 9, 123) + 10;
        quantityMultiplier = 1;
        
        // Creates every widget, so contractField exists only after this call returns.
        initLayout(model, existingOrder, bundle);
        
        // Report the initially selected contract
        setPendingContract(this.contractField.getContract());
    }
    
    //
    // Cleanup
    //
    
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Removes the same handler and listener instances that initLayout added, before the
        // contract field is destroyed, so it stops referring to this panel.
        this.contractField.removeActionListener(getValueHandler());
        this.contractField.removeFocusListener(this.getFocusListener());
        this.contractField.destroy();
        this.startPriceField.destroy();
        this.ticksAboveField.destroy();
        this.stopPriceField.destroy();
        this.quantityField.destroy();
        // The base panel is cleaned up last, once every child field is released.
        super.destroy();
    }
    
    /**
     * Creates the widgets, fills them from the model and stacks the rows, in that order. It also
     * sets the caller's model price to the current bid.
     */
    private void initLayout(AutoBestBidOrder model, boolean existingOrder, SecurityBundle bundle) {
        
        //
        // Custom Fields
        //
        
        // Contract Field
        this.contractField = new ContractField("contract");
        this.contractField.setFilter(new InstrumentRights());
        // The contract field spans two columns and is sized here, before the numeric fields below
        // copy its preferred size.
        this.contractField.setSize2(new java.awt.Dimension(this.columnWidth * 2, this.rowHeight));
        this.contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Default quantity scaled for the contract
        int quantity = OrderEntryUtilities.scaleUpQuantity(model.getContract(), 1.0);
        
        // Min Bid Price label
        this.minBidLabel  = new JLabel(Messages.getMessage("OrderEntry", "id_min_bid_price"));
        this.minBidLabel.setFont(this.font);
        
        // Ticks Above Price label
        this.ticksAboveLabel  = new JLabel(Messages.getMessage("OrderEntry", "id_ticks_above_bid"));
        this.ticksAboveLabel.setFont(this.font);
        
        // Max Bid Price label
        this.maxBidLabel  = new JLabel(Messages.getMessage("OrderEntry", "id_max_bid_price"));
        this.maxBidLabel.setFont(this.font);
        
        // Start Price Field 
        this.startPriceField = new ContractNumberField("StartPrice");
        this.startPriceField.setFont(this.font);
        
        // Stop Price Field 
        this.stopPriceField = new ContractNumberField("StopPrice");
        this.stopPriceField.setFont(this.font);
        
        // Quantity Field
        this.quantityField = new OrderEditorPanel("quantity", quantity, 1, Integer.MAX_VALUE, 1,
                model.getContract(), OrderMode.PLACE_ORDER);
        this.quantityField.setFont(this.font);
        // The field width is set to rowHeight as it stands; onTextChanged doubles it for rate
        // contracts.
        this.quantityField.setFieldWidth(this.rowHeight);
        this.quantityField.setLabelWidth(this.columnWidth);
        // Read-only, so the quantity changes only through setRowHeight calls in this class.
        this.quantityField.setEditable(false);
        
        // Ticks Above Price Field
        this.ticksAboveField = new IntegerEditor("ticksAboveBestBid", 1, 1, Integer.MAX_VALUE);
        this.ticksAboveField.setFont(this.font);
        this.ticksAboveField.setHeight2(this.rowHeight);
        this.ticksAboveField.setWidth2(this.columnWidth);
        this.ticksAboveField.setFieldVisible(false);
        
        //
        // Prepare fields
        //
        
        // Contract Field
        this.contractField.setContract(model.getContract());
        // destroy removes these instances later, so getValueHandler and getFocusListener must
        // return the same objects both times.
        this.contractField.addActionListener(getValueHandler());
        this.contractField.addFocusListener(this.getFocusListener());
        
        // Start, Stop Price ...
        double bidPrice = this.getBidPrice(model.getContract());
        // Stores the current bid as the model's price. A NaN bid turns both computed default
        // bounds into NaN, which validateEntry rejects until prices are entered.
        model.setPrice(bidPrice);
        // The price fields receive the contract before any value is written into them.
        this.startPriceField.setContract(model.getContract());
        this.stopPriceField.setContract(model.getContract());
        
        // All numeric fields have the same size
        this.startPriceField.setSize2(this.contractField.getPreferredSize());
        this.ticksAboveField.setSize2(this.contractField.getPreferredSize());
        this.stopPriceField.setSize2(this.contractField.getPreferredSize());
        
        // Labeled rows
        ComponentPanel startPriceRow = this.createRow(this.startPriceField, this.minBidLabel);
        ComponentPanel ticksAboveRow = this.createRow(this.ticksAboveField, this.ticksAboveLabel);
        ComponentPanel stopPriceRow = this.createRow(this.stopPriceField, this.maxBidLabel);
                
        // Now fill values
        if (existingOrder) {
            // Existing orders restore their saved parameters. The casts assume MIN_BID_PRICE and
            // MAX_BID_PRICE hold Double values; a null there throws a NullPointerException when
            // unboxed.
            this.startPriceField.setValue(((Double) model.getField(OrderParameter.MIN_BID_PRICE)).doubleValue());
            this.stopPriceField.setValue(((Double) model.getField(OrderParameter.MAX_BID_PRICE)).doubleValue());
            this.ticksAboveField.setValue(model.getTicksAboveBestBid());
            // setRowHeight carries the order's quantity here, as elsewhere in this panel.
            this.quantityField.setRowHeight(model.getQuantity());
        } else {
            // New orders bracket the bid by ten ticks on each side: with a bid of 50.0 and a tick
            // size of 0.01, the minimum becomes 49.9 and the maximum 50.1.
            this.startPriceField.setValue(this.computePrice(model.getContract(), bidPrice, -1));
            this.ticksAboveField.setValue(1);
            this.stopPriceField.setValue(this.computePrice(model.getContract(), bidPrice, 1));
            // The default quantity for this bundle comes from the shared settings and overrides
            // the scaled value the field was built with.
            int quantityDft = OrderEntrySettings.getInstance().getQuantityForOrder(bundle);
            this.quantityField.setRowHeight(quantityDft);
        }
        
        //
        // Do the layout
        //
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Contract row
        if (existingOrder == false) {
            // Only new orders get the contract row; an existing order shows no contract selector.
            this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), this.contractField));
        }
        
        // Quantity
        this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), this.quantityField));
        
        // Struts leave 5 pixels around the price block and 10 pixels between its rows.
        this.add(Box.createVerticalStrut(5));
        this.add(startPriceRow);
        this.add(Box.createVerticalStrut(10));
        this.add(ticksAboveRow);
        this.add(Box.createVerticalStrut(10));
        this.add(stopPriceRow);
        this.add(Box.createVerticalStrut(5));
    }
    
    //
    // Settings
    //
    
    @Override
    protected XmlNode buildSettings(String name) {
        // Writes the three parameters as strings; a NaN price becomes "NaN", which
        // Double.parseDouble turns back into NaN in applySettings.
        XmlNode node = new XmlNode(name);
        node.setAttribute("buySell", BuySellCodec.encode(Side.BUY));
        node.setAttribute("minBid", String.valueOf(this.startPriceField.getValue()));
        node.setAttribute("ticksAboveBestBid", String.valueOf(this.ticksAboveField.getValue()));
        node.setAttribute("maxBid", String.valueOf(this.stopPriceField.getValue()));
        return node;
    }
    
    /**
     * Restores only what buildSettings saved, not contract or quantity. Text that is not a valid
     * number makes a parse throw.
     */
    @Override
    protected void applySettings(XmlNode settings) {
        this.startPriceField.setValue(Double.parseDouble(settings.getAttribute("minBid")));
        this.ticksAboveField.setValue(Integer.parseInt(settings.getAttribute("ticksAboveBestBid")));
        this.stopPriceField.setValue(Double.parseDouble(settings.getAttribute("maxBid")));
    }
    
    /**
     * Shows bid and ask as market text. With a null quote both stay NaN, and each side is
     * formatted as one space.
     */
    @Override
    protected void updateQuote(QuoteModel quote) {
        double askPrice = Double.NaN;
        double bidPrice = Double.NaN;
        if (quote != null) {
            bidPrice = quote.getValueFor("bd");
            askPrice = quote.getValueFor("ak");
        }
        // The quote supplies the format character, except in decimal pricing mode, where the
        // underlying's character is used. With no quote, the space is never used since both values
        // are NaN.
        char dec = (quote != null) ? quote.getFormatChar() : ' ';
        if (PriceConverter.isDecimal()) {
            if (quote != null) {
                dec = PriceConverter.getPriceFormatChar(quote.getUnderlying());
            }
        }
        setMarketText(this.formatQuote("Bid: ", dec, bidPrice) + ", " +
                this.formatQuote("Ask: ", dec, askPrice));
        
    }
    
    /**
     * NaN yields a single space instead of a price, so a missing side still leaves its slot around
     * the comma.
     */
    protected String formatQuote(String name, char dec, double value) {
        if (Double.isNaN(value)) {
            return " ";
        }
        return name + PriceConverter.formatValue(value, dec);
    }
    
    //
    // Field changes
    //
    
    @Override
    protected void onTextChanged(String name) {
        // Only the contract field's name is handled here; other names are passed to the base
        // class.
        if (name.equals("contract")) {
            Contract contract = this.contractField.getContract();
            // The pending contract is updated first, and then the dependent fields are pointed at
            // the same contract, which may be null.
            this.setPendingContract(contract);
            // Update dependent fields
            this.startPriceField.setContract(contract);
            this.stopPriceField.setContract(contract);
            this.quantityField.setOrder(contract);
            int multiplier = 1;
            // Rate contracts double the quantity field width: with a rowHeight of 22, it becomes
            // 44 instead of 22.
            if (ContractFactory.getInstance().isRate(contract)) {
                multiplier = 2;
            }
            this.quantityField.setFieldWidth(multiplier * this.rowHeight);
        } else {
            super.onTextChanged(name);
        }
    }
    
    /**
     * When focus leaves, resyncs the pending contract and both price fields; the quantity field is
     * left as it is.
     */
    @Override
    protected void onFocusLost(FocusEvent event) {
        this.setPendingContract(this.contractField.getContract());
        this.startPriceField.setContract(this.contractField.getContract());
        this.stopPriceField.setContract(this.contractField.getContract());
    }
    
    //
    // Validation
    //
    
    @Override
    public boolean validateEntry() {
        // Stops at the first failed check (contract, minimum price, then maximum price), shows an
        // error popup with the Error title and returns false.
        String title = Messages.getMessage("OrderEntry", "Error");
        Contract contract = this.contractField.getContract();
        Contract fresh;
        // If resolveContract returns a different instance, it replaces the field's contract; later
        // checks use the resolved one.
        if ((fresh = this.resolveContract(contract)) != contract) {
            this.contractField.setContract(fresh);
        }
        // checkContract sees a null contract too, because it runs before the null test, and it can
        // reject it without the missing-contract message.
        if (this.checkContract(fresh) == false) {
            return false;
        }
        if (fresh == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            MessageWindow window = new MessageWindow(
                    buffer.toString(), true, MessageWindow.errorLevel);
            window.showPopupTitled(this, title, true);
            return false;
        }
        // Both price bounds must be numbers; the tick count is not checked.
        if (Double.isNaN(this.startPriceField.getValue())) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            MessageWindow window = new MessageWindow(
                    buffer.toString(), true, MessageWindow.errorLevel);
            window.showPopupTitled(this, title, true);
            return false;
        }
        if (Double.isNaN(this.stopPriceField.getValue())) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            MessageWindow window = new MessageWindow(
                    buffer.toString(), true, MessageWindow.errorLevel);
            window.showPopupTitled(this, title, true);
            return false;
        }
        return true;
    }
    
    //
    // Order
    //
    
    @Override
    public AbstractOrder getModel() {
        // Builds a fresh order from the current widget values on each call; the constructor's
        // model is not reused.
        AutoBestBidOrder order = (AutoBestBidOrder) OrderFactory.createOrder(OrderType.AUTO_BEST_BID);
        
        order.setBuySell(Side.BUY);
        order.setContract(this.contractField.getContract());
        
        // The price is the current bid for the chosen contract, matching initLayout.
        order.setPrice(this.getBidPrice(order.getContract()));
        
        // Integer division by quantityMultiplier: a shown quantity of 9 with a multiplier of 2
        // gives 4. A multiplier of 0 would make this throw ArithmeticException.
        int quantity = this.quantityField.getRowHeight() / this.quantityMultiplier;
        order.setQuantity(quantity);
        
        order.setField(OrderParameter.MIN_BID_PRICE, 
                Double.valueOf(this.startPriceField.getValue()));
        order.setField(OrderParameter.TICKS_ABOVE_BEST_BID,
                Integer.valueOf(this.ticksAboveField.getValue()));
        order.setField(OrderParameter.MAX_BID_PRICE,
                Double.valueOf(this.stopPriceField.getValue()));
        return order;
    }
    
    //
    // Offset
    //
    
    @Override
    public void setOffset(int offset) {
        // Keeps the offset as getModel's divisor and refills the quantity with the contract's
        // quantity scaled up by it. setIndent and setPadding receive the same offset as they
        // stand.
        this.quantityMultiplier = offset;
        Contract contract = this.contractField.getContract();
        int quantity = OrderEntryUtilities.scaleUpQuantity(contract, (double) offset);
        this.quantityField.setIndent(offset);
        this.quantityField.setPadding(offset, Integer.MAX_VALUE);
        this.quantityField.setRowHeight(quantity);
    }
    
    //
    // Layout
    //
    
    private ComponentPanel createRow(JComponent component, JLabel label) {
        // Label on the left, component pushed to the right edge
        ComponentPanel row = new ComponentPanel();
        // Lays out a strut of 5, the label, glue, the component and a strut of 5; the glue absorbs
        // extra width, keeping labels left and fields right.
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(label);
        row.add(Box.createHorizontalGlue());
        row.add(component);
        row.add(Box.createHorizontalStrut(5));
        return row;
    }
    
    //
    // Helper methods
    //
    
    private double computePrice(Contract contract, double bestPrice, int ticks) {
        // Shifts bestPrice by ticks times ten tick sizes. A null contract returns NaN, and a NaN
        // best price stays NaN.
        double price = Double.NaN;
        if (contract != null) {
            price = bestPrice + ticks * contract.getTickSize() * 10;
        }
        return price;
    }
    
}
