/*
 * Builds the entry form for an automatic best-ask order, which is placed as a sell. The form has a
 * contract selector, a read-only quantity editor, and rows for a minimum ask price, a tick count
 * below the best ask and a maximum ask price. The constructor measures the plain default font
 * once, then initLayout creates, sizes, fills and stacks the widgets from an AutoBestAskOrder,
 * either copying its saved parameters or deriving defaults from the current ask. onTextChanged and
 * onFocusLost keep the price fields and pending contract aligned with the contract field.
 * validateEntry gates submission, getModel turns the widgets into a new order, and buildSettings
 * and applySettings save and restore the three parameters as XML attributes.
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
import CVS.order.algo.AutoBestAskOrder;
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
 * Every widget field below is created in initLayout, so none of them may be touched before the
 * constructor has called it.
 */
public class AskOrderPanel extends ContingencyEntryPanel {
    
    // Custom Fields 
    private ContractField contractField;
    /**
     * Holds the order quantity, which this panel reads and writes through getRowHeight and
     * setRowHeight as they stand; it is made non-editable, so only code changes it.
     */
    private OrderEditorPanel quantityField;
    private JLabel minAskLabel;
    private JLabel maxAskLabel;
    private JLabel ticksBelowLabel;
    /**
     * Minimum ask price, sent as MIN_ASK_PRICE and saved as the minAsk attribute; a NaN value here
     * makes validateEntry fail.
     */
    private ContractNumberField startPriceField;
    /**
     * Maximum ask price, sent as MAX_ASK_PRICE and saved as the maxAsk attribute; a NaN value here
     * also makes validateEntry fail.
     */
    private ContractNumberField stopPriceField;
    /**
     * Tick count below the best ask, sent as TICKS_BELOW_BEST_ASK and defaulting to 1 for new
     * orders.
     */
    private IntegerEditor ticksBelowField;
    
    /**
     * One plain default font shared by every label and field; its metrics fix rowHeight and
     * columnWidth.
     */
    private final Font font;
    /**
     * Divisor applied in getModel to the shown quantity; it starts at 1 and setOffset replaces it.
     */
    private int quantityMultiplier;
    private int rowHeight;
    private int columnWidth;
    
    /**
     * The sizing values must be set before initLayout runs, because initLayout reads rowHeight and
     * columnWidth to size the contract, quantity and tick fields.
     */
    public AskOrderPanel(AutoBestAskOrder model, boolean existingOrder,
            SecurityBundle bundle, OrderState configuration) {
        
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        // Uses the font height plus 3, but never less than 20: a height of 15 gives 20, and a
        // height of 19 gives 22.
        rowHeight = Math.max(fontMetrics.getHeight() + 3, 20);
        // Uses nine widths of W with a floor of 123, then adds 10: a W of 11 pixels gives 99,
        // raised to 123, so 133; a W of 15 gives 135 + 10 = 145.
        columnWidth = Math.max(fontMetrics.stringWidth("W") * 9, 123) + 10;
        quantityMultiplier = 1;
        
        // Creates every widget, so the contractField read just after this call exists only once it
        // returns.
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
        // Removes the same handler and listener instances that initLayout registered, before the
        // field itself is destroyed, so the contract field stops referring to this panel.
        this.contractField.removeActionListener(getValueHandler());
        this.contractField.removeFocusListener(this.getFocusListener());
        this.contractField.destroy();
        this.startPriceField.destroy();
        this.ticksBelowField.destroy();
        this.stopPriceField.destroy();
        this.quantityField.destroy();
        // The base panel is cleaned up last, after all child fields are released.
        super.destroy();
    }
    
    /**
     * Works in three phases: create the widgets, prepare and fill them from the model, then stack
     * the rows. It also changes the caller's model by setting its price to the current ask.
     */
    private void initLayout(AutoBestAskOrder model, boolean existingOrder, SecurityBundle bundle) {
        
        //
        // Custom Fields
        //
        
        // Contract Field
        this.contractField = new ContractField("contract");
        this.contractField.setFilter(new InstrumentRights());
        // The contract field is two columns wide, and it is sized here before the numeric fields
        // below copy its preferred size.
        this.contractField.setSize2(new java.awt.Dimension(this.columnWidth * 2, this.rowHeight));
        this.contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Default quantity scaled for the contract
        int quantity = OrderEntryUtilities.scaleUpQuantity(model.getContract(), 1.0);
        
        // Min Ask Price label
        this.minAskLabel  = new JLabel(Messages.getMessage("OrderEntry", "id_min_ask_price"));
        this.minAskLabel.setFont(this.font);
        
        // Ticks Below Best Ask Price label
        this.ticksBelowLabel  = new JLabel(Messages.getMessage("OrderEntry", "id_ticks_below_ask"));
        this.ticksBelowLabel.setFont(this.font);
        
        // Max Ask Price label
        this.maxAskLabel  = new JLabel(Messages.getMessage("OrderEntry", "id_max_ask_price"));
        this.maxAskLabel.setFont(this.font);
        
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
        // Made read-only, so the quantity changes only through the setRowHeight calls in this
        // class.
        this.quantityField.setEditable(false);
        
        // Ticks Below Best Ask Price Field
        this.ticksBelowField = new IntegerEditor("ticksBelowBestAsk", 1, 1, Integer.MAX_VALUE);
        this.ticksBelowField.setFont(this.font);
        this.ticksBelowField.setHeight2(this.rowHeight);
        this.ticksBelowField.setWidth2(this.columnWidth);
        this.ticksBelowField.setFieldVisible(false);
        
        //
        // Prepare fields
        //
        
        // Contract Field
        this.contractField.setContract(model.getContract());
        // destroy removes these same instances later, so removal works only if getValueHandler and
        // getFocusListener return the same objects each time.
        this.contractField.addActionListener(getValueHandler());
        this.contractField.addFocusListener(this.getFocusListener());
        
        // Start, Stop Price ...
        double askPrice = this.getAskPrice(model.getContract());
        // Stores the current ask as the model's price. If it is NaN, computePrice also yields NaN
        // for both default bounds, and validateEntry rejects the form until prices are entered.
        model.setPrice(askPrice);
        // The price fields get the contract before any value is written into them below.
        this.startPriceField.setContract(model.getContract());
        this.stopPriceField.setContract(model.getContract());
        
        // All numeric fields have the same size
        this.startPriceField.setSize2(this.contractField.getPreferredSize());
        this.ticksBelowField.setSize2(this.contractField.getPreferredSize());
        this.stopPriceField.setSize2(this.contractField.getPreferredSize());
        
        // Labeled rows
        ComponentPanel startPriceRow = this.createRow(this.startPriceField, this.minAskLabel);
        ComponentPanel ticksBelowRow = this.createRow(this.ticksBelowField, this.ticksBelowLabel);
        ComponentPanel stopPriceRow = this.createRow(this.stopPriceField, this.maxAskLabel);
                
        // Now fill values
        if (existingOrder) {
            // Existing orders restore their saved parameters. The casts assume MIN_ASK_PRICE and
            // MAX_ASK_PRICE hold Double values, and a null there throws a NullPointerException
            // when unboxed.
            this.startPriceField.setValue(((Double) model.getField(OrderParameter.MIN_ASK_PRICE)).doubleValue());
            this.stopPriceField.setValue(((Double) model.getField(OrderParameter.MAX_ASK_PRICE)).doubleValue());
            this.ticksBelowField.setValue(model.getTicksBelowBestAsk());
            // setRowHeight carries the order's quantity here, as everywhere else in this panel.
            this.quantityField.setRowHeight(model.getQuantity());
        } else {
            // New orders bracket the ask by ten ticks on each side: with an ask of 100.0 and a
            // tick size of 0.25, the minimum becomes 97.5 and the maximum 102.5.
            this.startPriceField.setValue(this.computePrice(model.getContract(), askPrice, -1));
            this.ticksBelowField.setValue(1);
            this.stopPriceField.setValue(this.computePrice(model.getContract(), askPrice, 1));
            // The default quantity comes from the shared settings for this bundle and replaces the
            // scaled value the field was built with.
            int quantityDft = OrderEntrySettings.getInstance().getQuantityForOrder(bundle);
            this.quantityField.setRowHeight(quantityDft);
        }
        
        //
        // Do the layout
        //
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Contract row
        if (existingOrder == false) {
            // The contract row is added only for new orders, so an existing order shows no
            // contract selector.
            this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Contract"), this.contractField));
        }
        
        // Quantity
        this.add(this.createLabeledRow(Messages.getMessage("OrderEntry", "Quantity"), this.quantityField));
        
        // Struts leave 5 pixels above and below the price block and 10 pixels between its rows.
        this.add(Box.createVerticalStrut(5));
        this.add(startPriceRow);
        this.add(Box.createVerticalStrut(10));
        this.add(ticksBelowRow);
        this.add(Box.createVerticalStrut(10));
        this.add(stopPriceRow);
        this.add(Box.createVerticalStrut(5));
    }
    
    //
    // Settings
    //
    
    @Override
    protected XmlNode buildSettings(String name) {
        // Saves the three parameters as strings. A NaN price is written as "NaN", which
        // Double.parseDouble reads back as NaN in applySettings.
        XmlNode node = new XmlNode(name);
        node.setAttribute("buySell", BuySellCodec.encode(Side.BUY));
        node.setAttribute("minAsk", String.valueOf(this.startPriceField.getValue()));
        node.setAttribute("ticksBelowBestAsk", String.valueOf(this.ticksBelowField.getValue()));
        node.setAttribute("maxAsk", String.valueOf(this.stopPriceField.getValue()));
        return node;
    }
    
    /**
     * Restores only what buildSettings wrote; contract and quantity are not part of the settings.
     * Text that is not a valid number makes the parse throw.
     */
    @Override
    protected void applySettings(XmlNode settings) {
        this.startPriceField.setValue(Double.parseDouble(settings.getAttribute("minAsk")));
        this.ticksBelowField.setValue(Integer.parseInt(settings.getAttribute("ticksBelowBestAsk")));
        this.stopPriceField.setValue(Double.parseDouble(settings.getAttribute("maxAsk")));
    }
    
    /**
     * Shows bid and ask as market text. A null quote leaves both values NaN, so each side is
     * formatted as a single space.
     */
    @Override
    protected void updateQuote(QuoteModel quote) {
        double askPrice = Double.NaN;
        double bidPrice = Double.NaN;
        if (quote != null) {
            bidPrice = quote.getValueFor("bd");
            askPrice = quote.getValueFor("ak");
        }
        // The format character normally comes from the quote; in decimal pricing mode it is taken
        // from the quote's underlying instead. With no quote, the space is never used because both
        // values are NaN.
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
     * Returns a single space rather than an empty string for NaN, so the text for a missing side
     * keeps its place around the comma.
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
        // Handles only the name given to the ContractField constructor; every other field name
        // goes to the base class.
        if (name.equals("contract")) {
            Contract contract = this.contractField.getContract();
            // The pending contract is updated first, and then each dependent field is pointed at
            // the new contract, which may be null.
            this.setPendingContract(contract);
            // Update dependent fields
            this.startPriceField.setContract(contract);
            this.stopPriceField.setContract(contract);
            this.quantityField.setOrder(contract);
            int multiplier = 1;
            // Rate contracts get a quantity field twice as wide: with a rowHeight of 20, the width
            // becomes 40 instead of 20.
            if (ContractFactory.getInstance().isRate(contract)) {
                multiplier = 2;
            }
            this.quantityField.setFieldWidth(multiplier * this.rowHeight);
        } else {
            super.onTextChanged(name);
        }
    }
    
    /**
     * Resyncs the pending contract and both price fields when focus leaves. Unlike onTextChanged,
     * it leaves the quantity field and its width untouched.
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
        // Checks in a fixed order (contract, minimum price, maximum price) and stops at the first
        // failure, showing an error popup titled with the Error message and returning false.
        String title = Messages.getMessage("OrderEntry", "Error");
        Contract contract = this.contractField.getContract();
        Contract fresh;
        // resolveContract may return a different instance; only then is it written back into the
        // field, and from here on the resolved contract is the one checked.
        if ((fresh = this.resolveContract(contract)) != contract) {
            this.contractField.setContract(fresh);
        }
        // checkContract runs before the null test, so it also receives a null contract and can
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
        // Both price bounds must be numbers; the tick count is not checked here.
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
        // Builds a fresh order from the current widget values on each call, rather than updating
        // the model passed to the constructor.
        AutoBestAskOrder order = (AutoBestAskOrder) OrderFactory.createOrder(OrderType.AUTO_BEST_ASK);
        
        order.setBuySell(Side.SELL);
        order.setContract(this.contractField.getContract());
        
        // The price is the current ask for the chosen contract, the same rule initLayout uses.
        order.setPrice(this.getAskPrice(order.getContract()));
        
        // Integer division by quantityMultiplier: a shown quantity of 10 with a multiplier of 4
        // gives 2. The multiplier must not be 0, or this throws ArithmeticException.
        int quantity = this.quantityField.getRowHeight() / this.quantityMultiplier;
        order.setQuantity(quantity);
        
        order.setField(OrderParameter.MIN_ASK_PRICE, 
                Double.valueOf(this.startPriceField.getValue()));
        order.setField(OrderParameter.TICKS_BELOW_BEST_ASK,
                Integer.valueOf(this.ticksBelowField.getValue()));
        order.setField(OrderParameter.MAX_ASK_PRICE,
                Double.valueOf(this.stopPriceField.getValue()));
        return order;
    }
    
    //
    // Offset
    //
    
    @Override
    public void setOffset(int offset) {
        // Stores the offset as the divisor used by getModel and refills the quantity field with
        // the contract's quantity scaled up by it. setIndent and setPadding receive the same
        // offset as they stand.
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
        // Lays out a strut of 5, the label, glue, the component and a strut of 5; the glue takes
        // any extra width, so labels sit at the left edge and fields at the right.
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
        // Moves bestPrice by ticks times ten tick sizes. A null contract gives NaN, and a NaN best
        // price stays NaN too.
        double price = Double.NaN;
        if (contract != null) {
            price = bestPrice + ticks * contract.getTickSize() * 10;
        }
        return price;
    }
    
}
