/*
 * Builds a Swing entry form for a scale-in order on one contract, either as a ladder (start price,
 * initial quantity, per-tick step, total) or as up to ten levels, each with a quantity and either
 * an absolute price or a tick offset from a reference price. buildComponents creates every widget
 * once, including all ten level rows, and rebuildLevels later shows as many rows as getLevelCount
 * says the total quantity needs. Component names route edits through onTextChanged, which
 * recomputes level rows, prices or offsets, and onPriceUpdated moves the reference price. getModel
 * turns the form into a LadderOrder or LevelsOrder, buildSettings and applySettings store and
 * restore defaults as XML, and validateEntry gates submission.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.PriceEditor;
import CVS.accounts.combo.EnumKey;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.QuantityScaling;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.SecurityBundle;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState;
import CVS.contingency.StepMode;
import CVS.order.algo.LadderOrder;
import CVS.order.algo.LevelsOrder;
import CVS.order.algo.MultiLevelOrder;
import CVS.collections.ObjectList;
import CVS.cache.InstrumentRights;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Overrides the superclass hooks for model, settings, validation, text, focus and price events;
 * the listeners attached to child components come from the superclass's getValueHandler and
 * getFocusListener.
 */
class OrderEntryPanel5 extends ContingencyEntryPanel {
    /**
     * Holds the two StepMode values; its selection decides whether the ladder section or the level
     * section is used everywhere below.
     */
    private TextComboBox scaleInByCombo;
    private ContractField contractField;
    private TextComboBox buySellCombo;
    private OrderEditorPanel totalQuantityField;
    private ComponentPanel incrementPanel;
    private OrderEditorPanel initialQuantityField;
    private IntegerEditor offsetIncrementField;
    private PriceOffsetPanelSimple startOffsetField;
    private ComponentPanel levelPanel;
    private RadioButton priceRadio;
    private RadioButton offsetRadio;
    private ComponentPanel levelsPanel;
    /**
     * Parallel lists, each filled with exactly ten entries in buildComponents and indexed by level
     * from 0; levelLabels holds the caption beside each level that reads Price or Offset, not the
     * level-number label.
     */
    private ObjectList levelQuantities;
    private ObjectList levelLabels;
    private ObjectList levelOffsets;
    private ObjectList levelPrices;
    /**
     * Row panels for the ten levels; rebuildLevels moves a leading run of them into levelsPanel,
     * so levelsPanel's component count equals the number of rows shown.
     */
    private ObjectList levelRows;
    /**
     * Price that level offsets are measured from; set from getLastPrice while building and
     * replaced on every onPriceUpdated.
     */
    private double referencePrice;
    /**
     * Level count taken from the order when editing, which stops getLevelCount from deriving it
     * from quantities; -1 for a new order.
     */
    private int fixedLevelCount;
    /**
     * Divisor applied to every quantity in getModel; setOffset stores its argument here, and with
     * the default 1 field values pass through unchanged.
     */
    private int multiplier = 1;
    private final Font font = FontFactory
            .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Pixel sizes shared by all editors; the constructor derives them from the plain font's
     * metrics.
     */
    private int rowHeight;
    private int columnWidth;
    private ActionHandler changeListener;

    public OrderEntryPanel5(MultiLevelOrder order, boolean editing,
            SecurityBundle securityBundle, OrderState orderState) {
        // Row height is the font height plus 3 but at least 20; column width is nine widths of W
        // or 123, whichever is larger, plus 10, so a W of 11 pixels gives 99, raised to 123, then
        // 133.
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        rowHeight = Math.max(fontMetrics.getHeight() + 3, 20);
        columnWidth = Math.max(fontMetrics.stringWidth("W") * 9, 123) + 10;
        changeListener = new ActionHandler(this);
        // Only an edited order fixes the number of levels; a new order lets the count follow the
        // total quantity.
        fixedLevelCount = editing ? order.getNumberOfLevels() : -1;
        buildComponents(order, editing, securityBundle, orderState);
        // Runs after building, once contractField holds the order's contract.
        setPendingContract(contractField.getContract());
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // The value and focus listeners added to contractField in buildComponents are removed
        // before it is destroyed.
        scaleInByCombo.dispose();
        contractField.removeActionListener(getValueHandler());
        contractField.removeFocusListener(getFocusListener());
        contractField.destroy();
        buySellCombo.dispose();
        totalQuantityField.destroy();
        incrementPanel.destroy();
        initialQuantityField.destroy();
        offsetIncrementField.destroy();
        startOffsetField.destroy();
        levelPanel.destroy();
        priceRadio.dispose();
        offsetRadio.dispose();
        levelsPanel.destroy();
        // Each of the ten level quantity, offset and price editors is destroyed before its list is
        // released; the caption and row lists are released without destroying their entries.
        int levelCount = 0;
        while (levelCount < levelQuantities.size()) {
            OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                    .get(levelCount);
            quantityField.destroy();
            ++levelCount;
        }
        levelQuantities.release();
        levelLabels.release();
        levelCount = 0;
        while (levelCount < levelOffsets.size()) {
            ((IntegerEditor) levelOffsets.get(levelCount++)).destroy();
        }
        levelOffsets.release();
        levelCount = 0;
        while (levelCount < levelPrices.size()) {
            ((PriceEditor) levelPrices.get(levelCount++)).destroy();
        }
        levelPrices.release();
        levelRows.release();
        // The superclass is torn down last, after every child editor.
        super.destroy();
    }

    private void buildComponents(MultiLevelOrder order, boolean editing,
            SecurityBundle bundle, OrderState orderState) {
        scaleInByCombo = new TextComboBox("combo");
        // Both combos get the same size so their labeled rows line up.
        scaleInByCombo.applySize(columnWidth, rowHeight);
        scaleInByCombo.addItem(StepMode.LEVEL);
        scaleInByCombo.addItem(StepMode.INCREMENT);
        contractField = new ContractField("contract");
        contractField.setFilter(new InstrumentRights());
        buySellCombo = new TextComboBox("combo");
        buySellCombo.applySize(columnWidth, rowHeight);
        buySellCombo.addItem(new EnumKey(Side.BUY));
        buySellCombo.addItem(new EnumKey(Side.SELL));
        int totalHeight = rowHeight;
        // A rate contract with quantity scaling enabled doubles the height given to the quantity
        // editors.
        if (ContractFactory.getInstance().isRate(order.getContract())
                && QuantityScaling.getInstance().isEnabled()) {
            totalHeight = 2 * rowHeight;
        }
        Dimension totalSize = new Dimension(columnWidth, totalHeight);
        // One unit of the contract, scaled up, is the starting value of the total, the initial and
        // every level quantity.
        int defaultQuantity = OrderEntryUtilities.scaleUpQuantity(order.getContract(), 1.0);
        totalQuantityField = new OrderEditorPanel("quantity",
                defaultQuantity,
                1, Integer.MAX_VALUE, 1, order.getContract(),
                OrderMode.PLACE_ORDER);
        totalQuantityField.setFont(font);
        totalQuantityField.setBorderStyle(getValueHandler());
        totalQuantityField.setRowHeight(rowHeight);
        totalQuantityField.setLabelWidth(columnWidth);
        totalQuantityField.setMaximumSize(totalSize);
        totalQuantityField.setEditable(false);
        incrementPanel = new ComponentPanel();
        initialQuantityField = new OrderEditorPanel("", defaultQuantity, 1,
                Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
        initialQuantityField.setFont(font);
        initialQuantityField.setRowHeight(rowHeight);
        initialQuantityField.setEditable(false);
        initialQuantityField.setLabelWidth(columnWidth);
        initialQuantityField.setMaximumSize(totalSize);
        offsetIncrementField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
        offsetIncrementField.setFont(font);
        offsetIncrementField.setFieldSize(columnWidth, rowHeight);
        startOffsetField = new PriceOffsetPanelSimple();
        // Stacks initial quantity, per-tick step and the start-offset panel vertically;
        // updatePanelVisibility shows this section only in increment mode.
        incrementPanel.setLayout(new BoxLayout(incrementPanel, BoxLayout.Y_AXIS));
        incrementPanel.add(createLabeledRow(Messages.getMessage("OrderEntry",
                "id_initial_quantity"), initialQuantityField));
        incrementPanel.add(createLabeledRow(Messages.getMessage("OrderEntry",
                "id_per_tick_increment"), offsetIncrementField));
        incrementPanel.add(startOffsetField);
        String priceText = Messages.getMessage("OrderEntry", "Price");
        String offsetText = Messages.getMessage("OrderEntry", "Offset");
        levelPanel = new ComponentPanel();
        // The names priceButton and offsetButton are what onTextChanged dispatches on.
        priceRadio = new RadioButton("priceButton", priceText);
        offsetRadio = new RadioButton("offsetButton", offsetText);
        // An edited order opens in price mode because its level prices are known; a new order
        // opens in offset mode.
        if (editing) {
            priceRadio.setSelected(true);
        } else {
            offsetRadio.setSelected(true);
        }
        priceRadio.setFont(font);
        offsetRadio.setFont(font);
        priceRadio.addActionListener(getValueHandler());
        offsetRadio.addActionListener(getValueHandler());
        levelsPanel = new ComponentPanel();
        levelQuantities = new ObjectList(10);
        levelLabels = new ObjectList(10);
        levelOffsets = new ObjectList(10);
        levelPrices = new ObjectList(10);
        levelRows = new ObjectList(10);
        // Grouping the two radios makes their selection exclusive.
        RadioGroup priceGroup = new RadioGroup();
        priceGroup.addRadio(priceRadio);
        priceGroup.addRadio(offsetRadio);
        // All ten level rows are built up front whatever the current count; rebuildLevels later
        // adds only the needed rows to levelsPanel.
        int levelIndex = 0;
        while (levelIndex < 10) {
            OrderEditorPanel quantityField = new OrderEditorPanel("quantity",
                    defaultQuantity, 1,
                    Integer.MAX_VALUE, 1, order.getContract(), OrderMode.PLACE_ORDER);
            quantityField.setFont(font);
            quantityField.setBorderStyle(getValueHandler());
            quantityField.setRowHeight(rowHeight);
            quantityField.setLabelWidth(columnWidth);
            quantityField.setMaximumSize(totalSize);
            quantityField.setEditable(false);
            levelQuantities.add(quantityField);
            // Offset and price editors both report through the value handler under the names
            // offset and price, which onTextChanged uses to convert one into the other.
            IntegerEditor offsetField = new IntegerEditor("offset", 1);
            offsetField.addListener(getValueHandler());
            offsetField.setFont(font);
            offsetField.setFieldSize(columnWidth, rowHeight);
            levelOffsets.add(offsetField);
            PriceEditor priceField = new PriceEditor("price");
            priceField.setFont(font);
            priceField.setSize2(new java.awt.Dimension(columnWidth, rowHeight));
            priceField.addListener(getValueHandler());
            levelPrices.add(priceField);
            // Level captions are numbered from 1 while the lists are indexed from 0.
            JLabel levelLabel = new JLabel(Messages.getMessage("OrderEntry",
                    "id_level")
                    + (levelIndex + 1));
            levelLabel.setFont(FontFactory
                    .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            JLabel quantityLabel = new JLabel(Messages.getMessage("OrderEntry",
                    "Quantity"));
            quantityLabel.setFont(FontFactory
                    .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // Text is left empty here; updateLevelVisibility sets it to Price or Offset.
            JLabel priceLabel = new JLabel();
            priceLabel.setFont(FontFactory
                    .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            priceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            FontMetrics metrics = priceLabel.getFontMetrics(priceLabel
                    .getFont());
            // Wide enough for either caption, so switching modes keeps the layout
            int labelWidth = Math.max(metrics.stringWidth(priceText),
                    metrics.stringWidth(offsetText));
            priceLabel.setPreferredSize(new Dimension(labelWidth,
                    priceLabel.getPreferredSize().height));
            levelLabels.add(priceLabel);
            ComponentPanel rowPanel = new ComponentPanel();
            rowPanel.setBorder(BorderFactory
                    .createEmptyBorder(5, 5, 5, 5));
            rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
            rowPanel.add(levelLabel);
            // Every child of the row gets alignment 1.0 so their bottoms line up along the
            // horizontal BoxLayout.
            levelLabel.setAlignmentY(1.0f);
            rowPanel.add(Box.createHorizontalGlue());
            rowPanel.add(Box.createHorizontalStrut(10));
            rowPanel.add(quantityLabel);
            quantityLabel.setAlignmentY(1.0f);
            rowPanel.add((Component) levelQuantities.get(levelIndex));
            ((OrderEditorPanel) levelQuantities.get(levelIndex))
                    .setAlignmentY(1.0f);
            rowPanel.add(Box.createHorizontalStrut(10));
            rowPanel.add((Component) levelLabels.get(levelIndex));
            ((JLabel) levelLabels.get(levelIndex)).setAlignmentY(1.0f);
            rowPanel.add((Component) levelPrices.get(levelIndex));
            ((PriceEditor) levelPrices.get(levelIndex)).setAlignmentY(1.0f);
            rowPanel.add((Component) levelOffsets.get(levelIndex));
            ((IntegerEditor) levelOffsets.get(levelIndex))
                    .setAlignmentY(1.0f);
            levelRows.add(rowPanel);
            ++levelIndex;
        }
        // The Price and Offset radios sit above the level rows inside levelPanel.
        ComponentPanel radioPanel = new ComponentPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        radioPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        radioPanel.add(priceRadio);
        radioPanel.add(Box.createHorizontalStrut(30));
        radioPanel.add(offsetRadio);
        radioPanel.add(Box.createHorizontalGlue());
        levelPanel.setLayout(new BoxLayout(levelPanel, BoxLayout.Y_AXIS));
        levelPanel.add(radioPanel);
        levelPanel.add(levelsPanel);
        scaleInByCombo.addComboListener(changeListener);
        buySellCombo.addComboListener(changeListener);
        // The contract field is sized two columns wide and right-aligned.
        contractField.setContract(order.getContract());
        contractField.addActionListener(getValueHandler());
        contractField.addFocusListener(getFocusListener());
        contractField.setSize2(new java.awt.Dimension(columnWidth * 2, rowHeight));
        contractField.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
        buySellCombo.setSelectedItem(new EnumKey(editing ? order
                .getBuySell() : Side.BUY));
        // Seeds the shared state in order: the reference price from getLastPrice, then the
        // start-offset panel's base price and direction.
        referencePrice = getLastPrice(order.getContract());
        // The quantity to distribute comes from the entry settings for this security bundle.
        int quantity = OrderEntrySettings.getInstance().getQuantityForOrder(bundle);
        Contract contract = order.getContract();
        startOffsetField.setBasePrice(referencePrice);
        scaleInByCombo.setSelectedItem(StepMode.LEVEL);
        contractField.setContract(contract);
        buySellCombo.setSelectedItem(new EnumKey(Side.BUY));
        startOffsetField.setDirection(sideSign(order.getBuySell()));
        // The total starts at the settings quantity scaled up for the contract.
        totalQuantityField.setRowHeight(OrderEntryUtilities.scaleUpQuantity(
                contract, (double) quantity));
        StepMode scaleInMode = (StepMode) scaleInByCombo.getSelectedItem();
        // Ladder defaults: a start two ticks from the base price, an initial quantity of one unit
        // and a step of 1.
        if (scaleInMode != StepMode.INCREMENT || !editing) {
            startOffsetField.setInstrument(contract);
            startOffsetField.setOffsetTicks(2);
            startOffsetField.applyOffset();
            initialQuantityField.setRowHeight(defaultQuantity);
            offsetIncrementField.setValue(1);
        }
        // Level defaults spread the settings quantity over min(10, quantity) levels: each level
        // gets one unit except level activeLevels-1, which takes the rest; 25 gives nine levels of
        // 1 and a tenth of 25-9 = 16, and 3 gives three levels of 1. Offsets start at 2 and rise
        // by one per level.
        if (scaleInMode != StepMode.LEVEL || !editing) {
            int activeLevels = Math.min(10, quantity);
            levelIndex = 0;
            while (levelIndex < 10) {
                OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                        .get(levelIndex);
                if (levelIndex == activeLevels - 1) {
                    quantityField.setRowHeight(OrderEntryUtilities.scaleUpQuantity(contract,
                            (double) (quantity - (activeLevels - 1))));
                } else {
                    quantityField.setRowHeight(OrderEntryUtilities.scaleUpQuantity(contract, 1.0));
                }
                PriceEditor priceField = (PriceEditor) levelPrices
                        .get(levelIndex);
                // Without a contract the price editor gets a blank symbol and a NaN tick size.
                char instrumentType = ' ';
                double basePrice = Double.NaN;
                if (contract != null) {
                    instrumentType = contract.getPriceSymbol();
                    basePrice = contract.getTickSize();
                }
                priceField.setPrice(instrumentType, basePrice);
                ((IntegerEditor) levelOffsets.get(levelIndex))
                        .setValue(2 + levelIndex);
                ++levelIndex;
            }
            // Prices are then derived from the default offsets and the reference price.
            refreshPrices();
        }
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The contract, mode, side and total rows appear only for a new order; when editing, only
        // the ladder and level sections are added.
        if (!editing) {
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Contract"),
                    contractField));
            add(createLabeledRow(Messages.getMessage("OrderEntry",
                    "id_scale_in_by"), scaleInByCombo));
            add(createLabeledRow(Messages.getMessage("OrderEntry", "Buy/Sell"),
                    buySellCombo));
            add(createLabeledRow(Messages.getMessage("OrderEntry",
                    "id_total_quantity"), totalQuantityField));
        }
        add(incrementPanel);
        add(levelPanel);
        if (editing) {
            // For an edited order the mode follows its class: a LevelsOrder means level mode, and
            // anything else is cast to LadderOrder below.
            StepMode orderMode = order instanceof LevelsOrder ? StepMode.LEVEL
                    : StepMode.INCREMENT;
            scaleInByCombo.setSelectedItem(orderMode);
            contractField.setContract(contract);
            buySellCombo.setSelectedItem(new EnumKey(order.getBuySell()));
            startOffsetField.setDirection(sideSign(order.getBuySell()));
            totalQuantityField.setRowHeight(order.getTotalQuantity());
            if (orderMode == StepMode.INCREMENT) {
                LadderOrder ladderOrder = (LadderOrder) order;
                startOffsetField.setPrice(ladderOrder.getPrice());
                OrderEditorPanel quantityField = initialQuantityField;
                quantityField.setRowHeight(ladderOrder.getBaseQuantity());
                offsetIncrementField.setValue(ladderOrder.getStep());
            }
            if (orderMode == StepMode.LEVEL) {
                // Quantities and prices come from the order for all ten slots, then offsets are
                // derived from those prices against the reference price.
                LevelsOrder levelsOrder = (LevelsOrder) order;
                levelIndex = 0;
                while (levelIndex < 10) {
                    ((OrderEditorPanel) levelQuantities.get(levelIndex))
                            .setRowHeight(levelsOrder.getQuantity(levelIndex));
                    ((PriceEditor) levelPrices.get(levelIndex)).setPriceAndValue(
                            contract.getPriceSymbol(), contract.getTickSize(), levelsOrder.getPrice(levelIndex));
                    ++levelIndex;
                }
                refreshOffsets();
            }
        }
        // Final sync order: show the right section, re-apply the side direction and recompute
        // level prices, toggle price or offset editors, then add rows to levelsPanel without
        // renumbering offsets.
        updatePanelVisibility();
        updateQuoteSubscription();
        updateLevelVisibility();
        rebuildLevels(false);
        // Parameters marked in the order state lock the matching level editors; OrderParameter
        // numbers levels from 1, the lists from 0.
        if (orderState != null) {
            levelIndex = 0;
            while (levelIndex < getLevelCount()) {
                int levelNumber = levelIndex + 1;
                if (orderState.isMarked(
                        OrderParameter.withIndex(OrderParameter.QUANTITY, levelNumber))) {
                    ((OrderEditorPanel) levelQuantities.get(levelIndex))
                            .setEnabled(false);
                }
                if (orderState.isMarked(
                        OrderParameter.withIndex(OrderParameter.PRICE, levelNumber))) {
                    ((PriceEditor) levelPrices.get(levelIndex)).setEnabled(false);
                }
                ++levelIndex;
            }
        }
    }

    @Override
    public MultiLevelOrder getModel() {
        // Increment mode yields a LadderOrder; any other selection yields a LevelsOrder holding
        // only the first getLevelCount levels.
        if (scaleInByCombo.getSelectedItem() == StepMode.INCREMENT) {
            LadderOrder ladderOrder = new LadderOrder();
            ladderOrder.setBuySell((Side) ((EnumKey) buySellCombo
                    .getSelectedItem()).getValue());
            ladderOrder.setContract(contractField.getContract());
            ladderOrder.setPrice(startOffsetField.getPrice());
            OrderEditorPanel quantityField = initialQuantityField;
            // Quantities are divided by multiplier with integer division, so a field value of 7
            // with a multiplier of 2 gives 3.
            ladderOrder.setBaseQuantity(quantityField.getRowHeight() / multiplier);
            ladderOrder.setStep(offsetIncrementField.getValue());
            OrderEditorPanel totalField = totalQuantityField;
            ladderOrder.setTotalQuantity(totalField.getRowHeight() / multiplier);
            return ladderOrder;
        }
        LevelsOrder levelsOrder = new LevelsOrder();
        levelsOrder.setBuySell((Side) ((EnumKey) buySellCombo
                .getSelectedItem()).getValue());
        levelsOrder.setContract(contractField.getContract());
        OrderEditorPanel totalField = totalQuantityField;
        levelsOrder.setTotalQuantity(totalField.getRowHeight() / multiplier);
        int levelIndex = 0;
        while (levelIndex < getLevelCount()) {
            OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                    .get(levelIndex);
            levelsOrder.setQuantityAt(levelIndex,
                    quantityField.getRowHeight() / multiplier);
            PriceEditor priceField = (PriceEditor) levelPrices
                    .get(levelIndex);
            // Level prices are read from the price editors even in offset mode, where
            // refreshPrices keeps them derived from the offsets.
            levelsOrder.setPriceAt(levelIndex, priceField.getValue());
            ++levelIndex;
        }
        return levelsOrder;
    }

    @Override
    protected XmlNode buildSettings(String nodeName) {
        // Writes the selected mode and side, then the mode-specific values; for a rate contract
        // quantities are scaled down first, while any other contract stores the raw field values.
        XmlNode settingsNode = new XmlNode(nodeName);
        settingsNode.setAttribute("scaleInBy", ((StepMode) scaleInByCombo
                .getSelectedItem()).toString());
        EnumKey buySell = (EnumKey) buySellCombo.getSelectedItem();
        settingsNode.setAttribute("buySell", OeDefaults.BuySellCodec
                .encode((Side) buySell.getValue()));
        Contract contract = contractField.getContract();
        if (ContractFactory.getInstance().isRate(contract)) {
            OrderEditorPanel totalField = totalQuantityField;
            double scaledQuantity = OrderEntryUtilities.scaleDownQuantity(contract,
                    totalField.getRowHeight());
            // A scaled quantity with no fractional part is written as an integer, so 2.0 becomes 2
            // while 2.5 stays 2.5.
            int integerPart = (int) scaledQuantity;
            if (Double.compare(scaledQuantity, (double) integerPart) == 0) {
                settingsNode.setAttribute("totalQuantity", String
                        .valueOf(integerPart));
            } else {
                settingsNode.setAttribute("totalQuantity", String
                        .valueOf(scaledQuantity));
            }
            // The ladder's mode comes from the start-offset panel, the level mode from the price
            // radio.
            if (scaleInByCombo.getSelectedItem() == StepMode.INCREMENT) {
                settingsNode.setAttribute("startOffset", String
                        .valueOf(startOffsetField.getOffsetTicks()));
                OrderEditorPanel quantityField = initialQuantityField;
                scaledQuantity = OrderEntryUtilities.scaleDownQuantity(contract,
                        quantityField.getRowHeight());
                integerPart = (int) scaledQuantity;
                if (Double.compare(scaledQuantity, (double) integerPart) == 0) {
                    settingsNode.setAttribute("initialQuantity", String
                            .valueOf(integerPart));
                } else {
                    settingsNode.setAttribute("initialQuantity", String
                            .valueOf(scaledQuantity));
                }
                settingsNode.setAttribute("offsetIncrement", String
                        .valueOf(offsetIncrementField.getValue()));
                settingsNode
                        .setAttribute("mode", startOffsetField.getMode() == TriggerMode.PRICE ? "price"
                                : "offset");
            } else if (scaleInByCombo.getSelectedItem() == StepMode.LEVEL) {
                settingsNode.setAttribute("mode", priceRadio.isSelected() ? "price"
                        : "offset");
                // One level child per shown level, carrying its 0-based id, quantity and offset;
                // level prices are not stored.
                int levelIndex = 0;
                while (levelIndex < getLevelCount()) {
                    XmlNode levelNode = new XmlNode("level");
                    levelNode.setAttribute("id", String.valueOf(levelIndex));
                    OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                            .get(levelIndex);
                    scaledQuantity = OrderEntryUtilities
                            .scaleDownQuantity(contract, quantityField.getRowHeight());
                    integerPart = (int) scaledQuantity;
                    if (Double
                            .compare(scaledQuantity, (double) integerPart) == 0) {
                        levelNode.setAttribute("quantity", String
                                .valueOf(integerPart));
                    } else {
                        levelNode.setAttribute("quantity", String
                                .valueOf(scaledQuantity));
                    }
                    levelNode.setAttribute("offset", String
                            .valueOf(((IntegerEditor) levelOffsets
                                    .get(levelIndex)).getValue()));
                    settingsNode.addChild(levelNode);
                    ++levelIndex;
                }
            }
        } else {
            // For a non-rate contract the quantities are stored exactly as the fields hold them,
            // without scaling.
            OrderEditorPanel totalField = totalQuantityField;
            settingsNode.setAttribute("totalQuantity", String
                    .valueOf(totalField.getRowHeight()));
            if (scaleInByCombo.getSelectedItem() == StepMode.INCREMENT) {
                settingsNode.setAttribute("startOffset", String
                        .valueOf(startOffsetField.getOffsetTicks()));
                OrderEditorPanel quantityField = initialQuantityField;
                settingsNode.setAttribute("initialQuantity", String
                        .valueOf(quantityField.getRowHeight()));
                settingsNode.setAttribute("offsetIncrement", String
                        .valueOf(offsetIncrementField.getValue()));
                totalField = totalQuantityField;
                settingsNode.setAttribute("totalQuantity", String
                        .valueOf(totalField.getRowHeight()));
                settingsNode
                        .setAttribute("mode", startOffsetField.getMode() == TriggerMode.PRICE ? "price"
                                : "offset");
            } else if (scaleInByCombo.getSelectedItem() == StepMode.LEVEL) {
                settingsNode.setAttribute("mode", priceRadio.isSelected() ? "price"
                        : "offset");
                int levelIndex = 0;
                while (levelIndex < getLevelCount()) {
                    XmlNode levelNode = new XmlNode("level");
                    levelNode.setAttribute("id", String.valueOf(levelIndex));
                    OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                            .get(levelIndex);
                    levelNode.setAttribute("quantity", String
                            .valueOf(quantityField.getRowHeight()));
                    levelNode.setAttribute("offset", String
                            .valueOf(((IntegerEditor) levelOffsets
                                    .get(levelIndex)).getValue()));
                    settingsNode.addChild(levelNode);
                    ++levelIndex;
                }
            }
        }
        return settingsNode;
    }

    @Override
    protected void applySettings(XmlNode settingsNode) {
        // Mode and side are restored first because the branch below depends on the selected mode;
        // Integer.parseInt throws NumberFormatException on a non-numeric attribute, and nothing
        // here catches it.
        scaleInByCombo.setSelectedItem(StepMode.fromLabel(settingsNode
                .getAttribute("scaleInBy")));
        Side buySell = OeDefaults.BuySellCodec.decode(settingsNode
                .getAttribute("buySell"));
        buySellCombo.setSelectedItem(new EnumKey(buySell));
        Contract contract = contractField.getContract();
        int storedQuantity;
        if (scaleInByCombo.getSelectedItem() == StepMode.INCREMENT) {
            startOffsetField.setOffsetTicks(Integer.parseInt(settingsNode
                    .getAttribute("startOffset")));
            startOffsetField.applyOffset();
            storedQuantity = OrderEntryUtilities.scaleUpQuantity(contract, Double
                    .parseDouble(settingsNode
                            .getAttribute("initialQuantity")));
            // A stored quantity that scales up to 0 is replaced by one unit.
            if (storedQuantity == 0) {
                storedQuantity = OrderEntryUtilities.scaleUpQuantity(contract, 1.0);
            }
            initialQuantityField.setRowHeight(storedQuantity);
            offsetIncrementField.setValue(Integer
                    .parseInt(settingsNode.getAttribute("offsetIncrement")));
            startOffsetField
                    .setMode(settingsNode.getAttribute("mode").equals("price") ? TriggerMode.PRICE
                            : TriggerMode.OFFSET);
        } else if (scaleInByCombo.getSelectedItem() == StepMode.LEVEL) {
            boolean priceMode = settingsNode.getAttribute("mode").equals("price");
            // Both radios are set explicitly so they stay opposite.
            priceRadio.setSelected(priceMode);
            offsetRadio.setSelected(!priceMode);
            Vector levelNodes = settingsNode.getChildren();
            // Only the first level is restored; the other offsets follow it
            int nodeIndex = 0;
            while (nodeIndex < levelNodes.size()) {
                XmlNode levelNode = (XmlNode) levelNodes.elementAt(nodeIndex);
                int levelIndex = Integer.parseInt(levelNode
                        .getAttribute("id"));
                if (levelIndex != 0) {
                    ++nodeIndex;
                    continue;
                }
                OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                        .get(levelIndex);
                storedQuantity = OrderEntryUtilities.scaleUpQuantity(contract,
                        Double
                                .parseDouble(levelNode.getAttribute("quantity")));
                if (storedQuantity == 0) {
                    storedQuantity = OrderEntryUtilities
                            .scaleUpQuantity(contract, 1.0);
                }
                quantityField.setRowHeight(storedQuantity);
                ((IntegerEditor) levelOffsets.get(levelIndex))
                        .setValue(Integer.parseInt(levelNode
                                .getAttribute("offset")));
                break;
            }
            // Later offsets are consecutive from the first: a restored first offset of 4 gives 5,
            // 6 and so on for each level getLevelCount currently shows.
            int previousOffset = ((IntegerEditor) levelOffsets
                    .get(0)).getValue();
            int levelIndex = 1;
            while (levelIndex < getLevelCount()) {
                previousOffset++;
                IntegerEditor offsetField = (IntegerEditor) levelOffsets
                        .get(levelIndex);
                offsetField.setValue(previousOffset);
                ++levelIndex;
            }
            // Prices follow from the rebuilt offsets.
            refreshPrices();
        }
    }

    @Override
    public boolean validateEntry() {
        // Checks run in order, and the first failure shows a single error popup and returns false.
        String errorTitle = Messages.getMessage("OrderEntry", "Error");
        String priceMissing = Messages.getMessage("OrderEntry",
                "id_price_missing");
        Contract originalContract = contractField.getContract();
        // A resolved contract that differs from the typed one is written back into the field
        // before it is checked.
        Contract contract = resolveContract(originalContract);
        if (originalContract != contract) {
            contractField.setContract(contract);
        }
        if (!checkContract(contract)) {
            return false;
        }
        if (contract == null) {
            StringBuffer message = new StringBuffer();
            message.append(Messages.getMessage("OrderEntry", "id_contract_missing"));
            new MessageWindow(message.toString(), true, MessageWindow.errorLevel)
                    .showPopupTitled(this, errorTitle, true);
            return false;
        }
        // In increment price mode the start price must be set.
        if (scaleInByCombo.getSelectedItem() == StepMode.INCREMENT && startOffsetField.getMode() == TriggerMode.PRICE &&
                Double.isNaN(startOffsetField.getPrice())) {
            StringBuffer message = new StringBuffer();
            message.append(priceMissing);
            new MessageWindow(message.toString(), true, MessageWindow.errorLevel)
                    .showPopupTitled(this, errorTitle, true);
            return false;
        }
        // In level price mode each shown level needs a price; offset mode skips this because
        // prices are derived from offsets.
        if (scaleInByCombo.getSelectedItem() == StepMode.LEVEL && priceRadio.isSelected()) {
            int levelIndex = 0;
            while (levelIndex < getLevelCount()) {
                PriceEditor priceField = (PriceEditor) levelPrices.get(levelIndex);
                if (Double.isNaN(priceField.getValue())) {
                    StringBuffer message = new StringBuffer();
                    message.append(priceMissing);
                    new MessageWindow(message.toString(), true, MessageWindow.errorLevel)
                            .showPopupTitled(this, errorTitle, true);
                    return false;
                }
                ++levelIndex;
            }
        }
        return true;
    }

    private int sideSign(Side side) {
        // Buy maps to -1 and sell to 1, so positive offsets put buy levels below the reference
        // price and sell levels above it.
        return side == Side.BUY ? -1 : 1;
    }

    /**
     * Re-applies the selected side to the start-offset panel and recomputes level prices from
     * offsets; the constructor calls it during its final sync.
     */
    final void updateQuoteSubscription() {
        EnumKey buySellKey = (EnumKey) buySellCombo.getSelectedItem();
        startOffsetField.setDirection(sideSign((Side) buySellKey.getValue()));
        startOffsetField.applyOffset();
        refreshPrices();
    }

    final void updatePanelVisibility() {
        // Increment mode shows the ladder section; any other selection shows the level section.
        boolean isIncrement = scaleInByCombo.getSelectedItem() == StepMode.INCREMENT;
        incrementPanel.setVisible(isIncrement);
        levelPanel.setVisible(!isIncrement);
    }

    private void updateLevelVisibility() {
        // Price mode shows the price editors and hides the offsets, and offset mode the reverse,
        // across all ten levels; every caption is retitled to match.
        boolean priceMode = priceRadio.isSelected();
        Iterator offsetIterator = levelOffsets.iterator();
        while (offsetIterator.hasNext()) {
            IntegerEditor offsetField = (IntegerEditor) offsetIterator.next();
            offsetField.setVisible(!priceMode);
        }
        Iterator priceIterator = levelPrices.iterator();
        while (priceIterator.hasNext()) {
            PriceEditor priceField = (PriceEditor) priceIterator.next();
            priceField.setVisible(priceMode);
        }
        Iterator labelIterator = levelLabels.iterator();
        while (labelIterator.hasNext()) {
            JLabel levelLabel = (JLabel) labelIterator.next();
            levelLabel.setText(priceMode ? Messages.getMessage(
                            "OrderEntry", "Price")
                    : Messages.getMessage("OrderEntry", "Offset"));
        }
    }

    /**
     * Matches levelsPanel's rows to getLevelCount, then recomputes quantities and ends with
     * refreshPrices. With a fixed level count the total becomes the sum of the level quantities;
     * otherwise the last shown level is locked and takes what the total leaves.
     */
    private void rebuildLevels(boolean adjustOffsets) {
        int totalQuantity;
        if (fixedLevelCount > 0) {
            int levelCount = getLevelCount();
            int componentCount = levelsPanel
                    .getComponentCount();
            // Rows are removed from the end or appended from levelRows, starting at the first one
            // not yet shown, so the shown rows keep level order.
            if (levelCount < componentCount) {
                int levelIndex = 0;
                while (levelIndex < componentCount - levelCount) {
                    levelsPanel.remove(levelsPanel
                            .getComponentCount() - 1);
                    ++levelIndex;
                }
            } else if (levelCount > componentCount) {
                int levelIndex = 0;
                while (levelIndex < levelCount - componentCount) {
                    ComponentPanel componentPanel = (ComponentPanel) levelRows
                            .get(levelIndex + componentCount);
                    levelsPanel.add(componentPanel);
                    ++levelIndex;
                }
            }
            // A one-column GridLayout gives each shown row equal height.
            levelsPanel.setLayout(new GridLayout(levelCount, 1));
            // With a fixed number of levels the total is the sum of the levels
            totalQuantity = 0;
            int levelIndex = 0;
            while (levelIndex < levelCount) {
                OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                        .get(levelIndex);
                totalQuantity += quantityField.getRowHeight();
                ++levelIndex;
            }
            OrderEditorPanel totalField = totalQuantityField;
            totalField.setEnabled(false);
            totalField.setRowHeight(totalQuantity);
            refreshPrices();
            return;
        }
        // When asked, rows not yet shown are renumbered to continue from the last shown row's
        // offset, so an added level extends the sequence; with offsets 2, 3, 4 shown, hidden
        // levels get 5, 6 and up.
        if (adjustOffsets) {
            int previousOffset = 1;
            try {
                IntegerEditor offsetField = (IntegerEditor) levelOffsets
                        .get(levelsPanel
                                .getComponentCount() - 1);
                if (null != offsetField) {
                    previousOffset = offsetField.getValue();
                }
            } catch (Throwable error) {
                // A failed lookup is reported and the count continues from 1, so the first hidden
                // level gets offset 2.
                ErrorReporter.report(error, this.getClass());
            }
            int levelIndex = levelsPanel.getComponentCount();
            while (levelIndex < 10) {
                IntegerEditor offsetField = (IntegerEditor) levelOffsets
                        .get(levelIndex);
                previousOffset++;
                offsetField.setValue(previousOffset);
                ++levelIndex;
            }
        }
        // totalQuantity holds the level count here, not a quantity.
        totalQuantity = getLevelCount();
        int componentCount = levelsPanel.getComponentCount();
        if (totalQuantity < componentCount) {
            int levelIndex = 0;
            while (levelIndex < componentCount - totalQuantity) {
                levelsPanel.remove(levelsPanel.getComponentCount() - 1);
                ++levelIndex;
            }
        } else if (totalQuantity > componentCount) {
            int levelIndex = 0;
            while (levelIndex < totalQuantity - componentCount) {
                ComponentPanel componentPanel = (ComponentPanel) levelRows
                        .get(levelIndex + componentCount);
                levelsPanel.add(componentPanel);
                ++levelIndex;
            }
        }
        levelsPanel.setLayout(new GridLayout(totalQuantity, 1));
        // The last visible level takes whatever quantity is left
        int remainingQuantity = totalQuantityField.getRowHeight();
        int levelIndex = 0;
        while (levelIndex < totalQuantity) {
            OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                    .get(levelIndex);
            // Earlier levels stay enabled for editing; the last is disabled and overwritten with
            // the remainder, so a total of 25 with nine levels of 1 gives it 16. For a non-rate
            // contract getLevelCount stops at the first level that brings the remainder to 0 or
            // below, so the remainder before the last level is positive whenever the total is.
            quantityField.setEnabled(levelIndex != totalQuantity - 1);
            if (levelIndex == totalQuantity - 1) {
                quantityField.setEnabled(false);
                quantityField.setRowHeight(remainingQuantity);
            }
            remainingQuantity -= quantityField.getRowHeight();
            ++levelIndex;
        }
        refreshPrices();
    }

    // Number of levels needed to cover the total quantity, from 1 to 10
    private int getLevelCount() {
        // An edited order's own count is used as is.
        if (fixedLevelCount > 0) {
            return fixedLevelCount;
        }
        int remainingQuantity = totalQuantityField.getRowHeight();
        int levelCount = 0;
        Contract contract = contractField.getContract();
        // For a rate contract quantities are scaled down and a remainder under 1.0 ends the count,
        // so a total under one scaled unit gives a single level.
        if (ContractFactory.getInstance().isRate(contract)) {
            double remainingRateQuantity = OrderEntryUtilities.scaleDownQuantity(
                    contract, remainingQuantity);
            if (remainingRateQuantity < 1.0) {
                return 1;
            }
            int levelIndex = 0;
            while (levelIndex < 10) {
                OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                        .get(levelIndex);
                if (quantityField != null) {
                    remainingRateQuantity -= OrderEntryUtilities.scaleDownQuantity(
                            contract, quantityField.getRowHeight());
                    ++levelCount;
                    if (remainingRateQuantity < 1.0) {
                        break;
                    }
                }
                ++levelIndex;
            }
        } else {
            // Levels are subtracted until the remainder reaches 0 or below: a total of 5 with
            // levels of 2 each leaves -1 after three levels, giving 3; a total larger than all ten
            // levels combined stops at 10.
            int levelIndex = 0;
            while (levelIndex < 10) {
                OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                        .get(levelIndex);
                if (quantityField != null) {
                    remainingQuantity -= quantityField.getRowHeight();
                    ++levelCount;
                    if (remainingQuantity <= 0) {
                        break;
                    }
                }
                ++levelIndex;
            }
        }
        return levelCount < 1 ? 1 : levelCount > 10 ? 10 : levelCount;
    }

    /**
     * Writes each shown level's price from its offset via offsetToPrice; hidden levels keep their
     * previous prices.
     */
    final void refreshPrices() {
        int levelIndex = 0;
        while (levelIndex < getLevelCount()) {
            IntegerEditor offsetField = (IntegerEditor) levelOffsets
                    .get(levelIndex);
            PriceEditor priceField = (PriceEditor) levelPrices
                    .get(levelIndex);
            if (priceField != null && offsetField != null) {
                priceField.setValue(offsetToPrice(offsetField
                        .getValue()));
            }
            ++levelIndex;
        }
    }

    /**
     * The inverse of refreshPrices: each shown level's offset is recomputed from its price via
     * priceToOffset.
     */
    private void refreshOffsets() {
        int levelIndex = 0;
        while (levelIndex < getLevelCount()) {
            IntegerEditor offsetField = (IntegerEditor) levelOffsets
                    .get(levelIndex);
            PriceEditor priceField = (PriceEditor) levelPrices
                    .get(levelIndex);
            if (priceField != null && offsetField != null) {
                offsetField.setValue(priceToOffset(priceField.getValue()));
            }
            ++levelIndex;
        }
    }

    /**
     * Example for a buy with reference 100 and tick 0.25: price 99.5 gives (99.5-100)/0.25 = -2,
     * times -1 is offset 2. Without a contract the tick is NaN and Math.round(NaN) is 0, so the
     * offset becomes 0.
     */
    public int priceToOffset(double price) {
        EnumKey buySellKey = (EnumKey) buySellCombo.getSelectedItem();
        int direction = sideSign((Side) buySellKey.getValue());
        Contract contract = contractField.getContract();
        double basePrice = Double.NaN;
        if (contract != null) {
            basePrice = contract.getTickSize();
        }
        return direction * (int) Math.round((price - referencePrice) / basePrice);
    }

    /**
     * Inverse of priceToOffset: the same buy example gives 100 + (-1)(0.25)(2) = 99.5; without a
     * contract the result is NaN.
     */
    public double offsetToPrice(int offset) {
        EnumKey buySellKey = (EnumKey) buySellCombo.getSelectedItem();
        int direction = sideSign((Side) buySellKey.getValue());
        Contract contract = contractField.getContract();
        double basePrice = Double.NaN;
        if (contract != null) {
            basePrice = contract.getTickSize();
        }
        return referencePrice + direction * basePrice * offset;
    }

    @Override
    protected void onTextChanged(String name) {
        // Every quantity editor is named quantity, so a change to the total or to any level
        // recounts levels, renumbers the newly shown offsets and then calls repackParent, since
        // the row count may have changed.
        if (name.equals("quantity")) {
            rebuildLevels(true);
            repackParent();
        } else if (name.equals("priceButton")) {
            updateLevelVisibility();
        } else if (name.equals("offsetButton")) {
            updateLevelVisibility();
        } else if (name.equals("price")) {
            refreshOffsets();
        } else if (name.equals("offset")) {
            refreshPrices();
        } else if (name.equals("contract")) {
            Contract contract = contractField.getContract();
            setPendingContract(contract);
            startOffsetField.setInstrument(contract);
            int levelIndex = 0;
            while (levelIndex < 10) {
                PriceEditor priceField = (PriceEditor) levelPrices
                        .get(levelIndex);
                priceField.setPriceAndValue(contract != null ? contract
                        .getPriceSymbol() : ' ', contract != null ? contract
                        .getTickSize() : Double.NaN, priceField.getValue());
                ++levelIndex;
            }
            int totalHeight = rowHeight;
            if (ContractFactory.getInstance().isRate(contract)
                    && QuantityScaling.getInstance().isEnabled()) {
                totalHeight = 2 * rowHeight;
            }
            OrderEditorPanel totalField = totalQuantityField;
            totalField.setOrder(contract);
            totalField.setFieldWidth(totalHeight);
            OrderEditorPanel initialField = initialQuantityField;
            initialField.setOrder(contract);
            initialField.setFieldWidth(totalHeight);
            levelIndex = 0;
            while (levelIndex < levelQuantities.size()) {
                OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                        .get(levelIndex);
                quantityField.setOrder(contract);
                quantityField.setFieldWidth(totalHeight);
                ++levelIndex;
            }
            setOffset(1);
        } else {
            super.onTextChanged(name);
        }
    }

    @Override
    protected void onFocusLost(FocusEvent focusEvent) {
        // Same contract refresh of the price editors as the contract branch of onTextChanged,
        // without touching quantities or multiplier.
        setPendingContract(contractField.getContract());
        startOffsetField.setInstrument(contractField.getContract());
        Contract contract = contractField.getContract();
        int levelIndex = 0;
        while (levelIndex < 10) {
            PriceEditor priceField = (PriceEditor) levelPrices
                    .get(levelIndex);
            priceField.setPriceAndValue(contract != null ? contract
                    .getPriceSymbol() : ' ', contract != null ? contract
                    .getTickSize() : Double.NaN, priceField.getValue());
            ++levelIndex;
        }
    }

    @Override
    protected void onPriceUpdated(double newPrice) {
        // The side the user last entered is kept: in offset mode prices move with the new
        // reference, in price mode offsets are recomputed. For a buy with tick 0.25 and offset 2,
        // a reference moving from 100 to 101 moves the price from 99.5 to 100.5.
        super.onPriceUpdated(newPrice);
        startOffsetField.setBasePrice(newPrice);
        referencePrice = newPrice;
        if (offsetRadio.isSelected()) {
            refreshPrices();
        } else {
            refreshOffsets();
        }
    }

    @Override
    public void setOffset(int offset) {
        // Stores the argument as multiplier for getModel and sets the total, initial and all ten
        // level quantities to that many units scaled up for the contract; setIndent and setPadding
        // receive the same argument for each editor.
        multiplier = offset;
        Contract contract = contractField.getContract();
        int scaledOffset = OrderEntryUtilities.scaleUpQuantity(contract, (double) offset);
        OrderEditorPanel totalField = totalQuantityField;
        totalField.setIndent(offset);
        totalField.setPadding(offset, Integer.MAX_VALUE);
        totalField.setRowHeight(scaledOffset);
        OrderEditorPanel initialField = initialQuantityField;
        initialField.setIndent(offset);
        initialField.setPadding(offset, Integer.MAX_VALUE);
        initialField.setRowHeight(scaledOffset);
        int levelIndex = 0;
        while (levelIndex < levelQuantities.size()) {
            OrderEditorPanel quantityField = (OrderEditorPanel) levelQuantities
                    .get(levelIndex);
            quantityField.setIndent(offset);
            quantityField.setPadding(offset, Integer.MAX_VALUE);
            quantityField.setRowHeight(scaledOffset);
            ++levelIndex;
        }
    }
}
