/*
 * Builds and validates the entry form for a variable iceberg order: contract, side, total
 * quantity, an increment that is either a random maximum or a typed sequence of integers, and a
 * price held in PriceOffsetPanelSimple. The constructor lays out and seeds the widgets either from
 * defaults or from an existing order, and getModel later reads them back into a fresh
 * VariableIcebergOrder. Side changes, contract edits, focus loss and price updates from the base
 * class all flow into priceEntry so its direction, instrument and base price stay current.
 * parseIncrements is the one parser for the sequence text and leaves sequenceTooManyDigits set as
 * a side result, which validateEntry reads right after calling it. buildSettings and applySettings
 * save and restore side, price mode, offset ticks and the increment choice as XML, but not
 * contract or quantity.
 */
package CVS.order.entry4;

import CVS.IconLoader;
import CVS.accounts.combo.EnumKey;
import CVS.cache.InstrumentRights;
import CVS.collections.IntList;
import CVS.collections.IntListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contingency.OrderState;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.algo.VariableIcebergOrder;
import CVS.order.text.OeDefaults;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityBundle;
import CVS.orderentry3.SequenceField;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * OrderEntryPanel6 is the contingency entry panel for VariableIcebergOrder
 * orders.
 */
class OrderEntryPanel6
    extends ContingencyEntryPanel {

    private ContractField contractSelector;
    private TextComboBox buySellCombo;
    PriceOffsetPanelSimple priceEntry;
    private IntegerEditor quantityEditor;
    private IntegerEditor maxRandomEditor;
    private RadioButton randomCheckBox;
    private RadioButton sequenceCheckBox;
    private SequenceField incrementSequenceField;
    /**
     * Quantity step set by setOffset; getModel divides the entered quantity by it, so the default
     * of 1 leaves the quantity unchanged.
     */
    private int multiplier = 1;
    /**
     * Set by the latest parseIncrements call when some piece had more than nine characters and was
     * dropped; it only describes the text of that last call.
     */
    private boolean sequenceTooManyDigits;

    /**
     * Being a field initializer, it exists before the constructor body runs layoutComponents,
     * which registers it on buySellCombo; each combo change then calls updateDirection.
     */
    private ComboRefreshListener itemListener =
        new ComboRefreshListener(this::updateDirection);

    /**
     * Lays out and seeds the widgets, then makes the contract now shown by contractSelector the
     * pending one, so the base class tracks it from the start.
     */
    public OrderEntryPanel6(
                      VariableIcebergOrder vio,
                      boolean initFromOrder,
                      SecurityBundle baseBundle,
                      OrderState orderState) {
        super();

        layoutComponents(vio, initFromOrder, baseBundle);

        // initialize contract dependencies.
        setPendingContract(contractSelector.getContract());
    }

    @Override
    public void destroy() {

        if (canClose()) {
            return;
        }

        // Detaches the value and focus handlers that layoutComponents attached to contractSelector
        // before destroying it and the other editors.
        contractSelector.removeActionListener(getValueHandler());
        contractSelector.removeFocusListener(getFocusListener());
        contractSelector.destroy();
        buySellCombo.dispose();
        priceEntry.destroy();
        quantityEditor.destroy();
        maxRandomEditor.destroy();

        super.destroy();
    }

    private void layoutComponents(
                             VariableIcebergOrder vio, 
                             boolean initFromOrder,
                             SecurityBundle baseBundle) {

        Font smallFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(smallFont);
        // Row height is the font line height plus 3, but at least 20; e.g. a 15-pixel line gives
        // 20, a 19-pixel line gives 22.
        int height = Math.max(fm.getHeight() + 3, 20);
        // Field width is seven W glyphs, but at least 123; e.g. W at 12 pixels gives 84, so 123 is
        // used, while 20 pixels gives 140.
        int width = Math.max(fm.stringWidth("W") * 7, 123);

        contractSelector = new ContractField("contract");
        contractSelector.setFilter(new InstrumentRights());
        buySellCombo = new TextComboBox("combo");
        buySellCombo.setFont(smallFont);
        buySellCombo.applySize(width, height);
        buySellCombo.addItem(new EnumKey(Side.BUY));
        buySellCombo.addItem(new EnumKey(Side.SELL));
        buySellCombo.addComboListener(itemListener);
        priceEntry = new PriceOffsetPanelSimple();
        priceEntry.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));
        // Total quantity accepts 1 up to Integer.MAX_VALUE; setOffset later raises the minimum and
        // the step.
        quantityEditor = new IntegerEditor("editor", 1, 1, Integer.MAX_VALUE);
        quantityEditor.setFont(smallFont);
        quantityEditor.setFieldSize(width, height);

        maxRandomEditor = new IntegerEditor("editor", 1, 1, Integer.MAX_VALUE);
        maxRandomEditor.setFont(smallFont);
        maxRandomEditor.setFieldSize(width, height);
        
        randomCheckBox = new RadioButton(
            "randomIncrement", 
            Messages.getMessage("OrderEntry", "id_max_random_increment"));

        sequenceCheckBox = new RadioButton(
            "incrementSequence",
            Messages.getMessage("OrderEntry", "id_increment_sequence"));
        
        incrementSequenceField = new SequenceField();
        incrementSequenceField.setPreferredSize(new Dimension(width, height));

        // The contract and its handlers are set up even when the contract row is not added below,
        // because getModel and validateEntry always read contractSelector.
        contractSelector.setContract(vio.getContract());
        contractSelector.addActionListener(getValueHandler());
        contractSelector.addFocusListener(getFocusListener());
        // The contract field is twice the common field width.
        contractSelector.setSize2(new java.awt.Dimension(width * 2, height));
        contractSelector.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);

        // A new order starts as a buy; an edited order keeps its own side.
        buySellCombo.setSelectedItem(
            new EnumKey(initFromOrder ? vio.getBuySell() : Side.BUY));
        
        // initialize price data
        double lastPrice = getLastPrice(vio.getContract());
        priceEntry.setInstrument(vio.getContract());
        // Direction comes from the side actually selected in the combo, through sideSign (buy -1,
        // sell 1), and is set before the base price.
        EnumKey buySell = (EnumKey) buySellCombo.getSelectedItem();
        int signBuySell = sideSign((Side) buySell.getValue());
        priceEntry.setDirection(signBuySell);
        priceEntry.setBasePrice(lastPrice);

        // New order: two offset ticks applied to the last price, the settings default quantity for
        // the bundle, a maximum random increment of 2 and random mode. Edited order: the order's
        // own price, quantity and increment settings, with the price panel in PRICE mode.
        if (!initFromOrder) {
            priceEntry.setOffsetTicks(2);
            priceEntry.applyOffset();
            int quantityDefault = 
                OrderEntrySettings.getInstance().getQuantityForOrder(baseBundle);
            quantityEditor.setValue(quantityDefault);
            
            maxRandomEditor.setValue(2);

            randomCheckBox.setSelected(true);
        } else {
            priceEntry.setPrice(vio.getPrice());
            priceEntry.updateOffset();
            quantityEditor.setValue(vio.getTotalQuantity());
            maxRandomEditor.setValue(vio.getMaxRandomIncrement());
            
            // The stored sequence is shown as formatted text, e.g. values 5, 3, 12 become 5-3-12.
            incrementSequenceField.setText(
                formatIncrements(vio.getIncrementSequence()));

            randomCheckBox.setSelected(vio.isRandomIncrement());
            sequenceCheckBox.setSelected(!vio.isRandomIncrement());

            priceEntry.setMode(TriggerMode.PRICE);
        }

        // Action listeners are attached only after the initial selection, and the enabled state of
        // the paired editors is set directly from that selection further down.
        randomCheckBox.addActionListener(getValueHandler());
        sequenceCheckBox.addActionListener(getValueHandler());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Contract and side rows appear only for a new order; when editing, those values stay in
        // widgets that are never shown.
        if (!initFromOrder) {
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"),
                contractSelector));
            
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"),
                buySellCombo));
        }

        add(createLabeledRow(Messages.getMessage("OrderEntry", "id_total_quantity"),
                             quantityEditor));

        // Each increment editor starts enabled only if its radio is selected; onTextChanged
        // updates this when a radio fires.
        RadioGroup grp = new RadioGroup();
        grp.addRadio(randomCheckBox);
        grp.addRadio(sequenceCheckBox);
        maxRandomEditor.setEnabled(randomCheckBox.isSelected());
        incrementSequenceField.setEnabled(sequenceCheckBox.isSelected());
        
        TitledBorder inc = BorderFactory.createTitledBorder(
                Messages.getMessage("OrderEntry", "id_increment"));
        inc.setTitleFont(smallFont);
        ComponentPanel incrementBox = new ComponentPanel();
        incrementBox.setBorder(inc);
        incrementBox.setLayout(new BoxLayout(incrementBox, BoxLayout.Y_AXIS));
        incrementBox.add(createRow(randomCheckBox, maxRandomEditor));
        incrementBox.add(createRow(sequenceCheckBox, incrementSequenceField));

        add(incrementBox);

        add(priceEntry);
    }

    /**
     * Builds a new order from the current widget values on each call; it also reruns
     * parseIncrements, which resets sequenceTooManyDigits.
     */
    @Override
    public VariableIcebergOrder getModel() {

        EnumKey buySell = (EnumKey) buySellCombo.getSelectedItem();
        VariableIcebergOrder vio = new VariableIcebergOrder();
        vio.setRandomIncrement(randomCheckBox.isSelected());
        vio.setBuySell((Side) buySell.getValue());
        vio.setContract(contractSelector.getContract());
        vio.setPrice(priceEntry.getPrice());
        // Divides by the multiplier from setOffset; e.g. multiplier 5 and an entered 20 give a
        // total quantity of 4, and integer division drops any remainder, so 22 also gives 4.
        vio.setTotalQuantity(quantityEditor.getValue() / multiplier);
        vio.setMaxRandomIncrement(maxRandomEditor.getValue());

        vio.setIncrementSequence(parseIncrements(incrementSequenceField.getText()));

        return vio;
    }

    /**
     * Splits the text on dashChar into integers: empty pieces are skipped, leading zeros are
     * stripped, and a piece that becomes empty, such as 0 or 000, is dropped. A piece longer than
     * nine characters is dropped and sets sequenceTooManyDigits; the length counts leading zeros
     * too. Example with S for dashChar: 5S03SS12 gives 5, 3 and 12.
     */
    private IntListView parseIncrements(String sequenceString) {
        // Reset on each call so the flag reflects only this text.
        sequenceTooManyDigits = false;
        final char dashChar = (char) 45;
        int start = 0;
        int dash = sequenceString.indexOf(dashChar, start);
        IntList temp = new IntList();
        int seqLimit = sequenceString.length();
        while (dash > -1) {
            // A separator at the very start or right after another gives an empty piece, skipped
            // by moving one position on.
            if (start == dash) {
                start++;
            } else {
                String increment = sequenceString.substring(start, dash);
                // Ten or more digits could exceed the int range, so such a piece is never parsed;
                // nine digits always fit.
                if (increment.length() > 9) {
                    sequenceTooManyDigits = true;
                    start = dash + 1;
                } else {
                    // Strips leading zeros; the scan starts at index 1 because index 0 is already
                    // known to be zero.
                    if (increment.startsWith("0")) {
                        int firstNonZero = 1;
                        while (firstNonZero < increment.length()
                               && increment.charAt(firstNonZero) == '0') {
                            firstNonZero++;
                        }
                        increment =
                            increment.substring(firstNonZero);
                    }
                    if (increment.length() > 0) {
                        temp.add(Integer.parseInt(increment));
                        start = dash + 1;
                    } else {
                        start = dash + 1;
                    }
                }
            }
            // Stops searching once start reaches the end, e.g. when the text ends with a
            // separator.
            if (start < seqLimit) {
                dash = sequenceString.indexOf(dashChar, start);
            } else {
                dash = -1;
            }
        }
        // Handles the last piece, which has no separator after it, with the same length and zero
        // rules.
        if (start < seqLimit) {
            String increment = sequenceString.substring(start, seqLimit);
            if (increment.length() > 9) {
                sequenceTooManyDigits = true;
            } else {
                if (increment.startsWith("0")) {
                    int firstNonZero = 1;
                    while (firstNonZero < increment.length()
                           && increment.charAt(firstNonZero) == '0') {
                        firstNonZero++;
                    }
                    increment = increment.substring(firstNonZero);
                }
                if (increment.length() > 0) {
                    temp.add(Integer.parseInt(increment));
                } 
            }
        }

        IntListView aint = temp.getView();
        return aint;
    }

    /**
     * Joins the values with a dash between them and none at the end, using a pooled builder that
     * is recycled before the string is returned; an empty view gives an empty string.
     */
    private String formatIncrements(IntListView aint) {
        StringBuilder sb = StringBuilderPool.borrow();
        int i;
        int point = aint.size();
        for (i = 0; i < point; i++) {
            sb.append(aint.get(i));
            if (i < point - 1) {
                sb.append('-');
            }
        }
        String res = sb.toString();
        StringBuilderPool.recycle(sb);
        return res;
    }

    /**
     * Saves side, offset ticks, price mode, increment mode and maximum random increment as
     * attributes, and the sequence as one increment child per parsed value, so the saved sequence
     * is already normalised (e.g. 03 is saved as 3).
     */
    @Override
    protected XmlNode buildSettings(String name) {
        XmlNode node = new XmlNode(name);
        EnumKey buySell = (EnumKey) buySellCombo.getSelectedItem();
        node.setAttribute("buySell",
                          OeDefaults.BuySellCodec.encode(
                              (Side) buySell.getValue()));
        node.setAttribute("offset", String.valueOf(priceEntry.getOffsetTicks()));
        node.setAttribute("mode", 
            priceEntry.getMode() == TriggerMode.PRICE ? "price" : "offset");
        node.setAttribute("isRandom", String.valueOf(randomCheckBox.isSelected()));
        node.setAttribute("maxRandom", String.valueOf(maxRandomEditor.getValue()));
        
        XmlNode parent = new XmlNode("sequenceIncrement");
        IntListView aint = parseIncrements(incrementSequenceField.getText());
        XmlNode child;
        for (int i = 0; i < aint.size(); i++) {
            child = new XmlNode("increment");
            child.setAttribute("value", String.valueOf(aint.get(i)));
            parent.addChild(child);
        }
        node.addChild(parent);
        return node;
    }

    /**
     * Reverses buildSettings and expects every attribute and the sequenceIncrement child it writes
     * to be present. Mode is set before the offset ticks, and applyOffset then works from both;
     * the sequence text is rebuilt through formatIncrements.
     */
    @Override
    protected void applySettings(XmlNode node) {
        Side buySell = OeDefaults.BuySellCodec.decode(node.getAttribute("buySell"));
        buySellCombo.setSelectedItem(new EnumKey(buySell));
        
        priceEntry.setMode(
            node.getAttribute("mode").equals("price") ?
                TriggerMode.PRICE : TriggerMode.OFFSET);
        priceEntry.setOffsetTicks(Integer.parseInt(node.getAttribute("offset")));
        priceEntry.applyOffset();

        maxRandomEditor.setValue(Integer.parseInt(node.getAttribute("maxRandom")));

        boolean randomMode = Boolean.parseBoolean(node.getAttribute("isRandom"));
        randomCheckBox.setSelected(randomMode);
        sequenceCheckBox.setSelected(!randomMode);

        XmlNode seq = node.getChild("sequenceIncrement");
        IntList aint = new IntList();

        for (XmlNode item : (Vector<XmlNode>) seq.getChildren()) {
            aint.add(Integer.parseInt(item.getAttribute("value")));
        }
        incrementSequenceField.setText(formatIncrements(aint.getView()));
    }

    /**
     * validates the order.
     * Checks for the following conditions:<br/>
     * <ol><li>Contract is valid for ordering (call checkContract)</li>
     * <li>Contract is set (not null)</li>
     * <li>Price is set (not NaN)</li>
     * <li>In sequence mode, the increment sequence is not empty and has no
     * increment with too many digits</li>
     * <li>Warn if price will immediately trigger</li>
     * </ol>
     *
     * Note that this may pop up an ordering popup if warning conditions apply.
     */
    @Override
    public boolean validateEntry() {
        String errorTitle = Messages.getMessage("OrderEntry", "Error");
        
        Contract contract = contractSelector.getContract();
        // resolveContract may substitute another contract; the field is updated so the checks
        // below and a later getModel use the same contract.
        Contract preferred = resolveContract(contract);
        if (contract != preferred) {
            contractSelector.setContract(preferred);
        }

        // checkContract runs first, on the resolved contract even when it is null; the null case
        // gets its own message only if checkContract lets it through.
        if (!checkContract(preferred)) {
            return false;
        } else if (preferred == null) {
            StringBuffer errorMsg = new StringBuffer();
            errorMsg.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            MessageWindow errWin = 
                new MessageWindow(errorMsg.toString(), true, MessageWindow.errorLevel);
            errWin.showPopupTitled(this, errorTitle, true);
            return false;
        } else {
            if (Double.isNaN(priceEntry.getPrice())) {
                StringBuffer errorMsg = new StringBuffer();
                errorMsg.append(Messages.getMessage("OrderEntry", "id_price_missing"));
                MessageWindow errWin = 
                    new MessageWindow(errorMsg.toString(), true, MessageWindow.errorLevel);
                errWin.showPopupTitled(this, errorTitle, true);
                return false;
            } else if (sequenceCheckBox.isSelected()) {
                // This parse also refreshes sequenceTooManyDigits, which the next branch reads; if
                // every piece was too long the list is empty and the empty-sequence message wins.
                if (parseIncrements(incrementSequenceField.getText()).size() == 0) {
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append(Messages.getMessage("OrderEntry", "id_increment_sequence_empty"));
                    MessageWindow errWin =
                        new MessageWindow(errorMsg.toString(), true, MessageWindow.errorLevel);
                    errWin.showPopupTitled(this, errorTitle, true);
                    return false;
                } else if (sequenceTooManyDigits) {
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append(Messages.getMessage("OrderEntry", "id_increment_sequence_too_many_digits"));
                    MessageWindow errWin =
                        new MessageWindow(errorMsg.toString(), true, MessageWindow.errorLevel);
                    errWin.showPopupTitled(this, errorTitle, true);
                    return false;
                }
            }
            // check if order will trigger immediately
            int immediatePriceTrigger = 0;
            // Here offset holds the entered price, compared against the base price kept current by
            // onPriceUpdated.
            double offset = priceEntry.getPrice();
            double basePrice = priceEntry.getBasePrice();
            EnumKey buySell = (EnumKey) buySellCombo.getSelectedItem();
            boolean buy = (buySell.getValue() == Side.BUY);
            HashMap<String, String> msgKeys = new HashMap<>(1);
            msgKeys.put("separator", "\n");
            // Example: a buy at 101 against base 100 compares greater, so the confirmation
            // appears; a sell at 99 against 100 compares lower, with the same result. A NaN base
            // price makes comparePrices return 1, so a buy always asks and a sell never does.
            if (buy) {
                // a buy above the base price is immediately triggered
                if (comparePrices(offset, basePrice) > 0) {
                    immediatePriceTrigger = 1;
                }
            } else {
                // a sell below the base price is immediately triggered
                if (comparePrices(offset, basePrice) < 0) {
                    immediatePriceTrigger = 1;
                }
            }
            if (immediatePriceTrigger != 0) {
                StringBuffer buf = new StringBuffer();
                 buf.append(Messages.getMessage("OrderEntry", "id_immediately_filled", msgKeys));
                 ConfirmationDialog confirm = new ConfirmationDialog(buf.toString(), "Yes", "No",
                     null, IconLoader.loadIcon("Close Modern Large"));
                 confirm.showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
                 // The entry counts as valid only if the user confirms the warning.
                 return confirm.wasConfirmed();
             } else {
                return true;
            }
        }
    }

    /**
     * Orders two prices with NaN as the lowest value: both NaN compare equal, NaN alone is below
     * any number. Otherwise the selected contract's compareValues decides, and any Throwable from
     * it, including the one from a null contract, falls back to Double.compare.
     */
    private int comparePrices(double priceA, double priceB) {
        if (Double.isNaN(priceA) && Double.isNaN(priceB)) {
            return 0;
        } else if (Double.isNaN(priceA)) {
            return -1;
        } else if (Double.isNaN(priceB)) {
            return 1;
        }

        try {
            Contract contract = contractSelector.getContract();
            return contract.compareValues(priceA, priceB);
        } catch (Throwable throwable) {
            return Double.compare(priceA, priceB);
        }
    }

    /**
     * Points the offset at the selected side and re-applies it; runs on every side change.
     */
    final void updateDirection() {
        EnumKey selected = (EnumKey) buySellCombo.getSelectedItem();
        priceEntry.setDirection(sideSign((Side) selected.getValue()));
        priceEntry.applyOffset();
    }

    /**
     * Buy maps to -1 and any other side to 1; the value is the direction handed to priceEntry.
     */
    private int sideSign(Side buySell) {
        return (buySell == Side.BUY) ? -1 : 1;
    }

    /**
     * The handled commands are the same strings the contract field and the two radios were built
     * with: a contract change refreshes the pending contract and the price instrument, and a radio
     * toggles its editor's enabled state. Anything else goes to the base class.
     */
    @Override
    protected void onTextChanged(String cmd) {

        if (cmd.equals("contract")) {
            setPendingContract(contractSelector.getContract());
            priceEntry.setInstrument(contractSelector.getContract());
        } else if (cmd.equals("randomIncrement")) {
            maxRandomEditor.setEnabled(randomCheckBox.isSelected());
        } else if (cmd.equals("incrementSequence")) {
            incrementSequenceField.setEnabled(sequenceCheckBox.isSelected());
        } else {
            super.onTextChanged(cmd);
        }
    }

    /**
     * Re-reads the contract on any focus loss, doing what the contract command does, without
     * calling the base version.
     */
    @Override
    protected void onFocusLost(FocusEvent e) {
        setPendingContract(contractSelector.getContract());
        priceEntry.setInstrument(contractSelector.getContract());
    }

    /**
     * The base class handles the update first; the new price then becomes priceEntry's base price,
     * which validateEntry compares against.
     */
    @Override
    protected void onPriceUpdated(double newPrice) {
        super.onPriceUpdated(newPrice);
        priceEntry.setBasePrice(newPrice);
    }

    /**
     * Treats offset as a quantity multiple: the editor steps by it, cannot go below it and is
     * reset to it, and getModel divides by it; e.g. setOffset(10) shows 10, and 30 entered becomes
     * a total quantity of 3.
     */
    @Override
    public void setOffset(int offset) {
        multiplier = offset;
        quantityEditor.setStep(offset);
        quantityEditor.setMinimum(offset);
        quantityEditor.setValue(offset);
    }
}
