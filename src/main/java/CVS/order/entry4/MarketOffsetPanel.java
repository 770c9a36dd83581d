/*
 * Edits a limit or reverse-limit exit whose price is either entered directly or derived from an
 * offset in ticks from the market. layoutFields builds the type combo and the price/offset field.
 * When isNew is true, it opens in PRICE mode if the exit carries a price and in OFFSET mode
 * otherwise. The owner drives the field afterwards through setContract, setSide and setPrice,
 * which set the instrument, the direction and the base price. validateEntry rejects a missing
 * price, getModel returns the price and type, and the XML settings keep the type and the offset
 * ticks.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderState;
import CVS.order.algo.ProfitableExit;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Entry editor for limit/reverse-limit orders priced either by an offset from the
 * market or by an explicit price.
 * <p>
 * A stored exit with a price opens in PRICE mode, otherwise in OFFSET mode.
 * A price is required for the entry to be valid.
 */
class MarketOffsetPanel extends ContingencyEntryPanel {
    private TextComboBox typeCombo;
    /** Unified numeric field: offset/price toggle via PriceOffsetPanelSimple. */
    private PriceOffsetPanelSimple offsetField;
    private JLabel typeLabel;

    /**
     * Only the instrument is taken from the original state. Base price and direction come later
     * through setPrice and setSide.
     */
    public MarketOffsetPanel(ProfitableExit exit, boolean isNew, OrderState originalState) {
        layoutFields(exit, isNew);
        if((originalState != null) && (originalState.getOrder() != null)) {
            offsetField.setInstrument(originalState.getOrder());
        }
    }

    @Override
    public void destroy() {
        if(canClose()) return;
        typeCombo.dispose();
        offsetField.destroy();
        super.destroy();
    }

    private void layoutFields(ProfitableExit exit, boolean isNew) {

        Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FallbackFont.getMetrics(labelFont);
        FontMetrics fm = getFontMetrics(labelFont);
        int rowHeight = Math.max(fm.getHeight() + 3, 20);
        int charWidth = fm.stringWidth("W") * 7;
        // Sizing matches LimitOffsetPanel2 but with a 120 px floor: a 12 px "W" gives 84, so 120
        // is used, and fonts above 16 points add 50 px.
        int comboWidth = Math.max(charWidth, 120);
        int fontBonus = (labelFont.getSize() > 16) ? 50 : 0;
        typeCombo = new TextComboBox("combo");
        typeCombo.setFont(labelFont);
        typeCombo.applySize(comboWidth + fontBonus, rowHeight);
        typeCombo.addItem(OrderEntryType.LIMIT);
        typeCombo.addItem(OrderEntryType.REVERSE_LIMIT);

        String titleText = Messages.getMessage("OrderEntry", "Limit");
        offsetField = new PriceOffsetPanelSimple(titleText);
        offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_market"));

        if(isNew) {
            offsetField.setInstrument(exit.getContract());
            typeCombo.setSelectedItem(exit.getOrder());
            // A NaN exit price selects OFFSET mode with the exit's tick offset. Any real price,
            // such as 98.5, selects PRICE mode and is shown as it is, and the exit's offset is not
            // loaded.
            if(Double.isNaN(exit.getPrice())) {
                offsetField.setMode(TriggerMode.OFFSET);
                offsetField.setOffsetTicks(exit.getOffset());
            } else {
                offsetField.setMode(TriggerMode.PRICE);
                offsetField.setPrice(exit.getPrice());
            }
        } else {
            // When isNew is false, the type is LIMIT with a 2-tick offset, and no mode is set
            // here.
            typeCombo.setSelectedItem(OrderEntryType.LIMIT);
            offsetField.setOffsetTicks(2);
        }
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        String typeText = Messages.getMessage("OrderEntry",
                "id_limit_or_reverse");
        typeLabel = new JLabel(typeText);
        add(createRow(typeLabel, typeCombo));
        add(offsetField);
    }

    @Override
    public boolean validateEntry() {
        // Price is mandatory
        if(Double.isNaN(offsetField.getPrice())) {
            StringBuffer msg = new StringBuffer();
            msg.append(Messages.getMessage("OrderEntry", "id_price_missing"));
            MessageWindow w = new MessageWindow(msg.toString(), true, MessageWindow.errorLevel);
            w.showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
            return false;
        }
        return true;
    }

    @Override
    protected XmlNode buildSettings(String name) {
        XmlNode node = new XmlNode(name);
        OrderEntryType eType = (OrderEntryType) typeCombo.getSelectedItem();
        node.setAttribute("standardOrReverse", eType.getLabel());
        // The trigger mode and the price are not saved; only the type and the ticks are stored.
        node.setAttribute("offset", String.valueOf(offsetField.getOffsetTicks()));
        return node;
    }

    @Override
    protected void applySettings(XmlNode node) {
        String target = node.getAttribute("standardOrReverse");
        typeCombo.setSelectedItem(OrderEntryType.fromLabel(target));
        String offsetText = node.getAttribute("offset");
        int old = Integer.parseInt(offsetText);
        // No applyOffset follows, unlike in LimitOffsetPanel2, so the price is not recomputed from
        // the restored ticks here.
        offsetField.setOffsetTicks(old);
    }

    @Override
    public ProfitableExit getModel() {
        ProfitableExit exit = new ProfitableExit();
        // Only the price and the type are set on the returned exit; the offset ticks are not.
        exit.setPrice(offsetField.getPrice());
        exit.setLimitType((OrderEntryType) typeCombo.getSelectedItem());
        return exit;
    }

    @Override
    public void setEnabled(boolean enabled) {
        typeCombo.setEnabled(enabled);
        offsetField.setEnabled(enabled);
        typeLabel.setEnabled(enabled);
    }

    private int sideSign(Side side) {
        return (side == Side.BUY) ? -1 : 1;
    }

    /** Sets the trading side and, in offset mode, recalculates the price. */
    public void setSide(Side side) {
        // BUY passes -1 and any other side passes 1 as the field's direction.
        offsetField.setDirection(sideSign(side));
        if(offsetField.getMode() == TriggerMode.OFFSET) {
            offsetField.applyOffset();
        }
    }

    public void setContract(Contract c) {
        // Changes only the field's instrument; the type, mode and offset stay as they are.
        offsetField.setInstrument(c);
    }

    /** Sets the reference price for offset calculations. */
    public void setPrice(double fillPrice) {
        offsetField.setBasePrice(fillPrice);
    }

    @Override
    public void setOffset(int offset) {
    }
}
